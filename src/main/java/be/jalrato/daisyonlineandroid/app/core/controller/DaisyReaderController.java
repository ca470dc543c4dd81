/*
 * Runs the reader screen for a Daisy book. It takes the DaisyReadable from the cache, binds to the
 * DaisyPlayer service through the base class, and passes player callbacks to a UIHandler that
 * draws the HTML text, navigation levels, playback time, highlights and errors. User actions such
 * as play, next, level changes, bookmarks and the sleep timer go through getPublishedService(), so
 * each one runs only once the service is connected. Player callbacks update state, elapsedTime,
 * navigationList, currentFile and rootDir, and later actions read these fields. The constructor
 * runs init() first, and initialize() must then be called, because most callbacks skip rendering
 * while initialized is false.
 */
package be.jalrato.daisyonlineandroid.app.core.controller;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.webkit.WebResourceResponse;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.Constant;
import be.jalrato.daisyonlineandroid.app.core.analytics.AnalyticsManager;
import be.jalrato.daisyonlineandroid.app.core.application.Application;
import be.jalrato.daisyonlineandroid.app.core.application.Config;
import be.jalrato.daisyonlineandroid.app.core.bookmark.BookmarkManager;
import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.database.usersettings.UserSettings;
import be.jalrato.daisyonlineandroid.app.core.enums.FontSize;
import be.jalrato.daisyonlineandroid.app.core.enums.FontStyle;
import be.jalrato.daisyonlineandroid.app.core.enums.HighlightColour;
import be.jalrato.daisyonlineandroid.app.core.enums.LineSpacing;
import be.jalrato.daisyonlineandroid.app.core.enums.NavigationMode;
import be.jalrato.daisyonlineandroid.app.core.enums.SystemSetting;
import be.jalrato.daisyonlineandroid.app.core.enums.ThemeColour;
import be.jalrato.daisyonlineandroid.app.core.enums.TtsEngine;
import be.jalrato.daisyonlineandroid.app.core.enums.UserSetting;
import be.jalrato.daisyonlineandroid.app.core.factory.TtsEngineFactory;
import be.jalrato.daisyonlineandroid.app.core.misc.Storage;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.core.model.readable.DaisyReadable;
import be.jalrato.daisyonlineandroid.app.core.model.readable.Readable;
import be.jalrato.daisyonlineandroid.app.core.player.DaisyPlayer;
import be.jalrato.daisyonlineandroid.app.core.player.notification.DaisyPlayerNotificationManager;
import be.jalrato.daisyonlineandroid.app.core.player.tts.TtsLocale;
import be.jalrato.daisyonlineandroid.app.core.player.tts.base.BaseTtsEngine;
import be.jalrato.daisyonlineandroid.app.core.rx.RxBus;
import be.jalrato.daisyonlineandroid.app.core.session.SessionManager;
import be.jalrato.daisyonlineandroid.app.core.util.DaisyUtil;
import be.jalrato.daisyonlineandroid.daisyparser.AsyncDaisyBook;
import be.jalrato.daisyonlineandroid.daisyparser.Navigation;
import be.jalrato.daisyonlineandroid.daisyparser.NavigationElement;
import be.jalrato.daisyonlineandroid.daisyparser.NavigationPageElement;
import be.jalrato.daisyonlineandroid.daisyparser.Node;
import be.jalrato.daisyonlineandroid.daisyparser.ParseInfo;
import be.jalrato.daisyonlineandroid.daisyparser.Position;
import be.jalrato.daisyonlineandroid.daisyparser.SmilLookup;
import be.jalrato.daisyonlineandroid.daisyparser.Type;
import be.jalrato.daisyonlineandroid.framework.core.controller.MediaServiceController;
import be.jalrato.daisyonlineandroid.framework.core.database.settings.SystemSettings;
import be.jalrato.daisyonlineandroid.framework.core.files.IFile;
import be.jalrato.daisyonlineandroid.framework.core.files.IoFile;
import be.jalrato.daisyonlineandroid.framework.core.files.ZippedFile2;

import com.annimon.stream.Stream;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the bridge between the bound DaisyPlayer service and the view. It receives player events
 * through DaisyPlayerListener and sends user commands back to the player.
 */
public class DaisyReaderController extends MediaServiceController<DaisyPlayer> implements DaisyPlayer.DaisyPlayerListener {

    /**
     * Wraps one immutable boolean value.
     */
    public static class InputChange {
        public final boolean value;

        public InputChange(boolean value) {
            this.value = value;
        }
    }
    /**
     * Prefix that transformWebUrl strips from web view URLs before it compares them with local
     * storage paths.
     */
    private static final String SCHEME = "file://";

    private final UIHandler uiHandler;
    /**
     * Both renderContent and onContentChanged pass this same key to addSingleDisposable, so their
     * HTML-generation subscriptions share one slot.
     */
    private final int htmlGeneratorDisposable = 0;

