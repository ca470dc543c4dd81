/*
 * Script of the DAISY reader page, loaded after jQuery. The app calls the functions below through
 * the web view, and the page calls the app back through the AndroidInterface object:
 * onJavascriptReady, readerSettingsDone, onNodeSelected, getScrollY, getHeight, scrollTo and
 * setPageProgress.
 */

/** Separator of the ids sent to onNodeSelected, outermost id last. */
var ID_SEPARATOR = '[*]';
var HIGHLIGHT_CLASS = 'daisy-highlight';
var SETTINGS_STYLE_ID = 'daisy-reader-settings';
var FONT_STYLE_ID = 'daisy-reader-font';
/** Milliseconds the scroll to a new phrase takes. */
var SCROLL_DURATION = 300;

/**
 * Applies the reader settings, a list of CSS declarations such as
 * ";font-size:18px !important;color:white !important;", to the whole document.
 */
function setDocLayout(style) {
    styleElement(SETTINGS_STYLE_ID).textContent = 'html, body, body * {' + style + '}';
    AndroidInterface.readerSettingsDone();
}

/**
 * Makes the font of the settings available under its name. Nothing is done for the default font,
 * which has no file.
 */
function injectFontFace(name, path) {
    if (!name || !path) {
        return;
    }
    styleElement(FONT_STYLE_ID).textContent =
        "@font-face { font-family: '" + name + "'; src: url('" + path + "'); }";
}

/**
 * Highlights the phrase with the text reference id in the given colours, scrolls it into view
 * and reports how far into the page it is. The phrase is the element with that id; an element
 * without text, or one that holds the next phrase, reaches up to the element of nextId.
 */
function highlight(id, nextId, color, backgroundColor) {
    var start = document.getElementById(id);
    if (!start) {
        return;
    }
    var end = nextId && nextId !== 'null' ? document.getElementById(nextId) : null;

    var range = document.createRange();
    range.setStartBefore(start);
    if (end && (start.compareDocumentPosition(end) & Node.DOCUMENT_POSITION_FOLLOWING)
            && (start.contains(end) || !start.textContent.trim())) {
        range.setEndBefore(end);
    } else {
        range.setEndAfter(start);
    }

    var first = null;
    textNodesIn(range).forEach(function (text) {
        var span = document.createElement('span');
        span.className = HIGHLIGHT_CLASS;
        span.setAttribute('style', 'color:' + color + ' !important;background-color:' + backgroundColor + ' !important;');
        text.parentNode.insertBefore(span, text);
        span.appendChild(text);
        first = first || span;
    });

    scrollIntoView(first || start);
}

/**
 * Takes every highlight away. The arguments name the highlighted phrase and the settings to fall
 * back to; the highlight is kept apart from both, so removing it is enough.
 */
function removeHighlight(id, nextId, style) {
    $('span.' + HIGHLIGHT_CLASS).each(function () {
        var parent = this.parentNode;
        while (this.firstChild) {
            parent.insertBefore(this.firstChild, this);
        }
        parent.removeChild(this);
        parent.normalize();
    });
}

/**
 * The ids at a point of the page, see idsOf.
 */
function getElementIDAtPoint(x, y) {
    return idsOf(document.elementFromPoint(Number(x), Number(y)));
}

/**
 * The ids of the element and of the elements around it, innermost first, joined by ID_SEPARATOR;
 * null when none has an id.
 */
function idsOf(element) {
    var ids = [];
    for (var e = element; e && e !== document.documentElement; e = e.parentElement) {
        if (e.id) {
            ids.push(e.id);
        }
    }
    return ids.length ? ids.join(ID_SEPARATOR) : null;
}

function styleElement(id) {
    var style = document.getElementById(id);
    if (!style) {
        style = document.createElement('style');
        style.id = id;
        (document.head || document.documentElement).appendChild(style);
    }
    return style;
}

/**
 * The text nodes with more than white space that lie in the range.
 */
function textNodesIn(range) {
    var root = range.commonAncestorContainer;
    if (root.nodeType === Node.TEXT_NODE) {
        root = root.parentNode;
    }
    var walker = document.createTreeWalker(root, NodeFilter.SHOW_TEXT, null, false);
    var nodes = [];
    while (walker.nextNode()) {
        var node = walker.currentNode;
        if (range.intersectsNode(node) && node.nodeValue.trim()) {
            nodes.push(node);
        }
    }
    return nodes;
}

/**
 * The app scrolls the web view in device pixels; a phrase already in view is left where it is,
 * one out of view is brought to a third of the height.
 */
function scrollIntoView(element) {
    var ratio = window.devicePixelRatio || 1;
    var rect = element.getBoundingClientRect();
    var top = (rect.top + window.pageYOffset) * ratio;
    var bottom = (rect.bottom + window.pageYOffset) * ratio;
    var scrollY = AndroidInterface.getScrollY();
    var height = AndroidInterface.getHeight();

    if (top < scrollY || bottom > scrollY + height) {
        AndroidInterface.scrollTo(Math.max(0, Math.round(top - height / 3)), SCROLL_DURATION);
    }

    var pageHeight = document.documentElement.scrollHeight;
    if (pageHeight > 0) {
        AndroidInterface.setPageProgress(100 * (rect.top + window.pageYOffset) / pageHeight);
    }
}

$(function () {
    // A tap plays from the phrase tapped: the app tries the ids from the innermost out.
    $(document).on('click', function (event) {
        var ids = idsOf(event.target);
        if (ids) {
            AndroidInterface.onNodeSelected(ids);
        }
    });

    AndroidInterface.onJavascriptReady();
});
