package be.jalrato.daisyonlineandroid.app.core.misc;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Zip helpers.
 */
public class ZipUtil {

    /**
     * Unpacks every entry of the zip file into the target directory, keeping the folders of the
     * zip and overwriting files already there. Entries that would land outside the target
     * directory make the unpacking fail.
     */
    public static void unpackZip(String zipPath, File targetDir) throws IOException {
        String targetPath = targetDir.getCanonicalPath() + File.separator;

        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath))) {
            byte[] buffer = new byte[8192];
            ZipEntry entry;

            while ((entry = zip.getNextEntry()) != null) {
                File file = new File(targetDir, entry.getName());

                if (!file.getCanonicalPath().startsWith(targetPath)) {
                    throw new IOException("Zip entry outside the target directory: " + entry.getName());
                }

                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    file.getParentFile().mkdirs();
                    try (OutputStream out = new FileOutputStream(file)) {
                        int length;
                        while ((length = zip.read(buffer)) > 0) {
                            out.write(buffer, 0, length);
                        }
                    }
                }
            }
        }
    }
}
