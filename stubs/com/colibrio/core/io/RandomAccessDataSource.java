/*
 * Stand-in for the Colibrio reading system (com.colibrio), which no registry serves: the bytes of
 * a publication, read by range.
 */
package com.colibrio.core.io;

import java.io.IOException;

public interface RandomAccessDataSource {

    long getSize();

    /**
     * Returns the bytes from start (inclusive) to end (exclusive); an end past the size is cut to
     * the size.
     */
    byte[] fetchChunk(long start, long end) throws IOException;
}
