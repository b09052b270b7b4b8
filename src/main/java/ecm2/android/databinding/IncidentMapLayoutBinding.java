/*
 * Wraps the incident_map_layout view tree, a FrameLayout root holding a floating action button and
 * a MapView, in a typed holder. inflate creates the tree and hands it to bind. bind checks fab and
 * then map, in that order, and throws if either one is absent.
 */
package ecm2.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.gms.maps.MapView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import ecm2.android.R;

public final class IncidentMapLayoutBinding implements ViewBinding {

	private final FrameLayout rootView;

	public final FloatingActionButton fab;

	/**
	 * Nothing in this class forwards lifecycle events to the MapView, so the code that owns the
	 * binding has to do so.
	 */
	public final MapView map;

	private IncidentMapLayoutBinding(FrameLayout rootView,
			FloatingActionButton fab,
			MapView map) {
		this.rootView = rootView;
		this.fab = fab;
		this.map = map;
	}

	@Override
	public FrameLayout getRoot() {
		return rootView;
	}

	public static IncidentMapLayoutBinding inflate(LayoutInflater inflater) {
		return inflate(inflater, (ViewGroup) null, false);
	}

	public static IncidentMapLayoutBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
		// Inflating detached makes the call return the layout's own FrameLayout, while parent
		// still shapes its layout params; attaching happens afterwards, by hand.
		View rootView = inflater.inflate(R.layout.incident_map_layout, parent, false);
		if (attachToParent) {
			parent.addView(rootView);
		}
		return bind(rootView);
	}

	public static IncidentMapLayoutBinding bind(View view) {
		// Breaks out with the id of the first missing view.
		int id;
		missingId: {
			id = R.id.fab;
			FloatingActionButton fab = ViewBindings.findChildViewById(view, id);
			if (fab == null) {
				break missingId;
			}

			id = R.id.map;
			MapView map = ViewBindings.findChildViewById(view, id);
			if (map == null) {
				break missingId;
			}

			// The FrameLayout cast comes after both lookups succeed, so a root of a different type
			// throws a ClassCastException.
			return new IncidentMapLayoutBinding((FrameLayout) view, fab, map);
		}
		// If fab and map are both missing, only fab is reported, because it is checked first.
		String missingId = view.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
