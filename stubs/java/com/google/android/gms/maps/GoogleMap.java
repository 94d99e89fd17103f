// Stand-in for Google Maps (com.google.android.gms.maps.GoogleMap). Nothing is rendered: the map
// keeps what was drawn (markers, polylines) and where the camera is.
// The my-location layer reports fixes from LocationManager to the OnMyLocationChangeListener.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike Google Maps, addPolyline returns nothing here, and getMarkers and getPolylines, which
 * Google Maps lacks, hand out the kept lists themselves.
 */
public class GoogleMap {
    private final Context context;
    private final View view;
    private final List<Marker> markers = new ArrayList<>();
    private final List<PolylineOptions> polylines = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private GoogleApiClient myLocationClient;
    private OnMyLocationChangeListener myLocationListener;

    GoogleMap(Context context, View view) {
        this.context = context;
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public void addPolyline(PolylineOptions options) {
        polylines.add(options);
    }

    public void clear() {
        markers.clear();
        polylines.clear();
    }

    public void moveCamera(CameraUpdate update) {
        // A newLatLngBounds update on a view not yet laid out only recentres and keeps the zoom
        // here, where Google Maps throws IllegalStateException.
        camera = update.apply(camera, view);
    }

    /** The map has nothing to load, so the callback comes with the next main-thread turn. */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onMapLoaded();
                }
            });
        }
    }

    /**
     * Google Maps throws SecurityException without a granted location permission; this stub checks
     * none.
     */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled && myLocationClient == null) {
            myLocationClient = new GoogleApiClient.Builder(context).build();
            LocationServices.FusedLocationApi.requestLocationUpdates(myLocationClient,
                    LocationRequest.create().setInterval(1000), new LocationListener() {
                        @Override
                        public void onLocationChanged(Location location) {
                            if (myLocationListener != null) {
                                myLocationListener.onMyLocationChange(location);
                            }
                        }
                    });
        } else if (!enabled && myLocationClient != null) {
            myLocationClient.disconnect();
            myLocationClient = null;
        }
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationListener = listener;
    }

    public List<Marker> getMarkers() {
        return markers;
    }

    public List<PolylineOptions> getPolylines() {
        return polylines;
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }
}
