/*
 * Looks up the input method service and the window's content view once in onCreate, so that
 * subclasses can hide the soft keyboard with one call.
 */
package uk.co.selrarex.claimapp.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public abstract class BaseActivity extends FragmentActivity {

	private static final String TAG = BaseActivity.class.getSimpleName();
        
        /**
         * Evaluates to "BaseActivity.KEY_IS_ACCIDENT", since TAG is the simple class name.
         */
        public static final String KEY_IS_ACCIDENT = TAG + ".KEY_IS_ACCIDENT";

	private InputMethodManager manager;

	private View rootView;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		rootView =  getWindow().getDecorView().findViewById(
				android.R.id.content);
	}

	/**
	 * Relies on the fields set in onCreate, so it can only be called after onCreate; the content
	 * view's window token stands for the whole window.
	 */
	public void hideKeyboard() {
		manager.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
	}

}
