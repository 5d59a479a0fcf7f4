/*
 * Lifecycle callbacks, one per activity-style event, with a Bundle passed on create and on state
 * saving.
 */
package uk.co.selrarex.claimapp.ui.control;

import android.os.Bundle;

public interface LifecycleListener {
	
	public void onCreate(Bundle saved);
	public void onDestroy();
	public void onResume();
	public void onPause();
	public void onSaveInstanceState(Bundle outState);
	public void onLowMemory();

}
