package be.jalrato.daisyonlineandroid.framework.core.download.interfaces;

import be.jalrato.daisyonlineandroid.framework.core.download.Request;

import java.util.List;

/**
 * The queue the workers take their requests from.
 */
public interface IRequestProvider {

    /**
     * The next request that may start now, or null if none may.
     */
    Request getRequest();

    void addRequests(List<Request> requests);

    /**
     * A worker finished the request.
     */
    void completeRequest(Request request);

    /**
     * Blocks until requests are added.
     */
    void await() throws InterruptedException;

    void updateNetworkType(Request.NetworkType type);
}
