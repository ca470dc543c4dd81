package be.jalrato.daisyonlineandroid.framework.core.download.interfaces;

import java.util.List;

/**
 * Queues downloads and cancels them, one by one, by id or all at once.
 */
public interface IDownloadManager<T> {

    void enqueue(T download);

    void cancelAll();

    void cancel(List<T> downloads);

    void cancel(int id);

    void cancel(T download);
}
