/*
 * Gives typed access to the dialog_fragment_bookshelf_filter layout: a FrameLayout root holding
 * two RadioGroups and two AppCompatTextViews. Inflating and binding an existing view both go
 * through bind, which must find all four children under the root before the private constructor
 * stores them in final fields.
 */
package be.jalrato.daisyonlineandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import be.jalrato.daisyonlineandroid.R;

public final class DialogFragmentBookshelfFilterBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RadioGroup filterGroup;

  @NonNull
  public final AppCompatTextView settingsSortTitle;

  @NonNull
  public final RadioGroup sortGroup;

  @NonNull
  public final AppCompatTextView titleFilterDialog;

  /**
   * Only bind calls this, after checking each argument for null.
   */
  private DialogFragmentBookshelfFilterBinding(@NonNull FrameLayout rootView,
      @NonNull RadioGroup filterGroup, @NonNull AppCompatTextView settingsSortTitle,
      @NonNull RadioGroup sortGroup, @NonNull AppCompatTextView titleFilterDialog) {
    this.rootView = rootView;
    this.filterGroup = filterGroup;
    this.settingsSortTitle = settingsSortTitle;
    this.sortGroup = sortGroup;
    this.titleFilterDialog = titleFilterDialog;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFragmentBookshelfFilterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing attachToParent true with a null parent fails at parent.addView; inflating with
   * attachToRoot false keeps the returned view as the layout root for bind.
   */
  @NonNull
  public static DialogFragmentBookshelfFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_fragment_bookshelf_filter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFragmentBookshelfFilterBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in the order filter_group, settings_sort_title, sort_group, title_filter_dialog;
    // id is set before each, so the first one found missing is the one named after the break, and
    // the rest are not searched.
    missingId: {
      id = R.id.filter_group;
      RadioGroup filterGroup = ViewBindings.findChildViewById(rootView, id);
      if (filterGroup == null) {
        break missingId;
      }

      id = R.id.settings_sort_title;
      AppCompatTextView settingsSortTitle = ViewBindings.findChildViewById(rootView, id);
      if (settingsSortTitle == null) {
        break missingId;
      }

      id = R.id.sort_group;
      RadioGroup sortGroup = ViewBindings.findChildViewById(rootView, id);
      if (sortGroup == null) {
        break missingId;
      }

      id = R.id.title_filter_dialog;
      AppCompatTextView titleFilterDialog = ViewBindings.findChildViewById(rootView, id);
      if (titleFilterDialog == null) {
        break missingId;
      }

      return new DialogFragmentBookshelfFilterBinding((FrameLayout) rootView, filterGroup,
          settingsSortTitle, sortGroup, titleFilterDialog);
    }
    // Example: if sort_group is absent while filter_group and settings_sort_title exist, id is
    // R.id.sort_group here and the thrown NullPointerException names its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
