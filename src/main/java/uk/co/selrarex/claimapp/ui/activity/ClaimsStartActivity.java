/*
 * Start screen that routes the user to login, sign-up or the terms, and goes straight to the
 * splash screen when PreferenceHelper reports a login. Credentials passed in by another app
 * through the TOKEN and OAUTH_TOKEN extras are saved before the superclass sets up the screen.
 */
package uk.co.selrarex.claimapp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import uk.co.selrarex.claimapp.R;
import uk.co.selrarex.claimapp.utils.PreferenceHelper;
import uk.co.selrarex.emap.library.appinterface.auth.RegistrationActivity;
import uk.co.selrarex.emap.library.appinterface.auth.StartActivity;

public class ClaimsStartActivity extends StartActivity {

    @Override
    protected void onCreate(Bundle bundle) {
        // Runs before super.onCreate, so the saved token, secret and state are stored before any
        // setup the superclass does.
        processStartFromEtouchApp(getIntent());
        super.onCreate(bundle);
    }

    @Override
    protected void initializeActivity() {
        super.initializeActivity();
        // Finishing here means back from the splash screen does not return to this start screen.
        if(PreferenceHelper.isLogin(this)){
            Intent intent = new Intent(this, SplashScreenActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void processClick(View view) {
        if (view.getId() == R.id.start_login_btn) {
            startActivity(new Intent(ClaimsStartActivity.this, ClaimsLoginActivity.class));
            // Only the login path finishes this screen; sign-up and terms leave it on the back
            // stack to return to.
            finish();
        } else if (view.getId() == R.id.start_signup_btn) {
            final Intent intent = new Intent(ClaimsStartActivity.this, RegistrationActivity.class);
            startActivity(intent);
        } else if (view.getId() == R.id.start_termscons_btn){
            final Intent intent = new Intent(ClaimsStartActivity.this, TermsAndConditionActivity.class);
            startActivity(intent);
        } else {
            Log.e("eMap", "Unsuported click. Do you implement it?");
        }
    }

    private void processStartFromEtouchApp(final Intent intent) {
            // Both extras must be present; with only one, nothing is saved, and the auth state is
            // set to true only alongside both values.
            if ((intent != null) && (intent.hasExtra("TOKEN")) && (intent.hasExtra("OAUTH_TOKEN"))) {
                    PreferenceHelper.saveToken(this, intent.getStringExtra("TOKEN"));
                    PreferenceHelper.saveOAuthSecret(this, intent.getStringExtra("OAUTH_TOKEN"));
                    PreferenceHelper.saveAuthState(this, true);
            }
    }
}
