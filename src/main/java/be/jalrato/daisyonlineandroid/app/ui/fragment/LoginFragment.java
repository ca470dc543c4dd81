/*
 * Login screen: the user picks a server, enters credentials, optionally accepts the EULA, and
 * LoginController answers through the UIHandler render methods. The login button and the
 * keyboard's done action on the password field both go through tryLogin, which clears old field
 * errors first. Validation failures come back through a callback inside each DefaultInput, which
 * writes the error onto the matching TextInputLayout and focuses it. The controller is initialized
 * at the end of onViewCreated, after all listeners are attached. Dialogs are held in fields and
 * dismissed on stop and on view destruction.
 */
package be.jalrato.daisyonlineandroid.app.ui.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.text.HtmlCompat;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.application.Application;
import be.jalrato.daisyonlineandroid.app.core.controller.LoginController;
import be.jalrato.daisyonlineandroid.app.core.model.input.DefaultInput;
import be.jalrato.daisyonlineandroid.app.core.model.input.InputType;
import be.jalrato.daisyonlineandroid.app.core.model.server.Server;
import be.jalrato.daisyonlineandroid.app.ui.activity.EulaActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.MainActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.OnBoardingActivity;
import be.jalrato.daisyonlineandroid.app.ui.custom.ServerRadioGroup;
import be.jalrato.daisyonlineandroid.app.ui.dialogs.Dialogs;
import be.jalrato.daisyonlineandroid.framework.core.model.Input;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.BaseFragment;

