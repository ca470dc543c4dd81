/*
 * Stand-in for the Colibrio reading system (com.colibrio), which no registry serves: the pages of
 * the reader view (one per document) and the page in view.
 */
package com.colibrio.readingsystem.base;

public class PageProgressionTimeline {

    private final int pageIndex;
    private final int totalNumberOfPages;

    PageProgressionTimeline(int pageIndex, int totalNumberOfPages) {
        this.pageIndex = pageIndex;
        this.totalNumberOfPages = totalNumberOfPages;
    }

    public Range getVisibleTimelineRange() {
        return new Range(new Position(pageIndex));
    }

    public int getTotalNumberOfPages() {
        return totalNumberOfPages;
    }

    public static class Range {

        private final Position end;

        Range(Position end) {
            this.end = end;
        }

        public Position getEnd() {
            return end;
        }
    }

    public static class Position {

        private final int pageIndex;

        Position(int pageIndex) {
            this.pageIndex = pageIndex;
        }

        public int getPageIndex() {
            return pageIndex;
        }
    }
}