    /**
     * Set by initialize(). Before that, player callbacks still record their values but return
     * before they touch the UI.
     */
    private boolean initialized = false;
    /**
     * Set by renderSettingsDone(). If it is still false 15 seconds after initialize(),
     * readerSettingsDone() is called on the UI anyway.
     */
    private boolean htmlRendered = false;

    private DaisyReadable daisyReadable;
    private RxBus rxBus;
    private List<Navigation> navigationList;

    private UserSettings userSettings;
    private Config config;
    private NavigationMode navigationMode;
    private BookmarkManager bookmarkManager;

    /**
     * URI string of the HTML file last reported by onContentChanged. play() checks it for the
     * ncc.html fallback, and renderContent compares it against loadedWebViewPage.
     */
    private String htmlUrl;
    /**
     * The htmlUrl the web view was last given. It is set only after HTML generation succeeds, and
     * it is cleared by webViewReset so that the same page can be loaded again.
     */
    private String loadedWebViewPage;
    /**
     * HTML file from the last onContentChanged. renderContent regenerates from it, and it is null
     * until the player reports content.
     */
    private IFile currentFile;
    /**
     * Parent directory of currentFile. getWebResourceResponse resolves resources from it, either
     * inside a zip or relative to its own parent.
     */
    private IFile rootDir;

    private Navigation navigation;
    /**
     * Last state from onStateChanged, starting at PAUSED. togglePlayerState and the sleep-timer
     * methods read it to decide between play and pause.
     */
    private DaisyPlayer.State state = DaisyPlayer.State.PAUSED;

    /**
     * Rounded value from setPageProgress. It is null until the view reports progress, and the
     * player reads it through getPageProgress.
     */
    private Integer pageProgress;

    /**
     * Both values come from player callbacks and are shown by renderPosition. elapsedTime is also
     * cached for the table of contents.
     */
    private int elapsedTime, totalDuration;

    /**
     * Passes the application context to the base class, then runs init(), which loads the readable
     * from the cache and registers bus listeners.
     */
    public DaisyReaderController(Context context, UIHandler uiHandler) {
        super(context.getApplicationContext());

        this.uiHandler = uiHandler;

        init();
    }

    /**
     * Posts a notification-invalidate event, then reads the reader settings and navigation mode
     * again, so changes made on other screens show on return.
     */
    @Override
    protected void resume() {
        super.resume();

        RxBus.getInstance().post(new DaisyPlayerNotificationManager.InvalidateDaisyPlayerNotification());

        applySettings();
    }

    /**
     * Bookmarks are synced for the current volume only when a Daisy readable was loaded in init().
     */
    @Override
    protected void destroy() {
        super.destroy();

        if (daisyReadable != null) {
            Content content = daisyReadable.content;
            bookmarkManager.syncBookmarksAndForget(content, content.getCurrentVolume());
        }
    }

