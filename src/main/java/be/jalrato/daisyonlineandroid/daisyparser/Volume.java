package be.jalrato.daisyonlineandroid.daisyparser;

/**
 * One volume of a multi-volume book, as listed in its discinfo.html.
 */
public class Volume {
    private final String title;
    private final String directoryName;

    public Volume(String title, String directoryName) {
        this.title = title;
        this.directoryName = directoryName;
    }

    public String getTitle() {
        return title;
    }

    public String getDirectoryName() {
        return directoryName;
    }
}
