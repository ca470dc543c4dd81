/*
 * Holds one fixed place in a book: a file URI, a reference inside it, a time offset and a
 * character offset.
 */
package be.jalrato.daisyonlineandroid.daisyparser;

public class Position {
    private final String reference;
    private final String uri;
    private final float timeOffset;
    private final int charOffset;

    /**
     * The constructor takes uri before reference, unlike the field order; swapping the two strings
     * would not cause a compile error.
     */
    public Position(String uri, String reference, float timeOffset, int charOffset) {
        this.reference = reference;
        this.uri = uri;
        this.timeOffset = timeOffset;
        this.charOffset = charOffset;
    }

    public String getUri() {
        return this.uri;
    }

    public int getCharOffset() {
        return this.charOffset;
    }

    public String getReference() {
        return this.reference;
    }

    public float getTimeOffset() {
        return this.timeOffset;
    }
}
