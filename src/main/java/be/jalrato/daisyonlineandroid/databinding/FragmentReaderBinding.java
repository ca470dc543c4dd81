/*
 * Gives callers typed, ready-made references to the views of the reader screen layout, so they
 * need no repeated id lookups. Callers either inflate the layout through one of the two inflate
 * overloads or pass an already inflated tree to bind. Both paths end in bind, which finds every
 * required child by id and hands them all to the private constructor. Every field is final and set
 * once, and the root is reached only through getRoot. If any one required view is absent, bind
 * creates no binding and throws instead.
 */
package be.jalrato.daisyonlineandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.ui.custom.DaisyReaderWebView;
import be.jalrato.daisyonlineandroid.app.ui.custom.NavigationSpinner;
import be.jalrato.daisyonlineandroid.app.ui.custom.SilentSeekBar;

/**
 * Implementing ViewBinding lets code that only knows the interface still reach the root through
 * getRoot.
 */
public final class FragmentReaderBinding implements ViewBinding {
  /**
   * Stored as RelativeLayout because bind casts the inflated root to that type; it is private and
   * exposed only through getRoot.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * A ConstraintLayout Group applies visibility changes to every view it references, so callers
   * can show or hide that whole set of controls with one call.
   */
  @NonNull
  public final Group groupAdvancedNavigationControls;

  /**
   * Guidelines show nothing themselves, but bind still requires all four, so removing any of them
   * from the layout makes binding fail.
   */
  @NonNull
  public final Guideline guidelineBottom;

  @NonNull
  public final Guideline guidelineLeft;

  @NonNull
  public final Guideline guidelineRight;

  @NonNull
  public final Guideline guidelineTop;

  @NonNull
  public final ImageButton imagebuttonNext;

  @NonNull
  public final ImageButton imagebuttonPlayPause;

  @NonNull
  public final ImageButton imagebuttonPrevious;

  @NonNull
  public final ImageButton imagebuttonTapDown;

  @NonNull
  public final ImageButton imagebuttonTapNext;

  @NonNull
  public final ImageButton imagebuttonTapPlayPause;

  @NonNull
  public final ImageButton imagebuttonTapPrevious;

  @NonNull
  public final ImageButton imagebuttonTapUp;

  @NonNull
  public final ImageView imageviewCover;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ProgressBar progressbarTotaltime;

  /**
   * The field has the app's own SilentSeekBar type, so the layout must declare that class or a
   * subclass under this id, or the assignment in bind throws ClassCastException; the same holds
   * for spinnerNavigation and webviewPlayer.
   */
  @NonNull
  public final SilentSeekBar seekbarPlayer;

  @NonNull
  public final NavigationSpinner spinnerNavigation;

  @NonNull
  public final TextView tapZonesNavigationLevel;

  @NonNull
  public final TextView textviewElapsedtime;

  @NonNull
  public final TextView textviewTotaltime;

  @NonNull
  public final Toolbar toolbarPlayer;

  @NonNull
  public final DaisyReaderWebView webviewPlayer;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null;
   * the constructor itself checks nothing and only stores the references.
   */
  private FragmentReaderBinding(@NonNull RelativeLayout rootView,
      @NonNull Group groupAdvancedNavigationControls, @NonNull Guideline guidelineBottom,
      @NonNull Guideline guidelineLeft, @NonNull Guideline guidelineRight,
      @NonNull Guideline guidelineTop, @NonNull ImageButton imagebuttonNext,
      @NonNull ImageButton imagebuttonPlayPause, @NonNull ImageButton imagebuttonPrevious,
      @NonNull ImageButton imagebuttonTapDown, @NonNull ImageButton imagebuttonTapNext,
      @NonNull ImageButton imagebuttonTapPlayPause, @NonNull ImageButton imagebuttonTapPrevious,
      @NonNull ImageButton imagebuttonTapUp, @NonNull ImageView imageviewCover,
      @NonNull ProgressBar progressBar, @NonNull ProgressBar progressbarTotaltime,
      @NonNull SilentSeekBar seekbarPlayer, @NonNull NavigationSpinner spinnerNavigation,
      @NonNull TextView tapZonesNavigationLevel, @NonNull TextView textviewElapsedtime,
      @NonNull TextView textviewTotaltime, @NonNull Toolbar toolbarPlayer,
      @NonNull DaisyReaderWebView webviewPlayer) {
    this.rootView = rootView;
    this.groupAdvancedNavigationControls = groupAdvancedNavigationControls;
    this.guidelineBottom = guidelineBottom;
    this.guidelineLeft = guidelineLeft;
    this.guidelineRight = guidelineRight;
    this.guidelineTop = guidelineTop;
    this.imagebuttonNext = imagebuttonNext;
    this.imagebuttonPlayPause = imagebuttonPlayPause;
    this.imagebuttonPrevious = imagebuttonPrevious;
    this.imagebuttonTapDown = imagebuttonTapDown;
    this.imagebuttonTapNext = imagebuttonTapNext;
    this.imagebuttonTapPlayPause = imagebuttonTapPlayPause;
    this.imagebuttonTapPrevious = imagebuttonTapPrevious;
    this.imagebuttonTapUp = imagebuttonTapUp;
    this.imageviewCover = imageviewCover;
    this.progressBar = progressBar;
    this.progressbarTotaltime = progressbarTotaltime;
    this.seekbarPlayer = seekbarPlayer;
    this.spinnerNavigation = spinnerNavigation;
    this.tapZonesNavigationLevel = tapZonesNavigationLevel;
    this.textviewElapsedtime = textviewElapsedtime;
    this.textviewTotaltime = textviewTotaltime;
    this.toolbarPlayer = toolbarPlayer;
    this.webviewPlayer = webviewPlayer;
  }

