/*
 * Keeps references to the seven child views of one local bookshelf list row, whose root is a
 * MaterialCardView. Instances come only from inflate or bind, because the constructor is private.
 * inflate builds R.layout.local_bookshelf_list_item and hands the root to bind. bind resolves each
 * child by id and returns a holder only when every one is present; otherwise it throws with the
 * name of the first id it could not find.
 */
package be.jalrato.daisyonlineandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.ui.custom.LabeledProgressBar;

import com.google.android.material.card.MaterialCardView;

public final class LocalBookshelfListItemBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ImageButton imagebuttonMenu;

  @NonNull
  public final ImageView imageviewChecked;

  @NonNull
  public final ImageView imageviewCover;

  @NonNull
  public final FrameLayout menuContainer;

  /**
   * Declared with the app's LabeledProgressBar type, so the view under progressbar_readingProgress
   * must be that class or a subclass, or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final LabeledProgressBar progressbarReadingProgress;

  @NonNull
  public final TextView textviewAuthor;

  @NonNull
  public final TextView textviewTitle;

  /**
   * Stores references only; bind has already checked that each one is non-null.
   */
  private LocalBookshelfListItemBinding(@NonNull MaterialCardView rootView,
      @NonNull ImageButton imagebuttonMenu, @NonNull ImageView imageviewChecked,
      @NonNull ImageView imageviewCover, @NonNull FrameLayout menuContainer,
      @NonNull LabeledProgressBar progressbarReadingProgress, @NonNull TextView textviewAuthor,
      @NonNull TextView textviewTitle) {
    this.rootView = rootView;
    this.imagebuttonMenu = imagebuttonMenu;
    this.imageviewChecked = imageviewChecked;
    this.imageviewCover = imageviewCover;
    this.menuContainer = menuContainer;
    this.progressbarReadingProgress = progressbarReadingProgress;
    this.textviewAuthor = textviewAuthor;
    this.textviewTitle = textviewTitle;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  /**
   * Same as inflate(inflater, null, false): no parent and nothing attached, so the caller adds
   * getRoot() wherever it is needed.
   */
  @NonNull
  public static LocalBookshelfListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LocalBookshelfListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed here even when attaching, so the addView below is the only attach step;
    // parent must then be non-null.
    View root = inflater.inflate(R.layout.local_bookshelf_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LocalBookshelfListItemBinding bind(@NonNull View rootView) {
    // Seven lookups in the order shown, with id updated before each one, so after a break it names
    // the view that was not found. Example: if menu_container is missing, the first three lookups
    // succeed, the fourth breaks with id equal to R.id.menu_container, and the progress bar,
    // author and title are never searched for.
    int id;
    missingId: {
      id = R.id.imagebutton_menu;
      ImageButton imagebuttonMenu = ViewBindings.findChildViewById(rootView, id);
      if (imagebuttonMenu == null) {
        break missingId;
      }

      id = R.id.imageview_checked;
      ImageView imageviewChecked = ViewBindings.findChildViewById(rootView, id);
      if (imageviewChecked == null) {
        break missingId;
      }

      id = R.id.imageview_cover;
      ImageView imageviewCover = ViewBindings.findChildViewById(rootView, id);
      if (imageviewCover == null) {
        break missingId;
      }

      id = R.id.menu_container;
      FrameLayout menuContainer = ViewBindings.findChildViewById(rootView, id);
      if (menuContainer == null) {
        break missingId;
      }

      id = R.id.progressbar_readingProgress;
      LabeledProgressBar progressbarReadingProgress = ViewBindings.findChildViewById(rootView, id);
      if (progressbarReadingProgress == null) {
        break missingId;
      }

      id = R.id.textview_author;
      TextView textviewAuthor = ViewBindings.findChildViewById(rootView, id);
      if (textviewAuthor == null) {
        break missingId;
      }

      id = R.id.textview_title;
      TextView textviewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textviewTitle == null) {
        break missingId;
      }

      // The cast to MaterialCardView runs only here, after all seven children were found, so a
      // root of the wrong type fails with ClassCastException rather than a missing-id error.
      return new LocalBookshelfListItemBinding((MaterialCardView) rootView, imagebuttonMenu,
          imageviewChecked, imageviewCover, menuContainer, progressbarReadingProgress,
          textviewAuthor, textviewTitle);
    }
    // Reached only by a break; the message carries the resource name of the id that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
