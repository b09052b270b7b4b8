/*
 * Holds typed references to the views of the emg_card_layout layout, which has a RelativeLayout
 * root and includes a CardView, a MapView, an ImageView and several TextViews and LinearLayouts.
 * Instances come from inflate, which inflates the layout and optionally adds it to a parent, or
 * from bind, which takes an existing root view. bind looks up eleven ids in a fixed order and
 * throws a NullPointerException naming the first missing one; only when all are found does it call
 * the private constructor, so every public field is non-null.
 */
package ecm2.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.gms.maps.MapView;

import ecm2.android.R;

public final class EmgCardLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout AL;

  @NonNull
  public final ImageView arrow;

  @NonNull
  public final CardView card;

  @NonNull
  public final LinearLayout ll;

  /**
   * The binding only stores the MapView and makes no lifecycle calls on it, which MapView needs
   * from its host.
   */
  @NonNull
  public final MapView mapImageView;

  @NonNull
  public final TextView moreLessTv;

  @NonNull
  public final LinearLayout moreLl;

  @NonNull
  public final TextView txtItemBody;

  @NonNull
  public final TextView txtItemHeader;

  @NonNull
  public final TextView txtToc;

  @NonNull
  public final TextView txtTtl;

  private EmgCardLayoutBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout AL,
      @NonNull ImageView arrow, @NonNull CardView card, @NonNull LinearLayout ll,
      @NonNull MapView mapImageView, @NonNull TextView moreLessTv, @NonNull LinearLayout moreLl,
      @NonNull TextView txtItemBody, @NonNull TextView txtItemHeader, @NonNull TextView txtToc,
      @NonNull TextView txtTtl) {
    this.rootView = rootView;
    this.AL = AL;
    this.arrow = arrow;
    this.card = card;
    this.ll = ll;
    this.mapImageView = mapImageView;
    this.moreLessTv = moreLessTv;
    this.moreLl = moreLl;
    this.txtItemBody = txtItemBody;
    this.txtItemHeader = txtItemHeader;
    this.txtToc = txtToc;
    this.txtTtl = txtTtl;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EmgCardLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EmgCardLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so the root takes layout parameters from parent if one is given
    // but is added only when attachToParent is true; a true flag with a null parent throws
    // NullPointerException at addView.
    View root = inflater.inflate(R.layout.emg_card_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EmgCardLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.AL;
      RelativeLayout AL = ViewBindings.findChildViewById(rootView, id);
      if (AL == null) {
        break missingId;
      }

      id = R.id.arrow;
      ImageView arrow = ViewBindings.findChildViewById(rootView, id);
      if (arrow == null) {
        break missingId;
      }

      id = R.id.card;
      CardView card = ViewBindings.findChildViewById(rootView, id);
      if (card == null) {
        break missingId;
      }

      id = R.id.ll;
      LinearLayout ll = ViewBindings.findChildViewById(rootView, id);
      if (ll == null) {
        break missingId;
      }

      id = R.id.mapImageView;
      MapView mapImageView = ViewBindings.findChildViewById(rootView, id);
      if (mapImageView == null) {
        break missingId;
      }

      // Resource ids with underscores, such as more_less_tv and more_ll, are stored under the
      // camel-case fields moreLessTv and moreLl.
      id = R.id.more_less_tv;
      TextView moreLessTv = ViewBindings.findChildViewById(rootView, id);
      if (moreLessTv == null) {
        break missingId;
      }

      id = R.id.more_ll;
      LinearLayout moreLl = ViewBindings.findChildViewById(rootView, id);
      if (moreLl == null) {
        break missingId;
      }

      id = R.id.txtItemBody;
      TextView txtItemBody = ViewBindings.findChildViewById(rootView, id);
      if (txtItemBody == null) {
        break missingId;
      }

      id = R.id.txtItemHeader;
      TextView txtItemHeader = ViewBindings.findChildViewById(rootView, id);
      if (txtItemHeader == null) {
        break missingId;
      }

      id = R.id.txtToc;
      TextView txtToc = ViewBindings.findChildViewById(rootView, id);
      if (txtToc == null) {
        break missingId;
      }

      id = R.id.txtTtl;
      TextView txtTtl = ViewBindings.findChildViewById(rootView, id);
      if (txtTtl == null) {
        break missingId;
      }

      // The RelativeLayout cast happens after all eleven lookups, so a wrong root type surfaces as
      // ClassCastException only when every id was found.
      return new EmgCardLayoutBinding((RelativeLayout) rootView, AL, arrow, card, ll, mapImageView,
          moreLessTv, moreLl, txtItemBody, txtItemHeader, txtToc, txtTtl);
    }
    // id still holds the constant of the lookup that broke out, so the message names exactly that
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
