package be.jalrato.daisyonlineandroid.app.ui.tab;

/**
 * One tab of a tabbed screen: what it shows and the label of its tab.
 *
 * @param <T> the enum naming the tabs of the screen
 */
public class Tab<T extends Enum<T>> {

    public final T type;
    public final int titleRes;
    /**
     * The icon of the tab, 0 for none.
     */
    public final int iconRes;

    public Tab(T type, int titleRes) {
        this.type = type;
        this.titleRes = titleRes;
        this.iconRes = 0;
    }
}
