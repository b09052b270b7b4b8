/*
 * Wraps the stationcalendar_list layout so callers get its root LinearLayout and six descendant
 * views as typed fields instead of looking each one up by id. Both inflate methods hand the
 * inflated root to bind, which resolves every child once and builds the binding. If any child
 * cannot be found, bind throws instead of returning a partial binding.
 */
package ecm2.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ecm2.android.R;

public final class StationcalendarListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout linearLayout1;

  @NonNull
  public final TextView staCalCompName;

  @NonNull
  public final ImageView staCalImage;

  @NonNull
  public final TextView staCalStartDate;

  @NonNull
  public final TextView staCalSubj;

  @NonNull
  public final TextView tvStaCalDate;

  @NonNull
  public final TextView tvStaCalMonth;

  /**
   * Private, so instances come only from bind, after every lookup has returned a non-null view.
   */
  private StationcalendarListBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout linearLayout1, @NonNull TextView staCalCompName,
      @NonNull ImageView staCalImage, @NonNull TextView staCalStartDate,
      @NonNull TextView staCalSubj, @NonNull TextView tvStaCalDate,
      @NonNull TextView tvStaCalMonth) {
    this.rootView = rootView;
    this.linearLayout1 = linearLayout1;
    this.staCalCompName = staCalCompName;
    this.staCalImage = staCalImage;
    this.staCalStartDate = staCalStartDate;
    this.staCalSubj = staCalSubj;
    this.tvStaCalDate = tvStaCalDate;
    this.tvStaCalMonth = tvStaCalMonth;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StationcalendarListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StationcalendarListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. Attaching during inflation would make the
    // inflater return the parent instead of the layout root that bind needs.
    View root = inflater.inflate(R.layout.stationcalendar_list, parent, false);
    // A true attachToParent requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StationcalendarListBinding bind(@NonNull View rootView) {
    // Any missing child breaks out of the block with its id left in "id".
    int id;
    // Lookups run in field order, so only the first missing child is reported. For example, if
    // both staCalSubj and tvStaCalMonth are absent, the message names staCalSubj.
    missingId: {
      id = R.id.linearLayout1;
      // findChildViewById searches the root's descendants. The result is cast to the declared type
      // on assignment, so a child of a different view class fails with ClassCastException.
      LinearLayout linearLayout1 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout1 == null) {
        break missingId;
      }

      id = R.id.staCalCompName;
      TextView staCalCompName = ViewBindings.findChildViewById(rootView, id);
      if (staCalCompName == null) {
        break missingId;
      }

      id = R.id.staCalImage;
      ImageView staCalImage = ViewBindings.findChildViewById(rootView, id);
      if (staCalImage == null) {
        break missingId;
      }

      id = R.id.staCalStartDate;
      TextView staCalStartDate = ViewBindings.findChildViewById(rootView, id);
      if (staCalStartDate == null) {
        break missingId;
      }

      id = R.id.staCalSubj;
      TextView staCalSubj = ViewBindings.findChildViewById(rootView, id);
      if (staCalSubj == null) {
        break missingId;
      }

      id = R.id.tvStaCalDate;
      TextView tvStaCalDate = ViewBindings.findChildViewById(rootView, id);
      if (tvStaCalDate == null) {
        break missingId;
      }

      id = R.id.tvStaCalMonth;
      TextView tvStaCalMonth = ViewBindings.findChildViewById(rootView, id);
      if (tvStaCalMonth == null) {
        break missingId;
      }

      // The layout root itself must be a LinearLayout, or this cast throws ClassCastException.
      return new StationcalendarListBinding((LinearLayout) rootView, linearLayout1, staCalCompName,
          staCalImage, staCalStartDate, staCalSubj, tvStaCalDate, tvStaCalMonth);
    }
    // Converts the numeric id into its resource name so the exception message names the absent
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
