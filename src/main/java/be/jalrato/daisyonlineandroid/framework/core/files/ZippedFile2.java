package be.jalrato.daisyonlineandroid.framework.core.files;

import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A password-protected zip seen as a read-only folder. The zip itself is the root folder; the
 * files and folders inside it are ZippedFile2s too, named by their entry path ("" for the root,
 * "dir/" for a folder, "dir/a.html" for a file). Their path is the zip's path followed by the
 * entry path, and they have no Uri: they are read through getInputStream.
 */
public class ZippedFile2 implements IFile {

    private final IFile file;
    private final ZipFile zipFile;
    private final List<FileHeader> headers;
    private final String entry;

    /**
     * Opens the zip with the password, or without one when it is null. Fails when the file is not
     * a zip.
     */
    public ZippedFile2(IFile file, String password) throws IOException {
        this.file = file;
        this.zipFile = new ZipFile(file.getPath(), password != null ? password.toCharArray() : null);
        this.headers = zipFile.getFileHeaders();
        this.entry = "";
    }

    private ZippedFile2(ZippedFile2 root, String entry) {
        this.file = root.file;
        this.zipFile = root.zipFile;
        this.headers = root.headers;
        this.entry = entry;
    }

    /**
     * Packs the files into a zip encrypted with the password. A folder is packed with everything
     * in it, under its own name.
     */
    public static ZippedFile2 createNewZipFile(String zipPath, String password, List<File> files) throws IOException {
        ZipFile zipFile = new ZipFile(zipPath, password.toCharArray());
        ZipParameters parameters = new ZipParameters();
        parameters.setEncryptFiles(true);
        parameters.setEncryptionMethod(EncryptionMethod.AES);

        for (File f : files) {
            if (f.isDirectory()) {
                zipFile.addFolder(f, parameters);
            } else {
                zipFile.addFile(f, parameters);
            }
        }
        return new ZippedFile2(new IoFile(zipPath), password);
    }

    private boolean isRoot() {
        return entry.isEmpty();
    }

    /**
     * The entry without the slash that ends a folder's name.
     */
    private String entryPath() {
        return entry.endsWith("/") ? entry.substring(0, entry.length() - 1) : entry;
    }

    @Override
    public String getName() {
        if (isRoot()) {
            return file.getName();
        }
        String path = entryPath();
        return path.substring(path.lastIndexOf('/') + 1);
    }

    @Override
    public String getPath() {
        if (isRoot()) {
            return file.getPath();
        }
        return file.getPath() + "/" + entryPath();
    }

    @Override
    public String getExtension() {
        String name = getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    @Override
    public String getType() {
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtension().toLowerCase());
    }

    @Override
    public Uri getUri() {
        return Uri.EMPTY;
    }

    @Override
    public boolean exists() {
        if (isRoot()) {
            return file.exists();
        }
        for (FileHeader header : headers) {
            String name = header.getFileName();
            if (isDirectory() ? name.startsWith(entry) : name.equals(entry)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isFile() {
        return !isDirectory() && exists();
    }

    @Override
    public boolean isDirectory() {
        return isRoot() || entry.endsWith("/");
    }

    @Override
    public long length() {
        FileHeader header = getHeader();
        return header != null ? header.getUncompressedSize() : 0;
    }

    /**
     * The zip is read-only: no folders are made.
     */
    @Override
    public boolean mkdirs() {
        return false;
    }

    /**
     * Deleting the root deletes the zip; entries cannot be deleted.
     */
    @Override
    public boolean delete() {
        return isRoot() && file.delete();
    }

    @Override
    public boolean renameTo(String path) {
        return false;
    }

    /**
     * Folders are also found when the zip holds only the files inside them.
     */
    @Override
    public IFile[] listFiles() {
        Set<String> children = new LinkedHashSet<>();
        if (isDirectory()) {
            for (FileHeader header : headers) {
                String name = header.getFileName();
                if (name.startsWith(entry) && name.length() > entry.length()) {
                    int slash = name.indexOf('/', entry.length());
                    children.add(slash < 0 ? name : name.substring(0, slash + 1));
                }
            }
        }
        List<IFile> files = new ArrayList<>();
        for (String child : children) {
            files.add(new ZippedFile2(this, child));
        }
        return files.toArray(new IFile[0]);
    }

    /**
     * Looks among the direct children first, then deeper in the subfolders, so that for example
     * "container.xml" is found in META-INF of an EPUB.
     */
    @Override
    public IFile findFile(String name) {
        IFile[] children = listFiles();
        for (IFile child : children) {
            if (child.getName().equals(name)) {
                return child;
            }
        }
        for (IFile child : children) {
            if (child.isDirectory()) {
                IFile found = child.findFile(name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The parent of a top-level entry is the zip; the parent of the zip is its folder on disk.
     */
    @Override
    public IFile getParentFile() {
        if (isRoot()) {
            return file.getParentFile();
        }
        String path = entryPath();
        return new ZippedFile2(this, path.substring(0, path.lastIndexOf('/') + 1));
    }

    /**
     * The stream decrypts the entry with the zip's password; a wrong password fails here. The
     * ZipFile is shared by all entries and keeps a list of the streams it opened, so opening is
     * serialised (the player and the reader read the same book from different threads).
     */
    @Override
    public InputStream getInputStream(Context context) throws IOException {
        FileHeader header = getHeader();
        if (header == null || isDirectory()) {
            throw new IOException("Not a file in the zip: " + getPath());
        }
        synchronized (zipFile) {
            return zipFile.getInputStream(header);
        }
    }

    @Override
    public OutputStream getOutputStream(Context context) throws IOException {
        throw new IOException("The zip is read-only: " + getPath());
    }

    private FileHeader getHeader() {
        for (FileHeader header : headers) {
            if (header.getFileName().equals(entry)) {
                return header;
            }
        }
        return null;
    }
}
