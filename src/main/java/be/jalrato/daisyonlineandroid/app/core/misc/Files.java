package be.jalrato.daisyonlineandroid.app.core.misc;

import android.webkit.MimeTypeMap;

import be.jalrato.daisyonlineandroid.framework.core.files.IFile;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Files.
 */
public class Files {

    /**
     * Callback that changes the buffered text in place before it is written or returned.
     */
    public interface Editor {

        void edit(StringBuilder data);

    }

    /**
     * Charset name taken once, when the class loads, from the platform default.
     */
    private static final String DEFAULT_ENCODING = Charset.defaultCharset().name();

    /**
     * Read the data from the input stream, a file, and write the data back to the given file.
     *
     * @param inputStream
     *            the input stream.
     * @param output
     *            the file to write to.
     *
     * @throws IOException
     *             if the input stream could not be written.
     */
    public static void write(final InputStream inputStream, final File output) throws IOException {
        write(inputStream, output, DEFAULT_ENCODING);
    }

    /**
     * Read the data from the input stream, a file, and write the data back to the given file.
     *
     * @param inputStream
     *            the input stream.
     * @param output
     *            the file to write to.
     * @param editor
     *            the editor that edits the file data.
     *
     * @throws IOException
     *             if the input stream could not be written.
     */
    public static void write(final InputStream inputStream, final File output, final Editor editor) throws IOException {
        write(inputStream, output, DEFAULT_ENCODING, editor);
    }

    /**
     * Read the data from the input stream, a file, and write the data back to the given file.
     *
     * @param inputStream
     *            the input stream.
     * @param output
     *            the file to write to.
     * @param encoding
     *            the output encoding.
     *
     * @throws IOException
     *             if the input stream could not be written.
     */
    public static void write(final InputStream inputStream, final File output, final String encoding) throws IOException {
        write(inputStream, output, encoding, null);
    }

    /**
     * Read the data from the input stream, a file, and write the data back to the given file.
     *
     * @param inputStream
     *            the input stream.
     * @param output
     *            the file to write to.
     * @param encoding
     *            the output encoding.
     * @param editor
     *            the editor that edits the file data.
     *
     * @throws IOException
     *             if the input stream could not be written.
     */
    public static void write(final InputStream inputStream, final File output, final String encoding, final Editor editor) throws IOException {
        // Buffer the file data.
        final StringBuilder data = new StringBuilder();
        // The whole input is read and closed before the output is opened. Opening a
        // FileOutputStream truncates the file, so this order is what lets edit() rewrite a file
        // onto itself. The reader decodes with the platform default charset; the encoding argument
        // applies only to the writer.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
            for (String str; (str = reader.readLine()) != null; ) {
                // Every line gets a "\n" terminator, so "\r\n" endings become "\n" and a final
                // newline is added if the input lacked one.
                data.append(str).append("\n");
            }
        }

        // The editor runs before the output file is opened and truncated, so if it throws,
        // the file is left untouched.
        if (editor != null) {
            // Edit the file data.
            editor.edit(data);
        }

        // Create the file if it does not yet exist.
        create(output);

