package be.jalrato.daisyonlineandroid.daisyparser;

import android.content.Context;

import be.jalrato.daisyonlineandroid.framework.core.files.IFile;
import be.jalrato.daisyonlineandroid.framework.core.files.ZippedFile2;
import be.jalrato.daisyonlineandroid.parser.models.PlaylistItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Builds the nodes (the media group) of one navigation element. SMIL files are read with
 * {@link be.jalrato.daisyonlineandroid.parser.parsers.SmilParser}; a DTBook has no SMIL, so its
 * nodes are the blocks of a level element, spoken with TTS.
 */
public class SmilParser {
    private final Context context;
    private final String volumeDirectory;
    private final DocumentParser documentParser;

    /**
     * Nodes of the element last asked for; never null after the first call.
     */
    List<Node> mediaGroup;

    private String cachedSmilPath;
    private List<PlaylistItem> cachedItems;

    public SmilParser(Context context, DocumentParser documentParser) {
        this(context, null, documentParser);
    }

    /**
     * @param volumeDirectory the volume's directory name, put before audio paths so streamed
     *                        audio is found among the resources; null for the book's directory.
     */
    public SmilParser(Context context, String volumeDirectory, DocumentParser documentParser) {
        this.context = context;
        this.volumeDirectory = volumeDirectory;
        this.documentParser = documentParser;
    }

    public boolean getMediaGroupForNavSpineElement(BookData bookData, NavigationSpineParser navSpineParser, int index) {
        return getMediaGroupForNavSpineElement(bookData, navSpineParser, index, true);
    }

    /**
     * Fills mediaGroup with the nodes of the element at index: from the one its SMIL reference
     * points to, up to the one the next element points to when that lies in the same file, else
     * to the end of the file. A section keeps at least its first node.
     *
     * @param loadText whether nodes without audio get their text for speech.
     * @return false, with an empty media group, when no node was found.
     */
    public boolean getMediaGroupForNavSpineElement(BookData bookData, NavigationSpineParser navSpineParser, int index, boolean loadText) {
        List<NavigationElement> spine = navSpineParser.navigationSpine;
        List<Node> nodes = new ArrayList<>();
        if (index >= 0 && index < spine.size()) {
            NavigationElement element = spine.get(index);
            if (bookData.getType() == Type.DTBOOK) {
                addLevelNodes(bookData, element, nodes);
            } else {
                NavigationElement next = index + 1 < spine.size() ? spine.get(index + 1) : null;
                addSmilNodes(bookData, element, next, loadText, nodes);
            }
        }
        mediaGroup = nodes;
        return !nodes.isEmpty();
    }

    private void addSmilNodes(BookData bookData, NavigationElement element, NavigationElement next, boolean loadText, List<Node> nodes) {
        List<PlaylistItem> items = getItems(bookData.getDirectory(), element.smilFile);
        if (items.isEmpty()) return;
        int start = indexOf(items, element.smilReference, 0);
        if (start < 0) start = 0;
        int end = items.size();
        if (next != null && element.smilFile.equals(next.smilFile)) {
            int nextStart = indexOf(items, next.smilReference, start);
            if (nextStart >= 0) end = Math.max(nextStart, start + 1);
        }

        IFile bookDirectory = bookData.getDirectory();
        // A book opened on its zip has its resources in the folder the zip lies in, so audio paths begin with that folder's name.
        if (bookDirectory instanceof ZippedFile2 && !(bookDirectory.getParentFile() instanceof ZippedFile2)) {
            bookDirectory = bookDirectory.getParentFile();
        }
        String directory = volumeDirectory != null ? volumeDirectory : bookDirectory.getName();
        for (PlaylistItem item : items.subList(start, end)) {
            Node node = Node.FromPlaylistItem(item, directory);
            if (loadText && node.audioFilename == null) {
                node.ttsText = documentParser.getText(findFile(bookData.getDirectory(), node.textFilename), node.textReference);
            }
            nodes.add(node);
        }
    }

    /**
     * Index of the first item from "from" on whose par or seq id, or text id, is the reference.
     */
    private static int indexOf(List<PlaylistItem> items, String reference, int from) {
        if (reference == null || reference.isEmpty()) return -1;
        for (int i = from; i < items.size(); i++) {
            PlaylistItem item = items.get(i);
            if ((item.getNodeId() != null && Arrays.asList(item.getNodeId().split("#")).contains(reference))
                    || reference.equals(item.getTextId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The items of a SMIL file; the last file read is kept. A missing or broken file gives none
     * and is not kept, so it is read again once it is there.
     */
    private List<PlaylistItem> getItems(IFile directory, String smilFile) {
        IFile file = findFile(directory, smilFile);
        if (file == null || !file.exists()) return Collections.emptyList();
        if (!file.getPath().equals(cachedSmilPath)) {
            try {
                cachedItems = be.jalrato.daisyonlineandroid.parser.parsers.SmilParser
                        .parse(context, file, smilFile)
                        .blockingGet()
                        .getPlaylistItems();
                cachedSmilPath = file.getPath();
            } catch (RuntimeException e) {
                e.printStackTrace();
                return Collections.emptyList();
            }
        }
        return cachedItems;
    }

    /**
     * One node per block of the level element, nested levels left out; node ids are
     * "levelId_n" counted from 0.
     */
    private void addLevelNodes(BookData bookData, NavigationElement element, List<Node> nodes) {
        Document document = documentParser.getDocument(bookData.getEntryPointOffline());
        Element level = document != null && element.smilReference != null && !element.smilReference.isEmpty()
                ? document.getElementById(element.smilReference) : null;
        if (level == null) return;

        int n = 0;
        for (Element block : level.children()) {
            if (block.tagName().toLowerCase().matches("level[1-6]?")) continue;
            Node node = new Node(volumeDirectory);
            node.nodeID = element.smilReference + "_" + n++;
            node.textFilename = element.smilFile;
            node.textReference = block.id().isEmpty() ? null : block.id();
            node.ttsText = block.text();
            nodes.add(node);
        }
    }

    /**
     * The file at a path relative to the directory, such as "a.smil" or "audio/a.mp3".
     */
    private static IFile findFile(IFile directory, String path) {
        if (path == null) return null;
        IFile file = directory;
        for (String name : path.split("/")) {
            if (file == null) return null;
            file = file.findFile(name);
        }
        return file;
    }
}
