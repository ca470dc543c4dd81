/*
 * Binds the fragment_mostread layout, with a RelativeLayout root, to three typed child views.
 * inflate creates the view tree and bind looks up mostread_status_textview, recyclerview_mostread
 * and swipe_container in that order. The instance is built only if all three are found; otherwise
 * bind throws with the name of the first missing id.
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import be.jalrato.daisyonlineandroid.R;

public final class FragmentMostreadBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView mostreadStatusTextview;

  @NonNull
  public final RecyclerView recyclerviewMostread;

  @NonNull
  public final SwipeRefreshLayout swipeContainer;

  /**
   * Private, so instances come only from bind, with views it has already checked for null.
   */
  private FragmentMostreadBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView mostreadStatusTextview, @NonNull RecyclerView recyclerviewMostread,
      @NonNull SwipeRefreshLayout swipeContainer) {
    this.rootView = rootView;
    this.mostreadStatusTextview = mostreadStatusTextview;
    this.recyclerviewMostread = recyclerviewMostread;
    this.swipeContainer = swipeContainer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMostreadBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the inflated root gets no container layout parameters and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMostreadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, since with attaching it would return the parent. Any attaching
    // is done by the addView call below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_mostread, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMostreadBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.mostread_status_textview;
      TextView mostreadStatusTextview = ViewBindings.findChildViewById(rootView, id);
      if (mostreadStatusTextview == null) {
        break missingId;
      }

      id = R.id.recyclerview_mostread;
      RecyclerView recyclerviewMostread = ViewBindings.findChildViewById(rootView, id);
      if (recyclerviewMostread == null) {
        break missingId;
      }

      id = R.id.swipe_container;
      SwipeRefreshLayout swipeContainer = ViewBindings.findChildViewById(rootView, id);
      if (swipeContainer == null) {
        break missingId;
      }

      // The cast fails with ClassCastException if the layout root is not a RelativeLayout, even
      // when all three children were found.
      return new FragmentMostreadBinding((RelativeLayout) rootView, mostreadStatusTextview,
          recyclerviewMostread, swipeContainer);
    }
    // id still holds the id whose lookup returned null, for example R.id.recyclerview_mostread if
    // only that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
