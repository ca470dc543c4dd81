/*
 * Hosts the DAISY book reader screen: a WebView shows the book text, and native controls drive
 * playback through a DaisyReaderController that calls back into this fragment through its
 * UIHandler render methods. Page JavaScript talks to the fragment through the "AndroidInterface"
 * bridge to report readiness, selected nodes, page progress and scroll requests. Those bridge
 * callbacks are posted to the main looper where they touch views or the controller, except
 * setPageProgress. The screen has three layouts: tap zones, easy navigation with the WebView, and
 * an audio player. renderNavigationMode picks one. Setup happens in onViewCreated, and lifecycle
 * callbacks detach listeners, dismiss dialogs and release the WebView and JavascriptHandler.
 */
package be.jalrato.daisyonlineandroid.app.ui.fragment;

import android.animation.ObjectAnimator;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.fragment.app.FragmentActivity;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.DaisyReaderController;
import be.jalrato.daisyonlineandroid.app.core.enums.FontSize;
import be.jalrato.daisyonlineandroid.app.core.enums.FontStyle;
import be.jalrato.daisyonlineandroid.app.core.enums.HighlightColour;
import be.jalrato.daisyonlineandroid.app.core.enums.LineSpacing;
import be.jalrato.daisyonlineandroid.app.core.enums.NavigationMode;
import be.jalrato.daisyonlineandroid.app.core.enums.ThemeColour;
import be.jalrato.daisyonlineandroid.app.core.player.DaisyPlayer;
import be.jalrato.daisyonlineandroid.app.core.util.BlurTransformation;
import be.jalrato.daisyonlineandroid.app.ui.activity.ReaderNavigationActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.detail.base.DetailActivity;
import be.jalrato.daisyonlineandroid.app.ui.custom.DaisyReaderWebView;
import be.jalrato.daisyonlineandroid.app.ui.custom.NavigationSpinner;
import be.jalrato.daisyonlineandroid.app.ui.custom.SilentSeekBar;
import be.jalrato.daisyonlineandroid.app.ui.dialogs.Dialogs;
import be.jalrato.daisyonlineandroid.app.ui.fragment.dialogs.bookmark.AddBookmarkDialogFragment;
import be.jalrato.daisyonlineandroid.app.ui.helper.JavascriptHandler;
import be.jalrato.daisyonlineandroid.app.ui.misc.GlideApp;
import be.jalrato.daisyonlineandroid.daisyparser.Navigation;
import be.jalrato.daisyonlineandroid.daisyparser.NavigationElement;
import be.jalrato.daisyonlineandroid.daisyparser.Node;
import be.jalrato.daisyonlineandroid.framework.ui.activity.BaseActivity;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.BaseFragment;
import be.jalrato.daisyonlineandroid.framework.ui.util.ViewUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Serves as the controller's UI handler, as the touch listener of the WebView and as a clipboard
 * listener, so the controller never touches views directly and only calls the render methods
 * below.
 */
public class DaisyReaderFragment extends BaseFragment<DaisyReaderController> implements DaisyReaderController.UIHandler, View.OnTouchListener, ClipboardManager.OnPrimaryClipChangedListener {
    private static final String TAG = "DaisyReaderFragment";

    /**
     * Minimum time, in milliseconds, that must pass since the last WebView scroll event before a
     * scroll request from the page is carried out.
     */
    private static final long AUTOCROSS_THRESHOLD_MS = 500;

    /**
     * Clears the touch flag on return to the screen, so a touch that never delivered its ACTION_UP
     * before the pause cannot block auto scrolling forever.
     */
    @Override
    public void onResume() {
        super.onResume();
        webViewIsBeingTouched = false;
    }

    protected DaisyReaderWebView webview;
    protected ProgressBar progressBar;

    protected Toolbar toolbar;

    protected Group advancedViews;

    protected ImageView cover;
    protected SilentSeekBar seekBar;
    protected ProgressBar durationProgress;
    protected TextView elapsedTimeLabel;
    protected TextView durationLabel;
    protected ImageButton previousButton;
    protected ImageButton nextButton;

    protected ImageButton playPauseButton;

    protected NavigationSpinner navigationSpinner;

    protected View audio_player;

    protected ImageView audio_player_background;

    protected ImageView audio_player_cover;

    protected SeekBar audio_player_seekbar;

    protected ImageButton audio_player_play;

    protected ImageButton audio_player_rewind;

    protected ImageButton audio_player_forward;

    protected ImageButton audio_player_sleeptimer;

    protected AppCompatButton audio_player_playbackSpeed;

    protected TextView audio_player_elapsedTimeText;

    protected TextView audio_player_totalTimeText;

    protected NavigationSpinner audio_navigationSpinner;

    protected ProgressBar audio_duration_progressBar;

    protected ImageButton previousLevelTapButton;
    protected ImageButton nextLevelTapButton;
    protected ImageButton previousTapButton;
    protected ImageButton nextTapButton;
    protected ImageButton playPauseTapButton;
    protected TextView textview_navigation_level;


    /**
     * Wraps the WebView for calls into page JavaScript and tracks whether the page has reported
     * ready; it is created in onViewCreated and set to null in onDestroyView, so users check it
     * for null.
     */
    private JavascriptHandler js;
    /**
     * Doubles as a flag: while it is non-null, readerSettingsDone does nothing, and onStop and
     * onDestroyView reset it so the fade can run again.
     */
    private ObjectAnimator fadeInAnimator = null;
    private final Handler mainLooperHandler = new Handler(Looper.getMainLooper());

    /**
     * Set in onViewCreated; onPrimaryClipChanged, onDestroyView and onDestroy read it, the last
     * two after a null check.
     */
    private ClipboardManager clipboard;

