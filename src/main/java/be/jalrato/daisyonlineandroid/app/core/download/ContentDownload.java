/*
 * A Download covering the resource files of one Content item, made through its Builder. The
 * defaults are accept-all filter, LOW priority, not Wi-Fi only and not a user download. When the
 * download framework asks for requests, the list is built once from the content's download
 * resources for user downloads or its resources otherwise. Only files that pass the predicate and
 * are not yet available offline are kept. Each state change is passed to the callback, and dispose
 * clears that callback so later changes are dropped.
 */
package be.jalrato.daisyonlineandroid.app.core.download;

import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.core.model.content.Resource;
import be.jalrato.daisyonlineandroid.framework.core.download.Download;
import be.jalrato.daisyonlineandroid.framework.core.download.Request;
import be.jalrato.daisyonlineandroid.framework.core.download.State;
import be.jalrato.daisyonlineandroid.framework.core.general.Callback;
import be.jalrato.daisyonlineandroid.framework.core.general.Predicate;

import com.annimon.stream.Stream;

import io.reactivex.disposables.Disposable;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class ContentDownload extends Download implements Disposable {
    private static final String TAG = ContentDownload.class.getSimpleName();
    private final Content content;
    private final boolean isWifiOnly;
    private final Predicate<Resource> predicate;
    /**
     * Starts empty and is filled on the first getRequests call, then reused.
     */
    private List<Request> requests = Collections.emptyList();
    private Callback<ContentDownload> callback;

    private ContentDownload(
            Content content,
            Predicate<Resource> predicate,
            Request.Priority priority,
            boolean isUserDownload,
            Callback<ContentDownload> callback,
            boolean isWifiOnly) {
        // A user download's id is the hash of the content's download id, so the same content
        // always gets the same id. DownloadService uses that id as the notification id and
        // recomputes it the same way when a resource request fails. Other downloads append a
        // random UUID, so each one gets a new id. isUserDownload is a field inherited from
        // Download.
        super(
                (isUserDownload
                        ? content.getDownloadId()
                        : content.getId() + UUID.randomUUID().toString()).hashCode(),
                priority);
        this.content = content;
        this.predicate = predicate;
        this.callback = callback;
        this.isUserDownload = isUserDownload;
        this.isWifiOnly = isWifiOnly;
        init();
    }

    public Content getContent() {
        return content;
    }

    @Override
    protected List<Request> getRequests() {
        // The cache is tested by emptiness, so if the filter leaves no resources the list is
        // rebuilt on every call.
        if (requests.isEmpty()) {
            // User downloads read getDownloadResources, which DownloadService fills from the
            // server response before building the download. Other downloads use getResources.
            if(isUserDownload) requests = Stream.of(content.getDownloadResources()).filter(this::filter).map(this::buildRequest).toList();
            else requests = Stream.of(content.getResources()).filter(this::filter).map(this::buildRequest).toList();
        }
        return requests;
    }

    @Override
    public boolean isUserDownload() {
        return isUserDownload;
    }

    /**
     * The state argument is not used; the callback reads the state from the download itself. The
     * field is copied to a local first so that a dispose between the null check and the call
     * cannot null it out.
     */
    @Override
    protected void onStateChange(State state) {
        Callback<ContentDownload> callback = this.callback;
        if (callback != null) callback.invoke(this);
    }

    /**
     * Skips resources already available offline, so a download that restarts only fetches the
     * missing files.
     */
    private boolean filter(Resource resource) {
        return predicate.accept(resource) &&
                !resource.isAvailableOffline();
    }

    /**
     * Every request gets this download's id as its group id and this download's priority. The
     * network type follows the Wi-Fi-only flag.
     */
    private Request buildRequest(Resource resource) {
        Request request = new Request(resource.getUrl(), resource.getFile().getPath());
        request.setGroupId(getId());
        request.allowNetworkTypeUpdate();
        request.setNetworkType(isWifiOnly ? Request.NetworkType.WIFI_ONLY : Request.NetworkType.ALL);
        request.setPriority(getPriority());
        return request;
    }

    private void init() {

    }

    /**
     * Disposing only removes the callback; the queued requests are left as they are.
     */
    @Override
    public void dispose() {
       callback = null;
    }

    /**
     * Also reports disposed for a download built without a callback.
     */
    @Override
    public boolean isDisposed() {
        return callback == null;
    }

    public static class Builder {
        /**
         * The default filter, keeping every resource.
         */
        private static final Predicate<Resource> ACCEPT_ALL = resource -> true;
        private final Content content;
        private boolean isWifiOnly;
        private boolean isUserDownload;
        private Callback<ContentDownload> callback;
        private Predicate<Resource> predicate = ACCEPT_ALL;
        private Request.Priority priority = Request.Priority.LOW;

        public Builder(Content content) {
            this.content = content;
        }

        public Builder filter(Predicate<Resource> predicate) {
            this.predicate = predicate;
            return this;
        }

        public Builder priority(Request.Priority priority) {
            this.priority = priority;
            return this;
        }

        public Builder callback(Callback<ContentDownload> callback) {
            this.callback = callback;
            return this;
        }

        public Builder isWifiOnly(boolean isWifiOnly) {
            this.isWifiOnly = isWifiOnly;
            return this;
        }

        public Builder isUserDownload(boolean isUserDownload) {
            this.isUserDownload = isUserDownload;
            return this;
        }

        public ContentDownload build() {
            return new ContentDownload(
                    content,
                    predicate,
                    priority,
                    isUserDownload,
                    callback,
                    isWifiOnly);
        }
    }
}
