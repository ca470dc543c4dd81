package be.jalrato.daisyonlineandroid.app.core.enums;

/**
 * Pages of the first-run onboarding. Which pages are shown, and in what order, is set by the tab
 * lists in UIConstants.
 */
public enum Onboarding {
    PAGE_1,
    PAGE_2,
    PAGE_3,
    PAGE_4,
    /** The list of features the app and the server offer. */
    KEY_FEATURES
}
