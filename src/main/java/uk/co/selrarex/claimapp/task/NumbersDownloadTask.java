/*
 * Loads the phone list bundled as an asset and replaces the phone table with it on a background
 * thread. The asset is read to a string and JsonHelper turns it into ContentValues rows. All
 * existing phone rows are then deleted through the content provider and the new rows are bulk
 * inserted. If the read fails or parsing yields null, the task returns before the delete, leaving
 * the table as it was.
 */
package uk.co.selrarex.claimapp.task;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;

import uk.co.selrarex.claimapp.store.ClaimAppContentProvider;
import uk.co.selrarex.claimapp.utils.IOHelper;
import uk.co.selrarex.claimapp.utils.Logger;
import uk.co.selrarex.claimapp.utils.json.JsonHelper;

public class NumbersDownloadTask extends AsyncTask<Void, Void, Void> {

    private static final String TAG = NumbersDownloadTask.class.getSimpleName();
    private static final Logger LOG = Logger.getLogger(TAG);
    private static final String NUMBER_JSON_FILE_NAME = "numbers_octagon.json";

    private Context context;

    public NumbersDownloadTask(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... params) {

        String jsonString = null;
        InputStream is = null;
        try {
            is = context.getAssets().open(NUMBER_JSON_FILE_NAME);
            jsonString = IOHelper.inputStreamToString(is);
        } catch (IOException e) {
            LOG.w("Fail read from numbers assets");
            return null;
        } finally {
            // Runs on success and failure alike, so the stream is closed even when the read
            // throws.
            IOHelper.closeQuaitly(is);
        }

        ContentValues[] numbers = JsonHelper.parseNumbers(jsonString);
        if (numbers == null) {
            return null;
        }

        ContentResolver cr = context.getContentResolver();
        // A null selection on PHONES_URI removes every phone row, so the table ends up holding
        // only the asset's rows; this is reached only after parsing succeeded.
        cr.delete(ClaimAppContentProvider.PHONES_URI, null, null);

        // The provider does not override bulkInsert, so ContentProvider's default calls insert
        // once per row and returns the count. Each row replaces any existing row with the same _id
        // and notifies observers.
        int numberOfInsertedRows = cr.bulkInsert(ClaimAppContentProvider.PHONES_URI, numbers);
        LOG.d("Download %d items, insert %d items", numbers.length, numberOfInsertedRows);
        return null;
    }
}
