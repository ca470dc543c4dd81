/*
 * Gives typed access to the dialog_fragment_edit_bookmark layout, a ScrollView root with the same
 * title, description, recording and progress views as the add-bookmark dialog plus edit, delete
 * and cancel MaterialButtons, fourteen required children in all. Views shared with
 * DialogFragmentAddBookmarkBinding use the same R.id constants, such as btn_cancel and
 * delete_button, so both bindings look them up identically. Creation always runs through bind:
 * inflate produces the root view, bind resolves every child or throws, and only then does the
 * private constructor fill the final fields.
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

public final class DialogFragmentEditBookmarkBinding implements ViewBinding {
  /**
   * Returned by getRoot as a ScrollView, so callers can use scroll methods without casting.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton btnCancel;

  /**
   * A MaterialButton with its own ID, btn_delete_bookmark, separate from the ImageButton
   * deleteButton below.
   */
  @NonNull
  public final MaterialButton btnDeleteBookmark;

  @NonNull
  public final MaterialButton btnEditBookmark;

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
   * Argument order follows the lookup order in bind; since many parameters share a type, swapping
   * two of the same type would still compile.
   */
  private DialogFragmentEditBookmarkBinding(@NonNull ScrollView rootView,
      @NonNull MaterialButton btnCancel, @NonNull MaterialButton btnDeleteBookmark,
      @NonNull MaterialButton btnEditBookmark, @NonNull ImageButton deleteButton,
      @NonNull TextInputEditText editTextDescription, @NonNull TextInputEditText editTextTitle,
      @NonNull ImageButton pauseButton, @NonNull ImageButton playButton,
      @NonNull ProgressBar progressBar, @NonNull ImageButton recordButton,
      @NonNull ImageButton stopButton, @NonNull TextInputLayout textinputlayoutDescription,
      @NonNull TextInputLayout textinputlayoutTitle, @NonNull TextView textviewProgress) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnDeleteBookmark = btnDeleteBookmark;
    this.btnEditBookmark = btnEditBookmark;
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
   * Same as the three-argument inflate with a null parent and no attaching.
   */
  @NonNull
  public static DialogFragmentEditBookmarkBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true requires a non-null parent; otherwise parent.addView throws
   * NullPointerException.
   */
  @NonNull
  public static DialogFragmentEditBookmarkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated with attachToRoot false, because inflating attached would return the parent
    // instead of the ScrollView root that bind casts; adding to the parent is done by hand
    // afterwards.
    View root = inflater.inflate(R.layout.dialog_fragment_edit_bookmark, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works for a view from inflate or one inflated elsewhere, as long as it is the root of this
   * layout; a non-ScrollView root fails the cast at construction with ClassCastException.
   */
  @NonNull
  public static DialogFragmentEditBookmarkBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Breaking out of this labelled block is the single failure path: id is overwritten before
    // every lookup, so after a break it names the view that came back null, and no later view is
    // searched.
    missingId: {
      id = R.id.btn_cancel;
      MaterialButton btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_delete_bookmark;
      MaterialButton btnDeleteBookmark = ViewBindings.findChildViewById(rootView, id);
      if (btnDeleteBookmark == null) {
        break missingId;
      }

      id = R.id.btn_edit_bookmark;
      MaterialButton btnEditBookmark = ViewBindings.findChildViewById(rootView, id);
      if (btnEditBookmark == null) {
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

      // Only reached once all fourteen lookups returned a view.
      return new DialogFragmentEditBookmarkBinding((ScrollView) rootView, btnCancel,
          btnDeleteBookmark, btnEditBookmark, deleteButton, editTextDescription, editTextTitle,
          pauseButton, playButton, progressBar, recordButton, stopButton, textinputlayoutDescription,
          textinputlayoutTitle, textviewProgress);
    }
    // Example: a layout missing btn_edit_bookmark but having btn_cancel and btn_delete_bookmark
    // leaves id as R.id.btn_edit_bookmark, so the NullPointerException message ends with that ID's
    // full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
