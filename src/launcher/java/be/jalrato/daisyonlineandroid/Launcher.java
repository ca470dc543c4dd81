package be.jalrato.daisyonlineandroid;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import be.jalrato.daisyonlineandroid.app.ui.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import standin.StandIns;

/**
 * The app's host here: Robolectric stands in for the device. It starts the stand-in servers on the
 * ports servers.json names, builds SplashActivity under the app's own App class, follows each
 * activity the app starts, prints each screen's name and writes a picture of it to target/screens.
 * With -Dclicks=A,B the user taps the view showing text A, then the one showing B, on the screens
 * where the app waits for the user.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    private static final int MAX_SCREENS = 12;
    private static final long SETTLE_MS = 4000;

    @Test
    public void start() throws Exception {
        StandIns standIns = StandIns.start(StandIns.DEFAULT_DAISY_PORT, StandIns.DEFAULT_OIDC_PORT, StandIns.DEFAULT_CATALOGUE);
        File screens = new File("target/screens");
        screens.mkdirs();
        List<String> clicks = Arrays.asList(System.getProperty("clicks", "").split(","));
        int click = 0;
        // Frames come at a display's pace, not back to back: the splash screen redraws itself
        // until the app moves on.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(java.time.Duration.ofMillis(16));
        try {
            Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
            for (int screen = 1; activity != null && screen <= MAX_SCREENS; screen++) {
                Intent next = settle(activity);
                String name = activity.getClass().getSimpleName();
                System.out.println("screen " + screen + ": " + name);
                picture(activity, new File(screens, screen + "-" + name + ".png"));

                while (next == null && click < clicks.size() && !clicks.get(click).isEmpty()) {
                    View target = find(activity.getWindow().getDecorView(), clicks.get(click++));
                    if (target == null) continue;
                    // A list row takes the tap, not the text in it.
                    while (!target.isClickable() && target.getParent() instanceof View) target = (View) target.getParent();
                    target.performClick();
                    next = settle(activity);
                }
                activity = next == null ? null : (Activity) Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            }
        } finally {
            standIns.stop();
        }
    }

    /**
     * Runs the main thread's tasks as a device would, for a few seconds or until the app starts
     * another activity, and returns that activity's intent (null when it started none).
     */
    private static Intent settle(Activity activity) throws InterruptedException {
        ShadowLooper looper = Shadows.shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + SETTLE_MS;
        Intent next = null;
        while (next == null && System.currentTimeMillis() < end) {
            if (looper.getNextScheduledTaskTime().isZero()) {
                // Nothing is due: let background work go on, and the clock with it.
                Thread.sleep(10);
                looper.idleFor(java.time.Duration.ofMillis(10));
            } else {
                looper.runOneTask();
            }
            next = Shadows.shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void picture(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        android.util.DisplayMetrics display = activity.getResources().getDisplayMetrics();
        root.measure(View.MeasureSpec.makeMeasureSpec(display.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(display.heightPixels, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, display.widthPixels, display.heightPixels);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
