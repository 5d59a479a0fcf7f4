/*
 * Exercises ClaimAppContentProvider through the ContentResolver. Before each test, the bundled
 * numbers asset is parsed by JsonHelper.parseNumbers and bulk-inserted. The tests cover the
 * single-phone path, which returns only the number column, and the emergency and other-products
 * paths, which apply their own group filter and priority order. They also cover change
 * notification on delete, refusal of URIs the provider does not serve, and the parser's key
 * mapping and its null result on bad input.
 */
package uk.co.selrarex.claimapp.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import uk.co.selrarex.claimapp.utils.IOHelper;
import uk.co.selrarex.claimapp.utils.json.JsonHelper;

/** The provider's URI rules and the numbers parser the main screen and claim steps rest on. */
@RunWith(RobolectricTestRunner.class)
public class ClaimAppContentProviderTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * This runs before every test, so each test starts with the nine bundled rows: deleting the
     * three emergency rows leaves six.
     */
    @Before
    public void loadBundledNumbers() throws Exception {
        String json = IOHelper.inputStreamToString(RuntimeEnvironment.getApplication().getAssets()
                .open("numbers_octagon.json"));
        resolver.bulkInsert(ClaimAppContentProvider.PHONES_URI, JsonHelper.parseNumbers(json));
    }

    private static String column(Cursor cursor, String name) {
        return cursor.getString(cursor.getColumnIndexOrThrow(name));
    }

    @Test
    public void singlePhoneGivesOnlyItsNumber() {
        // Appending the id "12" selects one row, and the projection is null, yet only one column,
        // the number, comes back.
        Cursor cursor = resolver.query(Uri.withAppendedPath(ClaimAppContentProvider.PHONES_URI, "12"),
                null, null, null, null);
        assertEquals(1, cursor.getCount());
        assertEquals(1, cursor.getColumnCount());
        cursor.moveToFirst();
        assertEquals("01632 960012", cursor.getString(0));
        cursor.close();
    }

    @Test
    public void groupPathsFilterByGroupInPriorityOrderWhateverTheSelection() {
        // The caller's selection is passed here but has no effect: the other-products path still
        // returns its own three rows, Home insurance first and Pet insurance last, in priority
        // order.
        Cursor cursor = resolver.query(ClaimAppContentProvider.OTHER_PROD_PHONES_URI, null, "group_id = 'E'",
                null, null);
        assertEquals(3, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("Home insurance", column(cursor, "name"));
        cursor.moveToLast();
        assertEquals("Pet insurance", column(cursor, "name"));
        cursor.close();

        Cursor watched = resolver.query(ClaimAppContentProvider.EMERGENCY_PHONES_URI, null, null, null, null);
        // A one-element array lets the anonymous observer set a flag that the test reads. With a
        // null handler, ContentObserver calls onChange directly on the notifying thread, so the
        // flag is already set when delete returns.
        final boolean[] changed = { false };
        watched.registerContentObserver(new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                changed[0] = true;
            }
        });
        // Deleting through the emergency path removes just its three rows and notifies the open
        // cursor over those rows.
        assertEquals(3, resolver.delete(ClaimAppContentProvider.EMERGENCY_PHONES_URI, null, null));
        assertTrue("a screen showing the deleted rows hears of it", changed[0]);
        watched.close();
        cursor = resolver.query(ClaimAppContentProvider.PHONES_URI, null, null, null, null);
        assertEquals(6, cursor.getCount());
        cursor.close();
    }

    @Test
    public void unknownUrisAreRefused() {
        // The authority matches the provider's, but the path does not, so query and insert must
        // throw IllegalArgumentException.
        Uri unknown = Uri.parse("content://uk.co.selrarex.claimapp.store/nothing_here");
        try {
            resolver.query(unknown, null, null, null, null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            resolver.insert(unknown, new ContentValues());
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            // The single-phone path works for query, but delete refuses it.
            resolver.delete(Uri.withAppendedPath(ClaimAppContentProvider.PHONES_URI, "9"), null, null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void numbersParserMapsTheServerKeysAndRefusesMalformedJson() {
        ContentValues[] values = JsonHelper.parseNumbers(
                "[{\"uid\":5,\"name\":\"A\",\"group\":\"OP\",\"number\":\"01632 960005\",\"type\":1,"
                        + "\"orderPriority\":4,\"editable\":true}]");
        // uid is mapped to _id, group to group_id, and the boolean editable becomes 1 in
        // is_editable.
        assertEquals(Integer.valueOf(5), values[0].getAsInteger("_id"));
        assertEquals("OP", values[0].getAsString("group_id"));
        assertEquals(Integer.valueOf(1), values[0].getAsInteger("is_editable"));
        // Truncated JSON gives null and throws nothing; an array with one element lacking "number"
        // is refused as a whole, and so is text that is not JSON.
        assertNull(JsonHelper.parseNumbers("[{\"uid\":5,"));
        assertNull("an element without its number", JsonHelper.parseNumbers(
                "[{\"uid\":5,\"name\":\"A\",\"group\":\"OP\",\"number\":\"1\",\"type\":1,\"orderPriority\":4},"
                        + "{\"uid\":6,\"name\":\"B\",\"group\":\"OP\",\"type\":1,\"orderPriority\":5}]"));
        assertNull(JsonHelper.parseNumbers("not json"));
    }
}
