/*
 * Models one book or other content item, either for a logged-in user, for a catalogue listing, or
 * for local files. Each item is stored through ORMLite as a thin "content" row (ids and user) plus
 * a foreign Delegate row that holds the descriptive metadata and local state: directory,
 * availability, progress, password and parse info. The constructors build or fetch the delegate.
 * setMetadata copies a metadata response into it. The setters write the delegate back as soon as a
 * value changes, except for subscription-built items. Downloaded files are packed into a
 * password-protected content.zip in a download directory, then moved into the content directory
 * once the item is fully available.
 */
package be.jalrato.daisyonlineandroid.app.core.model.content;

import android.net.Uri;
import android.text.TextUtils;

import be.jalrato.daisyonlineandroid.app.core.controller.LocalBookshelfController;
import be.jalrato.daisyonlineandroid.app.core.misc.Files;
import be.jalrato.daisyonlineandroid.app.core.misc.Storage;
import be.jalrato.daisyonlineandroid.app.core.model.subscriptions.Subscription;
import be.jalrato.daisyonlineandroid.app.core.model.toc.Bookmark;
import be.jalrato.daisyonlineandroid.app.core.model.user.base.User;
import be.jalrato.daisyonlineandroid.app.core.parser.Parser;
import be.jalrato.daisyonlineandroid.app.core.persister.FilePersister;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response.ContentListResponse;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response.ContentMetadataResponse;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response.ContentResourcesResponse;
import be.jalrato.daisyonlineandroid.daisyparser.ParseInfo;
import be.jalrato.daisyonlineandroid.framework.core.database.DatabaseManager;
import be.jalrato.daisyonlineandroid.framework.core.files.IFile;
import be.jalrato.daisyonlineandroid.framework.core.files.IoFile;
import be.jalrato.daisyonlineandroid.framework.core.files.ZippedFile2;
import be.jalrato.daisyonlineandroid.framework.core.util.CommonUtil;
import be.jalrato.daisyonlineandroid.framework.ui.list.interfaces.MultipleSelectionModel;

import com.annimon.stream.Stream;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

@DatabaseTable(tableName = "content")
public class Content implements LocalBookshelfController.LocalContent, MultipleSelectionModel {
    /**
     * Public column names. CONTENT_ID, IDENTIFIER and USER name columns of this table below.
     */
    public static final String IDENTIFIER = "identifier";
    public static final String AUDIENCE = "audience";
    public static final String CATEGORIES = "categories";
    public static final String TRANSLATOR = "translator";
    public static final String LANGUAGES = "languages";
    public static final String CREATORS = "creators";
    public static final String NARRATORS = "narrators";
    public static final String PUBLISHER = "publisher";
    public static final String USER = "user";
    public static final String CONTENT_ID = "content_id";
    public static final String AUDIO_DURATION = "audio_duration";

    /**
     * Values of Delegate.availability, compared with equals by is and isNot. A new delegate starts
     * UNAVAILABLE, while both directory-based constructors set FULLY_AVAILABLE.
     */
    public static final String FULLY_AVAILABLE = "FULLY_AVAILABLE";
    public static final String PARTIALLY_AVAILABLE = "PARTIALLY_AVAILABLE";
    public static final String UNAVAILABLE = "UNAVAILABLE";

    /**
     * Pattern for catalogue dates, the metadata date and the expire date. A value like
     * "2021-03-09" fits it.
     */
    private static final String DATE_PATTERN = "yyyy-MM-dd";
    /**
     * Keys looked up in the metadata extras by setMetadata. Where a FALLBACK key exists, it is
     * read only when the main key gives null or empty, in the order declared.
     */
    private static final String EXTRA_COVER = "cover";
    private static final String EXTRA_COVER_FALLBACK = "coverimage_url";
    private static final String EXTRA_COVER_FALLBACK2 = "coverUrl";
    private static final String EXTRA_ISBN = "ISBN";
    private static final String EXTRA_PUBLISHED = "publishedYear";
    private static final String EXTRA_AVAILABLE = "availableDate";
    private static final String EXTRA_DTB_PRODUCER = "dtbProducer";
    private static final String EXTRA_PAGE = "pages";
    private static final String EXTRA_SUBTITLE = "subTitle";
    private static final String EXTRA_EDITION = "edition";
    private static final String EXTRA_AUDIENCE = "audience";
    private static final String EXTRA_AGE = "age";
    public static final String EXTRA_AGE_FALLBACK = "meta/age";
    private static final String EXTRA_KEYWORDS = "keywords";
    private static final String EXTRA_BIB_NOT = "bibNot";
    private static final String EXTRA_CATEGORIES = "categories";
    private static final String EXTRA_TRANSLATOR = "translator";
    private static final String EXTRA_LANGUAGE = "Language";
    private static final String EXTRA_UNDER_PRODUCTION = "underProductionTxt";
    private static final String EXTRA_LASTREAD = "user:lastRead";
    private static final String EXTRA_AUDIO_DURATION = "audioDuration";
    private static final String EXTRA_AUDIO_DURATION_FALLBACK = "dtbTotalTime";
    private static final String EXTRA_AUDIO_DURATION_FALLBACK2 = "meta/dtbTotalTime";
    private static final String EXTRA_TEXT = "includesText";
    private static final String EXTRA_AUDIO = "includesAudio";
    private static final String EXTRA_TYPE = "type";
    private static final String EXTRA_BACKCOVERID = "prod:backCoverId";
    private static final String EXTRA_EXPIRE = "expireDate";
    private static final String EXTRA_CONTENTADDED = "user:contentAdded";
    private static final String EXTRA_READING_TYPE = "prod:readingType";
    /**
     * Same value as the default of Delegate.progress, so a fresh delegate reports this until
     * setProgress is called.
     */
    public static final int UNREAD_PROGRESS = -1;


