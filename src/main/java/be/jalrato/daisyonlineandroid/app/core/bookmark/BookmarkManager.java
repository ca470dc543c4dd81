package be.jalrato.daisyonlineandroid.app.core.bookmark;

import android.net.Uri;

import be.jalrato.daisyonlineandroid.app.core.misc.Files;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.core.model.content.Lastmark;
import be.jalrato.daisyonlineandroid.app.core.model.content.Volume;
import be.jalrato.daisyonlineandroid.app.core.model.session.base.Session;
import be.jalrato.daisyonlineandroid.app.core.model.toc.Bookmark;
import be.jalrato.daisyonlineandroid.app.core.service.ServiceManager;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.BookmarkSet;
import be.jalrato.daisyonlineandroid.app.core.session.SessionManager;
import be.jalrato.daisyonlineandroid.app.core.workers.UploadBookmarkWorker;
import be.jalrato.daisyonlineandroid.framework.core.database.DatabaseManager;
import be.jalrato.daisyonlineandroid.framework.core.network.NetworkManager;

import com.annimon.stream.Stream;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Keeps the bookmarks and the last mark of each content and volume in the database and syncs them
 * with the server's bookmark set of the content. The server knows a bookmark by its title. The
 * status of a stored bookmark tells the next sync what to do: a created (new or changed) one is
 * sent, a deleted one is left out and then removed, a synced one follows the server.
 *
 * The server keeps one set per content, so the bookmarks of a volume go there with the volume's
 * directory in front of their URI, which makes it relative to the content as the resources are.
 */
public class BookmarkManager {

    private static final BookmarkManager instance = new BookmarkManager();

    private static final String URI_CONTENT = "content";
    private static final String URI_VOLUME = "volume";

    private final DatabaseManager db = DatabaseManager.getInstance();

    public static BookmarkManager getInstance() {
        return instance;
    }

    /**
     * The content and volume whose bookmarks are to be uploaded, as one string: the input of an
     * UploadBookmarkWorker.
     */
    public static String getBookmarkURI(Content content, Volume volume) {
        Uri.Builder builder = new Uri.Builder()
                .scheme("bookmarks")
                .authority("upload")
                .appendQueryParameter(URI_CONTENT, content.getContentId());
        if (volume != null) {
            builder.appendQueryParameter(URI_VOLUME, volume.getDirectoryName());
        }
        return builder.build().toString();
    }

    public static String getContentIdFromBookmarkURI(String bookmarkUri) {
        return Uri.parse(bookmarkUri).getQueryParameter(URI_CONTENT);
    }

    /**
     * The directory name of the volume, or null for a content without volumes.
     */
    public static String getVolumeIdFromBookmarkURI(String bookmarkUri) {
        return Uri.parse(bookmarkUri).getQueryParameter(URI_VOLUME);
    }

    /**
     * The start of the ids of the content's and volume's bookmarks: a bookmark's id is made of
     * the volume's id, the content's id and its title.
     */
    private static String getIdPrefix(Content content, Volume volume) {
        return new Bookmark(content, volume, "", null, null, null).getId();
    }

    /**
     * All bookmarks of the content and volume, the deleted ones too, but not the last mark.
     */
    public List<Bookmark> getBookmarksFromDatabase(Content content, Volume volume) {
        String prefix = getIdPrefix(content, volume);
        return Stream.of(content.getBookmarks())
                .filter(bookmark -> !bookmark.isLastMark() && bookmark.getId().startsWith(prefix))
                .toList();
    }

    /**
     * Null when no position was kept for the content and volume.
     */
    public Lastmark getLastMark(Content content, Volume volume) {
        return db.queryById(Lastmark.class, new Lastmark(content, volume, null, null, 0, 0).getId());
    }

    public void setLastMark(Lastmark lastmark) {
        lastmark.setStatus(Bookmark.STATE_CREATED);
        db.createOrUpdate(lastmark);
    }

