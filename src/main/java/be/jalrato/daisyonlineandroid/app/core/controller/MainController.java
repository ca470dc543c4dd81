/*
 * Drives the main screen by rendering server info, title, menu and the active-server panel through
 * UIHandler callbacks, and by reacting to startup options, server switches, logout and manual
 * requests. The constructor loads the config, storage, database and session singletons, groups the
 * stored sessions by server and subscribes to bus events. A current session must already exist,
 * because both init and initialize read its server. Switching session rebuilds the MenuConfig,
 * re-renders the header and posts ActiveSessionChangedEvent for other listeners. The user manual
 * is refreshed from assets off the main thread when its bundled version is higher, then opened in
 * the reader.
 */
package be.jalrato.daisyonlineandroid.app.core.controller;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.view.MenuItem;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.analytics.AnalyticsManager;
import be.jalrato.daisyonlineandroid.app.core.application.Application;
import be.jalrato.daisyonlineandroid.app.core.application.Config;
import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.controller.base.RestartController;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IServerSelectController;
import be.jalrato.daisyonlineandroid.app.core.enums.Feature;
import be.jalrato.daisyonlineandroid.app.core.enums.ServerSelectMode;
import be.jalrato.daisyonlineandroid.app.core.enums.SystemSetting;
import be.jalrato.daisyonlineandroid.app.core.enums.UserSetting;
import be.jalrato.daisyonlineandroid.app.core.misc.Files;
import be.jalrato.daisyonlineandroid.app.core.misc.Storage;
import be.jalrato.daisyonlineandroid.app.core.misc.ZipUtil;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.core.model.manual.UserManual;
import be.jalrato.daisyonlineandroid.app.core.model.readable.DaisyReadable;
import be.jalrato.daisyonlineandroid.app.core.model.readable.Readable;
import be.jalrato.daisyonlineandroid.app.core.model.server.Server;
import be.jalrato.daisyonlineandroid.app.core.model.server.SessionServer;
import be.jalrato.daisyonlineandroid.app.core.model.session.base.Session;
import be.jalrato.daisyonlineandroid.app.core.model.startup.StartupOption;
import be.jalrato.daisyonlineandroid.app.core.player.DaisyPlayer;
import be.jalrato.daisyonlineandroid.app.core.rx.RxBus;
import be.jalrato.daisyonlineandroid.app.core.service.ServiceManager;
import be.jalrato.daisyonlineandroid.app.core.session.SessionManager;
import be.jalrato.daisyonlineandroid.app.core.util.DisposableUtil;
import be.jalrato.daisyonlineandroid.daisyparser.AsyncDaisyBook;
import be.jalrato.daisyonlineandroid.daisyparser.Volume;
import be.jalrato.daisyonlineandroid.framework.core.database.DatabaseManager;
import be.jalrato.daisyonlineandroid.framework.core.database.settings.SystemSettings;
import be.jalrato.daisyonlineandroid.framework.core.download.DownloadManager;
import be.jalrato.daisyonlineandroid.framework.core.files.IFile;
import be.jalrato.daisyonlineandroid.framework.core.files.IoFile;
import be.jalrato.daisyonlineandroid.framework.core.general.Action;
import be.jalrato.daisyonlineandroid.framework.core.general.Callback;
import be.jalrato.daisyonlineandroid.framework.core.network.NetworkManager;

