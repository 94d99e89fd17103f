// Stand-in for Google Play services (com.google.android.gms.location.FusedLocationProviderApi):
// hands on to android.location.LocationManager, using its GPS and network providers.
// Callers hold a location permission; a provider refused for want of one is skipped.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class FusedLocationProviderApi {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
    private final Map<GoogleApiClient, Map<LocationListener, android.location.LocationListener>> updates = new WeakHashMap<>();

    /** The newest last known location of the providers, or null; the client must be connected. */
    public Location getLastLocation(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        LocationManager manager = manager(client);
        Location best = null;
        // Takes the newer fix of GPS and network by time, unlike the fused provider, which works
        // out the location from its own sources.
        for (String provider : PROVIDERS) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // provider missing or not permitted
            }
        }
        return best;
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        removeLocationUpdates(client, listener);
        android.location.LocationListener forward = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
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
        LocationManager manager = manager(client);
        for (String provider : PROVIDERS) {
            if (manager.getAllProviders().contains(provider)) {
                try {
                    // Only the interval reaches the platform; the request's fastest interval and
                    // priority are dropped here, while Play services applies both.
                    manager.requestLocationUpdates(provider, request.getInterval(), 0, forward, Looper.getMainLooper());
                } catch (SecurityException e) {
                    // e.g. GPS with only the coarse permission
                }
            }
        }
        Map<LocationListener, android.location.LocationListener> map = updates.get(client);
        if (map == null) {
            map = new HashMap<>();
            updates.put(client, map);
        }
        map.put(listener, forward);
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        Map<LocationListener, android.location.LocationListener> map = updates.get(client);
        if (map != null && map.containsKey(listener)) {
            manager(client).removeUpdates(map.remove(listener));
        }
    }

    /** Called by GoogleApiClient.disconnect(). */
    public void removeAll(GoogleApiClient client) {
        Map<LocationListener, android.location.LocationListener> map = updates.remove(client);
        if (map != null) {
            for (android.location.LocationListener forward : map.values()) {
                manager(client).removeUpdates(forward);
            }
        }
    }

    private static LocationManager manager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
