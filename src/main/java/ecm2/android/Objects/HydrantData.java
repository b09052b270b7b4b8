/*
 * Mutable holder for one hydrant's map location, descriptive text values, edit and delete flags,
 * and its map Marker. The id starts at "0", the colour at "green" and the marker colour at
 * "black".
 */
package ecm2.android.Objects;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class HydrantData
{
    public String hydId = "0";
    public LatLng hydLoc = null;
    public String hydName = "";
    public String hydDesc = "";
    public String hydPress = "";
    public String hydFlow = "";
    public String hydDia = "";
    public String hydColor = "green";
    public String hydUpdate = "";
    public boolean deleted = false;
    public boolean edited;
    public String stationName;
    public Marker marker;
    public String markerColor = "black";
    public String deptId;
}
