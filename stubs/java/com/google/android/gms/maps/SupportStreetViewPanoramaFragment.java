// Stand-in for Play services' com.google.android.gms.maps.SupportStreetViewPanoramaFragment for this app: an empty view with one StreetViewPanorama (the device's Play services program is not here).
package com.google.android.gms.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

public class SupportStreetViewPanoramaFragment extends Fragment {
    private final StreetViewPanorama panorama = new StreetViewPanorama();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    public StreetViewPanorama getStreetViewPanorama() {
        return panorama;
    }
}
