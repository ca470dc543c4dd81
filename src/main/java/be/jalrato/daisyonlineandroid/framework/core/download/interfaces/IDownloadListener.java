package be.jalrato.daisyonlineandroid.framework.core.download.interfaces;

/**
 * Told by the workers about the downloads, by group id.
 */
public interface IDownloadListener {

    /**
     * A worker started a request of the download.
     */
    void setActive(int id);

    /**
     * A request of the download failed for good.
     */
    void onError(int id, Exception exception);
}
