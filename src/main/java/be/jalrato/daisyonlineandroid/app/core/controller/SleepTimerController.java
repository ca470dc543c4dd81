package be.jalrato.daisyonlineandroid.app.core.controller;

import be.jalrato.daisyonlineandroid.app.core.controller.base.DisposableController;
import be.jalrato.daisyonlineandroid.app.core.enums.SystemSetting;
import be.jalrato.daisyonlineandroid.app.core.rx.RxBus;
import be.jalrato.daisyonlineandroid.framework.core.database.settings.SystemSettings;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

/**
 * Controller for the service sleep timer
 */
public class SleepTimerController extends DisposableController {

    // region Constants

    private static final long HANDLER_INTERVAL_MS = 1000;
    /**
     * 45 min = 45 * 60 * 1000 = 2,700,000 ms.
     */
    private static final int DEFAULT_TIME = 45 * 60 * 1000;

    // endregion

    // region Members

    private final UIHandler uiHandler;

    /**
     * The chosen length in ms. It is shown while stopped and reset to DEFAULT_TIME after every
     * stop.
     */
    private long mDuration;
    private State state;
    /**
     * Key for the countdown's single disposable slot.
     */
    private int countdownTimer = 0;

    // endregion

    // region Constructor

    public SleepTimerController(UIHandler uiHandler) {
        this.state = State.STOPPED;
        this.uiHandler = uiHandler;

        init();
    }

    // endregion

    // region Public methods

    public void initialize() {
        // The persisted value is an absolute wall-clock deadline, so a running timer survives the
        // screen being recreated. A missing or passed deadline is cleared and shown as stopped.
        long sleepTime = SystemSettings.get(SystemSetting.SLEEP_TIME, Long.class, 0L);
        long countdownTime = calculateCountdownTime(sleepTime);
        if (countdownTime == 0) {
            // We can stop
            uiHandler.renderTime(mDuration, false);
            uiHandler.renderTimerState(state);

            SystemSettings.remove(SystemSetting.SLEEP_TIME);
        } else {
            setStateInternal(State.STARTED);
            startProgressTimer();
        }
    }

    public void setTime(long time) {
        // Zero stands for "use the default", 45 minutes.
        if (time == 0) {
            time = DEFAULT_TIME;
        }

        // Ignored while the timer runs, so the shown countdown is not replaced.
        if (state == State.STOPPED && time != mDuration) {
            mDuration = time;
            uiHandler.renderTime(mDuration, false);
        }
    }

    public void togglePlayState() {
        togglePlay();
    }

    // endregion

    // region Private methods

    private void init() {
        mDuration = DEFAULT_TIME;
    }

    private void togglePlay() {
        switch (state) {
            case STARTED:
                stopTimer();
                break;
            case STOPPED:
                startTimer();
                break;
        }
    }

    private void startTimer() {
        if (state != State.STARTED) {
            setStateInternal(State.STARTED);

            // Only a positive duration is persisted and counted down.
            if (mDuration > 0) {
                saveSleepTime();

                startProgressTimer();
            }
        }
    }

    private void saveSleepTime() {
        /* We persist the current time + the duration (which is for example 1 hour) */
        long sleepTime = System.currentTimeMillis() + mDuration;
        SystemSettings.set(SystemSetting.SLEEP_TIME, sleepTime);
    }

    private void startProgressTimer() {
        /* Prepare the observable and subscriber */
        Disposable disposable = Observable.interval(HANDLER_INTERVAL_MS, TimeUnit.MILLISECONDS).startWith(0L).observeOn(AndroidSchedulers.mainThread()).subscribe(ignore -> {
            long sleepTime = SystemSettings.get(SystemSetting.SLEEP_TIME, Long.class, 0L);
            long countdownTime = calculateCountdownTime(sleepTime);

            uiHandler.renderTime(countdownTime, true);

            /* When time is up! */
            if (countdownTime == 0) {
                // Without a deadline the timer was ended elsewhere, so there is nothing to fire.
                if (sleepTime > 0) {
                    RxBus.getInstance().post(new SleepTimerEvent(true));
                }
                stopTimer();
            }
        }, throwable -> {
        });

        /* Link these objects so we can destroy them later if needed */
        addSingleDisposable(countdownTimer, disposable);
    }

    // Calculates how long 'till sleep time so we can show a progress bar or stop the app
    private long calculateCountdownTime(long sleepTime) {
        // A sleepTime of 0, the settings default, means no deadline is set. Example: a deadline
        // 10,000 ms ahead gives 10000, and one 5,000 ms past gives 0.
        if (sleepTime > 0) {
            long countdownTime = sleepTime - System.currentTimeMillis();

            /* Explicitly stop if we have below zero countdown time */
            return countdownTime < 0 ? 0 : countdownTime;
        }

        return 0;
    }

    private void stopTimer() {
        // Stopping twice has no effect; only the first call clears the deadline and resets the
        // duration.
        if (state != State.STOPPED) {
            setStateInternal(State.STOPPED);
            SystemSettings.remove(SystemSetting.SLEEP_TIME);
            disposeSingleDisposable(countdownTimer);

            mDuration = DEFAULT_TIME;
            uiHandler.renderTime(mDuration, false);
        }
    }

    private void setStateInternal(State internalState) {
        state = internalState;
        uiHandler.renderTimerState(internalState);
    }

    // endregion

    // region Enums and interfaces

    public interface UIHandler {
        void renderTimerState(State state);

        void renderTime(long time, boolean advance);
    }

    public enum State {
        STOPPED,
        STARTED
    }

    // endregion
    public static class SleepTimerEvent {

        public SleepTimerEvent(boolean timerEnded) {
        }

    }

}
