/*
 * Fullscreen start screen whose login, sign-up and terms buttons share one listener that forwards
 * every click to processClick. The base processClick opens RegistrationActivity for sign-up and
 * only logs any other button, so subclasses override it to handle login and terms.
 */
package uk.co.selrarex.emap.library.appinterface.auth;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import uk.co.selrarex.emap.library.R;
import uk.co.selrarex.emap.library.appinterface.AlertDialogFragment;
import uk.co.selrarex.emap.library.network.utils.Logger;

public abstract class StartActivity extends FragmentActivity implements
        AlertDialogFragment.ActionAlertDialog {

    protected View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            processClick(view);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this order is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.start_layout);
        initializeActivity();
    }

    protected void initializeActivity(){
        findViewById(R.id.start_login_btn).setOnClickListener(listener);
        findViewById(R.id.start_signup_btn).setOnClickListener(listener);
        findViewById(R.id.start_termscons_btn).setOnClickListener(listener);
    }

    @Override
    public void onPostivieButtonClick(int token) {
        // Any token closes the screen.
        finish();
    }

    protected void processClick(View view){
        // Overrides that do not call super lose the sign-up route.
        if(view.getId() == R.id.start_signup_btn){
            Intent intent = new Intent(this, RegistrationActivity.class);
            startActivity(intent);
        }else{
            Logger.e("Unsuported click. Do you implement it?", this);
        }
    }
}
