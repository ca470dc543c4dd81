/*
 * Lets the user set a sleep timer from preset buttons, a circular seek bar or a minutes text
 * field, and start or stop it. Each input is turned into milliseconds and passed to
 * SleepTimerController, which reports back through renderTime and renderTimerState. A preset sets
 * the time and toggles the play state in one step. While the timer runs, the inputs are disabled
 * and hidden from accessibility, and the remaining time can be shown as minutes with raised
 * seconds, with a spoken form on a separate label.
 */
package be.jalrato.daisyonlineandroid.app.ui.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.SleepTimerController;
import be.jalrato.daisyonlineandroid.app.ui.custom.CircularSeekBar;
import be.jalrato.daisyonlineandroid.app.ui.custom.TopAlignSuperscriptSpan;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SleepTimerFragment extends BaseFragment<SleepTimerController> implements SleepTimerController.UIHandler {

    // Button set
    private static final int DEFAULT_MINUTES_15 = 900000;
    /**
     * Preset durations in milliseconds, each minutes × 60 × 1000; for example 30 × 60 × 1000 =
     * 1,800,000.
     */
    private static final int DEFAULT_MINUTES_30 = 1800000;
    private static final int DEFAULT_MINUTES_45 = 2700000;
    private static final int DEFAULT_MINUTES_60 = 3600000;
    /**
     * Filled by finishLayout and cleared in onDestroyView, so a recreated view does not leave
     * stale buttons here. renderTimerState walks this list to lock or unlock the presets.
     */
    private final List<Button> timeButtons = new ArrayList<>(4);
    //region Views
    TextView minutes;
    Button minutes15Button;
    Button minutes30Button;
    Button minutes45Button;
    Button minutes60Button;
    CircularSeekBar circularSeekBar;
    EditText txtTime;
    TextView talkbackTimeLabel;
    Button playPauseButton;
    //endregion
    //region Button actions

    private static final int DEFAULT_MINUTES = DEFAULT_MINUTES_45;

    /**
     * Each preset goes through setTime, so one tap sets the duration and also toggles the timer.
     * renderTimerState enables the presets only while stopped, so that toggle is a start.
     */
    protected void setTime15m() {
        setTime(DEFAULT_MINUTES_15);
    }
    protected void setTime30m() {
        setTime(DEFAULT_MINUTES_30);
    }
    protected void setTime45m() {
        setTime(DEFAULT_MINUTES_45);
    }
    protected void setTime60m() {
        setTime(DEFAULT_MINUTES_60);
    }
    /**
     * The same button starts and stops the timer. renderTimerState sets its label.
     */
    protected void toggleTimer() {
        controller.togglePlayState();
    }
    //endregion
    //region Lifecycle

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // finishLayout runs before controller.initialize, so the listeners and the preset button
        // list exist before the controller starts.
        finishLayout();
        controller.initialize();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        timeButtons.clear();
    }
    //endregion
    //region Layout setup

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_sleeptimer;
    }

    @Override
    protected void bindViews(View view) {
        minutes = view.findViewById(R.id.textview_minutes);
        minutes15Button = view.findViewById(R.id.button_15_minutes);
        minutes30Button = view.findViewById(R.id.button_30_minutes);
        minutes45Button = view.findViewById(R.id.button_45_minutes);
        minutes60Button = view.findViewById(R.id.button_60_minutes);
        circularSeekBar = view.findViewById(R.id.seekBarCircular_time);
        txtTime = view.findViewById(R.id.editText_time);
        talkbackTimeLabel = view.findViewById(R.id.textview_talkback);
        playPauseButton = view.findViewById(R.id.button_play_stop);

        // Button actions
        minutes15Button.setOnClickListener(v -> setTime15m());
        minutes30Button.setOnClickListener(v -> setTime30m());
        minutes45Button.setOnClickListener(v -> setTime45m());
        minutes60Button.setOnClickListener(v -> setTime60m());
        playPauseButton.setOnClickListener(v -> toggleTimer());
    }

    /**
     * Connects the text field, seek bar and presets to the controller. It uses the view fields, so
     * they must already be bound.
     */
    private void finishLayout() {
        // Minutes text
        minutes.setVisibility(getContext().getResources().getBoolean(R.bool.show_sleeptimer_minutes_text)
                ? View.VISIBLE : View.GONE);

        // Textbox
        txtTime.setOnKeyListener((v, keyCode, event) -> {
            // Only the key-down of Enter commits, so the matching key-up does not submit a second
            // time. The text is read as whole minutes: "20" becomes 20 × 60 × 1000 = 1,200,000 ms.
            // Empty or non-numeric text falls back to the 45-minute default of 2,700,000 ms.
            // Returning false leaves the key event to the view's normal handling.
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                try {
                    controller.setTime(Long.parseLong(txtTime.getText().toString()) * 60 * 1000);
                } catch (NumberFormatException ex) {
                    controller.setTime(DEFAULT_MINUTES);
                }
                hideSoftKeyboard();
                txtTime.clearFocus();
            }
            return false;
        });
        txtTime.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Not implemented
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Not implemented
            }

            @Override
            public void afterTextChanged(Editable s) {

                try {
                    // The same minutes-to-milliseconds conversion runs on every edit, so the
                    // controller follows the text as it is typed, not only on Enter. Deleting
                    // every digit resets the time to the 45-minute default.
                    controller.setTime(Long.parseLong(txtTime.getText().toString()) * 60 * 1000);
                } catch (NumberFormatException ex) {
                    controller.setTime(DEFAULT_MINUTES);
                }
            }
        });

        // Circular seek bar
        circularSeekBar.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
            @Override
            public void onProgressChanged(CircularSeekBar circularSeekBar, float progress, boolean fromUser) {
                // Progress is in minutes, and only user drags are forwarded. Values under 1 are
                // raised to 1, so the seek bar cannot set zero. The rest is rounded: 12.6 becomes
                // 13, which is 780,000 ms.
                if (fromUser) {
                    // Threshold
                    if (progress < 1) {
                        progress = 1;
                    }

                    // Set minutes value
                    controller.setTime(Math.round(progress) * 60 * 1000);
                }
            }

            @Override public void onStopTrackingTouch(CircularSeekBar seekBar) { /* Not implemented */ }
            // Starting a drag takes focus from the text field and hides the keyboard. renderTime
            // skips the field while it is focused, so this lets it update the text again.
            @Override public void onStartTrackingTouch(CircularSeekBar seekBar) {
                clearInputFocus();
            }
        });

        // Button set
        timeButtons.add(minutes15Button);
        timeButtons.add(minutes30Button);
        timeButtons.add(minutes45Button);
        timeButtons.add(minutes60Button);
    }

    private void hideSoftKeyboard() {
        Activity activity = getActivity();
        // The keyboard is hidden through the window token of the view that has focus. If no view
        // has focus, or there is no input service, nothing is hidden.
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);

        // Check if no view has focus:
        View view = activity.getCurrentFocus();
        if (view == null || inputMethodManager == null) {
            return;
        }

        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void clearInputFocus() {
        hideSoftKeyboard();
        txtTime.clearFocus();
    }
    //endregion
    //region Logic
    private void setTime(long milliseconds) {
        // Focus is cleared first so renderTime may rewrite the text field. The time is set before
        // the toggle, so the timer starts with the new duration.
        clearInputFocus();
        controller.setTime(milliseconds);
        toggleTimer();
    }
    //endregion
    //region Controller contract
    @Override
    protected SleepTimerController createController() {
        return new SleepTimerController(this);
    }

    @Override
    public void renderTime(long milliseconds, boolean useTalkback) {
        // Render time
        circularSeekBar.setProgress(milliseconds / 60000f);
        // Seek bar progress is in fractional minutes; for example, 90,000 ms gives 1.5. The text
        // field is left alone while it has focus, so rendering does not overwrite what the user is
        // typing.
        if (!txtTime.hasFocus()) {
            // Integer division truncates to whole minutes: 125,000 ms gives 2.
            final int minutes = (int) (milliseconds / 60 / 1000);

            if (useTalkback) {
                final int seconds = (int) ((milliseconds / 1000) % 60);
                // Minutes are followed by two-digit seconds with no separator: 5 min 7 s gives
                // "507". The span below raises the last two characters with a 0.35 factor, and the
                // spoken sentence goes on the separate talkback label instead.
                final String time = String.format(Locale.getDefault(), "%d%02d", minutes, seconds);
                final String timeDescription = (minutes > 0)
                                             ? getString(R.string.sleeptimer_talkback_label_minutes_seconds, minutes, seconds)
                                             : getString(R.string.sleeptimer_talkback_label_seconds, seconds);

                SpannableString spannableString = new SpannableString(time);
                spannableString.setSpan(
                        new TopAlignSuperscriptSpan((float) 0.35),
                        time.length() - 2,
                        time.length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                txtTime.setText(spannableString);
                talkbackTimeLabel.setContentDescription(timeDescription);
            } else {
                // Outside talkback mode only whole minutes are shown. A new delegate is set on
                // each render so accessibility services read the minutes phrase string instead of
                // the bare number.
                txtTime.setText(String.valueOf(minutes));
                ViewCompat.setAccessibilityDelegate(txtTime, new AccessibilityDelegateCompat() {
                    @Override
                    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat accessibilityNodeInfoCompat) {
                        super.onInitializeAccessibilityNodeInfo(host, accessibilityNodeInfoCompat);
                        accessibilityNodeInfoCompat.setText(getString(R.string.sleeptimer_talkback_label_minutes, txtTime.getText().toString()));
                    }
                });
            }
        }
    }

    @Override
    public void renderTimerState(SleepTimerController.State state) {
        // Inputs are enabled only in STOPPED, and any other state counts as running. The length
        // filter at the end allows 3 characters when stopped (up to 999 minutes) and 6 while
        // running.
        boolean isStopped = state == SleepTimerController.State.STOPPED;

        // Time set
        circularSeekBar.setEnabled(isStopped);
        // While running, the seek bar pointer is hidden by making its color transparent.
        circularSeekBar.setPointerColor(isStopped ? ContextCompat.getColor(getContext(), R.color.colorPrimaryDark) : Color.TRANSPARENT);
        txtTime.setFocusable(isStopped);
        txtTime.setFocusableInTouchMode(isStopped);
        // Accessibility swaps between the editable field and the talkback label. When stopped, the
        // field and presets are exposed and the label is hidden. When running, only the label with
        // the spoken remaining time is exposed.
        txtTime.setImportantForAccessibility(isStopped
                ? View.IMPORTANT_FOR_ACCESSIBILITY_YES
                : View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        talkbackTimeLabel.setImportantForAccessibility(isStopped
                ? View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS
                : View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        for (Button button : timeButtons) {
            button.setImportantForAccessibility(isStopped
                    ? View.IMPORTANT_FOR_ACCESSIBILITY_YES
                    : View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            button.setEnabled(isStopped);
        }

        // Play/pause
        playPauseButton.setText(isStopped
                ? R.string.sleeptimer_action_start
                : R.string.sleeptimer_action_stop);

        // Restrict? (Locking the time text when running)
        txtTime.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(isStopped ? 3 : 6)
        });
    }
    //endregion
}
