/*
 * Stand-in for the Colibrio reading system (com.colibrio), which no registry serves: reads the
 * entries of a zip (an EPUB) by range from a data source: the central directory once, then each
 * entry on demand (stored or deflated, no zip64).
 */
package com.colibrio.core.io.resourceprovider.zip;

import com.colibrio.core.io.RandomAccessDataSource;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class ZipResourceProvider {

    private static final int END_OF_CENTRAL_DIRECTORY = 0x06054b50;

    private final RandomAccessDataSource source;
    /**
     * Entry name to {local header offset, compressed size, method}.
     */
    private final Map<String, long[]> entries = new HashMap<>();

    public ZipResourceProvider(RandomAccessDataSource source) throws IOException {
        this.source = source;
        long size = source.getSize();
        // The end record is 22 bytes plus a comment of up to 65535 bytes.
        long tailStart = Math.max(0, size - 22 - 65535);
        byte[] tail = source.fetchChunk(tailStart, size);
        int end = tail.length - 22;
        while (end >= 0 && le32(tail, end) != END_OF_CENTRAL_DIRECTORY) {
            end--;
        }
        if (end < 0) {
            throw new IOException("Not a zip file");
        }
        int count = le16(tail, end + 10);
        long directoryOffset = le32(tail, end + 16);
        byte[] directory = source.fetchChunk(directoryOffset, directoryOffset + le32(tail, end + 12));
        int p = 0;
        for (int i = 0; i < count; i++) {
            int nameLength = le16(directory, p + 28);
            String name = new String(directory, p + 46, nameLength, StandardCharsets.UTF_8);
            entries.put(name, new long[]{le32(directory, p + 42), le32(directory, p + 20), le16(directory, p + 10)});
            p += 46 + nameLength + le16(directory, p + 30) + le16(directory, p + 32);
        }
    }

    public boolean contains(String path) {
        return entries.containsKey(path);
    }

    public byte[] getBytes(String path) throws IOException {
        long[] entry = entries.get(path);
        if (entry == null) {
            throw new FileNotFoundException(path);
        }
        byte[] header = source.fetchChunk(entry[0], entry[0] + 30);
        long start = entry[0] + 30 + le16(header, 26) + le16(header, 28);
        byte[] data = source.fetchChunk(start, start + entry[1]);
        if (entry[2] == 0) {
            return data;
        }
        Inflater inflater = new Inflater(true);
        inflater.setInput(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buffer);
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    throw new IOException("Truncated zip entry " + path);
                }
                out.write(buffer, 0, n);
            }
        } catch (DataFormatException e) {
            throw new IOException(e);
        } finally {
            inflater.end();
        }
        return out.toByteArray();
    }

    public String getText(String path) throws IOException {
        return new String(getBytes(path), StandardCharsets.UTF_8);
    }

    private static int le16(byte[] b, int i) {
        return (b[i] & 0xff) | (b[i + 1] & 0xff) << 8;
    }

    private static long le32(byte[] b, int i) {
        return le16(b, i) | (long) le16(b, i + 2) << 16;
    }
}