    /**
     * Must follow construction. It marks the controller ready, resets htmlRendered, and draws the
     * starting UI. The cover is enabled only for content that is not local, and
     * renderFeedback(null) shows loading indicators until onParseInfo supplies a player.
     */
    public void initialize() {
        initialized = true;
        htmlRendered = false;

        uiHandler.enableBookCover(!daisyReadable.content.isLocal());

        renderNavigationMode(navigationMode);
        renderFeedback(null);
        renderContent();
        renderReadingSpeed();

        // Fallback after 15 seconds: if the view never called renderSettingsDone, the settings are
        // reported done anyway. Timer errors are ignored.
        addDisposable(Observable.timer(15L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(seconds -> {
            if (!htmlRendered) {
                uiHandler.readerSettingsDone();
            }
        }, throwable -> {
        }));
    }

    public void renderSettingsDone() {
        htmlRendered = true;
    }

    /**
     * Reads five display settings, each with a default, and passes them to the UI in one call.
     */
    public void applyReaderSettings(boolean renderSettings) {
        FontStyle fontStyle = userSettings.get(UserSetting.FONT_STYLE, FontStyle.class, FontStyle.DEFAULT);
        FontSize fontSize = userSettings.get(UserSetting.FONT_SIZE, FontSize.class, FontSize.DEFAULT);
        LineSpacing lineSpacing = userSettings.get(UserSetting.LINE_SPACING, LineSpacing.class, LineSpacing.DEFAULT);
        HighlightColour highlightColour = userSettings.get(UserSetting.HIGHLIGHT_COLOUR, HighlightColour.class, HighlightColour.BLUE_ON_YELLOW);
        ThemeColour themeColour = userSettings.get(UserSetting.THEME_COLOURS, ThemeColour.class, ThemeColour.DEFAULT);

        // Despite the variable name, this holds the night-mode bits of uiMode. In night mode the
        // night-specific highlight and theme settings replace the day ones, and a stored DEFAULT
        // theme is turned into WHITE_ON_BLACK.
        int orientation = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (orientation == Configuration.UI_MODE_NIGHT_YES) {
            highlightColour = userSettings.get(UserSetting.HIGHLIGHT_COLOUR_NIGHT, HighlightColour.class, HighlightColour.YELLOW_ON_BLUE);
            themeColour = userSettings.get(UserSetting.THEME_COLOURS_NIGHT, ThemeColour.class, ThemeColour.WHITE_ON_BLACK);
            if (themeColour == ThemeColour.DEFAULT)
                themeColour = ThemeColour.WHITE_ON_BLACK;
        }

        uiHandler.renderReaderSettings(fontStyle, fontSize, highlightColour, themeColour, lineSpacing);
    }

    /**
     * Only shows where a seek would land. The player is moved by jumpTo once the seek is
     * committed.
     */
    public void predictProgressTime(int progress) {
        uiHandler.renderSeekingProgress(progress);
    }

    /**
     * Deferred until the player service is published, like the other player commands below.
     */
    public void jumpTo(int progress) {
        addDisposable(getPublishedService().subscribe(player -> player.jumpTo(progress)));
    }

    /**
     * Clearing this makes the next renderContent or onContentChanged load the page even when its
     * URL has not changed.
     */
    public void webViewReset() {
        loadedWebViewPage = null;
    }

    /**
     * Stores the level in the field, saves it as a system setting that init() reads on the next
     * launch, and then applies it to the player once connected.
     */
    public void setNavigation(Navigation navigation) {
        this.navigation = navigation;
        SystemSettings.set(SystemSetting.NAVIGATION_LEVEL, navigation);
        addDisposable(getPublishedService().subscribe(player -> player.setNavigation(navigation), throwable -> {
        }));
    }

    /**
     * Logs the button press, then steps the player by its current navigation level. Errors are
     * swallowed.
     */
    public void next() {
        AnalyticsManager.getInstance().log("Playback button", "next", "lydhor");
        addDisposable(getPublishedService().subscribe(DaisyPlayer::next, throwable -> {
        }));
    }

    /**
     * Same as next(), but steps by the given level instead of the player's current one.
     */
    public void next(Navigation navigation) {
        AnalyticsManager.getInstance().log("Playback button", "next", "lydhor");
        addDisposable(getPublishedService().subscribe(player -> player.next(navigation), throwable -> {
        }));
    }

    /**
     * Logs the button press, then steps back by the player's current navigation level. Errors are
     * swallowed.
     */
    public void previous() {
        AnalyticsManager.getInstance().log("Playback button", "previous", "lydhor");
        addDisposable(getPublishedService().subscribe(DaisyPlayer::previous, throwable -> {
        }));

    }

    /**
     * Same as previous(), but steps back by the given level.
     */
    public void previous(Navigation navigation) {
        AnalyticsManager.getInstance().log("Playback button", "previous", "lydhor");
        addDisposable(getPublishedService().subscribe(player -> player.previous(navigation), throwable -> {
        }));

    }


    public void togglePlayerState() {

        // The state seen at request time is captured here, because the subscriber may run later,
        // after the service connects.
        DaisyPlayer.State current = state;

        // Any state other than PLAYING is logged as a play request.
        if (current.equals(DaisyPlayer.State.PLAYING))
            AnalyticsManager.getInstance().log("Playback button", "pause", "lydhor");
        else
            AnalyticsManager.getInstance().log("Playback button", "play", "lydhor");

        addDisposable(getPublishedService().subscribe(player -> {
            // Only toggle when the state hasn't changed since the toggle was requested.
            if (current == state) {
                player.togglePlay(true);
            }
        }, throwable -> {
        }));


    }

    /**
     * Type of the parsed Daisy source, taken from the readable loaded in init().
     */
    public Type getBookType() {
        return daisyReadable.source.getType();
    }

    /**
     * Plays the first href that resolves and ignores the rest. Each candidate is tried in order,
     * so for {"a.smil#x", "b.smil"} the second is used only when the first has no match. If
     * nothing matches, nothing happens.
     */
    public void play(String... smilHref) {
        addDisposable(getPublishedService().subscribe(player -> {

            Content content = daisyReadable.content;
            ParseInfo parseInfo = content.getParseInfo();
            // With parse info and a loaded book, the href is looked up in the SMIL table. That
            // gives a navigation element offset and a node offset inside it.
            if (parseInfo != null && player.getBook() != null) {


                for (String s : smilHref) {
                    SmilLookup smilLookup = (SmilLookup) content.getParseInfo().getSmilLookups().get(s);
                    if (smilLookup != null) {
                        int position = smilLookup.getNavigationElementOffset();
                        player.getBook().getNavigationElement(position);
                        player.play(position, smilLookup.getNodeOffset());
                        return;
                    }
                }
            } else if (htmlUrl.toLowerCase().endsWith("ncc.html")) {
                List<NavigationElement> navigationElements = ((AsyncDaisyBook) daisyReadable.source).getNavigationElements();
                List<NavigationPageElement> navigationPageElements = ((AsyncDaisyBook) daisyReadable.source).getNavigationPageElements();
                for (String s : smilHref) {
                    NavigationElement element = null;
                    NavigationPageElement pageElement = null;
                    if (navigationElements != null) {
                        // Navigation elements are searched before page elements. A match plays
                        // from node 0 of that element, at its index in the list.
                        element = (NavigationElement) Stream.of(navigationElements).filter(navigationElement -> s.equals(navigationElement.getElementID()))
                                .findFirst().orElse(null);
                        if (element != null) {
                            player.play(navigationElements.indexOf(element), 0);
                            return;
                        }
                    }
                    if (navigationPageElements != null) {
                        pageElement = (NavigationPageElement) Stream.of(navigationPageElements).filter(navigationElement -> s.equals(navigationElement.getElementID()))
                                .findFirst().orElse(null);
                        if (pageElement != null) {
                            // A page match plays at the page's index in the page list.
                            player.play(navigationPageElements.indexOf(pageElement));
                            return;
                        }
                    }

                }
            }

        }, throwable -> {
        }));


    }

    /**
     * Moves to the next level, wrapping at the end. With 3 levels at index 2, (2+1)%3 gives 0. A
     * level not in the list gives indexOf -1, which lands on index 0. Unlike setNavigation, the
     * level is not saved.
     */
    public void levelUp() {
        addDisposable(getPublishedService().subscribe(player -> {
            int size = navigationList.size();
            if (size > 0) {
                int i = navigationList.indexOf(navigation);
                i = (i + 1) % size;
                navigation = navigationList.get(i);
                player.setNavigation(navigation);
                uiHandler.renderNavigation(navigation, true);
            }
        }, throwable -> {
        }));
    }

    /**
     * Moves to the previous level, wrapping at the start. With 3 levels at index 0, (0+3-1)%3
     * gives 2. Adding size keeps the modulus non-negative; a level not in the list (-1) gives
     * (−1+3−1)%3 = 1.
     */
    public void levelDown() {
        addDisposable(getPublishedService().subscribe(player -> {
            int size = navigationList.size();
            if (size > 0) {
                int i = navigationList.indexOf(navigation);
                i = (i + size - 1) % size;
                navigation = navigationList.get(i);
                player.setNavigation(navigation);
                uiHandler.renderNavigation(navigation, true);
            }
        }, throwable -> {
        }));
    }

    /**
     * Turns the player's playback position into a book Position and caches it under
     * PLAYBACK_POSITION before the add-bookmark UI opens. It does nothing when no book is loaded
     * or no position resolves.
     */
    public void showBookmark() {
        addDisposable(getPublishedService().subscribe(daisyPlayer -> {
            if (daisyPlayer.getBook() == null) {
                return;
            }
            Position position = daisyPlayer.getBook().getPosition(daisyPlayer.getPlaybackPosition());
            if (position != null) {
                Cache.put(Key.PLAYBACK_POSITION, position);
                uiHandler.renderAddBookmark();
            }
        }));
    }

    public String transformWebUrl(String url) {

        if (url.startsWith(SCHEME)) {
            url = url.replace(SCHEME, "");
            if (Storage.getInstance().isCachedFilePath(url) && !new File(url).exists()) {
                // the file isn't in the temp html dir, so point to the content cache dir instead
                url = url.replace(Storage.getInstance().getTempHtmlDir().getPath(), Storage.getInstance().getContentCacheDir().getPath());
            }
        }
        return url;
    }

    /**
     * Does nothing when the context is null. The text is placed as plain text with an empty label.
     */
    public void updateClipBoard(ClipboardManager clipboardManager, String clip) {
        if (context != null) {
            // The character limit comes from the app Config.
            int maximumCharactersToCopyFromReader = config.maximumCharactersToCopyFromReader();
            if (clip.length() > maximumCharactersToCopyFromReader) {
                String limitedString = clip.substring(0, maximumCharactersToCopyFromReader);
                ClipData clipData = ClipData.newPlainText("", limitedString);
                clipboardManager.setPrimaryClip(clipData);
            }
        }
    }


    /**
     * Gives the web view a response for a requested URL, choosing among three sources: bundled
     * scripts, a zipped book, or a directory book. A null return means no response is supplied.
     */
    public WebResourceResponse getWebResourceResponse(String url) {
        // Script requests are served only when the URL ends with one of Constant.SCRIPTS, and they
        // are read from the javascript directory as UTF-8 JavaScript. A read failure returns null.
        if (url.contains(Storage.getInstance().getJavascriptDir().getPath())) { //it is for our js scripts
            for (String scriptName : Constant.SCRIPTS) {
                if (url.endsWith(scriptName)) {
                    try {
                        IFile scriptFile = new IoFile(Storage.getInstance().getJavascriptDir(), scriptName);
                        InputStream scriptFileInputStream = scriptFile.getInputStream(context);
                        return new WebResourceResponse("text/javascript", "UTF-8", scriptFileInputStream);
                    } catch (IOException e) {
                        return null;
                    }
                }
            }
        } else if (rootDir instanceof ZippedFile2) { //it's a zipped daisy, return input stream from zipfile
            // Inside a zip, only the last path segment is used for the lookup. For example,
            // ".../images/p1.jpg" searches for "p1.jpg", and a read failure is rethrown unchecked.
            String[] fileUrl = url.split("/");
            IFile file = rootDir.findFile(fileUrl[fileUrl.length - 1]);
            if (file != null && file.exists())
                try {
                    return new WebResourceResponse(file.getType(), "UTF-8", file.getInputStream(context));
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
        } else {
            // resolve the resource relative to the parent of the html file's directory
            IFile rootFile = rootDir.getParentFile();
            if (rootFile != null) {
                // The content cache directory prefix and one leading slash are stripped, leaving a
                // path relative to the book.
                url = url.replace(Storage.getInstance().getContentCacheDir().getPath(), "");

                if (url.startsWith("/")) {
                    url = url.replaceFirst("/", "");
                }
                String path = url.substring(url.lastIndexOf(":.*/document/") + 1);
                // Each segment is walked downward with findFile from the parent of rootDir. For
                // "book/img/a.png" it finds book, then img, then a.png, and it returns null as
                // soon as a segment is missing.
                if (path.contains("/")) {
                    String[] fileUrl = path.split("/");

                    for (int i = 0; i < fileUrl.length; i++) {
                        if (rootFile != null) {
                            rootFile = rootFile.findFile(fileUrl[i]);
                        } else {
                            return null;
                        }
                    }
                }
                // Serves the resolved file with its own MIME type. A read failure is rethrown
                // unchecked.
                if (rootFile != null && rootFile.exists()) {
                    try {
                        return new WebResourceResponse(rootFile.getType(), "UTF-8", rootFile.getInputStream(context));
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Auto-scroll is on unless the user turned it off.
     */
    public boolean allowAutoScroll() {
        return userSettings.get(UserSetting.DAISY_AUTO_SCROLL, Boolean.class, true);
    }

    /**
     * Math.round on a float gives an int, so 42.5 becomes 43 and 42.4 becomes 42.
     */
    public void setPageProgress(float progress) {
        pageProgress = Math.round(progress);
    }

    /**
     * Static call on the player class. It does not need the bound instance.
     */
    public void stopDaisyPlayer() {
        DaisyPlayer.stop();
    }


    /**
     * The stored value is an absolute deadline, or 0 when no timer is set. The UI receives the
     * milliseconds remaining.
     */
    public void renderMinisleeptimer() {
        long sleepTimer = SystemSettings.get(SystemSetting.SLEEP_TIME, Long.class, 0L);
        long countdownTime = calculateCountdownTime(sleepTimer);
        uiHandler.renderMiniSleepTimer(countdownTime);

    }

    /**
     * Removing the setting cancels the timer. Playback resumes only from PAUSED, through the same
     * toggle path as the play button.
     */
    public void resumeAndCancelSleepTimer() {
        SystemSettings.remove(SystemSetting.SLEEP_TIME);
        if (state == DaisyPlayer.State.PAUSED) {
            togglePlayerState();
        }
    }

    public void resumeAndSetSleepTimer(long sleepTimer) {
        // Stores a wall-clock deadline, not a duration. If now is 1,000,000 and sleepTimer is
        // 600,000, then 1,600,000 is saved and later turned back into remaining time.
        long absoluteSleepTime = System.currentTimeMillis() + sleepTimer;
        SystemSettings.set(SystemSetting.SLEEP_TIME, absoluteSleepTime);
        if (state == DaisyPlayer.State.PAUSED) {
            togglePlayerState();
        }
    }

    /**
     * Returns the milliseconds left before sleepTime. With sleepTime 1,600,000 and now 1,550,000
     * it gives 50,000. It returns 0 when no timer is set (0 or negative) or the deadline has
     * passed.
     */
    private long calculateCountdownTime(long sleepTime) {
        if (sleepTime > 0) {
            long countdownTime = sleepTime - System.currentTimeMillis();
            if (countdownTime > 0) {
                return countdownTime;
            }
        }

        return 0;
    }


    /**
     * Tells the base class which service to bind.
     */
    @Override
    protected Class<DaisyPlayer> getService() {
        return DaisyPlayer.class;
    }

    @Override
    protected void onConnectionEstablished(final DaisyPlayer daisyPlayer) {
        // Runs once the player service is bound. It prepares the player for this book, then
        // registers for callbacks.
        super.onConnectionEstablished(daisyPlayer);

        final AsyncDaisyBook dataSource = daisyReadable.source;

        // Determine if we need to clear the player or not
        final boolean differentBook = daisyPlayer.getBook() == null
                || dataSource.getDirectory() != daisyPlayer.getBook().getDirectory();

        // Records this content as the user's last played item.
        userSettings.set(UserSetting.LAST_PLAYED_CONTENT_ID, daisyReadable.content.getId());

        daisyPlayer.expectedCall();

        // Opening is asynchronous. On success, the player is reset and reconfigured only for a
        // different book: TTS engine for the book's language, the readable and the saved
        // navigation level. The listener and initialize(differentBook) run in both cases.
        addDisposable(dataSource.openAsync().subscribe(() -> {

            if (differentBook) {
                daisyPlayer.reset();

                initTTSEngine(daisyPlayer, dataSource.getLanguage());
                daisyPlayer.setReadable(daisyReadable);
                daisyPlayer.setNavigation(navigation);
            }

            daisyPlayer.addDaisyPlayerListener(this);
            daisyPlayer.initialize(differentBook);
        }, exception -> {
            // On a failure to open, the player service is stopped and the exception message is
            // shown.
            stopDaisyPlayer();
            exception.printStackTrace();
            uiHandler.renderError(exception.getMessage());
        }));

    }

    @Override
    protected void onBeforeConnectionLost(DaisyPlayer instance) {
        super.onBeforeConnectionLost(instance);
        // The listener is removed before the connection drops, so later player events no longer
        // reach this controller.
        instance.removeDaisyPlayerListener(this);
    }

    /**
     * Wraps the synchronous HTML generation in a Single. Callers run it on the io scheduler, and
     * an exception it throws reaches their error handler.
     */
    public static Single<IFile> getHtmlFile(Context context, final IFile htmlUrl) {
        return Single.create(e -> e.onSuccess(DaisyUtil.getHTMLDataSynchronous(context, htmlUrl)));
    }

    private void init() {
        // Everything below runs only when the cached readable is a DaisyReadable. Otherwise the
        // fields stay null.
        final Readable readable = Cache.get(Key.READABLE);
        if (readable instanceof DaisyReadable) {
            daisyReadable = (DaisyReadable) readable;
            config = Application.getInstance().getConfig();
            // Starts empty, and onNavigationAvailable fills it in. The level comes from the saved
            // system setting, falling back to the config default.
            navigationList = Collections.emptyList();
            navigation = SystemSettings.get(SystemSetting.NAVIGATION_LEVEL, Navigation.class, config.getDefaultNavigation());
            userSettings = SessionManager.getInstance().getCurrent().getUser().getSettings();
            navigationMode = userSettings.get(UserSetting.NAVIGATION_MODE, NavigationMode.class, config.getDefaultNavigationMode());
            bookmarkManager = BookmarkManager.getInstance();

            rxBus = RxBus.getInstance();

            addRxBusDisposable(rxBus.register(DaisyReaderMenuController.TocEvent.class, tocEvent -> renderToc()));

            addRxBusDisposable(rxBus.register(ReadingSpeedDialogController.ReadingSpeedChangedEvent.class, event -> {
                renderReadingSpeed();
            }));

            // When the menu opens, the playback position is cached again. ParseInfoAvailableEvent
            // is posted again when parse info is already present, for listeners that registered
            // after onParseInfo.
            addRxBusDisposable(rxBus.register(DaisyReaderMenuController.MenuOpenedEvent.class, event -> {
                cachePlaybackPosition();

                ParseInfo parseInfo = daisyReadable.content.getParseInfo();
                if (parseInfo != null) {
                    rxBus.post(new ParseInfoAvailableEvent());
                }
            }));

            addRxBusDisposable(rxBus.register(DaisyReaderMenuController.OverFlowItemSelectedEvent.class, event -> {
                if (event.item == DaisyReaderMenuController.OverFlowItemSelectedEvent.navItem.POSITION) {
                    renderPosition();
                }
            }));

            addRxBusDisposable(rxBus.register(DaisyReaderMenuController.PausePlayerEvent.class, event -> {
                pausePlayer();
            }));

            // Bookmarks for the current volume are synced at startup, as in destroy().
            bookmarkManager.syncBookmarksAndForget(daisyReadable.content, daisyReadable.content.getCurrentVolume());

        }
    }

    private void renderToc() {
        // Caches the elapsed time for the table-of-contents screen before it opens.
        Cache.put(Key.DAISY_ELAPSED_TIME, elapsedTime);
        uiHandler.renderToc();
    }

    private void renderReadingSpeed() {
        // Falls back to the integer resource when no reading speed is saved.
        int defaultValue = context.getResources().getInteger(R.integer.reading_speed_default);
        int readingSpeed = SystemSettings.get(SystemSetting.READING_SPEED, Integer.class, defaultValue);
        uiHandler.renderPlayBackSpeed(readingSpeed);
    }

    private void renderContent() {

        // A readable without a parsed source is shown as invalid.
        if (daisyReadable.source != null) {

            // HTML is generated only when the web view has no page or holds a different one, and
            // only when currentFile is known. On the first initialize() it is usually null, so
            // onContentChanged loads the page later.
            if (loadedWebViewPage == null || !loadedWebViewPage.equals(htmlUrl)) {


                if (currentFile != null) {

                    addSingleDisposable(htmlGeneratorDisposable, getHtmlFile(context, currentFile).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(iFile -> {
                        uiHandler.renderContent(iFile.getUri().toString(), daisyReadable.content.getCover());
                        // Set only on success, so a failed generation is tried again on the next
                        // call.
                        loadedWebViewPage = htmlUrl;
                    }, e -> {
                        uiHandler.renderError(e.getMessage());
                    }));

                }
            }
            // These are drawn every time, with zero duration and playback as starting values.
            // onParseInfo and onPlaybackTimeChanged replace them later.
            uiHandler.renderNavigationList(navigationList);
            uiHandler.renderNavigation(navigation, false);
            uiHandler.renderDuration(0);
            uiHandler.renderPlayback(0);
        } else {
            uiHandler.renderError(R.string.error_invalid);
        }
    }

    /**
     * Collects the title, current navigation element, page title, time and progress for the
     * position dialog.
     */
    private void renderPosition() {
        Content content = daisyReadable.content;
        AsyncDaisyBook dataSource = daisyReadable.source;
        NavigationElement navigationElement = dataSource.getNavigationElement(dataSource.getCurrentNavigationElementIndex());

        int pageIndex = dataSource.getCurrentPage();
        String pageTitle = null;

        // A page title is shown only when the index is in [0, size). With 10 pages, index 10 or -1
        // gives no title.
        if (pageIndex > -1 && dataSource.getNavigationPageElements().size() > 0 && pageIndex < dataSource.getNavigationPageElements().size()) {
            NavigationPageElement pageElement = (NavigationPageElement) dataSource.getNavigationPageElements().get(dataSource.getCurrentPage());
            pageTitle = pageElement.getTitle();
        }

        uiHandler.renderPosition(content.getTitle(), navigationElement, pageTitle, elapsedTime, totalDuration, content.getProgress());
    }

    private void pausePlayer() {
        addDisposable(getPublishedService().subscribe(player -> player.pause(true), throwable -> {
        }));
    }

    /**
     * Caches the current book position and announces it with PositionAvailableEvent.
     */
    private void cachePlaybackPosition() {
        addDisposable(getPublishedService().subscribe(service -> {
            AsyncDaisyBook book = service.getBook();
            if (book != null) {
                // The old position is removed first, so consumers never read a stale one when the
                // current one cannot be resolved.
                Cache.remove(Key.PLAYBACK_POSITION);
                Position position = book.getPosition(service.getPlaybackPosition());
                if (position != null) {
                    Cache.put(Key.PLAYBACK_POSITION, position);
                    rxBus.post(new PositionAvailableEvent());
                }
            }
        }, error -> {
        }));
    }

    /**
     * Passes the speed to the player once it is connected. Errors are ignored.
     */
    private void setReadingSpeed(int readingSpeed) {
        addDisposable(getPublishedService().subscribe(daisyPlayer -> daisyPlayer.setReadingSpeed(readingSpeed), throwable -> {
        }));
    }

    /**
     * Keeps the field and the UI in step.
     */
    private void renderNavigationMode(NavigationMode nm) {
        navigationMode = nm;
        uiHandler.renderNavigationMode(nm);
    }

    /**
     * Applies the display settings, then reads the navigation mode again from the user settings.
     */
    private void applySettings() {
        applyReaderSettings(false);
        NavigationMode nm = userSettings.get(UserSetting.NAVIGATION_MODE, NavigationMode.class, config.getDefaultNavigationMode());
        renderNavigationMode(navigationMode = nm);
    }

    /**
     * Passing null means no player is ready yet.
     */
    private void renderFeedback(DaisyPlayer daisyPlayer) {

        Content content = daisyReadable.content;

        // With a player and parse info, the duration loading indicator is hidden. Position
        // feedback shows only when the player reports a duration other than zero. Otherwise both
        // loading indicators stay visible.
        if (daisyPlayer != null && content.getParseInfo() != null) {
            uiHandler.renderDurationProgress(false);
            uiHandler.renderPositionFeedback(daisyPlayer.getDuration() != 0);
        } else { // without a player or parse info, show progress loading.
            uiHandler.renderDurationProgress(true);
            uiHandler.renderPositionFeedback(true);
        }
    }

    /**
     * Picks the TTS engine from config, built for the book's language. When creation returns null,
     * including in the fallback, no engine is set on the player.
     */
    private void initTTSEngine(DaisyPlayer daisyPlayer, String language) {
        TtsEngine ttsEngine = config.getTtsEngine();
        BaseTtsEngine engine;
        try {
            engine = TtsEngineFactory.create(context, ttsEngine, new TtsLocale(language));
            if (engine == null) {
                return;
            }
        } catch (UnsatisfiedLinkError e) {
            // fall back to the user defined engine when the native engine can't be loaded
            engine = TtsEngineFactory.create(context, TtsEngine.USER_DEFINED, new TtsLocale(language));
            if (engine == null) {
                return;
            }
        }
        daisyPlayer.setTtsEngine(engine);
    }

    @Override
    public void onParseInfo() {
        // Returns once the controller's disposables are gone, so no UI work happens after
        // teardown.
        if (getCompositeDisposable().isDisposed()) {
            return;
        }
        // The seekbar and ParseInfoAvailableEvent go out right away. Feedback and duration wait
        // for the published service and for initialize().
        uiHandler.renderAudioPlayerSeekbar();
        rxBus.post(new ParseInfoAvailableEvent());

        addDisposable(getPublishedService().subscribe(daisyPlayer -> {
            if (!initialized)
                return;
            renderFeedback(daisyPlayer);
            uiHandler.renderDuration(daisyPlayer.getDuration());
            // totalDuration is stored only after initialize(). renderPosition shows 0 until then.
            totalDuration = daisyPlayer.getDuration();
        }, Throwable::printStackTrace));

    }

    @Override
    public void onError(int resId) {
        // Errors reported before initialize() are dropped, not queued.
        if (!initialized)
            return;
        uiHandler.renderError(resId);
    }

    @Override
    public void onError(String error) {
        if (!initialized)
            return;
        uiHandler.renderError(error);
    }

    @Override
    public void onStateChanged(final DaisyPlayer.State state) {
        // The state is stored before the initialized check, so togglePlayerState and the
        // sleep-timer methods see the real state even before the UI is ready.
        this.state = state;
        if (!initialized)
            return;
        uiHandler.renderPlayerState(state);
    }

    /**
     * A file is taken only when it is not the page already loaded.
     */
    @Override
    public void onContentChanged(AsyncDaisyBook book, final IFile iFile) {
        // Takes only files that exist. The comparison uses the file's URI string, the same form
        // that is stored in loadedWebViewPage.
        if (iFile != null && iFile.exists()) {
            if (loadedWebViewPage == null || !loadedWebViewPage.equals(iFile.getUri().toString())) {
                navigationList = book.getNavigationList();
                currentFile = iFile;
                IFile parentDir = iFile.getParentFile();
                // rootDir becomes the base for getWebResourceResponse, so resource lookups follow
                // the page currently shown.
                rootDir = parentDir;
                htmlUrl = iFile.getUri().toString();
                addSingleDisposable(htmlGeneratorDisposable, getHtmlFile(context, iFile).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(iFile1 -> {
                    uiHandler.renderContent(iFile1.getUri().toString(), daisyReadable.content.getCover());
                    loadedWebViewPage = htmlUrl;
                }, e -> {
                    uiHandler.renderError(e.getMessage());
                }));
            }
        }
    }

    @Override
    public void onNavigationAvailable(List<Navigation> navigationList) {
        // Stored even before initialize(). renderContent then draws the saved list.
        this.navigationList = navigationList;
        if (!initialized)
            return;
        uiHandler.renderNavigationList(navigationList);
        uiHandler.renderNavigation(navigation, false);
    }

    @Override
    public void onPlaybackTimeChanged(int elapsedTime) {
        // Always stored, because renderToc and renderPosition read it later.
        this.elapsedTime = elapsedTime;
        if (!initialized)
            return;
        uiHandler.renderPlayback(elapsedTime);
    }

    @Override
    public void onHighlightChanged(Node node) {
        if (!initialized)
            return;
        uiHandler.renderHighlight(node);
    }

    @Override
    public Integer getPageProgress() {
        // The player reads this through the listener interface. It is null until setPageProgress
        // runs.
        return pageProgress;
    }

    public void processCoverClicked() {
        // Caches the content under DETAIL_CONTENT before the details UI opens.
        Cache.put(Key.DETAIL_CONTENT, daisyReadable.content);
        uiHandler.renderDetails();
    }

    /**
     * Opens the speed dialog. The chosen speed comes back as a ReadingSpeedChangedEvent, which
     * calls renderReadingSpeed.
     */
    public void showPlaybackSpeed() {
        uiHandler.renderSetPlaybackSpeed();
    }

    /**
     * Implemented by the view. Every UI change this controller makes goes through these calls.
     */
    public interface UIHandler {
        void onJavascriptReady();

        void renderPlayBackSpeed(double speed);

        void renderNavigationMode(NavigationMode navigationMode);

        void renderToc();

        void renderMiniSleepTimer(long timeInMillis);

        void renderAddBookmark();

        void renderPositionFeedback(boolean visible);

        void renderDurationProgress(boolean progress);

        void renderDetails();

        void readerSettingsDone();

        void renderReaderSettings(FontStyle fontStyle, FontSize fontSize, HighlightColour highlightColour, ThemeColour themeColours, LineSpacing lineSpacing);

        void renderSetPlaybackSpeed();

        void renderHighlight(Node node);

        void renderError(String message);

        void renderError(int resId);

        void renderPlayerState(DaisyPlayer.State state);

        void renderContent(String file, String cover);

        void renderNavigationList(List<Navigation> navigationList);

        void renderNavigation(Navigation navigation, boolean showLevelSelector);

        void renderDuration(int duration);

        void renderPlayback(int playback);

        void renderAudioPlayerSeekbar();

        void renderSeekingProgress(int progress);

        void renderPosition(String name, NavigationElement element, String page, int currentTime, int bookDuration, int chapterDuration);

        void enableBookCover(boolean enabled);
    }

    /**
     * Posted from onParseInfo and again when the menu opens, if parse info is present.
     */
    public static class ParseInfoAvailableEvent {}

    /**
     * Posted only after a resolved position has been put in the cache under PLAYBACK_POSITION.
     */
    public static class PositionAvailableEvent {}

}
