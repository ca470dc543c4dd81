package be.jalrato.daisyonlineandroid.framework.core.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide singleton on the platform's ConnectivityManager. initialize() must run before any
 * other call. Observers hear on the main thread when the device goes on or off line.
 */
public class NetworkManager {

    private static final NetworkManager instance = new NetworkManager();

    public static NetworkManager getInstance() {
        return instance;
    }

    public enum State {
        CONNECTED,
        DISCONNECTED
    }

    public interface Observer {

        void onNetworkStateChange(State state);
    }

    private final List<Observer> observers = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ConnectivityManager connectivityManager;
    private State state;

    private NetworkManager() {
    }

    public void initialize(Context context) {
        connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        state = online() ? State.CONNECTED : State.DISCONNECTED;

        NetworkRequest request = new NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build();
        connectivityManager.registerNetworkCallback(request, new ConnectivityManager.NetworkCallback() {
            @Override public void onAvailable(Network network) {
                mainHandler.post(NetworkManager.this::update);
            }

            @Override public void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
                mainHandler.post(NetworkManager.this::update);
            }

            @Override public void onLost(Network network) {
                mainHandler.post(NetworkManager.this::update);
            }
        });
    }

    /**
     * True when the active network reaches the internet.
     */
    public boolean online() {
        NetworkCapabilities capabilities = getActiveCapabilities();
        return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    /**
     * True when traffic goes over the mobile network, e.g. to hold back Wi-Fi-only downloads.
     */
    public boolean usingCellularData() {
        NetworkCapabilities capabilities = getActiveCapabilities();
        return capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
    }

    public void register(Observer observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void unregister(Observer observer) {
        observers.remove(observer);
    }

    private NetworkCapabilities getActiveCapabilities() {
        Network network = connectivityManager.getActiveNetwork();
        return network != null ? connectivityManager.getNetworkCapabilities(network) : null;
    }

    /**
     * Runs on the main thread; observers are told only when the state really changes. A copy is
     * walked so an observer may unregister while being told.
     */
    private void update() {
        State current = online() ? State.CONNECTED : State.DISCONNECTED;
        if (current != state) {
            state = current;
            for (Observer observer : new ArrayList<>(observers)) {
                observer.onNetworkStateChange(current);
            }
        }
    }
}