    /**
     * Service-side id of the content. For per-user records, id is built from it and the user id by
     * generateId.
     */
    @DatabaseField(columnName = CONTENT_ID)
    private String contentId;

    /**
     * Filled only by setMetadata. While it stays null, isLocal reports true.
     */
    @DatabaseField(columnName = IDENTIFIER)
    private String identifier;


    /**
     * Primary key, and the only field used by equals and hashCode. Depending on the constructor it
     * is contentId::userId, the bare catalogue id, a uri string or a directory path.
     */
    @DatabaseField(id = true)
    private String id;

    /**
     * Indexed user column. The catalogue and directory-based constructors leave it null.
     */
    @DatabaseField(columnName = USER, index = true)
    private String userId;

    /**
     * Foreign delegate row, refreshed automatically when this row is loaded. Only getTitle,
     * setDate, getCreator, getLastUsed and getSubscriptionId check it for null; every other
     * delegate accessor dereferences it directly.
     */
    @DatabaseField(columnName = "delegate", foreign = true, foreignAutoRefresh = true)
    private Delegate delegate;


    /**
     * When set, getParseInfo and setParseInfo use this volume instead of the delegate's own parse
     * info.
     */
    private Volume currentVolume;

    private final Storage storage = Storage.getInstance();
    private final DatabaseManager db = DatabaseManager.getInstance();

    /**
     * These start as shared immutable empty lists, so hasResources and the getters work before any
     * setter runs. The setters replace them rather than adding to them.
     */
    private List<Resource> resources = Collections.emptyList();
    private List<Resource> downloadResources = Collections.emptyList();
    private List<Action> actions = Collections.emptyList();

    private boolean pendingDownload = false;

    /**
     * isSubscription is set only by the Subscription constructor and makes the setters skip
     * database writes. subscribed is an independent flag that only setSubscribed changes.
     */
    private boolean subscribed;
    private boolean isSubscription;

    /**
     * Selection state for the list's multiple-selection mode, held only in memory.
     */
    private boolean isSelected;


    /**
     * Not meant for use.
     */
    Content() {
    }

    /**
     * Creates a new content base object from a user library.
     *
     * @param subscription The subscription representing this content.
     * @param user         The user that is logged in to the app.
     */
    public Content(Subscription subscription, User user) {
        // The per-user id is built from the subscription's content id. The delegate below is
        // created in memory only, with the content id as its key and no directory.
        id = generateId(user, subscription.getContentId());
        contentId = subscription.getContentId();
        userId = user.getId();
        isSubscription = true;

        delegate = new Delegate(contentId, null);
        delegate.title = subscription.getTitle();

        // Guarantees a non-null date, using the epoch when none is known.
        if (delegate.date == null) {
            delegate.date = new Date(0);
        }
    }

    /**
     * Creates a new content base object from a content catalogue list.
     *
     * @param item Information from content service.
     */
    public Content(ContentListResponse.ContentItem item) {
        // Catalogue item: id and contentId are both the item id, and no user is attached. The
        // delegate is held only in memory and has no directory.
        this.id = item.id;
        this.contentId = item.id;
        delegate = new Delegate(contentId, null);

        delegate.title = item.title;

        // The date is taken only when Parser.date returns a value for yyyy-MM-dd. Otherwise it
        // stays null.
        if (!TextUtils.isEmpty(item.date)) {
            Date date = Parser.date(item.date, DATE_PATTERN);

            if (date != null) {
                delegate.date = date;
            }
        }
    }

    /**
     * Creates a new content base object from a user library.
     *
     * @param item The item representing this content.
     * @param user The user that is logged in to the app.
     */
    public Content(ContentListResponse.ContentItem item, User user) {
        // User library item: the per-user id is the row key. The delegate is fetched or created in
        // the database under that same id.
        id = generateId(user, item.id);
        contentId = item.id;
        userId = user.getId();

        // A random UUID names the content folder under the cache directory. That name is reused
        // for the download directory and the download zip path.
        IFile directory = new IoFile(storage.getContentCacheDir(), UUID.randomUUID().toString());
        // Title and date assigned to the returned delegate below stay in memory until some later
        // db.update of the delegate.
        delegate = db.createIfNotExists(new Delegate(id, directory));
        delegate.title = item.title;

        if (!TextUtils.isEmpty(item.date)) {
            Date date = Parser.date(item.date, DATE_PATTERN);

            if (date != null) {
                delegate.date = date;
            }
        }
    }

    /**
     * Creates a new content base object from data.
     *
     * @param directory The directory to use as content directory.
     * @param uri       The uri to use as a unique identifier.
     * @param title     The title of the content.
     */
    public Content(IFile directory, Uri uri, String title) {
        // Local content keyed by its uri. The directory is assigned again after createIfNotExists,
        // so this object uses the given directory even if the returned delegate carried another
        // one. Availability is set only in memory.
        this.id = uri.toString();

        delegate = db.createIfNotExists(new Delegate(id, directory));
        delegate.directory = directory;
        delegate.availability = FULLY_AVAILABLE;
        delegate.title = title;
    }


