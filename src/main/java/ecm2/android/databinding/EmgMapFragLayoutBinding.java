/*
 * Binds the emg_map_frag_layout layout, a FrameLayout root with a FloatingActionButton and a
 * MapView, to typed fields. inflate produces the root view and hands it to bind, which checks for
 * the fab id and then the map id and throws a NullPointerException naming the first one missing;
 * otherwise it returns a binding whose two fields are non-null.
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

public final class EmgMapFragLayoutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FloatingActionButton fab;

  /**
   * Only stored here; the MapView lifecycle calls have to come from whatever holds this binding.
   */
  @NonNull
  public final MapView map;

  private EmgMapFragLayoutBinding(@NonNull FrameLayout rootView,
      @NonNull FloatingActionButton fab, @NonNull MapView map) {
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
  public static EmgMapFragLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EmgMapFragLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.emg_map_frag_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EmgMapFragLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // fab is checked first, so when both views are absent the message names fab and not map.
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

      return new EmgMapFragLayoutBinding((FrameLayout) rootView, fab, map);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
