/*
 * Exposes the app's SQLite tables through content URIs. A static UriMatcher maps each path under
 * the provider authority to an integer code, and query, insert, update, delete and getType all
 * switch on that code to pick a table and, for some codes, a fixed selection. Phone URIs address
 * phone_table: the sub-paths filter on group_id and the item path filters on _id. Claim URIs
 * address statistic_table. All data access goes through the helper and ContentResolver created in
 * onCreate. Insert and delete notify observers of the request URI, which query registers on its
 * cursors.
 */
package uk.co.selrarex.claimapp.store;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import uk.co.selrarex.claimapp.store.ClaimAppSchema.PhoneTable;
import uk.co.selrarex.claimapp.store.ClaimAppSchema.Statistic;
import uk.co.selrarex.claimapp.utils.Logger;

public class ClaimAppContentProvider extends ContentProvider {

    private static final String TAG = ClaimAppContentProvider.class.getSimpleName();
    private static final Logger LOG = Logger.getLogger(TAG, false);
    /**
     * Content URIs reach this provider only when they carry this authority; every public URI and
     * MIME type below is built from it.
     */
    private static final String AUTHORITY = "uk.co.selrarex.claimapp.store";

    /**
     * These are the codes returned by uriMatcher.match, and each CRUD method switches on them. An
     * unknown URI gets NO_MATCH, falls to the default branch and throws IllegalArgumentException.
     */
    private static final int PHONE = 1;
    private static final int PHONES = 2;
    private static final int EMERGENCY_PHONES = 3;
    private static final int OTHER_PROD_PHONES = 4;
    private static final int POSTPONED_CLAIM = 5;
    private static final int POSTPONED_CLAIMS = 6;

