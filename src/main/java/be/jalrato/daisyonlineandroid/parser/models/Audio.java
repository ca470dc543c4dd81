package be.jalrato.daisyonlineandroid.parser.models;

/**
 * The audio part of a SMIL par: a clip of src from clipBegin to clipEnd, in seconds.
 */
public class Audio {
    public final String id;
    public final String src;
    public final float clipBegin;
    public final float clipEnd;

    public Audio(String id, String src, float clipBegin, float clipEnd) {
        this.id = id;
        this.src = src;
        this.clipBegin = clipBegin;
        this.clipEnd = clipEnd;
    }
}
