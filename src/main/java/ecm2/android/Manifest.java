/*
 * Groups permission name strings as constants for use by other code.
 */
package ecm2.android;

public final class Manifest {
  public static final class permission {
    public static final String MAPS_RECEIVE = "ecm2.android.permission.MAPS_RECEIVE";
    public static final String READ_EXTERNAL_STORAGE = "android.permission.READ_EXTERNAL_STORAGE";
  }
}
