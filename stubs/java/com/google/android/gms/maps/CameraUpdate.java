// Stand-in for Google Maps (com.google.android.gms.maps.CameraUpdate): a camera move, made by
// CameraUpdateFactory and applied by GoogleMap.moveCamera.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {
    /** @param view the map's view (size in pixels), or null */
    abstract CameraPosition apply(CameraPosition current, View view);

    /** Screen pixels per degree of longitude at a zoom level (256 dp tiles). */
    static double pixelsPerDegree(View view, float zoom) {
        float density = view != null ? view.getResources().getDisplayMetrics().density : 1f;
        return 256 * density * Math.pow(2, zoom) / 360;
    }
}
