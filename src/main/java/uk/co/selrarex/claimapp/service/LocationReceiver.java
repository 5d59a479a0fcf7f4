/*
 * Receives the location broadcasts sent by LocationService and passes latitude, longitude and
 * description to a single listener. Without a listener the broadcast is read and dropped.
 */
package uk.co.selrarex.claimapp.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LocationReceiver extends BroadcastReceiver {

    private LocationListener listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra gives Double.MIN_VALUE, which is the smallest positive double, not the
        // most negative one.
        double lat = intent.getDoubleExtra(LocationService.KEY_LAT, Double.MIN_VALUE);
        double lon = intent.getDoubleExtra(LocationService.KEY_LON, Double.MIN_VALUE);
        String desc = intent.getStringExtra(LocationService.KEY_DESC);

        if (listener != null) {
            listener.onLocationReceive(lat, lon, desc);
        }
    }

    public interface LocationListener {

        public void onLocationReceive(double lat, double lon, String desc);
    }

    /**
     * A later call replaces the listener; passing null stops forwarding.
     */
    public void setLocationListener(LocationListener listener) {
        this.listener = listener;
    }
}
