/*
 * Binds the message_list layout, a RelativeLayout root with text views, several ImageViews, a
 * CardView, a MapView and two LinearLayouts. The inflate overloads create the tree and call bind.
 * bind resolves seventeen children by id in a fixed order and throws a NullPointerException naming
 * the first absent one. The holder is built only when all seventeen are present. The field AL is
 * the root itself rather than a looked-up child.
 */
package ecm2.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.gms.maps.MapView;

import ecm2.android.R;

public final class MessageListBinding implements ViewBinding {

	/**
	 * rootView and AL hold the same object, so getRoot() and AL can be used interchangeably.
	 */
	private final RelativeLayout rootView;

	public final RelativeLayout AL;

	public final ImageView arrow;

	public final CardView card;

	public final ImageView image;

	public final LinearLayout ll;

	/**
	 * This class does not forward lifecycle events to the MapView; the code that owns the binding
	 * must call them.
	 */
	public final MapView mapImageView;

	public final TextView moreLessTv;

	public final LinearLayout moreLl;

	public final ImageView notResponding;

	public final ImageView photo;

	public final ImageView responders;

	public final ImageView responding;

	public final TextView txtItemBody;

	public final TextView txtItemHeader;

	public final TextView txtItemOpen;

	public final TextView txtResponseType;

	public final TextView txtToc;

	/**
	 * viewItemOpen is typed as a plain View, so only View methods are available on it without a
	 * cast.
	 */
	public final View viewItemOpen;

	private MessageListBinding(RelativeLayout rootView,
			RelativeLayout AL,
			ImageView arrow,
			CardView card,
			ImageView image,
			LinearLayout ll,
			MapView mapImageView,
			TextView moreLessTv,
			LinearLayout moreLl,
			ImageView notResponding,
			ImageView photo,
			ImageView responders,
			ImageView responding,
			TextView txtItemBody,
			TextView txtItemHeader,
			TextView txtItemOpen,
			TextView txtResponseType,
			TextView txtToc,
			View viewItemOpen) {
		this.rootView = rootView;
		this.AL = AL;
		this.arrow = arrow;
		this.card = card;
		this.image = image;
		this.ll = ll;
		this.mapImageView = mapImageView;
		this.moreLessTv = moreLessTv;
		this.moreLl = moreLl;
		this.notResponding = notResponding;
		this.photo = photo;
		this.responders = responders;
		this.responding = responding;
		this.txtItemBody = txtItemBody;
		this.txtItemHeader = txtItemHeader;
		this.txtItemOpen = txtItemOpen;
		this.txtResponseType = txtResponseType;
		this.txtToc = txtToc;
		this.viewItemOpen = viewItemOpen;
	}

	@Override
	public RelativeLayout getRoot() {
		return rootView;
	}

	public static MessageListBinding inflate(LayoutInflater inflater) {
		// With no parent, the item root is inflated without container layout params and is not
		// attached.
		return inflate(inflater, (ViewGroup) null, false);
	}

	public static MessageListBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
		// Inflating detached makes the call return the RelativeLayout root that bind expects,
		// instead of parent.
		View rootView = inflater.inflate(R.layout.message_list, parent, false);
		if (attachToParent) {
			parent.addView(rootView);
		}
		return bind(rootView);
	}

	public static MessageListBinding bind(View view) {
		// Breaks out with the id of the first missing view.
		int id;
		missingId: {
			// Here the root is cast before any lookup, so a root that is not a RelativeLayout
			// fails at once with a ClassCastException. In the other bindings of this document, the
			// cast comes last.
			RelativeLayout relativeLayout = (RelativeLayout) view;
			// AL needs no lookup because it is the root itself, so it can never be the view
			// reported as missing.
			RelativeLayout AL = relativeLayout;

			id = R.id.arrow;
			ImageView arrow = ViewBindings.findChildViewById(view, id);
			if (arrow == null) {
				break missingId;
			}

			id = R.id.card;
			CardView card = ViewBindings.findChildViewById(view, id);
			if (card == null) {
				break missingId;
			}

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

			// The MapView is required like every other child; if it is absent, binding stops here
			// even though the text views were never checked.
			id = R.id.mapImageView;
			MapView mapImageView = ViewBindings.findChildViewById(view, id);
			if (mapImageView == null) {
				break missingId;
			}

			id = R.id.more_less_tv;
			TextView moreLessTv = ViewBindings.findChildViewById(view, id);
			if (moreLessTv == null) {
				break missingId;
			}

			id = R.id.more_ll;
			LinearLayout moreLl = ViewBindings.findChildViewById(view, id);
			if (moreLl == null) {
				break missingId;
			}

			id = R.id.not_responding;
			ImageView notResponding = ViewBindings.findChildViewById(view, id);
			if (notResponding == null) {
				break missingId;
			}

			id = R.id.photo;
			ImageView photo = ViewBindings.findChildViewById(view, id);
			if (photo == null) {
				break missingId;
			}

			id = R.id.responders;
			ImageView responders = ViewBindings.findChildViewById(view, id);
			if (responders == null) {
				break missingId;
			}

			id = R.id.responding;
			ImageView responding = ViewBindings.findChildViewById(view, id);
			if (responding == null) {
				break missingId;
			}

			id = R.id.txtItemBody;
			TextView txtItemBody = ViewBindings.findChildViewById(view, id);
			if (txtItemBody == null) {
				break missingId;
			}

			id = R.id.txtItemHeader;
			TextView txtItemHeader = ViewBindings.findChildViewById(view, id);
			if (txtItemHeader == null) {
				break missingId;
			}

			id = R.id.txtItemOpen;
			TextView txtItemOpen = ViewBindings.findChildViewById(view, id);
			if (txtItemOpen == null) {
				break missingId;
			}

			id = R.id.txtResponseType;
			TextView txtResponseType = ViewBindings.findChildViewById(view, id);
			if (txtResponseType == null) {
				break missingId;
			}

			id = R.id.txtToc;
			TextView txtToc = ViewBindings.findChildViewById(view, id);
			if (txtToc == null) {
				break missingId;
			}

			// This child is checked last. A layout missing only viewItemOpen therefore runs all
			// sixteen earlier lookups before the exception names it.
			id = R.id.viewItemOpen;
			View viewItemOpen = ViewBindings.findChildViewById(view, id);
			if (viewItemOpen == null) {
				break missingId;
			}

			// relativeLayout is passed twice, once as rootView and once as AL.
			return new MessageListBinding(relativeLayout, AL, arrow, card, image, ll, mapImageView, moreLessTv, moreLl, notResponding, photo, responders, responding, txtItemBody, txtItemHeader, txtItemOpen, txtResponseType, txtToc, viewItemOpen);
		}
		// For example, if txtItemBody and txtToc are both absent, the message names txtItemBody,
		// because it comes first in the lookup order.
		String missingId = view.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
