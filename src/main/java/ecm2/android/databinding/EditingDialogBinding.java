/*
 * Gives typed access to the views of the editing_dialog layout: text inputs with their
 * TextInputLayout wrappers, a color Spinner, several TextViews, a ScrollView and an inner
 * LinearLayout. A caller gets an instance either by inflating the layout through one of the
 * inflate overloads or by handing an already inflated view to bind. Both routes end in bind, which
 * looks up every id under the root and only then calls the private constructor, so a returned
 * object never holds a null field. If any lookup fails, bind throws a NullPointerException naming
 * the first missing id instead of returning.
 */
package ecm2.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;

import ecm2.android.R;

public final class EditingDialogBinding implements ViewBinding {
  /**
   * Top-level view of the layout; bind casts the passed root to LinearLayout, so the layout's
   * outermost element has to be a LinearLayout or bind throws ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each public view field is final and set once by the constructor from a successful lookup in
   * bind, so callers can read it without null checks for the life of the binding.
   */
  @NonNull
  public final androidx.appcompat.widget.AppCompatEditText HydrantDesc;

  @NonNull
  public final androidx.appcompat.widget.AppCompatEditText HydrantDia;

  @NonNull
  public final androidx.appcompat.widget.AppCompatEditText HydrantFlow;

  @NonNull
  public final androidx.appcompat.widget.AppCompatEditText HydrantName;

  @NonNull
  public final androidx.appcompat.widget.AppCompatEditText HydrantPressure;

  @NonNull
  public final Spinner colorSpinner;

  @NonNull
  public final TextInputLayout editHydrantDesc;

  @NonNull
  public final TextInputLayout editHydrantDia;

  @NonNull
  public final TextInputLayout editHydrantFlow;

  @NonNull
  public final TextInputLayout editHydrantName;

  @NonNull
  public final TextInputLayout editHydrantPressure;

  @NonNull
  public final LinearLayout linearLayout2;

  @NonNull
  public final ScrollView scrollView1;

  @NonNull
  public final TextView tvColorTitle;

  @NonNull
  public final TextView tvHydrantId;

  @NonNull
  public final TextView tvHydrantLat;

  @NonNull
  public final TextView tvHydrantLong;

  @NonNull
  public final TextView tvHydrantUpdated;

  @NonNull
  public final TextView tvUpdateTitle;

  /**
   * Private so that instances come only from bind, which has already checked every argument
   * against null; the constructor itself only stores the references.
   */
  private EditingDialogBinding(@NonNull LinearLayout rootView,
      @NonNull androidx.appcompat.widget.AppCompatEditText HydrantDesc,
      @NonNull androidx.appcompat.widget.AppCompatEditText HydrantDia,
      @NonNull androidx.appcompat.widget.AppCompatEditText HydrantFlow,
      @NonNull androidx.appcompat.widget.AppCompatEditText HydrantName,
      @NonNull androidx.appcompat.widget.AppCompatEditText HydrantPressure,
      @NonNull Spinner colorSpinner, @NonNull TextInputLayout editHydrantDesc,
      @NonNull TextInputLayout editHydrantDia, @NonNull TextInputLayout editHydrantFlow,
      @NonNull TextInputLayout editHydrantName, @NonNull TextInputLayout editHydrantPressure,
      @NonNull LinearLayout linearLayout2, @NonNull ScrollView scrollView1,
      @NonNull TextView tvColorTitle, @NonNull TextView tvHydrantId, @NonNull TextView tvHydrantLat,
      @NonNull TextView tvHydrantLong, @NonNull TextView tvHydrantUpdated,
      @NonNull TextView tvUpdateTitle) {
    this.rootView = rootView;
    this.HydrantDesc = HydrantDesc;
    this.HydrantDia = HydrantDia;
    this.HydrantFlow = HydrantFlow;
    this.HydrantName = HydrantName;
    this.HydrantPressure = HydrantPressure;
    this.colorSpinner = colorSpinner;
    this.editHydrantDesc = editHydrantDesc;
    this.editHydrantDia = editHydrantDia;
    this.editHydrantFlow = editHydrantFlow;
    this.editHydrantName = editHydrantName;
    this.editHydrantPressure = editHydrantPressure;
    this.linearLayout2 = linearLayout2;
    this.scrollView1 = scrollView1;
    this.tvColorTitle = tvColorTitle;
    this.tvHydrantId = tvHydrantId;
    this.tvHydrantLat = tvHydrantLat;
    this.tvHydrantLong = tvHydrantLong;
    this.tvHydrantUpdated = tvHydrantUpdated;
    this.tvUpdateTitle = tvUpdateTitle;
  }

