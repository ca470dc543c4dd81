package be.jalrato.daisyonlineandroid.parser.models;

/**
 * One playable item of a SMIL file: a text reference, an audio clip, or both. The id is
 * "#seqId#parId".
 */
public class PlaylistItem {
    public static final int NODE_TYPE_DEFAULT = 0;
    public static final int NODE_TYPE_PAGE = 1;
    public static final int NODE_TYPE_NOTE = 2;

    private final String id;
    private final Text text;
    private final Audio audio;
    /**
     * The SMIL parser reads no par classes, so every item is a default one.
     */
    private final int type = NODE_TYPE_DEFAULT;
    private String nextTextReference;

    public PlaylistItem(String id, Text text, Audio audio) {
        this.id = id;
        this.text = text;
        this.audio = audio;
    }

    public String getNodeId() {
        return id;
    }

    public float getClipBegin() {
        return audio != null ? audio.clipBegin : 0f;
    }

    public float getClipEnd() {
        return audio != null ? audio.clipEnd : 0f;
    }

    public String getAudioFileName() {
        return audio != null ? audio.src : null;
    }

    /**
     * "t.html" for a text src "t.html#t1".
     */
    public String getTextFileName() {
        if (text == null || text.src == null) return null;
        int hash = text.src.indexOf('#');
        return hash < 0 ? text.src : text.src.substring(0, hash);
    }

    /**
     * "t1" for a text src "t.html#t1"; null without a fragment.
     */
    public String getTextReference() {
        if (text == null || text.src == null) return null;
        int hash = text.src.indexOf('#');
        return hash < 0 ? null : text.src.substring(hash + 1);
    }

    public String getTextId() {
        return text != null ? text.id : null;
    }

    public String getNextTextReference() {
        return nextTextReference;
    }

    void setNextTextReference(String nextTextReference) {
        this.nextTextReference = nextTextReference;
    }

    public int getType() {
        return type;
    }
}
