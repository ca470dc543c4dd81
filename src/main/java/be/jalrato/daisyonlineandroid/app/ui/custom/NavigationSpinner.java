/*
 * Shows Navigation values in a SilentSpinner as localized text. A static table maps each listed
 * constant to a string resource, and the format override looks up the value there and resolves it
 * through the view's context.
 */
package be.jalrato.daisyonlineandroid.app.ui.custom;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.daisyparser.Navigation;

import java.util.HashMap;
import java.util.Map;

/**
 * A spinner for navigation units.
 */
public class NavigationSpinner extends SilentSpinner<Navigation> {

    /**
     * Public, mutable and shared by every instance; filled with eleven entries once, when the
     * class is loaded.
     */
    public static final Map<Navigation, Integer> RESOURCE_MAP = new HashMap<>();

    static {
        RESOURCE_MAP.put(Navigation.LEVEL_1, R.string.navigation_level_1);
        RESOURCE_MAP.put(Navigation.LEVEL_2, R.string.navigation_level_2);
        RESOURCE_MAP.put(Navigation.LEVEL_3, R.string.navigation_level_3);
        RESOURCE_MAP.put(Navigation.LEVEL_4, R.string.navigation_level_4);
        RESOURCE_MAP.put(Navigation.LEVEL_5, R.string.navigation_level_5);
        RESOURCE_MAP.put(Navigation.LEVEL_6, R.string.navigation_level_6);
        RESOURCE_MAP.put(Navigation.ANY, R.string.navigation_any);
        RESOURCE_MAP.put(Navigation.SENTENCE, R.string.navigation_sentence);
        RESOURCE_MAP.put(Navigation.PAGE, R.string.navigation_page);
        RESOURCE_MAP.put(Navigation.SKIP_30_SECONDS, R.string.navigation_30_seconds);
        RESOURCE_MAP.put(Navigation.SKIP_2_MINUTES, R.string.navigation_2_minutes);
    }

    /**
     * Each constructor only forwards its arguments to the SilentSpinner constructor of the same
     * shape.
     */
    public NavigationSpinner(Context context) {
        super(context);
    }

    public NavigationSpinner(Context context, int mode) {
        super(context, mode);
    }

    public NavigationSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NavigationSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NavigationSpinner(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public NavigationSpinner(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, Resources.Theme popupTheme) {
        super(context, attrs, defStyleAttr, defStyleRes, popupTheme);
    }

    @Override
    protected String format(Navigation value) {
        // A value with no entry gives null here, and unboxing it for getString throws a
        // NullPointerException, so every value put in the spinner needs a mapping.
        return getContext().getString(RESOURCE_MAP.get(value));
    }
}
