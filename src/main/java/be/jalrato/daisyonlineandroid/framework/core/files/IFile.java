package be.jalrato.daisyonlineandroid.framework.core.files;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A file or folder, either on disk ({@link IoFile}) or inside a zip ({@link ZippedFile2}).
 */
public interface IFile {

    String getName();

    String getPath();

    /**
     * The part of the name after its last dot, or "" when there is none.
     */
    String getExtension();

    /**
     * The MIME type guessed from the extension, or null when unknown.
     */
    String getType();

    /**
     * A Uri that other components can read the file from directly, or Uri.EMPTY when the file can
     * only be read through getInputStream.
     */
    Uri getUri();

    boolean exists();

    boolean isFile();

    boolean isDirectory();

    long length();

    boolean mkdirs();

    boolean delete();

    boolean renameTo(String path);

    /**
     * The files and folders directly inside this folder; empty for a file.
     */
    IFile[] listFiles();

    /**
     * The file or folder with this name inside this folder, or null.
     */
    IFile findFile(String name);

    IFile getParentFile();

    InputStream getInputStream(Context context) throws IOException;

    OutputStream getOutputStream(Context context) throws IOException;
}
