/*
 * Routes a result bundle to one Receiver callback: onReceiveResult reads the SUCCESS flag and
 * hands the nested PAYLOAD bundle to onReguestSucceed or onReguestFailed.
 */
package uk.co.selrarex.emap.library;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

public class AppResultReceiver extends ResultReceiver {

    private Receiver listener;

    public AppResultReceiver(Handler handler,Receiver listener) {
        super(handler);
        this.listener = listener;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {

        // A missing SUCCESS key reads as false, so the failure callback runs.
        boolean success = resultData.getBoolean("SUCCESS");
        Bundle payload = resultData.getBundle("PAYLOAD");
        if (success){
            listener.onReguestSucceed(payload);
        } else {
            listener.onReguestFailed(payload);
        }
    }

    public interface Receiver {

        public void onReguestSucceed(Bundle result);

        public void onReguestFailed(Bundle result);

    }

}
