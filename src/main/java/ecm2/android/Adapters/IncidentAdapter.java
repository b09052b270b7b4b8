/*
 * Binds incident rows from a cursor into cards that show the station, the time of call, the
 * message, the user's stored response and a small non-interactive map of the incident's location.
 * Each position's Incident is built once from the cursor and cached in a SparseArray. That cache
 * holds the expand/collapse state and supplies the object every click handler passes to
 * IncidentCallbacks or to the inherited card listener; changeCursor empties it. Each ViewHolder's
 * map loads asynchronously, so the marker and camera are set in onBindViewHolder when the
 * GoogleMap is already there, or in onMapReady when it arrives later. onViewRecycled clears the
 * map so markers do not pile up when a card is reused.
 */
package ecm2.android.Adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import ecm2.android.Objects.Incident;
import ecm2.android.Providers.Messages;
import ecm2.android.R;
import ecm2.android.Utilities;

public class IncidentAdapter extends CursorRecyclerViewAdapter<IncidentAdapter.ViewHolder> {

    /**
     * Cache of Incident objects keyed by adapter position. Entries persist across rebinds, so the
     * shouldExpand flag toggled by the MORE/LESS row survives. The cache is emptied whenever the
     * cursor changes, because positions then point at different rows.
     */
    SparseArray<Incident> incidents = new SparseArray<>();
    /**
     * Receives the four action buttons' clicks; it may stay null, and then those clicks do
     * nothing.
     */
    IncidentCallbacks callbacks;
    /**
     * Default shared preferences, read for the "police_mode" flag that changes the response labels
     * and hides the photo button.
     */
    SharedPreferences pref;
    Context context;

