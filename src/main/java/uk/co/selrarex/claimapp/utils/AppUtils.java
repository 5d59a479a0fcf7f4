package uk.co.selrarex.claimapp.utils;

import android.content.Context;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

public class AppUtils {

	/** UK postcode: outward code (area letters, district) and inward code (sector digit, unit letters). */
	private static final Pattern POSTCODE = Pattern.compile(
			"(GIR ?0AA|[A-Z]{1,2}[0-9][A-Z0-9]? ?[0-9][A-Z]{2})", Pattern.CASE_INSENSITIVE);
	private static final int INWARD_CODE_LENGTH = 3;

	/**
	 * Upper case, without spaces, and one space before the inward code (the last three
	 * characters): " sw1a1aa " gives "SW1A 1AA".
	 */
	public static String formatPostcode(String postcode) {
		if (postcode == null) {
			return null;
		}
		// Locale.UK keeps the upper-casing the same whatever the device's language.
		String compact = postcode.replaceAll("\\s+", "").toUpperCase(Locale.UK);
		// Three characters or fewer have no outward code to split off: "" stays "", "1aa" gives
		// "1AA".
		if (compact.length() <= INWARD_CODE_LENGTH) {
			return compact;
		}
		// "m11ae" has 5 characters, so split is 2 and the result is "M1 1AE".
		int split = compact.length() - INWARD_CODE_LENGTH;
		return compact.substring(0, split) + " " + compact.substring(split);
	}

	public static boolean validatePostcode(String postcode) {
		// Matches the whole trimmed text, in any case, with or without the space; it doesn't
		// change the text.
		return postcode != null && POSTCODE.matcher(postcode.trim()).matches();
	}

	/** True when the text, trimmed, has at least minLength characters. */
	public static boolean validateString(String value, int minLength) {
		// Null or blank text fails for any minLength above zero.
		return value != null && value.trim().length() >= minLength;
	}

	/** A tiled bitmap background can lose its repeat mode; set it again. */
	public static void fixBackgroundRepeat(View view) {
		if (view == null) {
			return;
		}
		Drawable background = view.getBackground();
		if (background instanceof BitmapDrawable) {
			BitmapDrawable bitmap = (BitmapDrawable) background;
			// Drawables loaded from one resource share state; mutate keeps the tile mode from
			// reaching other views.
			bitmap.mutate();
			bitmap.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		}
	}

	public static boolean isInternerConnectionAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// False when there is no active network at all.
		return info != null && info.isConnected();
	}

	/** A readable text of the fix, e.g. "51.50140, -0.14190 (±12 m, gps, 12/12/2026 10:15)". */
	public static String locationToString(Context context, Location location) {
		// Locale.UK keeps a decimal point in the coordinates; date and time follow the device's
		// settings.
		Date time = new Date(location.getTime());
		return String.format(Locale.UK, "%.5f, %.5f (±%.0f m, %s, %s %s)",
				location.getLatitude(), location.getLongitude(), location.getAccuracy(),
				location.getProvider(),
				android.text.format.DateFormat.getDateFormat(context).format(time),
				android.text.format.DateFormat.getTimeFormat(context).format(time));
	}
}
