/*
 * Wraps the volume_pref_dialog layout, exposing its root RelativeLayout together with a SeekBar
 * and a TextView found inside it. inflate passes the inflated root to bind. bind either builds the
 * binding or throws an exception naming the first of those two children it cannot find.
 */
package ecm2.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ecm2.android.R;

public final class VolumePrefDialogBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Holds the same object as rootView, because bind assigns the cast root to it.
   */
  @NonNull
  public final RelativeLayout rl;

  @NonNull
  public final SeekBar seekBar1;

  @NonNull
  public final TextView textView1;

  private VolumePrefDialogBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout rl,
      @NonNull SeekBar seekBar1, @NonNull TextView textView1) {
    this.rootView = rootView;
    this.rl = rl;
    this.seekBar1 = seekBar1;
    this.textView1 = textView1;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VolumePrefDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VolumePrefDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so that the call returns the layout root rather than the parent.
    // The parent only provides layout params.
    View root = inflater.inflate(R.layout.volume_pref_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VolumePrefDialogBinding bind(@NonNull View rootView) {
    // Any missing child breaks out of the block with its id left in "id".
    int id;
    missingId: {
      // rl needs no lookup, so it can never take the missing-id path. Only seekBar1 and textView1
      // can.
      RelativeLayout rl = (RelativeLayout) rootView;

      id = R.id.seekBar1;
      SeekBar seekBar1 = ViewBindings.findChildViewById(rootView, id);
      if (seekBar1 == null) {
        break missingId;
      }

      id = R.id.textView1;
      TextView textView1 = ViewBindings.findChildViewById(rootView, id);
      if (textView1 == null) {
        break missingId;
      }

      return new VolumePrefDialogBinding((RelativeLayout) rootView, rl, seekBar1, textView1);
    }
    // Reached only by a break, when id holds the id of seekBar1 or textView1.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
