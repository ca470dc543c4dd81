package be.jalrato.daisyonlineandroid.app.ui;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import be.jalrato.daisyonlineandroid.R;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Drives the app's screens as a user does: rows found by their title, taps, the latest dialog's
 * buttons, the items of the popup menu on screen, and the activity the screen starts next.
 */
final class LibraryScreens {

    private LibraryScreens() {
    }

    /**
     * Runs the main looper, its clock going on as a device's does, until the condition holds, for
     * at most 30 seconds.
     */
    static void until(java.util.function.BooleanSupplier condition) throws InterruptedException {
        until(condition, 30_000);
    }

    static void until(java.util.function.BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** Lays the view out on a tall phone screen, so a list binds all of its rows. */
    static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 6000);
    }

    /** The list's row showing the text, once the list shows it. */
    static View row(RecyclerView list, String title) throws InterruptedException {
        AtomicReference<View> row = new AtomicReference<>();
        until(() -> {
            layOut(list);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (shows(list.getChildAt(i), title)) {
                    row.set(list.getChildAt(i));
                    return true;
                }
            }
            return false;
        });
        return row.get();
    }

    /** Taps the view as a user does, a while after the last tap. */
    static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        view.performClick();
    }

    /** The titles the list shows, top to bottom. */
    static String titles(RecyclerView list) {
        layOut(list);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.textview_title);
            titles.append(titles.length() == 0 ? "" : ";").append(text.getText());
        }
        return titles.toString();
    }

    /** The dialog shown last of those showing, once one shows. */
    static Dialog dialog() throws InterruptedException {
        until(() -> showing() != null);
        return showing();
    }

    /** The dialog shown last of those still showing, or null. */
    private static Dialog showing() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    /** Taps the button of the dialog shown last. */
    static void press(int button) throws InterruptedException {
        ((AlertDialog) dialog()).getButton(button).performClick();
        until(() -> true);
    }

    static void confirm() throws InterruptedException {
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /** The message of the alert dialog shown last. */
    static String message() throws InterruptedException {
        TextView message = dialog().findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** Waits until the dialog showing has the message. */
    static void expectMessage(String expected) throws InterruptedException {
        try {
            until(() -> expected.equals(currentMessage()));
        } catch (AssertionError e) {
            throw new AssertionError("expected the message <" + expected + "> but it is <" + currentMessage() + "> " + dialogs());
        }
    }

    static String dialogs() {
        StringBuilder all = new StringBuilder();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(android.R.id.message);
            all.append(dialog.isShowing()).append(':').append(message == null ? null : message.getText()).append("; ");
        }
        return all.toString();
    }

    /** The message of the dialog showing now, or null. */
    static String currentMessage() {
        Dialog dialog = showing();
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** Taps the item of the popup menu on screen (the window shown last that holds a list). */
    static void popup(int itemId) throws InterruptedException {
        popup(item -> item.getItemId() == itemId);
    }

    /** Taps the item with the title in the popup menu on screen. */
    static void popup(String title) throws InterruptedException {
        popup(item -> title.contentEquals(item.getTitle()));
    }

    private static void popup(java.util.function.Predicate<MenuItem> wanted) throws InterruptedException {
        List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        ListView list = null;
        for (int i = windows.size() - 1; i >= 0 && list == null; i--) {
            list = find(windows.get(i), ListView.class);
        }
        assertNotNull("no popup menu", list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (wanted.test((MenuItem) list.getAdapter().getItem(i))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                until(() -> true);
                return;
            }
        }
        throw new AssertionError("no such item in the popup menu: " + popupTitles());
    }

    /**
     * Opens a popup menu until it offers the title (the list may show the state before the last
     * change for a moment), as a user taps again.
     */
    static void popupOffering(Runnable open, String title) throws InterruptedException {
        for (int attempt = 0; attempt < 5; attempt++) {
            open.run();
            try {
                until(() -> popupTitles().contains(title), 5000);
                return;
            } catch (AssertionError notYet) {
                // opened again
            }
        }
        throw new AssertionError("no popup offers " + title + ": " + popupTitles());
    }

    /** Opens the popup menu of the row (its imagebutton_menu). */
    static void menu(View row) throws InterruptedException {
        tap(row.findViewById(R.id.imagebutton_menu));
        until(() -> !popupTitles().isEmpty());
    }

    /** The titles of the items the popup menu on screen offers. */
    static String popupTitles() {
        List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        ListView list = null;
        for (int i = windows.size() - 1; i >= 0 && list == null; i--) {
            list = find(windows.get(i), ListView.class);
        }
        StringBuilder titles = new StringBuilder();
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            titles.append(titles.length() == 0 ? "" : ";").append(((MenuItem) list.getAdapter().getItem(i)).getTitle());
        }
        return titles.toString();
    }

    /** The next activity the screen starts, once it starts one. */
    static Intent next(Activity activity) throws InterruptedException {
        AtomicReference<Intent> next = new AtomicReference<>();
        until(() -> {
            next.set(shadowOf(activity).getNextStartedActivity());
            return next.get() != null;
        });
        return next.get();
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView) {
            return text.contentEquals(((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view) && view.isShown()) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