    /**
     * Holds the five tap-zone buttons filled in onViewCreated; they are scaled, tinted, faded and
     * shown only in tap-zone mode, and the list is cleared in onDestroyView.
     */
    private List<ImageButton> accessibilityButtons = new ArrayList<>();

    /**
     * Dialogs are kept so onStop and onDestroyView can dismiss them and drop the references.
     */
    private AlertDialog errorDialog;
    private AlertDialog positionDialog;

    /**
     * True between ACTION_DOWN and ACTION_UP on the WebView; while true, scroll requests from the
     * page are ignored so the text does not move under the finger.
     */
    private boolean webViewIsBeingTouched = false;
    /**
     * Wall-clock time in milliseconds of the latest WebView scroll event, compared against
     * AUTOCROSS_THRESHOLD_MS in scrollTo.
     */
    private long lastScrollUpdate = 0;
 /**
  * True while the user drags the audio player seek bar; renderPlayback then leaves the bars alone
  * and renderSeekingProgress updates the elapsed label instead.
  */
 private boolean seeking = false;

    /**
     * Sleep timer lengths are in milliseconds: 15 × 60 × 1000 = 900000, and the other three follow
     * the same rule.
     */
    private static final int DEFAULT_MINUTES_15 = 900000; // 15 minutes

    private static final int DEFAULT_MINUTES_30 = 1800000; // 30 minutes

    private static final int DEFAULT_MINUTES_45 = 2700000; // 45 minutes

    private static final int DEFAULT_MINUTES_60 = 3600000; // 60 minutes

    /**
     * Read inside its own option callback to find the checked row, so it must be assigned before
     * the dialog can be answered.
     */
    private AlertDialog miniSleepTimerDialog;

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_reader;
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The clipboard service is needed before the version check below, which decides between
        // listening to copies and blocking long presses.
        clipboard = (ClipboardManager) view.getContext().getSystemService(
                Context.CLIPBOARD_SERVICE);

        // The handler is bound to the WebView found by bindViews, so the WebView must already
        // exist here.
        js = new JavascriptHandler(webview);

