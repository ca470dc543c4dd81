/*
 * Binds the bookshelf list item layout to typed fields for its card root and fourteen child views,
 * among them a LabeledProgressBar and text views for author, book type and expiration date.
 * inflate builds the tree from R.layout.bookshelf_list_item and passes it to bind. bind looks up
 * the children one at a time in the same order as the constructor parameters and builds the
 * binding only if every lookup succeeds. Each public field is therefore non-null once an instance
 * exists. The instance keeps no state beyond these final references.
 */
package be.jalrato.daisyonlineandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.ui.custom.LabeledProgressBar;

import com.google.android.material.card.MaterialCardView;

public final class BookshelfListItemBinding implements ViewBinding {
  /**
   * The card at the layout's root; getRoot returns it with its concrete type, and bind casts to it
   * without checking.
   */
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ImageButton imagebuttonMenu;

  @NonNull
  public final ImageView imageviewBooktype;

  @NonNull
  public final ImageView imageviewBooktypeAudio;

  @NonNull
  public final ImageView imageviewChecked;

  @NonNull
  public final ImageView imageviewCover;

  @NonNull
  public final ImageView imageviewSource;

  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final FrameLayout menuContainer;

  @NonNull
  public final LabeledProgressBar progressbarReadingProgress;

  @NonNull
  public final TextView textviewAuthor;

  @NonNull
  public final TextView textviewBookType;

  @NonNull
  public final TextView textviewExpirationDate;

  @NonNull
  public final TextView textviewLabelExpirationDate;

  @NonNull
  public final TextView textviewTitle;

  /**
   * Reached only from bind once all fourteen views are found. The argument order must match bind's
   * call exactly, because several parameters share a type, ImageView five times and TextView five
   * times, so a swap would still compile but point fields at the wrong views.
   */
  private BookshelfListItemBinding(@NonNull MaterialCardView rootView,
      @NonNull ImageButton imagebuttonMenu, @NonNull ImageView imageviewBooktype,
      @NonNull ImageView imageviewBooktypeAudio, @NonNull ImageView imageviewChecked,
      @NonNull ImageView imageviewCover, @NonNull ImageView imageviewSource,
      @NonNull LinearLayout linearLayout, @NonNull FrameLayout menuContainer,
      @NonNull LabeledProgressBar progressbarReadingProgress, @NonNull TextView textviewAuthor,
      @NonNull TextView textviewBookType, @NonNull TextView textviewExpirationDate,
      @NonNull TextView textviewLabelExpirationDate, @NonNull TextView textviewTitle) {
    this.rootView = rootView;
    this.imagebuttonMenu = imagebuttonMenu;
    this.imageviewBooktype = imageviewBooktype;
    this.imageviewBooktypeAudio = imageviewBooktypeAudio;
    this.imageviewChecked = imageviewChecked;
    this.imageviewCover = imageviewCover;
    this.imageviewSource = imageviewSource;
    this.linearLayout = linearLayout;
    this.menuContainer = menuContainer;
    this.progressbarReadingProgress = progressbarReadingProgress;
    this.textviewAuthor = textviewAuthor;
    this.textviewBookType = textviewBookType;
    this.textviewExpirationDate = textviewExpirationDate;
    this.textviewLabelExpirationDate = textviewLabelExpirationDate;
    this.textviewTitle = textviewTitle;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static BookshelfListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as calling the three-argument form with a null parent and attachToParent false; the
    // caller attaches the root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BookshelfListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only, because attachToRoot is false here; a true
    // attachToParent with a null parent fails on the addView call below.
    View root = inflater.inflate(R.layout.bookshelf_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BookshelfListItemBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    missingId: {
      // Lookups run in the order of the constructor parameters. When several ids are absent, the
      // first absent one in this sequence is the one reported.
      id = R.id.imagebutton_menu;
      // The found view is cast to the declared type on assignment, so a view with this id of a
      // different class throws ClassCastException instead of giving null.
      ImageButton imagebuttonMenu = ViewBindings.findChildViewById(rootView, id);
      if (imagebuttonMenu == null) {
        break missingId;
      }

      id = R.id.imageview_booktype;
      ImageView imageviewBooktype = ViewBindings.findChildViewById(rootView, id);
      if (imageviewBooktype == null) {
        break missingId;
      }

      id = R.id.imageview_booktype_audio;
      ImageView imageviewBooktypeAudio = ViewBindings.findChildViewById(rootView, id);
      if (imageviewBooktypeAudio == null) {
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

      id = R.id.imageview_source;
      ImageView imageviewSource = ViewBindings.findChildViewById(rootView, id);
      if (imageviewSource == null) {
        break missingId;
      }

      id = R.id.linearLayout;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.menu_container;
      FrameLayout menuContainer = ViewBindings.findChildViewById(rootView, id);
      if (menuContainer == null) {
        break missingId;
      }

      id = R.id.progressbar_readingProgress;
      // Typed to the app's LabeledProgressBar, so the layout must hold that class under this id
      // for the assignment to succeed.
      LabeledProgressBar progressbarReadingProgress = ViewBindings.findChildViewById(rootView, id);
      if (progressbarReadingProgress == null) {
        break missingId;
      }

      id = R.id.textview_author;
      TextView textviewAuthor = ViewBindings.findChildViewById(rootView, id);
      if (textviewAuthor == null) {
        break missingId;
      }

      id = R.id.textview_book_type;
      TextView textviewBookType = ViewBindings.findChildViewById(rootView, id);
      if (textviewBookType == null) {
        break missingId;
      }

      id = R.id.textview_expiration_date;
      TextView textviewExpirationDate = ViewBindings.findChildViewById(rootView, id);
      if (textviewExpirationDate == null) {
        break missingId;
      }

      id = R.id.textview_label_expiration_date;
      TextView textviewLabelExpirationDate = ViewBindings.findChildViewById(rootView, id);
      if (textviewLabelExpirationDate == null) {
        break missingId;
      }

      id = R.id.textview_title;
      TextView textviewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textviewTitle == null) {
        break missingId;
      }

      // Runs only after every lookup above has returned a view; the MaterialCardView cast on the
      // root is done last.
      return new BookshelfListItemBinding((MaterialCardView) rootView, imagebuttonMenu,
          imageviewBooktype, imageviewBooktypeAudio, imageviewChecked, imageviewCover,
          imageviewSource, linearLayout, menuContainer, progressbarReadingProgress, textviewAuthor,
          textviewBookType, textviewExpirationDate, textviewLabelExpirationDate, textviewTitle);
    }
    // Example: if imageview_source and textview_title are both missing, the search stops at
    // imageview_source, the sixth lookup. id then holds R.id.imageview_source, the message names
    // only that id, and textview_title is never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
