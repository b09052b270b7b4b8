/*
 * Wraps the views of the event_dialog_layout resource in one object, with a typed, non-null field
 * for each required view, so callers reach them without their own findViewById calls. Both inflate
 * overloads end in bind, which is also the entry point when the layout was inflated elsewhere.
 * bind either finds every required child and builds the instance, or throws. Fields are final and
 * set only by the private constructor, so a binding never changes which views it holds.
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

public final class EventDialogLayoutBinding implements ViewBinding {
  /**
   * Held privately and exposed through getRoot. It is the view bind received, cast to
   * RelativeLayout.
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
  public final RelativeLayout end;

  @NonNull
  public final ImageView endImg;

  @NonNull
  public final TextView endTime;

  @NonNull
  public final RelativeLayout header;

  @NonNull
  public final RelativeLayout start;

  @NonNull
  public final ImageView startImg;

  @NonNull
  public final TextView startTime;

  @NonNull
  public final TextView stationName;

  @NonNull
  public final TextView title;

  private EventDialogLayoutBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout desc,
      @NonNull ImageView descImg, @NonNull TextView description, @NonNull RelativeLayout end,
      @NonNull ImageView endImg, @NonNull TextView endTime, @NonNull RelativeLayout header,
      @NonNull RelativeLayout start, @NonNull ImageView startImg, @NonNull TextView startTime,
      @NonNull TextView stationName, @NonNull TextView title) {
    this.rootView = rootView;
    this.desc = desc;
    this.descImg = descImg;
    this.description = description;
    this.end = end;
    this.endImg = endImg;
    this.endTime = endTime;
    this.header = header;
    this.start = start;
    this.startImg = startImg;
    this.startTime = startTime;
    this.stationName = stationName;
    this.title = title;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attaching, so the root gets no layout params from a parent and
   * the caller must add getRoot() to a hierarchy itself.
   */
  @NonNull
  public static EventDialogLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The layout is always inflated unattached and then added with addView only when attachToParent
   * is true, so bind always receives the layout root rather than parent. A true attachToParent
   * therefore needs a non-null parent. A parent alone still lets LayoutInflater build layout
   * params for the root.
   */
  @NonNull
  public static EventDialogLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.event_dialog_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up each child in a fixed order inside the labeled block, and the first missing one
   * breaks out with id pointing at it. For example, if desc and desc_img are found but description
   * is absent, id holds R.id.description and the message reads "Missing required view with ID: "
   * followed by a name of the form package:id/description. The root must be a RelativeLayout, or
   * the final cast throws ClassCastException after all lookups succeed.
   */
  @NonNull
  public static EventDialogLayoutBinding bind(@NonNull View rootView) {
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

      id = R.id.end;
      RelativeLayout end = ViewBindings.findChildViewById(rootView, R.id.end);
      if (end == null) {
        break missingId;
      }

      id = R.id.end_img;
      ImageView endImg = ViewBindings.findChildViewById(rootView, R.id.end_img);
      if (endImg == null) {
        break missingId;
      }

      id = R.id.end_time;
      TextView endTime = ViewBindings.findChildViewById(rootView, R.id.end_time);
      if (endTime == null) {
        break missingId;
      }

      id = R.id.header;
      RelativeLayout header = ViewBindings.findChildViewById(rootView, R.id.header);
      if (header == null) {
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

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, R.id.title);
      if (title == null) {
        break missingId;
      }

      // Reached only when all twelve lookups returned views, which is what lets every field be
      // non-null.
      return new EventDialogLayoutBinding((RelativeLayout) rootView, desc, descImg, description,
          end, endImg, endTime, header, start, startImg, startTime, stationName, title);
    }
    // Reachable only through a break, so id always holds the ID of the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