        // Write the file data back to the new file.
        try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(output), encoding))) {
            writer.write(data.toString());
        }
    }

    /**
     * Copy the contents of the source to the given destination.
     *
     * @param source
     *            the source file.
     * @param destination
     *            the destination file.
     *
     * @throws IOException
     *             if the file could not be copied.
     */
    public static void copy(final File source, final File destination) throws IOException {
        // Raw byte copy with no decoding or line-ending changes. Source and destination must
        // differ: opening the destination truncates it before anything is read.
        try (InputStream in = new BufferedInputStream(new FileInputStream(source)); OutputStream out = new BufferedOutputStream(new FileOutputStream(destination))) {
            final byte[] buf = new byte[1024];
            for (int len; (len = in.read(buf)) > 0; ) {
                out.write(buf, 0, len);
                out.flush();
            }
        }
    }

    /**
     * Copy the contents of the source to the given destination.
     *
     * @param source
     *            the source file.
     * @param destination
     *            the destination file.
     * @param editor
     *            the editor that edits the file data.
     *
     * @throws IOException
     *             if the file could not be copied.
     */
    public static void copy(final File source, final File destination, final Editor editor) throws IOException {
        copy(source, destination, DEFAULT_ENCODING, editor);
    }

    /**
     * Copy the contents of the source to the given destination.
     *
     * @param source
     *            the source file.
     * @param destination
     *            the destination file.
     * @param encoding
     *            the output encoding.
     *
     * @throws IOException
     *             if the file could not be copied.
     */
    public static void copy(final File source, final File destination, final String encoding) throws IOException {
        copy(source, destination, encoding, null);
    }

    /**
     * Copy the contents of the source to the given destination.
     *
     * @param source
     *            the source file.
     * @param destination
     *            the destination file.
     * @param encoding
     *            the output encoding.
     * @param editor
     *            the editor that edits the file data.
     *
     * @throws IOException
     *             if the file could not be copied.
     */
    public static void copy(final File source, final File destination, final String encoding, final Editor editor) throws IOException {
        // write also closes this stream through its reader. A second close of a FileInputStream
        // has no effect.
        try (InputStream inputStream = new FileInputStream(source)) {
            write(inputStream, destination, encoding, editor);
        }
    }

    /**
     * Open the given file and write the data back to the given file.
     *
     * @param file
     *            the file to edit.
     * @param editor
     *            the editor that edits the file data.
     *
     * @throws IOException
     *             if the file could not be written.
     */
    public static void edit(final File file, final Editor editor) throws IOException {
        edit(file, DEFAULT_ENCODING, editor);
    }

    /**
     * Open the given file and write the data back to the given file.
     *
     * @param file
     *            the file to edit.
     * @param encoding
     *            the output encoding.
     * @param editor
     *            the editor that edits the file data.
     *
     * @throws IOException
     *             if the file could not be written.
     */
    public static void edit(final File file, final String encoding, final Editor editor) throws IOException {
        // Works in place only because write buffers the whole file before truncating it.
        copy(file, file, encoding, editor);
    }

    /**
     * Create the given file if it does not yet exist.
     *
     * @param file
     *            the file to create.
     *
     * @throws IOException
     *             if the file could not be created.
     */
    public static void create(final File file) throws IOException {
        // Does nothing if the path already exists. Otherwise missing parent folders are made
        // first, so createNewFile can succeed.
        if (!file.exists()) {
            if (file.isDirectory()) {
                file.mkdirs();
            } else {
                File parentFile = file.getParentFile();
                if (parentFile != null) {
                    parentFile.mkdirs();
                }
                file.createNewFile();
            }
        }
    }

    /**
     * Delete the file and all the files in it.
     *
     * @param folder
     *            the folder.
     */
    public static void delete(final File folder) {
        // Deletes only direct children. A non-empty subfolder is not removed, and deleting the
        // folder itself then fails as well. Use deleteRecursive for nested trees.
        if ((folder != null) && folder.exists()) {
            final File[] files = folder.listFiles();
            if (files != null) {
                for (final File f : files) {
                    f.delete();
                }
            }

            folder.delete();
        }
    }

    /**
     * Recursively delete all files inside the folder and its subfolders and, if the selected boolean is true, the folders themselves.
     *
     * @param folder
     *            the folder.
     * @param recursive
     *            if true, also remove the folder and its subfolders, else only remove the files.
     */
    public static void deleteRecursive(final File folder, final boolean recursive) {
        deleteRecursive(folder, recursive, null);
    }

    /**
     * Recursively delete all files that match the given mime type inside the folder and its subfolders and, if the selected boolean is true, the folders themselves.
     *
     * @param folder
     *            the folder.
     * @param recursive
     *            if true, also remove the folder and its subfolders, else only remove the files.
     * @param mime
     *            the mime to remove.
     */
    public static void deleteRecursive(final File folder, final boolean recursive, final String mime) {
        // Subfolders are always descended into, whatever recursive is; recursive only decides
        // whether each folder itself is deleted after its files.
        if (folder != null) {
            final File[] files = folder.listFiles();
            if (files != null) {
                for (final File f : files) {
                    if (f.isDirectory()) {
                        deleteRecursive(f, recursive, mime);
                    } else {
                        if (mime != null) {
                            // The type comes from the file extension, not the content. Matching is
                            // a case-insensitive substring test, so "image" matches "image/png".
                            // Files with no known type are kept.
                            final int dot = f.getName().lastIndexOf('.');
                            final String ext = (dot >= 0) ? f.getName().substring(dot + 1) : "";
                            final String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
                            if ((type != null) && type.toLowerCase().contains(mime.toLowerCase())) {
                                f.delete();
                            }
                        } else {
                            f.delete();
                        }
                    }
                }
            }

            // A folder is removed only when it is empty. With a mime filter, folders that still
            // hold non-matching files remain.
            if (recursive) {
                folder.delete();
            }
        }
    }

    /**
     * List all non-folder files in a folder.
     *
     * @param folder
     *            the folder to list files of.
     *
     * @return the list of files.
     */
    public static List<IFile> listFilesRecursive(final IFile folder) {
        // Folders contribute only their files, at any depth. A non-folder argument yields a
        // one-element list containing itself.
        final List<IFile> files = new ArrayList<>();
        if (folder.isDirectory()) {
            for (final IFile file : folder.listFiles()) {
                files.addAll(listFilesRecursive(file));
            }
        } else {
            files.add(folder);
        }

        return files;
    }

    /**
     * List all non-folder files in a folder.
     *
     * @param folder
     *            the folder to list files of.
     * @param filter
     *            the filter to accept files.
     *
     * @return the list of files.
     */
    public static List<File> listFilesRecursive(final File folder, final FileFilter filter) {
        // The filter is applied to files only, never to folders. A folder whose listing comes back
        // null is skipped.
        final List<File> files = new ArrayList<>();
        if (folder.isDirectory()) {
            final File[] found = folder.listFiles();
            if (found != null) {
                for (final File file : found) {
                    files.addAll(listFilesRecursive(file, filter));
                }
            }
        } else if (filter.accept(folder)) {
            files.add(folder);
        }

        return files;
    }

    /**
     * Get the file data.
     *
     * @param inputStream
     *            the input stream.
     * @param encoding
     *            the charset name of the supplied input stream.
     *
     * @return the file data.
     *
     * @throws IOException
     *             if the file could not be read.
     */
    public static StringBuilder getFileData(final InputStream inputStream, final String encoding) throws IOException {
        final StringBuilder data = new StringBuilder();
        // 0x4000 = 16384 chars per read.
        final char[] buffer = new char[0x4000];

        // Unlike write, this decodes with the given encoding.
        try (InputStreamReader reader = new InputStreamReader(inputStream, encoding)) {
            int amount;
            // Reading ends at -1. Full chunks are appended whole; shorter reads are appended char
            // by char up to amount.
            while ((amount = reader.read(buffer, 0, buffer.length)) >= 0) {
                if (amount == buffer.length) {
                    data.append(buffer);
                } else {
                    for (int i = 0; i < amount; ++i) {
                        data.append(buffer[i]);
                    }
                }
            }
        }

        return data;
    }

    /**
     * Get the edited file data.
     *
     * @param inputStream
     *            the input stream.
     * @param encoding
     *            the charset name of the supplied input stream.
     * @param editor
     *            the editor that edits the file data.
     *
     * @return the edited file data.
     *
     * @throws IOException
     *             if the file could not be read.
     */
    public static String getEditedFileData(final InputStream inputStream, final String encoding, final Files.Editor editor) throws IOException {
        // Unlike write, the editor here must be non-null.
        final StringBuilder data = getFileData(inputStream, encoding);
        editor.edit(data);

        return data.toString();
    }

}
