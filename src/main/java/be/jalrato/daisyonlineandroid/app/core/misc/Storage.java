package be.jalrato.daisyonlineandroid.app.core.misc;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The app's folders and files. initialize must run first, from the application's onCreate.
 */
public class Storage {

    /**
     * The device's public download folder.
     */
    public static final File DOWNLOADS = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

    private static final Storage instance = new Storage();

    public static Storage getInstance() {
        return instance;
    }

    private File filesDir;
    private File cacheDir;
    private File externalFilesDir;
    private File obbDir;
    private String packageName;

    private Storage() {
    }

    /**
     * Also creates the script, text-to-speech and content cache folders, which callers write or
     * move into without creating them.
     */
    public void initialize(Context context) {
        this.filesDir = context.getFilesDir();
        this.cacheDir = context.getCacheDir();
        this.externalFilesDir = context.getExternalFilesDir(null);
        this.obbDir = context.getObbDir();
        this.packageName = context.getPackageName();

        getJavascriptDir().mkdirs();
        getTtsTempFile().mkdirs();
        getContentCacheDir().mkdirs();
    }

    /**
     * Books opened from the server, one folder each. The download folder sits beside it, so a
     * book's downloaded folder is found by swapping the two folder names in its path.
     */
    public File getContentCacheDir() {
        return new File(filesDir, "content_cache");
    }

    /**
     * Books downloaded for offline reading, in folders named as in the cache folder.
     */
    public File getContentDownloadDir() {
        return new File(filesDir, "content_download");
    }

    /**
     * Book files opened from other apps.
     */
    public File getContentImportedDir() {
        return new File(filesDir, "content_imported");
    }

    /**
     * HTML made from DTBook files, mirroring the content cache folder.
     */
    public File getTempHtmlDir() {
        return new File(cacheDir, "html");
    }

    public File getCacheDir() {
        return cacheDir;
    }

    /**
     * Whether the path lies in the folder of made HTML files.
     */
    public boolean isCachedFilePath(String path) {
        return path.startsWith(getTempHtmlDir().getPath());
    }

    /**
     * Scripts injected into the DAISY reader's pages.
     */
    public File getJavascriptDir() {
        return new File(filesDir, "js");
    }

    /**
     * Recorded bookmark notes, in a folder per book.
     */
    public File getAudioNotesDir() {
        return new File(filesDir, "audio_notes");
    }

    /**
     * Folder for the audio files made by text-to-speech.
     */
    public File getTtsTempFile() {
        return new File(filesDir, "tts_temp");
    }

    /**
     * The single scratch zip used while preparing an EPUB.
     */
    public File getTempZip() {
        return new File(cacheDir, "temp.zip");
    }

    /**
     * The unpacked user manual.
     */
    public File getManualDir() {
        return new File(filesDir, "manual");
    }

    /**
     * Folder of the app's expansion files.
     */
    public File getObbDir() {
        return obbDir;
    }

    /**
     * Text-to-speech voices unpacked from the expansion file, a folder per language.
     */
    public File getTtsDir() {
        return new File(externalFilesDir, "tts");
    }

    /**
     * Where earlier versions of the app kept the voices.
     */
    public File getOldVoicesDir() {
        return new File(Environment.getExternalStorageDirectory(), packageName + "/voices");
    }

    /**
     * Server accounts saved by earlier versions of the app. Lies in the files folder, so it can
     * be deleted by name.
     */
    public File getOldServersFile() {
        return new File(filesDir, "servers.csv");
    }

    /**
     * Accounts saved by earlier versions of the app for the Textalk server. Lies in the files
     * folder, so it can be deleted by name.
     */
    public File getTextTalkFile() {
        return new File(filesDir, "textalk.csv");
    }

    /**
     * The expansion file with the highest version, or null when there is none.
     */
    public File getMostRecentObbFile(Context context) {
        File[] files = obbDir.listFiles();
        File mostRecent = null;
        int mostRecentVersion = 0;

        if (files != null) {
            for (File file : files) {
                int version = ObbUtils.extractObbVersion(context, file.getName());
                if (version > mostRecentVersion) {
                    mostRecent = file;
                    mostRecentVersion = version;
                }
            }
        }

        return mostRecent;
    }
}
