// Stand-in for Google Maps (com.google.android.gms.maps.model.Marker): a marker kept by the map.
package com.google.android.gms.maps.model;

public final class Marker {
    private final LatLng position;
    private final BitmapDescriptor icon;
    private String title;

    /**
     * No title is taken from the options, so getTitle gives null until setTitle is called; Maps
     * SDK markers start with the title given in their MarkerOptions.
     */
    public Marker(MarkerOptions options) {
        this.position = options.getPosition();
        this.icon = options.getIcon();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }
}
