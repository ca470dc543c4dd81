/*
 * Binds the recent_search_item layout, a LinearLayout with an icon and a text view, to typed
 * fields. The inflate overloads inflate and optionally attach the row, then bind looks up both
 * children and builds the binding only if neither is missing.
 */
package be.jalrato.daisyonlineandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import be.jalrato.daisyonlineandroid.R;

public final class RecentSearchItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView recentSearchIcon;

  @NonNull
  public final TextView recentSearchText;

  /**
   * Private; bind is the only caller and passes views it has already checked for null.
   */
  private RecentSearchItemBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView recentSearchIcon, @NonNull TextView recentSearchText) {
    this.rootView = rootView;
    this.recentSearchIcon = recentSearchIcon;
    this.recentSearchText = recentSearchText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecentSearchItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecentSearchItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated against parent but not attached by the inflater, so the returned view is the row
    // root that bind expects; attaching is done next and needs a non-null parent.
    View root = inflater.inflate(R.layout.recent_search_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecentSearchItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The icon is checked before the text, so when both are absent the exception names
    // recent_search_icon.
    missingId: {
      id = R.id.recent_search_icon;
      ImageView recentSearchIcon = ViewBindings.findChildViewById(rootView, id);
      if (recentSearchIcon == null) {
        break missingId;
      }

      id = R.id.recent_search_text;
      TextView recentSearchText = ViewBindings.findChildViewById(rootView, id);
      if (recentSearchText == null) {
        break missingId;
      }

      return new RecentSearchItemBinding((LinearLayout) rootView, recentSearchIcon,
          recentSearchText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
