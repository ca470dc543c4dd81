/*
 * Fetches service announcements from the server, shows them, and lets the user open one or mark it
 * read after a confirmation. A load starts from the first initialize call, from refresh, from a
 * network CONNECTED event, or from a MessageDeletedEvent on the RxBus. The loading flag makes
 * refresh drop calls while a load is running. Each successful load also posts its announcement
 * count as an UpdateAnnouncementCountEvent.
 */
package be.jalrato.daisyonlineandroid.app.core.controller.announcement;

import android.content.Context;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.MainController;
import be.jalrato.daisyonlineandroid.app.core.controller.announcement.base.AnnouncementController;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IAnnouncementController;
import be.jalrato.daisyonlineandroid.app.core.model.announcements.Announcement;
import be.jalrato.daisyonlineandroid.app.core.model.session.base.Session;
import be.jalrato.daisyonlineandroid.app.core.rx.RxBus;
import be.jalrato.daisyonlineandroid.app.core.service.ServiceManager;
import be.jalrato.daisyonlineandroid.app.core.session.SessionManager;
import be.jalrato.daisyonlineandroid.app.core.util.DisposableUtil;
import be.jalrato.daisyonlineandroid.framework.core.network.NetworkManager;

import com.annimon.stream.Stream;

import java.util.Collections;
import java.util.List;

public class AnnouncementsController extends AnnouncementController implements IAnnouncementController, NetworkManager.Observer {

    private static final String TAG = AnnouncementsController.class.getName();

    private final UIHandler uiHandler;

    /**
     * Set while a request runs; refresh returns early while it is true.
     */
    private boolean loading;
    private boolean initialized;

    /**
     * Starts as an empty list and is replaced by each successful load.
     */
    private List<Announcement> announcements;

    private NetworkManager networkManager;
    private ServiceManager service;
    /**
     * The current session is read once in init and reused for every request.
     */
    private Session session;

    public AnnouncementsController(UIHandler uiHandler, Context context) {
        super(uiHandler, context);
        this.uiHandler = uiHandler;
        this.init();
    }

    @Override
    protected void stop() {
        super.stop();
        // Clearing the flag keeps a request still marked as running at stop from blocking later
        // refresh calls.
        this.renderLoading(false);
    }

    @Override
    protected void destroy() {
        super.destroy();
        // Undoes the register call made in init.
        networkManager.unregister(this);
    }

    public void initialize() {
        uiHandler.renderLoading(loading);
        // The first call starts a load; later calls redraw the last loaded list without a request.
        if (!initialized) {
            this.refresh();
            this.initialized = true;
        } else {
            uiHandler.renderAnnouncements(announcements);
        }
    }

    public void refresh() {
        if (loading) {
            return;
        }

        this.renderLoading(true);

        if (networkManager.online()) {
            this.requestAnnouncements();
        } else {
            // When offline, loading is cleared again at once and the no-internet error is shown.
            this.renderLoading(false);
            uiHandler.renderError(R.string.error_no_internet);
        }
    }

    @Override
    public void open(Announcement announcement) {
        this.render(announcement);
    }

    @Override
    public void delete(Announcement announcement) {
        // Nothing is marked read until the user confirms; the callback then marks the announcement
        // read and reloads the list.
        uiHandler.renderDeleteConfirmation(() -> {
            this.markAsRead(announcement);
            this.refresh();
        });
    }

    private void init() {
        this.service = ServiceManager.getInstance();
        this.networkManager = NetworkManager.getInstance();
        this.announcements = Collections.emptyList();
        this.session = SessionManager.getInstance().getCurrent();

        networkManager.register(this);

        // Any MessageDeletedEvent reloads the list; the subscription is kept through
        // addRxBusDisposable.
        this.addRxBusDisposable(RxBus.getInstance().register(MessageDeletedEvent.class, event -> this.refresh()));
    }

    private void renderLoading(boolean value) {
        this.loading = value;
        uiHandler.renderLoading(value);
    }

    private void requestAnnouncements() {
        DisposableUtil.addToComposite(service.requestServiceAnnouncements(session), getCompositeDisposable()
        ).subscribe(resp -> {
            // The count event is posted before the list is rendered and carries the size of the
            // raw reply.
            RxBus.getInstance().post(new MainController.UpdateAnnouncementCountEvent(resp.size()));
            this.announcements = Stream.of(resp).map(Announcement::new).toList();
            uiHandler.renderAnnouncements(this.announcements);
            this.renderLoading(false);
        }, throwable -> {
            throwable.printStackTrace();
            this.renderLoading(false);
            uiHandler.renderError(R.string.error_announcements_fetching_failed);
        });
    }

    @Override
    public void onNetworkStateChange(NetworkManager.State state) {
        if (state == NetworkManager.State.CONNECTED) {
            this.refresh();
        }
    }

    public interface UIHandler extends AnnouncementController.UIHandler {

        void renderAnnouncements(List<Announcement> announcements);

        void renderLoading(boolean loading);

        void renderError(int resId);
    }
}