    /**
     * Local content keyed by the directory path. The creator is appended to whatever creators list
     * the returned delegate already holds.
     */
    public Content(IFile directory, String title, String creator){

        this.id = directory.getPath();

        delegate = db.createIfNotExists(new Delegate(id, directory));
        delegate.availability = FULLY_AVAILABLE;
        delegate.title = title;

        delegate.creators.add(creator);

    }

    /**
     * Creates a new content base object for a user from a content id and title.
     *
     * @param contentId The id of the content.
     * @param title     The title of the content.
     * @param user      The user that is logged in to the app.
     */
    public Content(String contentId, String title, User user) {
        // Unlike the library-item constructor, the delegate here is keyed by the bare content id
        // rather than by the per-user id.
        id = generateId(user, contentId);
        this.contentId = contentId;
        userId = user.getId();

        IFile directory = new IoFile(storage.getContentCacheDir(), UUID.randomUUID().toString());
        delegate = db.createIfNotExists(new Delegate(contentId, directory));
        delegate.title = title;
    }

    /**
     * Returns the generated id for this user content.
     *
     * @return The generated id.
     */
    public String getId() {
        return id;
    }

    public String getContentId() {
        return contentId;
    }

    @Override
    public String getTitle() {
        // Returns an empty string rather than null when there is no delegate.
        if (delegate != null) {
            return delegate.title;
        } else {
            return "";
        }
    }

    /**
     * The plain getters from here on read straight from the delegate, so each throws a
     * NullPointerException if the delegate is null.
     */
    public String getSample() {
        return delegate.sample;
    }

    public String getCategory() {
        return delegate.category;
    }

    public String getTranslatedCategory() {
        if (TextUtils.isEmpty(delegate.category)) {
        }

        return delegate.category;
    }

    public boolean requiresReturn() {
        return delegate.requiresReturn;
    }

    public String getFormat() {
        return delegate.format;
    }

    @Override
    public Date getDate() {
        return delegate.date;
    }

    /**
     * Ignored when there is no delegate, and not written to the database here.
     */
    public void setDate(Date date) {
        if (delegate != null) {
            delegate.date = date;
        }
    }

    public String getDescription() {
        return delegate.description;
    }

    /**
     * Returns the delegate's own list, so a caller that changes it changes the held metadata. The
     * same applies to getCreators and getNarrators.
     */
    public ArrayList<String> getLanguages() {
        return delegate.languages;
    }

    public ArrayList<String> getCreators() {
        return delegate.creators;
    }

    public ArrayList<String> getNarrators() {
        return delegate.narrators;
    }

    public String getTranslator() {
        return delegate.translator;
    }

    public String getPublisher() {
        return delegate.publisher;
    }

    public long getSize() {
        return delegate.size;
    }

    public boolean isAudio() {
        return delegate.audio;
    }

    public boolean isText() {
        return delegate.text;
    }

    public Date getExpirationDate() {
        return delegate.expirationDate;
    }

    public String getAudience() {
        return delegate.audience;
    }

    public String getCategories() {
        return delegate.categories;
    }

    /**
     * When built from the fallback text in setMetadata this is a number of seconds; the main
     * audioDuration extra is stored exactly as parsed.
     */
    public int getAudioDuration() {
        return delegate.audioDuration;
    }

    @Override
    public String getCover() {
        return delegate.cover;
    }

    @Override
    public String getCreator() {
        // First listed creator, or an empty string when the delegate or its list is null or empty.
        return delegate != null && delegate.creators != null && !delegate.creators.isEmpty() ? delegate.creators.get
                (0) : "";
    }

    public String getISBN() {
        return delegate.ISBN;
    }

    /**
     * Returns the date the book was published.
     *
     * @return The year published.
     */
    public String getPublishedYear() {
        // setMetadata fills this only while it is still null, so the first published year received
        // is kept.
        return delegate.publishedYear;
    }

    public String getAvailableDate() {
        return delegate.availableDate;
    }

    public String getUnderProduction() {
        return delegate.underProduction;
    }

    public String getDtbProducer() {
        return delegate.dtbProducer;
    }

    public String getPages() {
        return delegate.pages;
    }

    public String getSubtitle() {
        return delegate.subtitle;
    }

    public String getEdition() {
        return delegate.edition;
    }

    public String getKeywords() {
        return delegate.keywords;
    }

    public String getBibNot() {
        return delegate.bibNot;
    }

    public String getBackCoverId() {
        return delegate.backCoverId;
    }

    /**
     * Null until setMetadata has run at least once.
     */
    public String getIdentifier() {
        return identifier;
    }

    ///
    /// Model specific.
    ///

