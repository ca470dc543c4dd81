/*
 * Binds the reservations screen layout: a RelativeLayout root that holds a reservations list, a
 * status text view and a swipe-to-refresh container. Both inflate overloads end in bind, which
 * looks up the three children by id in a fixed order. It stops at the first one missing and throws
 * with that view's resource name. Otherwise it returns an immutable holder whose root is reached
 * through getRoot.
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

public final class FragmentReservationsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RecyclerView recyclerviewReservations;

  @NonNull
  public final TextView reservationsStatusTextview;

  @NonNull
  public final SwipeRefreshLayout swipeContainer;

  private FragmentReservationsBinding(@NonNull RelativeLayout rootView,
      @NonNull RecyclerView recyclerviewReservations,
      @NonNull TextView reservationsStatusTextview,
      @NonNull SwipeRefreshLayout swipeContainer) {
    this.rootView = rootView;
    this.recyclerviewReservations = recyclerviewReservations;
    this.reservationsStatusTextview = reservationsStatusTextview;
    this.swipeContainer = swipeContainer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentReservationsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentReservationsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so root is the layout's own top view. When attachToParent is
    // true, parent must be non-null for the addView below.
    View root = inflater.inflate(R.layout.fragment_reservations, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentReservationsBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so breaking out of this block leaves it holding the id of the
    // view that was not found; the three lookups run in order and only the first failure is
    // reported.
    missingId: {
      id = R.id.recyclerview_reservations;
      RecyclerView recyclerviewReservations = ViewBindings.findChildViewById(rootView, id);
      if (recyclerviewReservations == null) {
        break missingId;
      }

      id = R.id.reservations_status_textview;
      TextView reservationsStatusTextview = ViewBindings.findChildViewById(rootView, id);
      if (reservationsStatusTextview == null) {
        break missingId;
      }

      id = R.id.swipe_container;
      SwipeRefreshLayout swipeContainer = ViewBindings.findChildViewById(rootView, id);
      if (swipeContainer == null) {
        break missingId;
      }

      // Reached only when all three views were found. The cast requires the layout's root to be a
      // RelativeLayout.
      return new FragmentReservationsBinding((RelativeLayout) rootView, recyclerviewReservations,
          reservationsStatusTextview, swipeContainer);
    }
    // getResourceName turns the numeric id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
