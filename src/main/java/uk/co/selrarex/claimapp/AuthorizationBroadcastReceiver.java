/*
 * Stores or clears sign-in state from broadcasts. An AUTH_ACTION broadcast that carries both a
 * token and a secret key saves both to preferences and marks the app as authorized. A
 * LOGOUT_ACTION broadcast clears that state, and any other action is only logged.
 */
package uk.co.selrarex.claimapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import uk.co.selrarex.claimapp.utils.Logger;
import uk.co.selrarex.claimapp.utils.PreferenceHelper;

public class AuthorizationBroadcastReceiver extends BroadcastReceiver {

	public static final String AUTH_ACTION = "uk.co.selrarex.auth";
	public static final String LOGOUT_ACTION = "uk.co.selrarex.auth.logout";
	public static final String REG_ID = "REG_ID";

	@Override
	public void onReceive(final Context ctx, final Intent intent) {

		final String action = intent.getAction();
		Logger.getLogger("Claims app").d(String.format("Receive %s from eTouch", action));

		if(AUTH_ACTION.equals(action)) {
			// Both extras are required. A broadcast missing either one changes nothing, so a stale
			// or half-set auth state is never written.
			if (intent.hasExtra("Token") && intent.hasExtra("Secret_key")) {
				PreferenceHelper.saveOAuthSecret(ctx, intent.getStringExtra("Secret_key"));
				PreferenceHelper.saveToken(ctx, intent.getStringExtra("Token"));

				PreferenceHelper.saveAuthState(ctx, true);
			}
		} else if(LOGOUT_ACTION.equals(action)) {
			PreferenceHelper.cleanAuthState(ctx);
		}

	}

}
