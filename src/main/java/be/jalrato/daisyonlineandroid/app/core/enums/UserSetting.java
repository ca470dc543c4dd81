package be.jalrato.daisyonlineandroid.app.core.enums;

import be.jalrato.daisyonlineandroid.framework.core.database.settings.Key;

/**
 * Keys for user settings.
 */
@SuppressWarnings("ALL")
public enum UserSetting implements Key {
    ACCESSIBILITY_MODE,
    /** Bookshelf sort type. */
    BOOKSHELF_SORT,
    /**
     * Separate from BOOKSHELF_SORT, so this bookshelf keeps its own sort type.
     */
    BOOKSHELF_SORT_LOCAL,
    /** Type of navigation to use. */
    NAVIGATION_MODE,
    /** Font type. */
    FONT_STYLE,
    /** Font size. */
    FONT_SIZE,
    EPUB_FONT_SIZE,
    LINE_SPACING,
    /** Selected colour theme. */
    THEME_COLOURS,
    /**
     * Night-mode colour settings are stored under their own keys, apart from their day
     * counterparts.
     */
    THEME_COLOURS_NIGHT,
    HIGHLIGHT_COLOUR,
    HIGHLIGHT_COLOUR_NIGHT,
    /** If the app is allowed to download books only when connected via wifi. */
    DOWNLOAD_BOOK_WIFI_ONLY,
    /** Amount to skip when fast forwarding/rewinding in the Daisy player. */
    AUDIO_SKIP_SETTING,
    /** Amount to skip when fast forwarding/rewinding in the Epub player. */
    EPUB_AUDIO_SKIP_SETTING,
    /** Auto scroll Daisy pages. */
    DAISY_AUTO_SCROLL,
    /**
     * ASKED_ANALYTICS and ALLOW_ANALYTICS are separate keys, so whether the user was asked is kept
     * apart from the answer.
     */
    ASKED_ANALYTICS,
    ALLOW_ANALYTICS,
    LAST_PLAYED_CONTENT_ID,
    ASKED_BATTERY_OPTIMIZATION,
    EPUB_NAVIGATION_MODE
}
