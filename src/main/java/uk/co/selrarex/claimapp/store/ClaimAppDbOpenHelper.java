/*
 * Creates and versions the SQLite file behind the content provider, using the CREATE TABLE strings
 * from ClaimAppSchema. The framework calls onCreate the first time the database is opened and
 * onUpgrade when the stored version is below DB_VERSION. An upgrade drops both tables and rebuilds
 * them, so it discards all stored phone and claim rows.
 */
package uk.co.selrarex.claimapp.store;

import static uk.co.selrarex.claimapp.store.ClaimAppSchema.PHONE_TABLE_SCHEMA;
import static uk.co.selrarex.claimapp.store.ClaimAppSchema.STATISTIC_SCHEMA;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import uk.co.selrarex.claimapp.store.ClaimAppSchema.PhoneTable;
import uk.co.selrarex.claimapp.store.ClaimAppSchema.Statistic;
import uk.co.selrarex.claimapp.utils.Logger;

public class ClaimAppDbOpenHelper extends SQLiteOpenHelper {

    private static final String TAG = ClaimAppDbOpenHelper.class.getSimpleName();
    private static final Logger LOG = Logger.getLogger(TAG);

    private static String DB_NAME = "claim_app_db";

    /**
     * Raising this number makes the next open run onUpgrade, which wipes both tables.
     */
    private static int DB_VERSION = 6;

    public ClaimAppDbOpenHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        LOG.d("Create DB: %s version %d", DB_NAME, DB_VERSION);
        // The schema strings have no IF NOT EXISTS, so they succeed only when the tables are
        // absent, which is why onUpgrade drops them before calling this.
        db.execSQL(PHONE_TABLE_SCHEMA);
        db.execSQL(STATISTIC_SCHEMA);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LOG.d("Upgrade DB from %d to %d", oldVersion, newVersion);
        db.execSQL("DROP TABLE IF EXISTS " + PhoneTable.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + Statistic.TABLE_NAME);
        onCreate(db);
    }

}
