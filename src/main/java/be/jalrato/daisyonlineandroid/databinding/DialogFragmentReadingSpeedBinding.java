/*
 * Gives typed access to the dialog_fragment_reading_speed layout, a LinearLayout root holding a
 * NumberPicker and a MaterialButton. The inflate methods build the view tree and hand it to bind,
 * which looks up both children and wraps them, throwing if either is absent.
 */
package be.jalrato.daisyonlineandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import be.jalrato.daisyonlineandroid.R;

import com.google.android.material.button.MaterialButton;

public final class DialogFragmentReadingSpeedBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnDefault;

  @NonNull
  public final NumberPicker numberpickerReadingSpeed;

  /**
   * Private; reached only from bind once both views are found, so neither field is ever null.
   */
  private DialogFragmentReadingSpeedBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnDefault, @NonNull NumberPicker numberpickerReadingSpeed) {
    this.rootView = rootView;
    this.btnDefault = btnDefault;
    this.numberpickerReadingSpeed = numberpickerReadingSpeed;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFragmentReadingSpeedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFragmentReadingSpeedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The returned view is the LinearLayout root because attachToRoot is false; a non-null parent
    // only contributes layout parameters, and attachToParent true with a null parent fails on
    // addView.
    View root = inflater.inflate(R.layout.dialog_fragment_reading_speed, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFragmentReadingSpeedBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // btn_default is searched first, so when both views are missing the error names btn_default,
    // not numberpicker_reading_speed.
    missingId: {
      id = R.id.btn_default;
      MaterialButton btnDefault = ViewBindings.findChildViewById(rootView, id);
      if (btnDefault == null) {
        break missingId;
      }

      id = R.id.numberpicker_reading_speed;
      NumberPicker numberpickerReadingSpeed = ViewBindings.findChildViewById(rootView, id);
      if (numberpickerReadingSpeed == null) {
        break missingId;
      }

      return new DialogFragmentReadingSpeedBinding((LinearLayout) rootView, btnDefault,
          numberpickerReadingSpeed);
    }
    // Turns the int ID back into its resource name so the message reads as a name rather than a
    // number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