        // LongClick disabled
        if (getContext() != null) {
            // From Android P the copy action stays possible and copied text is passed on through
            // onPrimaryClipChanged; on older versions, and when no context is attached, long
            // presses are consumed instead, which stops text selection from starting.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                clipboard.addPrimaryClipChangedListener(this);
            } else {
                webview.setOnLongClickListener(clicked -> true);
                webview.setHapticFeedbackEnabled(false);
                webview.setLongClickable(false);
            }

        } else {
            webview.setOnLongClickListener(clicked -> true);
            webview.setHapticFeedbackEnabled(false);
            webview.setLongClickable(false);
        }

        // Regular setup code

        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // setOnScrollChangeListener exists on View only from API 23 (M), so older versions fall
        // back to a fixed value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            webview.setOnScrollChangeListener((scrolledView, scrollX, scrollY, oldScrollX, oldScrollY) -> {
                // If the user has recently interacted with the webview, prevent autoscrolling

                lastScrollUpdate = System.currentTimeMillis();
            });
        } else {
            // Without scroll callbacks the threshold check in scrollTo always passes
            lastScrollUpdate = 501;
        }
        // The touch listener only records touch state and returns false, so the WebView still
        // receives every touch.
        webview.setOnTouchListener(this);
        // File access lets the WebView load local .html content directly, since
        // shouldInterceptRequest passes .html requests through unchanged.
        webview.getSettings().setAllowFileAccess(true);

        // Sub-resources such as audio, images and styles are served by the controller, while any
        // link navigation inside the page is blocked.
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Only non-.html requests are rewritten; the book page itself is loaded through
                // the default path.
                if (!url.endsWith(".html")) {

                    // The controller maps the page's URL to its own form before looking up the
                    // response, so both calls must agree on that form.
                    String transformedUrl = controller.transformWebUrl(url);

                    WebResourceResponse respone = controller.getWebResourceResponse(transformedUrl);
                    // A null response means the controller has nothing for this URL, and the
                    // request falls through to normal WebView loading.
                    if (respone != null) return respone;

                }

                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning true cancels every navigation the page starts, such as a tapped link,
                // so the WebView keeps showing the page chosen by renderContent.
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return true;
            }
        });
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {

                // An error logged by the page also triggers the ready handling
                if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR)
                {
                    onJavascriptReady();
                }

                Log.d(TAG, consoleMessage.message() + " -- From line "
                        + consoleMessage.lineNumber() + " of "
                        + consoleMessage.sourceId());
                return super.onConsoleMessage(consoleMessage);
            }
        });
        // The name "AndroidInterface" is the object the page scripts call; onDestroyView removes
        // it under the same name.
        webview.addJavascriptInterface(this, "AndroidInterface");

        // Both spinners share one path, so choosing a level in either updates the controller and
        // the accessibility labels of the skip buttons.
        navigationSpinner.setOnSelectionChangeListener(navigation -> setNavigation(navigation));
        audio_navigationSpinner.setOnSelectionChangeListener(navigation -> setNavigation(navigation));

        // The reader seek bar only shows progress; seeking is done on the audio player bar.
        seekBar.setEnabled(false);

        audio_player_seekbar.setEnabled(true);
        audio_player_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user ask the controller for a predicted time; progress set by
                // renderPlayback passes fromUser as false and is skipped.
                if (fromUser)
                    controller.predictProgressTime(seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Setting the flag first stops renderPlayback from pulling the thumb back to the
                // playing position during the drag.
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The jump is made on release at the final thumb position, and the flag is cleared
                // only afterwards so playback updates resume from the new place.
                controller.jumpTo(seekBar.getProgress());
                seeking = false;
            }
        });

        // The order of adding does not matter; the list is only iterated for scaling, tinting,
        // visibility and fading.
        accessibilityButtons.add(previousTapButton);
        accessibilityButtons.add(nextTapButton);
        accessibilityButtons.add(previousLevelTapButton);
        accessibilityButtons.add(nextLevelTapButton);
        accessibilityButtons.add(playPauseTapButton);

        // Scaling needs real button sizes, which are zero until layout has run, hence the wait.
        ViewUtil.awaitLayout(view, this::transformAccessibleButtons);

        cover.setOnClickListener(clicked -> controller.processCoverClicked());

        view.findViewById(R.id.rewind).setOnClickListener(clicked -> rewind());

        view.findViewById(R.id.forward).setOnClickListener(clicked -> forward());
        view.findViewById(R.id.imagebutton_previous).setOnClickListener(clicked -> previous());
        view.findViewById(R.id.imagebutton_tap_previous).setOnClickListener(clicked -> previous());

        // Both previous buttons share the click and long-click handlers, and so do the two next
        // buttons below.
        view.findViewById(R.id.imagebutton_previous).setOnLongClickListener(clicked -> undo());
        view.findViewById(R.id.imagebutton_tap_previous).setOnLongClickListener(clicked -> undo());

        view.findViewById(R.id.imagebutton_next).setOnClickListener(clicked -> next());
        view.findViewById(R.id.imagebutton_tap_next).setOnClickListener(clicked -> next());

        view.findViewById(R.id.imagebutton_next).setOnLongClickListener(clicked -> redo());
        view.findViewById(R.id.imagebutton_tap_next).setOnLongClickListener(clicked -> redo());

        view.findViewById(R.id.imagebutton_tap_up).setOnClickListener(clicked -> previousNavLevel());
        view.findViewById(R.id.imagebutton_tap_down).setOnClickListener(clicked -> nextNavLevel());

        view.findViewById(R.id.imagebutton_play_pause).setOnClickListener(clicked -> togglePlay());
        view.findViewById(R.id.imagebutton_tap_play_pause).setOnClickListener(clicked -> togglePlay());
        view.findViewById(R.id.play).setOnClickListener(clicked -> togglePlay());

        view.findViewById(R.id.imagebutton_play_pause).setOnLongClickListener(clicked -> longclickPlayButton());
        view.findViewById(R.id.imagebutton_tap_play_pause).setOnLongClickListener(clicked -> longclickPlayButton());

        view.findViewById(R.id.sleeptimer).setOnClickListener(clicked -> miniSleeptimer());
        view.findViewById(R.id.bookmarks).setOnClickListener(clicked -> showBookmark());
        view.findViewById(R.id.playback_speed).setOnClickListener(clicked -> playbackSpeed());

        disableSelectedTextOptions();

        // Called last so that every listener and the JavaScript bridge are in place before the
        // controller starts rendering or loading content.
        controller.initialize();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The controller can be null if it was never created, so the reset is skipped then.
        if (controller != null) controller.webViewReset();
    }

    @Override
    public boolean onBackPressed() {
        // Playback is stopped when the user leaves by the back key, before false is returned.
        controller.stopDaisyPlayer();
        return false;
    }

    @Override
    public void onDestroyView() {
        // First we remove all handlers
        if (clipboard != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            clipboard.removePrimaryClipChangedListener(this);
        }
        // The version check matches the one in onViewCreated, where the scroll listener was only
        // set from M.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        webview.setOnScrollChangeListener(null);
        webview.setOnLongClickListener(null);
        webview.setOnTouchListener(null);

        webview.getSettings().setAllowFileAccess(false);
        webview.setWebChromeClient(null);

        // Then remove the webview and disable JavaScript
        webview.removeAllViews();
        webview.removeJavascriptInterface("AndroidInterface");
        webview.stopLoading();

        // Nulling the field makes posted runnables and bridge callbacks that run later skip their
        // WebView work.
        webview = null;
        super.onDestroyView();
        // The handler is disposed only after the WebView has been detached from its clients and
        // interface.
        js.dispose();
        js = null;
        accessibilityButtons.clear();
        // Dialogs are dismissed here as well as in onStop, because the view can be destroyed
        // without the references being cleared first.
        Dialogs.dismiss(errorDialog, positionDialog, miniSleepTimerDialog);
        errorDialog = null;
        positionDialog = null;
        miniSleepTimerDialog =null;
        fadeInAnimator = null;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Open dialogs are closed whenever the fragment stops, and fadeInAnimator is reset so the
        // fade-in runs again on the next settings pass.
        Dialogs.dismiss(errorDialog, positionDialog, miniSleepTimerDialog);
        errorDialog = null;
        positionDialog = null;
        miniSleepTimerDialog =null;
        fadeInAnimator = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The clipboard listener was only registered from P, so removal is limited to the same
        // versions.
        if (clipboard != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                clipboard.removePrimaryClipChangedListener(this);
            }
        }
    }
    /**
     * The audio player's rewind and forward buttons step by the same controller calls as previous
     * and next.
     */
    protected void rewind() {
        controller.previous();
    }

    protected void forward() {
        controller.next();
    }

    protected void previous() {
        controller.previous();
    }

    /**
     * Returning true marks the long press as consumed, so no further long-click handling runs;
     * redo behaves the same.
     */
    protected boolean undo() {
        return true;
    }

    protected void next() {
        controller.next();
    }

    protected boolean redo() {
        return true;
    }


    /**
     * Bound to the tap-zone up button and calls levelDown on the controller; nextNavLevel is bound
     * to the down button and calls levelUp.
     */
    protected void previousNavLevel() {
            controller.levelDown();
    }

    protected void nextNavLevel() {
            controller.levelUp();
    }


    protected void togglePlay() {
        controller.togglePlayerState();
    }

    /**
     * A long press on either play button opens the same sleep timer dialog as the sleep timer
     * button, and returns true to consume the press.
     */
    protected boolean longclickPlayButton() {
        controller.renderMinisleeptimer();
        return true;
    }

    protected void miniSleeptimer() {
        controller.renderMinisleeptimer();
    }

    protected void showBookmark() {
        controller.showBookmark();
    }

    protected void playbackSpeed() {
        controller.showPlaybackSpeed();
    }

    @Override
    @JavascriptInterface
    public void onJavascriptReady() {

        // Runs on the main looper because the bridge calls it on a background thread and
        // onConsoleMessage may call it too.
        mainLooperHandler.post(() -> {
            // The isReady check makes repeat calls do nothing once notifyReady has run, so
            // settings are applied once per ready phase.
            if (js != null && !js.isReady()) {
                controller.applyReaderSettings(true);

                // notifyReady is called after applyReaderSettings, so the settings are requested
                // before the handler reports the page as ready.
                js.notifyReady();
            }
        });

    }

    @Override
    @JavascriptInterface
    public void readerSettingsDone() {
        // This check runs on the bridge thread, before the posted work assigns fadeInAnimator on
        // the main thread.
        if (fadeInAnimator == null) {
            mainLooperHandler.post(() -> {

                controller.renderSettingsDone();

                if (webview != null) {
                    // With a single value the animator fades from the WebView's current alpha up
                    // to 1 over one second, and auto-cancel stops any other alpha animator on the
                    // same target.
                    fadeInAnimator = ObjectAnimator.ofFloat(webview, "alpha", 1f);
                    fadeInAnimator.setAutoCancel(true);
                    fadeInAnimator.setDuration(1000);
                    fadeInAnimator.start();
                }

                if (progressBar != null) {
                    // The loading spinner is hidden once the page has its settings, at the same
                    // time as the fade starts.
                    progressBar.setVisibility(View.GONE);
                }
            });
        }
    }

    @JavascriptInterface
    public String getBookType() {
        // Called by page JavaScript; the controller's book type is returned as its toString text.
        return controller.getBookType().toString();
    }

    @JavascriptInterface
    public void onNodeSelected(String value) {
        // The page sends the literal text "null" when no node is chosen, and that case is ignored.
        if (!"null".equals(value)) {
            // split takes a regular expression, so the separator is quoted to be matched
            // literally; for example "a[*]b" gives ["a", "b"].
            String[] strings = value.split(Pattern.quote("[*]"));
            // The split parts go to the controller's play call on the main thread.
            mainLooperHandler.post(() -> controller.play(strings));
        }
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public int getScrollY() {
        // Called by page JavaScript; 0 is returned once the WebView has been released, and
        // getHeight does the same.
        if (webview != null) {
            return webview.getScrollY();
        }
        return 0;
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public int getHeight() {
        if (webview != null) {
            return webview.getHeight();
        }
        return 0;
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void scrollTo(final int y, final long duration) {

        // The controller's setting can turn auto scroll off entirely, before any touch or timing
        // check.
        if (!controller.allowAutoScroll()) {
            return;
        }
        // Validate the scroll event
        if (webview != null && !webViewIsBeingTouched
                && System.currentTimeMillis() - lastScrollUpdate > AUTOCROSS_THRESHOLD_MS) {


            // The scroll is animated on the UI thread, since this method runs on the bridge
            // thread.
            webview.post(new Runnable() {
                @Override
                public void run() {
                    if (webview != null) {
                        // The animation runs from the current scrollY to y over the given
                        // duration; its frames fire the scroll listener too, so another request
                        // within 500 ms of the last frame is dropped.
                        ObjectAnimator anim = ObjectAnimator.ofInt(webview, "scrollY",
                                webview.getScrollY(), y).setDuration(duration);
                        anim.setAutoCancel(true);
                        anim.start();
                    }
                }
            });
        }
    }

    @JavascriptInterface
    public void setPageProgress(final float pageProgress) {
        // Passed to the controller on the calling bridge thread, without posting to the main
        // looper.
        controller.setPageProgress(pageProgress);
    }


    @Override
    public boolean onTouch(View v, MotionEvent motionEvent) {
        // Only DOWN and UP change the flag; moves and other actions leave it as it is.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            webViewIsBeingTouched = true;
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            webViewIsBeingTouched = false;
        }

        // Returning false leaves the event unconsumed, so the WebView scrolls and selects as
        // usual.
        return false;
    }

    @Override
    @NonNull
    protected DaisyReaderController createController() {
        // The fragment passes itself as the UI handler, so the controller's render calls land in
        // the methods below.
        return new DaisyReaderController(getContext(), this);
    }

    @Override
    protected void bindViews(View view) {
        // onViewCreated and the render methods use these fields, so every id here must exist in
        // R.layout.fragment_reader.
        webview = view.findViewById(R.id.webview_player);
        progressBar = view.findViewById(R.id.progressBar);
        toolbar = view.findViewById(R.id.toolbar_player);
        advancedViews = view.findViewById(R.id.group_advanced_navigation_controls);
        cover = view.findViewById(R.id.imageview_cover);
        seekBar = view.findViewById(R.id.seekbar_player);
        durationProgress = view.findViewById(R.id.progressbar_totaltime);
        elapsedTimeLabel = view.findViewById(R.id.textview_elapsedtime);
        durationLabel = view.findViewById(R.id.textview_totaltime);
        previousButton = view.findViewById(R.id.imagebutton_previous);
        nextButton = view.findViewById(R.id.imagebutton_next);
        playPauseButton = view.findViewById(R.id.imagebutton_play_pause);
        navigationSpinner = view.findViewById(R.id.spinner_navigation);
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
        previousLevelTapButton = view.findViewById(R.id.imagebutton_tap_up);
        nextLevelTapButton = view.findViewById(R.id.imagebutton_tap_down);
        previousTapButton = view.findViewById(R.id.imagebutton_tap_previous);
        nextTapButton = view.findViewById(R.id.imagebutton_tap_next);
        playPauseTapButton = view.findViewById(R.id.imagebutton_tap_play_pause);
        textview_navigation_level = view.findViewById(R.id.tap_zones_navigation_level);
    }

    /**
     * Keeps the controller and the accessibility labels of the skip buttons in step with the
     * selected level.
     */
    private void setNavigation(Navigation navigation) {
        controller.setNavigation(navigation);
        updateNavigationAccessibility(navigation);
    }

    private void disableSelectedTextOptions() {
        WebSettings webSettings = webview.getSettings();

        // WebSettings.setDisabledActionModeMenuItems exists from API 24 (N), so older versions
        // keep the full selection menu.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return;
        }
        Method method;
        try {
            // The method is looked up by reflection; if it is missing, the stack trace is printed
            // and the menu is left unchanged.
            method = webSettings.getClass().getMethod("setDisabledActionModeMenuItems", int.class);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            return;
        }
        try {
            // The flags are OR-ed into one mask, removing share, web search and process-text
            // actions from the text selection menu.
            method.invoke(webSettings, WebSettings.MENU_ITEM_SHARE | WebSettings.MENU_ITEM_WEB_SEARCH | WebSettings.MENU_ITEM_PROCESS_TEXT);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    private void updateNavigationAccessibility(Navigation navigation) {
        // RESOURCE_MAP gives the string resource for the level, and that name is put into the
        // spoken labels built below.
        String navigationOption = getContext().getString(NavigationSpinner.RESOURCE_MAP.get(navigation));

        {
            // Adding a labeled click action makes screen readers announce the button as skipping
            // to the next item of the current level.
            AccessibilityDelegateCompat delegate = new AccessibilityDelegateCompat() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    info.addAction(
                            new AccessibilityNodeInfoCompat.AccessibilityActionCompat(AccessibilityNodeInfoCompat.ACTION_CLICK,
                                    host.getContext().getString(R.string.next_description_level, navigationOption))
                    );
                }
            };

            // One delegate is shared by the three next-style buttons of the different layouts, so
            // all announce the same level.
            ViewCompat.setAccessibilityDelegate(nextButton, delegate);
            ViewCompat.setAccessibilityDelegate(nextTapButton, delegate);
            ViewCompat.setAccessibilityDelegate(audio_player_forward, delegate);

        }
        {
            AccessibilityDelegateCompat delegate = new AccessibilityDelegateCompat() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    info.addAction(
                            new AccessibilityNodeInfoCompat.AccessibilityActionCompat(AccessibilityNodeInfoCompat.ACTION_CLICK,
                                    host.getContext().getString(R.string.previous_description_level, navigationOption))
                    );
                }
            };
            // The previous-style buttons get a matching label built from the previous description
            // string.
            ViewCompat.setAccessibilityDelegate(previousButton, delegate);
            ViewCompat.setAccessibilityDelegate(previousTapButton, delegate);
            ViewCompat.setAccessibilityDelegate(audio_player_rewind, delegate);
        }
    }

    /**
     * The value is treated as whole seconds; for example 3725 becomes 3725 / 3600 = 1, 3725 % 3600
     * / 60 = 2, 3725 % 60 = 5, giving "01:02:05".
     */
    private String format(int elapsedTime) {
        return String.format(
                "%02d:%02d:%02d",
                elapsedTime / 3600,
                elapsedTime % 3600 / 60,
                elapsedTime % 60);
    }

    /**
     * Each icon is scaled to three times its size around the button centre, so the tap-zone
     * buttons show large icons.
     */
    private void transformAccessibleButtons() {
        // Make the buttons bigger
        for (ImageButton button : accessibilityButtons) {
            Matrix matrix = new Matrix();
            Drawable drawable = button.getDrawable();
            // dx and dy centre the drawable in the button; for a 120 px button with a 24 px icon,
            // dx = (120 − 24) / 2 = 48.
            float dx = (button.getWidth() - drawable.getIntrinsicWidth()) / 2f;
            float dy = (button.getHeight() - drawable.getIntrinsicHeight()) / 2f;
            // The scale pivots on the button centre; with the example above the icon spans 48 to
            // 72 before scaling and 24 to 96 after, a 72 px icon still centred.
            matrix.setScale(3, 3, button.getWidth() / 2f, button.getHeight() / 2f);
            // preTranslate makes the centring happen before the scale, which keeps the enlarged
            // icon centred as in the example.
            matrix.preTranslate(dx, dy);
            button.setImageMatrix(matrix);
        }
    }

    @Override
    public void renderReaderSettings(FontStyle fontStyle, FontSize fontSize, HighlightColour highlightColour, ThemeColour themeColour, LineSpacing lineSpacing) {

        if (js != null) {

            // Tap-zone buttons are tinted black by default, and the two dark themes switch the
            // tint to orange so the buttons stay visible on black.
            int tint = ContextCompat.getColor(getContext(), R.color.black);
            String color = "";
            String backgroundColor = "";
            // Themes map to CSS colour values handed to the page; a value not listed here leaves
            // both strings empty.
            switch (themeColour) {
                case BLACK_ON_WHITE:
                    color = "black";
                    backgroundColor = "white";
                    break;
                case WHITE_ON_BLACK:
                    color = "white";
                    backgroundColor = "black";
                    tint = ContextCompat.getColor(getContext(), R.color.orange);
                    break;
                case YELLOW_ON_BLACK:
                    color = "yellow";
                    backgroundColor = "black";
                    tint = ContextCompat.getColor(getContext(), R.color.orange);
                    break;
                case SEPIA:
                    color = "black";
                    backgroundColor = "rgb(249, 230, 217)";
                    break;

            }
            String hlBackgroundColor = "";
            String hlColor = "";
            // Highlight choices map to the text and background colours of the spoken fragment in
            // the page.
            switch (highlightColour) {
                case BLUE_ON_YELLOW:
                    hlColor = "blue";
                    hlBackgroundColor = "yellow";
                    break;
                case YELLOW_ON_BLUE:
                    hlBackgroundColor = "blue";
                    hlColor = "yellow";
                    break;
                case BLACK_ON_LIGHT_BLUE:
                    hlColor = "black";
                    hlBackgroundColor = "#03A9F4";
                    break;
                case BLACK_ON_GREEN:
                    hlColor = "black";
                    hlBackgroundColor = "green";
                    break;
            }

            // The tint is applied to the tap-zone buttons only, not to the other player controls.
            for (ImageButton button : accessibilityButtons) {
                button.setColorFilter(tint);
            }

            // Every setting goes to the page in one call; nothing happens when js has already been
            // released.
            js.setUserPreferences(fontSize.getValue(), fontStyle.getName(),
                    fontStyle.getPath(), hlBackgroundColor, hlColor,
                    backgroundColor, color, lineSpacing.getValue());
        }
    }

    @Override
    public void renderPositionFeedback(boolean available) {
        // Only the reader labels are null-checked, and the audio player's time labels follow the
        // same visibility.
        if (elapsedTimeLabel != null && durationLabel != null) {
            if (available) {
                elapsedTimeLabel.setVisibility(View.VISIBLE);
                durationLabel.setVisibility(View.VISIBLE);
                audio_player_elapsedTimeText.setVisibility(View.VISIBLE);
                audio_player_totalTimeText.setVisibility(View.VISIBLE);
            } else {
                elapsedTimeLabel.setVisibility(View.GONE);
                durationLabel.setVisibility(View.GONE);
                audio_player_elapsedTimeText.setVisibility(View.GONE);
                audio_player_totalTimeText.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void renderDurationProgress(boolean visible) {
        // The loading indicators of both layouts are shown or hidden together.
        if (durationProgress != null) {
            if (visible) {
                audio_duration_progressBar.setVisibility(View.VISIBLE);
                durationProgress.setVisibility(View.VISIBLE);
            } else {
                audio_duration_progressBar.setVisibility(View.GONE);
                durationProgress.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void renderDuration(int totalTime) {
        if (seekBar != null && durationLabel != null && durationProgress != null) {
            String durationText = format(totalTime);

            durationLabel.setText(durationText);
            durationLabel.setContentDescription(getString(R.string.duration_time_description, durationText));
            audio_player_totalTimeText.setText(durationText);
            audio_player_totalTimeText.setContentDescription(getString(R.string.duration_time_description, durationText));
            // A positive duration becomes the seek range of both bars and replaces the loading
            // indicators with the bars.
            if (totalTime > 0) {
                seekBar.setMax(totalTime);
                audio_player_seekbar.setMax(totalTime);

                audio_duration_progressBar.setVisibility(View.GONE);
                durationProgress.setVisibility(View.GONE);
                audio_player_totalTimeText.setAlpha(1);
                durationLabel.setAlpha(1);
                seekBar.setVisibility(View.VISIBLE);
                audio_player_seekbar.setVisibility(View.VISIBLE);
            } else {
                // With no known duration the bars are made INVISIBLE, keeping their layout space.
                seekBar.setVisibility(View.INVISIBLE);
                audio_player_seekbar.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void renderPlayback(int progress) {

        // Updates are skipped while the user drags, so the thumb stays under the finger.
        if (seekBar != null && elapsedTimeLabel != null && !seeking) {
            seekBar.setProgress(progress);
            audio_player_seekbar.setProgress(progress);

            String elapsedText = format(progress);
            elapsedTimeLabel.setText(elapsedText);
            elapsedTimeLabel.setContentDescription(getString(R.string.elapsed_time_description, elapsedText));
            audio_player_elapsedTimeText.setText(elapsedText);
            audio_player_elapsedTimeText.setContentDescription(getString(R.string.elapsed_time_description, elapsedText));
        }
    }

    @Override
    public void renderSeekingProgress(int pr) {
        // During a drag only the audio player's elapsed label changes, showing the predicted time
        // for the thumb position.
        if(seeking){
            if(audio_player_seekbar!= null){
                String durationText = format(pr);
                audio_player_elapsedTimeText.setText(durationText);
            }
        }
    }

    @Override
    public void renderPosition(String title, NavigationElement navigationElement, String pageNumber, int progress, int max, int percentage) {
        // Lines are joined with the system line separator; heading and level are added only when
        // there is a navigation element, and times only when a duration is known.
        StringBuilder message = new StringBuilder();

        message.append(getString(R.string.progression_title, title));
        message.append(System.getProperty("line.separator"));

        // The level line below reads the reader spinner's selection, which renderNavigation keeps
        // in step with the audio spinner.
        if (navigationElement != null) {
            message.append(getString(R.string.progression_heading, navigationElement.getTitle()));
            message.append(System.getProperty("line.separator"));
        }

        if (!TextUtils.isEmpty(pageNumber)) {
            message.append(getString(R.string.progression_page, pageNumber));
            message.append(System.getProperty("line.separator"));
        }

        if (navigationElement != null) {
            Navigation navigation = navigationSpinner.getSelection();
            Integer navigationStringResourceId = NavigationSpinner.RESOURCE_MAP.get(navigation);
            message.append(getString(R.string.progression_level, getContext().getString(navigationStringResourceId)));
            message.append(System.getProperty("line.separator"));
        }
        message.append(getString(R.string.progression_percentage, percentage));
        message.append(System.getProperty("line.separator"));

        // With max at 0 the dialog shows title, page and percentage but no elapsed time or
        // duration.
        if (max > 0) {
            String progressString = format(progress);
            String maxString = format(max);
            message.append(getString(R.string.progression_elapsed, progressString));
            message.append(System.getProperty("line.separator"));
            message.append(getString(R.string.progression_duration, maxString));
        }
        // The dialog is kept in positionDialog so lifecycle callbacks can dismiss it.
        positionDialog = Dialogs.message(getContext(), getString(R.string.book_progression_label), message.toString());
        positionDialog.show();
    }

    @Override
    public void renderDetails() {
        launch(DetailActivity.class);
    }

    @Override
    public void enableBookCover(boolean enabled) {
        // A disabled cover is hidden from accessibility along with its children, so screen readers
        // skip it.
        cover.setImportantForAccessibility(enabled ? View.IMPORTANT_FOR_ACCESSIBILITY_YES : View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        cover.setEnabled(enabled);
    }

    @Override
    public void renderContent(String url, String coverUrl) {

        // Nothing is loaded unless the cover view, the JavaScript handler and the WebView all
        // still exist.
        if (cover != null && js != null && webview != null) {
            GlideApp.with(getContext()).
                    load(coverUrl).placeholder(R.drawable.nocover).
                    into(cover);

            // The same cover image is loaded three times: plain for the reader, blurred for the
            // audio player background, and plain for the audio player cover.
            GlideApp.with(getContext()).
                    load(coverUrl).
                    transform(new BlurTransformation(getContext())).
                    placeholder(R.drawable.nocover).
                    into(audio_player_background);

            GlideApp.with(getContext()).
                    load(coverUrl).
                    placeholder(R.drawable.nocover).
                    into(audio_player_cover);

            // js.reset is called before the WebView starts loading the new page.
            js.reset();
            webview.loadUrl(url);
        }
    }

    @Override
    public void renderError(int error) {
        // A detached fragment has no context, so the error is dropped instead of shown.
        Context context = getContext();
        if (context != null) {
            errorDialog = Dialogs.error(context, error);
            errorDialog.show();
        }
    }

    @Override
    public void renderError(String message) {
        Context context = getContext();
        if (context != null) {
            errorDialog = Dialogs.error(context, message);
            errorDialog.show();
        }
    }

    @Override
    public void renderNavigationMode(NavigationMode mode) {
        // Tap-zone buttons are hidden by default with INVISIBLE, which keeps their layout space;
        // only tap-zone mode shows them.
        int tapZoneButtonVisibility = View.INVISIBLE;
        // Tap-zone mode shows only the toolbar, at wrap-content height, and the level text; easy
        // mode shows the WebView and a fixed-height toolbar; audio mode shows only the audio
        // player.
        if (mode == NavigationMode.TAP_ZONES) {
            toolbar.setVisibility(View.VISIBLE);
            toolbar.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            textview_navigation_level.setVisibility(View.VISIBLE);
            advancedViews.setVisibility(View.GONE);
            webview.setVisibility(View.GONE);
            audio_player.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            tapZoneButtonVisibility = View.VISIBLE;

        } else if (mode == NavigationMode.EASY_NAVIGATION_MODE) {
            toolbar.setVisibility(View.VISIBLE);
            toolbar.getLayoutParams().height = (int) getResources().getDimension(R.dimen.readerbar_height);
            textview_navigation_level.setVisibility(View.GONE);
            advancedViews.setVisibility(View.VISIBLE);
            webview.setVisibility(View.VISIBLE);
            audio_player.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        } else if (mode == NavigationMode.AUDIO_PLAYER) {
            // The toolbar's height is not set in audio player mode because the toolbar is hidden.
            toolbar.setVisibility(View.GONE);
            textview_navigation_level.setVisibility(View.GONE);
            advancedViews.setVisibility(View.GONE);
            webview.setVisibility(View.GONE);
            audio_player.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }

        // The WebView stays important for accessibility in every mode, even when it is hidden.
        webview.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);


        // Any mode other than tap zones leaves the buttons INVISIBLE.
        for (ImageButton button : accessibilityButtons) {
            button.setVisibility(tapZoneButtonVisibility);
        }
    }

    @Override
    public void renderHighlight(Node node) {
        if (js != null) {
            js.highlight(node);
        }
    }

    @Override
    public void renderPlayerState(DaisyPlayer.State state) {
        // Nothing changes when the fragment is detached or views are not bound; states other than
        // PAUSED and PLAYING are ignored.
        if(getContext() != null)
        if(playPauseButton != null)
            switch (state) {
                case PAUSED:
                    playPauseButton.setImageResource(R.drawable.ic_play);
                    playPauseButton.setContentDescription(getString(R.string.play_description));

                    playPauseTapButton.setImageResource(R.drawable.ic_play);
                    playPauseTapButton.setContentDescription(getString(R.string.play_description));

                    audio_player_play.setImageResource(R.drawable.ic_play);
                    audio_player_play.setContentDescription(getString(R.string.play_description));

                    for (ImageButton button : accessibilityButtons) {
                        // Animate to full opacity
                        button.animate().alpha(1).setDuration(640);
                    }
                    break;
                case PLAYING:
                    playPauseButton.setImageResource(R.drawable.ic_pause);
                    playPauseButton.setContentDescription(getString(R.string.pause_description));

                    playPauseTapButton.setImageResource(R.drawable.ic_pause);
                    playPauseTapButton.setContentDescription(getString(R.string.pause_description));

                    audio_player_play.setImageResource(R.drawable.ic_pause);
                    audio_player_play.setContentDescription(getString(R.string.pause_description));

                    for (ImageButton button : accessibilityButtons) {
                        // Animate to full opacity
                        button.animate().alpha(1).setDuration(4600);
                    }

                    break;
            }
    }

    @Override
    public void renderNavigationList(List<Navigation> list) {
        if (navigationSpinner != null) {
            // Both spinners receive the same list, so either one offers the same levels.
            navigationSpinner.setItems(list);
        }
        if(audio_navigationSpinner != null){
            audio_navigationSpinner.setItems(list);
        }
    }

    @Override
    public void renderNavigation(Navigation navigation, boolean shouldAnnounce) {
        if (navigationSpinner != null) {
            // The selection is mirrored to the audio spinner and the tap-zone level text, and the
            // skip buttons' spoken labels are rebuilt.
            navigationSpinner.setSelection(navigation);
            audio_navigationSpinner.setSelection(navigation);
            textview_navigation_level.setText(getString(R.string.navigation_level_tap_zones,
                    getString(NavigationSpinner.RESOURCE_MAP.get(navigation))
            ));
            updateNavigationAccessibility(navigation);

            // When asked to announce, the level name is shown as a short toast from the
            // application context.
            if (shouldAnnounce) {
                Context context = getContext();
                Integer navigationStringResourceId = NavigationSpinner.RESOURCE_MAP.get(navigation);

                if (context != null && navigationStringResourceId != null) {
                    Toast.makeText(context.getApplicationContext(), navigationStringResourceId, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void renderMiniSleepTimer(long timerRemainingTimeInMS) {
        // Rows 0 to 3 are the four timer lengths; row 4, the stop option, exists only while a
        // timer is running.
        List<String> sleepTimerOptions = new ArrayList<>(5);
        sleepTimerOptions.add(getString(R.string.sleeptimer_15_minutes_button_description));
        sleepTimerOptions.add(getString(R.string.sleeptimer_30_minutes_button_description));
        sleepTimerOptions.add(getString(R.string.sleeptimer_45_minutes_button_description));
        sleepTimerOptions.add(getString(R.string.sleeptimer_60_minutes_button_description));
        String title;
        if (timerRemainingTimeInMS > 0) {
            sleepTimerOptions.add(getString(R.string.mini_sleeptimer_stop));
            // Remaining time is shown in whole minutes: 630000 ms ÷ 1000 ÷ 60 = 10.5, which
            // Math.round gives as 11.
            title = getString(R.string.mini_sleeptimer_title_active, Math.round(Float.valueOf(timerRemainingTimeInMS) / 1000f / 60f));
        } else {
            title = getString(R.string.sleeptimer_title);
        }

        // The callback reads the checked row from the dialog field, which is assigned by the time
        // the user picks an option.
        miniSleepTimerDialog = Dialogs.options(getContext(), title, sleepTimerOptions.toArray(new String[0]), () -> {
            int checked = miniSleepTimerDialog.getListView().getCheckedItemPosition();

            // Index 4 can only exist when the stop option was added, so it always means cancel the
            // running timer.
            if (checked == 4) { // Sleeptimer is active

                controller.resumeAndCancelSleepTimer();
            } else {

                // The chosen row's text is compared with each label; for example row 1 matches the
                // 30-minute label and sets 1800000 ms.
                String selectedItem = sleepTimerOptions.get(checked);
                if (selectedItem.equals(getString(R.string.sleeptimer_15_minutes_button_description))) {
                    controller.resumeAndSetSleepTimer(DEFAULT_MINUTES_15);
                } else if (selectedItem.equals(getString(R.string.sleeptimer_30_minutes_button_description))) {
                    controller.resumeAndSetSleepTimer(DEFAULT_MINUTES_30);
                } else if (selectedItem.equals(getString(R.string.sleeptimer_45_minutes_button_description))) {
                    controller.resumeAndSetSleepTimer(DEFAULT_MINUTES_45);
                } else if (selectedItem.equals(getString(R.string.sleeptimer_60_minutes_button_description))) {
                    controller.resumeAndSetSleepTimer(DEFAULT_MINUTES_60);
                }
            }

        });

        miniSleepTimerDialog.show();
    }

    @Override
    public void renderPlayBackSpeed(double speed) {
        // The raw double is shown with a percent sign; for example 100.0 is shown as "100.0%".
        if(audio_player_playbackSpeed != null)
            audio_player_playbackSpeed.setText(speed + "%");
    }

    @Override
    public void renderSetPlaybackSpeed() {
        FragmentActivity activity = getActivity();
        // The dialog is shown only when the hosting activity is a BaseActivity, which provides the
        // show method; renderAddBookmark does the same.
        if(activity instanceof BaseActivity){
        ((BaseActivity)activity).show(ReadingSpeedDialogFragment.class);
        }
    }

    @Override
    public void renderAddBookmark() {
        FragmentActivity activity = getActivity();
        if(activity instanceof BaseActivity){
                ((BaseActivity)activity).show(AddBookmarkDialogFragment.class);
        }
    }

    @Override
    public void renderAudioPlayerSeekbar() {
        // Only makes the audio player seek bar visible; its range is set by renderDuration.
        if(audio_player_seekbar != null){
            audio_player_seekbar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void renderToc() {
        // The table of contents opens as its own activity through the base class's launch.
        launch(ReaderNavigationActivity.class);
    }

    @Override
    public void onPrimaryClipChanged() {
        // Only a clip with at least one item is read, and only the first item's text is used.
        if (clipboard.getPrimaryClip() != null) {
            if(clipboard.getPrimaryClip().getItemCount() > 0) {
                // getText returns null for clips that hold no text.
                CharSequence copied = clipboard.getPrimaryClip().getItemAt(0).getText();
                // Clips without text (e.g. images or URIs) are ignored
                if (copied != null) {
                    String copiedText = copied.toString();
                    // The clipboard manager and the copied text are both handed to the controller.
                    controller.updateClipBoard(clipboard, copiedText);
                }

            }
        }

    }
}
