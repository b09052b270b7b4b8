/*
 * Shows a Street View panorama at a LatLng passed in the fragment arguments under "pos". On the
 * first pre-draw it asks a MainActivity host to switch its icon to an arrow. One second after
 * setting the position, if the panorama still has no location, it shows a toast and pops the back
 * stack. With no position or no panorama, it only shows the toast.
 */
package ecm2.android.Fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.SupportStreetViewPanoramaFragment;
import com.google.android.gms.maps.model.LatLng;

import ecm2.android.MainActivity;

public class StreetViewFragment extends SupportStreetViewPanoramaFragment {

	LatLng position = null;
	StreetViewPanorama panorama;

	@Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState)
    {
        final View view = super.onCreateView(inflater, container, savedInstanceState);

        final Bundle args = getArguments();
        // Arguments must be set. If "pos" is missing, position is null and only the failure toast is
        // shown.
        position = args.getParcelable("pos");
        panorama = getStreetViewPanorama();

        view.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // The listener removes itself so the icon toggle runs only on the first
                        // pre-draw. Returning false cancels that one drawing pass.
                        view.getViewTreeObserver().removeOnPreDrawListener(this);

                        if (getActivity() instanceof MainActivity) {
                            MainActivity mainActivity = (MainActivity) getActivity();
                            mainActivity.toggleIconToArrow();
                        }

                        return false;
                    }
                });

        if(position != null && panorama != null)
        {
            panorama.setPosition(position);

            // Created on the UI thread in onCreateView, so the delayed check runs on the main
            // looper and can show a toast.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable()
            {

                @Override
                public void run()
                {
                    // A null location means no panorama was found near the requested position
                    // within the one-second wait.
                    if(panorama.getLocation() == null)
                    {
                        Toast.makeText(getActivity() , "Unable to show Street " +
                                "View at this location" , Toast.LENGTH_SHORT).show();
                        // Removes this fragment by popping the top back stack entry, returning to
                        // the previous screen.
                        getFragmentManager().popBackStack();
                    }

                }
            } , 1000);
        }
        else
        {
            Toast.makeText(getActivity() , "Unable to show Street View at this location" , Toast
                    .LENGTH_SHORT).show();
        }

        return view;
    }
}
