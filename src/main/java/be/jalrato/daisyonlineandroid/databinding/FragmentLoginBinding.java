/*
 * Binds the fragment_login layout, whose root is a ConstraintLayout, to twenty typed view fields
 * plus the private root. inflate turns the layout into a view tree and passes its root to bind.
 * bind checks nineteen ids one by one in a fixed order and builds the instance only when every
 * lookup succeeds. If any lookup returns null, bind stops at that view and throws a
 * NullPointerException carrying the resource name of its id. constraintLayoutContainer is never
 * looked up: it is the root itself, so it and getRoot return the same object, and no field changes
 * after construction.
 */
package be.jalrato.daisyonlineandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.ui.custom.ServerRadioGroup;

import com.google.android.material.textfield.TextInputLayout;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public final class FragmentLoginBinding implements ViewBinding {
  /**
   * Private root, reached by callers only through getRoot, which returns it typed as
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonLogin;

  @NonNull
  public final AppCompatCheckBox checkboxEula;

  @NonNull
  public final AppCompatCheckBox checkboxRemember;

  /**
   * Holds the same object as the root, set in bind by casting rootView rather than by an id
   * lookup.
   */
  @NonNull
  public final ConstraintLayout constraintLayoutContainer;

  @NonNull
  public final EditText edittextPassword;

  @NonNull
  public final EditText edittextUsername;

  /**
   * Typed as a plain View, so bind accepts whatever view class carries the focus_dummy id.
   */
  @NonNull
  public final View focusDummy;

  /**
   * bind requires this ConstraintLayout helper to be present under the root like any other view,
   * and throws if it is missing.
   */
  @NonNull
  public final Guideline guideline;

  @NonNull
  public final ImageView imageviewServer;

  @NonNull
  public final ImageButton onboardingInfo;

  @NonNull
  public final MaterialProgressBar progressBarLogin;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextView textViewEula;

  @NonNull
  public final TextInputLayout textinputlayoutPassword;

  @NonNull
  public final TextInputLayout textinputlayoutUsername;

  @NonNull
  public final TextView textviewRegisterUrl;

  @NonNull
  public final TextView textviewSummary;

  @NonNull
  public final TextView textviewTitle;

  /**
   * Typed as ServerRadioGroup, so the view found under the toggleGroup id must be that class or a
   * subclass. Because findChildViewById returns its result through a generic cast, a view of
   * another class fails with ClassCastException at the assignment in bind, not at the null check.
   */
  @NonNull
  public final ServerRadioGroup toggleGroup;

  @NonNull
  public final LinearLayout viewgroupEula;

  /**
   * Private, so the only way in is bind after every view has been found. The parameter order
   * matches the field order.
   */
  private FragmentLoginBinding(@NonNull ConstraintLayout rootView, @NonNull Button buttonLogin,
      @NonNull AppCompatCheckBox checkboxEula, @NonNull AppCompatCheckBox checkboxRemember,
      @NonNull ConstraintLayout constraintLayoutContainer, @NonNull EditText edittextPassword,
      @NonNull EditText edittextUsername, @NonNull View focusDummy, @NonNull Guideline guideline,
      @NonNull ImageView imageviewServer, @NonNull ImageButton onboardingInfo,
      @NonNull MaterialProgressBar progressBarLogin, @NonNull ScrollView scrollView,
      @NonNull TextView textViewEula, @NonNull TextInputLayout textinputlayoutPassword,
      @NonNull TextInputLayout textinputlayoutUsername, @NonNull TextView textviewRegisterUrl,
      @NonNull TextView textviewSummary, @NonNull TextView textviewTitle,
      @NonNull ServerRadioGroup toggleGroup, @NonNull LinearLayout viewgroupEula) {
    this.rootView = rootView;
    this.buttonLogin = buttonLogin;
    this.checkboxEula = checkboxEula;
    this.checkboxRemember = checkboxRemember;
    this.constraintLayoutContainer = constraintLayoutContainer;
    this.edittextPassword = edittextPassword;
    this.edittextUsername = edittextUsername;
    this.focusDummy = focusDummy;
    this.guideline = guideline;
    this.imageviewServer = imageviewServer;
    this.onboardingInfo = onboardingInfo;
    this.progressBarLogin = progressBarLogin;
    this.scrollView = scrollView;
    this.textViewEula = textViewEula;
    this.textinputlayoutPassword = textinputlayoutPassword;
    this.textinputlayoutUsername = textinputlayoutUsername;
    this.textviewRegisterUrl = textviewRegisterUrl;
    this.textviewSummary = textviewSummary;
    this.textviewTitle = textviewTitle;
    this.toggleGroup = toggleGroup;
    this.viewgroupEula = viewgroupEula;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as calling the three-argument form with a null parent and false, so the root gets no
    // layout parameters from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never forwarded to the inflater, since passing true would make it return
    // the parent instead of the layout root that bind must receive.
    View root = inflater.inflate(R.layout.fragment_login, parent, false);
    // A true flag needs a non-null parent, because addView is then called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLoginBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id for the error message.
    int id;
    // Each lookup first stores its id in id, so a break leaves id naming exactly the view that
    // failed.
    missingId: {
      id = R.id.button_login;
      Button buttonLogin = ViewBindings.findChildViewById(rootView, id);
      if (buttonLogin == null) {
        break missingId;
      }

      id = R.id.checkbox_eula;
      AppCompatCheckBox checkboxEula = ViewBindings.findChildViewById(rootView, id);
      if (checkboxEula == null) {
        break missingId;
      }

      id = R.id.checkbox_remember;
      AppCompatCheckBox checkboxRemember = ViewBindings.findChildViewById(rootView, id);
      if (checkboxRemember == null) {
        break missingId;
      }

      // No lookup here, because the root is itself the container. The cast throws
      // ClassCastException if the inflated root is not a ConstraintLayout.
      ConstraintLayout constraintLayoutContainer = (ConstraintLayout) rootView;

      id = R.id.edittext_password;
      EditText edittextPassword = ViewBindings.findChildViewById(rootView, id);
      if (edittextPassword == null) {
        break missingId;
      }

      id = R.id.edittext_username;
      EditText edittextUsername = ViewBindings.findChildViewById(rootView, id);
      if (edittextUsername == null) {
        break missingId;
      }

      id = R.id.focus_dummy;
      View focusDummy = ViewBindings.findChildViewById(rootView, id);
      if (focusDummy == null) {
        break missingId;
      }

      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.imageview_server;
      ImageView imageviewServer = ViewBindings.findChildViewById(rootView, id);
      if (imageviewServer == null) {
        break missingId;
      }

      id = R.id.onboarding_info;
      ImageButton onboardingInfo = ViewBindings.findChildViewById(rootView, id);
      if (onboardingInfo == null) {
        break missingId;
      }

      id = R.id.progressBar_login;
      MaterialProgressBar progressBarLogin = ViewBindings.findChildViewById(rootView, id);
      if (progressBarLogin == null) {
        break missingId;
      }

      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.textView_eula;
      TextView textViewEula = ViewBindings.findChildViewById(rootView, id);
      if (textViewEula == null) {
        break missingId;
      }

      id = R.id.textinputlayout_password;
      TextInputLayout textinputlayoutPassword = ViewBindings.findChildViewById(rootView, id);
      if (textinputlayoutPassword == null) {
        break missingId;
      }

      id = R.id.textinputlayout_username;
      TextInputLayout textinputlayoutUsername = ViewBindings.findChildViewById(rootView, id);
      if (textinputlayoutUsername == null) {
        break missingId;
      }

      id = R.id.textview_register_url;
      TextView textviewRegisterUrl = ViewBindings.findChildViewById(rootView, id);
      if (textviewRegisterUrl == null) {
        break missingId;
      }

      id = R.id.textview_summary;
      TextView textviewSummary = ViewBindings.findChildViewById(rootView, id);
      if (textviewSummary == null) {
        break missingId;
      }

      id = R.id.textview_title;
      TextView textviewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textviewTitle == null) {
        break missingId;
      }

      id = R.id.toggleGroup;
      ServerRadioGroup toggleGroup = ViewBindings.findChildViewById(rootView, id);
      if (toggleGroup == null) {
        break missingId;
      }

      id = R.id.viewgroup_eula;
      LinearLayout viewgroupEula = ViewBindings.findChildViewById(rootView, id);
      if (viewgroupEula == null) {
        break missingId;
      }

      // rootView goes in twice in effect: once as the root and once, already cast, as
      // constraintLayoutContainer.
      return new FragmentLoginBinding((ConstraintLayout) rootView, buttonLogin, checkboxEula,
          checkboxRemember, constraintLayoutContainer, edittextPassword, edittextUsername,
          focusDummy, guideline, imageviewServer, onboardingInfo, progressBarLogin, scrollView,
          textViewEula, textinputlayoutPassword, textinputlayoutUsername, textviewRegisterUrl,
          textviewSummary, textviewTitle, toggleGroup, viewgroupEula);
    }
    // Only reached via a break. For example, if edittext_username is missing, the checks before it
    // passed and id equals R.id.edittext_username. The message then ends with its resource name,
    // such as <package>:id/edittext_username, and later views are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
