/*
 * Binds the content discovery grid item layout to typed fields for its card root and five child
 * views, among them a click zone, a menu button and a menu progress bar. Both inflate overloads
 * build the tree from R.layout.content_discovery_grid_item and delegate to bind. bind resolves
 * each child in a fixed order and calls the private constructor only after all are found, so every
 * public field is non-null for the life of the binding.
 */
package be.jalrato.daisyonlineandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import be.jalrato.daisyonlineandroid.R;

import com.google.android.material.card.MaterialCardView;

public final class ContentDiscoveryGridItemBinding implements ViewBinding {
  /**
   * The layout's root card; bind's unchecked cast to MaterialCardView is what lets getRoot return
   * this type instead of plain View.
   */
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final View clickzone;

  @NonNull
  public final ImageButton imagebuttonMenu;

  @NonNull
  public final ImageView imageviewCover;

  @NonNull
  public final ProgressBar progressbarMenu;

  @NonNull
  public final TextView textviewTitle;

  /**
   * Only bind calls this, after every lookup has succeeded; arguments are passed in the order of
   * the fields.
   */
  private ContentDiscoveryGridItemBinding(@NonNull MaterialCardView rootView,
      @NonNull View clickzone, @NonNull ImageButton imagebuttonMenu,
      @NonNull ImageView imageviewCover, @NonNull ProgressBar progressbarMenu,
      @NonNull TextView textviewTitle) {
    this.rootView = rootView;
    this.clickzone = clickzone;
    this.imagebuttonMenu = imagebuttonMenu;
    this.imageviewCover = imageviewCover;
    this.progressbarMenu = progressbarMenu;
    this.textviewTitle = textviewTitle;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentDiscoveryGridItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so the caller must add getRoot() to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentDiscoveryGridItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the root's layout params, because attachToRoot is false; attaching is
    // done on the next lines and needs parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.content_discovery_grid_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentDiscoveryGridItemBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    missingId: {
      id = R.id.clickzone;
      View clickzone = ViewBindings.findChildViewById(rootView, id);
      if (clickzone == null) {
        break missingId;
      }

      id = R.id.imagebutton_menu;
      ImageButton imagebuttonMenu = ViewBindings.findChildViewById(rootView, id);
      if (imagebuttonMenu == null) {
        break missingId;
      }

      id = R.id.imageview_cover;
      ImageView imageviewCover = ViewBindings.findChildViewById(rootView, id);
      if (imageviewCover == null) {
        break missingId;
      }

      id = R.id.progressbar_menu;
      // The result is cast on assignment, so a view with id progressbar_menu that is not a
      // ProgressBar throws ClassCastException here instead of giving null.
      ProgressBar progressbarMenu = ViewBindings.findChildViewById(rootView, id);
      if (progressbarMenu == null) {
        break missingId;
      }

      id = R.id.textview_title;
      TextView textviewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textviewTitle == null) {
        break missingId;
      }

      // Reached only when all five lookups found views; the root cast comes last.
      return new ContentDiscoveryGridItemBinding((MaterialCardView) rootView, clickzone,
          imagebuttonMenu, imageviewCover, progressbarMenu, textviewTitle);
    }
    // id holds the id that failed: if clickzone, imagebutton_menu and imageview_cover are found
    // but progressbar_menu is not, the message ends with id/progressbar_menu and textview_title is
    // not checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
