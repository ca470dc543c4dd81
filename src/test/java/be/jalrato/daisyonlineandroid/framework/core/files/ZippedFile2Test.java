/*
 * Builds a small book folder with a file and a subfolder, packs it with
 * ZippedFile2.createNewZipFile under a password, and reads it back through a new ZippedFile2 over
 * an IoFile. All reads go through read(), which drains getInputStream into a UTF-8 string. A wrong
 * password therefore shows up as an IOException while an entry is read, not when the zip is opened
 * or a file is found.
 */
package be.jalrato.daisyonlineandroid.framework.core.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

/**
 * A finished download is packed into a password-protected zip (folders included) and read back
 * through ZippedFile2, as Content does.
 */
public class ZippedFile2Test {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * There are two levels so that listing, nested lookup and parent links can all be checked:
     * ncc.html at the top and cover.jpg inside images.
     */
    private File book() throws IOException {
        File book = folder.newFolder("book");
        File images = new File(book, "images");
        images.mkdir();
        Files.write(new File(book, "ncc.html").toPath(), "<html>ncc</html>".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(images, "cover.jpg").toPath(), "jpeg".getBytes(StandardCharsets.UTF_8));
        return book;
    }

    private static String read(IFile file) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The stream is closed by try-with-resources even when a read throws.
        try (InputStream in = file.getInputStream(null)) {
            byte[] buffer = new byte[1024];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    @Test
    public void zipWithFoldersIsWrittenAndReadBackWithItsPassword() throws IOException {
        File book = book();
        String zipPath = new File(book, "content.zip").getPath();

        // Arguments are evaluated before the call, so book.listFiles() runs before content.zip
        // exists, and the zip is not packed into itself.
        ZippedFile2 created = ZippedFile2.createNewZipFile(zipPath, "secret", Arrays.asList(book.listFiles()));
        assertEquals(zipPath, created.getPath());

        ZippedFile2 zip = new ZippedFile2(new IoFile(zipPath), "secret");
        assertTrue(zip.isDirectory());
        HashSet<String> names = new HashSet<>();
        for (IFile file : zip.listFiles()) {
            names.add(file.getName());
        }
        // Only the top-level entries are listed: the subfolder appears as images, without its
        // file.
        assertEquals(new HashSet<>(Arrays.asList("ncc.html", "images")), names);

        assertEquals("<html>ncc</html>", read(zip.findFile("ncc.html")));
        IFile images = zip.findFile("images");
        assertTrue(images.isDirectory());
        IFile cover = images.findFile("cover.jpg");
        assertTrue(cover.isFile());
        assertEquals("jpeg", read(cover));
        assertEquals("images", cover.getParentFile().getName());
        // A name is also found in the subfolders.
        assertEquals("jpeg", read(zip.findFile("cover.jpg")));
    }

    @Test
    public void zipCannotBeReadWithAnotherPassword() throws IOException {
        File book = book();
        String zipPath = new File(folder.getRoot(), "content.zip").getPath();
        ZippedFile2.createNewZipFile(zipPath, "secret", Arrays.asList(book.listFiles()));

        // Finding the entry works with the wrong password; only reading it throws.
        IFile ncc = new ZippedFile2(new IoFile(zipPath), "wrong").findFile("ncc.html");
        assertThrows(IOException.class, () -> read(ncc));
    }
}
