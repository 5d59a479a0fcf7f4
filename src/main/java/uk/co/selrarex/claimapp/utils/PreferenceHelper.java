package uk.co.selrarex.claimapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences: the library's storage, where HttpCommand reads the token and secret,
 * plus the login state and the last alarm.
 */
public class PreferenceHelper extends uk.co.selrarex.emap.library.PreferenceHelper {

	private static final String AUTH_STATE = "AUTH_STATE";
	private static final String LAST_ALARM = "LAST_ALARM";

	/**
	 * KEY_STORAGE, TOKEN and OAUTH_SECRET come from the library class, so both read and write the
	 * same file.
	 */
	private static SharedPreferences storage(Context context) {
		return context.getSharedPreferences(KEY_STORAGE, Context.MODE_PRIVATE);
	}

	public static void saveOAuthSecret(Context context, String secret) {
		// commit writes before returning; the value is readable as soon as this method ends.
		storage(context).edit().putString(OAUTH_SECRET, secret).commit();
	}

	public static void saveAuthState(Context context, boolean isLogin) {
		storage(context).edit().putBoolean(AUTH_STATE, isLogin).commit();
	}

	/** Logs out: forgets the login state, the token and the secret. */
	public static void cleanAuthState(Context context) {
		// One commit removes all three together, so no state is left with a login but no token.
		storage(context).edit().remove(AUTH_STATE).remove(TOKEN).remove(OAUTH_SECRET).commit();
	}

	public static boolean isLogin(Context context) {
		// False until a login state has been saved.
		return storage(context).getBoolean(AUTH_STATE, false);
	}

	public static long getLastAlarm(Context context) {
		return storage(context).getLong(LAST_ALARM, 0);
	}
}
