/*
 * Stand-in for the Colibrio reading system (com.colibrio), which no registry serves: finds text
 * in a publication's documents.
 */
package com.colibrio.readingsystem.base;

import org.jsoup.nodes.Element;

import java.util.ArrayList;
import java.util.List;

public class ReaderDocumentSearch {

    /**
     * Looks for the text in the text blocks of the documents, ignoring case. Each hit gives the
     * location of its block and the text around it, up to 40 characters on each side.
     */
    public List<SearchResultItem> search(String text, List<ReaderDocument> documents) {
        List<SearchResultItem> results = new ArrayList<>();
        for (ReaderDocument document : documents) {
            for (Element block : document.blocks) {
                String value = ReaderPublication.blockText(block);
                for (int i = 0; !text.isEmpty() && i + text.length() <= value.length(); i++) {
                    if (value.regionMatches(true, i, text, 0, text.length())) {
                        results.add(new SearchResultItem(new ReaderPublication.Position(document, block).locator(),
                                value.substring(Math.max(0, i - 40), Math.min(value.length(), i + text.length() + 40))));
                        i += text.length() - 1;
                    }
                }
            }
        }
        return results;
    }
}