    public IncidentAdapter(Context context) {
        super(context);
        this.context = context;
        pref = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void setIncidentCallbacks(IncidentCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.message_list, parent, false);
        // The holder gets the adapter's context, which it uses to initialise its map and to build
        // Incidents in onMapReady.
        return new ViewHolder(v, context);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, Cursor cursor, int position) {

        Incident incident;

        // check the incidents sparse array to see if we already made the incident at this position
        if (incidents.get(position) != null)
            // if so, use the existing incident
            incident = incidents.get(position);
        else {
            // otherwise instantiate a new incident object
            incident = new Incident(cursor, context);
            // and put it in the sparse array for further use
            incidents.put(position, incident);
        }

        viewHolder.headerTV.setText(incident.getStation());

        Utilities util = new Utilities(context);
        viewHolder.tocTV.setText(util.getDateStringFromMilliseconds(incident.getTOC()));

        if (incident != null) {
            // determine if they are responding or not, and update the UI accordingly
            String response = "";
            String responseText = "";

            if (context != null) {
                // Looks up the stored response for this message id in the incidents provider. Only
                // the first matching row is read; with no match, response stays empty and no label
                // is shown.
                Cursor c = context.getContentResolver().query(Messages.INCIDENTS_URI, new String[]{"response", "station"}, "message_id=?", new String[]{String.valueOf(incident.getMessageId())}, null);
                if (c != null) {
                    if (c.moveToFirst())
                        response = c.getString(c.getColumnIndex("response"));
                    c.close();
                }
            }

            // Police mode maps "1" and "2" to one label and "0" to Declined. Otherwise "2" means
            // scene and "1" means station, and any other value, including "0", leaves the text
            // blank. Example: response "1" shows Responding in police mode and Responding to
            // Station otherwise.
            if (pref.getBoolean("police_mode", false)) {
                // set the response text
                if (response.equals("2") || response.equals("1"))
                    responseText = "Responding";
                else if (response.equals("0"))
                    responseText = "Declined";
                viewHolder.responseTV.setText(responseText);
            } else {
                // set the response text
                if (response.equals("2"))
                    responseText = "Responding to Scene";
                else if (response.equals("1"))
                    responseText = "Responding to Station";
                viewHolder.responseTV.setText(responseText);
            }
        }

        // Messages of 175 characters or more are cut to their first 175 until expanded. Example: a
        // 300-character message shows characters 0 to 174 with MORE; a message of exactly 175
        // characters shows in full yet still offers MORE.
        if (incident.getMessage().length() >= 175 && !incident.shouldExpand()) {
            viewHolder.more.setVisibility(View.VISIBLE);
            String message = incident.getMessage().substring(0, 175);
            viewHolder.bodyTV.setText(message);
            viewHolder.moreLess.setText("MORE");
        } else {
            // An expanded message always shows in full with LESS, so the toggle stays visible. A
            // short, unexpanded message hides the toggle altogether.
            if (incident.shouldExpand()) {
                viewHolder.more.setVisibility(View.VISIBLE);
                viewHolder.moreLess.setText("LESS");
            } else {
                viewHolder.more.setVisibility(View.GONE);
                viewHolder.moreLess.setText("MORE");
            }
            viewHolder.bodyTV.setText(incident.getMessage());
        }

        // Messages starting with UPDATE, compared case-insensitively, get no response, responders
        // or photo buttons.
        if (incident.getMessage().toUpperCase().startsWith("UPDATE")) {
            viewHolder.responding.setVisibility(View.GONE);
            viewHolder.notResponding.setVisibility(View.GONE);
            viewHolder.responders.setVisibility(View.GONE);
            viewHolder.picture.setVisibility(View.GONE);
        } else {
            viewHolder.responding.setVisibility(View.VISIBLE);
            viewHolder.notResponding.setVisibility(View.VISIBLE);
            // Responders and photo buttons need the "C" permission. In police mode nothing here
            // makes the photo button visible, so it keeps whatever state the ViewHolder
            // constructor or an earlier bind left.
            if(!incident.getPermissions().contains("C")) {
                viewHolder.responders.setVisibility(View.GONE);
                viewHolder.picture.setVisibility(View.GONE);
            } else {
                viewHolder.responders.setVisibility(View.VISIBLE);

                if (!pref.getBoolean("police_mode", false))
                    viewHolder.picture.setVisibility(View.VISIBLE);
            }
        }

        // Read status 1 and 2 select their own icons; every other value, including 0, shows the
        // unknown icon.
        if (incident.getRead() == 1)
            viewHolder.icon.setImageResource(R.drawable.ic_incident_resp);
        else if (incident.getRead() == 2)
            viewHolder.icon.setImageResource(R.drawable.ic_incident_nr);
        else
            viewHolder.icon.setImageResource(R.drawable.ic_incident_unknown);

        // set the map to display the location of the incident
        if (viewHolder.mGoogleMap != null) {
            // Runs only after onMapReady has stored this holder's map; binds before that skip the
            // block and leave it to onMapReady to place the marker.
            viewHolder.mGoogleMap.addMarker(new MarkerOptions().position(incident.getPosition()));
            viewHolder.mGoogleMap.getUiSettings().setMapToolbarEnabled(false);
            viewHolder.mGoogleMap.getUiSettings().setAllGesturesEnabled(false);
            // Map and marker taps open the same card action. They look the incident up by the
            // holder's position at tap time, not the position it was bound with.
            viewHolder.mGoogleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    if (listener != null)
                        listener.onCardClick(incidents.get(viewHolder.getAdapterPosition()),
                                viewHolder.map);

                }
            });
            viewHolder.mGoogleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    if (listener != null)
                        listener.onCardClick(incidents.get(viewHolder.getAdapterPosition()),
                                viewHolder.map);

                    // Returning false lets the map also run its default marker behaviour after the
                    // card listener.
                    return false;
                }
            });

            // Centres on the incident at zoom 15, the same view onMapReady sets up.
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(incident.getPosition())
                    .zoom(15)
                    .build();

            viewHolder.mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        if (holder.mGoogleMap != null) {
            // Clearing removes this incident's marker, since every bind adds a new marker to the
            // reused map.
            holder.mGoogleMap.clear();
            holder.mGoogleMap.getUiSettings().setMapToolbarEnabled(false);
            holder.mGoogleMap.setOnMapClickListener(null);
        }
    }

    @Override
    public void changeCursor(Cursor cursor) {
        // Cached incidents belong to the old cursor's positions, so they are dropped before the
        // new cursor takes over. This also resets every expanded message to collapsed.
        incidents.clear();
        super.changeCursor(cursor);
    }


    /**
     * Holds one card's views and its MapView, and acts as the map's ready and loaded callback. Its
     * click handlers resolve the incident through the adapter's cache using the current adapter
     * position.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements OnMapReadyCallback, GoogleMap.OnMapLoadedCallback, GoogleMap.OnMarkerClickListener {

        View v;
        MapView map;
        /**
         * Null until onMapReady runs; onBindViewHolder and onViewRecycled check it before touching
         * the map.
         */
        GoogleMap mGoogleMap;
        TextView headerTV, tocTV, bodyTV, responseTV;
        Context context;
        LinearLayout more;
        TextView moreLess;
        ImageView icon, responding, notResponding, responders, picture, arrow;
        CardView card;

        public ViewHolder(View v, Context context) {
            super(v);
            this.v = v;
            this.context = context;

            map = v.findViewById(R.id.mapImageView);
            if (map != null) {
                // A MapView needs its lifecycle calls forwarded. Here it is created and resumed at
                // once, since the card has no lifecycle of its own, and the map is then requested
                // asynchronously with this holder as the callback.
                map.onCreate(null);
                map.onResume();
                map.getMapAsync(this);
            }

            headerTV = this.v.findViewById(R.id.txtItemHeader);
            tocTV = this.v.findViewById(R.id.txtToc);
            bodyTV = this.v.findViewById(R.id.txtItemBody);
            responseTV = this.v.findViewById(R.id.txtResponseType);
            arrow = this.v.findViewById(R.id.arrow);
            more = this.v.findViewById(R.id.more_ll);
            moreLess = this.v.findViewById(R.id.more_less_tv);
            icon = this.v.findViewById(R.id.image);

            responding = this.v.findViewById(R.id.responding);
            responding.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition() can be NO_POSITION or a position not yet bound, and the
                    // cache has no entry for either. In those cases the callbacks receive null.
                    if (callbacks != null)
                        callbacks.onRespondingClicked(incidents.get(getAdapterPosition()));
                }
            });

            notResponding = this.v.findViewById(R.id.not_responding);
            notResponding.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callbacks != null)
                        callbacks.onNotRespondingClicked(incidents.get(getAdapterPosition()));
                }
            });

            responders = this.v.findViewById(R.id.responders);
            responders.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callbacks != null)
                        callbacks.onRespondersClicked(incidents.get(getAdapterPosition()));
                }
            });

            picture = this.v.findViewById(R.id.photo);
            // In police mode the photo button is hidden for the life of this holder.
            if(pref.getBoolean("police_mode", false))
                picture.setVisibility(View.GONE);
            picture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callbacks != null)
                        callbacks.onTakePhotoClicked(incidents.get(getAdapterPosition()));
                }
            });

            card = this.v.findViewById(R.id.card);
            card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onCardClick(incidents.get(getAdapterPosition()), map);

                }
            });

            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the cached incident's expansion flag and rebinds the row, which then
                    // applies the truncation rules in onBindViewHolder. With no cached incident
                    // the tap does nothing.
                    Incident incident = incidents.get(getAdapterPosition());
                    if (incident != null) {
                        if (incident.shouldExpand()) {
                            incident.setShouldExpand(false);
                        } else {
                            incident.setShouldExpand(true);
                        }
                        notifyItemChanged(getAdapterPosition());
                    }
                }
            });
        }

        @Override
        public void onMapReady(GoogleMap googleMap) {
            if (context != null) {
                MapsInitializer.initialize(context);
                mGoogleMap = googleMap;
                mGoogleMap.setOnMapLoadedCallback(this);

                mGoogleMap.getUiSettings().setMapToolbarEnabled(false);
                mGoogleMap.getUiSettings().setAllGesturesEnabled(false);
                mGoogleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {
                        if (listener != null)
                            listener.onCardClick(incidents.get(getAdapterPosition()),
                                    map);

                    }
                });

                // Builds a fresh Incident from the cursor row at the current position, not from
                // the cache, so the marker can be placed even before this holder is bound. The
                // marker's snippet carries the position as text. With no cursor returned, the map
                // is left without a marker.
                Cursor c = getCursorAtPosition(getAdapterPosition());
                if (c != null) {
                    Incident incident = new Incident(c, context);
                    mGoogleMap.addMarker(new MarkerOptions().position(incident.getPosition()).snippet(String.valueOf(getAdapterPosition())));

                    CameraPosition cameraPosition = new CameraPosition.Builder()
                            .target(incident.getPosition())
                            .zoom(15)
                            .build();

                    mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                }
            }
        }

        @Override
        public void onMapLoaded() {
            if (mGoogleMap != null) {
                // Reapplies the toolbar and gesture settings once the map has loaded, keeping it
                // non-interactive.
                mGoogleMap.getUiSettings().setMapToolbarEnabled(false);
                mGoogleMap.getUiSettings().setAllGesturesEnabled(false);
            }

        }

        /**
         * Forwards marker taps to the card listener, as the map-click handlers do.
         */
        @Override
        public boolean onMarkerClick(Marker marker) {
            if (listener != null)
                listener.onCardClick(incidents.get(getAdapterPosition()),
                        map);

            return false;
        }
    }

    /**
     * Implemented by the screen that hosts the list, which acts on the four card buttons.
     */
    public interface IncidentCallbacks {
        void onRespondingClicked(Incident incident);
        void onNotRespondingClicked(Incident incident);
        void onRespondersClicked(Incident incident);
        void onTakePhotoClicked(Incident incident);
    }
}