  /**
   * The covariant return type lets callers use RelativeLayout methods on the root without casting.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the inflated root gets no LayoutParams from a container and stays detached.
   */
  @NonNull
  public static FragmentReaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false; with true and a null parent, the addView
   * call throws.
   */
  @NonNull
  public static FragmentReaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false, even when attaching: parent still supplies the
    // root's LayoutParams, and root stays the layout's own top view rather than becoming parent.
    View root = inflater.inflate(R.layout.fragment_reader, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after attachment, so if a view is missing, the root is already in parent when
    // bind throws.
    return bind(root);
  }

  /**
   * Before each lookup, id is set to the id about to be searched. When a lookup returns null, the
   * break leaves the labeled block with id still naming that view. Views are checked in the order
   * written, so only the first absent one is reported: if guideline_left and imageview_cover are
   * both absent, the message names guideline_left.
   */
  @NonNull
  public static FragmentReaderBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.group_advanced_navigation_controls;
      // The result is cast to the local variable's declared type, so a view of another class under
      // this id throws ClassCastException.
      Group groupAdvancedNavigationControls = ViewBindings.findChildViewById(rootView, id);
      if (groupAdvancedNavigationControls == null) {
        break missingId;
      }

      id = R.id.guideline_bottom;
      Guideline guidelineBottom = ViewBindings.findChildViewById(rootView, id);
      if (guidelineBottom == null) {
        break missingId;
      }

      id = R.id.guideline_left;
      Guideline guidelineLeft = ViewBindings.findChildViewById(rootView, id);
      if (guidelineLeft == null) {
        break missingId;
      }

      id = R.id.guideline_right;
      Guideline guidelineRight = ViewBindings.findChildViewById(rootView, id);
      if (guidelineRight == null) {
        break missingId;
      }

      id = R.id.guideline_top;
      Guideline guidelineTop = ViewBindings.findChildViewById(rootView, id);
      if (guidelineTop == null) {
        break missingId;
      }

      id = R.id.imagebutton_next;
      ImageButton imagebuttonNext = ViewBindings.findChildViewById(rootView, id);
      if (imagebuttonNext == null) {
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

      id = R.id.imagebutton_tap_down;
      ImageButton imagebuttonTapDown = ViewBindings.findChildViewById(rootView, id);
      if (imagebuttonTapDown == null) {
        break missingId;
      }

      id = R.id.imagebutton_tap_next;
      ImageButton imagebuttonTapNext = ViewBindings.findChildViewById(rootView, id);
      if (imagebuttonTapNext == null) {
        break missingId;
      }

      id = R.id.imagebutton_tap_play_pause;
      ImageButton imagebuttonTapPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (imagebuttonTapPlayPause == null) {
        break missingId;
      }

      id = R.id.imagebutton_tap_previous;
      ImageButton imagebuttonTapPrevious = ViewBindings.findChildViewById(rootView, id);
      if (imagebuttonTapPrevious == null) {
        break missingId;
      }

      id = R.id.imagebutton_tap_up;
      ImageButton imagebuttonTapUp = ViewBindings.findChildViewById(rootView, id);
      if (imagebuttonTapUp == null) {
        break missingId;
      }

      id = R.id.imageview_cover;
      ImageView imageviewCover = ViewBindings.findChildViewById(rootView, id);
      if (imageviewCover == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progressbar_totaltime;
      ProgressBar progressbarTotaltime = ViewBindings.findChildViewById(rootView, id);
      if (progressbarTotaltime == null) {
        break missingId;
      }

      id = R.id.seekbar_player;
      SilentSeekBar seekbarPlayer = ViewBindings.findChildViewById(rootView, id);
      if (seekbarPlayer == null) {
        break missingId;
      }

      id = R.id.spinner_navigation;
      NavigationSpinner spinnerNavigation = ViewBindings.findChildViewById(rootView, id);
      if (spinnerNavigation == null) {
        break missingId;
      }

      id = R.id.tap_zones_navigation_level;
      TextView tapZonesNavigationLevel = ViewBindings.findChildViewById(rootView, id);
      if (tapZonesNavigationLevel == null) {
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

      id = R.id.webview_player;
      DaisyReaderWebView webviewPlayer = ViewBindings.findChildViewById(rootView, id);
      if (webviewPlayer == null) {
        break missingId;
      }

      // Reached only after all 23 lookups have succeeded. The layout's top element must be a
      // RelativeLayout, or this cast throws.
      return new FragmentReaderBinding((RelativeLayout) rootView, groupAdvancedNavigationControls,
          guidelineBottom, guidelineLeft, guidelineRight, guidelineTop, imagebuttonNext,
          imagebuttonPlayPause, imagebuttonPrevious, imagebuttonTapDown, imagebuttonTapNext,
          imagebuttonTapPlayPause, imagebuttonTapPrevious, imagebuttonTapUp, imageviewCover,
          progressBar, progressbarTotaltime, seekbarPlayer, spinnerNavigation,
          tapZonesNavigationLevel, textviewElapsedtime, textviewTotaltime, toolbarPlayer,
          webviewPlayer);
    }
    // Turns the numeric id left in id into its package:type/entry resource name, so the message is
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    // The binding is never returned with missing views; the caller gets this exception instead.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
