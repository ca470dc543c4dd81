/*
 * Keeps typed references to the content discovery layout's list, status text, progress bar and
 * swipe-to-refresh container, all under a FrameLayout root. Both inflate overloads build the view
 * tree and pass it to bind. bind looks up each child by ID and throws a NullPointerException
 * naming the first one not found, so a returned instance has all four references set.
 */
package be.jalrato.daisyonlineandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import be.jalrato.daisyonlineandroid.R;

public final class FragmentContentDiscoveryBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView contentDiscoveryRecyclerview;

  @NonNull
  public final TextView contentDiscoveryStatusTextview;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final SwipeRefreshLayout swipeContainer;

  /**
   * Private, so an instance can only come from bind, after every lookup has returned a view.
   */
  private FragmentContentDiscoveryBinding(@NonNull FrameLayout rootView,
      @NonNull RecyclerView contentDiscoveryRecyclerview,
      @NonNull TextView contentDiscoveryStatusTextview, @NonNull ProgressBar progressBar,
      @NonNull SwipeRefreshLayout swipeContainer) {
    this.rootView = rootView;
    this.contentDiscoveryRecyclerview = contentDiscoveryRecyclerview;
    this.contentDiscoveryStatusTextview = contentDiscoveryStatusTextview;
    this.progressBar = progressBar;
    this.swipeContainer = swipeContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentContentDiscoveryBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no parent-derived layout parameters and is left
    // detached for the caller to add.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentContentDiscoveryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is fixed to false, so the inflater uses parent only to build fitting layout
    // parameters and returns the layout's own root. Attaching happens in the next step, and a true
    // attachToParent with a null parent fails at addView with a NullPointerException.
    View root = inflater.inflate(R.layout.fragment_content_discovery, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentContentDiscoveryBinding bind(@NonNull View rootView) {
    // The ID being looked up is kept so a missing view can be named in the exception.
    int id;
    // Lookups run in a fixed order and the first null breaks out of the block. If both
    // progress_bar and swipe_container are absent, the search stops at progress_bar and only that
    // ID is reported.
    missingId: {
      id = R.id.content_discovery_recyclerview;
      RecyclerView contentDiscoveryRecyclerview = ViewBindings.findChildViewById(rootView, id);
      if (contentDiscoveryRecyclerview == null) {
        break missingId;
      }

      id = R.id.content_discovery_status_textview;
      TextView contentDiscoveryStatusTextview = ViewBindings.findChildViewById(rootView, id);
      if (contentDiscoveryStatusTextview == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.swipe_container;
      SwipeRefreshLayout swipeContainer = ViewBindings.findChildViewById(rootView, id);
      if (swipeContainer == null) {
        break missingId;
      }

      // The layout's root must be a FrameLayout, or this cast throws ClassCastException even
      // though every child was found.
      return new FragmentContentDiscoveryBinding((FrameLayout) rootView,
          contentDiscoveryRecyclerview, contentDiscoveryStatusTextview, progressBar, swipeContainer);
    }
    // id still holds the lookup that failed, and getResourceName turns it into a package:type/name
    // string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
