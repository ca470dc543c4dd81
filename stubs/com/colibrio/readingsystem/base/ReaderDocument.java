/*
 * Stand-in for the Colibrio reading system (com.colibrio), which no registry serves: one document
 * of a publication: an EPUB spine item with its parsed XHTML and text blocks, or one PDF page.
 */
package com.colibrio.readingsystem.base;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.util.List;

public class ReaderDocument {

    final ReaderPublication publication;
    final int index;
    final String path;
    /**
     * Null for a PDF page.
     */
    final Document document;
    final List<Element> blocks;

    ReaderDocument(ReaderPublication publication, int index, String path, Document document, List<Element> blocks) {
        this.publication = publication;
        this.index = index;
        this.path = path;
        this.document = document;
        this.blocks = blocks;
    }
}
