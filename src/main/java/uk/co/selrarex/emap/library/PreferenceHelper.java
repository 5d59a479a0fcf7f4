/*
 * Reads and writes app settings, mostly in the private SharedPreferences file KEY_STORAGE: the
 * token strings, a saved-commands flag, a server time offset, the user name and a device id. Each
 * setter opens an editor and calls commit, which writes synchronously. The server URL comes from a
 * string resource and the API version from the default preferences instead. Some accessors are
 * synchronized on the class, others are not.
 */
package uk.co.selrarex.emap.library;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import uk.co.selrarex.emap.library.network.utils.Logger;

public class PreferenceHelper {
    /**
     * Name of the private preferences file; getApiVersion reads the default preferences instead.
     */
    protected static final String KEY_STORAGE = "selrarex";
    public  static final String OAUTH_SECRET = "OAUTH_TOKEN";
    public  static final String TOKEN = "TOKEN";
    private static final String SERVER_TIME = "SERVER_TIME";
    private static final String SAVED_COMMANDS = "SAVED_COMMANDS";
    private static final String DEVICE_ID = "DEVICE_ID";


    public synchronized static String getOAuthSecret(Context context) {

        return context.getSharedPreferences(KEY_STORAGE, Context.MODE_PRIVATE).getString(OAUTH_SECRET, null);
    }

    public synchronized static String getToken(Context context) {
        return context.getSharedPreferences(KEY_STORAGE, Context.MODE_PRIVATE).getString(TOKEN, null);
    }

    public static String getServerUrl(Context context) {
        return context.getString(R.string.default_uri);
    }

    /**
     * Returns false when the flag has never been stored.
     */
    public static boolean getFlagOfCommandInDatabase(Context context) {
        return context.getSharedPreferences(KEY_STORAGE, Context.MODE_PRIVATE).getBoolean(SAVED_COMMANDS, false);
    }


    /**
     * Returns -1 when no offset has been stored yet, so callers can tell that case apart from a
     * zero offset.
     */
    public synchronized static long getOffsetWithServerTime(Context context) {

        return context.getSharedPreferences(KEY_STORAGE, Context.MODE_PRIVATE).getLong(SERVER_TIME, -1);
    }

    public static String getApiVersion(Context context) {
        // When the settings_api_version switch is on, the first literal below is returned,
        // otherwise the second; an unset switch counts as off.
        Boolean notValid = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("settings_api_version", false);
        Logger.d("Version is " + notValid, context);
        return notValid ? "0.0.0.0" : "1.2";
    }

    /*Call me in AsyncTask.doInBackground */
    public static void saveToken(Context context, String newToken) {
        SharedPreferences preferences = context.getSharedPreferences(KEY_STORAGE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(TOKEN, newToken);
        // commit blocks until the write finishes, which is why this belongs off the main thread.
        editor.commit();
    }

    public static void setFlagOfCommandInDatabase(Context context, boolean flag) {
        SharedPreferences preferences = context.getSharedPreferences(KEY_STORAGE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(SAVED_COMMANDS, flag);
        editor.commit();
    }

    public synchronized static void setOffsetWithServerTime(Context context, long offset) {
        SharedPreferences preferences = context.getSharedPreferences(KEY_STORAGE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(SERVER_TIME, offset);
        editor.commit();
    }
    public static void saveUserName(Context context,String userName){
        SharedPreferences preferences = context.getSharedPreferences(KEY_STORAGE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // The key comes from a string resource rather than a constant, so getUserName must resolve
        // the same resource to read it back.
        editor.putString(context.getString(R.string.preference_account_key),userName).commit();
    }

    public static String getUserName(Context context){
        SharedPreferences preferences = context.getSharedPreferences(KEY_STORAGE, Context.MODE_PRIVATE);
       return  preferences.getString(context.getString(R.string.preference_account_key),null);
    }

    public static void saveDeviceId(Context context,String deviceId){
        SharedPreferences  preferences = context.getSharedPreferences(KEY_STORAGE, Context.MODE_PRIVATE);
        // only write a non-empty id that differs from the stored one
        if (!TextUtils.isEmpty(deviceId) && !deviceId.equals(getDeviceId(context))) {
            // An empty or null id therefore never clears a stored one, and an unchanged id causes
            // no write.
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(DEVICE_ID,deviceId);
            editor.commit();
        }
    }

    public static String getDeviceId(Context context){
        SharedPreferences  preferences = context.getSharedPreferences(KEY_STORAGE, Context.MODE_PRIVATE);
       // Null when no id has been saved.
       return  preferences.getString(DEVICE_ID,null);
    }


}
