/*
 * Binds the fragment_heading layout, a FrameLayout with a single RecyclerView, giving callers the
 * list through a public final field and the root through getRoot.
 */
package be.jalrato.daisyonlineandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import be.jalrato.daisyonlineandroid.R;

public final class FragmentHeadingBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView recyclerviewHeadings;

  private FragmentHeadingBinding(@NonNull FrameLayout rootView,
      @NonNull RecyclerView recyclerviewHeadings) {
    this.rootView = rootView;
    this.recyclerviewHeadings = recyclerviewHeadings;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHeadingBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation with no parent for layout parameters; the caller adds the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHeadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes layout parameters here. Attachment happens below, and attachToParent
    // true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.fragment_heading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHeadingBinding bind(@NonNull View rootView) {
    // The ID being looked up is kept so a missing view can be named in the exception.
    int id;
    // Only one child is required, so a failed lookup always reports recyclerview_headings.
    missingId: {
      id = R.id.recyclerview_headings;
      RecyclerView recyclerviewHeadings = ViewBindings.findChildViewById(rootView, id);
      if (recyclerviewHeadings == null) {
        break missingId;
      }

      // Casting the root requires the layout's top element to be a FrameLayout; another type
      // throws ClassCastException.
      return new FragmentHeadingBinding((FrameLayout) rootView, recyclerviewHeadings);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