    /**
     * Stores the bookmark, then syncs; emits whether the server took the bookmarks.
     */
    public Single<Boolean> addNewBookmark(Content content, Volume volume, Bookmark bookmark) {
        return Completable.fromAction(() -> db.createOrUpdate(bookmark))
                .andThen(syncBookmarks(content, volume));
    }

    /**
     * Stores the new title and description, then syncs. As the title is part of the id and the
     * server knows the bookmark by it, a new title gives a new bookmark in place of the old one.
     */
    public Single<Boolean> updateBookmark(Content content, Volume volume, Bookmark bookmark, String title, String description) {
        return Completable.fromAction(() -> {
            if (bookmark.getTitle().equals(title)) {
                bookmark.setDescription(description);
                bookmark.setStatus(Bookmark.STATE_CREATED);
                db.update(bookmark);
            } else {
                Bookmark renamed = new Bookmark(content, volume, title, description, bookmark.getUri(), bookmark.getNcxRef());
                renamed.setTimeOffset(bookmark.getTimeOffset());
                renamed.setCharOffset(bookmark.getCharOffset());
                renamed.setAudioPath(bookmark.getAudioPath());
                db.createOrUpdate(renamed);
                bookmark.setStatus(Bookmark.STATE_DELETED);
                db.update(bookmark);
            }
        }).andThen(syncBookmarks(content, volume));
    }

    /**
     * Marks the bookmark deleted, so the next sync takes it off the server, and deletes its audio
     * note.
     */
    public void deleteBookmark(Bookmark bookmark) {
        bookmark.setStatus(Bookmark.STATE_DELETED);
        db.update(bookmark);
        if (bookmark.getAudioPath() != null) {
            Files.delete(new File(bookmark.getAudioPath()));
        }
    }

    /**
     * Leaves the sync to an UploadBookmarkWorker, which runs it once the device is online and tries
     * again later when it fails. Local content has no server to sync with.
     */
    public void syncBookmarksAndForget(Content content, Volume volume) {
        if (content.getContentId() != null) {
            UploadBookmarkWorker.scheduleBookmarkUpload(getBookmarkURI(content, volume));
        }
    }

    /**
     * Brings the server's bookmarks of the volume into the database and sends the server the
     * bookmarks as they then are. Emits whether the server took them; false without a session or
     * a network. Errors of the calls come through.
     */
    public Single<Boolean> syncBookmarks(Content content, Volume volume) {
        return Single.defer(() -> {
            Session session = SessionManager.getInstance().getCurrent();
            if (session == null || !NetworkManager.getInstance().online()) {
                return Single.just(false);
            }
            ServiceManager serviceManager = ServiceManager.getInstance();
            List<Bookmark> sent = new ArrayList<>();
            return serviceManager.getBookmarks(session, content.getContentId())
                    .flatMap(response -> serviceManager.setBookmarks(session, content.getContentId(),
                            merge(content, volume, response.bookmarkSet, sent)))
                    .map(response -> {
                        if (response.isSaved()) {
                            for (Bookmark bookmark : sent) {
                                if (bookmark.isDeleted()) {
                                    db.delete(bookmark);
                                } else if (bookmark.isCreated() && !movedSince(bookmark, content, volume)) {
                                    bookmark.setStatus(Bookmark.STATE_SYNCED);
                                    db.update(bookmark);
                                }
                            }
                        }
                        return response.isSaved();
                    });
        });
    }

    /**
     * True when the sent bookmark, or the last mark, has changed here since it was sent: it is sent
     * again next time, instead of being stored back as it was.
     */
    private boolean movedSince(Bookmark sent, Content content, Volume volume) {
        Bookmark now = sent instanceof Lastmark ? getLastMark(content, volume) : db.queryById(Bookmark.class, sent.getId());
        return now != null && !(now.isCreated()
                && Objects.equals(now.getUri(), sent.getUri()) && Objects.equals(now.getNcxRef(), sent.getNcxRef())
                && Objects.equals(now.getTimeOffset(), sent.getTimeOffset())
                && Objects.equals(now.getCharOffset(), sent.getCharOffset())
                && Objects.equals(now.getDescription(), sent.getDescription()));
    }

