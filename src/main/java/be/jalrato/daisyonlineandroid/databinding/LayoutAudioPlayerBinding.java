/*
 * Holds direct references to the audio player screen's views, so callers reach the seek bar,
 * playback buttons, time labels, cover and navigation spinner without doing their own id lookups.
 * The constructor is private, so instances come only from inflate or bind. inflate builds
 * R.layout.layout_audio_player and hands its root to bind. bind finds each required child by id in
 * a fixed order, then either builds the holder with every view found or throws for the first one
 * that is absent. All references are final, so a holder stays tied to the one view tree it was
 * bound to.
 */
package be.jalrato.daisyonlineandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.ui.custom.NavigationSpinner;

public final class LayoutAudioPlayerBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind stores the same RelativeLayout here and in audioPlayer, so both
   * fields point to one view.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Not looked up by id: bind casts the root view itself into this field, so it always equals
   * getRoot().
   */
  @NonNull
  public final RelativeLayout audioPlayer;

  @NonNull
  public final ProgressBar audioPlayerDurationProgressbar;

  @NonNull
  public final RelativeLayout audioPlayerExtraControls;

  @NonNull
  public final ImageView background;

  @NonNull
  public final AppCompatImageButton bookmarks;

  @NonNull
  public final RelativeLayout centerContainer;

  @NonNull
  public final ImageView cover;

  @NonNull
  public final TextView elapsedtime;

  @NonNull
  public final AppCompatImageButton forward;

  @NonNull
  public final AppCompatImageButton play;

  @NonNull
  public final LinearLayout playbackControls;

  @NonNull
  public final AppCompatButton playbackSpeed;

  @NonNull
  public final AppCompatImageButton rewind;

  @NonNull
  public final AppCompatSeekBar seekbar;

  @NonNull
  public final RelativeLayout seekbarContainer;

  @NonNull
  public final AppCompatImageButton sleeptimer;

  @NonNull
  public final NavigationSpinner spinnerAudioPlayerNavigation;

  @NonNull
  public final TextView totaltime;

  /**
   * Only stores references; bind checks that each view exists before it calls this, and bind is
   * the only caller because the constructor is private.
   */
  private LayoutAudioPlayerBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout audioPlayer, @NonNull ProgressBar audioPlayerDurationProgressbar,
      @NonNull RelativeLayout audioPlayerExtraControls, @NonNull ImageView background,
      @NonNull AppCompatImageButton bookmarks, @NonNull RelativeLayout centerContainer,
      @NonNull ImageView cover, @NonNull TextView elapsedtime, @NonNull AppCompatImageButton forward,
      @NonNull AppCompatImageButton play, @NonNull LinearLayout playbackControls,
      @NonNull AppCompatButton playbackSpeed, @NonNull AppCompatImageButton rewind,
      @NonNull AppCompatSeekBar seekbar, @NonNull RelativeLayout seekbarContainer,
      @NonNull AppCompatImageButton sleeptimer,
      @NonNull NavigationSpinner spinnerAudioPlayerNavigation, @NonNull TextView totaltime) {
    this.rootView = rootView;
    this.audioPlayer = audioPlayer;
    this.audioPlayerDurationProgressbar = audioPlayerDurationProgressbar;
    this.audioPlayerExtraControls = audioPlayerExtraControls;
    this.background = background;
    this.bookmarks = bookmarks;
    this.centerContainer = centerContainer;
    this.cover = cover;
    this.elapsedtime = elapsedtime;
    this.forward = forward;
    this.play = play;
    this.playbackControls = playbackControls;
    this.playbackSpeed = playbackSpeed;
    this.rewind = rewind;
    this.seekbar = seekbar;
    this.seekbarContainer = seekbarContainer;
    this.sleeptimer = sleeptimer;
    this.spinnerAudioPlayerNavigation = spinnerAudioPlayerNavigation;
    this.totaltime = totaltime;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Same as inflate(inflater, null, false): with no parent, the root gets no layout params from a
   * container and is not attached, so the caller must add getRoot() to a hierarchy itself.
   */
  @NonNull
  public static LayoutAudioPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Always inflates detached and, when attachToParent is true, attaches the root afterwards with
   * addView. parent is still passed to inflate so the root's layout params are built for that
   * container. attachToParent true requires a non-null parent, because addView is called on it.
   */
  @NonNull
  public static LayoutAudioPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_audio_player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Casts rootView to RelativeLayout before any lookup, so a root of another type fails with
   * ClassCastException before any id is checked. Each child is then searched for among rootView's
   * descendants, and each result is cast to its declared type when it is assigned.
   */
  @NonNull
  public static LayoutAudioPlayerBinding bind(@NonNull View rootView) {
    RelativeLayout audioPlayer = (RelativeLayout) rootView;

    // id is set before every lookup, so when a lookup breaks out of the block it still holds the
    // failed id, and later ids are never tried. Example: if the layout lacks the bookmarks view,
    // the three lookups before it succeed, id equals R.id.bookmarks at the break, and the error
    // message names that entry.
    int id;
    missingId: {
      id = R.id.audio_player_duration_progressbar;
      ProgressBar audioPlayerDurationProgressbar = ViewBindings.findChildViewById(rootView, id);
      if (audioPlayerDurationProgressbar == null) {
        break missingId;
      }

      id = R.id.audio_player_extra_controls;
      RelativeLayout audioPlayerExtraControls = ViewBindings.findChildViewById(rootView, id);
      if (audioPlayerExtraControls == null) {
        break missingId;
      }

      id = R.id.background;
      ImageView background = ViewBindings.findChildViewById(rootView, id);
      if (background == null) {
        break missingId;
      }

      id = R.id.bookmarks;
      AppCompatImageButton bookmarks = ViewBindings.findChildViewById(rootView, id);
      if (bookmarks == null) {
        break missingId;
      }

      id = R.id.center_container;
      RelativeLayout centerContainer = ViewBindings.findChildViewById(rootView, id);
      if (centerContainer == null) {
        break missingId;
      }

      id = R.id.cover;
      ImageView cover = ViewBindings.findChildViewById(rootView, id);
      if (cover == null) {
        break missingId;
      }

      id = R.id.elapsedtime;
      TextView elapsedtime = ViewBindings.findChildViewById(rootView, id);
      if (elapsedtime == null) {
        break missingId;
      }

      id = R.id.forward;
      AppCompatImageButton forward = ViewBindings.findChildViewById(rootView, id);
      if (forward == null) {
        break missingId;
      }

      id = R.id.play;
      AppCompatImageButton play = ViewBindings.findChildViewById(rootView, id);
      if (play == null) {
        break missingId;
      }

      id = R.id.playback_controls;
      LinearLayout playbackControls = ViewBindings.findChildViewById(rootView, id);
      if (playbackControls == null) {
        break missingId;
      }

      id = R.id.playback_speed;
      AppCompatButton playbackSpeed = ViewBindings.findChildViewById(rootView, id);
      if (playbackSpeed == null) {
        break missingId;
      }

      id = R.id.rewind;
      AppCompatImageButton rewind = ViewBindings.findChildViewById(rootView, id);
      if (rewind == null) {
        break missingId;
      }

      id = R.id.seekbar;
      AppCompatSeekBar seekbar = ViewBindings.findChildViewById(rootView, id);
      if (seekbar == null) {
        break missingId;
      }

      id = R.id.seekbar_container;
      RelativeLayout seekbarContainer = ViewBindings.findChildViewById(rootView, id);
      if (seekbarContainer == null) {
        break missingId;
      }

      id = R.id.sleeptimer;
      AppCompatImageButton sleeptimer = ViewBindings.findChildViewById(rootView, id);
      if (sleeptimer == null) {
        break missingId;
      }

      id = R.id.spinner_audio_player_navigation;
      NavigationSpinner spinnerAudioPlayerNavigation = ViewBindings.findChildViewById(rootView, id);
      if (spinnerAudioPlayerNavigation == null) {
        break missingId;
      }

      id = R.id.totaltime;
      TextView totaltime = ViewBindings.findChildViewById(rootView, id);
      if (totaltime == null) {
        break missingId;
      }

      // Reached only when all seventeen lookups returned views; the root is passed twice, once as
      // rootView and once as audioPlayer.
      return new LayoutAudioPlayerBinding((RelativeLayout) rootView, audioPlayer,
          audioPlayerDurationProgressbar, audioPlayerExtraControls, background, bookmarks,
          centerContainer, cover, elapsedtime, forward, play, playbackControls, playbackSpeed, rewind,
          seekbar, seekbarContainer, sleeptimer, spinnerAudioPlayerNavigation, totaltime);
    }
    // Runs only after a break. getResourceName turns the numeric id into its package:type/name
    // form for the message, and the failure is thrown rather than returning a partly filled
    // holder.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
