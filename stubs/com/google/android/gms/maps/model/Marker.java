/* Stand-in for the Google Maps SDK of Play services (not served by any registry): a map that draws no tiles but keeps markers and the camera, and reports my location from the device. */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> owner;
    private final LatLng position;
    private final String title;

    public Marker(List<Marker> owner, LatLng position, String title) {
        this.owner = owner;
        this.position = position;
        this.title = title;
    }

    public void remove() {
        owner.remove(this);
    }
}
