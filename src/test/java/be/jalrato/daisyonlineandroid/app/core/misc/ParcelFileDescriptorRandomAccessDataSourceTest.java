package be.jalrato.daisyonlineandroid.app.core.misc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.ParcelFileDescriptor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * A downloaded book is read by range through its file descriptor, as the reader opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class ParcelFileDescriptorRandomAccessDataSourceTest {

    @Test
    public void readsRangesInAnyOrderAndStopsAtTheEnd() throws Exception {
        File file = new File(getClass().getResource("/reader/book.epub").toURI());
        byte[] book = Files.readAllBytes(file.toPath());

        // Left open: closing one under Robolectric needs java.io opened to it on Java 17.
        ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        ParcelFileDescriptorRandomAccessDataSource source = new ParcelFileDescriptorRandomAccessDataSource(descriptor, descriptor.getStatSize());

        assertEquals(book.length, source.getSize());
        assertArrayEquals(Arrays.copyOfRange(book, 1000, 1500), source.fetchChunk(1000, 1500));
        assertArrayEquals(Arrays.copyOfRange(book, 0, 30), source.fetchChunk(0, 30));
        // The zip's end record: asked past the end, the last bytes come back.
        assertArrayEquals(Arrays.copyOfRange(book, book.length - 22, book.length), source.fetchChunk(book.length - 22, book.length + 100));
    }
}
