/*
 * Hosts a Colibrio reading view for EPUB and PDF books and serves as the screen side of
 * EpubReaderController. Button, seek bar, spinner and reader-engine events are forwarded to the
 * controller, which calls back into the render methods to load publications, move pages, update
 * controls and open dialogs. Once a publication loads, an EPUB with media overlays is given an
 * audio-synchronized player and any other publication a text-to-speech player, each only when the
 * app config allows EPUB controls. The text-to-speech timeline uses this fragment as its
 * synthesizer, so utterances are passed on to the controller. Highlight colour, blend mode, the
 * current player and open dialogs are kept in fields that several methods share.
 */
package be.jalrato.daisyonlineandroid.app.ui.fragment;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.webkit.WebSettings;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.fragment.app.FragmentActivity;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.application.Application;
import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.controller.EpubReaderController;
import be.jalrato.daisyonlineandroid.app.core.enums.EpubNavigationMode;
import be.jalrato.daisyonlineandroid.app.core.enums.FontStyle;
import be.jalrato.daisyonlineandroid.app.core.util.BlurTransformation;
import be.jalrato.daisyonlineandroid.app.ui.activity.ColibrioNavigationActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.SearchEpubTextActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.detail.base.DetailActivity;
import be.jalrato.daisyonlineandroid.app.ui.custom.NavigationSpinner;
import be.jalrato.daisyonlineandroid.app.ui.custom.SilentSeekBar;
import be.jalrato.daisyonlineandroid.app.ui.dialogs.Dialogs;
import be.jalrato.daisyonlineandroid.app.ui.fragment.dialogs.colibrio_bookmark.AddBookmarkDialogFragment;
import be.jalrato.daisyonlineandroid.app.ui.misc.GlideApp;
import be.jalrato.daisyonlineandroid.daisyparser.Navigation;
import be.jalrato.daisyonlineandroid.framework.ui.activity.BaseActivity;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.BaseFragment;

import com.colibrio.core.io.RandomAccessDataSource;
import com.colibrio.core.io.base.MediaType;
import com.colibrio.core.io.resourceprovider.zip.ZipResourceProviderOptions;
import com.colibrio.core.locator.SimpleLocatorData;
import com.colibrio.core.publication.pdf.PdfPublicationOptions;
import com.colibrio.readingsystem.base.ActiveGestureTypeChangedEngineEventData;
import com.colibrio.readingsystem.base.ColibrioReadingSystemView;
import com.colibrio.readingsystem.base.EpubRandomAccessDataSourceLoadConfig;
import com.colibrio.readingsystem.base.EpubReaderPublication;
import com.colibrio.readingsystem.base.PageProgressionTimeline;
import com.colibrio.readingsystem.base.PdfRandomAccessDataSourceLoadConfig;
import com.colibrio.readingsystem.base.PublicationStyleFontDefaults;
import com.colibrio.readingsystem.base.PublicationStyleFontFace;
import com.colibrio.readingsystem.base.PublicationStyleFontSelector;
import com.colibrio.readingsystem.base.PublicationStyleFontSet;
import com.colibrio.readingsystem.base.PublicationStyleOptions;
import com.colibrio.readingsystem.base.PublicationStylePalette;
import com.colibrio.readingsystem.base.ReaderDocument;
import com.colibrio.readingsystem.base.ReaderPublication;
import com.colibrio.readingsystem.base.ReaderPublicationNavigationItemData;
import com.colibrio.readingsystem.base.ReaderViewAnnotationLayer;
import com.colibrio.readingsystem.base.ReaderViewAnnotationLayerOptions;
import com.colibrio.readingsystem.base.ReaderViewAnnotationOptions;
import com.colibrio.readingsystem.base.ReaderViewGestureType;
import com.colibrio.readingsystem.base.ReaderViewOptions;
import com.colibrio.readingsystem.base.ReadingSessionOptions;
import com.colibrio.readingsystem.base.Renderer;
import com.colibrio.readingsystem.base.SearchResultItem;
import com.colibrio.readingsystem.base.SelectionChangedEngineEventData;
import com.colibrio.readingsystem.base.SyncMediaEngineEventData;
import com.colibrio.readingsystem.base.SyncMediaErrorEngineEventData;
import com.colibrio.readingsystem.base.SyncMediaFormat;
import com.colibrio.readingsystem.base.SyncMediaManagedReaderViewSynchronizationOptions;
import com.colibrio.readingsystem.base.SyncMediaPlayer;
import com.colibrio.readingsystem.base.SyncMediaPlayerInitOptions;
import com.colibrio.readingsystem.base.SyncMediaReaderViewSynchronizationStateData;
import com.colibrio.readingsystem.base.SyncMediaSegmentActiveEngineEventData;
import com.colibrio.readingsystem.base.SyncMediaSegmentDurationChangedEngineEventData;
import com.colibrio.readingsystem.base.SyncMediaTimelinePositionData;
import com.colibrio.readingsystem.base.SyncMediaWaitingEngineEventData;
import com.colibrio.readingsystem.base.TtsSyncMediaTimelineConfiguration;
import com.colibrio.readingsystem.base.TtsSynthesizer;
import com.colibrio.readingsystem.base.TtsSynthesizerCallbacks;
import com.colibrio.readingsystem.base.TtsUtteranceData;
import com.colibrio.readingsystem.engine.SyncMediaTtsContentBlockRendererOptions;
import com.colibrio.readingsystem.engine.SyncMediaTtsTimelineContentTransformationOptions;
import com.colibrio.readingsystem.formatadapter.epub.EpubReaderPublicationOptions;
import com.colibrio.readingsystem.formatadapter.pdf.PdfReaderPublicationOptions;
import com.colibrio.readingsystem.listener.OnActiveGestureTypeChangedListener;
import com.colibrio.readingsystem.listener.OnPageProgressionTimelineEventListener;
import com.colibrio.readingsystem.listener.OnReadingPositionChangedListener;
import com.colibrio.readingsystem.listener.OnSelectionChangedListener;
import com.colibrio.readingsystem.listener.OnSyncMediaPlayerEventListener;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Plays three roles at once: the controller's UI handler, the TTS synthesizer the reading engine
 * feeds text into, and a clipboard listener. onViewCreated relies on bindViews having already
 * filled the view fields, because it attaches listeners to the seek bars, spinners and buttons
 * without null checks.
 */
