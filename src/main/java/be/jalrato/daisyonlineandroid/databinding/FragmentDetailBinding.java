/*
 * Keeps typed references to the detail layout's views under a ScrollView root: a header view, two
 * action buttons with their container and a progress bar, a floating play button, cover and icon
 * images, a rating bar, and title, author, type, language and summary texts. inflate builds the
 * tree from R.layout.fragment_detail and passes it to bind. bind resolves the twenty-one required
 * children by ID in a fixed order, and the first one missing ends the search with a
 * NullPointerException naming its ID. A returned instance therefore has every field set, and
 * callers read the public final fields directly and reach the scroll root through getRoot.
 */
package be.jalrato.daisyonlineandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import be.jalrato.daisyonlineandroid.R;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class FragmentDetailBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * Typed only as View, so code that needs a particular widget type must cast it.
   */
  @NonNull
  public final View Header;

  @NonNull
  public final RelativeLayout actionContainer;

  @NonNull
  public final MaterialButton buttonAction1;

  @NonNull
  public final MaterialButton buttonAction2;

  @NonNull
  public final FloatingActionButton fabPlay;

  @NonNull
  public final AppCompatImageView imageviewBookcover;

  @NonNull
  public final ImageView imageviewPlayPause;

  @NonNull
  public final ImageView imgBooktype;

  @NonNull
  public final ImageView imgBooktypeAudio;

  @NonNull
  public final ImageView imgLanguage;

  @NonNull
  public final LinearLayout infoContainer;

  @NonNull
  public final LinearLayout linearLayout2;

  @NonNull
  public final ProgressBar progressBarActions;

  @NonNull
  public final RatingBar ratingBar;

  @NonNull
  public final TextView textviewAuthors;

  @NonNull
  public final TextView textviewBookType;

  @NonNull
  public final TextView textviewInformationTitle;

  @NonNull
  public final TextView textviewLanguage;

  @NonNull
  public final TextView textviewSummary;

  @NonNull
  public final TextView textviewSummaryTitle;

  @NonNull
  public final TextView textviewTitle;

  /**
   * Private, so instances come only from bind, which passes a found, non-null view for each of the
   * twenty-one children plus the root.
   */
  private FragmentDetailBinding(@NonNull ScrollView rootView, @NonNull View Header,
      @NonNull RelativeLayout actionContainer, @NonNull MaterialButton buttonAction1,
      @NonNull MaterialButton buttonAction2, @NonNull FloatingActionButton fabPlay,
      @NonNull AppCompatImageView imageviewBookcover, @NonNull ImageView imageviewPlayPause,
      @NonNull ImageView imgBooktype, @NonNull ImageView imgBooktypeAudio,
      @NonNull ImageView imgLanguage, @NonNull LinearLayout infoContainer,
      @NonNull LinearLayout linearLayout2, @NonNull ProgressBar progressBarActions,
      @NonNull RatingBar ratingBar, @NonNull TextView textviewAuthors,
      @NonNull TextView textviewBookType, @NonNull TextView textviewInformationTitle,
      @NonNull TextView textviewLanguage, @NonNull TextView textviewSummary,
      @NonNull TextView textviewSummaryTitle, @NonNull TextView textviewTitle) {
    // rootView stays private behind getRoot. Every other reference is public and final, fixed for
    // as long as the binding lives.
    this.rootView = rootView;
    this.Header = Header;
    this.actionContainer = actionContainer;
    this.buttonAction1 = buttonAction1;
    this.buttonAction2 = buttonAction2;
    this.fabPlay = fabPlay;
    this.imageviewBookcover = imageviewBookcover;
    this.imageviewPlayPause = imageviewPlayPause;
    this.imgBooktype = imgBooktype;
    this.imgBooktypeAudio = imgBooktypeAudio;
    this.imgLanguage = imgLanguage;
    this.infoContainer = infoContainer;
    this.linearLayout2 = linearLayout2;
    this.progressBarActions = progressBarActions;
    this.ratingBar = ratingBar;
    this.textviewAuthors = textviewAuthors;
    this.textviewBookType = textviewBookType;
    this.textviewInformationTitle = textviewInformationTitle;
    this.textviewLanguage = textviewLanguage;
    this.textviewSummary = textviewSummary;
    this.textviewSummaryTitle = textviewSummaryTitle;
    this.textviewTitle = textviewTitle;
  }

  /**
   * Returns ScrollView, narrower than the View the interface declares, so callers get the scroll
   * root without a cast.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with no parent and no attach, leaving the detached ScrollView root for the
    // caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout parameters. Attaching is done separately below, so bind
    // always receives the layout's own root rather than the parent.
    View root = inflater.inflate(R.layout.fragment_detail, parent, false);
    // A true attachToParent needs a non-null parent, or addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDetailBinding bind(@NonNull View rootView) {
    // The ID being looked up is kept so a missing view can be named in the exception.
    int id;
    // Each lookup sets id before searching, and a null result breaks out of this labelled block to
    // the throw below. The return runs only when all twenty-one are found.
    missingId: {
      // The order of these lookups decides which ID an error names. If both fab_play and ratingBar
      // were absent, fab_play comes first and is the one reported.
      id = R.id.Header;
      View Header = ViewBindings.findChildViewById(rootView, id);
      if (Header == null) {
        break missingId;
      }

      id = R.id.action_container;
      // From here on each assignment also checks the view's class. An element with the right ID
      // but another widget type throws ClassCastException rather than the missing-view
      // NullPointerException.
      RelativeLayout actionContainer = ViewBindings.findChildViewById(rootView, id);
      if (actionContainer == null) {
        break missingId;
      }

      id = R.id.button_action1;
      MaterialButton buttonAction1 = ViewBindings.findChildViewById(rootView, id);
      if (buttonAction1 == null) {
        break missingId;
      }

      id = R.id.button_action2;
      MaterialButton buttonAction2 = ViewBindings.findChildViewById(rootView, id);
      if (buttonAction2 == null) {
        break missingId;
      }

      id = R.id.fab_play;
      FloatingActionButton fabPlay = ViewBindings.findChildViewById(rootView, id);
      if (fabPlay == null) {
        break missingId;
      }

      id = R.id.imageview_bookcover;
      AppCompatImageView imageviewBookcover = ViewBindings.findChildViewById(rootView, id);
      if (imageviewBookcover == null) {
        break missingId;
      }

      id = R.id.imageview_play_pause;
      ImageView imageviewPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (imageviewPlayPause == null) {
        break missingId;
      }

      id = R.id.img_booktype;
      ImageView imgBooktype = ViewBindings.findChildViewById(rootView, id);
      if (imgBooktype == null) {
        break missingId;
      }

      id = R.id.img_booktype_audio;
      ImageView imgBooktypeAudio = ViewBindings.findChildViewById(rootView, id);
      if (imgBooktypeAudio == null) {
        break missingId;
      }

      id = R.id.img_language;
      ImageView imgLanguage = ViewBindings.findChildViewById(rootView, id);
      if (imgLanguage == null) {
        break missingId;
      }

      id = R.id.info_container;
      LinearLayout infoContainer = ViewBindings.findChildViewById(rootView, id);
      if (infoContainer == null) {
        break missingId;
      }

      id = R.id.linearLayout2;
      LinearLayout linearLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout2 == null) {
        break missingId;
      }

      id = R.id.progressBar_actions;
      ProgressBar progressBarActions = ViewBindings.findChildViewById(rootView, id);
      if (progressBarActions == null) {
        break missingId;
      }

      id = R.id.ratingBar;
      RatingBar ratingBar = ViewBindings.findChildViewById(rootView, id);
      if (ratingBar == null) {
        break missingId;
      }

      id = R.id.textview_authors;
      TextView textviewAuthors = ViewBindings.findChildViewById(rootView, id);
      if (textviewAuthors == null) {
        break missingId;
      }

      id = R.id.textview_book_type;
      TextView textviewBookType = ViewBindings.findChildViewById(rootView, id);
      if (textviewBookType == null) {
        break missingId;
      }

      id = R.id.textview_information_title;
      TextView textviewInformationTitle = ViewBindings.findChildViewById(rootView, id);
      if (textviewInformationTitle == null) {
        break missingId;
      }

      id = R.id.textview_language;
      TextView textviewLanguage = ViewBindings.findChildViewById(rootView, id);
      if (textviewLanguage == null) {
        break missingId;
      }

      id = R.id.textview_summary;
      TextView textviewSummary = ViewBindings.findChildViewById(rootView, id);
      if (textviewSummary == null) {
        break missingId;
      }

      id = R.id.textview_summary_title;
      TextView textviewSummaryTitle = ViewBindings.findChildViewById(rootView, id);
      if (textviewSummaryTitle == null) {
        break missingId;
      }

      id = R.id.textview_title;
      TextView textviewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textviewTitle == null) {
        break missingId;
      }

      // The root itself is never looked up by ID. It must be a ScrollView, or this cast throws
      // ClassCastException after all children were found.
      return new FragmentDetailBinding((ScrollView) rootView, Header, actionContainer, buttonAction1,
          buttonAction2, fabPlay, imageviewBookcover, imageviewPlayPause, imgBooktype,
          imgBooktypeAudio, imgLanguage, infoContainer, linearLayout2, progressBarActions,
          ratingBar, textviewAuthors, textviewBookType, textviewInformationTitle, textviewLanguage,
          textviewSummary, textviewSummaryTitle, textviewTitle);
    }
    // At this point id holds the ID whose lookup returned null, and getResourceName turns it into
    // a package:type/name string.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as a NullPointerException, so a layout missing a required child fails at binding time
    // instead of at the first use of a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
