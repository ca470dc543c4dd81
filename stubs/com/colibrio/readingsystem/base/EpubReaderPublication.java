/*
 * Stand-in for the Colibrio reading system (com.colibrio), which no registry serves: an opened
 * EPUB, read from its zip: container.xml, the package document's spine, the navigation document
 * (or the NCX) and the SMIL media overlays. The text blocks of a document are its paragraphs,
 * headings, list items, table cells, captions and page breaks.
 */
package com.colibrio.readingsystem.base;

import android.net.Uri;
import android.text.TextUtils;

import com.colibrio.core.io.resourceprovider.zip.ZipResourceProvider;
import com.colibrio.core.publication.base.ContentDocumentLayout;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class EpubReaderPublication extends ReaderPublication {

    private static final Set<String> BLOCK_ELEMENTS = new HashSet<>(Arrays.asList(
            "p", "h1", "h2", "h3", "h4", "h5", "h6", "li", "dt", "dd", "td", "th", "caption", "figcaption"));

    private final List<SyncMediaTimeline.Segment> mediaOverlay = new ArrayList<>();

    private EpubReaderPublication(ZipResourceProvider zip, String packagePath, ContentDocumentLayout layout, String language) {
        super(zip, packagePath, layout, language);
    }

    static EpubReaderPublication open(ZipResourceProvider zip) throws IOException {
        String packagePath = parse(zip.getText("META-INF/container.xml")).selectFirst("rootfile").attr("full-path");
        Document opf = parse(zip.getText(packagePath));
        Element language = opf.selectFirst("dc|language");
        Element layout = opf.selectFirst("meta[property=rendition:layout]");
        EpubReaderPublication publication = new EpubReaderPublication(zip, packagePath,
                layout != null && layout.text().equals("pre-paginated") ? ContentDocumentLayout.PRE_PAGINATED : ContentDocumentLayout.REFLOWABLE,
                language != null ? language.text() : null);

        Map<String, Element> items = new HashMap<>();
        String navPath = null;
        String ncxPath = null;
        for (Element item : opf.select("manifest > item")) {
            items.put(item.attr("id"), item);
            if (item.attr("properties").contains("nav")) {
                navPath = resolvePath(packagePath, item.attr("href"));
            } else if (item.attr("media-type").equals("application/x-dtbncx+xml")) {
                ncxPath = resolvePath(packagePath, item.attr("href"));
            }
        }
        Set<String> overlays = new LinkedHashSet<>();
        for (Element itemref : opf.select("spine > itemref")) {
            Element item = items.get(itemref.attr("idref"));
            String path = resolvePath(packagePath, item.attr("href"));
            Document document = parse(zip.getText(path));
            List<Element> blocks = new ArrayList<>();
            Element body = document.selectFirst("body");
            collectBlocks(body != null ? body : document, blocks);
            publication.spine.add(new ReaderDocument(publication, publication.spine.size(), path, document, blocks));
            if (items.containsKey(item.attr("media-overlay"))) {
                overlays.add(resolvePath(packagePath, items.get(item.attr("media-overlay")).attr("href")));
            }
        }

        List<ReaderPublicationNavigationCollectionData> collections = new ArrayList<>();
        if (navPath != null) {
            for (Element nav : parse(zip.getText(navPath)).select("nav")) {
                String type = nav.attr("epub:type");
                Element list = nav.selectFirst("ol");
                if (list != null) {
                    collections.add(new ReaderPublicationNavigationCollectionData(type.contains("page-list") ? NavigationCollectionType.PAGE_LIST
                            : type.contains("landmarks") ? NavigationCollectionType.LANDMARKS
                            : type.contains("toc") ? NavigationCollectionType.TOC : NavigationCollectionType.CUSTOM,
                            publication.navItems(navPath, list)));
                }
            }
        } else if (ncxPath != null) {
            Document ncx = parse(zip.getText(ncxPath));
            Element navMap = ncx.selectFirst("navMap");
            if (navMap != null) {
                collections.add(new ReaderPublicationNavigationCollectionData(NavigationCollectionType.TOC, publication.ncxItems(ncxPath, navMap, "navpoint")));
            }
            Element pageList = ncx.selectFirst("pageList");
            if (pageList != null) {
                collections.add(new ReaderPublicationNavigationCollectionData(NavigationCollectionType.PAGE_LIST, publication.ncxItems(ncxPath, pageList, "pagetarget")));
            }
        }
        publication.navigationData = new ReaderPublicationNavigationData(collections);

        for (String smilPath : overlays) {
            for (Element par : parse(zip.getText(smilPath)).select("par")) {
                Element text = par.selectFirst("text");
                Element audio = par.selectFirst("audio");
                Position position = text != null && audio != null ? publication.target(smilPath, text.attr("src")) : null;
                if (position != null) {
                    publication.mediaOverlay.add(new SyncMediaTimeline.Segment(position,
                            clockValue(audio.attr("clipEnd")) - clockValue(audio.attr("clipBegin")), null));
                }
            }
        }
        return publication;
    }

    @Override
    public Collection<SyncMediaFormat> getAvailableSyncMediaFormats() {
        return mediaOverlay.isEmpty() ? Collections.<SyncMediaFormat>emptyList() : Collections.singletonList(SyncMediaFormat.EPUB_MEDIA_OVERLAY);
    }

    /**
     * One segment per SMIL par of the documents, lasting its audio clip. The stand-in plays no
     * sound: it moves through the segments in their time.
     */
    public void createMediaOverlaySyncMediaTimeline(List<ReaderDocument> documents, Function1<SyncMediaTimeline, Unit> onSuccess,
                                                    Function1<Exception, Unit> onError, Function1<Exception, Unit> onCancelled) {
        // This stub builds the timeline from segments collected when the publication was opened,
        // and calls onSuccess before returning; it never calls onError or onCancelled.
        List<SyncMediaTimeline.Segment> segments = new ArrayList<>();
        for (SyncMediaTimeline.Segment segment : mediaOverlay) {
            if (documents.contains(segment.position.document)) {
                segments.add(segment);
            }
        }
        onSuccess.invoke(new SyncMediaTimeline(segments, null));
    }

    private List<ReaderPublicationNavigationItemData> navItems(String navPath, Element list) {
        List<ReaderPublicationNavigationItemData> items = new ArrayList<>();
        for (Element li : list.children()) {
            Element label = null;
            Element sublist = null;
            for (Element child : li.children()) {
                if (child.normalName().equals("ol")) {
                    sublist = child;
                } else if (label == null) {
                    label = child;
                }
            }
            if (label != null) {
                Position target = label.hasAttr("href") ? target(navPath, label.attr("href")) : null;
                items.add(navigationItem(label.text(), target != null ? target.locator() : null,
                        sublist != null ? navItems(navPath, sublist) : new ArrayList<ReaderPublicationNavigationItemData>()));
            }
        }
        return items;
    }

    private List<ReaderPublicationNavigationItemData> ncxItems(String ncxPath, Element parent, String tag) {
        List<ReaderPublicationNavigationItemData> items = new ArrayList<>();
        for (Element point : parent.children()) {
            if (point.normalName().equals(tag)) {
                Element content = point.selectFirst("> content");
                Position target = content != null ? target(ncxPath, content.attr("src")) : null;
                items.add(navigationItem(point.selectFirst("text").text(), target != null ? target.locator() : null, ncxItems(ncxPath, point, tag)));
            }
        }
        return items;
    }

    /**
     * The position an href of the file at basePath points to; null when it is not in the spine.
     */
    private Position target(String basePath, String href) {
        int hash = href.indexOf('#');
        String path = resolvePath(basePath, hash < 0 ? href : href.substring(0, hash));
        for (ReaderDocument document : spine) {
            if (document.path.equals(path)) {
                return new Position(document, hash < 0 ? null : document.document.getElementById(Uri.decode(href.substring(hash + 1))));
            }
        }
        return null;
    }

    /**
     * Blocks are taken outermost first: a paragraph inside a list item is part of the item.
     */
    private static void collectBlocks(Element parent, List<Element> blocks) {
        for (Element child : parent.children()) {
            if (BLOCK_ELEMENTS.contains(child.normalName()) || child.attr("epub:type").contains("pagebreak") || child.attr("role").equals("doc-pagebreak")) {
                if (!blockText(child).isEmpty()) {
                    child.attr(BLOCK_ATTRIBUTE, String.valueOf(blocks.size()));
                    blocks.add(child);
                }
            } else {
                collectBlocks(child, blocks);
            }
        }
    }

    /**
     * Example: "chapter1.xhtml" from "OEBPS/nav.xhtml" is "OEBPS/chapter1.xhtml", "" is the base
     * itself.
     */
    private static String resolvePath(String basePath, String href) {
        if (href.isEmpty()) {
            return basePath;
        }
        List<String> parts = new ArrayList<>(Arrays.asList(basePath.split("/")));
        parts.remove(parts.size() - 1);
        for (String part : Uri.decode(href).split("/")) {
            if (part.equals("..")) {
                if (!parts.isEmpty()) {
                    parts.remove(parts.size() - 1);
                }
            } else if (!part.isEmpty() && !part.equals(".")) {
                parts.add(part);
            }
        }
        return TextUtils.join("/", parts);
    }

    /**
     * SMIL clock values: "1.5s", "500ms", "0:00:01.5", "01.5" and plain seconds, in milliseconds.
     */
    private static int clockValue(String value) {
        if (value.endsWith("ms")) {
            return (int) Double.parseDouble(value.substring(0, value.length() - 2));
        }
        if (value.endsWith("s")) {
            return (int) (Double.parseDouble(value.substring(0, value.length() - 1)) * 1000);
        }
        double seconds = 0;
        for (String part : value.split(":")) {
            seconds = seconds * 60 + (part.isEmpty() ? 0 : Double.parseDouble(part));
        }
        return (int) (seconds * 1000);
    }

    private static Document parse(String xml) {
        Document document = Jsoup.parse(xml, "", Parser.xmlParser().setTrackPosition(true));
        document.outputSettings().prettyPrint(false);
        return document;
    }
}
