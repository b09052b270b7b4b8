/*
 * Binds the pdf_view layout, a LinearLayout root that holds a WebView. inflate builds the view and
 * bind resolves webView, throwing a NullPointerException when it is absent. What the WebView
 * displays is set by whichever code holds the binding.
 */
package ecm2.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ecm2.android.R;

public final class PdfViewBinding implements ViewBinding {

	private final LinearLayout rootView;

	/**
	 * Only the reference is stored; no settings or content are applied to the WebView here.
	 */
	public final WebView webView;

	private PdfViewBinding(LinearLayout rootView,
			WebView webView) {
		this.rootView = rootView;
		this.webView = webView;
	}

	@Override
	public LinearLayout getRoot() {
		return rootView;
	}

	public static PdfViewBinding inflate(LayoutInflater inflater) {
		return inflate(inflater, (ViewGroup) null, false);
	}

	public static PdfViewBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
		// Inflating detached returns the LinearLayout root for bind instead of the parent, and
		// addView attaches it afterwards on request.
		View rootView = inflater.inflate(R.layout.pdf_view, parent, false);
		if (attachToParent) {
			parent.addView(rootView);
		}
		return bind(rootView);
	}

	public static PdfViewBinding bind(View view) {
		// Breaks out with the id of the first missing view.
		int id;
		missingId: {
			id = R.id.webView;
			WebView webView = ViewBindings.findChildViewById(view, id);
			if (webView == null) {
				break missingId;
			}

			// A root of any type other than LinearLayout fails here with a ClassCastException.
			return new PdfViewBinding((LinearLayout) view, webView);
		}
		String missingId = view.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
