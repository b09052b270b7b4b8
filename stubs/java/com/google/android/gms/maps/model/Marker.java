// Stand-in for Play services' com.google.android.gms.maps.model.Marker for this app: one instance per marker, as GoogleMap.addMarker returns it (the device's Play services program is not here).
package com.google.android.gms.maps.model;

public final class Marker {
    private final String id;
    private final String title;
    private final String snippet;
    private final boolean draggable;
    private LatLng position;
    private BitmapDescriptor icon;
    private boolean visible = true;
    private boolean removed;

    public Marker(String id, MarkerOptions options) {
        this.id = id;
        this.title = options.title;
        this.snippet = options.snippet;
        this.draggable = options.draggable;
        this.position = options.position;
        this.icon = options.icon;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    // Takes the marker off its map; repeating it, or after GoogleMap.clear(), does nothing more.
    public void remove() {
        removed = true;
    }

    public boolean isRemoved() {
        return removed;
    }
}
