/*
 * Binds the detail info layout, a LinearLayout root holding a ConstraintLayout body with key and
 * value text views, to typed fields. Both inflate overloads build the tree from
 * R.layout.detail_info and hand it to bind. bind finds the body, then key, then value, and
 * constructs the binding only when all three exist, so every public field is non-null.
 */
package be.jalrato.daisyonlineandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import be.jalrato.daisyonlineandroid.R;

public final class DetailInfoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Looked up by id beneath the root, like key and value; the layout must hold a ConstraintLayout
   * under this id, or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final ConstraintLayout detailInfoBody;

  @NonNull
  public final TextView key;

  @NonNull
  public final TextView value;

  /**
   * Only bind calls this, after all three lookups succeed. key and value are both TextView, so
   * swapping those two arguments would compile but exchange the fields.
   */
  private DetailInfoBinding(@NonNull LinearLayout rootView,
      @NonNull ConstraintLayout detailInfoBody, @NonNull TextView key, @NonNull TextView value) {
    this.rootView = rootView;
    this.detailInfoBody = detailInfoBody;
    this.key = key;
    this.value = value;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DetailInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent gives the root no container layout params and leaves it unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DetailInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so the view is added only by the branch below, and that branch
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.detail_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DetailInfoBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    missingId: {
      id = R.id.detail_info_body;
      ConstraintLayout detailInfoBody = ViewBindings.findChildViewById(rootView, id);
      if (detailInfoBody == null) {
        break missingId;
      }

      id = R.id.key;
      TextView key = ViewBindings.findChildViewById(rootView, id);
      if (key == null) {
        break missingId;
      }

      id = R.id.value;
      TextView value = ViewBindings.findChildViewById(rootView, id);
      if (value == null) {
        break missingId;
      }

      // Reached only when the body, key and value were all found; the LinearLayout cast on the
      // root comes last.
      return new DetailInfoBinding((LinearLayout) rootView, detailInfoBody, key, value);
    }
    // id names the first absent view in body, key, value order: if the body exists but key does
    // not, the message ends with id/key and value is never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