import com.annimon.stream.Stream;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class MainController extends RestartController implements IServerSelectController {

    /**
     * Kept as the MainController.UIHandler type so the screen-specific render methods below can be
     * called; the constructor also passes it to the superclass.
     */
    private final UIHandler uiHandler;

    private final Context context;
    private Config config;
    private Storage storage;
    private DatabaseManager databaseManager;
    private SessionManager sessionManager;
    private MenuConfig menuConfig;

    /**
     * Assigned only in init: one SessionServer per distinct server, each holding the sessions for
     * that server.
     */
    private List<SessionServer> sessionServers;

    /**
     * Records whether the active-server list is currently displayed; renderActiveServers keeps it
     * in step with what was rendered.
     */
    private boolean activeServersShown;


    public MainController(UIHandler uiHandler, Context context) {
        super(uiHandler);
        this.uiHandler = uiHandler;
        // The application context is stored instead of the caller's, so the controller holds no
        // reference to the passed activity context.
        this.context = context.getApplicationContext();
        init();
    }

    public void initialize() {
        uiHandler.renderServerInfo(sessionManager.getCurrent().getServer());
        renderTitle(sessionManager.getCurrent().getServer());
        uiHandler.renderMenu(menuConfig);

        // In every select mode except LIST, the UI shows a single active server; MenuConfig
        // likewise sets showServers only in LIST mode.
        if (config.getServerSelectMode() != ServerSelectMode.LIST) {
            uiHandler.renderSingleActiveServer();
        }

        renderActiveServers(activeServersShown);

        // Cache.remove reads and clears the option at once, so a startup option is handled a
        // single time; the FILE case puts it back for the local books screen to read.
        StartupOption option = (StartupOption) Cache.remove(Key.STARTUP_OPTION);
        if (option == null)
            return;

        switch (option.getType()) {
            case PLAYER:
                if (SessionManager.getInstance().getCurrent() == null)
                    return;

                // The empty-string default means a user who has never played anything skips the
                // database lookup; content missing from the database is also silently skipped.
                String id = SessionManager.getInstance().getCurrent().getUser().getSettings().get(UserSetting.LAST_PLAYED_CONTENT_ID, String.class, "");
                if (!TextUtils.isEmpty(id)) {
                    Content content = DatabaseManager.getInstance().queryById(Content.class, id);
                    if (content != null)
                        renderContent(content);
                }
                break;
            case SEARCH:
                // A search startup is ignored unless the active server supports SEARCH, the same
                // feature that controls the search menu entry.
                if (SessionManager.getInstance().getCurrent() == null ||
                        !SessionManager.getInstance().getCurrent().getServer().supports(Feature.SEARCH))
                    return;

                String query = (String) option.getData();
                if (!TextUtils.isEmpty(query)) {
                    Cache.put(Key.SEARCH_QUERY, query);
                    uiHandler.renderSearch();
                }
                break;
            case FILE:
                Cache.put(Key.STARTUP_OPTION, option);
                uiHandler.renderLocalBooks();
                break;
        }
    }

    public void requestLogout(Context context) {
        // Logout runs only if the user confirms, because the UI invokes the passed action.
        uiHandler.renderLogoutConfirmation(this::logout);
    }

    /**
     * Does nothing when the current session already uses serverType or no stored server has that
     * type. Example: the current server is A and B is requested; if B has sessions, the first one
     * becomes active; if not, onboarding is shown on a first run when the config supports it,
     * otherwise B is cached and login is shown.
     */
    public void setServer(String serverType) {
        Session currentSession = sessionManager.getCurrent();

        if (!currentSession.getServer().is(serverType)) {
            Server server = databaseManager.queryFirstEquals(Server.class, "type", serverType);
            if (server == null)
                return;

            List<Session> sessions = Stream.of(sessionManager.getSessions())
                    .filter(session -> session.getServer().equals(server))
                    .toList();

            if (!sessions.isEmpty()) {
                select(new SessionServer(server, sessions));
            } else {
                // FIRST_RUN defaults to true when it was never stored, so a fresh install goes to
                // onboarding if the config allows it.
                if (config.supportsOnboarding() && SystemSettings.get(SystemSetting.FIRST_RUN, Boolean.class, true)) {
                    uiHandler.renderOnboarding();
                } else {
                    // The login screen reads the target server from the cache under
                    // SELECTED_SERVER.
                    Cache.put(Key.SELECTED_SERVER, server);
                    uiHandler.renderLogin();
                }
            }
        }
    }

    @Override
    public void select(SessionServer sessionServer) {
        // Both callers pass non-empty groups: setServer checks isEmpty, and groupBy never makes an
        // empty group. The first session of the group becomes active.
        Session session = sessionServer.getSessions().get(0);
        setActiveSession(session);

        uiHandler.renderActiveServerSelected();
    }

    public void toggleActiveServers() {
        renderActiveServers(!activeServersShown);
    }

    public void openManual() {
        // Runs on the io scheduler. The stored manual version defaults to 0, so the first call
        // always copies. Example: stored 2 and bundled 3 leads to a delete, a copy and storing 3;
        // stored 3 and bundled 3 skips the copy. A missing manual throws, which leads to onError.
        Single.fromCallable(() -> {
            int prevVersion = SystemSettings.get(SystemSetting.MANUALVERSION, Integer.class, 0);
            UserManual userManual = Application.getInstance().getUserManual(context);
            if (userManual == null) throw new Exception("Manual not found");

            int newVersion = userManual.getVersion();

            if (newVersion > prevVersion) {
                deleteManual();
                copyOver(userManual);
            }

            return newVersion;
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Registering the subscription with the controller's disposables lets it
                        // be cancelled along with the controller.
                        addDisposable(d);
                    }

                    @Override
                    public void onSuccess(Integer version) {
                        // The version is saved only on success, so a failed copy is attempted
                        // again on the next call.
                        SystemSettings.set(SystemSetting.MANUALVERSION, version);
                        renderManual();
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // On failure the manual is still opened from whatever is already in the
                        // manual directory.
                        renderManual();
                    }
                });
    }

    public void navigationItemSelected(MenuItem item) {
        // Only logs the tapped item's title; navigation itself is handled elsewhere.
        AnalyticsManager.getInstance().log("sidebar navigation", item.getTitle().toString(), "lydhor");
    }

    private void init() {
        config = Application.getInstance().getConfig();
        storage = Storage.getInstance();
        databaseManager = DatabaseManager.getInstance();
        sessionManager = SessionManager.getInstance();
        // Sessions are grouped by the server they belong to, and each group is wrapped in a
        // SessionServer for the active-server list.
        sessionServers = Stream.of(sessionManager.getSessions())
                .groupBy(Session::getServer)
                .map(entry -> new SessionServer(entry.getKey(), entry.getValue()))
                .toList();

        menuConfig = new MenuConfig(config, sessionManager.getCurrent().getServer());

        RxBus rxBus = RxBus.getInstance();

        // Each bus registration goes through addRxBusDisposable so the handler can be released
        // with the controller; ForceLogout triggers logout directly, with no confirmation.
        addRxBusDisposable(
                rxBus.register(UpdateAnnouncementCountEvent.class,
                        event -> uiHandler.renderAnnouncementCount(event.announcementCount))
        );

        addRxBusDisposable(
                rxBus.register(ChangeServerEvent.class,
                        event -> setServer(event.serverType)));

        addRxBusDisposable(
                RxBus.getInstance().register(ForceLogout.class, logout -> logout())
        );

    }

    private void renderTitle(Server server) {
        // The server name is used as the title only when more than one server row is stored; with
        // one or none, the generic bookshelf label is shown.
        if (databaseManager.queryAll(Server.class).size() > 1) {
            uiHandler.renderTitle(server.getName(context));
        } else {
            uiHandler.renderTitle(R.string.label_bookshelf);
        }
    }

    private void logout() {
        // The server logout request is made only when online, and it is fire-and-forget: errors
        // are printed and the local teardown below runs either way.
        if (NetworkManager.getInstance().online()) {
            // Logout server
            DisposableUtil.addToComposite(ServiceManager.getInstance().requestLogout(sessionManager.getCurrent()), getCompositeDisposable())
                    .subscribe(() -> {}, Throwable::printStackTrace);
        }

        // Stop player
        DaisyPlayer.stop();
        DownloadManager.getInstance().cancelAll();
        // Playback and downloads are stopped before the session is disposed, so none of them keeps
        // running for the session being removed.
        sessionManager.disposeCurrent();

        // if servers remaining, set active otherwise logout
        if (sessionManager.isSessionAvailable() && config.getServerSelectMode() != ServerSelectMode.LIST) {
            setActiveSession(sessionManager.getSessions().get(0));
            uiHandler.renderActiveServerSelected();
        } else {
            renderStart();
        }
    }

    private void setActiveSession(Session newSession) {
        Session activeSession = sessionManager.getCurrent();
        // Selecting the session that is already current re-renders nothing and posts no event.
        if (activeSession != null && activeSession.equals(newSession)) return;

        sessionManager.setCurrent(newSession);
        Server server = newSession.getServer();

        // The menu flags depend on the server's features, so they are rebuilt for the new server
        // before rendering.
        menuConfig = new MenuConfig(config, server);

        uiHandler.renderServerInfo(server);
        renderTitle(server);
        uiHandler.renderMenu(menuConfig);
        // Resets the announcement badge; a new count arrives only through
        // UpdateAnnouncementCountEvent.
        uiHandler.renderAnnouncementCount(0);

        RxBus.getInstance().post(new ActiveSessionChangedEvent(newSession));

    }

    private void renderActiveServers(boolean activeServersShown) {
        if (activeServersShown) {
            uiHandler.renderActiveServers(sessionServers);
        } else {
            // Passing null tells the UI to hide the list.
            uiHandler.renderActiveServers(null);
        }

        this.activeServersShown = activeServersShown;
    }

    private void renderManual() {
        // Wraps the manual directory in a Content and creates its database row only if it is
        // missing, so repeated opens reuse that row.
        IFile manualDir = new IoFile(storage.getManualDir());
        Content manualContent = new Content(manualDir, context.getString(R.string.manual), null);
        databaseManager.createIfNotExists(manualContent);


        AsyncDaisyBook book = new AsyncDaisyBook(context, manualContent.getDirectory());

        List<Volume> volumes = book.getVolumes();

        // When the book reports volumes, the reader opens only after the user picks one, and that
        // volume is stored on the content; otherwise the reader opens at once. Both paths stamp
        // the current time as lastUsed.
        if (volumes != null) {
            uiHandler.renderVolumeSelection(volumes, volume -> {
                book.setVolume(volume);
                manualContent.setCurrentVolume(new be.jalrato.daisyonlineandroid.app.core.model.content.Volume(manualContent, volume));
                manualContent.setLastUsed(new Date(System.currentTimeMillis()));
                renderReader(new DaisyReadable(manualContent, book));
            });
        } else {
            manualContent.setLastUsed(new Date(System.currentTimeMillis()));
            renderReader(new DaisyReadable(manualContent, book));
        }
    }

    private void copyOver(UserManual manual) {
        AssetManager assetManager = context.getAssets();
        File output;
        // The asset name comes from the manual's file name; the zip is copied into the app's
        // external files directory and then unpacked from there.
        String name = manual.getFile().getName();

        try (InputStream inputStream = assetManager.open(name, AssetManager.ACCESS_BUFFER)) {
            output = new File(context.getExternalFilesDir(null), name);
            inputStreamToFile(inputStream, output);
        } catch (IOException e) {
            // IOExceptions are rethrown unchecked so the surrounding Single emits an error and the
            // new version is not saved.
            throw new RuntimeException(e);
        }

        try {
            unpackManual(output);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private void inputStreamToFile(InputStream inputStream, File file) throws IOException {
        try (FileOutputStream streamsOut = new FileOutputStream(file)) {
            // Copies in 1 KB chunks; only size bytes are written because the last read can fill
            // the buffer partly, and read returns -1 at the end of the stream.
            final byte[] buffer = new byte[1024];
            int size;

            while ((size = inputStream.read(buffer)) != -1) {
                streamsOut.write(buffer, 0, size);
            }
        }
    }

    private void unpackManual(File zipFile) throws IOException {
        File manualDir = storage.getManualDir();

        // The manual directory and any missing parents are created before unpacking into it.
        if (!manualDir.exists()) {
            manualDir.mkdirs();
        }

        ZipUtil.unpackZip(zipFile.getAbsolutePath(), manualDir);
        // The temporary zip is deleted once its contents are in the manual directory.
        Files.deleteRecursive(zipFile, true);

    }

    private void deleteManual() {
        // Manual Directory
        File manualDir = storage.getManualDir();

        // Delete contents links
        Content manualContent = new Content(new IoFile(manualDir), context.getString(R.string.manual), null);
        // Content links are deleted before the files; the Content is rebuilt from the same
        // directory and title that renderManual uses.
        manualContent.delete();

        // Delete files
        if (manualDir.exists()) {
            Files.deleteRecursive(manualDir, true);
        }
    }

    private void renderReader(Readable readable) {
        // The readable is cached so the reader screen can fetch it as well as receive it.
        Cache.put(Key.READABLE, readable);
        uiHandler.renderReader(readable);
    }

    private void renderContent(Content content) {
        // Offline, only content marked FULLY_AVAILABLE may open; anything else shows the offline
        // error.
        if (!NetworkManager.getInstance().online() && !content.is("FULLY_AVAILABLE")) {
            uiHandler.renderError(R.string.error_offline_open);
            return;
        }

        // A directory holding any epub file is not opened as a Daisy book: the player is stopped
        // and the method returns without rendering a reader.
        if (getFilesByExtension(content.getDirectory(), "epub").size() != 0) {
            DaisyPlayer.stop();
            return;
        }

        AsyncDaisyBook book = new AsyncDaisyBook(context, content.getDirectory());

        List<Volume> volumes = book.getVolumes();

        if (volumes != null) {
            uiHandler.renderVolumeSelection(volumes, volume -> {
                book.setVolume(volume);
                content.setCurrentVolume(new be.jalrato.daisyonlineandroid.app.core.model.content.Volume(content, volume));
                renderReader(new DaisyReadable(content, book));
            });
        } else {
            renderReader(new DaisyReadable(content, book));
        }
    }

    /**
     * Checks only the directory's direct children; a non-directory yields an empty list. The
     * comparison ignores case, so a file with extension "EPUB" matches "epub", and files without
     * an extension are skipped.
     */
    private List<IFile> getFilesByExtension(IFile dir, final String extension) {
        if (dir.isDirectory()) {
            return Stream.of(dir.listFiles())
                    .filter(file -> {
                        String ext = file.getExtension();
                        return !TextUtils.isEmpty(ext) && ext.equalsIgnoreCase(extension);
                    })
                    .toList();
        } else {
            return Collections.emptyList();
        }
    }

    public interface UIHandler extends RestartController.UIHandler {
        void renderMenu(MenuConfig menuConfig);

        void renderVolumeSelection(List<Volume> volumes, Callback<Volume> callback);

        void renderReader(Readable content);

        void renderActiveServers(List<SessionServer> sessionServers);
        void renderActiveServerSelected();
        void renderSingleActiveServer();

        void renderServerInfo(Server server);
        void renderTitle(int titleId);

        void renderLogoutConfirmation(Action logoutAction);

        void renderAnnouncementCount(int announcementCount);

        void renderSearch();

        void renderLocalBooks();

        void renderError(int messageId);

        void renderLogin();

        @Override
        void renderOnboarding();
    }

    /**
     * Menu visibility flags: showServers follows the LIST select mode, the newspaper, local books,
     * manual and help flags come from the app config, and the rest come from the server's feature
     * support.
     */
    public static class MenuConfig {
        public boolean showServers,
                showSearch,
                showLocalBooks,
                showAnnouncements,
                showUserManual,
                showHelpLink,
                showWishlist,
                showReservations,
                showContentDiscovery,
                showMostRead,
                showBrowseDedicon,
                showFeedBack,
                showSubscription,
                showNewspaper;

        public MenuConfig(Config config, Server server) {
            this.showServers = config.getServerSelectMode() == ServerSelectMode.LIST;
            this.showNewspaper = config.supportsNewspaperBookshelf();
            this.showLocalBooks = config.supportsLocalBookshelf();
            this.showUserManual = config.isSupportsUserManual();
            this.showHelpLink = config.supportsHelpLink();
            this.showSearch = server.supports(Feature.SEARCH);
            this.showAnnouncements = server.supports(Feature.ANNOUNCEMENTS);
            this.showWishlist = server.supports(Feature.WISHLIST);
            this.showReservations = server.supports(Feature.RESERVATIONS);
            this.showContentDiscovery = server.supports(Feature.BROWSE);
            this.showMostRead = server.supports(Feature.MOST_READ);
            this.showBrowseDedicon = server.supports(Feature.BROWSE_DEDICON);
            this.showFeedBack = server.supports(Feature.FEEDBACK);
            this.showSubscription = server.supports(Feature.SUBSCRIPTION);
        }
    }

    public static class ActiveSessionChangedEvent {
        public final Session session;

        /**
         * The constructor is private, so only MainController creates these events, each time the
         * active session changes.
         */
        private ActiveSessionChangedEvent(Session session) {
            this.session = session;
        }
    }

    /**
     * Marker event; receiving it runs logout without asking the user.
     */
    public static class ForceLogout { }

    /**
     * Handled in init by updating the announcement badge with this count.
     */
    public static class UpdateAnnouncementCountEvent {
        public final int announcementCount;

        public UpdateAnnouncementCountEvent(int announcementCount) {
            this.announcementCount = announcementCount;
        }
    }

    /**
     * Handled in init by passing serverType to setServer.
     */
    public static class ChangeServerEvent {
        public final String serverType;

        public ChangeServerEvent(String serverType) {
            this.serverType = serverType;
        }
    }

}
