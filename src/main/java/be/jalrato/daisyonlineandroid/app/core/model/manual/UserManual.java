package be.jalrato.daisyonlineandroid.app.core.model.manual;

import java.io.File;

/**
 * The user manual shipped as an asset named manual_<version>.zip, e.g. manual_3.zip is version 3.
 */
public class UserManual {

    private static final String PREFIX = "manual_";

    private final File file;

    public UserManual(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    /**
     * Throws NumberFormatException when the name holds no version number.
     */
    public int getVersion() {
        String name = file.getName();
        int end = name.indexOf('.');
        return Integer.parseInt(name.substring(PREFIX.length(), end < 0 ? name.length() : end));
    }
}