import com.google.android.material.textfield.TextInputLayout;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class LoginFragment extends BaseFragment<LoginController> implements LoginController.UIHandler {

    /**
     * Reused for every attempt and cleared first, so the controller always gets this same
     * instance. The TreeMap orders entries by the enum's declaration order.
     */
    private final Map<InputType, Input> inputMap = new TreeMap<>();
    /**
     * Takes focus after a successful login attempt; its focus listener then hides the keyboard.
     */
    protected View focusDummyView;
    protected ServerRadioGroup serverRadioGroup;
    protected ImageView serverLogo;
    protected TextView title;
    protected TextView description;
    protected TextView registerUrl;
    protected ImageButton onboardingButton;
    protected TextInputLayout textInputLayoutUsername;
    protected TextInputLayout textInputLayoutPassword;
    protected EditText usernameInput;
    protected EditText passwordInput;
    protected CheckBox rememberInput;
    protected CheckBox acceptEula;
    protected ViewGroup eula;
    protected TextView eulaDescription;
    protected ProgressBar progressBar;
    protected Button buttonLogin;
    private AlertDialog messageDialog;
    private AlertDialog errorDialog;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        serverRadioGroup.setOnServerSelectedListener(server -> controller.select(server));
        // Gaining focus hides the soft keyboard for the window of the view that got focus.
        focusDummyView.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                hideKeyboard(v);
            }
        });

        // For done or enter, a login that does not start returns true, consuming the action. A
        // login that starts returns false, as do all other actions.
        passwordInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
                if (!tryLogin()) {
                    return true;
                }
                return false;
            }
            return false;
        });
        // Called last, so every listener above is in place before the controller starts rendering.
        controller.initialize();
    }

    @Override
    public void onStop() {
        super.onStop();
        Dialogs.dismiss(errorDialog, messageDialog);
        errorDialog = null;
        messageDialog = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Dialogs.dismiss(errorDialog, messageDialog);
        errorDialog = null;
        messageDialog = null;
    }

    @Override
    public boolean onBackPressed() {
        // Any login in progress is cancelled, and false is returned, so the press is not reported
        // as consumed.
        controller.cancelLogin();
        return false;
    }

    @Override
    protected LoginController createController() {
        return new LoginController(this);
    }

    @Override
    protected void bindViews(View view) {
        focusDummyView = view.findViewById(R.id.focus_dummy);
        title = view.findViewById(R.id.textview_title);
        description = view.findViewById(R.id.textview_summary);
        registerUrl = view.findViewById(R.id.textview_register_url);
        progressBar = view.findViewById(R.id.progressBar_login);

        textInputLayoutUsername = view.findViewById(R.id.textinputlayout_username);
        usernameInput = view.findViewById(R.id.edittext_username);
        textInputLayoutPassword = view.findViewById(R.id.textinputlayout_password);
        passwordInput = view.findViewById(R.id.edittext_password);
        rememberInput = view.findViewById(R.id.checkbox_remember);

        eula = view.findViewById(R.id.viewgroup_eula);
        acceptEula = view.findViewById(R.id.checkbox_eula);
        eulaDescription = view.findViewById(R.id.textView_eula);

        buttonLogin = view.findViewById(R.id.button_login);
        serverLogo = view.findViewById(R.id.imageview_server);
        serverRadioGroup = view.findViewById(R.id.toggleGroup);

        onboardingButton = view.findViewById(R.id.onboarding_info);
        // Hidden when the app configuration does not support onboarding; the click handler is
        // still attached.
        if(!Application.getInstance().getConfig().supportsOnboarding()) {
            onboardingButton.setVisibility(View.GONE);
        }
        onboardingButton.setOnClickListener(v -> onboardingClicked());
        buttonLogin.setOnClickListener(view1 -> performLogin());
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_login;
    }

    @SuppressWarnings("WeakerAccess")
    protected void onboardingClicked(){
        controller.onBoardingClicked();
    }

    @SuppressWarnings({"WeakerAccess"})
    protected void performLogin(){
        tryLogin();
    }

    /**
     * Returns the controller's verdict. On true, focus moves to the dummy view, which hides the
     * keyboard.
     */
    private boolean tryLogin() {
        clearErrors();
        if (controller.tryLogin(buildInputMap(), acceptEula.isChecked(), rememberInput.isChecked())) {
            focusDummyView.requestFocus();
            return true;
        }
        return false;
    }

    private Map<InputType, Input> buildInputMap() {
        inputMap.clear();
        // Each input carries a callback the controller can call with a message resource id to show
        // an error on that field.
        inputMap.put(InputType.USERNAME, new DefaultInput(usernameInput.getText().toString(), messageResId -> setInputError(InputType.USERNAME, messageResId, textInputLayoutUsername)));
        inputMap.put(InputType.PASSWORD, new DefaultInput(passwordInput.getText().toString(), messageResId -> setInputError(InputType.PASSWORD, messageResId, textInputLayoutPassword)));
        return inputMap;
    }

    /**
     * Builds "message: label" and shows it on the layout. For example, an error "Required" on
     * USERNAME with label "Username" shows "Required: Username". Each call also requests focus, so
     * the field reported last ends up focused.
     */
    private void setInputError(InputType field, int errorResId, TextInputLayout textInputLayout) {
        String error = getString(errorResId);
        String label = null;
        switch (field) {
            case USERNAME:
                label = getString(R.string.label_username);
                break;
            case PASSWORD:
                label = getString(R.string.label_password);
                break;
        }
        if (!TextUtils.isEmpty(label)) {
            error += ": " + label;
        }
        textInputLayout.setError(error);
        textInputLayout.requestFocus();
    }

    private void clearErrors() {
        // Disabling the error removes both the message and the space it takes.
        textInputLayoutUsername.setErrorEnabled(false);
        textInputLayoutPassword.setErrorEnabled(false);
    }

    private void hideKeyboard(View view) {
        // The system service is looked up from the fragment's context; if none is returned,
        // nothing happens.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void renderServers(List<Server> servers) {
        serverRadioGroup.setVisibility(View.VISIBLE);
        serverRadioGroup.setServers(servers);
    }

    @Override
    public void renderServer(Server server) {
        serverRadioGroup.select(server);
        title.setText(server.getName(title.getContext()));
        serverLogo.setImageResource(server.getLogo(title.getContext()));
        // An id of 0 means the server has no description; any other id is resolved to its string.
        String shourDescription = server.getLongDescription(title.getContext()) != 0 ? getString(server.getLongDescription(title.getContext())) : null;
        // With no such resource, or an empty string, the view keeps its previous text.
        if (!TextUtils.isEmpty(shourDescription)) {
            description.setText(HtmlCompat.fromHtml(shourDescription, HtmlCompat.FROM_HTML_MODE_LEGACY));
            description.setMovementMethod(LinkMovementMethod.getInstance());
        }
        // Same rule for the register link. The text is parsed as HTML, and LinkMovementMethod
        // makes its links clickable.
        String registerUrlText = server.getRegisterUrl(title.getContext()) != 0 ? getString(server.getRegisterUrl(title.getContext())) : null;
        if (!TextUtils.isEmpty(registerUrlText)) {
            registerUrl.setText(HtmlCompat.fromHtml(registerUrlText, HtmlCompat.FROM_HTML_MODE_LEGACY));
            registerUrl.setMovementMethod(LinkMovementMethod.getInstance());
        }
        prefillInput(server);
    }

    @Override
    public void renderInputControlsHidden() {
        // INVISIBLE, unlike GONE, keeps the space these controls take, so the layout does not
        // shift.
        textInputLayoutUsername.setVisibility(View.INVISIBLE);
        textInputLayoutPassword.setVisibility(View.INVISIBLE);
        rememberInput.setVisibility(View.INVISIBLE);
        acceptEula.setVisibility(View.INVISIBLE);
    }

    private void prefillInput(Server server) {
    }

    @Override
    public void renderLoading(boolean loading) {
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        // The announcement is made on every call, both when loading starts and when it ends.
        progressBar.announceForAccessibility(getString(R.string.label_login_progress));
        textInputLayoutPassword.setEnabled(!loading);
        textInputLayoutUsername.setEnabled(!loading);
        rememberInput.setEnabled(!loading);
        acceptEula.setEnabled(!loading);
        buttonLogin.setEnabled(!loading);
    }

    @Override
    public void renderError(int messageResId) {
        if (messageResId != 0) {
            errorDialog = Dialogs.error(getContext(), messageResId);
            errorDialog.show();
        }
    }

    @Override
    public void renderHtmlError(int messageResId) {
        if (messageResId != 0) {
            // The string resource is parsed as HTML. After show, the message view is made
            // link-clickable. If that view cannot be found, the NullPointerException is caught and
            // the dialog stays, without clickable links.
            Spanned htmlMessage = Html.fromHtml(getString(messageResId));
            errorDialog = Dialogs.error(getContext(), htmlMessage);
            errorDialog.show();
            try {
                ((TextView) errorDialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
            } catch (NullPointerException e) {
                // message view not found
            }
        }
    }

    @Override
    public void renderHtmlError(String htmlMessage) {
        if (!TextUtils.isEmpty(htmlMessage)) {
            // Plain text is turned into links with Linkify, for things such as web addresses,
            // email addresses and phone numbers. The message view is then made clickable, with the
            // same fallback as the resource overload.
            SpannableString spannableString = new SpannableString(htmlMessage);
            Linkify.addLinks(spannableString, Linkify.ALL);
            errorDialog = Dialogs.error(getContext(), spannableString);
            errorDialog.show();
            try {
                ((TextView) errorDialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
            } catch (NullPointerException e) {
                // message view not found
            }
        }
    }

    @Override
    public void renderError(String message) {
        // Unlike the other error overloads, this one shows a dialog without checking for an empty
        // message.
        errorDialog = Dialogs.error(getContext(), message);
        errorDialog.show();
    }

    @Override
    public void renderMessage(int messageResId) {
        if (messageResId != 0) {
            messageDialog = Dialogs.message(getContext(), messageResId);
            messageDialog.show();
        }
    }

    @Override
    public void renderExternalLogin(Uri uri) {
        try {
            // Opens the URI in a Custom Tab. With no browser able to handle it,
            // ActivityNotFoundException is thrown and the controller is asked to show an error
            // instead.
            new CustomTabsIntent.Builder().build().launchUrl(getContext(), uri);
        } catch (ActivityNotFoundException activityNotFoundException) {
            controller.renderError(R.string.error_login_failed_no_browser);
        }
    }

    @Override
    public void renderMain() {
        launch(MainActivity.class, true);
    }

    @Override
    public void renderAcceptEula() {
        eula.setVisibility(View.VISIBLE);
        // Tapping the description opens the EULA screen; acceptance itself is read from the
        // checkbox in tryLogin.
        eulaDescription.setOnClickListener(v -> launch(EulaActivity.class));
    }

    @Override
    public void renderOnBoarding() {
        launch(OnBoardingActivity.class);
    }

    @Override
    public void renderInputTypes(InputType inputType, be.jalrato.daisyonlineandroid.app.core.enums.InputType type) {
        int textInput;
        int passInput;
        // NUMBER gives numeric keyboards, and the password field gets the number password
        // variation. Any other type gives an email-address keyboard for the username and a text
        // password for the password. For example, NUMBER with PASSWORD sets TYPE_CLASS_NUMBER
        // combined with TYPE_NUMBER_VARIATION_PASSWORD.
        if (type == be.jalrato.daisyonlineandroid.app.core.enums.InputType.NUMBER) {
            textInput = android.text.InputType.TYPE_CLASS_NUMBER;
            passInput = android.text.InputType.TYPE_NUMBER_VARIATION_PASSWORD | android.text.InputType.TYPE_CLASS_NUMBER;
        } else {
            textInput = android.text.InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | android.text.InputType.TYPE_CLASS_TEXT;
            passInput = android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD | android.text.InputType.TYPE_CLASS_TEXT;
        }
        // Only the field named by inputType is changed; the other keeps its current type.
        if (inputType == InputType.USERNAME) {
            usernameInput.setInputType(textInput);
        }
        if (inputType == InputType.PASSWORD) {
            passwordInput.setInputType(passInput);
            // Masking is set explicitly after the input type so the entered password stays hidden.
            passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }
}
