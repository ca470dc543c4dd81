/*
 * Binds a small layout whose FrameLayout root contains a single RecyclerView. inflate creates the
 * tree and hands it to bind. bind either finds the list by id and returns the holder, or throws a
 * NullPointerException naming the missing id.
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

public final class FragmentSearchTextBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView recyclerviewSearchText;

  private FragmentSearchTextBinding(@NonNull FrameLayout rootView,
      @NonNull RecyclerView recyclerviewSearchText) {
    this.rootView = rootView;
    this.recyclerviewSearchText = recyclerviewSearchText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSearchTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSearchTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so root is the layout's own top view; parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_search_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSearchTextBinding bind(@NonNull View rootView) {
    int id;
    // With one lookup, id only ever holds recyclerview_search_text when the block is left early.
    missingId: {
      id = R.id.recyclerview_search_text;
      RecyclerView recyclerviewSearchText = ViewBindings.findChildViewById(rootView, id);
      if (recyclerviewSearchText == null) {
        break missingId;
      }

      // The root must be a FrameLayout, or this cast throws ClassCastException.
      return new FragmentSearchTextBinding((FrameLayout) rootView, recyclerviewSearchText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