    /**
     * Updates the metadata of this content with metadata from a metadata response.
     *
     * @param metadata The metadata to store.
     */
    public void setMetadata(ContentMetadataResponse.Body metadata) {
        // The sample id is replaced only when the response carries a sample. Otherwise the
        // previous value is kept.
        if (metadata.sample != null) {
            delegate.sample = metadata.sample.id;
        }

        String identifier = metadata.id;

        // If we could not get an id we will fall back to content id.
        if (!TextUtils.isEmpty(identifier)) {
            this.identifier = identifier;
        } else {
            this.identifier = contentId;
        }

        // An empty title in the response keeps the title already held.
        if (!TextUtils.isEmpty(metadata.title)) {
            delegate.title = metadata.title;
        }

        // These three are overwritten on every call, even with null.
        delegate.category = metadata.category;
        delegate.requiresReturn = metadata.requiresReturn;
        delegate.format = metadata.format;


        // An empty metadata date keeps the previous date. A value the yyyy-MM-dd pattern cannot
        // parse is retried as a bare year, so "2019" is meant for the second pattern.
        if (!TextUtils.isEmpty(metadata.date)) {
            delegate.date = Parser.date(metadata.date, DATE_PATTERN);

            if (delegate.date == null) {
                delegate.date = Parser.date(metadata.date, "yyyy");
            }
        }

        // The added-date fills the date only when the metadata date was missing or unparsable.
        if(metadata.extraExists(EXTRA_CONTENTADDED)) {
            if (delegate.date == null) {
                // The added-date uses day-month-year with time, e.g. "09-03-2021 14:00:00". A
                // parse failure leaves the date null for the epoch fallback below.
                SimpleDateFormat parser = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

                try {
                    delegate.date = parser.parse(metadata.getExtra(EXTRA_CONTENTADDED));
                } catch (ParseException e) { /* No error handling here. */ }


            }

            // The raw added-date string becomes availableDate whenever the extra exists. Once that
            // string is non-null, the availableDate extra below is not used.
            delegate.availableDate = metadata.getExtra(EXTRA_CONTENTADDED);
        }

        // From here on the date is never null, at worst the epoch.
        if (delegate.date == null) {
            delegate.date = new Date(0);
        }

        // A Language extra replaces the list with that single entry. It clears the existing list
        // in place, so any list earlier returned by getLanguages changes too. Without the extra,
        // the response's languages are copied into a new list.
        if (metadata.extraExists(EXTRA_LANGUAGE)) {
            delegate.languages.clear();
            delegate.languages.add(metadata.getExtra(EXTRA_LANGUAGE));
        } else {
            delegate.languages = new ArrayList<>(metadata.languages);
        }

        delegate.description = metadata.description;

        // Creators and narrators are copied into new lists on each call, replacing the previous
        // ones.
        delegate.creators = new ArrayList<>(metadata.creators);
        delegate.narrators = new ArrayList<>(metadata.narrators);

        delegate.publisher = metadata.publisher;
        delegate.size = metadata.size;

        // If either flag key exists, both flags are parsed, and a missing or non-"true" one
        // becomes false. The reading-type branch clears both flags and stores a label: "dc" gives
        // "Daisy audio", any other value gives "Daisy XML". With neither kind of key, the flags
        // and readingType keep their old values.
        if (metadata.extraExists(EXTRA_AUDIO) || metadata.extraExists(EXTRA_TEXT)) {
            delegate.audio = Boolean.parseBoolean(metadata.getExtra(EXTRA_AUDIO));
            delegate.text = Boolean.parseBoolean(metadata.getExtra(EXTRA_TEXT));
        } else if (metadata.extraExists(EXTRA_READING_TYPE)) {
            delegate.audio = false;
            delegate.text = false;
            delegate.readingType = metadata.getExtra(EXTRA_READING_TYPE).equals("dc") ? "Daisy audio" : "Daisy XML";
        }

        // Overwritten on every call with whatever Parser.date returns for the expireDate extra.
        delegate.expirationDate = Parser.date(metadata.getExtra(EXTRA_EXPIRE), DATE_PATTERN);

        // A numeric audioDuration extra is stored directly. A non-numeric one leaves the previous
        // duration untouched and skips the text fallbacks.
        String audioDuration = metadata.getExtra(EXTRA_AUDIO_DURATION);

        if (!CommonUtil.isNullOrEmpty(audioDuration)){
            try {
                delegate.audioDuration = Integer.parseInt(audioDuration);
            } catch (NumberFormatException e) { /* Do nothing. */ }
        } else if (metadata.extraExists(EXTRA_AUDIO_DURATION_FALLBACK) || metadata.extraExists
                (EXTRA_AUDIO_DURATION_FALLBACK2)) {
            // dtbTotalTime is preferred over meta/dtbTotalTime when both exist.
            String text = metadata.extraExists(EXTRA_AUDIO_DURATION_FALLBACK) ? metadata.getExtra
                    (EXTRA_AUDIO_DURATION_FALLBACK) : metadata.getExtra(EXTRA_AUDIO_DURATION_FALLBACK2);

            try {
                // The text is read as number-and-unit pairs, with "uur", "minuten" and "seconden"
                // weighted 3600, 60 and 1. For example, "1 uur 5 minuten" gives 3600 + 300 = 3905.
                // An unknown unit adds nothing, and an odd trailing token is skipped. Because the
                // sum is reset first, a bad number midway keeps only the pairs added before it.
                String[] time = text.split(" ");
                delegate.audioDuration = 0;

                for (int i = 0; i < time.length - 1; i += 2) {
                    int number = Integer.parseInt(time[i]);

                    if (time[i + 1].equals("uur")) {
                        delegate.audioDuration += number * 3600;
                    } else if (time[i + 1].equals("minuten")) {
                        delegate.audioDuration += number * 60;
                    } else if (time[i + 1].equals("seconden")) {
                        delegate.audioDuration += number;
                    }
                }
            } catch (NumberFormatException e) { /* Do nothing. */ }
        }

        // Audience, categories and translator are overwritten on every call. Audience is given
        // further fallbacks further down.
        delegate.audience = metadata.getExtra(EXTRA_AUDIENCE);
        delegate.categories = metadata.getExtra(EXTRA_CATEGORIES);

        delegate.translator = metadata.getExtra(EXTRA_TRANSLATOR);

        // The cover is taken from cover, then coverimage_url, then coverUrl. Each fallback is
        // tried only when the previous key gives null; an empty string stops the chain.
        delegate.cover = metadata.getExtra(EXTRA_COVER);

        if (delegate.cover == null) {
            delegate.cover = metadata.getExtra(EXTRA_COVER_FALLBACK);

            if (delegate.cover == null) {
                delegate.cover = metadata.getExtra(EXTRA_COVER_FALLBACK2);
            }
        }

        delegate.ISBN = metadata.getExtra(EXTRA_ISBN);

        // Set only while still null, so later responses never replace a published year already
        // held.
        if (delegate.publishedYear == null) {
            delegate.publishedYear = metadata.getExtra(EXTRA_PUBLISHED);
        }

        if (delegate.availableDate == null) {
            delegate.availableDate = metadata.getExtra(EXTRA_AVAILABLE);
        }

        delegate.underProduction = metadata.getExtra(EXTRA_UNDER_PRODUCTION);
        delegate.bookNumber = metadata.getExtra("meta/BookNumber");
        delegate.subject = metadata.getExtra("meta/Subject");
        delegate.originalTitle = metadata.getExtra("meta/originalTitle");
        delegate.genre = metadata.getExtra("meta/Genre");

        // An empty Genre extra falls back to the type extra.
        if (TextUtils.isEmpty(delegate.genre)) {
            delegate.genre = metadata.getExtra(EXTRA_TYPE);
        }

        delegate.series = metadata.getExtra("meta/Series");
        delegate.voice = metadata.getExtra("meta/Voice");
        delegate.originalLanguage = metadata.getExtra("meta/OriginalLanguage");
        delegate.originalPublisher = metadata.getExtra("meta/OriginalPublisher");


        // Keeps the later of the stored and the server's last-read time. A stored March date stays
        // when the server reports January, while a null stored date takes the server value. An
        // unparsable value changes nothing.
        if (metadata.extraExists(EXTRA_LASTREAD)) {

            SimpleDateFormat parser = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

            Date value;

            try {
                value = parser.parse(metadata.getExtra(EXTRA_LASTREAD));

                if (delegate.lastUsed != null) {
                    if (delegate.lastUsed.before(value)) {
                        delegate.lastUsed = value;
                    }
                } else {
                    delegate.lastUsed = value;
                }
            } catch (ParseException e) { /* Do nothing. */ }

        }

        delegate.dtbProducer = metadata.getExtra(EXTRA_DTB_PRODUCER);
        delegate.pages = metadata.getExtra(EXTRA_PAGE);
        delegate.subtitle = metadata.getExtra(EXTRA_SUBTITLE);
        delegate.edition = metadata.getExtra(EXTRA_EDITION);

        // Audience falls back to age, then to meta/age, each time only while the current value is
        // empty.
        if (TextUtils.isEmpty(delegate.audience)) {
            delegate.audience = metadata.getExtra(EXTRA_AGE);
        }

        if (TextUtils.isEmpty(delegate.audience)) {
            delegate.audience = metadata.getExtra(EXTRA_AGE_FALLBACK);
        }

        delegate.keywords = metadata.getExtra(EXTRA_KEYWORDS);
        delegate.bibNot = metadata.getExtra(EXTRA_BIB_NOT);
        delegate.backCoverId = metadata.getExtra(EXTRA_BACKCOVERID);

        // Both rows are written: the delegate for its metadata and this row for the identifier.
        // Subscription items stay in memory only.
        if (!isSubscription) {
            db.update(delegate);
            db.update(this);
        }
    }

