/*
 * Fills the body of map info windows for markers titled "Incident" with the marker's title and
 * snippet. getInfoWindow returns null so the map keeps its default frame, and other markers get
 * null contents, which means default rendering.
 */
package ecm2.android;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

public class IncidentInfoWindow implements GoogleMap.InfoWindowAdapter {

    View infoView;

    public IncidentInfoWindow(Activity activity){
        // The layout is inflated once, and the same view is refilled for each marker.
        infoView = activity.getLayoutInflater().inflate(R.layout.incident_info_window_layout, null);
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        if(marker.getTitle().equals("Incident")){
            TextView title = infoView.findViewById(R.id.title);
            TextView desc = infoView.findViewById(R.id.desc);
            title.setText(marker.getTitle());
            desc.setText(marker.getSnippet());
        }else{
            return null;
        }

        return infoView;
    }
}
