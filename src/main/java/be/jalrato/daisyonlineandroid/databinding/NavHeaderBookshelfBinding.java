/*
 * Binds the nav_header_bookshelf layout, a ConstraintLayout with a server logo image, a server
 * name text and a ToggleButton, to typed fields. inflate builds the tree, optionally adds it to a
 * parent, then calls bind. bind finds the three children by ID in a fixed order and runs the
 * private constructor only after all three are found, so a built instance never holds a null
 * child.
 */
package be.jalrato.daisyonlineandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import be.jalrato.daisyonlineandroid.R;

public final class NavHeaderBookshelfBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageviewServerLogo;

  @NonNull
  public final ToggleButton serverActionButton;

  @NonNull
  public final TextView textviewServerName;

  /**
   * Only bind calls this, and only after all three lookups have succeeded.
   */
  private NavHeaderBookshelfBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imageviewServerLogo, @NonNull ToggleButton serverActionButton,
      @NonNull TextView textviewServerName) {
    this.rootView = rootView;
    this.imageviewServerLogo = imageviewServerLogo;
    this.serverActionButton = serverActionButton;
    this.textviewServerName = textviewServerName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NavHeaderBookshelfBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NavHeaderBookshelfBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives the root layout parameters that fit parent
    // while still returning the header itself for bind; attachToParent with a null parent fails at
    // addView.
    View root = inflater.inflate(R.layout.nav_header_bookshelf, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NavHeaderBookshelfBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each miss breaks out of this block with id set to the missing view's ID; for example, a
    // missing server_action_button ends the search before textview_server_name is tried.
    missingId: {
      id = R.id.imageview_server_logo;
      ImageView imageviewServerLogo = ViewBindings.findChildViewById(rootView, id);
      if (imageviewServerLogo == null) {
        break missingId;
      }

      id = R.id.server_action_button;
      ToggleButton serverActionButton = ViewBindings.findChildViewById(rootView, id);
      if (serverActionButton == null) {
        break missingId;
      }

      id = R.id.textview_server_name;
      TextView textviewServerName = ViewBindings.findChildViewById(rootView, id);
      if (textviewServerName == null) {
        break missingId;
      }

      return new NavHeaderBookshelfBinding((ConstraintLayout) rootView, imageviewServerLogo,
          serverActionButton, textviewServerName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
