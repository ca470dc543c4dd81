package be.jalrato.daisyonlineandroid.app.core.enums;

/**
 * Row kinds of the settings list. The value is the adapter's view type.
 */
public enum SettingsViewType {
    /** A category header. */
    CATEGORY(0),
    /** A setting with one choice out of several. */
    SETTING_SINGLECHOICE(1),
    /** A setting that is on or off. */
    SETTING_TOGGLE(2);

    private final int value;

    SettingsViewType(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}
