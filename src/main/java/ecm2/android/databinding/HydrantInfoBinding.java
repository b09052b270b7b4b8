/*
 * Binds the hydrant_info form layout: a ScrollView root holding a Spinner, five EditText fields, a
 * LinearLayout and twelve TextViews, each exposed as a public final field. inflate builds the tree
 * and passes it to bind. bind checks every required child in order and either builds the binding
 * or throws an exception naming the first ID it could not find. scrollView1 is not looked up but
 * taken from the root, so it and getRoot() return the same ScrollView.
 */
package ecm2.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ecm2.android.R;

public final class HydrantInfoBinding implements ViewBinding {
  /**
   * The root ScrollView, returned by getRoot and also stored in scrollView1.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Spinner colorSpinner;

  @NonNull
  public final EditText editHydrantDesc;

  @NonNull
  public final EditText editHydrantDia;

  @NonNull
  public final EditText editHydrantFlow;

  @NonNull
  public final EditText editHydrantName;

  @NonNull
  public final EditText editHydrantPressure;

  /**
   * Found by ID below the root, unlike scrollView1.
   */
  @NonNull
  public final LinearLayout linearLayout2;

  /**
   * Same object as rootView. It is assigned by casting the root in bind, not by an ID lookup.
   */
  @NonNull
  public final ScrollView scrollView1;

  @NonNull
  public final TextView tvColorTitle;

  @NonNull
  public final TextView tvFlowTitle;

  @NonNull
  public final TextView tvHydrantDesc;

  @NonNull
  public final TextView tvHydrantDia;

  @NonNull
  public final TextView tvHydrantId;

  @NonNull
  public final TextView tvHydrantLat;

  @NonNull
  public final TextView tvHydrantLong;

  @NonNull
  public final TextView tvHydrantUpdated;

  @NonNull
  public final TextView tvNameTitle;

  @NonNull
  public final TextView tvPressureTitle;

  @NonNull
  public final TextView tvStation;

  @NonNull
  public final TextView tvUpdateTitle;