    /**
     * Returns the volume that is selected to present to the user.
     *
     * @return The volume requested or null if not available.
     */
    public Volume getCurrentVolume() {
        return currentVolume;
    }

    /**
     * Updates this content its current volume.
     *
     * @param volume The volume to use as the current volume.
     */
    public void setCurrentVolume(Volume volume) {
        // The volume is stored if it is not already present. The instance returned by the database
        // becomes the current one.
        currentVolume = db.createIfNotExists(volume);
    }

    /**
     * Store the given resources for this content.
     *
     * @param resources The resources to store.
     */
    public void setResources(List<ContentResourcesResponse.Resource> resources) {
        // The content directory is created first, and each response resource is wrapped with that
        // directory as its location. The previous list is replaced, not merged.
        delegate.directory.mkdirs();
        this.resources = Stream.of(resources).map(resource -> new Resource(resource, new File(delegate.directory.getPath
                ()))).toList();
    }

    /**
     * The resources that are available for the user.
     *
     * @return The available resources.
     */
    public List<Resource> getResources() {
        return resources;
    }

    /**
     * Stores the given resources for download.
     *
     * @param resources The resources that can be downloaded.
     */
    public void setDownloadResources(List<ContentResourcesResponse.Resource> resources) {
        // The download directory mirrors the content folder's name under the download root.
        // getZipPath(true) and buildDownloadedContentZipFile use this same location.
        File dir = new File(storage.getContentDownloadDir(), delegate.directory.getName());
        dir.mkdirs();

        this.downloadResources = Stream.of(resources).map(resource -> new Resource(resource, dir)).toList();
    }