  /**
   * Returns the same root that inflate created or that was handed to bind; no new view is made.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment, so the root gets no layout parameters from a
   * container; use the three-argument overload when a parent is known.
   */
  @NonNull
  public static EditingDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditingDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent goes to the inflater only so it can build layout parameters for the root, while
    // attachment is always false here; attaching is done on the next lines, which keeps one path
    // for both cases.
    View root = inflater.inflate(R.layout.editing_dialog, parent, false);
    // Precondition: parent must be non-null when attachToParent is true, or addView is called on
    // null and a NullPointerException results.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view tree that holds the required ids, not only one made by inflate.
   */
  @NonNull
  public static EditingDialogBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // id is reassigned before each lookup so that, when a break leaves the block, it still holds
      // the id that was not found. The lookups run in a fixed order; if several views are missing,
      // only the first in this order is reported. Example: if HydrantDesc is found but HydrantDia
      // is not, id stays R.id.HydrantDia and the exception names that resource.
      id = R.id.HydrantDesc;
      // findChildViewById searches below rootView and yields null rather than throwing when no
      // view has the id; the declared type of the local variable decides the cast.
      androidx.appcompat.widget.AppCompatEditText HydrantDesc = ViewBindings.findChildViewById(rootView, id);
      if (HydrantDesc == null) {
        break missingId;
      }

      id = R.id.HydrantDia;
      androidx.appcompat.widget.AppCompatEditText HydrantDia = ViewBindings.findChildViewById(rootView, id);
      if (HydrantDia == null) {
        break missingId;
      }

      id = R.id.HydrantFlow;
      androidx.appcompat.widget.AppCompatEditText HydrantFlow = ViewBindings.findChildViewById(rootView, id);
      if (HydrantFlow == null) {
        break missingId;
      }

      id = R.id.HydrantName;
      androidx.appcompat.widget.AppCompatEditText HydrantName = ViewBindings.findChildViewById(rootView, id);
      if (HydrantName == null) {
        break missingId;
      }

      id = R.id.HydrantPressure;
      androidx.appcompat.widget.AppCompatEditText HydrantPressure = ViewBindings.findChildViewById(rootView, id);
      if (HydrantPressure == null) {
        break missingId;
      }

      id = R.id.colorSpinner;
      Spinner colorSpinner = ViewBindings.findChildViewById(rootView, id);
      if (colorSpinner == null) {
        break missingId;
      }

      id = R.id.editHydrantDesc;
      TextInputLayout editHydrantDesc = ViewBindings.findChildViewById(rootView, id);
      if (editHydrantDesc == null) {
        break missingId;
      }

      id = R.id.editHydrantDia;
      TextInputLayout editHydrantDia = ViewBindings.findChildViewById(rootView, id);
      if (editHydrantDia == null) {
        break missingId;
      }

      id = R.id.editHydrantFlow;
      TextInputLayout editHydrantFlow = ViewBindings.findChildViewById(rootView, id);
      if (editHydrantFlow == null) {
        break missingId;
      }

      id = R.id.editHydrantName;
      TextInputLayout editHydrantName = ViewBindings.findChildViewById(rootView, id);
      if (editHydrantName == null) {
        break missingId;
      }

      id = R.id.editHydrantPressure;
      TextInputLayout editHydrantPressure = ViewBindings.findChildViewById(rootView, id);
      if (editHydrantPressure == null) {
        break missingId;
      }

      id = R.id.linearLayout2;
      LinearLayout linearLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout2 == null) {
        break missingId;
      }

      id = R.id.scrollView1;
      ScrollView scrollView1 = ViewBindings.findChildViewById(rootView, id);
      if (scrollView1 == null) {
        break missingId;
      }

      id = R.id.tvColorTitle;
      TextView tvColorTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvColorTitle == null) {
        break missingId;
      }

      id = R.id.tvHydrantId;
      TextView tvHydrantId = ViewBindings.findChildViewById(rootView, id);
      if (tvHydrantId == null) {
        break missingId;
      }

      id = R.id.tvHydrantLat;
      TextView tvHydrantLat = ViewBindings.findChildViewById(rootView, id);
      if (tvHydrantLat == null) {
        break missingId;
      }

      id = R.id.tvHydrantLong;
      TextView tvHydrantLong = ViewBindings.findChildViewById(rootView, id);
      if (tvHydrantLong == null) {
        break missingId;
      }

      id = R.id.tvHydrantUpdated;
      TextView tvHydrantUpdated = ViewBindings.findChildViewById(rootView, id);
      if (tvHydrantUpdated == null) {
        break missingId;
      }

      id = R.id.tvUpdateTitle;
      TextView tvUpdateTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvUpdateTitle == null) {
        break missingId;
      }

      // Reached only when all lookups succeeded; the cast of rootView is the last check and fails
      // with ClassCastException if the root is not a LinearLayout.
      return new EditingDialogBinding((LinearLayout) rootView, HydrantDesc, HydrantDia, HydrantFlow,
          HydrantName, HydrantPressure, colorSpinner, editHydrantDesc, editHydrantDia,
          editHydrantFlow, editHydrantName, editHydrantPressure, linearLayout2, scrollView1,
          tvColorTitle, tvHydrantId, tvHydrantLat, tvHydrantLong, tvHydrantUpdated, tvUpdateTitle);
    }
    // getResourceName turns the numeric id into its full package:type/entry name so the message is
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
