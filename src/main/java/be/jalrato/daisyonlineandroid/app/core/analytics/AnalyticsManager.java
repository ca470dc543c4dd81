/*
 * Gates Firebase Analytics events on user consent and build flavor through one eagerly created
 * singleton. initialize must run with a Context before log can send anything, because the Firebase
 * handle stays null until then and log returns early. Every public method reads the current
 * session's user settings and does nothing, or returns false, when there is no current session or
 * user. Consent is kept as two user settings, ASKED_ANALYTICS and ALLOW_ANALYTICS, both read with
 * a default of false.
 */
package be.jalrato.daisyonlineandroid.app.core.analytics;

import android.content.Context;
import android.os.Bundle;

import be.jalrato.daisyonlineandroid.app.core.enums.UserSetting;
import be.jalrato.daisyonlineandroid.app.core.session.SessionManager;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Manager for analytics
 */
public class AnalyticsManager {

    private static final AnalyticsManager instance = new AnalyticsManager();

    /**
     * Stays null until initialize runs; log checks for null, so events sent before that are
     * silently dropped.
     */
    private FirebaseAnalytics firebaseAnalytics;

    public static AnalyticsManager getInstance() {
        return instance;
    }

    public void initialize(final Context context) {
        this.firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * Returns true only when a session with a user exists, one of the given flavors is "lydhor"
     * and the user has not yet answered; for example, flavors ("other") gives false.
     */
    public boolean shouldAskAnalyticsPermission(final String ... flavors) {
        if (SessionManager.getInstance().getCurrent() == null) return false;
        if (SessionManager.getInstance().getCurrent().getUser() == null) return false;

        if (!isCorrectFlavor(flavors)) return false;

        return !SessionManager.getInstance().getCurrent().getUser().getSettings().get(UserSetting.ASKED_ANALYTICS, Boolean.class, false);
    }

    /**
     * Both flags are written, so after any answer, yes or no, shouldAskAnalyticsPermission returns
     * false for this user.
     */
    public void setAllowAnalytics(final boolean allowed) {
        if (SessionManager.getInstance().getCurrent() == null) return;
        if (SessionManager.getInstance().getCurrent().getUser() == null) return;

        SessionManager.getInstance().getCurrent().getUser().getSettings().set(UserSetting.ALLOW_ANALYTICS, allowed);
        SessionManager.getInstance().getCurrent().getUser().getSettings().set(UserSetting.ASKED_ANALYTICS, true);
    }

    public void log(final String event, final String message, final String ... flavors) {
        if (SessionManager.getInstance().getCurrent() == null) return;
        if (SessionManager.getInstance().getCurrent().getUser() == null) return;

        // The false default means events are dropped until the user has explicitly allowed
        // analytics.
        boolean allowed = SessionManager.getInstance().getCurrent().getUser().getSettings().get(UserSetting.ALLOW_ANALYTICS, Boolean.class, false);

        if (firebaseAnalytics == null) return;
        if (!isCorrectFlavor(flavors)) return;
        if (!allowed) return;

        Bundle bundle = new Bundle();

        bundle.putString("message", message);

        this.firebaseAnalytics.logEvent(event, bundle);
    }

    /**
     * Plain varargs scan: an empty call gives false, while ("x", "lydhor") gives true on the
     * second element.
     */
    private boolean isCorrectFlavor(final String ... flavors) {
        for (String flavor : flavors) {
            if ("lydhor".equals(flavor)) return true;
        }

        return false;
    }

}
