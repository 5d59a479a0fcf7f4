/*
 * Finishes login for this app once the inherited login flow reports success. If the account has a
 * car, it forwards the credentials in a broadcast and opens the splash screen. If not, it shows a
 * warning dialog instead.
 */
package uk.co.selrarex.claimapp.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;

import uk.co.selrarex.claimapp.R;
import uk.co.selrarex.emap.library.appinterface.auth.LoginActivity;
import uk.co.selrarex.emap.library.network.utils.App;

@SuppressLint("NewApi")
public class ClaimsLoginActivity extends LoginActivity {

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.login_layout);
		setVersion();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void processSuccessLoginResult(final Bundle resultData) {
		// Without the HAS_CAR key the result is ignored and the login screen stays as it is.
		if (resultData.containsKey(App.HAS_CAR)) {
			final boolean hasCar = resultData.getBoolean(App.HAS_CAR);
			if (hasCar) {
				final Intent intent = new Intent("uk.co.selrarex.auth");
				// setPackage limits delivery to receivers inside this app.
				intent.setPackage(getPackageName());
				intent.putExtras(resultData);
				// the keys AuthorizationBroadcastReceiver reads, as another app sends them
				intent.putExtra("Token", resultData.getString(App.TOKEN));
				intent.putExtra("Secret_key", resultData.getString(App.SECRET));
				sendBroadcast(intent);
				final Intent start = new Intent(ClaimsLoginActivity.this,
						SplashScreenActivity.class);
				startActivity(start);
				// Finishing here keeps the login screen out of the back stack once the splash
				// screen opens.
				finish();
			} else {
				final String title = getString(R.string.dialog_title_warning);
				final String message = getString(R.string.dialog_has_not_car);
				showAlertDialog(title, message, this);
			}
		}
	}

    @Override
    protected void processErrorCodes(int code, String message) {
    }
}
