/*
 * Binds the editing_map layout, whose LinearLayout root holds a FrameLayout and a Toolbar, to
 * typed fields. The inflate overloads inflate the layout and pass the root to bind, which looks up
 * both ids, throws a NullPointerException naming the first id it cannot find, and otherwise builds
 * the binding with non-null fields.
 */
package ecm2.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ecm2.android.R;

public final class EditingMapBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout mapFrame;

  @NonNull
  public final Toolbar toolbar;

  private EditingMapBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout mapFrame,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.mapFrame = mapFrame;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditingMapBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditingMapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is left to the next lines, so addView is skipped when attachToParent is false and
    // the parent only supplies layout parameters.
    View root = inflater.inflate(R.layout.editing_map, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditingMapBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // The layout id here is map_frame while the field is mapFrame; id keeps whichever lookup
      // failed, for the message below.
      id = R.id.map_frame;
      FrameLayout mapFrame = ViewBindings.findChildViewById(rootView, id);
      if (mapFrame == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new EditingMapBinding((LinearLayout) rootView, mapFrame, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
