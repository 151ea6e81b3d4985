/*
 * Permission name constants for this app's package; C2D_MESSAGE guards the push receivers the main
 * activity registers.
 */
package tv.selnoro.android;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "tv.selnoro.android.permission.C2D_MESSAGE";
    public static final String MAPS_RECEIVE = "tv.selnoro.android.permission.MAPS_RECEIVE";
  }
}
