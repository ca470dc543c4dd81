/*
 * Stand-in for the Colibrio reading system (com.colibrio), which no registry serves: an opened
 * publication: its documents (spine), its navigation, locations within it, and the TTS timeline
 * of its text blocks. A location is a document path and one selector: a CSS selector of an
 * element in it, or the path itself for the start of the document. A PDF has one document per
 * page and a page list.
 */
package com.colibrio.readingsystem.base;

import com.colibrio.core.base.AttributeData;
import com.colibrio.core.io.resourceprovider.zip.ZipResourceProvider;
import com.colibrio.core.locator.SimpleLocatorData;
import com.colibrio.core.publication.base.ContentDocumentLayout;

import org.jsoup.nodes.Attribute;
import org.jsoup.nodes.Element;
import org.jsoup.select.Selector;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class ReaderPublication {

    /**
     * Attribute marking a text block in a document with its index among the document's blocks.
     */
    static final String BLOCK_ATTRIBUTE = "data-b";

    /**
     * Milliseconds a character of text is taken to last when spoken.
     */
    private static final int SPOKEN_CHARACTER_MS = 60;

    /**
     * Null for a PDF.
     */
    final ZipResourceProvider zip;
    private final String defaultLocatorUrl;
    private final SourcePublication sourcePublication;
    private final String language;
    final List<ReaderDocument> spine = new ArrayList<>();
    ReaderPublicationNavigationData navigationData;
    private int navigationItemCount;

    ReaderPublication(ZipResourceProvider zip, String defaultLocatorUrl, ContentDocumentLayout layout, String language) {
        this.zip = zip;
        this.defaultLocatorUrl = defaultLocatorUrl;
        this.sourcePublication = new SourcePublication(layout);
        this.language = language;
    }

    /**
     * Opens a PDF: its page count is read from its page tree, or else counted from its page
     * objects.
     */
    static ReaderPublication pdf(byte[] bytes) {
        String pdf = new String(bytes, StandardCharsets.ISO_8859_1);
        int pages = 0;
        Matcher tree = Pattern.compile("/Type\\s*/Pages\\b").matcher(pdf);
        while (tree.find()) {
            int end = pdf.indexOf("endobj", tree.end());
            Matcher count = Pattern.compile("/Count\\s+(\\d+)").matcher(pdf.substring(Math.max(0, pdf.lastIndexOf(" obj", tree.start())), end < 0 ? pdf.length() : end));
            if (count.find()) {
                pages = Math.max(pages, Integer.parseInt(count.group(1)));
            }
        }
        if (pages == 0) {
            Matcher page = Pattern.compile("/Type\\s*/Page\\b").matcher(pdf);
            while (page.find()) {
                pages++;
            }
        }

        ReaderPublication publication = new ReaderPublication(null, "pdf", ContentDocumentLayout.PRE_PAGINATED, null);
        List<ReaderPublicationNavigationItemData> pageList = new ArrayList<>();
        for (int i = 0; i < Math.max(pages, 1); i++) {
            ReaderDocument document = new ReaderDocument(publication, i, "page" + (i + 1), null, Collections.<Element>emptyList());
            publication.spine.add(document);
            pageList.add(publication.navigationItem(String.valueOf(i + 1), new Position(document, null).locator(), new ArrayList<>()));
        }
        publication.navigationData = new ReaderPublicationNavigationData(Collections.singletonList(
                new ReaderPublicationNavigationCollectionData(NavigationCollectionType.PAGE_LIST, pageList)));
        return publication;
    }

    public String getDefaultLocatorUrl() {
        return defaultLocatorUrl;
    }

    public SourcePublication getSourcePublication() {
        return sourcePublication;
    }

    public List<ReaderDocument> getSpine() {
        return spine;
    }

    public Collection<SyncMediaFormat> getAvailableSyncMediaFormats() {
        return Collections.emptyList();
    }

    public void fetchPublicationNavigation(Function1<ReaderPublicationNavigationData, Unit> onSuccess, Function1<Exception, Unit> onError) {
        onSuccess.invoke(navigationData);
    }

    public ContentLocation getContentLocation(SimpleLocatorData locator) {
        return new ContentLocation(locator);
    }

    /**
     * One segment per text block of the documents, each handed to the configured synthesizer as
     * an utterance when it is to be spoken.
     */
    public void createTtsSyncMediaTimeline(List<ReaderDocument> documents, TtsSyncMediaTimelineConfiguration configuration,
                                           Function1<SyncMediaTimeline, Unit> onSuccess, Function1<Exception, Unit> onError,
                                           Function1<Exception, Unit> onCancelled) {
        List<SyncMediaTimeline.Segment> segments = new ArrayList<>();
        for (ReaderDocument document : documents) {
            for (Element block : document.blocks) {
                List<AttributeData> attributes = new ArrayList<>();
                for (Attribute attribute : block.attributes()) {
                    if (!attribute.getKey().equals(BLOCK_ATTRIBUTE)) {
                        attributes.add(new AttributeData(attribute.getValue()));
                    }
                }
                String text = blockText(block);
                TtsUtteranceData utterance = new TtsUtteranceData(document.index + "." + block.attr(BLOCK_ATTRIBUTE),
                        new TtsUtteranceData.Text(lang(block), text), new TtsUtteranceData.NodeData(attributes));
                segments.add(new SyncMediaTimeline.Segment(new Position(document, block), text.length() * SPOKEN_CHARACTER_MS, utterance));
            }
        }
        onSuccess.invoke(new SyncMediaTimeline(segments, configuration.synthesizer));
    }

    /**
     * The spoken text of a block: its text, or for an empty page break its title.
     */
    static String blockText(Element block) {
        String text = block.text();
        return text.isEmpty() ? block.attr("title") : text;
    }

    private String lang(Element element) {
        for (Element e = element; e != null; e = e.parent()) {
            if (e.hasAttr("xml:lang")) {
                return e.attr("xml:lang");
            }
            if (e.hasAttr("lang")) {
                return e.attr("lang");
            }
        }
        return language;
    }

    ReaderPublicationNavigationItemData navigationItem(String text, SimpleLocatorData locator, List<ReaderPublicationNavigationItemData> children) {
        return new ReaderPublicationNavigationItemData(navigationItemCount++, text, locator, children);
    }

    /**
     * A selector that names a document is its start. Otherwise the selector is looked up in the
     * document of the source URL, or, when the URL names none (the default locator URL, for one),
     * in each document in turn. Null when nothing matches.
     */
    Position resolve(SimpleLocatorData locator) {
        if (locator == null) {
            return null;
        }
        String selector = locator.getSelectors().isEmpty() ? null : locator.getSelectors().get(0);
        for (ReaderDocument document : spine) {
            if (document.path.equals(selector)) {
                return new Position(document, null);
            }
        }
        for (ReaderDocument document : spine) {
            if (document.path.equals(locator.getSourceUrl())) {
                return new Position(document, find(document, selector));
            }
        }
        for (ReaderDocument document : spine) {
            Element element = find(document, selector);
            if (element != null) {
                return new Position(document, element);
            }
        }
        return null;
    }

    private static Element find(ReaderDocument document, String selector) {
        if (document.document == null || selector == null || selector.isEmpty()) {
            return null;
        }
        try {
            return document.document.selectFirst(selector);
        } catch (Selector.SelectorParseException e) {
            return null;
        }
    }

    private static List<ReaderPublicationNavigationItemData> flatten(List<ReaderPublicationNavigationItemData> items) {
        List<ReaderPublicationNavigationItemData> all = new ArrayList<>();
        for (ReaderPublicationNavigationItemData item : items) {
            all.add(item);
            all.addAll(flatten(item.getChildren()));
        }
        return all;
    }

    public static class SourcePublication {

        private final ContentDocumentLayout defaultLayout;

        SourcePublication(ContentDocumentLayout defaultLayout) {
            this.defaultLayout = defaultLayout;
        }

        public ContentDocumentLayout getDefaultLayout() {
            return defaultLayout;
        }
    }

    public class ContentLocation {

        private final SimpleLocatorData locator;

        ContentLocation(SimpleLocatorData locator) {
            this.locator = locator;
        }

        /**
         * Gives the navigation item of the asked collections that is nearest at or before this
         * location (the later one when several point to the same place), or none; fails when the
         * location is not in the publication.
         */
        public void fetchNavigationItemReferences(FetchNavigationItemReferencesOptions options, Function1<NavigationItemReferences, Unit> onSuccess,
                                                  Function1<Exception, Unit> onError) {
            Position position = resolve(locator);
            if (position == null) {
                onError.invoke(new Exception("Location not in the publication"));
                return;
            }
            // A document's start (a turned page) reaches up to its first text block.
            long at = position.element == null && !position.document.blocks.isEmpty()
                    ? new Position(position.document, position.document.blocks.get(0)).order() : position.order();
            ReaderPublicationNavigationItemData nearest = null;
            long nearestOrder = -1;
            for (ReaderPublicationNavigationCollectionData collection : navigationData.getNavigationCollections()) {
                if (!options.collectionTypes.contains(collection.getType())) {
                    continue;
                }
                for (ReaderPublicationNavigationItemData item : flatten(collection.getChildren())) {
                    Position target = resolve(item.getLocator());
                    if (target != null && target.order() <= at && target.order() >= nearestOrder) {
                        nearest = item;
                        nearestOrder = target.order();
                    }
                }
            }
            onSuccess.invoke(new NavigationItemReferences(nearest == null
                    ? Collections.<ReaderPublicationNavigationItemReferenceData>emptyList()
                    : Collections.singletonList(new ReaderPublicationNavigationItemReferenceData(nearest.getId()))));
        }
    }

    public static class NavigationItemReferences {

        private final List<ReaderPublicationNavigationItemReferenceData> itemsInRange;

        NavigationItemReferences(List<ReaderPublicationNavigationItemReferenceData> itemsInRange) {
            this.itemsInRange = itemsInRange;
        }

        public List<ReaderPublicationNavigationItemReferenceData> getItemsInRange() {
            return itemsInRange;
        }
    }

    /**
     * A place in a document: an element of it, or its start when the element is null.
     */
    static final class Position {

        final ReaderDocument document;
        final Element element;

        Position(ReaderDocument document, Element element) {
            this.document = document;
            this.element = element;
        }

        /**
         * Grows with the reading order: document index, then the element's offset in its source.
         */
        long order() {
            return ((long) document.index << 32) + (element == null ? 0 : element.sourceRange().startPos() + 1);
        }

        /**
         * True when this element is the other position's element or one of its ancestors.
         */
        boolean contains(Position other) {
            return element != null && other.element != null && other.document == document
                    && (other.element == element || other.element.parents().contains(element));
        }

        SimpleLocatorData locator() {
            return new SimpleLocatorData(document.path, Collections.singletonList(element == null ? document.path : element.cssSelector()));
        }
    }
}