  /**
   * Private, so instances come only from bind, which passes only views it has already checked for
   * null.
   */
  private HydrantInfoBinding(@NonNull ScrollView rootView, @NonNull Spinner colorSpinner,
      @NonNull EditText editHydrantDesc, @NonNull EditText editHydrantDia,
      @NonNull EditText editHydrantFlow, @NonNull EditText editHydrantName,
      @NonNull EditText editHydrantPressure, @NonNull LinearLayout linearLayout2,
      @NonNull ScrollView scrollView1, @NonNull TextView tvColorTitle,
      @NonNull TextView tvFlowTitle, @NonNull TextView tvHydrantDesc, @NonNull TextView tvHydrantDia,
      @NonNull TextView tvHydrantId, @NonNull TextView tvHydrantLat, @NonNull TextView tvHydrantLong,
      @NonNull TextView tvHydrantUpdated, @NonNull TextView tvNameTitle,
      @NonNull TextView tvPressureTitle, @NonNull TextView tvStation,
      @NonNull TextView tvUpdateTitle) {
    this.rootView = rootView;
    this.colorSpinner = colorSpinner;
    this.editHydrantDesc = editHydrantDesc;
    this.editHydrantDia = editHydrantDia;
    this.editHydrantFlow = editHydrantFlow;
    this.editHydrantName = editHydrantName;
    this.editHydrantPressure = editHydrantPressure;
    this.linearLayout2 = linearLayout2;
    this.scrollView1 = scrollView1;
    this.tvColorTitle = tvColorTitle;
    this.tvFlowTitle = tvFlowTitle;
    this.tvHydrantDesc = tvHydrantDesc;
    this.tvHydrantDia = tvHydrantDia;
    this.tvHydrantId = tvHydrantId;
    this.tvHydrantLat = tvHydrantLat;
    this.tvHydrantLong = tvHydrantLong;
    this.tvHydrantUpdated = tvHydrantUpdated;
    this.tvNameTitle = tvNameTitle;
    this.tvPressureTitle = tvPressureTitle;
    this.tvStation = tvStation;
    this.tvUpdateTitle = tvUpdateTitle;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Same as calling the three-argument inflate with a null parent and false, leaving the returned
   * root detached.
   */
  @NonNull
  public static HydrantInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates unattached and adds the root by hand when asked, so bind always receives the
   * ScrollView root. attachToParent true with a null parent ends in a NullPointerException from
   * addView.
   */
  @NonNull
  public static HydrantInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.hydrant_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Runs nineteen lookups in field order, each stopping at the first missing view. For example, if
   * every view up to tvHydrantDia is found but tvHydrantId is absent, id was last set to
   * R.id.tvHydrantId. The break then skips the remaining seven lookups, and the exception names
   * that resource. Several missing views still produce one message, for whichever comes first in
   * this order.
   */
  @NonNull
  public static HydrantInfoBinding bind(@NonNull View rootView) {
    // Each lookup records its ID first so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.colorSpinner;
      Spinner colorSpinner = ViewBindings.findChildViewById(rootView, R.id.colorSpinner);
      if (colorSpinner == null) {
        break missingId;
      }

      id = R.id.editHydrantDesc;
      EditText editHydrantDesc = ViewBindings.findChildViewById(rootView, R.id.editHydrantDesc);
      if (editHydrantDesc == null) {
        break missingId;
      }

      id = R.id.editHydrantDia;
      EditText editHydrantDia = ViewBindings.findChildViewById(rootView, R.id.editHydrantDia);
      if (editHydrantDia == null) {
        break missingId;
      }

      id = R.id.editHydrantFlow;
      EditText editHydrantFlow = ViewBindings.findChildViewById(rootView, R.id.editHydrantFlow);
      if (editHydrantFlow == null) {
        break missingId;
      }

      id = R.id.editHydrantName;
      EditText editHydrantName = ViewBindings.findChildViewById(rootView, R.id.editHydrantName);
      if (editHydrantName == null) {
        break missingId;
      }

      id = R.id.editHydrantPressure;
      EditText editHydrantPressure = ViewBindings.findChildViewById(rootView, R.id.editHydrantPressure);
      if (editHydrantPressure == null) {
        break missingId;
      }

      id = R.id.linearLayout2;
      LinearLayout linearLayout2 = ViewBindings.findChildViewById(rootView, R.id.linearLayout2);
      if (linearLayout2 == null) {
        break missingId;
      }

      // findChildViewById searches only below the root, so the root itself is taken by cast. A
      // root that is not a ScrollView throws ClassCastException here, before any TextView lookup
      // runs.
      ScrollView scrollView1 = (ScrollView) rootView;

      id = R.id.tvColorTitle;
      TextView tvColorTitle = ViewBindings.findChildViewById(rootView, R.id.tvColorTitle);
      if (tvColorTitle == null) {
        break missingId;
      }

      id = R.id.tvFlowTitle;
      TextView tvFlowTitle = ViewBindings.findChildViewById(rootView, R.id.tvFlowTitle);
      if (tvFlowTitle == null) {
        break missingId;
      }

      id = R.id.tvHydrantDesc;
      TextView tvHydrantDesc = ViewBindings.findChildViewById(rootView, R.id.tvHydrantDesc);
      if (tvHydrantDesc == null) {
        break missingId;
      }

      id = R.id.tvHydrantDia;
      TextView tvHydrantDia = ViewBindings.findChildViewById(rootView, R.id.tvHydrantDia);
      if (tvHydrantDia == null) {
        break missingId;
      }

      id = R.id.tvHydrantId;
      TextView tvHydrantId = ViewBindings.findChildViewById(rootView, R.id.tvHydrantId);
      if (tvHydrantId == null) {
        break missingId;
      }

      id = R.id.tvHydrantLat;
      TextView tvHydrantLat = ViewBindings.findChildViewById(rootView, R.id.tvHydrantLat);
      if (tvHydrantLat == null) {
        break missingId;
      }

      id = R.id.tvHydrantLong;
      TextView tvHydrantLong = ViewBindings.findChildViewById(rootView, R.id.tvHydrantLong);
      if (tvHydrantLong == null) {
        break missingId;
      }

      id = R.id.tvHydrantUpdated;
      TextView tvHydrantUpdated = ViewBindings.findChildViewById(rootView, R.id.tvHydrantUpdated);
      if (tvHydrantUpdated == null) {
        break missingId;
      }

      id = R.id.tvNameTitle;
      TextView tvNameTitle = ViewBindings.findChildViewById(rootView, R.id.tvNameTitle);
      if (tvNameTitle == null) {
        break missingId;
      }

      id = R.id.tvPressureTitle;
      TextView tvPressureTitle = ViewBindings.findChildViewById(rootView, R.id.tvPressureTitle);
      if (tvPressureTitle == null) {
        break missingId;
      }

      id = R.id.tvStation;
      TextView tvStation = ViewBindings.findChildViewById(rootView, R.id.tvStation);
      if (tvStation == null) {
        break missingId;
      }

      id = R.id.tvUpdateTitle;
      TextView tvUpdateTitle = ViewBindings.findChildViewById(rootView, R.id.tvUpdateTitle);
      if (tvUpdateTitle == null) {
        break missingId;
      }

      // Reached only after all nineteen lookups succeed. The same root is passed twice, once as
      // rootView and once as scrollView1.
      return new HydrantInfoBinding((ScrollView) rootView, colorSpinner, editHydrantDesc,
          editHydrantDia, editHydrantFlow, editHydrantName, editHydrantPressure, linearLayout2,
          scrollView1, tvColorTitle, tvFlowTitle, tvHydrantDesc, tvHydrantDia, tvHydrantId,
          tvHydrantLat, tvHydrantLong, tvHydrantUpdated, tvNameTitle, tvPressureTitle, tvStation,
          tvUpdateTitle);
    }
    // Entered only by a break. getResourceName turns the failed ID into a package:type/entry name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
