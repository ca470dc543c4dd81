/*
 * Binds the fragment_local_bookshelf layout to typed fields. inflate builds the view tree from
 * that layout and passes its root to bind. bind looks up five child views by id and either wraps
 * them with the root in a new instance or throws, naming the first id it could not find. Callers
 * then reach views through the final fields and getRoot, and nothing is looked up again after
 * construction.
 */
package be.jalrato.daisyonlineandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import be.jalrato.daisyonlineandroid.R;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class FragmentLocalBookshelfBinding implements ViewBinding {
  /**
   * The inflated layout root, kept private and exposed only through getRoot with its concrete
   * FrameLayout type.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FloatingActionButton buttonAddDirectories;

  @NonNull
  public final FloatingActionButton buttonAddFiles;

  @NonNull
  public final RecyclerView recyclerviewBookshelf;

  @NonNull
  public final SwipeRefreshLayout swipeContainer;

  @NonNull
  public final TextView textviewNoContent;

  /**
   * Private, so every instance comes from bind, which has already checked that no view argument is
   * null.
   */
  private FragmentLocalBookshelfBinding(@NonNull FrameLayout rootView,
      @NonNull FloatingActionButton buttonAddDirectories,
      @NonNull FloatingActionButton buttonAddFiles, @NonNull RecyclerView recyclerviewBookshelf,
      @NonNull SwipeRefreshLayout swipeContainer, @NonNull TextView textviewNoContent) {
    this.rootView = rootView;
    this.buttonAddDirectories = buttonAddDirectories;
    this.buttonAddFiles = buttonAddFiles;
    this.recyclerviewBookshelf = recyclerviewBookshelf;
    this.swipeContainer = swipeContainer;
    this.textviewNoContent = textviewNoContent;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLocalBookshelfBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for the three-argument form with no parent and no attaching, so the root gets no
    // layout parameters from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLocalBookshelfBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout parameters for the root.
    // Attaching is always false here and done separately below, because with attaching on the
    // inflater would return the parent rather than the layout's own top view.
    View root = inflater.inflate(R.layout.fragment_local_bookshelf, parent, false);
    // A true attachToParent needs a non-null parent, since addView is then called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLocalBookshelfBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id for the error message.
    int id;
    // The order of lookups decides which id is reported when several are missing: the two buttons
    // first, then the recycler view, the swipe container and the text view.
    missingId: {
      id = R.id.button_add_directories;
      FloatingActionButton buttonAddDirectories = ViewBindings.findChildViewById(rootView, id);
      if (buttonAddDirectories == null) {
        break missingId;
      }

      id = R.id.button_add_files;
      FloatingActionButton buttonAddFiles = ViewBindings.findChildViewById(rootView, id);
      if (buttonAddFiles == null) {
        break missingId;
      }

      id = R.id.recyclerview_bookshelf;
      RecyclerView recyclerviewBookshelf = ViewBindings.findChildViewById(rootView, id);
      if (recyclerviewBookshelf == null) {
        break missingId;
      }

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

      // The root is cast to FrameLayout, so a layout whose top view is another class fails here
      // with ClassCastException even after all five lookups succeed.
      return new FragmentLocalBookshelfBinding((FrameLayout) rootView, buttonAddDirectories,
          buttonAddFiles, recyclerviewBookshelf, swipeContainer, textviewNoContent);
    }
    // Reached only through a break, so id holds the id of the first missing view. For example, if
    // button_add_files is absent, the message ends with that id's resource name in
    // package:type/entry form, even if later views are missing too.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
