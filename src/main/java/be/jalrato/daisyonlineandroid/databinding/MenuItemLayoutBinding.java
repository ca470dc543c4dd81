/*
 * Binds the one TextView under announcement_count inside the FrameLayout root of
 * R.layout.menu_item_layout. inflate builds that layout and calls bind, which finds the text view
 * by id or throws an exception carrying its resource name.
 */
package be.jalrato.daisyonlineandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import be.jalrato.daisyonlineandroid.R;

public final class MenuItemLayoutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView announcementCount;

  private MenuItemLayoutBinding(@NonNull FrameLayout rootView,
      @NonNull TextView announcementCount) {
    this.rootView = rootView;
    this.announcementCount = announcementCount;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MenuItemLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates detached, then adds the root to parent only if attachToParent is true, which requires
   * a non-null parent.
   */
  @NonNull
  public static MenuItemLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.menu_item_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * With one required view, the labeled block has two outcomes: the lookup fails and the code
   * below throws, or the root is cast to FrameLayout and returned.
   */
  @NonNull
  public static MenuItemLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.announcement_count;
      TextView announcementCount = ViewBindings.findChildViewById(rootView, id);
      if (announcementCount == null) {
        break missingId;
      }

      return new MenuItemLayoutBinding((FrameLayout) rootView, announcementCount);
    }
    // Always resolves to the name of announcement_count, since it is the only lookup that can
    // break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
