/*
 * Binds the search screen layout, whose root is a ConstraintLayout. Callers inflate through either
 * inflate overload or pass an existing tree to bind. bind looks up five children by id in a fixed
 * order and throws, naming the first one missing; otherwise it builds an immutable holder. The
 * root appears twice, as the private rootView returned by getRoot and as the public
 * constraintLayoutContainer, and both point to the same object.
 */
package be.jalrato.daisyonlineandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import be.jalrato.daisyonlineandroid.R;

import com.google.android.material.appbar.AppBarLayout;

public final class FragmentSearchBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayoutHint;

  /**
   * Same object as rootView, so changes made through either reference affect the one root view. It
   * is not looked up by id, so it can never be the cause of a missing-view failure.
   */
  @NonNull
  public final ConstraintLayout constraintLayoutContainer;

  @NonNull
  public final RecyclerView recyclerviewBookshelf;

  @NonNull
  public final SwipeRefreshLayout swipeContainer;

  @NonNull
  public final TextView textviewNoContent;

  @NonNull
  public final TextView textviewSearchResultAmount;

  private FragmentSearchBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppBarLayout appBarLayoutHint,
      @NonNull ConstraintLayout constraintLayoutContainer,
      @NonNull RecyclerView recyclerviewBookshelf, @NonNull SwipeRefreshLayout swipeContainer,
      @NonNull TextView textviewNoContent, @NonNull TextView textviewSearchResultAmount) {
    this.rootView = rootView;
    this.appBarLayoutHint = appBarLayoutHint;
    this.constraintLayoutContainer = constraintLayoutContainer;
    this.recyclerviewBookshelf = recyclerviewBookshelf;
    this.swipeContainer = swipeContainer;
    this.textviewNoContent = textviewNoContent;
    this.textviewSearchResultAmount = textviewSearchResultAmount;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, then attached explicitly, so root is always the layout's own top view. A
    // true attachToParent with a null parent throws at addView.
    View root = inflater.inflate(R.layout.fragment_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSearchBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.appBarLayout_hint;
      AppBarLayout appBarLayoutHint = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayoutHint == null) {
        break missingId;
      }

      // Taken from rootView itself with a cast instead of a lookup. id is not reassigned because
      // nothing on this step can break out of the block. A root of another type throws
      // ClassCastException here.
      ConstraintLayout constraintLayoutContainer = (ConstraintLayout) rootView;

      id = R.id.recyclerview_bookshelf;
      RecyclerView recyclerviewBookshelf = ViewBindings.findChildViewById(rootView, id);
      if (recyclerviewBookshelf == null) {
        break missingId;
      }

      // The same id name is also bound in the reservations layout; each lookup searches only this
      // rootView's tree, so the two do not interfere.
      id = R.id.swipe_container;
      SwipeRefreshLayout swipeContainer = ViewBindings.findChildViewById(rootView, id);
      if (swipeContainer == null) {
        break missingId;
      }

      id = R.id.textview_no_content;
      TextView textviewNoContent = ViewBindings.findChildViewById(rootView, id);
      if (textviewNoContent == null) {
        break missingId;
      }

      id = R.id.textview_search_result_amount;
      TextView textviewSearchResultAmount = ViewBindings.findChildViewById(rootView, id);
      if (textviewSearchResultAmount == null) {
        break missingId;
      }

      return new FragmentSearchBinding((ConstraintLayout) rootView, appBarLayoutHint,
          constraintLayoutContainer, recyclerviewBookshelf, swipeContainer, textviewNoContent,
          textviewSearchResultAmount);
    }
    // Only reached after a break, so id holds the first view id whose lookup returned null; its
    // resource name goes into the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