public class EpubReaderFragment
        extends BaseFragment<EpubReaderController>
        implements EpubReaderController.UIHandler,
        TtsSynthesizer,
        ClipboardManager.OnPrimaryClipChangedListener {

    /**
     * Sleep-timer lengths are stored in milliseconds. For example, 60 * 60 * 1000 is 3,600,000 ms,
     * which is one hour. The 45, 30 and 15 constants follow the same pattern, and
     * renderMiniSleepTimer passes them to controller.resumeAndSetSleepTimer.
     */
    private static final int DEFAULT_MINUTES_60 = 60 * 60 * 1000;
    private static final int DEFAULT_MINUTES_45 = 45 * 60 * 1000;
    private static final int DEFAULT_MINUTES_30 = 30 * 60 * 1000;
    private static final int DEFAULT_MINUTES_15 = 15 * 60 * 1000;

    protected ColibrioReadingSystemView colibrioReadingSystemView;
    protected Toolbar toolbar;
    protected ImageView cover;
    protected SilentSeekBar seekBar;
    protected TextView elapsedTimeLabel, durationLabel;
    protected ProgressBar durationProgress;
    protected ImageButton previousButton, nextButton, playPauseButton, nextPageButton, previousPageButton;
    protected NavigationSpinner navigationSpinner;
    protected View audio_player;
    protected NavigationSpinner audio_navigationSpinner;
    protected ImageView audio_player_background;
    protected ImageView audio_player_cover;
    protected SeekBar audio_player_seekbar;
    protected ImageButton audio_player_play, audio_player_rewind, audio_player_forward;
    protected ImageButton audio_player_sleeptimer;
    protected AppCompatButton audio_player_playbackSpeed;
    protected TextView audio_player_elapsedTimeText, audio_player_totalTimeText;
    protected ProgressBar audio_duration_progressBar;
    /**
     * Holds the player most recently passed to addListeners. It stays null until a publication's
     * player is built. renderControls checks it for null to keep the audio panel's step buttons
     * hidden, and onBackPressed uses it to detach the listener.
     */
    private SyncMediaPlayer mediaPlayer;
    /**
     * Kept so that onBackPressed can remove exactly the listener registered in addListeners.
     */
    private OnSyncMediaPlayerEventListener syncMediaPlayerEventListener;
    /**
     * Replaced on every visible-range change and every recalculation of the page progression
     * timeline.
     */
    private PageProgressionTimeline pageProgressionTimeline;
    private ClipboardManager clipboard;
    /**
     * Each dialog the fragment opens is stored here, so onStop and onDestroyView can dismiss it
     * and drop the reference.
     */
    private AlertDialog dialog, positionDialog, miniSleepTimerDialog;
    /**
     * The three style values below are set only by renderReaderSettings. createTtsPlayer and
     * renderHighlightColorEnabled read highlightBackgroundColor and blendMode, so both are null
     * until the first settings call.
     */
    private String highlightColor;
    private String highlightBackgroundColor;
    private String blendMode;

    /**
     * Shared by the WebView of the reading view. It adds scroll-forward and scroll-backward
     * actions with the labels "go next" and "go previous" to what accessibility services see.
     */
    private final View.AccessibilityDelegate readingSystemViewAccessibilityDelegate = new View.AccessibilityDelegate() {
        @Override
        public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
            super.onInitializeAccessibilityNodeInfo(host, info);
            info.addAction(new AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD, "go next"));
            info.addAction(new AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD, "go previous"));
        }
    };


    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_epub_reader;
    }

    @Override
    protected EpubReaderController createController() {
        return new EpubReaderController(getContext(), this);
    }

    @Override
    protected void bindViews(View view) {
        // Binds two parallel control sets: the reader bar (toolbar, seek bar, step and page
        // buttons, spinner) and the audio player panel. Both sets route to the same controller
        // calls, so either layout drives the same playback and navigation.
        colibrioReadingSystemView = view.findViewById(R.id.colibrioReadingSystemView);
        toolbar = view.findViewById(R.id.toolbar_player);
        cover = view.findViewById(R.id.imageview_cover);
        seekBar = view.findViewById(R.id.seekbar_player);
        durationProgress = view.findViewById(R.id.progressbar_totaltime);
        elapsedTimeLabel = view.findViewById(R.id.textview_elapsedtime);
        durationLabel = view.findViewById(R.id.textview_totaltime);
        previousButton = view.findViewById(R.id.imagebutton_previous);
        nextButton = view.findViewById(R.id.imagebutton_next);
        playPauseButton = view.findViewById(R.id.imagebutton_play_pause);
        nextPageButton = view.findViewById(R.id.imagebutton_next_page);
        previousPageButton = view.findViewById(R.id.imagebutton_previous_page);
        navigationSpinner = view.findViewById(R.id.spinner_navigation);
        nextButton.setOnClickListener(v -> nextClick());
        previousButton.setOnClickListener(v -> prevClicked());
        playPauseButton.setOnClickListener(v -> playPauseClicked());
        // A long press on play opens the sleep-timer dialog instead of toggling playback.
        playPauseButton.setOnLongClickListener( v -> longclickPlayButton());
        previousPageButton.setOnClickListener(v -> previousPageClicked());
        nextPageButton.setOnClickListener(v -> nextPageClicked());
        audio_player = view.findViewById(R.id.audio_player);
        audio_player_background = view.findViewById(R.id.background);
        audio_player_cover = view.findViewById(R.id.cover);
        audio_player_seekbar = view.findViewById(R.id.seekbar);
        audio_player_play = view.findViewById(R.id.play);
        audio_player_rewind = view.findViewById(R.id.rewind);
        audio_player_forward = view.findViewById(R.id.forward);
        audio_player_sleeptimer = view.findViewById(R.id.sleeptimer);
        audio_player_playbackSpeed = view.findViewById(R.id.playback_speed);
        audio_player_elapsedTimeText = view.findViewById(R.id.elapsedtime);
        audio_player_totalTimeText = view.findViewById(R.id.totaltime);
        audio_navigationSpinner = view.findViewById(R.id.spinner_audio_player_navigation);
        audio_duration_progressBar = view.findViewById(R.id.audio_player_duration_progressbar);
        // The audio panel's play, rewind and forward buttons start hidden, and
        // renderPlayerControls makes them visible. Their click listeners are attached below
        // anyway, so they work as soon as they are shown.
        audio_player_play.setVisibility(View.GONE);
        audio_player_rewind.setVisibility(View.GONE);
        audio_player_forward.setVisibility(View.GONE);
        // Both the sleep-timer button and a long press on either play button lead to
        // controller.renderMinisleeptimer.
        audio_player_sleeptimer.setOnClickListener(v -> controller.renderMinisleeptimer());
        view.findViewById(R.id.bookmarks).setOnClickListener(v -> controller.addBookmark());
        audio_player_forward.setOnClickListener(v -> nextClick());
        audio_player_rewind.setOnClickListener(v -> prevClicked());
        audio_player_play.setOnClickListener(v -> playPauseClicked());
        audio_player_play.setOnLongClickListener( v -> longclickPlayButton());
        audio_player_playbackSpeed.setOnClickListener(v -> playbackSpeed());
    }

    protected void nextClick() {
        controller.next();
    }

    protected void prevClicked() {
        controller.previous();
    }

    protected void playPauseClicked() {
        controller.togglePlay();
    }

    /**
     * Returns true so the long press counts as consumed and Android does not fire a normal click
     * after it.
     */
    protected boolean longclickPlayButton() {
        controller.renderMinisleeptimer();
        return true;
    }

    protected void playbackSpeed() {
        controller.showPlaybackSpeed();
    }

    protected void previousPageClicked() {
        controller.previousPage();
    }

    protected void nextPageClicked() {
        controller.nextPage();
    }

    @Override
    public void pause() {

    }

    @Override
    public void clearAndPause() {

    }

    @Override
    public void play() {

    }

    @Override
    public void destroy() {

    }

    @Override
    public void setMuted(boolean muted) {

    }

    @Override
    public void setVolume(double volume) {

    }

    @Override
    public void renderPrevious() {

    }

    @Override
    public void setPlaybackRate(double rate) {

    }

    @Override
    public void onStop() {
        // Dismisses and forgets every open dialog when the fragment stops, so no dialog outlives
        // the visible screen.
        super.onStop();
        Dialogs.dismiss(dialog, positionDialog, miniSleepTimerDialog);
        dialog = null;
        positionDialog = null;
        miniSleepTimerDialog = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Repeats the dismissal from onStop, because the view can be destroyed without a matching
        // stop having cleared dialogs opened in between.
        Dialogs.dismiss(dialog, positionDialog, miniSleepTimerDialog);
        dialog = null;
        positionDialog = null;
        miniSleepTimerDialog = null;
        // The clipboard listener is removed under the same API-level check that onViewCreated uses
        // to add it. On older versions none was added, so there is nothing to remove.
        if(getContext() != null){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
                clipboard.removePrimaryClipChangedListener(this);
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The clipboard service is fetched here, before any listener registration, and reused by
        // onPrimaryClipChanged and onDestroyView.
        clipboard = (ClipboardManager) view.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user reach the controller. Progress set from code in
                // renderProgress also fires this callback, and without the check it would feed
                // back into the controller as a seek.
                if (fromUser) {
                    controller.progressChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // The audio panel's seek bar uses the same user-only rule, so both bars seek through
        // controller.progressChanged.
        audio_player_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    controller.progressChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        colibrioReadingSystemView.getReadingSystemEngine().getReaderView().addOnReadingPositionChangedListener(new OnReadingPositionChangedListener() {
            @Override
            public void onReadingPositionChanged(SimpleLocatorData readingPosition) {
                // Every reading-position change from the engine is passed as a locator, letting
                // the controller track where the reader is.
                controller.readingPositionChanged(readingPosition);
            }
        });

        colibrioReadingSystemView.getReadingSystemEngine().getReaderView().addOnPageProgressionTimelineEventListener(new OnPageProgressionTimelineEventListener() {
            @Override
            public void onPageProgressionTimelineRecalculating(double v) {

            }

            @Override
            public void onPageProgressionTimelineVisibleRangeChanged(PageProgressionTimeline pageProgressionTimeline) {
                EpubReaderFragment.this.pageProgressionTimeline = pageProgressionTimeline;
                // Sends the page index at the end of the visible range together with the total
                // page count. For example, if a spread shows indices 10 and 11 of 200 pages, the
                // controller receives 11 and 200.
                controller.onProgress(pageProgressionTimeline.getVisibleTimelineRange().getEnd().getPageIndex(), pageProgressionTimeline.getTotalNumberOfPages());
            }

            @Override
            public void onPageProgressionTimelineRecalculated(PageProgressionTimeline pageProgressionTimeline) {
                EpubReaderFragment.this.pageProgressionTimeline = pageProgressionTimeline;
                // A recalculation, for example after a layout or style change, reports through the
                // same path as a range change, so the controller's progress stays consistent
                // either way.
                controller.onProgress(pageProgressionTimeline.getVisibleTimelineRange().getEnd().getPageIndex(), pageProgressionTimeline.getTotalNumberOfPages());
            }
        });

        colibrioReadingSystemView.getReadingSystemEngine().getReaderView().addOnActiveGestureTypeChangedListener(new OnActiveGestureTypeChangedListener() {
            @Override
            public void onActiveGestureTypeChanged(ActiveGestureTypeChangedEngineEventData data) {
                // The new gesture type can be null, for example when a gesture ends, so it is
                // checked first. Only the start of a swipe navigation warns the controller that
                // the page is about to change.
                if (data.getNewGestureType() != null) {
                    if (data.getNewGestureType().equals(ReaderViewGestureType.SWIPE_NAVIGATION)) {
                        controller.pageAboutToChange();
                    }
                }
            }
        });

        colibrioReadingSystemView.getReadingSystemEngine().getReaderView().addOnSelectionChangedListener(new OnSelectionChangedListener() {
            @Override
            public void onSelectionChanged(SelectionChangedEngineEventData selectionData) {
                // A text selection is turned into a jump to the selection's locator instead of
                // being kept as a selection.
                controller.jumpTo(selectionData.getLocator(), true);
            }
        });
        audio_player_cover.setOnClickListener(v -> controller.processCoverClicked());
        cover.setOnClickListener(v -> controller.processCoverClicked());

        setupAccessibilityFeaturesForColibrioReader();

        // Both spinners go through setNavigation, so choosing a level in either one updates the
        // controller and the step-button labels in the same way.
        navigationSpinner.setOnSelectionChangeListener(this::setNavigation);
        audio_navigationSpinner.setOnSelectionChangeListener(this::setNavigation);
        //add accessibility support for next and previous buttons
        String nextDescription = getContext().getString(NavigationSpinner.RESOURCE_MAP.get(Navigation.PAGE));
        AccessibilityDelegateCompat nextPageDelegate = new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                AccessibilityNodeInfoCompat.AccessibilityActionCompat action = new AccessibilityNodeInfoCompat.AccessibilityActionCompat(AccessibilityNodeInfoCompat.ACTION_CLICK, host.getContext().getString(R.string.next_description_level, nextDescription));
                info.addAction(action);
            }
        };
        ViewCompat.setAccessibilityDelegate(nextPageButton, nextPageDelegate);
        // The delegate set here on audio_player_forward and audio_player_rewind remains only until
        // updateNavigationAccessibility replaces it with a level-based one.
        ViewCompat.setAccessibilityDelegate(audio_player_forward, nextPageDelegate);

        String previousDescription = getContext().getString(NavigationSpinner.RESOURCE_MAP.get(Navigation.PAGE));
        AccessibilityDelegateCompat previousPageDelegate = new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                AccessibilityNodeInfoCompat.AccessibilityActionCompat action = new AccessibilityNodeInfoCompat.AccessibilityActionCompat(AccessibilityNodeInfoCompat.ACTION_CLICK, host.getContext().getString(R.string.previous_description_level, previousDescription));
                info.addAction(action);
            }
        };
        ViewCompat.setAccessibilityDelegate(previousPageButton, previousPageDelegate);
        ViewCompat.setAccessibilityDelegate(audio_player_rewind, previousPageDelegate);

        // On Android P and later, copied text is observed through the clipboard. Otherwise, and
        // also when there is no context, long presses on the WebView are swallowed and haptic
        // feedback is turned off, so text selection never starts.
        if (getContext() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            clipboard.addPrimaryClipChangedListener(this);
        } else {//disable long click so that it does not start a text selection
            colibrioReadingSystemView.getWebView().setOnLongClickListener(v -> true);
            colibrioReadingSystemView.getWebView().setHapticFeedbackEnabled(false);
            colibrioReadingSystemView.getWebView().setLongClickable(false);
        }

        // controller.initialize runs last, after every listener and delegate above is attached, so
        // anything it triggers finds the view ready.
        disableSelectedTextOptions();
        controller.initialize();
    }

    @Override
    public boolean onBackPressed() {
        // Detaches the player listener before stopping, so the pause events the stop may raise no
        // longer reach the controller. It returns false, reporting that the back press was not
        // handled here.
        if( mediaPlayer != null && syncMediaPlayerEventListener != null){
            mediaPlayer.removeOnSyncMediaPlayerEventListener(syncMediaPlayerEventListener);
        }
        controller.stopPlayer();
        return false;
    }

    private void setNavigation(Navigation navigation){
        // The controller and the step buttons' accessibility labels are updated together, so
        // announcements always match the chosen navigation level.
        controller.setNavigation(navigation);
        updateNavigationAccessibility(navigation);
    }

    private void disableSelectedTextOptions() {
        final WebSettings settings = colibrioReadingSystemView.getWebView().getSettings();

        // WebSettings.setDisabledActionModeMenuItems exists only from Android N, so older versions
        // keep their default text-selection menu.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N)
            return;

        Method method = null;
        try {
            // The method is looked up by reflection. If it is missing, the stack trace is printed
            // and the menu is left unchanged.
            method = settings.getClass().getMethod("setDisabledActionModeMenuItems", int.class);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            return;
        }

        try {
            // The three menu flags are OR-ed into one bit mask, which hides the share, web-search
            // and process-text entries of the selection menu together.
            method.invoke(settings, WebSettings.MENU_ITEM_SHARE | WebSettings.MENU_ITEM_WEB_SEARCH | WebSettings.MENU_ITEM_PROCESS_TEXT);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits a count of seconds into hours, minutes and seconds, each padded to at least two
     * digits. For example, 3725 gives 1 hour, 2 minutes and 5 seconds, printed as "01:02:05".
     * Hours are not capped, so 360000 seconds prints as "100:00:00".
     */
    private String format(int seconds) {

        int hours = seconds / 3600;
        int minutes = seconds % 3600 / 60;
        seconds = seconds % 60;
        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }

    private void setupAccessibilityFeaturesForColibrioReader() {
        // The reading view is always marked important for accessibility. Its WebView gets the same
        // flag and the scroll delegate only when the WebView exists.
        colibrioReadingSystemView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        if (colibrioReadingSystemView.getWebView() != null) {
            colibrioReadingSystemView.getWebView().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            colibrioReadingSystemView.getWebView().setAccessibilityDelegate(readingSystemViewAccessibilityDelegate);
        }
    }

    private void onPublicationLoaded(ReaderPublication publication) {
        // The controller learns of the publication before any player exists. The branch then picks
        // media-overlay audio for an EPUB that offers it, and text-to-speech for a PDF or any EPUB
        // without overlays.
        controller.publicationLoaded(publication,colibrioReadingSystemView);
        if(publication instanceof EpubReaderPublication &&
                publication.getAvailableSyncMediaFormats().contains(SyncMediaFormat.EPUB_MEDIA_OVERLAY)){
            createMediaPlayer(publication);
        } else {
            createTtsPlayer(publication);
        }
    }

    /**
     * Called once per built player. It replaces mediaPlayer and the listener field, so
     * onBackPressed detaches only the latest pair. Of all the player events, only play, pause and
     * error are forwarded to the controller.
     */
    private void addListeners(SyncMediaPlayer syncMediaPlayer) {
        mediaPlayer = syncMediaPlayer;
        syncMediaPlayerEventListener = new OnSyncMediaPlayerEventListener() {
            @Override
            public void onReady() {

            }

            @Override
            public void onPlay() {
                controller.onPlayStarted();

            }

            @Override
            public void onPaused() {
                controller.onPlayPaused();
            }

            @Override
            public void onError(SyncMediaErrorEngineEventData data) {
                controller.onError();
            }

            @Override
            public void onSegmentFinished(SyncMediaEngineEventData data) {

            }

            @Override
            public void onSegmentActive(SyncMediaSegmentActiveEngineEventData data) {

            }

            @Override
            public void onSegmentDurationChanged(SyncMediaSegmentDurationChangedEngineEventData data) {

            }

            @Override
            public void onEndReached() {

            }

            @Override
            public void onWaiting(SyncMediaWaitingEngineEventData data) {

            }

            @Override
            public void onSeeked(SyncMediaEngineEventData data) {

            }

            @Override
            public void onSeeking(SyncMediaEngineEventData data) {

            }

            @Override
            public void onReaderViewSynchronizationStateChanged(SyncMediaReaderViewSynchronizationStateData state) {

            }

            @Override
            public void onTimelinePositionChanged(SyncMediaTimelinePositionData timelinePosition, int position) {

            }
        };
        mediaPlayer.addOnSyncMediaPlayerEventListener(syncMediaPlayerEventListener);
    }

    private void createMediaPlayer(ReaderPublication p) {
        // When the app config does not support EPUB controls, no player is built and the
        // controller never receives one from here.
        if(!Application.getInstance().getConfig().supportsEpubControls()){
            return;
        }
        EpubReaderPublication publication = (EpubReaderPublication) p;
        // The media-overlay timeline covers the whole spine and arrives asynchronously through the
        // callback, possibly after the view was torn down.
        publication.createMediaOverlaySyncMediaTimeline(publication.getSpine(), syncMediaTimeline -> {
            // The view field is read once into a local. If it is null by the time the timeline is
            // ready, the callback returns without creating a player.
            ColibrioReadingSystemView colibrioReadingSystemView = EpubReaderFragment.this.colibrioReadingSystemView;
            if (colibrioReadingSystemView == null) {
                return null;
            }
            SyncMediaPlayer syncMediaPlayer = colibrioReadingSystemView.getReadingSystemEngine().createSyncMediaPlayer(syncMediaTimeline, new SyncMediaPlayerInitOptions());
            // The player is attached to the reader view before listeners are added, so the view
            // can follow the audio as the player moves.
            colibrioReadingSystemView.getReadingSystemEngine().getReaderView().setSyncMediaPlayer(syncMediaPlayer);
            addListeners(syncMediaPlayer);

            // The synchronization flags and the 2000 value are passed exactly as written. They
            // differ from the text-to-speech player's options only in the first flag.
            syncMediaPlayer.setManagedReaderViewSynchronizationOptions(new SyncMediaManagedReaderViewSynchronizationOptions(false
                    ,true
                    ,0
                    ,true
                    ,false
                    ,2000));

            // The controller receives the player tagged as AUDIO, which separates it from the TTS
            // path below.
            controller.onPlayerSet(syncMediaPlayer, EpubReaderController.PlayMode.AUDIO);
            return null;
        }, error -> null, isCancelled -> null);
    }

    private void createTtsPlayer(ReaderPublication p) {
        if(!Application.getInstance().getConfig().supportsEpubControls()){
            return;
        }
        // A new annotation layer is created for speech highlighting. It takes blendMode and
        // highlightBackgroundColor as they are at this moment, which is the values from the last
        // renderReaderSettings call.
        ReaderViewAnnotationLayer layer2 = colibrioReadingSystemView.getReadingSystemEngine().getReaderView().createAnnotationLayer();
        layer2.setOptions( new ReaderViewAnnotationLayerOptions(null,Collections.singletonMap("mix-blend-mode", blendMode),true,0));
        layer2.setDefaultAnnotationOptions(new ReaderViewAnnotationOptions(null,null,null,null,null,Collections.singletonMap("background-color", highlightBackgroundColor)));

        // This fragment is passed in as the synthesizer. The engine then calls init and
        // addUtterance, and both forward to the controller, which performs the actual speech.
        p.createTtsSyncMediaTimeline(p.getSpine()
                ,new TtsSyncMediaTimelineConfiguration(
                        this,
                        layer2
                        ,new SyncMediaTtsContentBlockRendererOptions(),
                        new SyncMediaTtsTimelineContentTransformationOptions()), syncMediaTimeline -> {
            ColibrioReadingSystemView colibrioReadingSystemView = EpubReaderFragment.this.colibrioReadingSystemView;
            if (colibrioReadingSystemView == null) {
                return null;
            }
            // Unlike the audio path, this player gets explicit init options, and its listeners are
            // added before it is attached to the reader view.
            SyncMediaPlayer syncMediaPlayer = colibrioReadingSystemView.getReadingSystemEngine().createSyncMediaPlayer(syncMediaTimeline, new SyncMediaPlayerInitOptions(true
                    ,0,0));
            syncMediaPlayer.setManagedReaderViewSynchronizationOptions(new SyncMediaManagedReaderViewSynchronizationOptions(true
                    ,true
                    ,0
                    ,true
                    ,false
                    ,2000));

            addListeners(syncMediaPlayer);
            colibrioReadingSystemView.getReadingSystemEngine().getReaderView().setSyncMediaPlayer(syncMediaPlayer);
            // The controller receives the player tagged as TTS, the same call the audio path makes
            // with AUDIO.
            controller.onPlayerSet(syncMediaPlayer, EpubReaderController.PlayMode.TTS);
            return null;
        }, _error -> null, _undefined -> null);
    }

    private void updateNavigationAccessibility(Navigation navigation){
        //add accessibility support for next and previous buttons
        String nextDescription = getContext().getString(NavigationSpinner.RESOURCE_MAP.get(navigation));
        AccessibilityDelegateCompat nextLevelDelegate = new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                AccessibilityNodeInfoCompat.AccessibilityActionCompat action = new AccessibilityNodeInfoCompat.AccessibilityActionCompat(AccessibilityNodeInfoCompat.ACTION_CLICK, host.getContext().getString(R.string.next_description_level, nextDescription));
                info.addAction(action);
            }
        };
        ViewCompat.setAccessibilityDelegate(nextButton, nextLevelDelegate);
        // The audio panel's forward and rewind share the level delegates with the reader bar's
        // next and previous buttons. This replaces the page-level delegate that onViewCreated set
        // on them.
        ViewCompat.setAccessibilityDelegate(audio_player_forward, nextLevelDelegate);

        String previousDescription = getContext().getString(NavigationSpinner.RESOURCE_MAP.get(navigation));
        AccessibilityDelegateCompat previousLevelDelegate = new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                AccessibilityNodeInfoCompat.AccessibilityActionCompat action = new AccessibilityNodeInfoCompat.AccessibilityActionCompat(AccessibilityNodeInfoCompat.ACTION_CLICK, host.getContext().getString(R.string.previous_description_level, previousDescription));
                info.addAction(action);
            }
        };
        ViewCompat.setAccessibilityDelegate(previousButton, previousLevelDelegate);
        ViewCompat.setAccessibilityDelegate(audio_player_rewind, previousLevelDelegate);
    }

    @Override
    public void renderSearchText() {
        // The engine's document search and reader documents are put into the shared Cache before
        // launch, because the search activity is started without them and has to find them there.
        Cache.put(Key.COLIBRIO_DOCUMENT_SEARCH, ((ColibrioReadingSystemView) colibrioReadingSystemView).getReadingSystemEngine().getReaderDocumentSearch());
        Cache.put(Key.COLIBRIO_DOCUMENTS,((ColibrioReadingSystemView) colibrioReadingSystemView).getReadingSystemEngine().getReaderView().getReaderDocuments());
        launch(SearchEpubTextActivity.class);
    }

    @Override
    public void renderCover(String cover) {
        // The cover image is loaded three times, and only when the reader-bar cover view is bound.
        // The three targets are the plain cover, a blurred copy as the audio panel's background,
        // and the audio panel's cover. Each load shows the nocover placeholder until the image
        // arrives.
        if(this.cover != null) {
            GlideApp.with(getContext())
                    .load(cover)
                    .placeholder(R.drawable.nocover)
                    .into(this.cover);

            GlideApp.with(getContext())
                    .load(cover)
                    .transform(new BlurTransformation(getContext()))
                    .placeholder(R.drawable.nocover)
                    .into(this.audio_player_background);

            GlideApp.with(getContext())
                    .load(cover)
                    .placeholder(R.drawable.nocover)
                    .into(this.audio_player_cover);

        }
    }

    @Override
    public void renderControls(boolean isTts, boolean showCopyright) {
        // When not in TTS mode, the toolbar and both sets of page and step buttons are hidden. In
        // TTS mode the page buttons are always shown, and the toolbar is hidden only while
        // showCopyright is true.
        if(!isTts) {
            if (toolbar != null) {
                toolbar.setVisibility(View.GONE);
            }
            if (nextPageButton != null) {
                nextPageButton.setVisibility(View.GONE);
            }
            if (audio_player_forward != null) {
                audio_player_forward.setVisibility(View.GONE);
            }
            if (previousPageButton != null) {
                previousPageButton.setVisibility(View.GONE);
            }
            if (audio_player_rewind != null) {
                audio_player_rewind.setVisibility(View.GONE);
            }
        } else {
            if (toolbar != null) {
                toolbar.setVisibility(showCopyright ? View.GONE : View.VISIBLE);
            }
            if (nextPageButton != null) {
                nextPageButton.setVisibility(View.VISIBLE);
            }
            // Muting hides the audio player's step buttons; unmuting shows them again once a
            // player exists.
            if (audio_player_forward != null) {
                audio_player_forward.setVisibility(showCopyright || mediaPlayer == null ? View.GONE : View.VISIBLE);
            }
            if (previousPageButton != null) {
                previousPageButton.setVisibility(View.VISIBLE);
            }
            if (audio_player_rewind != null) {
                audio_player_rewind.setVisibility(showCopyright || mediaPlayer == null ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * A PDF load error goes to controller.error, the same as an EPUB load error.
     */
    @Override
    public void renderPdf(RandomAccessDataSource dataSource, ReadingSessionOptions readingSessionOptions) {
        // Nothing loads while the reading view is unbound. A successful load goes through
        // onPublicationLoaded, the same as an EPUB.
        if(colibrioReadingSystemView != null) {
            PdfRandomAccessDataSourceLoadConfig loadConfig = new PdfRandomAccessDataSourceLoadConfig(dataSource,readingSessionOptions,new PdfReaderPublicationOptions(),new PdfPublicationOptions());
            colibrioReadingSystemView.getReadingSystemEngine().loadPdf(loadConfig
                    , publication -> {
                        onPublicationLoaded(publication);
                        return null;
                    }
                    , error -> {
                        controller.error(error);
                        return null;
                    });
        }
    }

    @Override
    public void renderEpub(RandomAccessDataSource dataSource, ReadingSessionOptions readingSessionOptions) {
        if (colibrioReadingSystemView != null) {
            // The EPUB loads with default publication and zip options and an empty list in the
            // fourth argument. Success and failure go through the same two paths as a PDF load.
            EpubRandomAccessDataSourceLoadConfig config = new EpubRandomAccessDataSourceLoadConfig(
                    dataSource,
                    readingSessionOptions,
                    new EpubReaderPublicationOptions(),
                    Collections.emptyList(),
                    new ZipResourceProviderOptions());
            colibrioReadingSystemView.getReadingSystemEngine().loadEpub(config, publication -> {
                onPublicationLoaded(publication);
                return null;
            } , e -> {
                controller.error(e);
                return null;
            });
        }
    }

    @Override
    public void renderNextPage() {
        if(colibrioReadingSystemView != null) {
            // The page turns go straight to the engine. Their completion and error callbacks only
            // return null, so the controller hears about the new page through the position and
            // timeline listeners.
            colibrioReadingSystemView.getReadingSystemEngine().getReaderView().next(() -> null, error -> null);
        }
    }

    @Override
    public void renderPause() {
        // renderPause and renderPlay each change both play buttons together, icon and content
        // description, so the reader bar and the audio panel never disagree.
        playPauseButton.setImageResource(R.drawable.ic_pause);
        playPauseButton.setContentDescription(getString(R.string.pause_description));
        audio_player_play.setImageResource(R.drawable.ic_pause);
        audio_player_play.setContentDescription(getString(R.string.pause_description));
    }

    @Override
    public void renderPlay() {
        playPauseButton.setImageResource(R.drawable.ic_play_arrow);
        playPauseButton.setContentDescription(getString(R.string.play_description));
        audio_player_play.setImageResource(R.drawable.ic_play_arrow);
        audio_player_play.setContentDescription(getString(R.string.play_description));
    }

    @Override
    public void renderPreviousPage() {
        if(colibrioReadingSystemView != null) {
            colibrioReadingSystemView.getReadingSystemEngine().getReaderView().previous(() -> null, error -> null);
        }
    }

    @Override
    public void renderError(int message) {
        // Each error dialog replaces the reference in dialog, so onStop and onDestroyView dismiss
        // only the most recent one.
        dialog = Dialogs.error(getContext(), message);
        dialog.show();
    }

    @Override
    public void renderError(String message) {
        dialog = Dialogs.error(getContext(), message);
        dialog.show();
    }

    @Override
    public void renderProgress(int elapsed, int duration) {
        if(seekBar != null) {
            // The maximum is set before the progress because SeekBar clamps progress to the
            // current maximum. For example, with an old maximum of 100, setting progress 250 first
            // would store 100.
            seekBar.setMax(duration);
            seekBar.setProgress(elapsed);
        }
        if(audio_player_seekbar != null) {
            audio_player_seekbar.setMax(duration);
            audio_player_seekbar.setProgress(elapsed);
        }
        if(audio_duration_progressBar != null) {
            // The duration loading bar is hidden as soon as any progress arrives.
            audio_duration_progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void renderToc() {
        launch(ColibrioNavigationActivity.class);
    }

    @Override
    public void renderLocator(SimpleLocatorData locatorData) {
        // When the locator cannot be found, the view falls back to the first page instead of
        // staying where it was.
        colibrioReadingSystemView.getReadingSystemEngine().getReaderView().goTo(locatorData
                , () -> null
                ,notFound -> {renderFirstPage();return null;});
    }

    @Override
    public void renderPage(ReaderPublicationNavigationItemData readerPublicationNavigationItemData) {
        // Navigation items and search results both go through renderLocator, so they get the same
        // first-page fallback.
        renderLocator(readerPublicationNavigationItemData.getLocator());
    }

    @Override
    public void renderRenderer(Renderer renderer) {
        // The renderer is added with a null second argument.
        colibrioReadingSystemView.getReadingSystemEngine().getReaderView().addRenderer(renderer,null);
    }

    @Override
    public void renderReaderDocuments(List<ReaderDocument> readerDocuments) {
        colibrioReadingSystemView.getReadingSystemEngine().getReaderView().setReaderDocuments(readerDocuments);
    }

    @Override
    public void renderFirstPage() {
        colibrioReadingSystemView.getReadingSystemEngine().getReaderView().goToStart(() -> null, error -> null);
    }

    @Override
    public void renderAddBookmark() {
        FragmentActivity activity = getActivity();
        // The bookmark and playback-speed dialogs open only when the host activity is a
        // BaseActivity. Any other host ignores the request.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).show(AddBookmarkDialogFragment.class);
        }
    }

    @Override
    public void renderSetPlaybackSpeed() {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).show(ReadingSpeedDialogFragment.class);
        }
    }

    @Override
    public void renderNextPrevPageButtonsColor(int color) {
        // The same colour filter tints both page buttons.
        nextPageButton.setColorFilter(color);
        previousPageButton.setColorFilter(color);
    }

    @Override
    public void renderHighlightColorEnabled(boolean isEnabled) {
        // Only the first annotation layer is restyled. When there is none, because no TTS layer
        // has been created yet, nothing changes.
        if(colibrioReadingSystemView != null && !colibrioReadingSystemView.getReadingSystemEngine().getReaderView().getAnnotationLayers().isEmpty()) {
            ReaderViewAnnotationLayer annotationLayer = colibrioReadingSystemView.getReadingSystemEngine().getReaderView().getAnnotationLayers().get(0);
            annotationLayer.setOptions(new ReaderViewAnnotationLayerOptions(null, Collections.singletonMap("mix-blend-mode", blendMode), true, 0));
            ReaderViewAnnotationOptions options;
            // When isEnabled is true the background becomes transparent. When it is false,
            // highlightBackgroundColor is used, the value stored by the last renderReaderSettings
            // call.
            options = new ReaderViewAnnotationOptions(null, null, null, null, null, Collections.singletonMap("background-color",isEnabled ? "transparent" : highlightBackgroundColor));
            annotationLayer.setDefaultAnnotationOptions(options);
        }
    }

    @Override
    public void renderReaderSettings(PublicationStylePalette palette, FontStyle fontStyle, double fontScale, double lineSpacing, String highlightColor, String highlightBackgroundColor,String blendMode, boolean isHighlightEnabled) {
        // The three style fields are stored before renderHighlightColorEnabled is called, because
        // that method reads highlightBackgroundColor and blendMode from them.
        this.highlightColor = highlightColor;
        this.highlightBackgroundColor = highlightBackgroundColor;
        this.blendMode = blendMode;
        renderHighlightColorEnabled(isHighlightEnabled);
        ReaderViewOptions viewOptions = colibrioReadingSystemView.getReadingSystemEngine().getReaderView().getOptions();
        PublicationStyleOptions styleOptions = viewOptions.getPublicationStyleOptions();
        PublicationStyleFontSet fontSet = null;
        // The DEFAULT font style keeps fontSet null, leaving the publication's own fonts in place.
        if(fontStyle         != FontStyle.DEFAULT) {
                try {
                    InputStream is = getContext().getAssets().open(fontStyle.getPath().replace("file:///android_asset/","").replace(".ttf",".txt"));
                    int size = is.available();
                    byte[] buffer = new byte[size];
                    is.read(buffer);
                    is.close();
                    String encoded = new String(buffer, StandardCharsets.UTF_8);
                    PublicationStyleFontDefaults fontDefaults = new PublicationStyleFontDefaults(null, fontStyle.getName(), null, null, null, null);
                    PublicationStyleFontFace fontFace = new PublicationStyleFontFace(fontStyle.getName(), null, null, null, MediaType.FONT_TTF, null, encoded);
                    // The font is registered under the style's name and applied to paragraphs,
                    // title and h1 to h6.
                    PublicationStyleFontSelector fontSelector = new PublicationStyleFontSelector(fontStyle.getName(), "p, title, h1, h2, h3, h4, h5, h6");
                    fontSet = new PublicationStyleFontSet(fontDefaults, Collections.singletonList(fontFace), Collections.singletonList(fontSelector));
                } catch (IOException e) {
                    // If the text asset cannot be opened or read, fontSet becomes null, the same
                    // as DEFAULT, and the remaining settings still apply.
                    fontSet = null;
                }
        }
        // The style copy keeps the default font family, page margins and text alignment. It
        // replaces the font set, scale, line spacing and palette, and passes false in the second
        // position.
        PublicationStyleOptions updatedStyleOptions = styleOptions.copy(styleOptions.getDefaultFontFamily(), false, fontSet,fontScale, lineSpacing, styleOptions.getPageMargins(), palette, styleOptions.getTextAlignment());
        ReaderViewOptions updatedViewOptions = viewOptions.copy(viewOptions.getDefaultPageAspectRatio(), viewOptions.getDefaultPageProgressionDirection(), viewOptions.getDefaultStartPageSpreadSlot(), viewOptions.getEmitPointerMoveEventsOnHover(), viewOptions.getForcePageAspectRatio(), viewOptions.getForcePageProgressionDirection(), viewOptions.getGestureOptions(),  viewOptions.getPageProgressionTimelineOptions(), updatedStyleOptions, viewOptions.getRefreshDelayMs(), viewOptions.getRendererTransitionAnimationDurationMs(), viewOptions.getRendererTransitionTimeoutMs(), viewOptions.getTransformManagerOptions());
            // The view options copy keeps every other field as it was and swaps in only the new
            // style options. Setting them on the reader view applies the settings.
            colibrioReadingSystemView.getReadingSystemEngine().getReaderView().setOptions(updatedViewOptions);
    }

    @Override
    public void renderPlayerControls() {
        // Shows the play and step buttons in both the reader bar and the audio panel, and hides
        // the duration loading bar.
        playPauseButton.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.VISIBLE);
        previousButton.setVisibility(View.VISIBLE);

        audio_player_play.setVisibility(View.VISIBLE);
        audio_player_forward.setVisibility(View.VISIBLE);
        audio_player_rewind.setVisibility(View.VISIBLE);
        audio_duration_progressBar.setVisibility(View.GONE);
    }

    @Override
    public void renderNavigation(Navigation navigation, boolean showToast) {
        // Each bound spinner gets the selection and its own round of accessibility updates and
        // toast. The toast is skipped when there is no context or when the level has no resource
        // string.
        if(navigationSpinner != null) {
            navigationSpinner.setSelection(navigation);
            updateNavigationAccessibility(navigation);
            if(showToast){
                final Context context = getContext();
                final Integer resId = NavigationSpinner.RESOURCE_MAP.get(navigation);
                if(context != null && resId != null) {
                    // The toast uses the application context rather than the fragment's context.
                    Toast.makeText(context.getApplicationContext(), resId, Toast.LENGTH_SHORT).show();
                }
            }
        }
        if(audio_navigationSpinner != null) {
            audio_navigationSpinner.setSelection(navigation);
            updateNavigationAccessibility(navigation);
            if(showToast) {
                final Context context = getContext();
                final Integer resId = NavigationSpinner.RESOURCE_MAP.get(navigation);
                if(context != null && resId != null) {
                    Toast.makeText(context.getApplicationContext(), resId, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void renderNavigationList(List<Navigation> navigationList) {
        if(navigationSpinner != null) {
            navigationSpinner.setItems(navigationList);
        }
        if(audio_navigationSpinner != null) {
            audio_navigationSpinner.setItems(navigationList);
        }
    }

    @Override
    public void renderSearchResult(SearchResultItem searchResultItem) {
        renderLocator(searchResultItem.getLocator());
    }

    @Override
    public void renderDetails() {
        launch(DetailActivity.class);
    }

    @Override
    public void renderMiniSleepTimer(long remaining) {
        // The list has four durations. A fifth "stop" entry is added only while a timer is
        // running, so index 4 exists only in that case.
        final List<String> items = new ArrayList<>(5);
        items.add(getString(R.string.sleeptimer_15_minutes_button_description));
        items.add(getString(R.string.sleeptimer_30_minutes_button_description));
        items.add(getString(R.string.sleeptimer_45_minutes_button_description));
        items.add(getString(R.string.sleeptimer_60_minutes_button_description));
        final String title;
        if (remaining > 0) {
            items.add(getString(R.string.mini_sleeptimer_stop));
            // The remaining time is given in milliseconds and rounded to whole minutes for the
            // title. For example, 90000 ms is 1.5 minutes, which rounds to 2.
            title = getString(R.string.mini_sleeptimer_title_active, Math.round((float) remaining / 1000 / 60));
        } else {
            title = getString(R.string.sleeptimer_title);
        }

        miniSleepTimerDialog = Dialogs.options(getContext(), title, items.toArray(new String[0]), () -> {
            int selectedIndex = miniSleepTimerDialog.getListView().getCheckedItemPosition();
            // Index 4 can only be the stop entry, which resumes playback and cancels the timer.
            if(selectedIndex == 4) { //user cancels sleep timer
               controller.resumeAndCancelSleepTimer();
            } else {
                // The chosen text is compared against the same string resources used to build the
                // list, which maps it to the matching millisecond constant.
                final String item = items.get(selectedIndex);
                if (item.equals(getString(R.string.sleeptimer_15_minutes_button_description))) { //set sleep timer to 15 mins
                    controller.resumeAndSetSleepTimer(DEFAULT_MINUTES_15);
                } else if (item.equals(getString(R.string.sleeptimer_30_minutes_button_description))) { //set sleep timer to 30 mins
                    controller.resumeAndSetSleepTimer(DEFAULT_MINUTES_30);
                } else if (item.equals(getString(R.string.sleeptimer_45_minutes_button_description))) { //set sleep timer to 45 mins
                    controller.resumeAndSetSleepTimer(DEFAULT_MINUTES_45);
                } else if (item.equals(getString(R.string.sleeptimer_60_minutes_button_description))) { //set sleep timer to 60 mins
                    controller.resumeAndSetSleepTimer(DEFAULT_MINUTES_60);
                }
            }
        });

        miniSleepTimerDialog.show();
    }

    @Override
    public void renderNavigationMode(EpubNavigationMode mode) {
        // Only the easy navigation mode changes the layout. It shows the toolbar at the reader-bar
        // height, shows the reading view and hides the audio panel.
        if (mode == EpubNavigationMode.EASY_NAVIGATION_MODE) {
            toolbar.setVisibility(View.VISIBLE);
            toolbar.getLayoutParams().height = (int) getResources().getDimension(R.dimen.readerbar_height);
            colibrioReadingSystemView.setVisibility(View.VISIBLE);
            audio_player.setVisibility(View.GONE);
        }
        // The reading view is marked important for accessibility in every mode, including modes
        // that leave the layout unchanged.
        colibrioReadingSystemView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
    }

    @Override
    public void addUtterance(TtsUtteranceData ttsUtteranceData) {
        // Part of the TtsSynthesizer role: each utterance the engine produces is queued in the
        // controller.
        controller.enqueue(ttsUtteranceData);
    }

    @Override
    public void init(TtsSynthesizerCallbacks ttsSynthesizerCallbacks) {
        // The engine's callbacks are handed to the controller, which can then report speech
        // progress back to the engine.
        controller.setTtsSynthesizerCallbacks(ttsSynthesizerCallbacks);
    }

    @Override
    public void renderPosition(String documentTitle, @Nullable final String heading,
                               final String page,
                               final int elapsed,
                               final int total,
                               final int progress) {
        // Builds a line-by-line summary. The title always comes first, then the heading when
        // present and the page when non-empty. The level follows only when a heading exists, then
        // the percentage, then the times.
        final String navigationString = getString(R.string.progression_title, documentTitle);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(navigationString).append(System.getProperty("line.separator"));
        if (heading != null) {
            stringBuilder.append(getString(R.string.progression_heading,heading)).append(System.getProperty("line.separator"));;
        }
        if (!TextUtils.isEmpty(page)) {
            stringBuilder.append(getString(R.string.progression_page,page)).append(System.getProperty("line.separator"));;
        }
        if (heading != null) {
            // The level is read from the reader-bar spinner's current selection, even when the
            // audio panel is the one on screen.
            String level = getContext().getString(NavigationSpinner.RESOURCE_MAP.get(navigationSpinner.getSelection()));
            stringBuilder.append(getString(R.string.progression_level, level)).append(System.getProperty("line.separator"));;
        }
        stringBuilder.append(getString(R.string.progression_percentage,progress)).append(System.getProperty("line.separator"));;
        // Elapsed and total times are printed only when total is positive, using format. For
        // example, 3725 and 7200 print as "01:02:05" and "02:00:00".
        if (total > 0) {
            final String elapsedTime = format(elapsed);
            final String totalTime = format(total);
            stringBuilder.append(getString(R.string.progression_elapsed, elapsedTime)).append(System.getProperty("line.separator"));;
            stringBuilder.append(getString(R.string.progression_duration, totalTime));
        }
        final String message = stringBuilder.toString();
        // Stored in positionDialog so the lifecycle methods can dismiss it.
        positionDialog =  Dialogs.message(getContext(), getString(R.string.book_progression_label), message);
        positionDialog.show();
    }

    @Override
    public void onPrimaryClipChanged() {
        // Only the first clip item's text is forwarded together with the clipboard. Empty clips,
        // and items without text such as a URI, are ignored.
        if(clipboard.getPrimaryClip() != null && clipboard.getPrimaryClip().getItemCount() > 0) {
            final CharSequence clipText = clipboard.getPrimaryClip().getItemAt(0).getText();
            if (clipText != null) {
                controller.updateClipBoard(clipboard, clipText.toString());
            }
        }
    }
}
