// Stand-in for Google Maps (com.google.android.gms.maps.CameraUpdateFactory). Distances use a plain
// (not Mercator) degree scale, which is close enough for the camera of a map that draws nothing.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, View view) {
                return new CameraPosition(latLng, zoom);
            }
        };
    }

    /** Centres the bounds and takes the largest zoom that fits them inside the padded view. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, View view) {
                float zoom = current.zoom;
                if (view != null && view.getWidth() > 2 * padding && view.getHeight() > 2 * padding) {
                    double lng = Math.max(1e-6, bounds.northeast.longitude - bounds.southwest.longitude);
                    double lat = Math.max(1e-6, bounds.northeast.latitude - bounds.southwest.latitude);
                    double fit = Math.min((view.getWidth() - 2 * padding) / lng, (view.getHeight() - 2 * padding) / lat);
                    zoom = (float) Math.min(21, Math.log(fit / pixelsPerDegree(view, 0)) / Math.log(2));
                }
                return new CameraPosition(bounds.getCenter(), zoom);
            }
        };
    }

    /** Moves the camera by xPixel to the right and yPixel down. */
    public static CameraUpdate scrollBy(final float xPixel, final float yPixel) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, View view) {
                double degrees = 1 / pixelsPerDegree(view, current.zoom);
                double lat = Math.max(-85, Math.min(85, current.target.latitude - yPixel * degrees));
                return new CameraPosition(new LatLng(lat, current.target.longitude + xPixel * degrees), current.zoom);
            }
        };
    }
}
