package be.jalrato.daisyonlineandroid.parser.models;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A SMIL seq: its items are PlaylistItems and nested Playlists, in document order.
 */
public class Playlist {
    public final String id;
    public final float dur;
    public final String file;
    public final Playlist parent;
    public final List<Object> items = new ArrayList<>();

    public Playlist(String id, float dur, String file, Playlist parent) {
        this.id = id;
        this.dur = dur;
        this.file = file;
        this.parent = parent;
    }

    /**
     * All items of this seq and the seqs in it, in document order. Each item gets the text
     * reference of the next item that shows other text, so a highlight knows where it ends.
     */
    public List<PlaylistItem> getPlaylistItems() {
        List<PlaylistItem> result = new ArrayList<>();
        collect(this, result);
        String current = null;
        String following = null;
        for (int i = result.size() - 1; i >= 0; i--) {
            PlaylistItem item = result.get(i);
            if (!Objects.equals(item.getTextReference(), current)) {
                following = current;
                current = item.getTextReference();
            }
            item.setNextTextReference(following);
        }
        return result;
    }

    private static void collect(Playlist playlist, List<PlaylistItem> result) {
        for (Object item : playlist.items) {
            if (item instanceof Playlist) {
                collect((Playlist) item, result);
            } else {
                result.add((PlaylistItem) item);
            }
        }
    }
}
