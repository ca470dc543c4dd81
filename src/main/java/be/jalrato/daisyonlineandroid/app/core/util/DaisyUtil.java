/*
 * Turns a DAISY dtbook XML file into an HTML file and caches it under the temp HTML directory.
 * getHTMLDataSynchronous reads the declared encoding, maps the source path to its cache path and
 * runs convertToXhtml while blocking. Conversion makes two passes over the source: the first
 * records the line on which each tag replacement applies, and the second rewrites the lines and
 * writes them in the same encoding. An existing output file is reused as it is, so each source is
 * converted once.
 */
package be.jalrato.daisyonlineandroid.app.core.util;

import android.content.Context;
import android.text.TextUtils;

import be.jalrato.daisyonlineandroid.app.core.Constant;
import be.jalrato.daisyonlineandroid.app.core.misc.Storage;
import be.jalrato.daisyonlineandroid.app.core.misc.Xml;
import be.jalrato.daisyonlineandroid.framework.core.files.IFile;
import be.jalrato.daisyonlineandroid.framework.core.files.IoFile;

import io.reactivex.Single;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;
import java.util.List;

public class DaisyUtil {
    /**
     * Script tags for Constant.SCRIPTS. They are built once when the class loads and inserted
     * before the closing head tag of every converted document.
     */
    private static final String scriptTags = buildScriptTags(
            Storage.getInstance().getJavascriptDir(), Constant.SCRIPTS
    );

    public static IFile getHTMLDataSynchronous(Context context, IFile rootDirFile) {
        String encoding = getEncoding(context, rootDirFile);
        return getHtml(context, rootDirFile, encoding);
    }

    /**
     * Mirrors a content-cache path into the temp HTML directory and appends suffix. For example,
     * <content cache>/book/a.xml with ".html" gives <temp html>/book/a.xml.html, and its parent
     * folders are created. For anything that is not a file, it returns the cache directory itself.
     */
    public static IFile getCachedFile(IFile file, String suffix) {
        IFile cachedFile;
        if (file.isFile()) {
            cachedFile = new IoFile(
                    file.getPath()
                            .replaceFirst(
                                    Storage.getInstance().getContentCacheDir().getPath(),
                                    Storage.getInstance().getTempHtmlDir().getPath()
                            ) + (suffix == null ? "" : suffix)
            );
            if (cachedFile.getParentFile() != null)
                //noinspection ResultOfMethodCallIgnored
                cachedFile.getParentFile().mkdirs();
        } else {
            cachedFile = new IoFile(Storage.getInstance().getCacheDir());
        }
        return cachedFile;
    }

    /**
     * Falls back to UTF-8 when the stream cannot be opened or read.
     */
    public static String getEncoding(Context context, IFile file) {
        try (InputStream inputStream = file.getInputStream(context)) {
            return Xml.getEncoding(inputStream);
        } catch (java.io.IOException e) {
            e.printStackTrace();
            return "UTF-8";
        }
    }

    public static IFile getHtml(Context context, IFile rootDirFile, String encoding) {
        IFile file = getCachedFile(rootDirFile, ".html");
        // blockingGet waits for the conversion and rethrows any error it emits. The returned file
        // is the cache path, whether it was just written or already existed.
        convertToXhtml(context, rootDirFile, file, encoding).blockingGet();
        return file;
    }

