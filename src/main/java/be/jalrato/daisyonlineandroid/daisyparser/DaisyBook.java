/*
 * Models a talking book stored as a folder of files and moves a reading cursor through it. The
 * getters find the entry-point file once, work out the book type from that file's name and
 * extension, and read the volume list for a multi-volume disc. open() parses the entry point into
 * a navigation spine and, for NCX books, a page spine linked to it, then resets the cursor. The
 * cursor is currentNavigationElement, currentMediaGroup and currentPage. Navigation methods move
 * the cursor and call verifyNode so the shared SmilParser's mediaGroup holds the current element's
 * nodes before a node is read. getBookParseInfo builds per-element start times, durations and a
 * text-reference lookup, which the time- and id-based lookups use.
 */
package be.jalrato.daisyonlineandroid.daisyparser;

import android.content.Context;

import be.jalrato.daisyonlineandroid.framework.core.files.IFile;

import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Disposable only as a flag: dispose() sets isDisposed, and getBookParseInfo and getNodeFromPage
 * check it so a long scan can stop early; dispose() does nothing else.
 */
public class DaisyBook implements Disposable{

    private final Context context;
    /**
     * Root folder given to the constructor and never reassigned; directory starts equal to it and
     * setVolume replaces directory with a subfolder found under this root.
     */
    private final IFile baseDirectory;
    /**
     * Folder that relative file names, the entry point and discinfo.html are resolved against.
     */
    private IFile directory;
    private IFile entryPoint;
    private List<Volume> volumes;
    /**
     * Its mediaGroup holds the nodes of whichever navigation element verifyNode loaded last. Most
     * cursor methods read that list, so it has to be reloaded whenever currentNavigationElement
     * changes.
     */
    private SmilParser smilParser;
    private final DocumentParser documentParser;
    /**
     * Cached type; it is null until getType or setVolume fills it.
     */
    private Type type;
    private BookData bookData;
    /**
     * Stays null until open() creates it; the title, author, language and element-list getters
     * return empty values while it is null.
     */
    private NavigationSpineParser navSpineParse;
    /**
     * Index into navigationSpine; open() sets it to 0.
     */
    private int currentNavigationElement;
    /**
     * Index into smilParser.mediaGroup of the current node within the current element.
     */
    private int currentMediaGroup;
    /**
     * Index into pageSpine, or -1 when no page has been reached; open() starts it at -1.
     */
    private int currentPage;
    /**
     * Deepest heading level present. It starts at LEVEL_1 and open() sets it to
     * Navigation.values()[maxLevel-1] from the parser's 1-based maxLevel.
     */
    private Navigation maxNavigationLevel;
    private List<Navigation> navigationList;
    /**
     * Makes a second open() call return at once.
     */
    private boolean opened;

    public DaisyBook(Context context, IFile baseDirectory) {
        // Holding the application context instead of the caller's avoids keeping a shorter-lived
        // context alive with the book.
        this.context = context.getApplicationContext();
        this.baseDirectory = baseDirectory;
        this.directory = baseDirectory;
        this.documentParser = new DocumentParser(context);
        // This parser gets no volume folder name; setVolume replaces it with one built for the
        // chosen volume's folder.
        smilParser = new SmilParser(this.context, documentParser);
        maxNavigationLevel = Navigation.LEVEL_1;
    }

    private boolean isDisposed = false;

    @Override
    public void dispose() {
        this.isDisposed = true;
    }

    @Override
    public boolean isDisposed() {
        return this.isDisposed;
    }

    /**
     * Only MULTI_VOLUME_DAISY_2 books produce a list. For every other type the result is null, so
     * the null check is true again and the lookup reruns on each call.
     */
    public List<Volume> getVolumes() {
        if(volumes == null) {
            this.volumes = getVolumesInternal();
        }
        return volumes;
    }

    public IFile getDirectory() {
        return directory;
    }

    /**
     * Finding the type first finds and caches the entry point.
     */
    public Type getType() {
        if(type == null) type = getTypeInternal();
        return type;
    }

    public IFile getEntryPoint() {
        if(entryPoint == null) entryPoint = getEntryPointInternal();
        return entryPoint;
    }

    public List<Navigation> getNavigationList() {
        if(navigationList == null) navigationList = getNavigationListInternal();
        return navigationList;
    }

    /**
     * Returns the parser's own list object, so durations set by the ParseInfo overload stay on
     * these elements.
     */
    public List<NavigationElement> getNavigationElements() {
        if(navSpineParse != null) {
            return navSpineParse.navigationSpine;
        }
        return Collections.emptyList();
    }

    /**
     * Sets each element's duration to its own ParseTime plus those of the following elements, up
     * to the next element whose level number is not greater than its own. Example: levels
     * [1,2,2,1] with durations [10,5,5,8] give 20, 5, 5, 8. For element 0 the inner loop adds
     * indexes 1 and 2 and stops at index 3, whose level 1 is <= 1. parseTimes needs at least one
     * entry per element, because entry i is read for every element i.
     */
    public List<NavigationElement> getNavigationElements(ParseInfo parseInfo) {
        List<NavigationElement> navigationElements = getNavigationElements();
        if(parseInfo != null) {
            List<ParseTime> parseTimes = parseInfo.getParseTimes();
            int parseTimeCount = parseTimes.size();
            int count = navigationElements.size();

            double timeCounter;
            // i is advanced inside the body (++i), so the inner scan starts at the element right
            // after the current one.
            for(int i =0; i <count;) {

                NavigationElement currentElement = navigationElements.get(i);

                timeCounter = parseTimes.get(i).getDuration();
                if(++i < count) {
                    for(int j=i; j < parseTimeCount; j++) {
                        if(navigationElements.get(j).getLevel() <= currentElement.getLevel()) break;
                        timeCounter+= parseTimes.get(j).getDuration();
                    }
                }
                // The (int) cast drops the fraction, so 20.9 becomes 20.
                currentElement.setDuration((int)timeCounter);
            }
        }
        return navigationElements;
    }

