/*
 * Shows EMG notes as cards with a company header, start and end times, a body that folds at 200
 * characters behind a MORE/LESS toggle, and a small map with gestures off that outlines the note's
 * area or marks its point. Each position's EMGNote is built from the cursor once and cached. A
 * note may not be ready when first bound, so drawing waits on two events that can come in either
 * order: the MapView delivering its GoogleMap through onMapReady, and the note reporting readiness
 * through onNoteReady, which rebinds that row. Each map's pause and resume follow its row
 * detaching from and attaching to the window.
 */
package ecm2.android.Adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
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
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;

import ecm2.android.Objects.EMGNote;
import ecm2.android.R;
import ecm2.android.Utilities;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class EMGAdapter extends CursorRecyclerViewAdapter<EMGAdapter.ViewHolder> implements EMGNote.OnEMGNoteReadyListener {

    /**
     * Notes are cached by adapter position and reused on rebinds, so expand state and readiness
     * carry over between binds; the cache is cleared in changeCursor.
     */
    SparseArray<EMGNote> notes = new SparseArray<>();
    Context context;
    /**
     * Receives card and map taps with the tapped row's cached note; while it is null, taps do
     * nothing.
     */
    OnEmgNoteClickListener listener;

    public void setOnEmgNoteClickListener(OnEmgNoteClickListener listener) {
        this.listener = listener;
    }

    public EMGAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void onNoteReady(int position) {
        if (context != null) {
            notifyItemChanged(position);
        }

    }

    class ViewHolder extends RecyclerView.ViewHolder implements OnMapReadyCallback, EMGNote.OnEMGNoteReadyListener {
        TextView headerTV;
        TextView tocTV;
        TextView ttlTV;
        TextView bodyTV;
        ImageView arrow;
        MapView map;
        CardView card;
        /**
         * Set once onMapReady runs; until then, binds cannot draw and instead register the adapter
         * for note readiness.
         */
        GoogleMap mGoogleMap;
        Context context;
        LinearLayout more;
        TextView moreLess;

        public ViewHolder(View view, Context context) {
            super(view);
            this.context = context;
            card = view.findViewById(R.id.card);
            map = view.findViewById(R.id.mapImageView);
            if (map != null) {
                // A MapView needs its lifecycle calls forwarded; creating and resuming it here
                // lets getMapAsync deliver the map to onMapReady asynchronously.
                map.onCreate(null);
                map.onResume();
                map.getMapAsync(this);
            }
            headerTV = view.findViewById(R.id.txtItemHeader);
            tocTV = view.findViewById(R.id.txtToc);
            ttlTV = view.findViewById(R.id.txtTtl);
            bodyTV = view.findViewById(R.id.txtItemBody);
            arrow = view.findViewById(R.id.arrow);
            more = view.findViewById(R.id.more_ll);
            moreLess = view.findViewById(R.id.more_less_tv);
            // Tapping the card hands the listener the cached note for the holder's current
            // position.
            card.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onEmgNoteClicked(notes.get(getAdapterPosition()));
                }
            });
            // Flips the note's expand flag and rebinds the row so onBindViewHolder redraws the
            // body and the MORE/LESS label.
            more.setOnClickListener(v -> {
                EMGNote note = notes.get(getAdapterPosition());
                if (note.shouldExpand()) {
                    note.setShouldExpand(false);
                } else {
                    note.setShouldExpand(true);

                }
                notifyItemChanged(getAdapterPosition());
            });
        }

        @Override
        public void onMapReady(GoogleMap googleMap) {
            if (context != null) {
                MapsInitializer.initialize(context);
                mGoogleMap = googleMap;
                // The map only accepts taps: the toolbar and all gestures are turned off.
                mGoogleMap.getUiSettings().setMapToolbarEnabled(false);
                mGoogleMap.getUiSettings().setAllGesturesEnabled(false);
                mGoogleMap.setOnMapClickListener((point) -> {
                    if (listener != null) {
                        listener.onEmgNoteClicked(notes.get(getAdapterPosition()));
                    }
                });
                // The row is drawn only if the cursor still reaches this holder's position and a
                // bind has already cached the note.
                if (getCursorAtPosition(getAdapterPosition()) != null) {
                    EMGNote note = notes.get(getAdapterPosition());
                    if (note != null) {
                        if (note.isNoteReady()) {
                            // A note with outline points gets a red-bordered, semi-transparent
                            // polygon, with the camera fitted to its bounds using 15 px padding.
                            // Without points, a single point gets a marker at zoom 15, and a ready
                            // note with neither leaves the map empty.
                            if (note.getPoints().size() > 0) {
                                googleMap.addPolygon(new PolygonOptions().addAll(note.getPoints())
                                        .strokeWidth(3).strokeColor(Color.RED).fillColor(0x500011FF));
                                googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(note.getBounds(), 15));
                            } else if (note.getPoint() != null) {
                                googleMap.addMarker(new MarkerOptions().position(note.getPoint()));
                                CameraPosition cameraPosition = new CameraPosition.Builder().target(
                                        note.getPoint()).zoom(15).build();
                                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                            }
                        } else {
                            // The map is up but the note is not, so this holder waits for the note
                            // and draws through its own onNoteReady.
                            note.setOnNoteReadyListener(this);
                        }
                    }
                }
            }
        }
        @Override
        public void onNoteReady(int position) {
            // Detaches from the note so it does not call back again, then rebinds; the bind then
            // finds both the map and the note ready.
            notes.get(position).setOnNoteReadyListener(null);
            notifyItemChanged(position);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder emgViewHolder, Cursor cursor, int position) {
        EMGNote note;

        if (notes.get(position) != null) {
            note = notes.get(position);
        } else {
            note = new EMGNote(cursor, context, position);
            notes.put(position, note);
        }

        emgViewHolder.headerTV.setText(note.getCompanyName());

        // A 250-character description shows characters 0–199 with MORE when collapsed, and all 250
        // with LESS when expanded. A 150-character one is shown whole, and its toggle is hidden
        // unless the note is already expanded, in which case it reads LESS.
        if (note.getDescription().length() >= 200) {
            if (!note.shouldExpand()) {
                emgViewHolder.more.setVisibility(View.VISIBLE);
                String abbr = note.getDescription().substring(0, 200);
                emgViewHolder.bodyTV.setText(abbr);
                emgViewHolder.moreLess.setText("MORE");
            } else {
                emgViewHolder.bodyTV.setText(note.getDescription());
                emgViewHolder.more.setVisibility(View.VISIBLE);
                emgViewHolder.moreLess.setText("LESS");
            }

        } else {

            emgViewHolder.bodyTV.setText(note.getDescription());

            if (note.shouldExpand()) {
                emgViewHolder.more.setVisibility(View.VISIBLE);
                emgViewHolder.moreLess.setText("LESS");
            } else {
                emgViewHolder.more.setVisibility(View.GONE);
                emgViewHolder.moreLess.setText("MORE");
            }
        }

        // Start is parsed with seconds and a zone offset, then shown through Utilities from its
        // milliseconds. If parsing fails, the start field keeps its previous text, while the end
        // value is shown as stored.
        DateFormat inF = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        inF.setTimeZone(TimeZone.getTimeZone("America/New_York"));
        Utilities utilities = new Utilities(context);
        try {
            emgViewHolder.tocTV.setText("Start: " + utilities.getDateStringFromMilliseconds(inF.parse(note.getStart()).getTime()));
        } catch (ParseException e) {

            e.printStackTrace();
        }

        emgViewHolder.ttlTV.setText("End: " + note.getEnd());

        // Draws only when both the map and the note are ready, clearing the note's listener first
        // so no further readiness callback rebinds the row. Otherwise the adapter registers
        // itself, and onNoteReady rebinds this position once the note is ready.
        if (emgViewHolder.mGoogleMap != null && note.isNoteReady()) {
            System.out.println("note ready");
            note.setOnNoteReadyListener(null);
            if (note.getPoints().size() > 0) {
                emgViewHolder.mGoogleMap.addPolygon(new PolygonOptions().addAll(note.getPoints())
                        .strokeWidth(3).strokeColor(Color.RED).fillColor(0x500011FF));
                emgViewHolder.mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(note.getBounds(), 15));
            } else if (note.getPoint() != null) {
                emgViewHolder.mGoogleMap.addMarker(new MarkerOptions().position(note.getPoint()));
                CameraPosition cameraPosition = new CameraPosition.Builder().target(
                        note.getPoint()).zoom(15).build();
                emgViewHolder.mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }
            emgViewHolder.mGoogleMap.getUiSettings().setMapToolbarEnabled(false);
            emgViewHolder.mGoogleMap.getUiSettings().setAllGesturesEnabled(false);
            emgViewHolder.mGoogleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng point) {
                    if (listener != null) {
                        // Uses the position captured at bind time, unlike the holder's own map
                        // listener, which asks for the current adapter position.
                        listener.onEmgNoteClicked(notes.get(position));
                    }
                }
            });
        } else {
            note.setOnNoteReadyListener(this);
            System.out.println("note note ready");

        }
    }

    @Override
    public void changeCursor(Cursor cursor) {
        notes.clear();
        super.changeCursor(cursor);
    }


    @Override
    public void onViewRecycled(ViewHolder holder) {
        // Clears shapes and the tap listener so a reused holder starts with an empty map before
        // its next bind.
        if (holder.mGoogleMap != null) {
            holder.mGoogleMap.clear();
            holder.mGoogleMap.setOnMapClickListener(null);
        }
    }

    /**
     * A row's map is paused while the row is off screen and resumed when it shows again.
     */
    @Override
    public void onViewAttachedToWindow(ViewHolder holder) {
        if (holder.map != null) {
            holder.map.onResume();
        }
    }

    @Override
    public void onViewDetachedFromWindow(ViewHolder holder) {
        if (holder.map != null) {
            holder.map.onPause();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.emg_card_layout, parent, false);
        return new ViewHolder(view, context);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the row positions, not the cursor's "_id" values.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a recycled holder, with its map, is only reused
        // for the same position.
        return position;
    }

    public interface OnEmgNoteClickListener {
        void onEmgNoteClicked(EMGNote note);
    }
}
