/*
 * Binds the fragment_page layout, which has a RelativeLayout root, to its recyclerview_pages and
 * textview_no_pages children. bind checks them in that order and either wraps them with the root
 * in a new instance or throws, naming the first missing id. inflate only inflates and then hands
 * off to bind.
 */
package be.jalrato.daisyonlineandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import be.jalrato.daisyonlineandroid.R;

public final class FragmentPageBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RecyclerView recyclerviewPages;

  @NonNull
  public final TextView textviewNoPages;

  /**
   * Private, so bind is the single place that constructs an instance.
   */
  private FragmentPageBinding(@NonNull RelativeLayout rootView,
      @NonNull RecyclerView recyclerviewPages, @NonNull TextView textviewNoPages) {
    this.rootView = rootView;
    this.recyclerviewPages = recyclerviewPages;
    this.textviewNoPages = textviewNoPages;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPageBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflating with a null parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attaching off keeps the returned view as the layout root. When the flag is
    // true, the root is added to parent afterwards, so parent must then be non-null.
    View root = inflater.inflate(R.layout.fragment_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPageBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.recyclerview_pages;
      RecyclerView recyclerviewPages = ViewBindings.findChildViewById(rootView, id);
      if (recyclerviewPages == null) {
        break missingId;
      }

      id = R.id.textview_no_pages;
      TextView textviewNoPages = ViewBindings.findChildViewById(rootView, id);
      if (textviewNoPages == null) {
        break missingId;
      }

      // Throws ClassCastException here if the root is not a RelativeLayout.
      return new FragmentPageBinding((RelativeLayout) rootView, recyclerviewPages,
          textviewNoPages);
    }
    // For example, when recyclerview_pages is missing, bind breaks before looking up
    // textview_no_pages, and the message names recyclerview_pages alone.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
