package uk.co.selrarex.claimapp.utils.json;

import android.content.ContentValues;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.selrarex.claimapp.utils.Logger;

/**
 * Helper class for parsing JSON objects into the Claim application specific ContentValues
 * arrays
 * 
 */
public class JsonHelper {

    // ===========================================================
    // Constants
    // ===========================================================

    private static final String TAG = JsonHelper.class.getSimpleName();
    private static final Logger LOG = Logger.getLogger(TAG, false);

    // ===========================================================
    // Methods
    // ===========================================================

    /**
     * Parse the json string into numbers ContentValues array
     * 
     * @param json string representation of numbers array
     * @return the numbers ContentValues array, or null if the json is not valid
     */
    public static ContentValues[] parseNumbers(final String json) {

        ContentValues[] values = null;

        try {
            // A null or malformed string raises JSONException here, so callers get null rather
            // than an exception.
            values = parseNumbers(new JSONArray(json));

        } catch (JSONException e) {

            LOG.e(e, "Wrong json: %s", json);
        }
        return values;
    }

    /**
     * Parse the json array into numbers ContentValues array
     * 
     * @param json JSONArray object representation of numbers array
     * @return the numbers ContentValues array, or null if the json is null or an element cannot be
     *         parsed
     */
    public static ContentValues[] parseNumbers(final JSONArray json) {

        LOG.d("JSON: %s", json);

        ContentValues[] values = null;

        if (json == null) {

            return values;
        }

        int size = 0;

        try {

            size = json.length();
            values = new ContentValues[size];

            for (int i = 0; i < size; i++) {

                JSONObject numJson = json.getJSONObject(i);

                ContentValues value = new ContentValues();

                // The server key "uid" becomes the row "_id"; getInt and getString throw when a
                // key is missing, aborting the whole parse.
                value.put("_id", numJson.getInt("uid"));
                value.put("name", numJson.getString("name"));
                value.put("group_id", numJson.getString("group"));
                value.put("number", numJson.getString("number"));
                value.put("type", numJson.getInt("type"));
                value.put("orderPriority", numJson.getInt("orderPriority"));
                // optBoolean yields false when the key is absent, so a missing flag stores 0.
                value.put("is_editable", numJson.optBoolean("editable") ? 1 : 0);

                values[i] = value;
            }

        } catch (Exception e) {

            LOG.e(e, "Parse error:");
            // a partly filled array would reach the table with null rows
            values = null;
        }

        return values;
    }

}
