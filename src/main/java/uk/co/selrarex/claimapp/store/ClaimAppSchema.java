/*
 * Holds the table DDL plus the column and path names shared by the open helper, the content
 * provider and callers. The column strings in each interface have to match the names in the CREATE
 * TABLE statements, and _ID comes from BaseColumns as _id.
 */
package uk.co.selrarex.claimapp.store;

import android.provider.BaseColumns;

public class ClaimAppSchema {

    public static final String TAG = "Claims app";

    /**
     * The provider filters phones on group_id values such as 'E' and 'OP' and sorts by
     * orderPriority by default.
     */
    public static final String PHONE_TABLE_SCHEMA = "CREATE TABLE phone_table (_id INTEGER PRIMARY KEY, name TEXT, number TEXT, group_id TEXT, type INTEGER, is_editable INTEGER, orderPriority INTEGER);";
    /**
     * AUTOINCREMENT keeps SQLite from reusing the ids of deleted rows; besides _id, the only
     * column is JSON text.
     */
    public static final String STATISTIC_SCHEMA = "create table statistic_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, JSON TEXT);";

    public interface PhoneTable extends BaseColumns {
        String TABLE_NAME = "phone_table";
        String NAME = "name";
        String NUMBER = "number";
        String GROUP = "group_id";
        String TYPE = "type";
        String IS_EDITABLE = "is_editable";
        String ORDER_PRIORITY = "orderPriority";

        /**
         * getType uses this to build the phone MIME types; it equals the path segment the
         * provider's phone URIs use.
         */
        String CONTENT_PATH = "phone_table_path";
    }

    public interface Statistic extends BaseColumns {
        String TABLE_NAME = "statistic_table";
        String JSON = "JSON";

        String CONTENT_PATH = "statistic_table_path";
    }

}
