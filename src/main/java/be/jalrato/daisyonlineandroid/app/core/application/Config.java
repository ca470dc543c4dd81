/*
 * Holds app-wide feature flags and default reader settings, filled once from the bundled asset
 * config.json through Gson. Fields left out of the JSON keep their initializer values, and if the
 * asset cannot be read, a Config with only those defaults is returned. After creation the object
 * is read-only through its getters.
 */
package be.jalrato.daisyonlineandroid.app.core.application;

import android.content.Context;

import be.jalrato.daisyonlineandroid.app.core.enums.AudioSkip;
import be.jalrato.daisyonlineandroid.app.core.enums.EpubAudioSkip;
import be.jalrato.daisyonlineandroid.app.core.enums.EpubNavigationMode;
import be.jalrato.daisyonlineandroid.app.core.enums.Layout;
import be.jalrato.daisyonlineandroid.app.core.enums.NavigationMode;
import be.jalrato.daisyonlineandroid.app.core.enums.ServerSelectMode;
import be.jalrato.daisyonlineandroid.app.core.enums.TtsEngine;
import be.jalrato.daisyonlineandroid.daisyparser.Navigation;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Application configuration
 */

public class Config {

    // auth
    private boolean useOpenIDConnectAuthorization;

    // server
    private ServerSelectMode serverSelectMode = ServerSelectMode.NONE;

    // bookshelf
    private boolean supportsAutoPlay;
    /**
     * Booleans without an initializer are false unless config.json sets them, while those
     * initialized to true stay on unless the JSON turns them off.
     */
    private boolean supportsNewspaperBookshelf;
    private boolean supportsLocalBookshelf = true;
    private boolean supportsDeleteAnnouncements;
    private boolean supportsBookshelfFiltering;
    private boolean supportsBookshelfProgress = true;

    // content
    private boolean supportsHelpLink;
    private boolean supportsIssueContent;
    private boolean serverRequiresReturn;

    // other
    private boolean supportsAcceptEula;
    private boolean supportsRetryOn403;
    private boolean supportsAdvancedSearch;
    private boolean supportsExtendedAdvancedSearch;
    private boolean supportsUserManual;
    private boolean supportsSearchPrediction;

    /**
     * These defaults apply whenever config.json omits the matching key, and the JSON keys must
     * match these field names exactly.
     */
    private Layout defaultLayout = Layout.GRID;
    private Navigation defaultNavigation = Navigation.ANY;
    private NavigationMode defaultNavigationMode = NavigationMode.EASY_NAVIGATION_MODE;
    private EpubNavigationMode defaultEpubNavigationMode = EpubNavigationMode.EASY_NAVIGATION_MODE;
    /**
     * A single value is stored here, and getDefaultAudioSkip wraps it in a one-element array.
     */
    private AudioSkip defaultAudioSkip = AudioSkip.PLAY_ALL_GENERATE_TTS;
    private EpubAudioSkip defaultEpubAudioSkip = EpubAudioSkip.SKIP_SKIPPABLE_PAGE_NUMBERS;
    private boolean supportsSleeptimerEndedMessage = true;
    private TtsEngine ttsEngine = TtsEngine.USER_DEFINED;
    /**
     * Has no initializer, so it is null unless config.json provides an array.
     */
    private String[] ttsLocales;

    // epub
    private boolean supportsEpubs = false;
    private boolean supportsEpubControls = true;
    private boolean supportsEpubMute = true;

    private boolean supportsOnboarding = true;

    /**
     * Zero is the value kept when config.json has no such key.
     */
    private int maximumCharactersToCopyFromReader = 0;

    /**
     * The try-with-resources closes the reader on both paths; an IOException, such as a missing
     * asset, is printed, and control falls through to the default instance.
     */
    public static Config create(Context context) {
        try (InputStreamReader reader = new InputStreamReader(context.getAssets().open("config.json"))) {
            // Gson builds the object through the implicit no-argument constructor, so the field
            // initializers run first and only keys present in the JSON overwrite them.
            return new Gson().fromJson(reader, Config.class);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Every field here keeps its initializer value, so, for example, supportsLocalBookshelf is
        // true and supportsEpubs is false.
        return new Config();
    }

    public boolean useOpenIDConnectAuthorization() {
        return this.useOpenIDConnectAuthorization;
    }

    public ServerSelectMode getServerSelectMode() {
        return this.serverSelectMode;
    }

    public boolean supportsAutoPlay() {
        return this.supportsAutoPlay;
    }

    public boolean supportsNewspaperBookshelf() {
        return this.supportsNewspaperBookshelf;
    }

    public boolean supportsLocalBookshelf() {
        return this.supportsLocalBookshelf;
    }

    public boolean supportsDeleteAnnouncements() {
        return this.supportsDeleteAnnouncements;
    }

    public boolean supportsBookshelfFiltering() {
        return this.supportsBookshelfFiltering;
    }

    public boolean supportsAcceptEula() {
        return this.supportsAcceptEula;
    }

    public boolean supportsRetryOn403() {
        return this.supportsRetryOn403;
    }

    public boolean supportsAdvancedSearch() {
        return this.supportsAdvancedSearch;
    }

    public boolean supportsExtendedAdvancedSearch() {
        return this.supportsExtendedAdvancedSearch;
    }

    public boolean isSupportsUserManual() {
        return this.supportsUserManual;
    }

    public boolean supportsBookshelfProgress() {
        return this.supportsBookshelfProgress;
    }

    public boolean supportsSearchPrediction() {
        return this.supportsSearchPrediction;
    }

    public Layout getDefaultLayout() {
        return this.defaultLayout;
    }

    public Navigation getDefaultNavigation() {
        return this.defaultNavigation;
    }

    public NavigationMode getDefaultNavigationMode() {
        return this.defaultNavigationMode;
    }

    public EpubNavigationMode getDefaultEpubNavigationMode() {
        return this.defaultEpubNavigationMode;
    }

    public EpubAudioSkip getDefaultEpubAudioSkip() {
        return this.defaultEpubAudioSkip;
    }

    /**
     * A new array is built on each call, holding exactly one element.
     */
    public AudioSkip[] getDefaultAudioSkip() {
        return new AudioSkip[] { this.defaultAudioSkip };
    }

    public boolean isSupportsSleeptimerEndedMessage() {
        return this.supportsSleeptimerEndedMessage;
    }

    public boolean supportsHelpLink() {
        return this.supportsHelpLink;
    }

    public boolean supportsIssueContent() {
        return this.supportsIssueContent;
    }

    public boolean serverRequiresReturn() {
        return this.serverRequiresReturn;
    }

    public boolean supportsEpubControls() {
        return this.supportsEpubControls;
    }

    public boolean supportsEpubMute() {
        return this.supportsEpubMute;
    }

    /**
     * Returns null when config.json did not define ttsLocales, so callers must handle that case.
     */
    public String[] getTtsLocales() {
        return this.ttsLocales;
    }

    public TtsEngine getTtsEngine() {
        return this.ttsEngine;
    }

    public boolean supportsEpubs() {
        return this.supportsEpubs;
    }

    public boolean supportsOnboarding() {
        return supportsOnboarding;
    }

    public int maximumCharactersToCopyFromReader() {
        return maximumCharactersToCopyFromReader;
    }
}
