/*
 * Binds the nav_header_reader layout, a ConstraintLayout with a cover image and title and author
 * text views, to typed fields. Either inflate overload inflates the layout and delegates to bind,
 * which checks the three children in order and builds the binding only when all are found.
 */
package be.jalrato.daisyonlineandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import be.jalrato.daisyonlineandroid.R;

public final class NavHeaderReaderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageviewCover;

  /**
   * The view found under textview_author must be an AppCompatTextView, or the assignment in bind
   * fails with a cast error.
   */
  @NonNull
  public final AppCompatTextView textviewAuthor;

  @NonNull
  public final AppCompatTextView textviewTitle;

  private NavHeaderReaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imageviewCover, @NonNull AppCompatTextView textviewAuthor,
      @NonNull AppCompatTextView textviewTitle) {
    this.rootView = rootView;
    this.imageviewCover = imageviewCover;
    this.textviewAuthor = textviewAuthor;
    this.textviewTitle = textviewTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NavHeaderReaderBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: nothing is attached and the root carries no layout parameters from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NavHeaderReaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.nav_header_reader, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NavHeaderReaderBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The first null lookup ends the block with id naming that view; for example, if only
    // textview_title is absent, the two earlier lookups succeed and the message names
    // textview_title.
    missingId: {
      id = R.id.imageview_cover;
      ImageView imageviewCover = ViewBindings.findChildViewById(rootView, id);
      if (imageviewCover == null) {
        break missingId;
      }

      id = R.id.textview_author;
      AppCompatTextView textviewAuthor = ViewBindings.findChildViewById(rootView, id);
      if (textviewAuthor == null) {
        break missingId;
      }

      id = R.id.textview_title;
      AppCompatTextView textviewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textviewTitle == null) {
        break missingId;
      }

      return new NavHeaderReaderBinding((ConstraintLayout) rootView, imageviewCover, textviewAuthor,
          textviewTitle);
    }
    // Resolves the ID to its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