    private static Single<Boolean> convertToXhtml(Context context, IFile rootDirFile, IFile file, String encoding) {
        return Single.create(emitter -> {
            // A file already at the target counts as a finished conversion, which is why a failed
            // write deletes its partial output below.
            if (file.exists()) {
                emitter.onSuccess(true);
                return;
            }

            // A FIRST entry applies only on the first line that holds its pattern, a LAST entry
            // only on the last such line, and an ANY entry on every such line. Each call changes
            // one occurrence per line through replaceFirst, and later entries see the text already
            // changed by earlier ones.
            List<Replacement> replacements = new ArrayList<>();
            replacements.add(new Replacement("<!DOCTYPE dtbook", "<!DOCTYPE html", ReplacementIndex.FIRST));
            replacements.add(new Replacement("<dtbook", "<html", ReplacementIndex.FIRST));
            replacements.add(new Replacement("</dtbook>", "</html>", ReplacementIndex.LAST));
            replacements.add(new Replacement("<book>", "<body><book>", ReplacementIndex.FIRST));
            replacements.add(new Replacement("</book>", "</book></body>", ReplacementIndex.LAST));
            replacements.add(new Replacement("</head>", scriptTags + "</head>", ReplacementIndex.FIRST));
            replacements.add(new Replacement("<caption", "<jcaption", ReplacementIndex.ANY));
            replacements.add(new Replacement("</caption>", "</jcaption>", ReplacementIndex.ANY));
            replacements.add(new Replacement("<a ", "<p ", ReplacementIndex.ANY));
            replacements.add(new Replacement("<a>", "<p>", ReplacementIndex.ANY));
            replacements.add(new Replacement("</a>", "</p>", ReplacementIndex.ANY));

            int index = 0;
            try (BufferedReader readerFirstRun = new BufferedReader(new InputStreamReader(rootDirFile.getInputStream(context), encoding))) {
                String line = readerFirstRun.readLine();
                while (line != null && !emitter.isDisposed()) {
                    for (Replacement replacement : replacements) {
                        replacement.updateIndex(line, index);
                    }

                    index++;
                    line = readerFirstRun.readLine();
                }
            } catch (java.io.IOException e) {
                emitter.onError(e);
                return;
            }

            // REPORT makes any character the target encoding cannot hold raise an IOException
            // instead of being replaced, which leads to the delete-and-error path below.
            CharsetEncoder encoder = Charset.forName(encoding).newEncoder();
            encoder.onMalformedInput(CodingErrorAction.REPORT);
            encoder.onUnmappableCharacter(CodingErrorAction.REPORT);

            try (BufferedReader readerSecondRun = new BufferedReader(new InputStreamReader(rootDirFile.getInputStream(context), Charset.forName(encoding).newDecoder()));
                 BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(file.getOutputStream(context), encoder))) {

                // Line numbers restart at zero so they match the indices stored in the first pass.
                index = 0;

                String line = readerSecondRun.readLine();
                while (line != null && !emitter.isDisposed()) {
                    for (Replacement replacement : replacements) {
                        String newLine = replacement.execute(line, index);
                        // execute returns null when a replacement does not apply, and isEmpty
                        // treats null as empty, so the line is kept as it was.
                        if (!TextUtils.isEmpty(newLine)) {
                            line = newLine;
                        }
                    }

                    if (!TextUtils.isEmpty(line)) {
                        line += '\n';
                    }
                    writer.write(line);

                    index++;
                    line = readerSecondRun.readLine();
                    if (line != null)
                        writer.newLine();
                }
                writer.flush();
            } catch (java.io.IOException e) {
                //noinspection ResultOfMethodCallIgnored
                file.delete();
                emitter.onError(e);
                return;
            }

            emitter.onSuccess(true);
        });
    }

    /**
     * Builds one script element per name, with src set to that file's path under javascriptDir,
     * each followed by a newline.
     */
    private static String buildScriptTags(File javascriptDir, String... scripts) {
        StringBuilder builder = new StringBuilder();
        for (String script : scripts) {
            File filePath = new File(javascriptDir, script);
            builder.append("<script src=\"").append(filePath).append("\"></script>\n");
        }
        return builder.toString();
    }

    private enum ReplacementIndex {
        FIRST,
        LAST,
        ANY
    }

    private static class Replacement {
        private final String initialString;
        private final String replacementString;
        private final ReplacementIndex replacementIndex;
        /**
         * -1 means the pattern was not seen in the first pass. Since line indices start at 0, a
         * FIRST or LAST entry left at -1 never applies.
         */
        private int index = -1;

        public Replacement(String initialString, String replacementString, ReplacementIndex replacementIndex) {
            this.initialString = initialString;
            this.replacementString = replacementString;
            this.replacementIndex = replacementIndex;
        }

        public boolean updateIndex(String line, int lineIndex) {
            // A FIRST entry stops updating after its first match, while LAST and ANY entries keep
            // moving to later matching lines, so a LAST entry ends on the final one.
            if (index != -1 && replacementIndex == ReplacementIndex.FIRST) return false;

            if (line.contains(initialString)) {
                index = lineIndex;
                return true;
            }

            return false;
        }

        public String execute(String line, int lineIndex) {
            // An ANY entry ignores the stored index and applies on every line that contains the
            // pattern.
            if ((lineIndex == index || replacementIndex == ReplacementIndex.ANY) && line.contains(initialString)) {
                return line.replaceFirst(initialString, replacementString);
            }

            return null;
        }
    }
}
