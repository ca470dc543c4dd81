package be.jalrato.daisyonlineandroid.app.core.enums;

/**
 * Keyboard a server wants for its user name and password fields.
 */
public enum InputType {
    /** Text keyboard. */
    DEFAULT,
    /** Number keyboard. */
    NUMBER
}
