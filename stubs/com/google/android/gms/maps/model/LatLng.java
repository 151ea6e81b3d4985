/* Stand-in for the Google Maps SDK of Play services (not served by any registry): a map that draws no tiles but keeps markers and the camera, and reports my location from the device. */
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
