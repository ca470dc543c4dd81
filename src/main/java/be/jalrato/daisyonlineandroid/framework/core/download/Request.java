package be.jalrato.daisyonlineandroid.framework.core.download;

/**
 * One file to fetch: the url is written to the file path. Requests of one {@link Download} share
 * its id as group id. Workers on other threads read and set the flags, hence volatile.
 */
public class Request {

    /**
     * The queue sorts requests by ascending priority, so HIGH must stay declared before LOW.
     */
    public enum Priority {
        HIGH,
        LOW
    }

    public enum NetworkType {
        WIFI_ONLY,
        ALL
    }

    private final String url;
    private final String file;
    private int groupId;
    private Priority priority = Priority.LOW;
    private NetworkType networkType = NetworkType.ALL;
    private boolean networkTypeUpdateAllowed;
    private volatile boolean complete;
    private volatile boolean canceled;
    private volatile int errors;
    private volatile Exception error;

    public Request(String url, String filePath) {
        this.url = url;
        this.file = filePath;
    }

    public String getUrl() {
        return url;
    }

    public String getFile() {
        return file;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public Priority getPriority() {
        return priority;
    }

    public void setPriority(Priority priority) {
        this.priority = priority;
    }

    public NetworkType getNetworkType() {
        return networkType;
    }

    public void setNetworkType(NetworkType networkType) {
        this.networkType = networkType;
    }

    /**
     * Lets a change of the network setting (updateNetworkType) apply to this request.
     */
    public void allowNetworkTypeUpdate() {
        networkTypeUpdateAllowed = true;
    }

    /**
     * Takes the new network type only if allowNetworkTypeUpdate was called.
     */
    public void updateNetworkType(NetworkType networkType) {
        if (networkTypeUpdateAllowed) {
            this.networkType = networkType;
        }
    }

    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

    /**
     * Counts one failed attempt.
     */
    public void addError() {
        errors++;
    }

    public int getErrors() {
        return errors;
    }

    /**
     * Keeps the exception of the latest failed attempt.
     */
    public void setError(Exception error) {
        this.error = error;
    }
}
