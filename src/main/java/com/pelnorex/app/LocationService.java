/*
 * Each start asks for GPS updates with zero minimum time and distance, so every fix the provider
 * delivers reaches the listener, and onDestroy stops those updates. The service can only be
 * started, not bound, since onBind returns null.
 */
package com.pelnorex.app;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

/**
 * While started, listens for GPS fixes. Each fix is written to Common.Latitude and
 * Common.Longitude and announced with the local "locationUpdate" broadcast.
 */
public class LocationService extends Service {
    LocationManager locationManager;

    LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            Common.Latitude = location.getLatitude();
            Common.Longitude = location.getLongitude();
            // Receivers identify this update by the "locationUpdate" action and the
            // "Fetchlocation" message; the coordinates travel in Common, not in the intent.
            Intent intent = new Intent("locationUpdate");
            intent.putExtra("message", "Fetchlocation");
            LocalBroadcastManager.getInstance(LocationService.this).sendBroadcast(intent);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, listener);
        // START_NOT_STICKY: if the system kills the service, it is not recreated until it is
        // started again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Null when the service is destroyed without ever having been started.
        if (locationManager != null) {
            locationManager.removeUpdates(listener);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
