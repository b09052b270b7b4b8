/*
 * Binds incident_dialog_layout, a RelativeLayout root with eight required children: two
 * RelativeLayouts, two ImageViews and four TextViews. inflate builds the tree and hands it to
 * bind. bind finds the children in a fixed order and either returns a binding holding all of them
 * or throws an exception naming the first missing ID. Its IDs overlap those of
 * event_dialog_layout, but it has no end or header views and adds txtResponseType.
 */
package ecm2.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ecm2.android.R;

public final class IncidentDialogLayoutBinding implements ViewBinding {
  /**
   * The root RelativeLayout, returned by getRoot.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout desc;

  @NonNull
  public final ImageView descImg;

  @NonNull
  public final TextView description;

  @NonNull
  public final RelativeLayout start;

  @NonNull
  public final ImageView startImg;

  @NonNull
  public final TextView startTime;

  @NonNull
  public final TextView stationName;

  @NonNull
  public final TextView txtResponseType;

  /**
   * Private, so every instance comes from bind after all eight views were found.
   */
  private IncidentDialogLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout desc, @NonNull ImageView descImg, @NonNull TextView description,
      @NonNull RelativeLayout start, @NonNull ImageView startImg, @NonNull TextView startTime,
      @NonNull TextView stationName, @NonNull TextView txtResponseType) {
    this.rootView = rootView;
    this.desc = desc;
    this.descImg = descImg;
    this.description = description;
    this.start = start;
    this.startImg = startImg;
    this.startTime = startTime;
    this.stationName = stationName;
    this.txtResponseType = txtResponseType;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Delegates with a null parent and no attaching, so the caller places getRoot() in a hierarchy
   * itself.
   */
  @NonNull
  public static IncidentDialogLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The layout is always inflated unattached, then added to parent only when attachToParent is
   * true. That case needs a non-null parent, or addView throws.
   */
  @NonNull
  public static IncidentDialogLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.incident_dialog_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up children in field order and stops at the first missing one. For example, if the seven
   * views up to station_name are found but txtResponseType is absent, id holds
   * R.id.txtResponseType when the break runs. The exception then names that ID. The root is cast
   * to RelativeLayout only once every lookup has succeeded.
   */
  @NonNull
  public static IncidentDialogLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its ID first so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.desc;
      RelativeLayout desc = ViewBindings.findChildViewById(rootView, R.id.desc);
      if (desc == null) {
        break missingId;
      }

      id = R.id.desc_img;
      ImageView descImg = ViewBindings.findChildViewById(rootView, R.id.desc_img);
      if (descImg == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, R.id.description);
      if (description == null) {
        break missingId;
      }

      id = R.id.start;
      RelativeLayout start = ViewBindings.findChildViewById(rootView, R.id.start);
      if (start == null) {
        break missingId;
      }

      id = R.id.start_img;
      ImageView startImg = ViewBindings.findChildViewById(rootView, R.id.start_img);
      if (startImg == null) {
        break missingId;
      }

      id = R.id.start_time;
      TextView startTime = ViewBindings.findChildViewById(rootView, R.id.start_time);
      if (startTime == null) {
        break missingId;
      }

      id = R.id.station_name;
      TextView stationName = ViewBindings.findChildViewById(rootView, R.id.station_name);
      if (stationName == null) {
        break missingId;
      }

      id = R.id.txtResponseType;
      TextView txtResponseType = ViewBindings.findChildViewById(rootView, R.id.txtResponseType);
      if (txtResponseType == null) {
        break missingId;
      }

      // Reached only when all eight lookups returned views.
      return new IncidentDialogLayoutBinding((RelativeLayout) rootView, desc, descImg, description,
          start, startImg, startTime, stationName, txtResponseType);
    }
    // Entered only through a break, so id names the failed lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
