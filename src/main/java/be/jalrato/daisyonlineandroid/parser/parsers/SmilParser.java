/*
 * Reads a SMIL file with SAX into a Playlist tree, emitted through an RxJava Single. Each seq
 * becomes a Playlist appended to the items of the enclosing one. The handler's playlist field
 * moves down at seq start and back to the parent at seq end, so after parsing it rests on the
 * outermost seq. Within a par, each closing audio adds a PlaylistItem pairing that clip with the
 * par's text. A par with text but no audio adds a text-only item. Clip times are converted to
 * seconds by getSeconds.
 */
package be.jalrato.daisyonlineandroid.parser.parsers;

import android.content.Context;

import be.jalrato.daisyonlineandroid.framework.core.files.IFile;
import be.jalrato.daisyonlineandroid.parser.models.Audio;
import be.jalrato.daisyonlineandroid.parser.models.Playlist;
import be.jalrato.daisyonlineandroid.parser.models.PlaylistItem;
import be.jalrato.daisyonlineandroid.parser.models.Text;
import be.jalrato.daisyonlineandroid.parser.util.TextUtil;

import io.reactivex.Single;

import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SmilParser {

    /**
     * fileName is stored on every Playlist created; file only supplies the bytes.
     */
    public static Single<Playlist> parse(Context context, IFile file, String fileName) {
        return Single.create(emitter -> {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser saxParser = factory.newSAXParser();

            SmilParserHandler handler = new SmilParserHandler(fileName);

            try (InputStreamReader isr = new InputStreamReader(file.getInputStream(context))) {
                InputSource inputSource = new InputSource();
                inputSource.setCharacterStream(isr);
                saxParser.parse(inputSource, handler);
            }

            // Emits the root seq's Playlist, since closing seqs stop at a playlist with no parent.
            emitter.onSuccess(handler.playlist);
        });
    }


    public static class SmilParserHandler extends DefaultHandler {
        /**
         * Names are stored lower-cased with their content values, and the map is kept inside the
         * handler.
         */
        private final Map<String, String> metaData = new HashMap<>();
        /**
         * During parsing, this is the innermost open seq; afterwards, it is the root returned by
         * parse.
         */
        public Playlist playlist;
        private String seqId = "";
        private final String fileName;

        /**
         * Built as "#<seq id>#<par id>". A par "p3" in seq "s1" gives "#s1#p3", and under a seq
         * without an id it gives "##p3".
         */
        private String currentPlaylistItemID;
        private Text currentText;
        private Audio currentAudio;

        /**
         * parHasAudioSeq is set when a seq opens after the par's text, and parHasAudio when an
         * audio closes. Either one stops the text-only item, and both reset at the par's end.
         */
        private boolean parHasAudioSeq;
        private boolean parHasAudio;

        public SmilParserHandler(String fileName) {
            this.fileName = fileName;
        }


        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            // Matching is case-sensitive on the raw qName, unlike the navigation parsers.
            switch (qName) {
                case "meta":
                    if (attributes.getValue("name") != null) {
                        metaData.put(attributes.getValue("name").toLowerCase(), attributes.getValue("content"));
                    }
                    break;
                case "par": //New playlist item
                    currentPlaylistItemID = "#" + (playlist.id != null ? playlist.id : "") + "#" + attributes.getValue("id");
                    break;
                case "seq": //New Playlist
                    if (playlist == null) {
                        playlist = getPlaylist(attributes, fileName, null);
                    } else {
                        // The nested seq is linked to its parent and becomes the cursor, so clips
                        // inside it land in its own items.
                        Playlist newItem = getPlaylist(attributes, fileName, playlist);
                        playlist.items.add(newItem);
                        playlist = newItem;

                    }

                    // A seq opened after the par's text marks the par as having audio, even before
                    // any audio element closes.
                    if (currentText != null) {
                        parHasAudioSeq = true;
                    }
                    break;
                case "text": //New Textpart
                    currentText = getText(attributes);
                    break;
                case "audio": //New Audiopart
                    currentAudio = getAudio(attributes);
                    break;
            }
        }

        @Override
        public void characters(char[] chars, int start, int length) throws SAXException {


        }

        @Override
        public void endDocument() throws SAXException {
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            switch (qName) {
                case "par":
                    // Only a par without audio becomes a text-only item.
                    if(currentText != null && !parHasAudioSeq && !parHasAudio) {
                        playlist.items.add(new PlaylistItem(currentPlaylistItemID, currentText, null));
                    }

                    // Clears all par state so the next par starts fresh.
                    currentPlaylistItemID = null;
                    currentText = null;
                    currentAudio = null;
                    parHasAudioSeq = false;
                    parHasAudio = false;
                    break;
                case "seq":
                    // The root has no parent and so stays the cursor, which is what parse emits.
                    if (playlist.parent != null) {
                        playlist = playlist.parent;
                    }
                    break;
                case "audio":
                    // Added to the innermost open seq. Several clips in one par give several items
                    // sharing the same text and id.
                    playlist.items.add(new PlaylistItem(currentPlaylistItemID, currentText, currentAudio));

                    currentAudio = null;
                    parHasAudio = true;
                    break;
            }
        }

        /**
         * A missing dur gives 0. Any exception while reading, including a malformed dur, is
         * printed and makes the method return null.
         */
        private Playlist getPlaylist(Attributes attributes, String fileName, Playlist parent) {
            try {
                float dur = 0;
                String durString = attributes.getValue("dur");

                if (durString != null) {
                    dur = getSeconds(durString);
                }

                String id = attributes.getValue("id");

                return new Playlist(id, dur, fileName, parent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        private Text getText(Attributes attributes) {
            return new Text(attributes.getValue("id"), attributes.getValue("src"));
        }

        private Audio getAudio(Attributes attributes) {
            // The hyphenated attribute wins; the camel-case one is used only when it is missing or
            // empty.
            String clipBeginB3 = attributes.getValue("clip-begin");
            String clipBeginMediaCreator = attributes.getValue("clipBegin");
            String clipBegin = TextUtil.isEmpty(clipBeginB3) ? clipBeginMediaCreator : clipBeginB3;

            String clipEndB3 = attributes.getValue("clip-end");
            String clipEndMediaCreator = attributes.getValue("clipEnd");
            String clipEnd = TextUtil.isEmpty(clipEndB3) ? clipEndMediaCreator : clipEndB3;

            // Without clip times the whole file plays: from its start to its end.
            return new Audio(attributes.getValue("id"), attributes.getValue("src"), clipBegin == null ? 0 : getSeconds(clipBegin), clipEnd == null ? Float.MAX_VALUE : getSeconds(clipEnd));
        }

        /**
         * Seconds of a SMIL time: "npt=1.5s", "1.5s", "1500ms", "0:00:01.5" or "00:01.5".
         */
        private float getSeconds(String time) {
            // Example: "npt=0:01:02.5s" becomes "0:01:02.5", which folds to (0·60+1)·60+2.5 = 62.5
            // seconds. "1500ms" gives 1.5. Every "s" is stripped before splitting.
            time = time.replace("npt=", "").trim();
            if (time.endsWith("ms")) return Float.parseFloat(time.substring(0, time.length() - 2)) / 1000f;
            float seconds = 0;
            for (String part : time.replace("s", "").split(":")) {
                seconds = seconds * 60 + Float.parseFloat(part);
            }
            return seconds;
        }
    }
}
