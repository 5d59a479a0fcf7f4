/*
 * Shows the app version for one second and schedules the cache-update alarms, then closes itself
 * and opens MainActivity.
 */
package uk.co.selrarex.claimapp.ui.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;

import uk.co.selrarex.claimapp.R;
import uk.co.selrarex.claimapp.service.cache.WakeFullService;

public class SplashScreenActivity extends Activity {

	/**
	 * Delay in milliseconds before the runnable opens MainActivity.
	 */
	private static final long SPLASH_SCREEN_SHOW_TIME = 1000;

	private final Runnable runnable = new Runnable() {
		@Override
		public void run() {
			finish();
			MainActivity.start(SplashScreenActivity.this);
		}
	};

	private Handler handler;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splashscreen_layout);
		setAppVersion();
                setUpCacheUpdate();
		handler = new Handler();
		handler.postDelayed(runnable, SPLASH_SCREEN_SHOW_TIME);
	}
        
        private void setUpCacheUpdate() {
            // Passes the application context rather than this activity, which finishes after a
            // second.
            WakeFullService.scheduleAlarms(getApplicationContext());
        }

	private void setAppVersion() {
		try {
			final String version = getPackageManager().getPackageInfo(
					getPackageName(), 0).versionName;
			((TextView) findViewById(R.id.app_version)).setText(version);
		} catch (final PackageManager.NameNotFoundException e) {
			// If the lookup fails, the error is logged and the version view keeps whatever text
			// the layout gives it.
			Log.e("eMap", "Failed to obtain app version", e);
		}
	}

	@Override
	public void onBackPressed() {
		// Removing the pending runnable stops MainActivity from opening after the user has left
		// with back.
		handler.removeCallbacks(runnable);
		super.onBackPressed();
	}

}
