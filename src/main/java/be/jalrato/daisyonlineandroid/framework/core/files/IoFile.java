/*
 * Wraps a java.io.File as an IFile, forwarding each call to it and wrapping any File it gets back
 * in a new IoFile; the Context that the interface passes to the stream methods is not needed here.
 */
package be.jalrato.daisyonlineandroid.framework.core.files;

import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An {@link IFile} on disk, backed by a java.io.File. Two IoFiles are equal when their files are.
 */
public class IoFile implements IFile {

    private final File file;

    public IoFile(File file) {
        this.file = file;
    }

    public IoFile(String path) {
        this(new File(path));
    }

    public IoFile(File parent, String name) {
        this(new File(parent, name));
    }

    public File getFile() {
        return file;
    }

    @Override
    public String getName() {
        return file.getName();
    }

    @Override
    public String getPath() {
        return file.getPath();
    }

    @Override
    public String getExtension() {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // Only the text after the last dot counts: "a.tar.gz" gives "gz", and "README" gives "".
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    @Override
    public String getType() {
        // The extension is lowercased because MimeTypeMap looks up lowercase keys, so "MP3" is
        // found as "mp3".
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtension().toLowerCase());
    }

    @Override
    public Uri getUri() {
        return Uri.fromFile(file);
    }

    @Override
    public boolean exists() {
        return file.exists();
    }

    @Override
    public boolean isFile() {
        return file.isFile();
    }

    @Override
    public boolean isDirectory() {
        return file.isDirectory();
    }

    @Override
    public long length() {
        return file.length();
    }

    @Override
    public boolean mkdirs() {
        return file.mkdirs();
    }

    /**
     * A folder is deleted with everything in it.
     */
    @Override
    public boolean delete() {
        // Children go first since File.delete fails on a folder that is not empty; a plain file
        // lists nothing, and the result reports only this file's own delete.
        for (IFile child : listFiles()) {
            child.delete();
        }
        return file.delete();
    }

    @Override
    public boolean renameTo(String path) {
        return file.renameTo(new File(path));
    }

    @Override
    public IFile[] listFiles() {
        File[] files = file.listFiles();
        // File.listFiles gives null for a plain file or when the folder cannot be read, and that
        // is turned here into an empty array.
        if (files == null) {
            return new IFile[0];
        }
        IFile[] result = new IFile[files.length];
        for (int i = 0; i < files.length; i++) {
            result[i] = new IoFile(files[i]);
        }
        return result;
    }

    @Override
    public IFile findFile(String name) {
        File child = new File(file, name);
        // Returns null, rather than a handle, when nothing exists under the name.
        return child.exists() ? new IoFile(child) : null;
    }

    @Override
    public IFile getParentFile() {
        File parent = file.getParentFile();
        // A path with no parent part gives null here.
        return parent != null ? new IoFile(parent) : null;
    }

    @Override
    public InputStream getInputStream(Context context) throws IOException {
        return new FileInputStream(file);
    }

    @Override
    public OutputStream getOutputStream(Context context) throws IOException {
        return new FileOutputStream(file);
    }

    @Override
    public boolean equals(Object o) {
        // File.equals compares the path names as given, so "a/b" and "./a/b" are not equal.
        return o instanceof IoFile && file.equals(((IoFile) o).file);
    }

    @Override
    public int hashCode() {
        return file.hashCode();
    }
}
