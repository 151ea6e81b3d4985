/* Stand-in for the Google Maps SDK of Play services (not served by any registry): a map that draws no tiles but keeps markers and the camera, and reports my location from the device. */
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
