/*
 * Binds the fragment_preparation layout to its ConstraintLayout root and two children,
 * progressbar_unzipper and textview_status. inflate builds the view tree and passes the root to
 * bind, which looks up both ids in that order. The instance is built only if both exist; otherwise
 * bind throws a NullPointerException with the name of the first one missing.
 */
package be.jalrato.daisyonlineandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import be.jalrato.daisyonlineandroid.R;

public final class FragmentPreparationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ProgressBar progressbarUnzipper;

  @NonNull
  public final TextView textviewStatus;

  /**
   * Private, so every instance carries views that bind has already found.
   */
  private FragmentPreparationBinding(@NonNull ConstraintLayout rootView,
      @NonNull ProgressBar progressbarUnzipper, @NonNull TextView textviewStatus) {
    this.rootView = rootView;
    this.progressbarUnzipper = progressbarUnzipper;
    this.textviewStatus = textviewStatus;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPreparationBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, so the caller must add the root to a
    // container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPreparationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so the view returned is the layout's own top view. The addView
    // call below handles a true flag and requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_preparation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPreparationBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.progressbar_unzipper;
      ProgressBar progressbarUnzipper = ViewBindings.findChildViewById(rootView, id);
      if (progressbarUnzipper == null) {
        break missingId;
      }

      id = R.id.textview_status;
      TextView textviewStatus = ViewBindings.findChildViewById(rootView, id);
      if (textviewStatus == null) {
        break missingId;
      }

      // Casts the root without a check, so a root of another class throws ClassCastException.
      return new FragmentPreparationBinding((ConstraintLayout) rootView, progressbarUnzipper,
          textviewStatus);
    }
    // If only textview_status is missing, id equals R.id.textview_status here and that name
    // appears in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
