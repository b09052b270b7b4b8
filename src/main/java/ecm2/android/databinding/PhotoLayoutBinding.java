/*
 * Binds the photo_layout layout: a LinearLayout root with an ImageView, an inner LinearLayout, an
 * EditText, two TextViews and a Toolbar. The inflate overloads create the tree and pass it to
 * bind. bind finds the six children in the order image, ll, message, text1, text2, toolbar. It
 * stops at the first missing one with a NullPointerException naming it.
 */
package ecm2.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ecm2.android.R;

public final class PhotoLayoutBinding implements ViewBinding {

	private final LinearLayout rootView;

	public final ImageView image;

	/**
	 * ll is a LinearLayout found below the root, distinct from rootView even though both are
	 * LinearLayouts.
	 */
	public final LinearLayout ll;

	public final EditText message;

	public final TextView text1;

	public final TextView text2;

	public final Toolbar toolbar;

	private PhotoLayoutBinding(LinearLayout rootView,
			ImageView image,
			LinearLayout ll,
			EditText message,
			TextView text1,
			TextView text2,
			Toolbar toolbar) {
		this.rootView = rootView;
		this.image = image;
		this.ll = ll;
		this.message = message;
		this.text1 = text1;
		this.text2 = text2;
		this.toolbar = toolbar;
	}

	@Override
	public LinearLayout getRoot() {
		return rootView;
	}

	public static PhotoLayoutBinding inflate(LayoutInflater inflater) {
		// No parent is given, so the root has no container layout params and is not attached.
		return inflate(inflater, (ViewGroup) null, false);
	}

	public static PhotoLayoutBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
		// The view is inflated detached so that the returned view is the layout's LinearLayout,
		// which bind casts; parent only supplies layout params.
		View rootView = inflater.inflate(R.layout.photo_layout, parent, false);
		if (attachToParent) {
			parent.addView(rootView);
		}
		return bind(rootView);
	}

	public static PhotoLayoutBinding bind(View view) {
		// Breaks out with the id of the first missing view.
		int id;
		missingId: {
			id = R.id.image;
			ImageView image = ViewBindings.findChildViewById(view, id);
			if (image == null) {
				break missingId;
			}

			id = R.id.ll;
			LinearLayout ll = ViewBindings.findChildViewById(view, id);
			if (ll == null) {
				break missingId;
			}

			id = R.id.message;
			EditText message = ViewBindings.findChildViewById(view, id);
			if (message == null) {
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

			id = R.id.toolbar;
			Toolbar toolbar = ViewBindings.findChildViewById(view, id);
			if (toolbar == null) {
				break missingId;
			}

			// The cast to LinearLayout comes after all six lookups, so a wrong root type throws a
			// ClassCastException only when every child exists.
			return new PhotoLayoutBinding((LinearLayout) view, image, ll, message, text1, text2, toolbar);
		}
		// For example, if message and toolbar are both missing, the error names message, since it
		// is looked up earlier.
		String missingId = view.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
