/*
 * Represents one playable unit of a book: an audio clip range, its text file and reference,
 * optional TTS text and a type. A node can be built from a PlaylistItem, copied from another node,
 * or created with only a directory or type. Equality and hashing use the clip start, the audio
 * file and the node id, and treat any two NULL-type nodes as the same.
 */
package be.jalrato.daisyonlineandroid.daisyparser;

import android.util.Log;

import be.jalrato.daisyonlineandroid.parser.models.PlaylistItem;

import java.io.File;
import java.util.Objects;

public class Node {
    public enum Type {
        DEFAULT,
        PAGE_NUMBER,
        NOTE,
        NULL
    }

    public Node() {
        Log.e("e", "e");
    }
    /**
     * Copies the timing, file, reference, TTS and type fields; audioID, parID and textID keep
     * their defaults in the new node.
     */
    public Node(Node node) {
        nodeID = node.nodeID;
        clipBegin = node.clipBegin;
        clipEnd = node.clipEnd;
        volumeDirectory = node.volumeDirectory;
        audioFilename = node.audioFilename;
        textFilename = node.textFilename;
        textReference = node.textReference;
        nextTextReference = node.nextTextReference;
        ttsText = node.ttsText;
        type = node.type;
    }

    /**
     * Returns null for a null item instead of throwing, so callers must check the result.
     */
    public static Node FromPlaylistItem(PlaylistItem item, String volumeDirectory) {
        if (item != null) {
            return new Node(item, volumeDirectory);
        }
        return null;
    }

    private Node(PlaylistItem item, String volumeDirectory) {
        this.nodeID = item.getNodeId();
        this.clipBegin = item.getClipBegin();
        this.clipEnd = item.getClipEnd();
        this.volumeDirectory = volumeDirectory;
        this.audioFilename = item.getAudioFileName();
        this.textFilename = item.getTextFileName();
        this.textReference = item.getTextReference();
        this.nextTextReference = item.getNextTextReference();

        // Only page and note items get a type here; any other item type leaves type null, not
        // DEFAULT.
        if (item.getType() == PlaylistItem.NODE_TYPE_PAGE) {
            type = Type.PAGE_NUMBER;
        } else if (item.getType() == PlaylistItem.NODE_TYPE_NOTE) {
            type = Type.NOTE;
        } 
    }

    public Node(String volumeDirectory) {
        this.volumeDirectory = volumeDirectory;
    }

    public Node(Type type) {
        this.type = type;
    }

    // Attributes
    public long getClipBegin() {
        // Scales the float by 1000 and truncates toward zero; for example, 2.5f gives 2500 and
        // 1.0007f gives 1000.
        return (long) (clipBegin * 1000f);
    }

    public long getClipEnd() {
        return (long) (clipEnd * 1000f);
    }

    public String getAudioFilename() {
        return audioFilename;
    }

    public String getRelativeAudioFilePath() {
        if (audioFilename == null) {
            return null;
        }
        // Joins the directory and file name with the platform separator; a null volumeDirectory
        // becomes the text "null" in the path.
        return volumeDirectory + File.separatorChar + audioFilename;
    }

    public String getTextFilename() {
        return textFilename;
    }

    public String getTextReference() {
        return textReference;
    }

    public String getNextTextReference() {
        return nextTextReference;
    }

    public String getNodeID() {
        return nodeID;
    }

    public String getTtsText() {
        return ttsText;
    }

    public Type getType() {
        return type;
    }

    // Setters
    public void setTtsText(String ttsText) {
        this.ttsText = ttsText;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public boolean shareSameAudioFile(Node node) {
        // A null audio file on this node always gives false, even when the other node's file is
        // also null.
        if ((node == null) || (this.audioFilename == null)) return false;
        return this.audioFilename.equals(node.audioFilename);
    }

    public boolean shareSameTextFile(Node node) {
        if ((node == null) || (this.textFilename == null)) return false;
        return this.textFilename.equals(node.textFilename);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Node node = (Node) o;

        // Any two NULL-type nodes are equal whatever their fields. A NULL node compared with a
        // non-NULL node falls through to the field comparison.
        if ((node.type == Type.NULL) && (this.type == Type.NULL)) return true;
        // Float.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which keeps
        // equals consistent with hashCode.
        return Float.compare(node.clipBegin, clipBegin) == 0
                && Objects.equals(audioFilename, node.audioFilename)
                && Objects.equals(nodeID, node.nodeID);
    }

    @Override
    public int hashCode() {
        // Matches equals: every NULL-type node hashes to 0, so they fall in the same bucket.
        if (type == Type.NULL) return 0;
        return Objects.hash(clipBegin, audioFilename, nodeID);
    }

    // Internal parameters
    public String nodeID;
    public float clipBegin;
    public float clipEnd;
    public String volumeDirectory;
    public String audioFilename;
    public String textFilename;
    public String textReference;
    public String nextTextReference;
    public String ttsText;
    public String audioID;
    public String parID;
    public String textID;
    public Type type;
}
