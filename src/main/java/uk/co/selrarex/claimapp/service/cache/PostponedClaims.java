/*
 * Replays claims that SendStatisticCommand stored after a failed send. processPostponedClaims
 * reads every stored JSON row from CLAIM_URI, rebuilds each into a Claim added to one Statistics
 * instance, deletes the rows it read, and then calls notifyThirdPartyServer. The rows are
 * therefore already gone from the store when that notification runs.
 */
package uk.co.selrarex.claimapp.service.cache;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.selrarex.claimapp.model.Claim;
import uk.co.selrarex.claimapp.store.ClaimAppContentProvider;
import uk.co.selrarex.claimapp.store.ClaimAppSchema.Statistic;
import uk.co.selrarex.claimapp.task.Statistics;
import uk.co.selrarex.emap.library.network.utils.Logger;

public class PostponedClaims {

    private Context context;
    private Statistics statistics;

    public PostponedClaims(Context context) {

        this.context = context;
        statistics = new Statistics(context);
    }

    public void processPostponedClaims() {

        obtainClaims();
        statistics.notifyThirdPartyServer();
    }

    private void obtainClaims() {

        Logger.d("Processs postponed claims", context);

        Uri postponedClaims = ClaimAppContentProvider.CLAIM_URI;
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(postponedClaims, null, null, null, null);

        int jsonIdx = cursor.getColumnIndex("JSON");
        int idIdx = cursor.getColumnIndex(Statistic._ID);
        // With an empty table lastReadId stays 0, and the delete then asks for rows with ids <= 0.
        long lastReadId = 0;

        while (cursor.moveToNext()) {

            // A running maximum is kept because the query gives no sort order, so the last row
            // read need not have the highest id.
            lastReadId = Math.max(lastReadId, cursor.getLong(idIdx));
            String claim = cursor.getString(jsonIdx);
            addClaim(claim);
        }

        cursor.close();
        // Deletes the rows read above; one inserted after the query has a higher id and stays.
        cr.delete(postponedClaims, Statistic._ID + " <= ?", new String[] { String.valueOf(lastReadId) });
    }

    private void addClaim(String claim) {

        try {

            // A row whose JSON fails to parse is logged and skipped, but its id still counted
            // towards lastReadId, so it is deleted with the rest.
            JSONObject json = new JSONObject(claim);
            statistics.addClaim(Claim.fromJson(context, json));

        } catch (JSONException e) {
            Logger.e(e, "Failed to restore claim", context);
        }
    }
}
