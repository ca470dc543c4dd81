/*
 * Keeps typed references to the fragment_epub_reader layout's views under a ConstraintLayout root:
 * a ColibrioReadingSystemView, a Group of navigation controls, five image buttons, a cover image,
 * a progress bar, a SilentSeekBar, a NavigationSpinner, elapsed and total time texts and a
 * toolbar. inflate builds the tree and hands it to bind, which finds the fourteen children by ID
 * in a fixed order. The first child found absent causes a NullPointerException naming it, so a
 * returned binding holds every view. Callers use the public final fields, and getRoot for the
 * root.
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
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.ui.custom.NavigationSpinner;
import be.jalrato.daisyonlineandroid.app.ui.custom.SilentSeekBar;

import com.colibrio.readingsystem.base.ColibrioReadingSystemView;

public final class FragmentEpubReaderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ColibrioReadingSystemView colibrioReadingSystemView;

  /**
   * A ConstraintLayout Group: changing its visibility applies to every view it references, so
   * those controls can be shown or hidden together.
   */
  @NonNull
  public final Group groupAdvancedNavigationControls;

  @NonNull
  public final ImageButton imagebuttonNext;

  @NonNull
  public final ImageButton imagebuttonNextPage;

  @NonNull
  public final ImageButton imagebuttonPlayPause;

  @NonNull
  public final ImageButton imagebuttonPrevious;

  @NonNull
  public final ImageButton imagebuttonPreviousPage;

  @NonNull
  public final ImageView imageviewCover;

  @NonNull
  public final ProgressBar progressbarTotaltime;

  @NonNull
  public final SilentSeekBar seekbarPlayer;

  @NonNull
  public final NavigationSpinner spinnerNavigation;

  @NonNull
  public final TextView textviewElapsedtime;

  @NonNull
  public final TextView textviewTotaltime;

  @NonNull
  public final Toolbar toolbarPlayer;

  /**
   * Private; bind is the only caller and supplies a found view for each parameter.
   */
  private FragmentEpubReaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull ColibrioReadingSystemView colibrioReadingSystemView,
      @NonNull Group groupAdvancedNavigationControls, @NonNull ImageButton imagebuttonNext,
      @NonNull ImageButton imagebuttonNextPage, @NonNull ImageButton imagebuttonPlayPause,
      @NonNull ImageButton imagebuttonPrevious, @NonNull ImageButton imagebuttonPreviousPage,
      @NonNull ImageView imageviewCover, @NonNull ProgressBar progressbarTotaltime,
      @NonNull SilentSeekBar seekbarPlayer, @NonNull NavigationSpinner spinnerNavigation,
      @NonNull TextView textviewElapsedtime, @NonNull TextView textviewTotaltime,
      @NonNull Toolbar toolbarPlayer) {
    this.rootView = rootView;
    this.colibrioReadingSystemView = colibrioReadingSystemView;
    this.groupAdvancedNavigationControls = groupAdvancedNavigationControls;
    this.imagebuttonNext = imagebuttonNext;
    this.imagebuttonNextPage = imagebuttonNextPage;
    this.imagebuttonPlayPause = imagebuttonPlayPause;
    this.imagebuttonPrevious = imagebuttonPrevious;
    this.imagebuttonPreviousPage = imagebuttonPreviousPage;
    this.imageviewCover = imageviewCover;
    this.progressbarTotaltime = progressbarTotaltime;
    this.seekbarPlayer = seekbarPlayer;
    this.spinnerNavigation = spinnerNavigation;
    this.textviewElapsedtime = textviewElapsedtime;
    this.textviewTotaltime = textviewTotaltime;
    this.toolbarPlayer = toolbarPlayer;
  }

  /**
   * Narrows the interface's View return to ConstraintLayout, so no cast is needed by callers.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEpubReaderBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation: with no parent there are no parent-derived layout parameters, and the
    // caller must add the root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEpubReaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is fixed to false so the returned view is the layout's own root, which bind needs.
    // Attachment is then done by hand.
    View root = inflater.inflate(R.layout.fragment_epub_reader, parent, false);
    // A true attachToParent with a null parent makes addView throw a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEpubReaderBinding bind(@NonNull View rootView) {
    // The ID being looked up is kept so a missing view can be named in the exception.
    int id;
    // A null lookup breaks out of this block to the throw below. The return inside runs only after
    // all fourteen lookups succeed.
    missingId: {
      id = R.id.colibrioReadingSystemView;
      // Each typed assignment also checks the found view's class. An element with this ID that is
      // not the expected type throws ClassCastException rather than the missing-view error.
      ColibrioReadingSystemView colibrioReadingSystemView = ViewBindings.findChildViewById(rootView, id);
      if (colibrioReadingSystemView == null) {
        break missingId;
      }

      id = R.id.group_advanced_navigation_controls;
      Group groupAdvancedNavigationControls = ViewBindings.findChildViewById(rootView, id);
      if (groupAdvancedNavigationControls == null) {
        break missingId;
      }

      id = R.id.imagebutton_next;
      ImageButton imagebuttonNext = ViewBindings.findChildViewById(rootView, id);
      if (imagebuttonNext == null) {
        break missingId;
      }

      id = R.id.imagebutton_next_page;
      ImageButton imagebuttonNextPage = ViewBindings.findChildViewById(rootView, id);
      if (imagebuttonNextPage == null) {
        break missingId;
      }

      id = R.id.imagebutton_play_pause;
      ImageButton imagebuttonPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (imagebuttonPlayPause == null) {
        break missingId;
      }

      id = R.id.imagebutton_previous;
      ImageButton imagebuttonPrevious = ViewBindings.findChildViewById(rootView, id);
      if (imagebuttonPrevious == null) {
        break missingId;
      }

      id = R.id.imagebutton_previous_page;
      ImageButton imagebuttonPreviousPage = ViewBindings.findChildViewById(rootView, id);
      if (imagebuttonPreviousPage == null) {
        break missingId;
      }

      id = R.id.imageview_cover;
      ImageView imageviewCover = ViewBindings.findChildViewById(rootView, id);
      if (imageviewCover == null) {
        break missingId;
      }

      id = R.id.progressbar_totaltime;
      ProgressBar progressbarTotaltime = ViewBindings.findChildViewById(rootView, id);
      if (progressbarTotaltime == null) {
        break missingId;
      }

      id = R.id.seekbar_player;
      // The order matters for the message: if seekbar_player and toolbar_player were both missing,
      // the search stops here and reports seekbar_player.
      SilentSeekBar seekbarPlayer = ViewBindings.findChildViewById(rootView, id);
      if (seekbarPlayer == null) {
        break missingId;
      }

      id = R.id.spinner_navigation;
      NavigationSpinner spinnerNavigation = ViewBindings.findChildViewById(rootView, id);
      if (spinnerNavigation == null) {
        break missingId;
      }

      id = R.id.textview_elapsedtime;
      TextView textviewElapsedtime = ViewBindings.findChildViewById(rootView, id);
      if (textviewElapsedtime == null) {
        break missingId;
      }

      id = R.id.textview_totaltime;
      TextView textviewTotaltime = ViewBindings.findChildViewById(rootView, id);
      if (textviewTotaltime == null) {
        break missingId;
      }

      id = R.id.toolbar_player;
      Toolbar toolbarPlayer = ViewBindings.findChildViewById(rootView, id);
      if (toolbarPlayer == null) {
        break missingId;
      }

      // The root is not looked up by ID but cast, so the layout must have a ConstraintLayout at
      // its top or this throws ClassCastException.
      return new FragmentEpubReaderBinding((ConstraintLayout) rootView, colibrioReadingSystemView,
          groupAdvancedNavigationControls, imagebuttonNext, imagebuttonNextPage,
          imagebuttonPlayPause, imagebuttonPrevious, imagebuttonPreviousPage, imageviewCover,
          progressbarTotaltime, seekbarPlayer, spinnerNavigation, textviewElapsedtime,
          textviewTotaltime, toolbarPlayer);
    }
    // id still holds the failed lookup's value and is turned into a package:type/name string.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
