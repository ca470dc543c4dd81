/*
 * Stand-in for the Colibrio reading system (com.colibrio), which no registry serves: keeps the
 * reading position in the publication's documents and shows the document it is in in a WebView
 * (its resources served from the zip), styled with the publication style options. Moves by
 * document (one page each), by locator or with a sync media player, and tells the listeners;
 * marks the block a player is at with the CSS of the first annotation layer, and reports a text
 * selection as the location of its block.
 */
package com.colibrio.readingsystem.base;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.colibrio.core.io.resourceprovider.zip.ZipResourceProvider;
import com.colibrio.core.locator.SimpleLocatorData;
import com.colibrio.readingsystem.listener.OnActiveGestureTypeChangedListener;
import com.colibrio.readingsystem.listener.OnPageProgressionTimelineEventListener;
import com.colibrio.readingsystem.listener.OnReadingPositionChangedListener;
import com.colibrio.readingsystem.listener.OnSelectionChangedListener;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public class ReaderView {

    private static final String BASE_URL = "https://publication.invalid/";
    private static final String ACTIVE_ATTRIBUTE = "data-colibrio-active";
    private static final String SELECTION_SCRIPT = "document.addEventListener('selectionchange',function(){"
            + "var s=getSelection();if(s.isCollapsed||!s.anchorNode)return;"
            + "var n=s.anchorNode.nodeType==1?s.anchorNode:s.anchorNode.parentElement;"
            + "var b=n&&n.closest('[" + ReaderPublication.BLOCK_ATTRIBUTE + "]');"
            + "if(b)colibrio.select(parseInt(b.getAttribute('" + ReaderPublication.BLOCK_ATTRIBUTE + "')));});";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final WebView webView;
    private final List<OnReadingPositionChangedListener> readingPositionListeners = new ArrayList<>();
    private final List<OnPageProgressionTimelineEventListener> timelineListeners = new ArrayList<>();
    private final List<OnActiveGestureTypeChangedListener> gestureListeners = new ArrayList<>();
    private final List<OnSelectionChangedListener> selectionListeners = new ArrayList<>();
    private final List<ReaderViewAnnotationLayer> annotationLayers = new ArrayList<>();
    private List<ReaderDocument> readerDocuments = new ArrayList<>();
    private volatile ZipResourceProvider zip;
    private ReaderViewOptions options = new ReaderViewOptions();
    private SyncMediaPlayer syncMediaPlayer;
    private ReaderPublication.Position position;
    /**
     * True while the position is the segment a sync media player is at.
     */
    private boolean positionMarked;
    private int selectedBlock = -1;

    @SuppressLint("SetJavaScriptEnabled")
    ReaderView(WebView webView) {
        this.webView = webView;
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return resource(request.getUrl());
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                webView.evaluateJavascript(SELECTION_SCRIPT, null);
                mark();
            }
        });
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void select(int block) {
                handler.post(() -> selected(block));
            }
        }, "colibrio");
    }

    public void addOnReadingPositionChangedListener(OnReadingPositionChangedListener listener) {
        readingPositionListeners.add(listener);
    }

    public void addOnPageProgressionTimelineEventListener(OnPageProgressionTimelineEventListener listener) {
        timelineListeners.add(listener);
    }

    public void addOnActiveGestureTypeChangedListener(OnActiveGestureTypeChangedListener listener) {
        gestureListeners.add(listener);
    }

    public void addOnSelectionChangedListener(OnSelectionChangedListener listener) {
        selectionListeners.add(listener);
    }

    public SyncMediaPlayer getSyncMediaPlayer() {
        return syncMediaPlayer;
    }

    /**
     * The player starts where the reader view is.
     */
    public void setSyncMediaPlayer(SyncMediaPlayer syncMediaPlayer) {
        this.syncMediaPlayer = syncMediaPlayer;
        syncMediaPlayer.follow(position);
    }

    public ReaderViewAnnotationLayer createAnnotationLayer() {
        ReaderViewAnnotationLayer layer = new ReaderViewAnnotationLayer(this);
        annotationLayers.add(layer);
        return layer;
    }

    public List<ReaderViewAnnotationLayer> getAnnotationLayers() {
        return annotationLayers;
    }

    public List<ReaderDocument> getReaderDocuments() {
        return readerDocuments;
    }

    public void setReaderDocuments(List<ReaderDocument> readerDocuments) {
        this.readerDocuments = readerDocuments;
        zip = readerDocuments.isEmpty() ? null : readerDocuments.get(0).publication.zip;
        PageProgressionTimeline timeline = timeline();
        for (OnPageProgressionTimelineEventListener listener : timelineListeners) {
            listener.onPageProgressionTimelineRecalculated(timeline);
        }
    }

    /**
     * The stand-in has one way of showing documents, whatever the renderer.
     */
    public void addRenderer(Renderer renderer, Object options) {
    }

    public ReaderViewOptions getOptions() {
        return options;
    }

    public void setOptions(ReaderViewOptions options) {
        this.options = options;
        render();
    }

    public void next(Function0<Unit> onSuccess, Function1<Exception, Unit> onError) {
        if (step(1)) {
            onSuccess.invoke();
        } else {
            onError.invoke(new Exception("No next page"));
        }
    }

    public void previous(Function0<Unit> onSuccess, Function1<Exception, Unit> onError) {
        if (step(-1)) {
            onSuccess.invoke();
        } else {
            onError.invoke(new Exception("No previous page"));
        }
    }

    public void goToStart(Function0<Unit> onSuccess, Function1<Exception, Unit> onError) {
        if (readerDocuments.isEmpty()) {
            onError.invoke(new Exception("No documents"));
            return;
        }
        moveTo(new ReaderPublication.Position(readerDocuments.get(0), null), false);
        onSuccess.invoke();
    }

    public void goTo(SimpleLocatorData locator, Function0<Unit> onSuccess, Function1<Exception, Unit> onError) {
        ReaderPublication.Position target = readerDocuments.isEmpty() ? null : readerDocuments.get(0).publication.resolve(locator);
        if (target == null || !readerDocuments.contains(target.document)) {
            onError.invoke(new Exception("Location not found"));
            return;
        }
        moveTo(target, false);
        onSuccess.invoke();
    }

    /**
     * A swipe turns the page, towards the next one when forward.
     */
    void swipe(boolean forward) {
        for (OnActiveGestureTypeChangedListener listener : gestureListeners) {
            listener.onActiveGestureTypeChanged(new ActiveGestureTypeChangedEngineEventData(ReaderViewGestureType.SWIPE_NAVIGATION));
        }
        step(forward ? 1 : -1);
        for (OnActiveGestureTypeChangedListener listener : gestureListeners) {
            listener.onActiveGestureTypeChanged(new ActiveGestureTypeChangedEngineEventData(null));
        }
    }

    void showSegment(ReaderPublication.Position segment) {
        moveTo(segment, true);
    }

    /**
     * Shows the current document again, as the options or annotation styles changed.
     */
    void render() {
        if (position == null) {
            return;
        }
        ReaderDocument document = position.document;
        if (document.document == null) {
            webView.loadDataWithBaseURL(BASE_URL, "<html><body><h1>" + (document.index + 1) + " / " + document.publication.spine.size()
                    + "</h1></body></html>", "text/html", "UTF-8", null);
            return;
        }
        String html = document.document.outerHtml();
        int head = html.indexOf("</head>");
        if (head >= 0) {
            html = html.substring(0, head) + "<style>" + css() + "</style>" + html.substring(head);
        }
        webView.loadDataWithBaseURL(BASE_URL + document.path, html, "application/xhtml+xml", "UTF-8", null);
    }

    private boolean step(int delta) {
        int index = position == null ? -1 : readerDocuments.indexOf(position.document);
        if (index + delta < 0 || index + delta >= readerDocuments.size()) {
            return false;
        }
        moveTo(new ReaderPublication.Position(readerDocuments.get(index + delta), null), false);
        return true;
    }

    private void moveTo(ReaderPublication.Position target, boolean segment) {
        boolean documentChanged = position == null || position.document != target.document;
        position = target;
        positionMarked = segment;
        if (documentChanged) {
            selectedBlock = -1;
            render();
        } else {
            mark();
        }
        if (!segment && syncMediaPlayer != null && syncMediaPlayer.followsReaderView) {
            syncMediaPlayer.follow(target);
        }
        SimpleLocatorData locator = target.locator();
        for (OnReadingPositionChangedListener listener : readingPositionListeners) {
            listener.onReadingPositionChanged(locator);
        }
        if (documentChanged) {
            PageProgressionTimeline timeline = timeline();
            for (OnPageProgressionTimelineEventListener listener : timelineListeners) {
                listener.onPageProgressionTimelineVisibleRangeChanged(timeline);
            }
        }
    }

    private PageProgressionTimeline timeline() {
        return new PageProgressionTimeline(position == null ? 0 : Math.max(0, readerDocuments.indexOf(position.document)), readerDocuments.size());
    }

    /**
     * Scrolls to the position's element, and marks it when a player is there.
     */
    private void mark() {
        String selector = position == null || position.element == null ? "" : position.element.cssSelector();
        webView.evaluateJavascript("(function(s,m){var o=document.querySelector('[" + ACTIVE_ATTRIBUTE + "]');"
                + "if(o)o.removeAttribute('" + ACTIVE_ATTRIBUTE + "');var e=s?document.querySelector(s):null;"
                + "if(!e){window.scrollTo(0,0);return;}if(m)e.setAttribute('" + ACTIVE_ATTRIBUTE + "','');e.scrollIntoView();})("
                + JSONObject.quote(selector) + "," + positionMarked + ")", null);
    }

    private void selected(int block) {
        if (position == null || block == selectedBlock || block >= position.document.blocks.size()) {
            return;
        }
        selectedBlock = block;
        SelectionChangedEngineEventData data = new SelectionChangedEngineEventData(
                new ReaderPublication.Position(position.document, position.document.blocks.get(block)).locator());
        for (OnSelectionChangedListener listener : selectionListeners) {
            listener.onSelectionChanged(data);
        }
    }

    /**
     * Font scale, line height (a factor of the usual 1.2), palette and fonts, and the style of a
     * marked block.
     */
    private String css() {
        PublicationStyleOptions style = options.getPublicationStyleOptions();
        StringBuilder css = new StringBuilder("html{font-size:").append(style.fontScale * 100).append("%}");
        if (style.lineHeight != 1) {
            css.append("body *{line-height:").append(style.lineHeight * 1.2).append("!important}");
        }
        if (style.palette != null) {
            css.append("html,body{background:").append(style.palette.primaryBackground).append(";color:")
                    .append(style.palette.primaryForeground).append("}a{color:").append(style.palette.accent).append("}");
        }
        if (style.fontSet != null) {
            for (PublicationStyleFontFace face : style.fontSet.faces) {
                css.append("@font-face{font-family:'").append(face.family).append("';src:url(data:")
                        .append(face.mediaType.name().toLowerCase(Locale.ROOT).replace('_', '/')).append(";base64,").append(face.data).append(")}");
            }
            for (PublicationStyleFontSelector selector : style.fontSet.selectors) {
                css.append(selector.selector).append("{font-family:'").append(selector.family).append("'}");
            }
        }
        if (!annotationLayers.isEmpty()) {
            ReaderViewAnnotationLayer layer = annotationLayers.get(0);
            css.append("[").append(ACTIVE_ATTRIBUTE).append("]{");
            appendStyle(css, layer.options == null ? null : layer.options.layerStyle);
            appendStyle(css, layer.defaultAnnotationOptions == null ? null : layer.defaultAnnotationOptions.rangeStyle);
            css.append("}");
        }
        return css.toString();
    }

    private static void appendStyle(StringBuilder css, Map<String, String> style) {
        if (style != null) {
            for (Map.Entry<String, String> entry : style.entrySet()) {
                if (entry.getValue() != null) {
                    css.append(entry.getKey()).append(':').append(entry.getValue()).append(';');
                }
            }
        }
    }

    /**
     * Serves the publication's files to the WebView; a file that cannot be read is served empty.
     */
    private WebResourceResponse resource(Uri url) {
        ZipResourceProvider zip = this.zip;
        if (zip == null || !url.toString().startsWith(BASE_URL)) {
            return null;
        }
        String path = url.getPath().substring(1);
        String mimeType = path.endsWith(".css") ? "text/css" : URLConnection.guessContentTypeFromName(path);
        try {
            return new WebResourceResponse(mimeType, null, new ByteArrayInputStream(zip.getBytes(path)));
        } catch (IOException e) {
            return new WebResourceResponse(mimeType, null, new ByteArrayInputStream(new byte[0]));
        }
    }
}
