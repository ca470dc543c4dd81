package be.jalrato.daisyonlineandroid.app.core.model.input;

/**
 * The fields of the login form.
 */
public enum InputType {
    USERNAME,
    PASSWORD
}
