/*
 * Builds the settings screen of the current user and writes every change into that user's
 * UserSettings. The groups are built once, on the first initialize. Each choice is filled from its
 * stored value or from a default taken from the app config, the session's server or the enum
 * itself. select only opens the picker, choose stores what was checked and redraws the same
 * groups, and toggle stores a switch. Two changes are also posted on the RxBus: the bookshelf sort
 * type and the Wi-Fi-only download rule.
 */
package be.jalrato.daisyonlineandroid.app.core.controller;

import android.util.Pair;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.application.Application;
import be.jalrato.daisyonlineandroid.app.core.application.Config;
import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.ISettingsController;
import be.jalrato.daisyonlineandroid.app.core.database.usersettings.UserSettings;
import be.jalrato.daisyonlineandroid.app.core.enums.AudioSkip;
import be.jalrato.daisyonlineandroid.app.core.enums.EpubAudioSkip;
import be.jalrato.daisyonlineandroid.app.core.enums.EpubFontSize;
import be.jalrato.daisyonlineandroid.app.core.enums.EpubNavigationMode;
import be.jalrato.daisyonlineandroid.app.core.enums.FontSize;
import be.jalrato.daisyonlineandroid.app.core.enums.FontStyle;
import be.jalrato.daisyonlineandroid.app.core.enums.HighlightColour;
import be.jalrato.daisyonlineandroid.app.core.enums.LineSpacing;
import be.jalrato.daisyonlineandroid.app.core.enums.NavigationMode;
import be.jalrato.daisyonlineandroid.app.core.enums.SettingsCategory;
import be.jalrato.daisyonlineandroid.app.core.enums.SortType;
import be.jalrato.daisyonlineandroid.app.core.enums.ThemeColour;
import be.jalrato.daisyonlineandroid.app.core.enums.UserSetting;
import be.jalrato.daisyonlineandroid.app.core.model.session.base.Session;
import be.jalrato.daisyonlineandroid.app.core.model.settings.ChoiceSetting;
import be.jalrato.daisyonlineandroid.app.core.model.settings.ToggleSetting;
import be.jalrato.daisyonlineandroid.app.core.model.settings.base.Setting;
import be.jalrato.daisyonlineandroid.app.core.rx.RxBus;
import be.jalrato.daisyonlineandroid.app.core.session.SessionManager;
import be.jalrato.daisyonlineandroid.framework.core.controller.BaseController;
import be.jalrato.daisyonlineandroid.framework.core.download.DownloadManager;
import be.jalrato.daisyonlineandroid.framework.core.download.Request;

import com.annimon.stream.function.Function;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The settings screen of the current user: the bookshelf's settings, the DAISY reader's or the
 * EPUB reader's, as cached under SETTINGS_TYPE. A setting is stored as soon as it is changed; the
 * readers read theirs again when they resume.
 */
public class SettingsController extends BaseController implements ISettingsController {

    /**
     * Read from the cache once, in the constructor; it decides which groups createSettings builds
     * and stays fixed for the controller's life.
     */
    public enum SettingsType {
        BOOKSHELF,
        READER,
        EPUB
    }

    /**
     * Posted when the bookshelf's sort type is changed here.
     */
    public static class SortingChangedEvent {

        public final SortType sortType;

        public SortingChangedEvent(SortType sortType) {
            this.sortType = sortType;
        }
    }

    public interface UIHandler {

        /**
         * Called by initialize and after each choose with the same group list, whose settings have
         * been updated in place.
         */
        void renderSettings(List<Pair<SettingsCategory, List<Setting>>> settings);

        /**
         * Lets the user pick the setting's choices, one or, when multiple, any number.
         */
        void renderChoices(ChoiceSetting<?> setting);
    }

    private final UIHandler uiHandler;
    private final SettingsType type;
    private final Session session;
    private final UserSettings settings;
    /**
     * Taken from the application once, at construction; it supplies the reader defaults used in
     * createSettings.
     */
    private final Config config = Application.getInstance().getConfig();
    /**
     * Built on the first initialize and reused afterwards, so a later initialize shows the
     * in-memory states without reading storage again.
     */
    private List<Pair<SettingsCategory, List<Setting>>> groups;

