/*
 * Checks that RequestProvider holds back a Wi-Fi-only request while the device is on mobile data,
 * releases it once updateNetworkType allows all networks, and leaves the request already taken
 * uncancelled. A separate thread plays the worker, looping on getRequest and await, so the test
 * depends on updateNetworkType waking any waiter. The sleep gives that thread time to reach await
 * before the update.
 */
package be.jalrato.daisyonlineandroid.framework.core.download;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import be.jalrato.daisyonlineandroid.framework.core.network.NetworkManager;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A change of the Wi-Fi-only download setting while the device uses mobile data (the emulated
 * device's network).
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkTypeChangeTest {

    @Test
    public void heldBackRequestStartsWhenMobileDataIsAllowedAndRunningOneGoesOn() throws Exception {
        assertTrue(NetworkManager.getInstance().usingCellularData());
        RequestProvider provider = new RequestProvider();
        Request running = request("s01.mp3", Request.NetworkType.ALL);
        Request held = request("s02.mp3", Request.NetworkType.WIFI_ONLY);
        provider.addRequests(Arrays.asList(running, held));
        assertSame(running, provider.getRequest());
        // The Wi-Fi-only request stays queued but is not handed out on mobile data.
        assertNull(provider.getRequest());

        // A worker with nothing allowed to do waits for the queue to change.
        AtomicReference<Request> taken = new AtomicReference<>();
        Thread worker = new Thread(() -> {
            try {
                Request request;
                while ((request = provider.getRequest()) == null) {
                    provider.await();
                }
                taken.set(request);
            } catch (InterruptedException e) {
                // the test timed out
            }
        });
        worker.start();
        Thread.sleep(200);

        provider.updateNetworkType(Request.NetworkType.ALL);
        worker.join(5000);
        // interrupt ends the thread if the join timed out; the catch then leaves taken null, and
        // assertSame fails.
        worker.interrupt();
        assertSame(held, taken.get());
        assertFalse(running.isCanceled());
    }

    private static Request request(String name, Request.NetworkType type) {
        Request request = new Request("http://127.0.0.1/" + name, name);
        request.allowNetworkTypeUpdate();
        request.setNetworkType(type);
        return request;
    }
}
