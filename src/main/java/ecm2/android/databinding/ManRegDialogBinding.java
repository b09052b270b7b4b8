/*
 * Gives typed access to the man_reg_dialog layout: a TextView plus two TextInputLayouts, each
 * paired with an AppCompatEditText, one pair for email and one for password. inflate produces the
 * tree, and bind resolves the five children in order. It stops at the first missing child with a
 * NullPointerException that names its resource. The one-argument inflate leaves the view
 * unattached and without parent layout params.
 */
package ecm2.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;

import ecm2.android.R;

public final class ManRegDialogBinding implements ViewBinding {

	private final LinearLayout rootView;

	public final TextView caseSensitive;

	/**
	 * email and emailET are looked up separately, each by its own id, and nothing here ties one to
	 * the other; the same holds for password and passwordET.
	 */
	public final TextInputLayout email;

	public final AppCompatEditText emailET;

	public final TextInputLayout password;

	public final AppCompatEditText passwordET;

	private ManRegDialogBinding(LinearLayout rootView,
			TextView caseSensitive,
			TextInputLayout email,
			AppCompatEditText emailET,
			TextInputLayout password,
			AppCompatEditText passwordET) {
		this.rootView = rootView;
		this.caseSensitive = caseSensitive;
		this.email = email;
		this.emailET = emailET;
		this.password = password;
		this.passwordET = passwordET;
	}

	@Override
	public LinearLayout getRoot() {
		return rootView;
	}

	public static ManRegDialogBinding inflate(LayoutInflater inflater) {
		// Passes a null parent and false, so the returned root is free to be placed into any
		// container later.
		return inflate(inflater, (ViewGroup) null, false);
	}

	public static ManRegDialogBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
		// The root is inflated detached so bind gets the dialog's LinearLayout itself; parent is
		// used only for layout params until addView runs.
		View rootView = inflater.inflate(R.layout.man_reg_dialog, parent, false);
		if (attachToParent) {
			parent.addView(rootView);
		}
		return bind(rootView);
	}

	public static ManRegDialogBinding bind(View view) {
		// Breaks out with the id of the first missing view.
		int id;
		missingId: {
			id = R.id.case_sensitive;
			TextView caseSensitive = ViewBindings.findChildViewById(view, id);
			if (caseSensitive == null) {
				break missingId;
			}

			id = R.id.email;
			TextInputLayout email = ViewBindings.findChildViewById(view, id);
			if (email == null) {
				break missingId;
			}

			id = R.id.emailET;
			AppCompatEditText emailET = ViewBindings.findChildViewById(view, id);
			if (emailET == null) {
				break missingId;
			}

			id = R.id.password;
			TextInputLayout password = ViewBindings.findChildViewById(view, id);
			if (password == null) {
				break missingId;
			}

			id = R.id.passwordET;
			AppCompatEditText passwordET = ViewBindings.findChildViewById(view, id);
			if (passwordET == null) {
				break missingId;
			}

			// The LinearLayout cast runs last, so a wrong root type surfaces as a
			// ClassCastException only once every child has been found.
			return new ManRegDialogBinding((LinearLayout) view, caseSensitive, email, emailET, password, passwordET);
		}
		// For example, if emailET and password are both missing, the message names emailET,
		// because it is checked first.
		String missingId = view.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