    public SettingsController(UIHandler uiHandler) {
        this.uiHandler = uiHandler;
        SettingsType type = Cache.get(Key.SETTINGS_TYPE);
        // A missing cache entry falls back to the bookshelf settings.
        this.type = type != null ? type : SettingsType.BOOKSHELF;
        session = SessionManager.getInstance().getCurrent();
        // Every set below writes to this object, which belongs to the session's user at
        // construction time.
        settings = session.getUser().getSettings();
    }

    public void initialize() {
        if (groups == null) {
            groups = createSettings();
        }
        uiHandler.renderSettings(groups);
    }

    @Override
    public void select(ChoiceSetting<?> setting) {
        // Nothing is stored here; choose is the step that writes the user's pick.
        uiHandler.renderChoices(setting);
    }

    /**
     * A single choice is stored as its name, multiple choices as a JSON array of names. A choice
     * that leaves a single-choice setting without a value is ignored.
     */
    public void choose(ChoiceSetting<?> setting, boolean[] checked) {
        // The checked flags are applied before getSelected is read, so the value written is what
        // the user left checked.
        setting.setChecked(checked);
        if (setting.isMultiple()) {
            // A multiple choice is written even when nothing is checked, then as "[]", whereas an
            // empty single choice writes nothing.
            settings.set(setting.getKey(), new Gson().toJson(setting.getSelected()));
        } else if (!setting.getSelected().isEmpty()) {
            Object value = setting.getSelected().get(0);
            settings.set(setting.getKey(), value);
            // value is a SortType, because createSettings builds the BOOKSHELF_SORT choice from
            // SortType.class.
            if (setting.getKey() == UserSetting.BOOKSHELF_SORT) {
                RxBus.getInstance().post(new SortingChangedEvent((SortType) value));
            }
        }
        // Redrawn even when nothing was stored, so the screen shows the model's current state.
        uiHandler.renderSettings(groups);
    }

    @Override
    public void toggle(ToggleSetting setting, boolean on) {
        setting.setOn(on);
        // renderSettings is not called after a toggle. On gives WIFI_ONLY in the posted event and
        // off gives ALL.
        settings.set(setting.getKey(), on);
        if (setting.getKey() == UserSetting.DOWNLOAD_BOOK_WIFI_ONLY) {
            RxBus.getInstance().post(new DownloadManager.NetworkTypeChangedEvent(on ? Request.NetworkType.WIFI_ONLY : Request.NetworkType.ALL));
        }
    }

