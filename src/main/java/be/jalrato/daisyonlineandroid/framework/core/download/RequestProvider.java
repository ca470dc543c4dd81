package be.jalrato.daisyonlineandroid.framework.core.download;

import be.jalrato.daisyonlineandroid.framework.core.download.interfaces.IRequestProvider;
import be.jalrato.daisyonlineandroid.framework.core.network.NetworkManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The RequestProvider is thread-safe and organized around the {@link Request}
 *
 */
public class RequestProvider implements IRequestProvider {

    /**
     * requests is both the lock for both lists and the monitor used by await and addRequests.
     */
    private final List<Request> requests = new ArrayList<>(0);
    private final List<Request> busyRequests = new ArrayList<>(0);

    /**
     * This function decides whether or not a request is OK to download
     * It will base the decision on:
     * 1) whether or not the same file is busy downloading
     * 2) whether a Wi-Fi only request would have to use cellular data
     * @param request The request
     * @return Whether or not the request can be downloaded at this time
     */
    private boolean allowDownload(Request request) {
        // Counting down keeps the remaining indexes valid while entries are removed.
        for (int j = busyRequests.size() - 1; j > -1; j--) { // always remove cancelled or completed requests before checking
            Request busy = busyRequests.get(j);
            if (busy.isCanceled() || busy.isComplete()) {
                busyRequests.remove(busy);
            } else if (busy.getFile().equals(request.getFile())) {
                //Make sure that the same file is requested one time only
                return false;
            }
        }
        // A WIFI_ONLY request is held back while cellular data is in use. Any other network type
        // always passes this check.
        return request.getNetworkType() != Request.NetworkType.WIFI_ONLY || !NetworkManager.getInstance().usingCellularData();
    }

    @Override
    public Request getRequest() {
        synchronized (requests) {
            if (!requests.isEmpty()) {
                // Returns the first allowed request in priority order, skipping blocked ones, and
                // moves it to busyRequests. Returns null if none can start now.
                for (int i = 0; i < requests.size(); i++) {
                    final Request req = requests.get(i);
                    if (allowDownload(req)) { // only start downloading a request if the network rules are met
                        requests.remove(i);
                        busyRequests.add(req);
                        return req;
                    }
                }
            }
            return null;
        }
    }

    @Override
    public void addRequests(List<Request> newRequests) {
        if (newRequests.isEmpty()) return;
        synchronized (requests) {
            requests.addAll(newRequests);
            // Sorts in ascending natural order of getPriority(). Collections.sort is stable, so
            // requests of equal priority keep their insertion order.
            Collections.sort(requests, new Comparator<Request>() {
                @Override public int compare(Request o1, Request o2) {
                    return o1.getPriority().compareTo(o2.getPriority());
                }
            });
            // Wakes every worker blocked in await so they can compete for the new requests.
            requests.notifyAll();
        }
    }

    @Override
    public void completeRequest(Request request) {
        synchronized (requests) {
            busyRequests.remove(request);
        }
    }

    /**
     * Returns at once while a request may start, as requests added since the caller last asked
     * would otherwise be missed. Else there is no timeout, so only addRequests,
     * updateNetworkType or a spurious wake-up returns from here. Callers must loop and ask again.
     */
    @Override public void await() throws InterruptedException {
        synchronized (requests) {
            for (Request request : requests) if (allowDownload(request)) return;
            requests.wait();
        }
    }

    /**
     * Called when changing the network type
     *
     * @param type The new type
     */
    @Override
    public void updateNetworkType(Request.NetworkType type) {
        synchronized (requests) {
            // A request being downloaded finishes under the rule it started with (cancelled and
            // queued again, its worker would mark it complete without its file). The waiting
            // workers look again, as the new type may allow requests held back.
            for (Request request : requests) { // for every PENDING request, update the network type
                request.updateNetworkType(type);
            }
            requests.notifyAll();
        }
    }
}
