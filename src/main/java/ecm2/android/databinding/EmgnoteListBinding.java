/*
 * Gives typed access to the views of the emgnote_list layout: a LinearLayout root containing three
 * TextViews, an ImageView and an inner LinearLayout. Callers either inflate the layout, optionally
 * adding it to a parent, or pass an existing root to bind. bind looks up the five ids in order,
 * throws a NullPointerException naming the first one it cannot find, and otherwise returns a
 * binding whose fields are all non-null.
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

public final class EmgnoteListBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which returns it as a LinearLayout because bind
   * casts the root to that type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView emgCompName;

  @NonNull
  public final ImageView emgNoteImage;

  @NonNull
  public final TextView emgNoteName;

  @NonNull
  public final TextView emgNoteStartDate;

  @NonNull
  public final LinearLayout linearLayout1;

  private EmgnoteListBinding(@NonNull LinearLayout rootView, @NonNull TextView emgCompName,
      @NonNull ImageView emgNoteImage, @NonNull TextView emgNoteName,
      @NonNull TextView emgNoteStartDate, @NonNull LinearLayout linearLayout1) {
    this.rootView = rootView;
    this.emgCompName = emgCompName;
    this.emgNoteImage = emgNoteImage;
    this.emgNoteName = emgNoteName;
    this.emgNoteStartDate = emgNoteStartDate;
    this.linearLayout1 = linearLayout1;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EmgnoteListBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root has no container layout parameters and is never
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EmgnoteListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.emgnote_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EmgnoteListBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // Lookups run from emgCompName to linearLayout1; if emgCompName is missing, id stays
      // R.id.emgCompName and no later view is searched.
      id = R.id.emgCompName;
      TextView emgCompName = ViewBindings.findChildViewById(rootView, id);
      if (emgCompName == null) {
        break missingId;
      }

      id = R.id.emgNoteImage;
      ImageView emgNoteImage = ViewBindings.findChildViewById(rootView, id);
      if (emgNoteImage == null) {
        break missingId;
      }

      id = R.id.emgNoteName;
      TextView emgNoteName = ViewBindings.findChildViewById(rootView, id);
      if (emgNoteName == null) {
        break missingId;
      }

      id = R.id.emgNoteStartDate;
      TextView emgNoteStartDate = ViewBindings.findChildViewById(rootView, id);
      if (emgNoteStartDate == null) {
        break missingId;
      }

      id = R.id.linearLayout1;
      LinearLayout linearLayout1 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout1 == null) {
        break missingId;
      }

      return new EmgnoteListBinding((LinearLayout) rootView, emgCompName, emgNoteImage, emgNoteName,
          emgNoteStartDate, linearLayout1);
    }
    // getResourceName converts the failing id to its full resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
