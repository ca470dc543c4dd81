package be.jalrato.daisyonlineandroid.app.core.enums;

import be.jalrato.daisyonlineandroid.R;

/**
 * Font of the readers. The name is the CSS font family and the path the font file; DEFAULT has
 * neither and keeps the book's own font.
 */
public enum FontStyle {
    DEFAULT("", "", R.string.font_style_default),
    SANS("DejaVu Sans", "file:///android_asset/fonts/DejaVuSans.ttf", R.string.font_style_sans);

    private final String name;
    private final String path;

    /** Label id. */
    private final int labelRes;

    FontStyle(String name, String path, int labelRes) {
        this.name = name;
        this.path = path;
        this.labelRes = labelRes;
    }

    public String getName() {
        return this.name;
    }

    /**
     * A file:///android_asset/ url of a .ttf file. The EPUB reader reads the font from the .txt
     * file beside it.
     */
    public String getPath() {
        return this.path;
    }

    public int getLabel() {
        return this.labelRes;
    }
}
