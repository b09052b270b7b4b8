/*
 * Binds the incidents_list layout, whose LinearLayout root has a RecyclerView as its only required
 * child. inflate builds the view and passes it to bind. bind returns the holder, or throws a
 * NullPointerException naming recycler_view when that child is absent.
 */
package ecm2.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ecm2.android.R;

public final class IncidentsListBinding implements ViewBinding {

	private final LinearLayout rootView;

	public final RecyclerView recyclerView;

	private IncidentsListBinding(LinearLayout rootView,
			RecyclerView recyclerView) {
		this.rootView = rootView;
		this.recyclerView = recyclerView;
	}

	@Override
	public LinearLayout getRoot() {
		return rootView;
	}

	public static IncidentsListBinding inflate(LayoutInflater inflater) {
		// Without a parent, the root carries no container layout params and stays unattached.
		return inflate(inflater, (ViewGroup) null, false);
	}

	public static IncidentsListBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
		View rootView = inflater.inflate(R.layout.incidents_list, parent, false);
		// The view is added only after it is inflated detached, so bind receives the LinearLayout
		// root rather than parent.
		if (attachToParent) {
			parent.addView(rootView);
		}
		return bind(rootView);
	}

	public static IncidentsListBinding bind(View view) {
		// Breaks out with the id of the first missing view.
		int id;
		missingId: {
			id = R.id.recycler_view;
			RecyclerView recyclerView = ViewBindings.findChildViewById(view, id);
			if (recyclerView == null) {
				break missingId;
			}

			// A root that is not a LinearLayout fails here with a ClassCastException.
			return new IncidentsListBinding((LinearLayout) view, recyclerView);
		}
		String missingId = view.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
