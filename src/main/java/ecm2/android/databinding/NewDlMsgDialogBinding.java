/*
 * Binds the new_dl_msg_dialog layout, a RelativeLayout root that contains one EditText. inflate
 * produces the tree and hands it to bind. bind looks up editText1 and returns the holder, or
 * throws a NullPointerException carrying editText1's resource name.
 */
package ecm2.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ecm2.android.R;

public final class NewDlMsgDialogBinding implements ViewBinding {

	private final RelativeLayout rootView;

	public final EditText editText1;

	private NewDlMsgDialogBinding(RelativeLayout rootView,
			EditText editText1) {
		this.rootView = rootView;
		this.editText1 = editText1;
	}

	@Override
	public RelativeLayout getRoot() {
		return rootView;
	}

	public static NewDlMsgDialogBinding inflate(LayoutInflater inflater) {
		// With a null parent, the root gets no container layout params and is left unattached.
		return inflate(inflater, (ViewGroup) null, false);
	}

	public static NewDlMsgDialogBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
		// The view is inflated detached, so the call returns the RelativeLayout root itself. It is
		// attached only by the addView below, and only when attachToParent is set.
		View rootView = inflater.inflate(R.layout.new_dl_msg_dialog, parent, false);
		if (attachToParent) {
			parent.addView(rootView);
		}
		return bind(rootView);
	}

	public static NewDlMsgDialogBinding bind(View view) {
		// Breaks out with the id of the first missing view.
		int id;
		missingId: {
			id = R.id.editText1;
			EditText editText1 = ViewBindings.findChildViewById(view, id);
			if (editText1 == null) {
				break missingId;
			}

			// The cast requires a RelativeLayout root; any other type throws a ClassCastException
			// after editText1 is found.
			return new NewDlMsgDialogBinding((RelativeLayout) view, editText1);
		}
		String missingId = view.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
