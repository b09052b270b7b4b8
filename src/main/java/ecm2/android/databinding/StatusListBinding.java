/*
 * Wraps the status_list layout, exposing its root RelativeLayout and seven descendant views as
 * typed final fields. inflate builds the view tree and hands its root to bind. bind looks up each
 * child by id in a fixed order and either builds the binding or throws, naming the first child it
 * did not find.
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

public final class StatusListBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView departmentListHeader;

  @NonNull
  public final RelativeLayout listInnerContainer;

  @NonNull
  public final ImageView permissionsIV;

  @NonNull
  public final TextView txtDetail;

  @NonNull
  public final TextView txtItemHeader;

  @NonNull
  public final TextView txtPin;

  @NonNull
  public final ImageView typeIV;

  /**
   * Reached only from bind once all seven lookups have succeeded, so every field is non-null.
   */
  private StatusListBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView departmentListHeader, @NonNull RelativeLayout listInnerContainer,
      @NonNull ImageView permissionsIV, @NonNull TextView txtDetail, @NonNull TextView txtItemHeader,
      @NonNull TextView txtPin, @NonNull ImageView typeIV) {
    this.rootView = rootView;
    this.departmentListHeader = departmentListHeader;
    this.listInnerContainer = listInnerContainer;
    this.permissionsIV = permissionsIV;
    this.txtDetail = txtDetail;
    this.txtItemHeader = txtItemHeader;
    this.txtPin = txtPin;
    this.typeIV = typeIV;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StatusListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StatusListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent provides layout params only. Attaching during inflation would return the parent
    // instead of the layout root that bind expects.
    View root = inflater.inflate(R.layout.status_list, parent, false);
    // Requires a non-null parent whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StatusListBinding bind(@NonNull View rootView) {
    // Any missing child breaks out of the block with its id left in "id".
    int id;
    // Each step stores its id before searching, so after a break id holds the first absent view.
    // With txtPin and typeIV both missing, txtPin is reported.
    missingId: {
      id = R.id.department_list_header;
      // The found view is cast to the declared type on assignment, so a child of another class
      // throws ClassCastException here.
      TextView departmentListHeader = ViewBindings.findChildViewById(rootView, id);
      if (departmentListHeader == null) {
        break missingId;
      }

      id = R.id.list_inner_container;
      // list_inner_container is found among the root's descendants and is a separate view from the
      // root, although both are RelativeLayouts.
      RelativeLayout listInnerContainer = ViewBindings.findChildViewById(rootView, id);
      if (listInnerContainer == null) {
        break missingId;
      }

      id = R.id.permissionsIV;
      ImageView permissionsIV = ViewBindings.findChildViewById(rootView, id);
      if (permissionsIV == null) {
        break missingId;
      }

      id = R.id.txtDetail;
      TextView txtDetail = ViewBindings.findChildViewById(rootView, id);
      if (txtDetail == null) {
        break missingId;
      }

      id = R.id.txtItemHeader;
      TextView txtItemHeader = ViewBindings.findChildViewById(rootView, id);
      if (txtItemHeader == null) {
        break missingId;
      }

      id = R.id.txtPin;
      TextView txtPin = ViewBindings.findChildViewById(rootView, id);
      if (txtPin == null) {
        break missingId;
      }

      id = R.id.typeIV;
      ImageView typeIV = ViewBindings.findChildViewById(rootView, id);
      if (typeIV == null) {
        break missingId;
      }

      // Casting the root throws ClassCastException if the root of status_list is not a
      // RelativeLayout.
      return new StatusListBinding((RelativeLayout) rootView, departmentListHeader,
          listInnerContainer, permissionsIV, txtDetail, txtItemHeader, txtPin, typeIV);
    }
    // getResourceName gives the readable name of the missing id for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
