/*
 * Binds the bookshelf grid item layout to typed fields for its card root and five child views, so
 * callers reach them without looking them up again. Both inflate overloads build the view tree
 * from R.layout.bookshelf_grid_item and pass it to bind. bind finds every child first and only
 * then calls the private constructor. Because of that order, each public field is non-null for the
 * whole life of the binding.
 */
package be.jalrato.daisyonlineandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import be.jalrato.daisyonlineandroid.R;

import com.google.android.material.card.MaterialCardView;

public final class BookshelfGridItemBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final View clickzone;

  @NonNull
  public final ImageButton imagebuttonMenu;

  @NonNull
  public final ImageView imageviewChecked;

  @NonNull
  public final ImageView imageviewCover;

  @NonNull
  public final TextView textviewTitle;

  /**
   * Private so that bind, after every lookup has succeeded, is the only way to get an instance.
   */
  private BookshelfGridItemBinding(@NonNull MaterialCardView rootView, @NonNull View clickzone,
      @NonNull ImageButton imagebuttonMenu, @NonNull ImageView imageviewChecked,
      @NonNull ImageView imageviewCover, @NonNull TextView textviewTitle) {
    this.rootView = rootView;
    this.clickzone = clickzone;
    this.imagebuttonMenu = imagebuttonMenu;
    this.imageviewChecked = imageviewChecked;
    this.imageviewCover = imageviewCover;
    this.textviewTitle = textviewTitle;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static BookshelfGridItemBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent gives the root no container layout params and leaves it unattached; the caller
    // must add getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BookshelfGridItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params that fit it; attachToRoot
    // stays false and attaching is done just below, so attachToParent true requires a non-null
    // parent, which is then called.
    View root = inflater.inflate(R.layout.bookshelf_grid_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BookshelfGridItemBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    missingId: {
      id = R.id.clickzone;
      // The lookup searches beneath rootView, and its result is cast to the declared type on
      // assignment.
      View clickzone = ViewBindings.findChildViewById(rootView, id);
      if (clickzone == null) {
        break missingId;
      }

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

      id = R.id.textview_title;
      TextView textviewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textviewTitle == null) {
        break missingId;
      }

      // Reached only when all five lookups returned views; the root cast is the last step that can
      // fail.
      return new BookshelfGridItemBinding((MaterialCardView) rootView, clickzone, imagebuttonMenu,
          imageviewChecked, imageviewCover, textviewTitle);
    }
    // id still holds the last id tried: if clickzone is found but imagebutton_menu is not, the
    // message ends with the full name "<package>:id/imagebutton_menu", and the later ids are never
    // checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