    /**
     * Takes the server's bookmarks of the volume into the database: new ones are added, synced
     * ones updated, and synced ones the server no longer has are deleted. The last mark comes
     * from the server unless it changed here. Returns the set to send: the server's bookmarks of
     * other volumes and this volume's stored ones. The stored bookmarks the set is made of go to
     * sent, so they can be marked synced once the server took them.
     */
    private BookmarkSet merge(Content content, Volume volume, BookmarkSet set, List<Bookmark> sent) {
        String prefix = volume != null ? volume.getDirectoryName() + "/" : "";
        if (set == null) {
            set = new BookmarkSet();
            set.title = content.getTitle();
            set.uid = content.getIdentifier();
        }

        Map<String, Bookmark> stored = new HashMap<>();
        for (Bookmark bookmark : getBookmarksFromDatabase(content, volume)) {
            stored.put(bookmark.getTitle(), bookmark);
        }
        Set<String> onServer = new HashSet<>();
        List<be.jalrato.daisyonlineandroid.app.core.service.daisy.model.Bookmark> others = new ArrayList<>();
        for (be.jalrato.daisyonlineandroid.app.core.service.daisy.model.Bookmark node : set.bookmarks) {
            if (!isOfVolume(node, prefix)) {
                others.add(node);
                continue;
            }
            onServer.add(node.title);
            Bookmark bookmark = stored.get(node.title);
            if (bookmark == null || bookmark.isSynced()) {
                node.uri = node.uri != null ? node.uri.substring(prefix.length()) : null;
                Bookmark fromServer = new Bookmark(content, volume, node);
                if (bookmark != null) fromServer.setAudioPath(bookmark.getAudioPath());
                fromServer.setStatus(Bookmark.STATE_SYNCED);
                db.createOrUpdate(fromServer);
            }
        }
        for (Bookmark bookmark : stored.values()) {
            if (bookmark.isSynced() && !onServer.contains(bookmark.getTitle())) {
                db.delete(bookmark);
            }
        }

        set.bookmarks = others;
        for (Bookmark bookmark : getBookmarksFromDatabase(content, volume)) {
            if (!bookmark.isDeleted()) {
                set.bookmarks.add(toServer(bookmark, volume, prefix));
            }
            sent.add(bookmark);
        }

        Lastmark lastmark = getLastMark(content, volume);
        if (lastmark != null && lastmark.isCreated()) {
            set.lastmark = toServer(lastmark, volume, prefix);
            sent.add(lastmark);
        } else if (set.lastmark != null && isOfVolume(set.lastmark, prefix)) {
            be.jalrato.daisyonlineandroid.app.core.service.daisy.model.Bookmark node = set.lastmark;
            Lastmark fromServer = new Lastmark(content, volume, node.ncxRef,
                    node.uri != null ? node.uri.substring(prefix.length()) : null,
                    node.timeOffset != null ? node.timeOffset.getTotalInSeconds() : 0, node.charOffset);
            fromServer.setStatus(Bookmark.STATE_SYNCED);
            db.createOrUpdate(fromServer);
        }
        return set;
    }

    /**
     * With no volume, every bookmark of the content is the volume's.
     */
    private static boolean isOfVolume(be.jalrato.daisyonlineandroid.app.core.service.daisy.model.Bookmark node, String prefix) {
        return prefix.isEmpty() || (node.uri != null && node.uri.startsWith(prefix));
    }

    private static be.jalrato.daisyonlineandroid.app.core.service.daisy.model.Bookmark toServer(Bookmark bookmark, Volume volume, String prefix) {
        be.jalrato.daisyonlineandroid.app.core.service.daisy.model.Bookmark node =
                new be.jalrato.daisyonlineandroid.app.core.service.daisy.model.Bookmark(bookmark);
        if (volume != null) {
            node.uri = prefix + node.uri;
        }
        return node;
    }
}
