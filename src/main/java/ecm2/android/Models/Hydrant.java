/*
 * Builds a flat hydrant record whose values are all strings, from either an XML DOM element or an
 * API hydrant model. fromElement copies attributes as they are. fromHydrant converts numbers to
 * strings, turns null values into "" or 0.0, lowercases the color and formats the modified date.
 * Neither factory sets marker, markerColor, deleted or edited, so those keep their field defaults
 * for callers to fill in.
 */
package ecm2.android.Models;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import ecm2.android.API.CallManager.Models.HydrantDetails;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.w3c.dom.Element;

public class Hydrant {
    /**
     * These defaults apply only when a Hydrant is created with new and not through a factory: id
     * "0", color "green" and empty text.
     */
    public String hydId = "0";
    public String deptId;
    public String stationName;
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
    public String markerColor = "black";
    public Marker marker;

    public static Hydrant fromElement(Element hydrant) {

        String hydId = hydrant.getAttribute("Id");
        String deptId = hydrant.getAttribute("dept_id");
        String stationName = hydrant.getAttribute("dept_Name");
        String locString = hydrant.getAttribute("Location");
        // Location holds longitude then latitude, separated by a single space, so "-80.1 26.5"
        // becomes LatLng(26.5, -80.1). If the attribute is missing, getAttribute returns "", the
        // split yields one element and index 1 throws ArrayIndexOutOfBoundsException. Non-numeric
        // parts make parseDouble throw.
        String[] locStrings = locString.split(" ");

        LatLng hydLoc = new LatLng(Double.parseDouble(locStrings[1]), Double.parseDouble(locStrings[0]));
        String hydName = hydrant.getAttribute("Name");
        String hydDesc = hydrant.getAttribute("Description");
        String hydPress = hydrant.getAttribute("Pressure");
        String hydFlow = hydrant.getAttribute("FlowRate");
        String hydDia = hydrant.getAttribute("pipeDiameter");
        String hydColor = hydrant.getAttribute("Color");
        // Every value here is copied verbatim. A missing attribute becomes "" rather than null.
        String hydUpdate = hydrant.getAttribute("Updated");

        Hydrant hyd = new Hydrant();

        hyd.deptId = deptId;
        hyd.hydId = hydId;

        hyd.hydColor = hydColor;
        hyd.hydDesc = hydDesc;
        hyd.hydDia = hydDia;
        hyd.hydFlow = hydFlow;
        hyd.hydLoc = hydLoc;
        hyd.hydName = hydName;
        hyd.hydPress = hydPress;
        hyd.hydUpdate = hydUpdate;
        hyd.stationName = stationName;

        return hyd;
    }

    public static Hydrant fromHydrant(ecm2.android.API.CallManager.Models.Hydrant hydrant) {
        HydrantDetails details = hydrant.getDocument().getDetails();
        String hydId = Long.toString(hydrant.getNumber());
        String hydName = hydrant.getName();
        // A null name becomes "", which matches the field default.
        if (hydName == null) hydName = "";
        String deptId = Integer.toString(hydrant.getCustomer().getNumber());
        String stationName = hydrant.getCustomer().getName();
        // The color must be non-null here, because toLowerCase is called on it directly. Null
        // numeric details, by contrast, fall back to 0.0.
        String hydColor = details.getColor().toLowerCase();
        Double hydDia = details.getWaterLineSize();
        if (hydDia == null) hydDia = 0.0;
        Double hydFlow = details.getFlowRate();
        if (hydFlow == null) hydFlow = 0.0;
        Double hydPress = details.getPressure();
        if (hydPress == null) hydPress = 0.0;
        // The pattern uses a 12-hour clock with an AM/PM marker and the device's default locale
        // and time zone.
        DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");
        String hydUpdate = dateFormat.format(hydrant.getModifiedDate());

        Hydrant hyd = new Hydrant();

        hyd.hydId = hydId;
        hyd.hydName = hydName;
        hyd.deptId = deptId;
        hyd.stationName = stationName;

        // Notes are copied as they are and may be null, unlike the name.
        hyd.hydDesc = hydrant.getNotes();
        hyd.hydLoc = hydrant.getLocation();
        // Double.toString renders missing values as "0.0", whereas fromElement leaves missing
        // values as "".
        hyd.hydDia = Double.toString(hydDia);
        hyd.hydFlow = Double.toString(hydFlow);
        hyd.hydPress = Double.toString(hydPress);
        hyd.hydColor = hydColor;
        hyd.hydUpdate = hydUpdate;


        return hyd;
    }

}
