/*
 * Keeps a process-wide boolean flag, loaded from preferences in onCreate and written back in
 * onLowMemory; callers read or swap it through the two synchronized accessors.
 */
package uk.co.selrarex.emap.library;

import android.app.Application;

import java.util.concurrent.atomic.AtomicBoolean;

public class EmapApplication extends Application {
    private static AtomicBoolean databaseHasStartCommand ;




    @Override
    public void onCreate() {
        super.onCreate();
        boolean flag = PreferenceHelper.getFlagOfCommandInDatabase(getApplicationContext());
        databaseHasStartCommand = new AtomicBoolean(flag);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Persists the current in-memory value so a later onCreate restores it.
        PreferenceHelper.setFlagOfCommandInDatabase(this,databaseHasStartCommand.get());
    }


    public synchronized AtomicBoolean getFlagInstance(){
        return databaseHasStartCommand;
    }
    public synchronized void compareAndSet(boolean expect,boolean newOne){
        databaseHasStartCommand.compareAndSet(expect,newOne);
    }
}