    /**
     * The resources that could be downloaded.
     *
     * @return The downloadable resources.
     */
    public List<Resource> getDownloadResources() {
        return downloadResources;
    }

    public List<Action> getActions() {
        return actions;
    }

    public void setActions(List<Action> actions) {
        this.actions = actions;
    }

    /**
     * Whether or not the metadata was linked with resources before.
     *
     * @return Whether or not resources exist.
     */
    public boolean hasResources() {
        // Reflects only the in-memory list filled by setResources, not anything stored on disk or
        // in the database.
        return !resources.isEmpty();
    }

    public String getReadingType() {
        return delegate.readingType;
    }

    public String getDownloadId() {
        return delegate.downloadId;
    }

    /**
     * @return All bookmarks for this content.
     */
    public List<Bookmark> getBookmarks() {
        // Bookmarks are matched on their "content" column equalling this object's id. getVolumes
        // uses the same key.
        return db.queryEquals(Bookmark.class, "content", id);
    }

    /**
     * @return All volumes for this content.
     */
    public List<Volume> getVolumes() {
        return db.queryEquals(Volume.class, "content", id);
    }

    /**
     * Define whether or not this content is in the process of being
     * downloaded.
     *
     * @param pending Whether or not it is being downloaded.
     */
    public void setPendingDownload(boolean pending) {
        pendingDownload = pending;
    }

    /**
     * Whether or not this content is in the process of being downloaded.
     *
     * @return True if it is being downloaded, false otherwise.
     */
    public boolean isPendingDownload() {
        return pendingDownload;
    }

    /**
     * Returns the reading progress. -1 means that the progress has never
     * been started.
     *
     * @return The progress.
     */
    @Override
    public int getProgress() {
        // UNREAD_PROGRESS (-1) until a progress value has been set.
        return delegate.progress;
    }

    /**
     * Sets the progress for this content.
     *
     * @param percentage The progress to be set.
     */
    public void setProgress(int percentage) {
        // The database is written only when the value actually changes, and never for subscription
        // items.
        if (percentage != delegate.progress) {
            delegate.progress = percentage;

            if (!isSubscription) {
                db.update(delegate);
            }
        }
    }

    /**
     * Deletes this content its directory, its stored records, bookmarks and volumes.
     */
    public void delete() {
        // Subscription items own no files or rows, so nothing is removed.
        if (isSubscription) {
            return;
        }

        if (delegate != null && delegate.directory != null) {
            // First the audio notes stored under the id, then the content directory, then its
            // download mirror. The mirror path is found by swapping the cache directory's name for
            // the download directory's name in the content path; String.replace swaps every
            // occurrence.
            Files.deleteRecursive(new File(storage.getAudioNotesDir() + "/" + id), true);

            delegate.directory.delete();
            Files.deleteRecursive(new File(delegate.directory.getPath().replace(storage.getContentCacheDir().getName
                    (), storage.getContentDownloadDir().getName())), true);
        }

        // The id is still held in memory after the rows are deleted, so getBookmarks and
        // getVolumes can still find the related records for removal.
        db.delete(delegate);
        db.delete(this);

        db.delete(Bookmark.class, getBookmarks());
        db.delete(Volume.class, getVolumes());
    }

    /**
     * Deletes this content its zip and audio files and its download directory.
     */
    public void deleteAudioFiles() {
        // The content directory is kept (false) and only its zip and audio entries are targeted.
        // The download mirror, whose path is found by the same name swap as in delete, is removed
        // completely.
        Files.deleteRecursive(new File(delegate.directory.getPath()), false, "zip");
        Files.deleteRecursive(new File(delegate.directory.getPath()), false, "audio");
        Files.deleteRecursive(new File(delegate.directory.getPath().replace(storage.getContentCacheDir().getName(),
                storage.getContentDownloadDir().getName())), true);
    }

    /**
     * Whether or not this content is local content (it has no identifier).
     *
     * @return True if local, false otherwise.
     */
    public boolean isLocal() {
        // True for content whose metadata has never been applied, since identifier is set only by
        // setMetadata.
        return identifier == null;
    }

    /**
     * Plain string comparison against the stored availability; the delegate must be non-null.
     */
    public boolean is(@Availability String availability) {
        return delegate.availability.equals(availability);
    }

    public boolean isNot(@Availability String availability) {
        return !is(availability);
    }

    /**
     * The database is written only on an actual change, and never for subscription items.
     */
    public void setAvailability(@Availability String availability) {
        if (!delegate.availability.equals(availability)) {
            delegate.availability = availability;

            if (!isSubscription) {
                db.update(delegate);
            }
        }
    }

    public IFile getDirectory() {
        return delegate.directory;
    }

    public ParseInfo getParseInfo() {
        // Parse info belongs to the current volume when one is set, otherwise to the delegate.
        return currentVolume != null ? currentVolume.getParseInfo() : delegate.parseInfo;
    }

