package be.jalrato.daisyonlineandroid.app.core.enums;

/**
 * How the user picks a server, set in config.json.
 */
public enum ServerSelectMode {
    /** The login screen offers the servers. */
    NONE,
    /** A server list comes before the login, and the main screen can switch between servers. */
    LIST
}
