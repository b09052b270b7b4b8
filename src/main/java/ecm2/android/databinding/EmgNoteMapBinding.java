/*
 * Binds the emg_note_map layout to typed fields for its FrameLayout root, a FloatingActionButton
 * and a MapView. It looks up the same ids, fab and map, as EmgMapFragLayoutBinding and differs
 * only in the layout resource it inflates. bind throws a NullPointerException naming the first
 * missing id, else it builds the binding.
 */
package ecm2.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.gms.maps.MapView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import ecm2.android.R;

public final class EmgNoteMapBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FloatingActionButton fab;

  @NonNull
  public final MapView map;

  private EmgNoteMapBinding(@NonNull FrameLayout rootView, @NonNull FloatingActionButton fab,
      @NonNull MapView map) {
    this.rootView = rootView;
    this.fab = fab;
    this.map = map;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EmgNoteMapBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EmgNoteMapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater give the root matching layout parameters, while attaching
    // is decided by the flag on the next line.
    View root = inflater.inflate(R.layout.emg_note_map, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EmgNoteMapBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.fab;
      FloatingActionButton fab = ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      id = R.id.map;
      MapView map = ViewBindings.findChildViewById(rootView, id);
      if (map == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a FrameLayout; it runs only after both lookups
      // succeed.
      return new EmgNoteMapBinding((FrameLayout) rootView, fab, map);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