    /**
     * With a current volume the value goes to the volume alone. Otherwise the delegate is written
     * only when the value differs from what it holds.
     */
    public void setParseInfo(ParseInfo parseInfo) {
        if (currentVolume != null) {
            currentVolume.setParseInfo(parseInfo);
        } else if (delegate.parseInfo == null || !delegate.parseInfo.equals(parseInfo)) {
            delegate.parseInfo = parseInfo;

            if (!isSubscription) {
                db.update(delegate);
            }
        }
    }

    /**
     * Unlike setProgress, this writes even when the date is unchanged, except for subscription
     * items.
     */
    public void setLastUsed(Date date) {
        delegate.lastUsed = date;

        if (!isSubscription) {
            db.update(delegate);
        }
    }

    @Override
    public Date getLastUsed() {
        // The epoch stands in for "never used" when there is no delegate.
        if (delegate != null) {
            return delegate.lastUsed;
        } else {
            return new Date(0);
        }
    }

    public String getBookNumber() {
        return delegate.bookNumber;
    }

    public String getSubject() {
        return delegate.subject;
    }

    public String getOriginalTitle() {
        return delegate.originalTitle;
    }

    public String getGenre() {
        return delegate.genre;
    }

    public String getSeries() {
        return delegate.series;
    }

    public String getVoice() {
        return delegate.voice;
    }

    public String getOriginalLanguage() {
        return delegate.originalLanguage;
    }