    private static final String PHONE_CONTENT_PATH = "phone_table_path";
    private static final String EMERGENCY_PHONE_CONTENT_PATH = PHONE_CONTENT_PATH + "/emergency";
    private static final String OTHER_PROD_PHONE_CONTENT_PATH = PHONE_CONTENT_PATH + "/other_product";
    private static final String CLAIM_CONTENT_PATH = "statistic_table_path";

    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // phones
        uriMatcher.addURI(AUTHORITY, PHONE_CONTENT_PATH + "/#", PHONE);
        // '#' matches only a run of digits, so phone_table_path/7 yields PHONE while
        // phone_table_path/emergency does not. The two fixed sub-paths get their own codes.
        uriMatcher.addURI(AUTHORITY, PHONE_CONTENT_PATH, PHONES);
        uriMatcher.addURI(AUTHORITY, EMERGENCY_PHONE_CONTENT_PATH, EMERGENCY_PHONES);
        uriMatcher.addURI(AUTHORITY, OTHER_PROD_PHONE_CONTENT_PATH, OTHER_PROD_PHONES);
        // postponed claims
        uriMatcher.addURI(AUTHORITY, CLAIM_CONTENT_PATH, POSTPONED_CLAIMS);
        uriMatcher.addURI(AUTHORITY, CLAIM_CONTENT_PATH + "/#", POSTPONED_CLAIM);
    }

    /**
     * PHONE_URI and PHONES_URI are built from the same path, so both match the PHONES code; a
     * single phone is reached by appending its numeric _id.
     */
    public static final Uri PHONE_URI = Uri.parse("content://" + AUTHORITY + "/" + PHONE_CONTENT_PATH);
    public static final Uri PHONES_URI = Uri.parse("content://" + AUTHORITY + "/" + PHONE_CONTENT_PATH);
    public static final Uri EMERGENCY_PHONES_URI = Uri.parse("content://" + AUTHORITY + "/" + EMERGENCY_PHONE_CONTENT_PATH);
    public static final Uri OTHER_PROD_PHONES_URI = Uri.parse("content://" + AUTHORITY + "/" + OTHER_PROD_PHONE_CONTENT_PATH);
    public static final Uri CLAIM_URI = Uri.parse("content://" + AUTHORITY + "/" + CLAIM_CONTENT_PATH);

    private ClaimAppDbOpenHelper dbHelper;
    private ContentResolver cr;

    /**
     * Only builds the helper and grabs the resolver. The helper opens the database lazily on the
     * first getReadableDatabase or getWritableDatabase call, and returning true reports the
     * provider as loaded.
     */
    @Override
    public boolean onCreate() {
        dbHelper = new ClaimAppDbOpenHelper(getContext());
        cr = getContext().getContentResolver();
        return true;
    }

    /**
     * Joins the cursor dir or item base type with the authority and a path. For example,
     * EMERGENCY_PHONES gives
     * vnd.android.cursor.dir/uk.co.selrarex.claimapp.store.phone_table_path/emergency. Both claim
     * codes leave contentType null, so null is returned for them.
     */
    @Override
    public String getType(Uri uri) {

        String contentType = null;
        switch (uriMatcher.match(uri)) {
            case PHONES:
                contentType = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + AUTHORITY + "." + PhoneTable.CONTENT_PATH;
                break;
            case PHONE:
                contentType = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + AUTHORITY + "." + PhoneTable.CONTENT_PATH;
                break;
            case EMERGENCY_PHONES:
                contentType = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + AUTHORITY + "." + EMERGENCY_PHONE_CONTENT_PATH;
                break;
            case OTHER_PROD_PHONES:
                contentType = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + AUTHORITY + "." + OTHER_PROD_PHONE_CONTENT_PATH;
                break;
            case POSTPONED_CLAIM:
                break;
            case POSTPONED_CLAIMS:
                break;
            default:
                throw new IllegalArgumentException("Unsupported uri: " + uri);
        }
        return contentType;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        // phone_table is the default; only the two claim codes switch to statistic_table.
        String tableName = PhoneTable.TABLE_NAME;
        switch (uriMatcher.match(uri)) {
            case PHONE:
                // The item path replaces whatever projection, selection and arguments the caller
                // passed. It returns only the number column of the row whose _id equals the last
                // path segment, e.g. '7' for phone_table_path/7.
                projection = new String[] { PhoneTable.NUMBER };
                selection = PhoneTable._ID + " = ?";
                selectionArgs = new String[] { uri.getLastPathSegment() };
                // Phone queries sort by orderPriority ascending unless the caller supplies its own
                // order.
                sortOrder = (sortOrder == null) ? PhoneTable.ORDER_PRIORITY + " ASC" : sortOrder;
                break;
            case PHONES:
                sortOrder = (sortOrder == null) ? PhoneTable.ORDER_PRIORITY + " ASC" : sortOrder;
                break;
            case EMERGENCY_PHONES:
                // The group filter replaces the caller's selection, but the caller's selectionArgs
                // still pass through with no placeholder to bind, so callers pass none here.
                selection = PhoneTable.GROUP + " = 'E'";
                sortOrder = (sortOrder == null) ? PhoneTable.ORDER_PRIORITY + " ASC" : sortOrder;
                break;
            case OTHER_PROD_PHONES:
                selection = PhoneTable.GROUP + " = 'OP'";
                sortOrder = (sortOrder == null) ? PhoneTable.ORDER_PRIORITY + " ASC" : sortOrder;
                break;
            // Claim queries keep the caller's projection and sort order; the item form limits the
            // result to the _id in the last segment.
            case POSTPONED_CLAIM:
                tableName = Statistic.TABLE_NAME;
                selection = Statistic._ID + " = ?";
                selectionArgs = new String[] { uri.getLastPathSegment() };
                break;
            case POSTPONED_CLAIMS:
                tableName = Statistic.TABLE_NAME;
                break;
            default:
                throw new IllegalArgumentException("Unsupported uri: " + uri);
        }

        // The first call may create or upgrade the database through the helper's onCreate or
        // onUpgrade.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor resultCursor = db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
        // Registering the request URI lets this cursor's observers hear about later insert or
        // delete calls that notify the same URI.
        resultCursor.setNotificationUri(cr, uri);
        return resultCursor;
    }

    /**
     * Every phone code, including the filtered and item paths, inserts into phone_table, and both
     * claim codes insert into statistic_table. The path adds no column values of its own.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {

        String tableName;
        switch (uriMatcher.match(uri)) {
            case PHONE:
            case PHONES:
            case EMERGENCY_PHONES:
            case OTHER_PROD_PHONES:
                tableName = PhoneTable.TABLE_NAME;
                break;
            case POSTPONED_CLAIM:
            case POSTPONED_CLAIMS:
                tableName = Statistic.TABLE_NAME;
                break;
            default:
                throw new IllegalArgumentException("Unsupported uri: " + uri);
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // With CONFLICT_REPLACE, a row whose _id already exists replaces the old row instead of
        // failing; a result of -1 means nothing was written.
        long rowId = db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        if (rowId == -1) {
            throw new SQLException("Unable insert row into " + uri);
        }
        LOG.d("Insert data to DB, row id: %d", rowId);
        cr.notifyChange(uri, null);
        // Returns the request URI unchanged rather than one carrying the new row id.
        return uri;
    }

    /**
     * Only the URI picks the table; selection and arguments come straight from the caller, so an
     * item URI does not itself restrict the update to its _id. No change notification is sent
     * here.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        String tableName;
        switch (uriMatcher.match(uri)) {
            case PHONE:
            case PHONES:
            case EMERGENCY_PHONES:
            case OTHER_PROD_PHONES:
                tableName = PhoneTable.TABLE_NAME;
                break;
            case POSTPONED_CLAIM:
            case POSTPONED_CLAIMS:
                tableName = Statistic.TABLE_NAME;
                break;
            default:
                throw new IllegalArgumentException("Unsupported uri: " + uri);
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int numberOfUpdatedRows = db.update(tableName, values, selection, selectionArgs);
        LOG.d("Update data in DB, number of undated rows: %d", numberOfUpdatedRows);
        return numberOfUpdatedRows;
    }

    /**
     * The single-phone code has no case here and throws like an unknown URI. PHONES and both claim
     * codes delete by the caller's selection, so a null selection clears the whole table. The
     * group paths replace the selection with a group filter.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        String tableName;
        switch (uriMatcher.match(uri)) {
            case PHONES:
                tableName = PhoneTable.TABLE_NAME;
                break;
            case EMERGENCY_PHONES:
                tableName = PhoneTable.TABLE_NAME;
                selection = PhoneTable.GROUP + " = 'E'";
                break;
            case OTHER_PROD_PHONES:
                tableName = PhoneTable.TABLE_NAME;
                selection = PhoneTable.GROUP + " = 'OP'";
                break;
            case POSTPONED_CLAIM:
            case POSTPONED_CLAIMS:
                tableName = Statistic.TABLE_NAME;
                break;
            default:
                throw new IllegalArgumentException("Unsupported uri: " + uri);
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int numberOfDeletedRow = db.delete(tableName, selection, selectionArgs);
        LOG.d("Delete data from DB, rows deleted: %d", numberOfDeletedRow);
        cr.notifyChange(uri, null);
        return numberOfDeletedRow;
    }

}
