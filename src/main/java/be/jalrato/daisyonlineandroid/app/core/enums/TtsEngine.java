package be.jalrato.daisyonlineandroid.app.core.enums;

/**
 * Text-to-speech engine used for text without audio, set in config.json.
 */
public enum TtsEngine {
    /** The Google text-to-speech engine. */
    ANDROID,
    /** The embedded engine with the voices unpacked from the expansion file. */
    CEREPROC,
    /** The engine chosen in the system settings. */
    USER_DEFINED
}
