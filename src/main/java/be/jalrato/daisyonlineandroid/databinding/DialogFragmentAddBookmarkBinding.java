/*
 * Gives typed access to the views of the dialog_fragment_add_bookmark layout: a ScrollView root
 * holding title and description inputs with their TextInputLayouts, add and cancel buttons,
 * record, play, pause, stop and delete image buttons, a progress bar and a progress text. Both
 * inflate methods end in bind, which finds all thirteen children under the root and either builds
 * an instance through the private constructor or throws. Every field is final and non-null once
 * built, so callers can use them without checks.
 */
package be.jalrato.daisyonlineandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import be.jalrato.daisyonlineandroid.R;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class DialogFragmentAddBookmarkBinding implements ViewBinding {
  /**
   * Kept private and handed out by getRoot, typed as ScrollView rather than plain View.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton btnAddBookmark;

  @NonNull
  public final MaterialButton btnCancel;

  @NonNull
  public final ImageButton deleteButton;

  @NonNull
  public final TextInputEditText editTextDescription;

  @NonNull
  public final TextInputEditText editTextTitle;

  @NonNull
  public final ImageButton pauseButton;

  @NonNull
  public final ImageButton playButton;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ImageButton recordButton;

  @NonNull
  public final ImageButton stopButton;

  @NonNull
  public final TextInputLayout textinputlayoutDescription;

  @NonNull
  public final TextInputLayout textinputlayoutTitle;

  @NonNull
  public final TextView textviewProgress;

  /**
   * Private, so bind is the only way to get an instance; it checks nothing itself and depends on
   * bind having found each view.
   */
  private DialogFragmentAddBookmarkBinding(@NonNull ScrollView rootView,
      @NonNull MaterialButton btnAddBookmark, @NonNull MaterialButton btnCancel,
      @NonNull ImageButton deleteButton, @NonNull TextInputEditText editTextDescription,
      @NonNull TextInputEditText editTextTitle, @NonNull ImageButton pauseButton,
      @NonNull ImageButton playButton, @NonNull ProgressBar progressBar,
      @NonNull ImageButton recordButton, @NonNull ImageButton stopButton,
      @NonNull TextInputLayout textinputlayoutDescription,
      @NonNull TextInputLayout textinputlayoutTitle, @NonNull TextView textviewProgress) {
    this.rootView = rootView;
    this.btnAddBookmark = btnAddBookmark;
    this.btnCancel = btnCancel;
    this.deleteButton = deleteButton;
    this.editTextDescription = editTextDescription;
    this.editTextTitle = editTextTitle;
    this.pauseButton = pauseButton;
    this.playButton = playButton;
    this.progressBar = progressBar;
    this.recordButton = recordButton;
    this.stopButton = stopButton;
    this.textinputlayoutDescription = textinputlayoutDescription;
    this.textinputlayoutTitle = textinputlayoutTitle;
    this.textviewProgress = textviewProgress;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's own layout_ attributes are not turned into layout
   * parameters.
   */
  @NonNull
  public static DialogFragmentAddBookmarkBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * If attachToParent is true, parent must not be null, since the root is then passed to
   * parent.addView.
   */
  @NonNull
  public static DialogFragmentAddBookmarkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so inflate returns the layout root, not the parent, which is what
    // bind needs; a non-null parent still supplies layout parameters, and attaching happens in the
    // next step.
    View root = inflater.inflate(R.layout.dialog_fragment_add_bookmark, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFragmentAddBookmarkBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step sets id before its lookup, so a null result breaks out with id holding the missing
    // view's ID; later lookups are skipped, and only the first missing view is reported. The label
    // and the local String below share a name, which Java allows.
    missingId: {
      id = R.id.btn_add_bookmark;
      MaterialButton btnAddBookmark = ViewBindings.findChildViewById(rootView, id);
      if (btnAddBookmark == null) {
        break missingId;
      }

      id = R.id.btn_cancel;
      MaterialButton btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.delete_button;
      ImageButton deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.editText_description;
      TextInputEditText editTextDescription = ViewBindings.findChildViewById(rootView, id);
      if (editTextDescription == null) {
        break missingId;
      }

      id = R.id.editText_title;
      TextInputEditText editTextTitle = ViewBindings.findChildViewById(rootView, id);
      if (editTextTitle == null) {
        break missingId;
      }

      id = R.id.pause_button;
      ImageButton pauseButton = ViewBindings.findChildViewById(rootView, id);
      if (pauseButton == null) {
        break missingId;
      }

      id = R.id.play_button;
      ImageButton playButton = ViewBindings.findChildViewById(rootView, id);
      if (playButton == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.record_button;
      ImageButton recordButton = ViewBindings.findChildViewById(rootView, id);
      if (recordButton == null) {
        break missingId;
      }

      id = R.id.stop_button;
      ImageButton stopButton = ViewBindings.findChildViewById(rootView, id);
      if (stopButton == null) {
        break missingId;
      }

      id = R.id.textinputlayout_description;
      TextInputLayout textinputlayoutDescription = ViewBindings.findChildViewById(rootView, id);
      if (textinputlayoutDescription == null) {
        break missingId;
      }

      id = R.id.textinputlayout_title;
      TextInputLayout textinputlayoutTitle = ViewBindings.findChildViewById(rootView, id);
      if (textinputlayoutTitle == null) {
        break missingId;
      }

      id = R.id.textview_progress;
      TextView textviewProgress = ViewBindings.findChildViewById(rootView, id);
      if (textviewProgress == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups succeed; the cast throws ClassCastException if
      // rootView is not a ScrollView.
      return new DialogFragmentAddBookmarkBinding((ScrollView) rootView, btnAddBookmark, btnCancel,
          deleteButton, editTextDescription, editTextTitle, pauseButton, playButton, progressBar,
          recordButton, stopButton, textinputlayoutDescription, textinputlayoutTitle,
          textviewProgress);
    }
    // Example: with btn_cancel absent, id is R.id.btn_cancel here and getResourceName gives its
    // qualified name in package:id/btn_cancel form, which the message appends; the type thrown is
    // NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
