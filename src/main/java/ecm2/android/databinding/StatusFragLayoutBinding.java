/*
 * Wraps the status_frag_layout layout, whose root LinearLayout is the only view it exposes. Both
 * inflate methods pass the inflated root to bind, which checks it and stores it.
 */
package ecm2.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ecm2.android.R;

public final class StatusFragLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private StatusFragLayoutBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StatusFragLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StatusFragLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent without attaching lets the inflater apply the parent's layout params
    // while still returning the layout root. The addView below attaches it when requested, and
    // that needs a non-null parent.
    View root = inflater.inflate(R.layout.status_frag_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StatusFragLayoutBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new StatusFragLayoutBinding((LinearLayout) rootView);
  }
}
