/*
 * Binds the main layout: a RelativeLayout root that holds a container FrameLayout, a DrawerLayout
 * and a Toolbar. The inflate overloads produce the view tree and defer to bind. bind finds the
 * three children in the order container, drawer_layout, toolbar and throws on the first one that
 * is absent.
 */
package ecm2.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ecm2.android.R;

public final class MainBinding implements ViewBinding {

	private final RelativeLayout rootView;

	/**
	 * Each lookup searches the views below the root, so these three fields may sit at any depth
	 * under it rather than only as direct children.
	 */
	public final FrameLayout container;

	public final DrawerLayout drawerLayout;

	public final Toolbar toolbar;

	private MainBinding(RelativeLayout rootView,
			FrameLayout container,
			DrawerLayout drawerLayout,
			Toolbar toolbar) {
		this.rootView = rootView;
		this.container = container;
		this.drawerLayout = drawerLayout;
		this.toolbar = toolbar;
	}

	@Override
	public RelativeLayout getRoot() {
		return rootView;
	}

	public static MainBinding inflate(LayoutInflater inflater) {
		return inflate(inflater, (ViewGroup) null, false);
	}

	public static MainBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
		// Inflating detached keeps the returned view as the layout root rather than parent; when
		// requested, addView attaches it afterwards.
		View rootView = inflater.inflate(R.layout.main, parent, false);
		if (attachToParent) {
			parent.addView(rootView);
		}
		return bind(rootView);
	}

	public static MainBinding bind(View view) {
		// Breaks out with the id of the first missing view.
		int id;
		missingId: {
			id = R.id.container;
			FrameLayout container = ViewBindings.findChildViewById(view, id);
			if (container == null) {
				break missingId;
			}

			id = R.id.drawer_layout;
			DrawerLayout drawerLayout = ViewBindings.findChildViewById(view, id);
			if (drawerLayout == null) {
				break missingId;
			}

			id = R.id.toolbar;
			Toolbar toolbar = ViewBindings.findChildViewById(view, id);
			if (toolbar == null) {
				break missingId;
			}

			// The root must be a RelativeLayout; otherwise this cast throws a ClassCastException
			// once all three children have been found.
			return new MainBinding((RelativeLayout) view, container, drawerLayout, toolbar);
		}
		// For example, if drawer_layout and toolbar are both absent, the message names
		// drawer_layout, because lookups stop at the first failure.
		String missingId = view.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
