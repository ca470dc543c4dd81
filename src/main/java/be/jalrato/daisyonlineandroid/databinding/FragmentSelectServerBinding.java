/*
 * Binds the server selection layout, a ConstraintLayout root that contains a hint app bar, a
 * guideline, a header, an info button and the server list. Both inflate overloads feed the
 * inflated tree to bind. bind looks up the five children in a fixed order, throws naming the first
 * missing one, and otherwise builds an immutable holder. The root is exposed through getRoot and
 * also through the public constraintLayoutContainer field, and both hold the same object.
 */
package be.jalrato.daisyonlineandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import be.jalrato.daisyonlineandroid.R;

import com.google.android.material.appbar.AppBarLayout;

public final class FragmentSelectServerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayoutHint;

  @NonNull
  public final ConstraintLayout constraintLayoutContainer;

  @NonNull
  public final Guideline guideline;

  /**
   * Typed as plain View, so any view class is accepted under this id; callers needing a specific
   * subclass must cast it themselves.
   */
  @NonNull
  public final View header;

  @NonNull
  public final ImageButton onboardingInfo;

  @NonNull
  public final RecyclerView recyclerviewServerList;

  private FragmentSelectServerBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppBarLayout appBarLayoutHint,
      @NonNull ConstraintLayout constraintLayoutContainer, @NonNull Guideline guideline,
      @NonNull View header, @NonNull ImageButton onboardingInfo,
      @NonNull RecyclerView recyclerviewServerList) {
    this.rootView = rootView;
    this.appBarLayoutHint = appBarLayoutHint;
    this.constraintLayoutContainer = constraintLayoutContainer;
    this.guideline = guideline;
    this.header = header;
    this.onboardingInfo = onboardingInfo;
    this.recyclerviewServerList = recyclerviewServerList;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSelectServerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSelectServerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached and then attached explicitly; a true attachToParent with a null parent
    // throws at addView.
    View root = inflater.inflate(R.layout.fragment_select_server, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSelectServerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.appBarLayout_hint;
      AppBarLayout appBarLayoutHint = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayoutHint == null) {
        break missingId;
      }

      // Uses the root itself instead of a lookup, so id is left unchanged; no failure can be
      // reported for this field, but a root of another type throws ClassCastException.
      ConstraintLayout constraintLayoutContainer = (ConstraintLayout) rootView;

      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.header;
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.onboarding_info;
      ImageButton onboardingInfo = ViewBindings.findChildViewById(rootView, id);
      if (onboardingInfo == null) {
        break missingId;
      }

      id = R.id.recyclerview_serverList;
      RecyclerView recyclerviewServerList = ViewBindings.findChildViewById(rootView, id);
      if (recyclerviewServerList == null) {
        break missingId;
      }

      // Reached only when all five lookups succeeded; rootView and constraintLayoutContainer both
      // receive the same root object.
      return new FragmentSelectServerBinding((ConstraintLayout) rootView, appBarLayoutHint,
          constraintLayoutContainer, guideline, header, onboardingInfo, recyclerviewServerList);
    }
    // id still holds the first id whose lookup failed; getResourceName turns it into a readable
    // name for the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
