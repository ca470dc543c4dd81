package be.jalrato.daisyonlineandroid.app.core.enums;

import be.jalrato.daisyonlineandroid.R;

/**
 * How content lists are shown. The icon and description are those of the layout switch in the
 * menu, which offers the other layout.
 */
public enum Layout {
    GRID(R.drawable.ic_layout_list, R.string.layout_show_list),
    LIST(R.drawable.ic_layout_grid, R.string.layout_show_grid);

    /** Drawable id of the layout switch. */
    public final int icon;

    /** String id of the layout switch's content description. */
    public final int description;

    Layout(int icon, int description) {
        this.icon = icon;
        this.description = description;
    }

    /**
     * The layout that follows this one, going round: GRID gives LIST and LIST gives GRID.
     */
    public Layout rotate() {
        return values()[(ordinal() + 1) % values().length];
    }
}