    public List<NavigationPageElement> getNavigationPageElements() {
        if(navSpineParse != null) {
            return navSpineParse.pageSpine;
        }
        return Collections.emptyList();
    }

    public int getCurrentNavigationElementIndex() {
        return currentNavigationElement;
    }

    /**
     * Joins the directory path and the smil file name by plain concatenation, so any separator
     * between them has to come from one of the two strings. Returns null when the cursor is out of
     * range.
     */
    public String getCurrentSmilFilePath() {
        List<NavigationElement> navigationElements = getNavigationElements();
        if (currentNavigationElement > -1 && currentNavigationElement < navigationElements.size()) {
            return this.directory.getPath() + getNavigationElements().get(currentNavigationElement).getSmilFile();
        }
        return null;
    }

    public int getCurrentMediaGroup() {
        return currentMediaGroup;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * Gives an empty string rather than null when the book is not open or has no title.
     */
    public String getTitle() {
        return navSpineParse != null && navSpineParse.bookTitle != null ? navSpineParse.bookTitle : "";
    }

    public String getAuthor() {
        return navSpineParse != null && navSpineParse.bookAuthor != null ? navSpineParse.bookAuthor : "";
    }

    /**
     * Switches to one volume's subfolder of the base directory and rebuilds the parser, entry
     * point and type for it. opened is not reset, so this has to run before open() for the new
     * volume to be parsed.
     */
    public void setVolume(Volume volume) {
        this.directory = baseDirectory.findFile(volume.getDirectoryName());
        smilParser = new SmilParser(context, volume.getDirectoryName(), documentParser);
        this.entryPoint = getEntryPointInternal();
        this.type = getTypeInternal();
    }

    public String getLanguage() {
        return navSpineParse != null ? navSpineParse.getLanguage() : "";
    }

    /**
     * Builds bookData and the navigation spine for the detected type, then puts the cursor on the
     * first element and first media group with no page. Any type other than DTBOOK, DAISY_2 and
     * DAISY_3 throws, and so does a missing directory.
     */
    public void open() throws DaisyBookException {
        if(opened) return;
        if(directory.exists()) {
            bookData = new BookData(directory, getEntryPoint(), getType());

            switch(getType()) {
                case DTBOOK:
                    buildNavigationSpineFromXML(bookData.getEntryPointOffline());
                    break;
                case DAISY_2:
                    buildNavigationSpineFromNCC(bookData.getEntryPointOffline());
                    break;
                case DAISY_3:
                    navSpineParse = new NavigationSpineParser(context);
                    if(navSpineParse.parseNCX(bookData.getEntryPointOffline())) {
                        // maxLevel is 1-based, so it must be at least 1 for this index to be
                        // valid.
                        maxNavigationLevel = Navigation.values()[navSpineParse.maxLevel-1];
                        boolean xmaxLevel_found;

                        // Links each page to a navigation element by play order. An element with
                        // the same playOrder claims the page only if its smil file and reference
                        // also match, ignoring case. Either way that element sets xmaxLevel_found,
                        // which blocks the fallback below. Every element whose playOrder is at or
                        // after the page's receives that page's index, so in the end each element
                        // holds the last page, in pageSpine order, whose playOrder is not above
                        // its own.
                        if(!navSpineParse.pageSpine.isEmpty()) {
                            for(NavigationPageElement pageElement : navSpineParse.pageSpine) {
                                xmaxLevel_found = false;
                                for(NavigationElement navigationElement : navSpineParse.navigationSpine) {
                                    if(pageElement.playOrder == navigationElement.playOrder) {
                                        if(pageElement.smilFile.equalsIgnoreCase(navigationElement.smilFile) &&
                                                pageElement.smilReference.equalsIgnoreCase(navigationElement.smilReference)) {
                                            pageElement.navSpineElement = navSpineParse.navigationSpine.indexOf(navigationElement);
                                        }
                                        xmaxLevel_found = true;
                                    }
                                    if(navigationElement.playOrder >= pageElement.playOrder) {
                                        navigationElement.setPage(navSpineParse.pageSpine.indexOf(pageElement));
                                        int id = navSpineParse.navigationSpine.indexOf(navigationElement);
                                        // Fallback: the first later element places the page in the
                                        // element before it. Example: a page at playOrder 5 and
                                        // elements at [1,4,7] puts the page in index 1, which has
                                        // playOrder 4.
                                        if(pageElement.navSpineElement == -1 && id > 0 && !xmaxLevel_found) {
                                            pageElement.navSpineElement = id-1;
                                        }
                                    }
                                }
                                // A page after the last navPoint lies in that last one.
                                int last = navSpineParse.navigationSpine.size() - 1;
                                if(pageElement.navSpineElement == -1 && last >= 0 && navSpineParse.navigationSpine.get(last).playOrder < pageElement.playOrder) {
                                    pageElement.navSpineElement = last;
                                }
                            }

                            // Pages still linked to no element are dropped. Removal goes through
                            // the iterator because the list is being walked at the same time.
                            Iterator<NavigationPageElement> iterator = navSpineParse.pageSpine.iterator();

                            while (iterator.hasNext()) {
                                NavigationPageElement navigationPageElement = iterator.next();
                                if (navigationPageElement.navSpineElement == -1) {
                                    iterator.remove();
                                }
                            }
                        }
                    }
                    break;
                default:
                    throw new DaisyBookException("Unsupported book type");
            }

            if(smilParser == null) {
                throw new DaisyBookException("SmilParser is null");
            }

            // currentPage -1 is the value updatePageNumber replaces with the current element's
            // page.
            currentNavigationElement = 0;
            currentMediaGroup = 0;
            currentPage = -1;
            opened = true;
        } else {
            throw new DaisyBookException("Directory '" + directory + "' does not exist");
        }
    }

    /**
     * Builds a Position from the cursor. The URI is the element's smil file plus the current
     * node's fragment. The offset is the given time in seconds (divided by 1000 to match
     * clipBegin) minus a clip start. Example: 12500 ms with clipBegin 10.0 gives an offset of 2.5.
     * Returns null when the media group index is past the end of the loaded group.
     */
    public Position getPosition(long millisecondsSinceBookStart){
        NavigationElement navigationElement = this.navSpineParse.navigationSpine.get(currentNavigationElement);
        Node node = smilParser.mediaGroup.size() > currentMediaGroup ? smilParser.mediaGroup.get(currentMediaGroup) : null;
        if(navigationElement != null && node != null) {

            float offset = 0.00f;
            float timeInSeconds = (float)millisecondsSinceBookStart / 1000.0f;
            // A time of zero or less leaves the offset at 0.
            if(timeInSeconds > 0.00f) {
                offset = timeInSeconds - node.clipBegin;

                // When the node id has a fragment, the clip start used is that of the first node
                // in the group whose id contains that fragment; this can be the current node
                // itself.
                String[] splitNodeID = node.nodeID.split("#");
                if (splitNodeID.length > 1) {
                    String searchStr = splitNodeID[1];

                    Optional<Node> nodeOpt = smilParser.mediaGroup.stream().filter(mediaNode -> mediaNode.nodeID.contains(searchStr)).findFirst();
                    if(nodeOpt.isPresent()) {
                        offset = timeInSeconds - nodeOpt.get().clipBegin;
                    }
                }
            }

            String uri = navigationElement.smilFile;

            // With a fragment the URI becomes smilFile#fragment. Example: nodeID "a.smil#p3" with
            // smilFile "b.smil" gives "b.smil#p3". Without a fragment the node id alone replaces
            // the URI.
            String[] separatedCurrentNodeID = node.nodeID.split("#");

            if (separatedCurrentNodeID.length > 1) {
                uri += "#" + separatedCurrentNodeID[1];
            } else {
                uri = node.nodeID;
            }

            // For DTBOOK the URI is textFilename#nodeID, with the local dtbook scheme prefix added
            // when the id contains an underscore. The Position then carries the node id instead of
            // the element id.
            if (type == Type.DTBOOK) {
                String reference = node.textFilename + "#" + node.nodeID;
                if (node.nodeID.contains("_")) {
                    reference = "dtbook://local/" + reference;
                }

                uri = reference;

                return new Position(uri, node.nodeID, offset, 0);
            }

            return new Position(uri, navigationElement.elementID, offset, 0);
        }
        return null;
    }

    /**
     * Moves the cursor to index as a side effect when it is in range; an out-of-range index leaves
     * the cursor as it was and returns null. It does not reload the media group or change the
     * page.
     */
    public NavigationElement getNavigationElement(int index) {
        if (index >= 0 && index < navSpineParse.navigationSpine.size()) {
            currentNavigationElement = index;
            return navSpineParse.navigationSpine.get(currentNavigationElement);
        }
        return null;
    }

    /**
     * Steps forward to the next element whose level number is at most level, resets the media
     * group and takes that element's page. Example: levels [1,2,3,2] with cursor 0 and level 2
     * stop at index 1. If no such element lies ahead, the cursor goes back to where it started and
     * null is returned. The media group is not reloaded here; callers follow with
     * getCurrentNodeInternal.
     */
    public NavigationElement getNextNavigationElement(int level) {
        if (navSpineParse.navigationSpine.size() == 0) {
            return null;
        }

        int startElement = this.currentNavigationElement;
        while ((this.currentNavigationElement + 1) < navSpineParse.navigationSpine.size()) {
            this.currentNavigationElement++;
            NavigationElement navElement = navSpineParse.navigationSpine.get(this.currentNavigationElement);
            if (navElement.level <= level) {
                this.currentMediaGroup = 0;
                this.currentPage = navElement.page;
                return navElement;
            }
        }

        this.currentNavigationElement = startElement;

        return null;
    }

    /**
     * Unlike the forward move, reaching the start counts as success. The cursor lands on element 0
     * with page -1, and element 0 is returned even if its level is deeper than level.
     */
    public NavigationElement getPreviousNavigationElement(int level) {
        if (navSpineParse.navigationSpine.size() == 0) {
            return null;
        }

        //restore the element position for next navigation
        this.currentMediaGroup = 0;

        while (this.currentNavigationElement > 0) {
            this.currentNavigationElement += -1;
            NavigationElement levelElement = navSpineParse.navigationSpine.get(currentNavigationElement);
            if (levelElement.level <= level) {
                this.currentPage = levelElement.page;
                return levelElement;
            }
        }

        this.currentPage = -1;
        this.currentNavigationElement = 0;
        return navSpineParse.navigationSpine.get(currentNavigationElement);
    }

    public Node getNode(int navigationElement, int mediaGroup) {
        return getNode(navigationElement, mediaGroup, false);
    }

    /**
     * Sets the cursor to the given element and group, loads that element's media group and returns
     * the node at mediaGroup. Returns null when that index is past the group's end. currentPage
     * follows the element only when the element index is valid.
     */
    public Node getNode(int navigationElement, int mediaGroup, boolean updatePage) {
        currentNavigationElement = navigationElement;
        currentMediaGroup = mediaGroup;
        NavigationElement navElement = getNavigationElement(currentNavigationElement);

        if (navElement != null) {
            currentPage = navElement.page;
        }
        verifyNode(navigationElement);

        if (smilParser.mediaGroup != null && smilParser.mediaGroup.size() > mediaGroup) {
            return smilParser.mediaGroup.get(mediaGroup);
        }
        return null;
    }

    /**
     * Looks up the element and node offsets that getBookParseInfo stored under a node's text
     * reference, then moves the cursor there. Returns null without parseInfo or for an unknown id.
     */
    public Node getNodeById(String nodeId, ParseInfo parseInfo) {
        if(parseInfo != null) {
            SmilLookup lookup = parseInfo.getSmilLookups().get(nodeId);
            if (lookup != null) {
                return getNode(lookup.getNavigationElementOffset(), lookup.getNodeOffset());
            }
        }
        return null;
    }

    /**
     * Resolves a saved Position back to a node and moves the cursor. It scans elements from index
     * 0 for one whose elementID equals the reference. For DTBOOK only the reference part before
     * the first underscore is compared, so "ch1_3" matches "ch1". If no element matches, the scan
     * reaches the last element and the cursor falls back to element 0 with page -1, returning that
     * element's first node.
     */
    public Node getNodeFromPosition(Position position) {
        if (position != null) {
            if (navSpineParse.navigationSpine.size() == 0) {
                return null;
            }
            currentNavigationElement = -1;
            currentMediaGroup = 0;
            while (true) {
                currentNavigationElement += 1;
                NavigationElement navElement = navSpineParse.navigationSpine.get(currentNavigationElement);
                boolean match = (type == Type.DTBOOK) ? navElement.elementID.equals(position.getReference().split("_")[0]) : navElement.elementID.equals(position.getReference());
                if (match) {
                    verifyNode(currentNavigationElement);
                    currentPage = navElement.page;

                    if(smilParser.mediaGroup == null) return null;

                    // DTBOOK first tries an exact match of the whole reference against node ids.
                    if (type == Type.DTBOOK) {
                        int count=0;
                        for(Node node : smilParser.mediaGroup) {
                            if(node.getNodeID().equals(position.getReference())) {
                                currentMediaGroup = count;
                                return node;
                            }
                            count++;
                        }
                    }

                    float begin = -1.0f;
                    int i = 0;

                    // Searches for nodes whose element smil file equals the URI's file part and
                    // whose id parts include the URI fragment. With a zero offset the first such
                    // node wins. Otherwise the offset is measured from the first such node's
                    // clipBegin.
                    for (int count = smilParser.mediaGroup.size(); i < count; i++) {
                        currentMediaGroup = i;
                        // clipBegin is changed only on this new Node instance, not on the list
                        // entry.
                        Node node = new Node(smilParser.mediaGroup.get(i));
                        String[] uriSplitArray = position.getUri().split("#");
                        if ((navElement.smilFile.equals(uriSplitArray[0])) && uriSplitArray.length > 1 && new ArrayList(Arrays.asList(node.nodeID.split("#"))).contains(uriSplitArray[1])) {
                            if (position.getTimeOffset() != 0.0f) {
                                if (begin == -1.0f) {
                                    begin = node.clipBegin;
                                }
                                // Example: a matching node from 20 to 35 with an offset of 6 gives
                                // 35-20 > 6, so the result starts at 26. A larger offset moves on
                                // to later matching nodes, still measured from 20.
                                if (node.clipEnd - begin > position.getTimeOffset()) {
                                    node.clipBegin = begin + position.getTimeOffset();
                                    return node;
                                }
                            } else {
                                return node;
                            }
                        }
                    }

                    // No node matched, so the result falls back to the first node of the matched
                    // element.
                    currentMediaGroup = 0;
                    if (smilParser.mediaGroup != null && smilParser.mediaGroup.size() > 0) {
                        return smilParser.mediaGroup.get(currentMediaGroup);
                    } else {
                        return null;
                    }
                } else if(currentNavigationElement + 1 > navSpineParse.navigationSpine.size() - 1) {
                    currentNavigationElement = 0;
                    currentPage = -1;
                    return this.getNode(currentNavigationElement, currentMediaGroup);
                }
            }
        }

        return null;
    }

    /**
     * Reloads the current element's group only when the cached group is missing or too short for
     * currentMediaGroup; otherwise the cached list is used as it is. After the cursor element
     * changes, verifyNode must run first, as getCurrentNodeInternal does. The catch turns an index
     * that is still out of range into null.
     */
    public Node getCurrentNode() {
        List<Node> mediaGroupList = smilParser.mediaGroup;
        if (mediaGroupList == null || smilParser.mediaGroup.size() <= currentMediaGroup) {
            if (!verifyNode(currentNavigationElement)) {
                return null;
            }
        }
        try {
            return smilParser.mediaGroup.get(currentMediaGroup);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * The time is in seconds and is compared directly with ParseTime values. Each ParseTime index
     * is used as an element index. Bounds are inclusive, so a time exactly on a boundary goes to
     * the earlier element. Example: element start 100, nodes 0-4 and 10-16, time 107. The first
     * node spans 100-104, so parseTime becomes 104. The second spans 104-110 and contains 107, so
     * the result's clipBegin is 10+3 = 13.
     */
    public Node getNodeFromTime(long secondsSinceBookStart, ParseInfo parseInfo) {
        if(parseInfo.getParseTimes().isEmpty()) return null;
        double parseTime = 0d;
        int level = -1;

        for(int i =0; i< parseInfo.getParseTimes().size();i++) {
            ParseTime pTime = parseInfo.getParseTimes().get(i);
            if (secondsSinceBookStart >= pTime.getStartTime()
            && secondsSinceBookStart <= pTime.getStartTime() + pTime.getDuration()) {
                parseTime = pTime.getStartTime();
                level = i;
                break;
            }
        }

        // No element span contains the time, so the cursor is left unchanged.
        if(level == -1) return null;

        currentNavigationElement = level;
        verifyNode(currentNavigationElement);

        if(smilParser.mediaGroup != null) {
            for(int i=0; i< smilParser.mediaGroup.size();i++) {
                double start = parseTime;
                double end = smilParser.mediaGroup.get(i).clipEnd + start - smilParser.mediaGroup.get(i).clipBegin;

                if(start > secondsSinceBookStart || end < secondsSinceBookStart) {
                    parseTime = end;
                } else {
                    currentMediaGroup = i;
                    Node node = new Node(smilParser.mediaGroup.get(i));
                    node.clipBegin = (float)(node.clipBegin + (secondsSinceBookStart-parseTime));
                    return node;
                }
            }
        }

        return null;
    }

    public Node getNextNode() {
        return getNextNode(false);
    }

    /**
     * Steps one node back. From an element's first node it moves to the last node of the previous
     * element. At the book's first node it stays put and returns that node again.
     */
    public Node getPreviousNode() {
        // Reloading first makes the cached group match the cursor element before its size is used.
        verifyNode(currentNavigationElement);

        currentMediaGroup--;
        if (currentMediaGroup < 0) {
            //how do we get the previous media group and navigationelement?
            //we subtract that's how
            currentMediaGroup = 0;
            if (currentNavigationElement != 0) {
                currentNavigationElement--;
                verifyNode(currentNavigationElement);
                if (smilParser.mediaGroup != null && smilParser.mediaGroup.size() > 0) {
                    currentMediaGroup = smilParser.mediaGroup.size() -1;
                }
            }
        }

        if (smilParser.mediaGroup == null) {
            return null;
        } else if (smilParser.mediaGroup.size() <= currentMediaGroup) {
            return null;
        }
        return smilParser.mediaGroup.get(currentMediaGroup);
    }

    /**
     * ordinal()+1 is passed as the level limit, and ANY is forced to 6 so it stops at any element
     * up to level 6. Constants whose id is above 6 are handled by the switch. position is the
     * playback time in milliseconds and is only used by the time skips. If no heading lies ahead,
     * the cursor is restored and the current node is returned instead of null.
     */
    public Node getNextNode(Navigation navigation, long position) {
        if(navigation == null) return null;

        int id = navigation.ordinal()+1;
        if(navigation == Navigation.ANY) {
            id = 6;
        }

        if (id <= 6) {
            getNextNavigationElement(id);
            return getCurrentNodeInternal();
        } else {
            switch (navigation) {
                case SENTENCE:
                    return getNextNode();

                case PAGE:
                    return getNextPage();

                case SKIP_15_SECONDS:
                    return getNodeForward(TimeUnit.SECONDS.toMillis(15), position);

                case SKIP_30_SECONDS:
                    return getNodeForward(TimeUnit.SECONDS.toMillis(30), position);

                case SKIP_2_MINUTES:
                    return getNodeForward(TimeUnit.MINUTES.toMillis(2), position);

                default:
                    return null;
            }
        }
    }

    /**
     * Mirror of the forward version. A heading move that runs past the start lands on element 0,
     * and its current node is returned.
     */
    public Node getPreviousNode(Navigation navigation, long position) {
        if(navigation == null) return null;

        int id = navigation.ordinal()+1;
        if(navigation == Navigation.ANY) {
            id = 6;
        }

        if (id <= 6) {
            getPreviousNavigationElement(id);
            return getCurrentNodeInternal();
        } else {
            switch (navigation) {
                case SENTENCE:
                    return getPreviousNode();

                case PAGE:
                    return getPreviousPage();

                case SKIP_15_SECONDS:
                    return getNodeBackward(TimeUnit.SECONDS.toMillis(15), position);

                case SKIP_30_SECONDS:
                    return getNodeBackward(TimeUnit.SECONDS.toMillis(30), position);

                case SKIP_2_MINUTES:
                    return getNodeBackward(TimeUnit.MINUTES.toMillis(2), position);

                default:
                    return null;
            }
        }
    }

    /**
     * The arguments are in milliseconds and clips are in seconds. If the target is before the
     * current clip's end, the result is a new Node starting at the target. Otherwise the time left
     * after the clip end is carried through following nodes via getNextNode, which moves the
     * cursor. Example: position 10 in a clip ending at 12 and a skip of 15 leave 13. A next node
     * 0-8 absorbs 8, leaving 5. A node 20-30 then starts at 25.
     */
    public Node getNodeForward(long millisecondsForward, long currentPosition) {
        Node currentNode = new Node(getCurrentNodeInternal());
        float secondsForward = millisecondsForward/1000.0f;
        float currentPositionSeconds = currentPosition/1000.0f;
        if (((currentPositionSeconds + secondsForward) < currentNode.clipEnd)) {
            currentNode.clipBegin = (float)(currentPositionSeconds+secondsForward);
            return currentNode;
        } else {
            secondsForward -= currentNode.clipEnd - currentPositionSeconds;
            do {
                currentNode = new Node(getNextNode());
                if ((currentNode.clipBegin + secondsForward) < currentNode.clipEnd) {
                    currentNode.clipBegin += secondsForward;
                    secondsForward = 0.0f;
                } else {
                    secondsForward -= currentNode.clipEnd - currentNode.clipBegin;
                }
            } while (secondsForward > 0.0f);
            return currentNode;
        }
    }

    /**
     * Mirror of getNodeForward, taking time from the ends of earlier nodes. Example: position 5 in
     * clip 3-9 and a skip of 15 leave 13. A previous node 0-10 absorbs 10, leaving 3. The node
     * before it, 40-50, then starts at 47.
     */
    public Node getNodeBackward(float millisecondsBackward, float currentPosition){
        Node tmp = new Node(getCurrentNodeInternal());
        float f = millisecondsBackward/1000.0f;
        float currentPositionSeconds = currentPosition/1000.0f;
        if (((currentPositionSeconds - f) > tmp.clipBegin)) {
            tmp.clipBegin = currentPositionSeconds - f;
            return tmp;
        }

        f -= currentPositionSeconds - tmp.clipBegin;
        do {
            tmp = new Node(getPreviousNode());
            if ((tmp.clipEnd - f) > tmp.clipBegin) {
                tmp.clipBegin = tmp.clipEnd - f;
                f = 0.0f;
            }
            else f -= tmp.clipEnd - tmp.clipBegin;

        } while (f > 0.0f);

        return tmp;
    }

    /**
     * updatePageNumber runs first so the count starts from the page of the element being played.
     * Returns null on the last page without moving.
     */
    public Node getNextPage() {
        updatePageNumber();

        if (this.currentPage < (navSpineParse.pageSpine.size() - 1)) {
            this.currentPage += 1;
            return getNodeFromPage(currentPage);
        } else {
            return null;
        }
    }

    /**
     * Returns null on page 0 or with no page, leaving the page unchanged.
     */
    public Node getPreviousPage() {
        updatePageNumber();
        if (this.currentPage > 0) {
            this.currentPage -= 1;
            return getNodeFromPage(currentPage);
        } else {
            return null;
        }
    }

    /**
     * Loads every element's nodes with a separate SmilParser, so the cursor and the shared media
     * group are not touched. Each element gets a ParseTime whose start is the sum of earlier
     * durations and whose duration is the sum of clip lengths of nodes that have an audio file.
     * Example: durations 12.5 and 7 give (0, 12.5) and (12.5, 7). Returns null when disposed
     * partway through.
     */
    public ParseInfo getBookParseInfo() {
        float startTime = 0.0f;
        ParseInfo parseInfo = new ParseInfo();
        parseInfo.parseTimes = new ArrayList<>();
        parseInfo.smilLookupMap = new HashMap<>();

        List<NavigationElement> navigationElements = getNavigationElements();

        SmilParser _parser = new SmilParser(context, documentParser);

        int count = navigationElements.size();
        for(int i=0; i < count;i++) {
            if(isDisposed()) {
                return null;
            }

            _parser.getMediaGroupForNavSpineElement(bookData, navSpineParse, i, false);

            int nodeCount = _parser.mediaGroup.size();
            float duration = 0.0f;
            for(int j =0; j < nodeCount;j++) {

                Node node = _parser.mediaGroup.get(j);

                // A text reference seen again keeps its first position; null references are never
                // stored.
                if(parseInfo.smilLookupMap.get(node.textReference) == null) {
                    SmilLookup lookup = new SmilLookup();
                    lookup.navigationElementOffset = i;
                    lookup.nodeOffset = j;
                    if(node.textReference != null) {
                        parseInfo.smilLookupMap.put(node.textReference, lookup);
                    }
                }

                if(node.audioFilename != null && node.audioFilename.length() > 0) {
                    duration += node.clipEnd - node.clipBegin;
                }
            }

            ParseTime averageTime = new ParseTime(startTime, duration);
            startTime += duration;

            parseInfo.parseTimes.add(averageTime);
        }

        return parseInfo;
    }

    /**
     * Resolves a relative path against directory one segment at a time, because findFile takes one
     * name per call. Example: "audio/part1/a.mp3" walks audio, then part1, then finds a.mp3.
     * Returns null for a null path or as soon as a segment is missing.
     */
    private IFile getFile(String path) {
        if(path != null) {
            IFile parent = directory;
            if(path.contains("/")) {
                String[] parentArray = path.split("/");
                int count = parentArray.length;
                for(int i = 0; i < count-1; i++) {
                    if(parent == null) return null;
                    parent = parent.findFile(parentArray[i]);
                }
                path = parentArray[count-1];
            }
            if(parent == null) return null;
            return parent.findFile(path);
        }
        return null;
    }

    public IFile getAudioFile(Node node) {
        if(node != null) {
            return getFile(node.getAudioFilename());
        }
        return null;
    }

    public IFile getTextFile(Node node) {
        if(node != null) {
            return getFile(node.getTextFilename());
        }
        return null;
    }

    public IFile getCurrentTextFile() {
        return getTextFile(getCurrentNode());
    }

    /**
     * Seconds of audio in the current element before the current node: the sum of
     * clipEnd-clipBegin of earlier nodes that have an audio file. Example: nodes 0-3 and 5-9 give
     * 7. It reads the cached group without reloading it.
     */
    public double getCurrentRelativePlayBackTime() {
        double duration = 0.00f;
        for (int mediaGroupId = 0; mediaGroupId < currentMediaGroup; mediaGroupId++) {
            if ((this.smilParser.mediaGroup.size() > 0) && (this.smilParser.mediaGroup.size() > mediaGroupId) && (this.smilParser.mediaGroup.get(mediaGroupId) != null)) {
                Node myMediaNode = this.smilParser.mediaGroup.get(mediaGroupId);
                if (myMediaNode.audioFilename != null && !myMediaNode.audioFilename.isEmpty() && myMediaNode.audioFilename.length() > 0) {
                    duration += (double) (myMediaNode.clipEnd - myMediaNode.clipBegin);
                }
            }
        }
        return duration;
    }

    /**
     * Always reloads the element's group before reading, unlike getCurrentNode, which reloads only
     * when the cached group looks too short.
     */
    private Node getCurrentNodeInternal() {
        verifyNode(currentNavigationElement);
        return getCurrentNode();
    }

    /**
     * Reads discinfo.html with XPath and takes every element named a. The link text becomes the
     * volume name and the href's folder part becomes its directory. Example: "./vol2/ncc.html"
     * becomes "vol2". Read or XPath errors are printed and the list built so far is returned.
     */
    private List<Volume> getVolumesInternal() {
        if(getType() == Type.MULTI_VOLUME_DAISY_2) {
            List<Volume> volumes = new ArrayList<>();
            XPath xpath = XPathFactory.newInstance().newXPath();
            IFile output = directory.findFile("discinfo.html");
            if(output != null && output.exists()) {
                // try-with-resources closes the stream even when evaluation throws.
                try (InputStream is = output.getInputStream(context)) {
                    //use xPath to only return the links
                    NodeList nodes = (NodeList) xpath.evaluate("//*[name() = 'a']", new InputSource(is), XPathConstants.NODESET);
                    int count = nodes.getLength();
                    for(int i=0; i< count;i++) {
                        org.w3c.dom.Node node = nodes.item(i);
                        String name = node.getTextContent();
                        String directory = node.getAttributes().getNamedItem("href").getNodeValue();
                        if(directory.startsWith("./")) directory = directory.substring(2);
                        directory = directory.substring(0, directory.lastIndexOf("/"));
                        volumes.add(new Volume(name, directory));
                    }
                } catch (XPathExpressionException | IOException e) {
                    e.printStackTrace();
                }
            }
            return volumes;
        }

        return null;
    }

    /**
     * The order of checks matters. The epub and ncx extensions are checked before the name checks,
     * and the plain xml extension comes last, so ncc.xml counts as DAISY_2 and not DTBOOK. A
     * missing entry point or a missing name or extension gives UNSUPPORTED.
     */
    private Type getTypeInternal() {
        IFile entryPoint = getEntryPoint();
        if(entryPoint != null) {
            String extension = entryPoint.getExtension();
            String name = entryPoint.getName();

            if(extension != null && name != null) {
                if(extension.equals("epub")) {
                    return Type.E_PUB;
                } else if(extension.equals("ncx")) {
                    return Type.DAISY_3;
                } else if(name.equals("ncc.xml") || name.equals("ncc.html")) {
                    return Type.DAISY_2;
                } else if(name.equals("discinfo.html")) {
                    return Type.MULTI_VOLUME_DAISY_2;
                } else if(extension.equals("xml")) {
                    return Type.DTBOOK;
                }
            }
        }
        return Type.UNSUPPORTED;
    }

    /**
     * Priority: discinfo.html, then ncc.xml, then ncc.html, then a search of the folder tree.
     * ncc.html is tried only when ncc.xml lookup returned null.
     */
    private IFile getEntryPointInternal() {
        IFile discinfo = this.directory.findFile("discinfo.html");
        if(discinfo != null && discinfo.exists() && discinfo.isFile()) {
            return discinfo;
        } else {
            IFile ncc = this.directory.findFile("ncc.xml");
            if(ncc == null) ncc = this.directory.findFile("ncc.html");

            if(ncc != null && ncc.exists() && ncc.isFile()) {
                return ncc;
            } else {
                return findEntryPoint(directory);
            }
        }
    }

    /**
     * Depth-first search in listing order. The first ncx or epub file is returned at once. An xml
     * file is only kept as a fallback, and the last one in a folder wins. A subfolder's result,
     * including its xml fallback, is returned as soon as that subfolder is visited, ahead of later
     * files in this folder.
     */
    private IFile findEntryPoint(IFile directory) {
        IFile fallBack=null;
        for(IFile file : directory.listFiles()) {
            if(file.isFile()) {
                String extension = file.getExtension();
                if(extension != null && (extension.equals("ncx") || extension.equals("epub"))) {
                    String name = file.getName();
                    if(name != null) return directory.findFile(name);
                }
                if(extension != null && extension.equals("xml") && file.getName() != null) {
                    fallBack = file;
                }
            } else {
                IFile subDir = findEntryPoint(file);
                if(subDir != null) return subDir;
            }
        }
        return fallBack;
    }

    /**
     * Builds the list of navigation modes: ANY, then Navigation constants in declaration order up
     * to and including maxNavigationLevel, then SENTENCE. PAGE is added only when the page spine
     * has entries. Time skips are added only when the current node has an audio file.
     * getNavigationList caches the result, so it reflects the state at the first call.
     */
    private List<Navigation> getNavigationListInternal() {
        List<Navigation> navigationList = new ArrayList<>();
        navigationList.add(Navigation.ANY);
        for (Navigation pathElement : Navigation.values()) {
            navigationList.add(pathElement);

            if (pathElement == maxNavigationLevel) break;
        }
        navigationList.add(Navigation.SENTENCE);
        if (this.getNavigationPageElements() != null && !this.getNavigationPageElements().isEmpty()) {
            navigationList.add(Navigation.PAGE);
        }

        // This reloads the current element's group as a side effect.
        Node n = getCurrentNodeInternal();
        if ((n != null) && (n.getAudioFilename() != null)) {
            navigationList.add(Navigation.SKIP_30_SECONDS);
            navigationList.add(Navigation.SKIP_2_MINUTES);
        }
        return navigationList;
    }

    /**
     * True before the book is loaded, or when the cursor is on the last node of the last element.
     * It checks the cached group, so it assumes that group belongs to the current element.
     */
    public boolean isLastNode() {
        return (smilParser == null || smilParser.mediaGroup == null || navSpineParse == null || navSpineParse.navigationSpine == null || ((currentMediaGroup + 1) >= smilParser.mediaGroup.size() && (currentNavigationElement + 1) >= navSpineParse.navigationSpine.size()));
    }

    /**
     * Advances one node. After an element's last node it loads the next element and starts at its
     * first node. At the end of the book the cursor is clamped to the last element and the cached
     * group's last index, so repeated calls keep returning that final node.
     */
    private Node getNextNode(boolean stopSpeaking) {
        currentMediaGroup++;
        if (smilParser.mediaGroup == null || (currentMediaGroup >= smilParser.mediaGroup.size())) {
            currentNavigationElement++;
            if (currentNavigationElement >= navSpineParse.navigationSpine.size()) {
                currentNavigationElement = navSpineParse.navigationSpine.size() - 1;
                currentMediaGroup = smilParser.mediaGroup == null ? 0 : smilParser.mediaGroup.size() - 1;
            } else {
                verifyNode(currentNavigationElement);
                currentMediaGroup = 0;
            }
        }

        if (smilParser.mediaGroup == null) {
            return null;
        } else if (smilParser.mediaGroup.size() <= currentMediaGroup) {
            return null;
        }
        return smilParser.mediaGroup.get(currentMediaGroup);
    }

    /**
     * Moves the cursor to a page and returns the node whose id parts include the page's smil
     * reference, falling back to the element's first node. For a DAISY_3 page with no linked
     * element, the element found is stored back on the page, so the search runs once per page.
     */
    public Node getNodeFromPage(int page) {

        NavigationPageElement pElement = navSpineParse.pageSpine.get(page);
        this.currentPage = page;

        // It's possible to have a page with -1 as navigation element, which
        // means that no navigation element was found according to the page's URL.
        // For those, we instead try to find a suitable navigation element by
        // looking for one at or after the closest earlier page with the desired text anchor.
        if ((pElement.navSpineElement == -1) && (bookData.getType() == Type.DAISY_3) && (navSpineParse.pageSpine.size() > 0)) {
            int startElement = 0;

            // first, go backwards until we find the first /suitable/ page entry, then use that
            // for searching forwards too
            for (int i = (page - 1); i > 0 ; i -= 1) {
                if (this.isDisposed()) {
                    return null;
                }
                NavigationPageElement digress = navSpineParse.pageSpine.get(i);
                if (digress.navSpineElement != -1) {
                    startElement = digress.navSpineElement; // !!! can be 0
                    break;
                }
            }

            // go forwards now until we find a navigation element who's URL matches the desired
            // text anchor id
            for (int i = startElement; i < navSpineParse.navigationSpine.size(); i += 1) {
                if (this.isDisposed()) {
                    return null;
                }
                NavigationElement navElement = navSpineParse.navigationSpine.get(i);
                if (navElement.smilReference.equals(pElement.getSmilReference())) {
                    pElement.navSpineElement = i;
                    break;
                }
            }

            // we might need to do a nested loop search as a fallback
            if (pElement.navSpineElement == -1) {

                // outer loop iterates through the navigation Elements, while the inner loop iterates through the document and checks if the wanted fragment is there.
                for (int i = startElement; i < navSpineParse.navigationSpine.size(); i++) {
                    if (this.isDisposed()) {
                        return null;
                    }
                    // Each candidate element's group is loaded into the shared parser; the chosen
                    // element's group is loaded again below.
                    this.verifyNode(i);
                    for (int m = 0; m < smilParser.mediaGroup.size(); m++) {
                        if (this.isDisposed()) {
                            return null;
                        }
                        Node n = smilParser.mediaGroup.get(m);
                        if (new ArrayList(Arrays.asList(n.nodeID.split("#"))).contains(pElement.smilReference)) {
                            pElement.navSpineElement = i;
                            break;
                        }
                    }
                    if (pElement.navSpineElement != -1) {
                        break;
                    }
                }
            }
        }

        // A page that is still unresolved falls back to element 0.
        this.currentNavigationElement = pElement.navSpineElement >= 0 ? pElement.navSpineElement : 0;

        verifyNode(currentNavigationElement);
        int mediaGroupCount = smilParser.mediaGroup.size();
        if (mediaGroupCount > 0) {
            Node n = null;
            for (int i = 0; i < mediaGroupCount; i++) {
                currentMediaGroup = i;
                n = smilParser.mediaGroup.get(i);
                // Nodes with a null or empty id are skipped.
                if (!(n.nodeID == null || n.nodeID.isEmpty()) && n.nodeID.length() > 0) {
                    if (new ArrayList(Arrays.asList(n.nodeID.split("#"))).contains(pElement.smilReference)) {
                        return n;
                    }
                }
            }
            currentMediaGroup = 0;
            return smilParser.mediaGroup.get(currentMediaGroup);
        }
        currentMediaGroup = 0;
        return null;
    }

    private Node searchNode(String filename, String anchor) {
        String ref = filename;
        if (!(anchor == null && anchor.isEmpty()) && anchor.length() > 0) {
            ref = ref + "#" + anchor;
        }

        if (navSpineParse.navigationSpine.size() == 0) {
            return null;
        }
        this.currentNavigationElement = -1;
        while (true) {
            this.currentNavigationElement += 1;
            this.verifyNode(this.currentNavigationElement);
            if (smilParser.mediaGroup != null) {
                int mediaGroupCount = smilParser.mediaGroup.size();
                for (int i = 0; i < mediaGroupCount; i++) {
                    this.currentMediaGroup = i;

                    Node n = smilParser.mediaGroup.get(i);
                    String reference = n.textFilename;
                    if (!(n.textFilename == null && n.textFilename.isEmpty())) {
                        if (!(n.textReference == null && n.textReference.isEmpty()) && n.textReference.length() > 0) {
                            reference = "#" + n.textReference;
                        }

                        if (reference.equals(ref)) {
                            this.currentPage = Objects.requireNonNull(getNavigationElement(currentNavigationElement)).page;
                            return n;
                        }
                    }
                }
            }

            if (currentNavigationElement >= (this.navSpineParse.navigationSpine.size() - 1)) {
                this.currentPage = -1;
                this.currentNavigationElement = 0;
                return null;
            }
        }
    }

    /**
     * Loads the given element's media group into the shared smilParser and returns the parser's
     * result. It returns false when nothing is parsed yet. With an empty spine it also clears
     * mediaGroup, so nodes from an earlier element cannot be read.
     */
    private boolean verifyNode(int navElement) {
        if (this.navSpineParse == null) {
            return false;
        }
        if (this.navSpineParse.navigationSpine.size() > 0) {
            return this.smilParser.getMediaGroupForNavSpineElement(this.bookData, this.navSpineParse, Integer.valueOf(navElement));
        }
        this.smilParser.mediaGroup = null;
        return false;
    }

    /**
     * Moves currentPage forward to the current element's page when no page is set or the element's
     * page is later; it never moves the page back. Example: with element page 4, currentPage 6
     * stays 6 and currentPage 2 becomes 4.
     */
    private void updatePageNumber() {

        // we need to determine the page number at least from the perspective of the last started media
        //  clip...
        NavigationElement navElement = this.navSpineParse.navigationSpine
                .get(this.currentNavigationElement);

        if (this.currentPage == -1) {
            this.currentPage = navElement.page;
        }

        if (this.currentPage < navElement.page) {
            this.currentPage = navElement.page;
        }
    }

    /**
     * Unlike the NCX branch of open(), no page linking happens here. maxLevel must be at least 1
     * for the index to be valid.
     */
    private void buildNavigationSpineFromXML(IFile file) {
        navSpineParse = new NavigationSpineParser(this.context);
        navSpineParse.parseXML(file);
        maxNavigationLevel = Navigation.values()[navSpineParse.maxLevel-1];
    }

    /**
     * Same setup as the XML variant, but the parser reads an NCC file.
     */
    private void buildNavigationSpineFromNCC(IFile file) {
        navSpineParse = new NavigationSpineParser(this.context);
        navSpineParse.parseNCC(file);
        maxNavigationLevel = Navigation.values()[navSpineParse.maxLevel-1];
    }

}