    private List<Pair<SettingsCategory, List<Setting>>> createSettings() {
        List<Pair<SettingsCategory, List<Setting>>> groups = new ArrayList<>();
        switch (type) {
            case BOOKSHELF:
                // The sort default comes from the current session's server; Wi-Fi-only downloads
                // default to off.
                groups.add(group(SettingsCategory.BOOKSHELF,
                        choice(UserSetting.BOOKSHELF_SORT, R.string.setting_bookshelf_sort, SortType.class, SortType::getLabel, session.getServer().getDefaultSortType()),
                        new ToggleSetting(UserSetting.DOWNLOAD_BOOK_WIFI_ONLY, R.string.setting_download_wifi_only,
                                settings.get(UserSetting.DOWNLOAD_BOOK_WIFI_ONLY, Boolean.class, false))));
                break;
            case READER:
                // The default is serialized with Gson so that a stored value and a missing one
                // both go through the same fromJson step. With nothing stored, get returns this
                // string, and it is parsed back into the config's array.
                String defaultAudioSkip = new Gson().toJson(config.getDefaultAudioSkip());
                AudioSkip[] audioSkip = new Gson().fromJson(settings.get(UserSetting.AUDIO_SKIP_SETTING, String.class, defaultAudioSkip), AudioSkip[].class);
                // Audio skip is built directly rather than through choice, because it starts from
                // several values and is marked multiple, while choice always gives a single value.
                groups.add(group(SettingsCategory.NAVIGATION,
                        choice(UserSetting.NAVIGATION_MODE, R.string.setting_navigation_mode, NavigationMode.class, NavigationMode::getLabel, config.getDefaultNavigationMode()),
                        new ChoiceSetting<>(UserSetting.AUDIO_SKIP_SETTING, R.string.setting_audio_skip, AudioSkip.values(), AudioSkip::getLabel, Arrays.asList(audioSkip), true),
                        new ToggleSetting(UserSetting.DAISY_AUTO_SCROLL, R.string.setting_auto_scroll,
                                settings.get(UserSetting.DAISY_AUTO_SCROLL, Boolean.class, true))));
                // FONT_STYLE and LINE_SPACING use the same keys as the EPUB branch, so changing
                // them on one reader's screen also changes them for the other. Font size has a
                // separate key for each reader.
                groups.add(group(SettingsCategory.TEXT,
                        choice(UserSetting.FONT_STYLE, R.string.setting_font_style, FontStyle.class, FontStyle::getLabel, FontStyle.DEFAULT),
                        choice(UserSetting.FONT_SIZE, R.string.setting_font_size, FontSize.class, FontSize::getLabel, FontSize.DEFAULT),
                        choice(UserSetting.LINE_SPACING, R.string.setting_line_spacing, LineSpacing.class, LineSpacing::getLabel, LineSpacing.DEFAULT)));
                groups.add(colours());
                break;
            case EPUB:
                // Unlike the DAISY reader's audio skip, the EPUB audio skip is a single choice
                // with its own key and config default.
                groups.add(group(SettingsCategory.NAVIGATION,
                        choice(UserSetting.EPUB_NAVIGATION_MODE, R.string.setting_navigation_mode, EpubNavigationMode.class, EpubNavigationMode::getLabel, config.getDefaultEpubNavigationMode()),
                        choice(UserSetting.EPUB_AUDIO_SKIP_SETTING, R.string.setting_audio_skip, EpubAudioSkip.class, EpubAudioSkip::getLabel, config.getDefaultEpubAudioSkip())));
                groups.add(group(SettingsCategory.TEXT,
                        choice(UserSetting.FONT_STYLE, R.string.setting_font_style, FontStyle.class, FontStyle::getLabel, FontStyle.DEFAULT),
                        choice(UserSetting.EPUB_FONT_SIZE, R.string.setting_font_size, EpubFontSize.class, EpubFontSize::getLabel, EpubFontSize.NORMAL),
                        choice(UserSetting.LINE_SPACING, R.string.setting_line_spacing, LineSpacing.class, LineSpacing::getLabel, LineSpacing.DEFAULT)));
                groups.add(colours());
                break;
        }
        return groups;
    }

    /**
     * The defaults are those the readers use.
     */
    private Pair<SettingsCategory, List<Setting>> colours() {
        // Day and night have separate keys for theme and highlight, so night colours are stored
        // apart from day colours. Both readers use this group.
        return group(SettingsCategory.COLOURS,
                choice(UserSetting.THEME_COLOURS, R.string.setting_theme_colours, ThemeColour.class, ThemeColour::getLabel, ThemeColour.DEFAULT),
                choice(UserSetting.HIGHLIGHT_COLOUR, R.string.setting_highlight_colour, HighlightColour.class, HighlightColour::getLabel, HighlightColour.BLUE_ON_YELLOW),
                choice(UserSetting.THEME_COLOURS_NIGHT, R.string.setting_theme_colours_night, ThemeColour.class, ThemeColour::getLabel, ThemeColour.WHITE_ON_BLACK),
                choice(UserSetting.HIGHLIGHT_COLOUR_NIGHT, R.string.setting_highlight_colour_night, HighlightColour.class, HighlightColour::getLabel, HighlightColour.YELLOW_ON_BLUE));
    }

    /**
     * A setting with a single choice offers nothing to change and is left out.
     */
    private Pair<SettingsCategory, List<Setting>> group(SettingsCategory category, Setting... settings) {
        List<Setting> list = new ArrayList<>();
        for (Setting setting : settings) {
            // A toggle is always kept. A choice with one label, or none, is left off the screen,
            // and its stored value is never changed here.
            if (!(setting instanceof ChoiceSetting) || ((ChoiceSetting<?>) setting).getChoiceLabels().length > 1) {
                list.add(setting);
            }
        }
        return new Pair<>(category, list);
    }

    private <E extends Enum<E>> ChoiceSetting<E> choice(UserSetting key, int label, Class<E> type, Function<E, Integer> choiceLabel, E defaultValue) {
        // Example: if FONT_SIZE was never stored, FontSize.DEFAULT is the one value checked.
        E value = settings.get(key, type, defaultValue);
        // Every constant of the enum is offered, in declaration order, with exactly one selected
        // value and multiple set to false.
        return new ChoiceSetting<>(key, label, type.getEnumConstants(), choiceLabel, Collections.singletonList(value), false);
    }
}
