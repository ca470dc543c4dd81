package be.jalrato.daisyonlineandroid.app.core.enums;

import be.jalrato.daisyonlineandroid.framework.core.database.settings.Key;

/**
 * Keys for settings shared by all users of the app.
 */
public enum SystemSetting implements Key {
    /** Version code of the app that ran last. */
    APP_VERSION_CODE,
    /** Seconds between bookmark uploads, as told by the server. */
    BOOKMARK_SYNC_REPEAT_TIME,
    /** Grid or list, for every content list. */
    BOOKSHELF_LAYOUT,
    /** Whether the EPUB reader is muted. */
    COLIBRIO_MUTE,
    /** True until the onboarding has been completed. */
    FIRST_RUN,
    /** Random id made once per installation. */
    INSTALLATION_ID,
    /** Id of the user whose session is restored at start. */
    LAST_ACTIVE_USER,
    /** Version of the user manual last unpacked. */
    MANUALVERSION,
    /** Unit the readers skip by. */
    NAVIGATION_LEVEL,
    /** Version of the expansion file whose voices were last unpacked. */
    OBBVERSION,
    /** Playback speed in percent. */
    READING_SPEED,
    /** Whether servers.json has been copied into the database. */
    SAVED_SERVER_RESOURCES,
    /** When the sleep timer ends, in epoch milliseconds. */
    SLEEP_TIME
}
