/*
 * Started service that reports the device's location by broadcast. onStart first broadcasts the
 * newer of the last known GPS and network fixes, then registers one listener for updates from each
 * enabled provider and stops itself if neither is enabled. Cached and live fixes both go through
 * sendBroadcast, which sends ACTION_NEW_LOCATION with latitude, longitude and a description that
 * LocationReceiver reads back by the same keys. onDestroy removes the listener registration; start
 * and stop are static helpers that start or stop the service from any Context.
 */
package uk.co.selrarex.claimapp.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import uk.co.selrarex.claimapp.utils.AppUtils;
import uk.co.selrarex.claimapp.utils.Logger;

public class LocationService extends Service {

	public static final String	TAG	= LocationService.class.getSimpleName();
	private static final Logger	LOG	= Logger.getLogger(TAG);

	/**
	 * The prefix is the class's simple name, so the action string is
	 * "LocationService.ACTION_NEW_LOCATION", and the keys follow the same pattern.
	 */
	public static final String	ACTION_NEW_LOCATION	= TAG + ".ACTION_NEW_LOCATION";
	public static final String	KEY_LAT				= TAG + ".KEY_LAT";
	public static final String	KEY_LON				= TAG + ".KEY_LON";
	public static final String	KEY_DESC			= TAG + ".KEY_DESC";

	/**
	 * 5 * 60 * 1000 = 300000 ms, five minutes, used as the minimum time between updates; the
	 * minimum distance passed with it is 0.
	 */
	private static final long	MIN_TIME_UPDATE	= 5 * 60 * 1000;

	/**
	 * 
	 * @param context
	 *            context of start call
	 */
	public static void start(Context context) {
		LOG.d("Start LOCATION service");
		context.startService(new Intent(context, LocationService.class));
	}

	/**
	 * 
	 * @param context
	 *            context of stop call
	 */
	public static void stop(Context context) {
		LOG.d("Stop LOCATION service");
		context.stopService(new Intent(context, LocationService.class));
	}

	private LocationManager	locationManager;
	/**
	 * One listener object serves both providers, so the single removeUpdates call in onDestroy
	 * removes both registrations.
	 */
	private final LocationListener locationListener = new LocationListener()
	{
		@Override
		public void onStatusChanged (String provider, int status, Bundle extras) {
		    LOG.d("onStatusChanged: %s", provider);
		}
		
		@Override
		public void onProviderEnabled (String provider) {
			LOG.d("onProviderEnabled: %s", provider);
		}
		
		@Override
		public void onProviderDisabled (String provider) {
            LOG.d("onProviderDisabled: %s", provider);
		}
		
		@Override
		public void onLocationChanged(Location location) {
            LOG.d("New location from %s", location.getProvider());
            // Calls the Location overload of sendBroadcast below, not
            // Context.sendBroadcast(Intent).
            sendBroadcast(location);
		}
	};

	@Override
	public IBinder onBind(Intent data) {
		return null;
	}

	@Override
	public void onStart (Intent intent, int startId)
	{
        super.onStart(intent, startId);
        LOG.d("onStart: "+ startId);

        // Acquire a reference to the system Location Manager
        locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);

        // getLastKnownLocation can return null for a provider with no cached fix;
        // getBestLastKnownLocation handles either or both being null.
        Location lastGPS = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        Location lastNET = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        Location lastBest = getBestLastKnownLocation(lastGPS, lastNET);

        if (lastBest != null) {
            sendBroadcast(lastBest);

        } else {
           LOG.d("Last known location is NULL");
        }

        // Set when at least one provider is registered; if it stays false the service stops at
        // once.
        boolean isProviderAvailable = false;

	    // Register the listener with the Location Manager to receive location updates
	    if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

            isProviderAvailable = true;

            LOG.d("Request location updates from GPS");
	        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_UPDATE, 0, locationListener);
	    }

        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {

            isProviderAvailable = true;

            LOG.d("Request location updates from NET");
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_UPDATE, 0, locationListener);
        }

        if (!isProviderAvailable) {
            LOG.d("No available location providers: stop service");
            // stopSelf leads to onDestroy, where removeUpdates runs for a listener that was never
            // registered.
            stopSelf();
        }
	}

	@Override
	public void onDestroy() {
	    LOG.d("Destroy Location service");
	    // locationManager is assigned only in onStart, so it is null if the service is destroyed
	    // before onStart runs.
	    if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
	    }
		super.onDestroy();
	}
	
	public void sendBroadcast(Location location) {

		// A null location is only logged; no broadcast is sent.
		if (location == null) {
			LOG.d("send broadcast: Location is NULL");
			
		} else {
			double lat	= location.getLatitude();
			double lon	= location.getLongitude();
			LOG.d("SEND BROADCAST Location lat=%f lon=%f", lat, lon);
			Intent intent = new Intent(ACTION_NEW_LOCATION);
			intent.putExtra(KEY_LAT, lat);
			intent.putExtra(KEY_LON, lon);
			// The description text comes from AppUtils.locationToString.
			intent.putExtra(KEY_DESC, AppUtils.locationToString(this, location));
			sendBroadcast(intent);
		}
	}

	/**
	 * Returns the non-null fix when one is null, null when both are, and otherwise the one with
	 * the later getTime; for GPS time 1000 and network time 2000 it returns network, and a tie
	 * also goes to network.
	 */
	private static Location getBestLastKnownLocation(Location lastGPS, Location lastNET) {
		
		Location result = null;
		
		if (lastGPS == null || lastNET == null) {
			result = lastGPS==null ? lastNET : lastGPS;
			
		} else {
	        if (lastGPS.getTime() > lastNET.getTime()) {
	        	result = lastGPS;
	        } else {
	        	result = lastNET;
	        }
		}
		
		return result;
	}

}
