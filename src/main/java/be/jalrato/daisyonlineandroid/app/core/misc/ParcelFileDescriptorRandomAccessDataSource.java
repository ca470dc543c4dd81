package be.jalrato.daisyonlineandroid.app.core.misc;

import android.os.ParcelFileDescriptor;

import com.colibrio.core.io.RandomAccessDataSource;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Reads ranges of a downloaded book through its file descriptor. Reads are positional, so they
 * do not move a shared file offset and may come from several threads.
 */
public class ParcelFileDescriptorRandomAccessDataSource implements RandomAccessDataSource {

    private final FileChannel channel;
    private final long size;

    public ParcelFileDescriptorRandomAccessDataSource(ParcelFileDescriptor parcelFileDescriptor, long size) {
        this.channel = new FileInputStream(parcelFileDescriptor.getFileDescriptor()).getChannel();
        this.size = size;
    }

    @Override
    public long getSize() {
        return size;
    }

    /**
     * An end past the size is cut to the size. Example: start 8, end 20 of a 10-byte file gives
     * the last 2 bytes.
     */
    @Override
    public byte[] fetchChunk(long start, long end) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate((int) (Math.min(end, size) - start));
        while (buffer.hasRemaining()) {
            if (channel.read(buffer, start + buffer.position()) < 0) {
                throw new IOException("File ended at " + (start + buffer.position()) + " of " + size);
            }
        }
        return buffer.array();
    }
}