    public String getOriginalPublisher() {
        return delegate.originalPublisher;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public boolean isSubscription() {
        return isSubscription;
    }

    /**
     * Never returns null. A missing delegate or id gives an empty string.
     */
    public String getSubscriptionId() {
        if (delegate != null) {
            return delegate.subscriptionId == null ? "" : delegate.subscriptionId;
        } else {
            return "";
        }
    }

    /**
     * The password is created lazily and written at once. The same value then protects every zip
     * built or opened for this content.
     */
    public String getPassword() {
        if (TextUtils.isEmpty(delegate.password)) {
            delegate.password = delegate.generatePassword();
            db.update(delegate);
        }

        return delegate.password;
    }

    public void setSubscriptionId(String subscriptionId) {
        delegate.subscriptionId = subscriptionId;

        if (!isSubscription) {
            db.update(delegate);
        }
    }

    /**
     * All files in the download mirror are packed into its content.zip using the content password,
     * and every file other than that zip is deleted. This is synchronized on the instance, like
     * getZipFile, so the two never pack or move the zip at the same time.
     */
    public synchronized void buildDownloadedContentZipFile() throws IOException {
        final File unpacked = new File(storage.getContentDownloadDir(), delegate.directory.getName());
        List<File> files = Arrays.asList(unpacked.listFiles());

        String zipPath = getZipPath(true);
        ZippedFile2.createNewZipFile(zipPath, getPassword(), files);

        for (File file : files) {
            if (!file.getPath().equals(zipPath)) {
                file.delete();
            }
        }
    }

    public synchronized ZippedFile2 getZipFile() throws IOException {
        // For fully available content, a zip still waiting in the download directory replaces the
        // one in the content directory.
        if (is(FULLY_AVAILABLE) && new File(getZipPath(true)).exists()) {
            new File(getZipPath(false)).delete();
            new File(getZipPath(true)).renameTo(new File(getZipPath(false)));
        }

        if (new File(getZipPath(false)).exists()) {
            // The content is downloaded, the zip file is ready.
            return new ZippedFile2(new IoFile(getZipPath(false)), getPassword());
        } else {
            // No zip yet: the files in the content directory are packed into content.zip there,
            // and the loose files are then removed.
            List<File> files = Stream.of(getDirectory().listFiles()).map(file -> new File(file.getPath())).toList();
            ZippedFile2 file = ZippedFile2.createNewZipFile(getZipPath(), getPassword(), files);

            // We will delete all 'packed' files, because we do not need them anymore (but not the new zip file).
            for (File f : files) {
                // The zip is created inside the same directory, so its own path is skipped when
                // deleting.
                if (!f.getPath().equals(file.getPath())) {
                    f.delete();
                }
            }

            return file;
        }
    }

    /**
     * Defaults to the zip inside the content directory.
     */
    public String getZipPath() {
        return getZipPath(false);
    }

    /**
     * The same file name, "content.zip", lives either in the content directory or in the download
     * mirror named after it.
     */
    public String getZipPath(boolean inDownload) {
        if (!inDownload) {
            return new File(getDirectory().getPath(), "content.zip").getPath();
        } else {
            File dir = new File(storage.getContentDownloadDir(), delegate.directory.getName());
            return new File(dir, "content.zip").getPath();
        }
    }

    @Override
    public boolean isSelected() {
        return isSelected;
    }

    @Override
    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    @Override
    public boolean equals(Object o) {
        // Two instances with the same id are equal whatever their other state. hashCode hashes the
        // same id to stay consistent with this.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Content content = (Content) o;
        return id.equals(content.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

    // ----------------------------------------
    // Static methods.
    // ----------------------------------------

    public static String generateId(User user, String contentId) {
        // The content id comes first, then the user id. For example, content "42" for user "7"
        // gives "42::7".
        return String.format("%s::%s", contentId, user.getId());
    }


    // ----------------------------------------
    // Delegate.
    // ----------------------------------------

    @DatabaseTable(tableName = "content_delegate")
    private static class Delegate {

        /**
         * The delegate row in content_delegate holds the metadata and local state that the content
         * row points to. requiresReturn, text and audio come from setMetadata.
         */
        @DatabaseField(columnName = "requires_return")
        private boolean requiresReturn;

        @DatabaseField
        private boolean text;

        @DatabaseField
        private boolean audio;

        /**
         * Key chosen by the creating constructor: the per-user id, the bare content id, a uri
         * string or a directory path.
         */
        @DatabaseField(id = true)
        private String id;

        @DatabaseField
        private long size;

        @DatabaseField
        private String title;

        @DatabaseField
        private String sample;

        @DatabaseField
        private String category;

        @DatabaseField
        private String format;

        @DatabaseField(columnName = "download_id")
        private String downloadId;

        /**
         * Random UUID from the constructor, or from getPassword when empty. It protects the
         * content zips.
         */
        @DatabaseField(columnName = "password")
        private String password;

        /**
         * The directory is stored as its path by FilePersister. It is null for delegates built
         * from subscriptions or catalogue items.
         */
        @DatabaseField(columnName = "path", persisterClass = FilePersister.class)
        private IFile directory;

        @DatabaseField
        private String description;

        @DatabaseField(columnName = "reading_type")
        private String readingType;

        @DatabaseField(columnName = "publisher")
        private String publisher;

        @DatabaseField(columnName = "progress")
        private int progress = -1;

        @DatabaseField(columnName = "available_date")
        private String availableDate;

        @DatabaseField(dataType = DataType.DATE)
        private Date date;

        @DatabaseField(columnName = "expiration_date", dataType = DataType.DATE)
        private Date expirationDate;

        @DatabaseField(columnName = "audience")
        private String audience;

        @DatabaseField(columnName = "translator")
        private String translator;

        @DatabaseField(columnName = "categories")
        private String categories;

        @DatabaseField(columnName = "audio_duration")
        private int audioDuration;

        @DatabaseField
        private String cover;

        @DatabaseField(columnName = "isbn")
        private String ISBN;

        @DatabaseField(columnName = "published_year")
        private String publishedYear;

        @DatabaseField(columnName = "under_production")
        private String underProduction;

        /**
         * The SERIALIZABLE columns below store whole Java-serialized objects, so ParseInfo and the
         * string lists are written as blobs rather than queried columns.
         */
        @DatabaseField(dataType = DataType.SERIALIZABLE, columnName = "parse_info")
        private ParseInfo parseInfo;

        @DatabaseField(dataType = DataType.SERIALIZABLE, columnName = "languages")
        private ArrayList<String> languages = new ArrayList<>();

        @DatabaseField(dataType = DataType.SERIALIZABLE, columnName = "creators")
        private ArrayList<String> creators = new ArrayList<>();

        @DatabaseField(dataType = DataType.SERIALIZABLE, columnName = "narrators")
        private ArrayList<String> narrators = new ArrayList<>();

        /**
         * New delegates start unavailable until setAvailability or a directory-based constructor
         * changes this.
         */
        @DatabaseField
        private String availability = UNAVAILABLE;

        @DatabaseField(columnName = "book_number")
        private String bookNumber;

        @DatabaseField(columnName = "subject")
        private String subject;

        @DatabaseField(columnName = "original_title")
        private String originalTitle;

        @DatabaseField(columnName = "genre")
        private String genre;

        @DatabaseField(columnName = "series")
        private String series;

        @DatabaseField(columnName = "voice")
        private String voice;

        @DatabaseField(columnName = "original_language")
        private String originalLanguage;

        @DatabaseField(columnName = "original_publisher")
        private String originalPublisher;

        @DatabaseField(columnName = "subscription_id", index = true)
        private String subscriptionId;

        /**
         * The constructor sets the epoch, so the first last-read time from setMetadata is always
         * later and replaces it.
         */
        @DatabaseField(columnName = "last_used", dataType = DataType.DATE)
        private Date lastUsed;

        @DatabaseField(columnName = "dtb_producer")
        private String dtbProducer;

        @DatabaseField(columnName = "pages")
        private String pages;

        @DatabaseField(columnName = "subtitle")
        private String subtitle;

        @DatabaseField(columnName = "edition")
        private String edition;

        @DatabaseField(columnName = "keywords")
        private String keywords;

        @DatabaseField(columnName = "bib_not")
        private String bibNot;

        @DatabaseField(columnName = "back_cover_id")
        private String backCoverId;

        /**
         * No-argument constructor used by ORMLite to rebuild rows. Fields not restored from the
         * table keep their declared defaults.
         */
        Delegate() {
        }

        /**
         * Creates a new content object as delegate.
         *
         * @param id        The id used.
         * @param directory The directory of this content.
         */
        private Delegate(String id, IFile directory) {
            // Each new delegate gets a fresh random download id and password, and a last-used time
            // of the epoch.
            this.id = id;
            this.downloadId = generateDownloadId();
            this.password = generatePassword();
            this.directory = directory;
            this.lastUsed = new Date(0);
        }

        /**
         * Generates a unique download id.
         *
         * @return The download id.
         */
        private String generateDownloadId() {
            return UUID.randomUUID().toString();
        }

        /**
         * Generates a password for the content.
         *
         * @return The password.
         */
        protected String generatePassword() {
            return UUID.randomUUID().toString();
        }
    }

    /**
     * A source-only marker with no members for parameters expected to hold FULLY_AVAILABLE,
     * PARTIALLY_AVAILABLE or UNAVAILABLE. Nothing checks this at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Availability {
    }
}
