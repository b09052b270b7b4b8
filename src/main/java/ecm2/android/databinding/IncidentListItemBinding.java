/*
 * Turns the incident_list_item layout into a typed holder for its RelativeLayout root, one
 * ImageView and three TextViews. Both inflate overloads end in bind. bind looks up each child by
 * id and either builds the holder or throws a NullPointerException naming the first absent view.
 * Callers can also call bind directly on a view that is already inflated.
 */
package ecm2.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ecm2.android.R;

public final class IncidentListItemBinding implements ViewBinding {

	private final RelativeLayout rootView;

	public final ImageView image;

	public final TextView text1;

	public final TextView text2;

	public final TextView text3;

	private IncidentListItemBinding(RelativeLayout rootView,
			ImageView image,
			TextView text1,
			TextView text2,
			TextView text3) {
		this.rootView = rootView;
		this.image = image;
		this.text1 = text1;
		this.text2 = text2;
		this.text3 = text3;
	}

	@Override
	public RelativeLayout getRoot() {
		return rootView;
	}

	/**
	 * Passes no parent, so the root gets no layout params from a container and is not attached
	 * anywhere.
	 */
	public static IncidentListItemBinding inflate(LayoutInflater inflater) {
		return inflate(inflater, (ViewGroup) null, false);
	}

	public static IncidentListItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
		// The view is always inflated detached so the call returns the new root rather than the
		// parent, and the parent still supplies layout params. If attachToParent is true with a
		// null parent, addView fails with a NullPointerException.
		View rootView = inflater.inflate(R.layout.incident_list_item, parent, false);
		if (attachToParent) {
			parent.addView(rootView);
		}
		return bind(rootView);
	}

	public static IncidentListItemBinding bind(View view) {
		// Breaks out with the id of the first missing view.
		int id;
		missingId: {
			id = R.id.image;
			ImageView image = ViewBindings.findChildViewById(view, id);
			if (image == null) {
				break missingId;
			}

			id = R.id.text1;
			TextView text1 = ViewBindings.findChildViewById(view, id);
			if (text1 == null) {
				break missingId;
			}

			id = R.id.text2;
			TextView text2 = ViewBindings.findChildViewById(view, id);
			if (text2 == null) {
				break missingId;
			}

			id = R.id.text3;
			TextView text3 = ViewBindings.findChildViewById(view, id);
			if (text3 == null) {
				break missingId;
			}

			// The cast runs only after all four children are found, so a root of another type
			// fails with a ClassCastException rather than the missing-id message.
			return new IncidentListItemBinding((RelativeLayout) view, image, text1, text2, text3);
		}
		// id still holds the last id tried. For example, if text2 and text3 are both absent, the
		// loop stops at text2 and the message names only text2.
		String missingId = view.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
