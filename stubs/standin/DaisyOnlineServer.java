/*
 * Stand-in for the library's DAISY Online server (DODP v1, SOAP 1.1 over HTTP POST to one URL), for
 * runs and tests on this machine only. It answers the operations the app's client sends, computed
 * from the small catalogue in stubs/catalogue (catalogue.json, users.txt and one folder of files per
 * title), keeps each user's state in memory while it runs, serves the titles' files to a logged-in
 * cookie, and takes the OpenID Connect logon (a bearer token from the stand-in provider) at
 * <service URL up to its last '/'> + "logon".
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Content lists: new, issued, wishes, reservations, subscriptions, periodicals, mostread, the
 * search-N lists that searches refer to, and the book lists' ids.
 * getQuestions, on the first userResponse's questionID: simplesearch, q3 (keywords), q4 (title), q5
 * (author) and advancedQuery (then format / language answers "a;b") give a contentListRef; search
 * gives the advanced search questions; searchPrediction the titles matching what was typed;
 * actions (a content id) a question "action-ID" whose answer (addToBookshelf, addToWishlist,
 * removeFromWishlist, reserve, cancelReservation) gives a label; returnContent (a content id)
 * returns it; feedback (JSON) is kept; subscriptions and editions (a periodical id) give choices;
 * browse (none or a list id) and bookLists (none) give book lists, browse with a list that has no
 * lists below it and bookLists with a list id a contentListRef.
 */
public class DaisyOnlineServer {

    static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String DODP_NS = "http://www.daisy.org/ns/daisy-online/";
    static final String BOOKMARK_NS = "http://www.daisy.org/z3986/2005/bookmark/";
    static final String DC_NS = "http://purl.org/dc/elements/1.1/";
    static final String COOKIE = "dodp_session";
    /** The advanced search's free-text question; its answer comes first in an advanced search. */
    static final String ADVANCED_QUERY = "advancedQuery";
    static final String ACTION_PREFIX = "action-";

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Path dir;
    private final Catalogue catalogue;
    private final List<Users.User> users;
    private final Function<String, String> tokenUsers;
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final Map<String, UserState> states = new ConcurrentHashMap<>();
    private final List<String> feedback = Collections.synchronizedList(new ArrayList<>());
    private final List<String> contentServed = Collections.synchronizedList(new ArrayList<>());

    // ---- the catalogue, as read from catalogue.json ----

    static class Catalogue {
        String serviceName;
        int setBookmarksInterval;
        int loanDays;
        List<Item> contents;
        List<BookList> bookLists;
        List<String> browse;
        List<String> discover;
        List<Announcement> announcements;
    }

    static class Item {
        String id, title, publisher, date, description, format, category, sample, dir, cover;
        List<String> creators, narrators, languages, keywords, editions;
        boolean requiresReturn, hidden;
        int loans;
        Map<String, String> meta;

        boolean isPeriodical() {
            return editions != null;
        }
    }

    static class BookList {
        String id, name;
        List<String> lists, contents;
    }

    static class Announcement {
        String id, type, priority, text;
    }

    /** One user's lists and marks; every access holds the object's lock. */
    static class UserState {
        final Set<String> newItems = new LinkedHashSet<>();
        final Set<String> issued = new LinkedHashSet<>();
        final Set<String> wishes = new LinkedHashSet<>();
        final Set<String> reservations = new LinkedHashSet<>();
        final Set<String> subscriptions = new LinkedHashSet<>();
        final Set<String> announcementsRead = new LinkedHashSet<>();
        final Map<String, Date> added = new HashMap<>();
        final Map<String, Date> issuedAt = new HashMap<>();
        final Map<String, Date> lastRead = new HashMap<>();
        final Map<String, String> bookmarks = new HashMap<>();
        final Map<String, List<String>> searches = new HashMap<>();
        int searchCount;
    }

    /** A DODP fault: HTTP 500 with the fault name as faultstring and as the element in detail. */
    static class Fault extends Exception {
        final String name;

        Fault(String name, String message) {
            super(message);
            this.name = name;
        }
    }

    /**
     * Starts on 127.0.0.1 at the given port (0 picks a free one). tokenUsers maps an OpenID
     * Connect access token to its user name (null when unknown); null turns that logon off.
     */
    public DaisyOnlineServer(int port, Path catalogueDir, List<Users.User> users, Function<String, String> tokenUsers) throws IOException {
        this.dir = catalogueDir;
        this.users = users;
        this.tokenUsers = tokenUsers;
        try (Reader reader = Files.newBufferedReader(catalogueDir.resolve("catalogue.json"), StandardCharsets.UTF_8)) {
            catalogue = new Gson().fromJson(reader, Catalogue.class);
        }
        for (Users.User user : users) {
            UserState state = new UserState();
            Date now = new Date();
            state.newItems.addAll(user.list("new"));
            state.issued.addAll(user.list("issued"));
            state.wishes.addAll(user.list("wishlist"));
            state.reservations.addAll(user.list("reservations"));
            state.subscriptions.addAll(user.list("subscriptions"));
            for (String id : state.newItems) {
                state.added.put(id, now);
            }
            for (String id : state.issued) {
                state.added.put(id, now);
                state.issuedAt.put(id, now);
            }
            states.put(user.name, state);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    /** The service URL the app is given. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/service/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Feedback received so far (the JSON the app sent), oldest first. */
    public List<String> getFeedback() {
        return new ArrayList<>(feedback);
    }

    /** Content files served to a session (item id and path), oldest first. */
    public List<String> getContentServed() {
        return new ArrayList<>(contentServed);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/service/logon") || path.equals("/logon")) {
                logOnWithToken(exchange);
            } else if (path.equals("/service/") || path.equals("/service")) {
                soap(exchange);
            } else if (path.startsWith("/content/")) {
                serveContent(exchange, path.substring("/content/".length()));
            } else if (path.startsWith("/covers/") && path.endsWith(".png") && !path.contains("..")) {
                serveFile(exchange, dir.resolve("covers").resolve(path.substring("/covers/".length())));
            } else {
                OpenIdProvider.send(exchange, 404, "text/plain", "not found");
            }
        } catch (Exception e) {
            e.printStackTrace();
            sendFault(exchange, new Fault("internalServerError", String.valueOf(e)));
        } finally {
            exchange.close();
        }
    }

    // ---- logon ----

    /** OpenID Connect logon: "Authorization: Bearer <access token>" gives a session cookie. */
    private void logOnWithToken(HttpExchange exchange) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String[] parts = authorization == null ? new String[0] : authorization.trim().split("\\s+", 2);
        String user = parts.length == 2 && parts[0].equalsIgnoreCase("Bearer") && tokenUsers != null ? tokenUsers.apply(parts[1]) : null;
        if (user == null) {
            exchange.getResponseHeaders().set("WWW-Authenticate",
                    "Bearer realm=\"standin\", error=\"invalid_token\", error_description=\"The access token is missing, unknown or expired\"");
            OpenIdProvider.send(exchange, 401, "text/plain", "invalid_token");
        } else if (!states.containsKey(user)) {
            exchange.getResponseHeaders().set("WWW-Authenticate", "Bearer realm=\"standin\", error=\"forbidden\"");
            OpenIdProvider.send(exchange, 403, "text/plain", "forbidden");
        } else {
            newSession(exchange, user);
            OpenIdProvider.send(exchange, 200, "text/plain", "");
        }
    }

    private void newSession(HttpExchange exchange, String user) {
        String cookie = UUID.randomUUID().toString();
        sessions.put(cookie, user);
        exchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + cookie + "; Path=/; HttpOnly");
    }

    /** The user of the request's session cookie, found by name among the Cookie header's pairs. */
    private String sessionUser(HttpExchange exchange) {
        List<String> headers = exchange.getRequestHeaders().get("Cookie");
        if (headers == null) {
            return null;
        }
        for (String header : headers) {
            for (String pair : header.split(";")) {
                pair = pair.trim();
                if (pair.startsWith(COOKIE + "=") && sessions.containsKey(pair.substring(COOKIE.length() + 1))) {
                    return sessions.get(pair.substring(COOKIE.length() + 1));
                }
            }
        }
        return null;
    }

    // ---- SOAP ----

    private void soap(HttpExchange exchange) throws Exception {
        if (!"POST".equals(exchange.getRequestMethod())) {
            OpenIdProvider.send(exchange, 405, "text/plain", "SOAP requests are POSTed");
            return;
        }
        Element operation;
        try {
            Document document = newBuilder().parse(new ByteArrayInputStream(exchange.getRequestBody().readAllBytes()));
            operation = firstElement(child(document.getDocumentElement(), "Body"));
        } catch (Exception e) {
            sendFault(exchange, new Fault("invalidParameter", "The request is no SOAP envelope: " + e.getMessage()));
            return;
        }
        String name = operation != null ? operation.getLocalName() : soapAction(exchange);
        try {
            String result;
            if ("logOn".equals(name)) {
                result = logOn(exchange, operation);
            } else {
                String user = sessionUser(exchange);
                if (user == null) {
                    throw new Fault("noActiveSession", "No active session: log on first.");
                }
                if ("logOff".equals(name)) {
                    for (String pair : exchange.getRequestHeaders().getFirst("Cookie").split(";")) {
                        if (pair.trim().startsWith(COOKIE + "=")) {
                            sessions.remove(pair.trim().substring(COOKIE.length() + 1));
                        }
                    }
                    result = "<logOffResult>true</logOffResult>";
                } else {
                    UserState state = states.get(user);
                    synchronized (state) {
                        String host = exchange.getRequestHeaders().getFirst("Host");
                        result = operation(name, operation, state, "http://" + (host != null ? host : "127.0.0.1:" + server.getAddress().getPort()));
                    }
                }
            }
            byte[] bytes = envelope("<" + name + "Response xmlns=\"" + DODP_NS + "\" xmlns:dc=\"" + DC_NS + "\">" + result
                    + "</" + name + "Response>").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/xml;charset=UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } catch (Fault fault) {
            sendFault(exchange, fault);
        }
    }

    private String logOn(HttpExchange exchange, Element operation) {
        Users.User user = Users.find(users, text(operation, "username"));
        if (user == null || !user.password.equals(text(operation, "password"))) {
            return "<logOnResult>false</logOnResult>";
        }
        newSession(exchange, user.name);
        return "<logOnResult>true</logOnResult>";
    }

    private String operation(String name, Element operation, UserState state, String base) throws Exception {
        switch (name) {
            case "getServiceAttributes":
                return serviceAttributes();
            case "setReadingSystemAttributes":
                // The reading system attributes sent with this call are not read, and every call
                // gets true. In DODP, the reading system uses this call to tell the service what
                // it supports.
                return "<setReadingSystemAttributesResult>true</setReadingSystemAttributesResult>";
            case "getContentList":
                return contentList(state, text(operation, "id"), integer(operation, "firstItem", 0), integer(operation, "lastItem", -1));
            case "getContentMetadata":
                return contentMetadata(state, item(text(operation, "contentID")), base);
            case "getContentResources":
                return contentResources(state, item(text(operation, "contentID")), base);
            case "issueContent":
                return "<issueContentResult>" + issue(state, item(text(operation, "contentID"))) + "</issueContentResult>";
            case "returnContent":
                return "<returnContentResult>" + giveBack(state, item(text(operation, "contentID"))) + "</returnContentResult>";
            case "getServiceAnnouncements":
                return announcements(state);
            case "markAnnouncementsAsRead":
                return markAnnouncementsAsRead(state, operation);
            case "getBookmarks":
                return bookmarks(state, item(text(operation, "contentID")));
            case "setBookmarks":
                return setBookmarks(state, item(text(operation, "contentID")), operation);
            case "getQuestions":
                return "<questions>" + questions(state, operation) + "</questions>";
            default:
                // Any other operation ends in the operationNotSupported fault. That includes the
                // DODP optional operations not listed in getServiceAttributes. DODP defines this
                // fault for an optional operation that a service does not offer.
                throw new Fault("operationNotSupported", "Unknown operation " + name);
        }
    }

    private String serviceAttributes() {
        return "<serviceAttributes>"
                + "<serviceProvider id=\"standin\">" + label(catalogue.serviceName) + "</serviceProvider>"
                + "<service id=\"standin-dodp\">" + label(catalogue.serviceName) + "</service>"
                + "<supportedContentSelectionMethods><method>OUT_OF_BAND</method><method>BROWSE</method></supportedContentSelectionMethods>"
                + "<supportsServerSideBack>false</supportsServerSideBack>"
                + "<supportsSearch>true</supportsSearch>"
                + "<supportedUplinkAudioCodecs/>"
                + "<supportsAudioLabels>false</supportsAudioLabels>"
                + "<supportedOptionalOperations><operation>SET_BOOKMARKS</operation><operation>GET_BOOKMARKS</operation>"
                + "<operation>SERVICE_ANNOUNCEMENTS</operation><operation>DYNAMIC_MENUS</operation></supportedOptionalOperations>"
                + "<configuration><setBookmarksInterval>" + catalogue.setBookmarksInterval + "</setBookmarksInterval></configuration>"
                + "</serviceAttributes>";
    }

    // ---- content lists ----

    private List<String> listIds(UserState state, String id) throws Fault {
        switch (id == null ? "" : id) {
            case "new":
                return new ArrayList<>(state.newItems);
            case "issued":
                return new ArrayList<>(state.issued);
            case "wishes":
                return new ArrayList<>(state.wishes);
            case "reservations":
                return new ArrayList<>(state.reservations);
            case "subscriptions":
                return new ArrayList<>(state.subscriptions);
            case "periodicals":
                return ids(Item::isPeriodical);
            case "mostread":
                return books(item -> item.loans > 0).sorted((a, b) -> b.loans - a.loans).map(item -> item.id).collect(Collectors.toList());
            default:
                if (state.searches.containsKey(id)) {
                    return state.searches.get(id);
                }
                Set<String> titles = new LinkedHashSet<>();
                addTitles(bookList(id), titles);
                return new ArrayList<>(titles);
        }
    }

    private String contentList(UserState state, String id, int first, int last) throws Fault {
        List<String> ids = listIds(state, id);
        int end = last < 0 || last >= ids.size() ? ids.size() - 1 : last;
        StringBuilder xml = new StringBuilder("<contentList id=\"" + esc(id) + "\" totalItems=\"" + ids.size() + "\"");
        if (first <= end) {
            xml.append(" firstItem=\"").append(first).append("\" lastItem=\"").append(end).append("\"");
        }
        xml.append(">").append(label(listName(id)));
        for (int i = Math.max(first, 0); i <= end; i++) {
            Item item = item(ids.get(i));
            xml.append("<contentItem id=\"").append(esc(item.id)).append("\" lastModifiedDate=\"").append(esc(item.date))
                    .append("T00:00:00Z\">").append(label(item.title)).append("</contentItem>");
        }
        return xml.append("</contentList>").toString();
    }

    private String listName(String id) throws Fault {
        switch (id) {
            case "new": return "New content";
            case "issued": return "Issued content";
            case "wishes": return "Wishlist";
            case "reservations": return "Reservations";
            case "subscriptions": return "Subscriptions";
            case "periodicals": return "Periodicals";
            case "mostread": return "Most read";
            default: return id.startsWith("search-") ? "Search results" : bookList(id).name;
        }
    }

    // ---- one title ----

    private Item item(String id) throws Fault {
        for (Item item : catalogue.contents) {
            if (item.id.equals(id)) {
                return item;
            }
        }
        throw new Fault("invalidParameter", "No content " + id);
    }

    /** Visible, lendable titles: neither hidden (samples, editions) nor periodicals. */
    private Stream<Item> books(Predicate<Item> filter) {
        return catalogue.contents.stream().filter(item -> !item.hidden && !item.isPeriodical()).filter(filter);
    }

    private List<String> ids(Predicate<Item> filter) {
        return catalogue.contents.stream().filter(filter).map(item -> item.id).collect(Collectors.toList());
    }

    private boolean isSample(Item item) {
        return catalogue.contents.stream().anyMatch(other -> item.id.equals(other.sample));
    }

    private String contentMetadata(UserState state, Item item, String base) throws IOException {
        StringBuilder xml = new StringBuilder("<contentMetadata category=\"" + esc(item.category) + "\" requiresReturn=\"" + item.requiresReturn + "\">");
        if (item.sample != null) {
            xml.append("<sample id=\"").append(esc(item.sample)).append("\"/>");
        }
        xml.append("<metadata>");
        xml.append("<dc:title>").append(esc(item.title)).append("</dc:title>");
        xml.append("<dc:identifier>").append(esc(item.id)).append("</dc:identifier>");
        element(xml, "dc:publisher", item.publisher);
        element(xml, "dc:format", item.format);
        element(xml, "dc:date", item.date);
        for (String language : list(item.languages)) {
            element(xml, "dc:language", language);
        }
        element(xml, "dc:description", item.description);
        for (String creator : list(item.creators)) {
            element(xml, "dc:creator", creator);
        }
        for (String narrator : list(item.narrators)) {
            element(xml, "narrator", narrator);
        }
        long size = 0;
        for (Path file : files(item)) {
            size += Files.size(file);
        }
        xml.append("<size>").append(size).append("</size>");
        Map<String, String> meta = new java.util.LinkedHashMap<>();
        if (item.cover != null) {
            meta.put("cover", base + "/covers/" + item.cover + ".png");
        }
        if (item.meta != null) {
            meta.putAll(item.meta);
        }
        if (item.keywords != null) {
            meta.put("keywords", String.join(", ", item.keywords));
        }
        SimpleDateFormat dayTime = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ROOT);
        if (state.added.containsKey(item.id)) {
            meta.put("user:contentAdded", dayTime.format(state.added.get(item.id)));
        }
        if (state.lastRead.containsKey(item.id)) {
            meta.put("user:lastRead", dayTime.format(state.lastRead.get(item.id)));
        }
        if (item.requiresReturn && state.issuedAt.containsKey(item.id)) {
            Date expires = new Date(state.issuedAt.get(item.id).getTime() + catalogue.loanDays * 86_400_000L);
            meta.put("expireDate", new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(expires));
        }
        for (Map.Entry<String, String> entry : meta.entrySet()) {
            xml.append("<meta name=\"").append(esc(entry.getKey())).append("\" content=\"").append(esc(entry.getValue())).append("\"/>");
        }
        return xml.append("</metadata></contentMetadata>").toString();
    }

    /** The files of a title, by path under its folder, in name order; none for a periodical. */
    private List<Path> files(Item item) throws IOException {
        if (item.dir == null) {
            return Collections.emptyList();
        }
        Path root = dir.resolve(item.dir);
        try (Stream<Path> walk = Files.walk(root)) {
            return walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
    }

    private String contentResources(UserState state, Item item, String base) throws Exception {
        boolean sample = isSample(item);
        if (item.dir == null) {
            throw new Fault("invalidParameter", "Content " + item.id + " has no resources of its own");
        }
        if (!sample && !state.issued.contains(item.id)) {
            throw new Fault("invalidOperation", "Content " + item.id + " is not issued");
        }
        if (!sample) {
            state.lastRead.put(item.id, new Date());
        }
        Path root = dir.resolve(item.dir);
        List<Path> files = files(item);
        Instant newest = Instant.EPOCH;
        for (Path file : files) {
            newest = newest.isAfter(modified(file)) ? newest : modified(file);
        }
        StringBuilder xml = new StringBuilder("<resources lastModifiedDate=\"" + newest + "\">");
        for (Path file : files) {
            String local = root.relativize(file).toString().replace('\\', '/');
            xml.append("<resource uri=\"").append(esc(base + "/content/" + item.id + "/" + local))
                    .append("\" mimeType=\"").append(mimeType(local))
                    .append("\" size=\"").append(Files.size(file))
                    .append("\" localURI=\"").append(esc(local))
                    .append("\" lastModifiedDate=\"").append(modified(file)).append("\"/>");
        }
        return xml.append("</resources>").toString();
    }

    private static Instant modified(Path file) throws IOException {
        return Files.getLastModifiedTime(file).toInstant().truncatedTo(ChronoUnit.SECONDS);
    }

    /** Issuing a periodical subscribes to it; anything else goes onto the issued list. */
    private boolean issue(UserState state, Item item) throws Fault {
        if (isSample(item)) {
            throw new Fault("invalidOperation", "A sample is not issued");
        }
        if (item.isPeriodical()) {
            state.subscriptions.add(item.id);
            return true;
        }
        state.newItems.remove(item.id);
        if (state.issued.add(item.id)) {
            state.issuedAt.put(item.id, new Date());
            state.added.putIfAbsent(item.id, new Date());
        }
        return true;
    }

    /** Returning a periodical ends its subscription; anything else leaves the bookshelf. */
    private boolean giveBack(UserState state, Item item) {
        if (item.isPeriodical()) {
            return state.subscriptions.remove(item.id);
        }
        boolean had = state.issued.remove(item.id) | state.newItems.remove(item.id);
        state.issuedAt.remove(item.id);
        state.added.remove(item.id);
        return had;
    }

    // ---- announcements and bookmarks ----

    private String announcements(UserState state) {
        StringBuilder xml = new StringBuilder("<announcements>");
        for (Announcement announcement : list(catalogue.announcements)) {
            if (!state.announcementsRead.contains(announcement.id)) {
                xml.append("<announcement id=\"").append(esc(announcement.id)).append("\" type=\"").append(esc(announcement.type))
                        .append("\" priority=\"").append(esc(announcement.priority)).append("\">")
                        .append(label(announcement.text)).append("</announcement>");
            }
        }
        return xml.append("</announcements>").toString();
    }

    private String markAnnouncementsAsRead(UserState state, Element operation) throws Fault {
        List<String> ids = texts(operation, "item");
        for (String id : ids) {
            if (list(catalogue.announcements).stream().noneMatch(announcement -> announcement.id.equals(id))) {
                throw new Fault("invalidParameter", "No announcement " + id);
            }
        }
        state.announcementsRead.addAll(ids);
        return "<markAnnouncementsAsReadResult>true</markAnnouncementsAsReadResult>";
    }

    private String bookmarks(UserState state, Item item) {
        String stored = state.bookmarks.get(item.id);
        if (stored != null) {
            return stored;
        }
        return "<bookmarkSet xmlns=\"" + BOOKMARK_NS + "\"><title><text>" + esc(item.title) + "</text></title><uid>"
                + esc(item.id) + "</uid></bookmarkSet>";
    }

    private String setBookmarks(UserState state, Item item, Element operation) throws Exception {
        Element set = child(operation, "bookmarkSet");
        if (set == null) {
            throw new Fault("invalidParameter", "setBookmarks needs a bookmarkSet");
        }
        Document copy = newBuilder().newDocument();
        copy.appendChild(copy.importNode(set, true));
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        StringWriter writer = new StringWriter();
        transformer.transform(new DOMSource(copy), new StreamResult(writer));
        state.bookmarks.put(item.id, writer.toString());
        state.lastRead.put(item.id, new Date());
        return "<setBookmarksResult>true</setBookmarksResult>";
    }

    // ---- getQuestions ----

    /** The questions element's content for the user responses, dispatched on the first questionID. */
    private String questions(UserState state, Element operation) throws Fault {
        List<String[]> responses = new ArrayList<>();
        NodeList nodes = operation.getElementsByTagNameNS("*", "userResponse");
        for (int i = 0; i < nodes.getLength(); i++) {
            Element response = (Element) nodes.item(i);
            responses.add(new String[] { response.getAttribute("questionID"),
                    response.hasAttribute("value") ? response.getAttribute("value") : null });
        }
        if (responses.isEmpty()) {
            throw new Fault("invalidParameter", "getQuestions needs a userResponse");
        }
        String id = responses.get(0)[0];
        String value = responses.get(0)[1];
        // Of the question IDs that DODP reserves, only "search" is handled here. "default", which
        // in DODP asks for the service's main menu, ends in the invalidParameter fault, and so
        // does "back". That second case is in line with supportsServerSideBack being false in
        // getServiceAttributes.
        switch (id) {
            case "search":
                return advancedSearchQuestions();
            case "simplesearch":
            case "q3":
            case "q4":
            case "q5":
                return search(state, value, id, Collections.emptyList());
            case ADVANCED_QUERY:
                return search(state, value, id, responses.subList(1, responses.size()));
            case "searchPrediction":
                return predictions(value);
            case "actions":
                return actions(state, item(value));
            case "returnContent":
                Item item = item(value);
                return label(giveBack(state, item) ? "\u201C" + item.title + "\u201D has been returned."
                        : "\u201C" + item.title + "\u201D was not on your bookshelf.");
            case "feedback":
                try {
                    JsonParser.parseString(value);
                } catch (Exception e) {
                    throw new Fault("invalidParameter", "Feedback must be JSON");
                }
                feedback.add(value);
                return label("Thank you for your feedback.");
            case "subscriptions":
                return choiceQuestion("subscriptions", "Your subscriptions", state.subscriptions.stream().map(this::choice));
            case "editions":
                Item periodical = item(value);
                if (!periodical.isPeriodical()) {
                    throw new Fault("invalidParameter", value + " is no periodical");
                }
                return choiceQuestion("editions", "Editions of " + periodical.title, periodical.editions.stream().map(this::choice));
            case "browse":
                return browse(value);
            case "bookLists":
                return bookLists(value);
            default:
                if (id.startsWith(ACTION_PREFIX)) {
                    return submitAction(state, item(id.substring(ACTION_PREFIX.length())), value);
                }
                throw new Fault("invalidParameter", "Unknown questionID " + id);
        }
    }

    private String[] choice(String contentId) {
        String title = catalogue.contents.stream().filter(item -> item.id.equals(contentId)).map(item -> item.title).findFirst().orElse(contentId);
        return new String[] { contentId, title };
    }

    private static String choiceQuestion(String id, String text, Stream<String[]> choices) {
        return "<multipleChoiceQuestion id=\"" + esc(id) + "\" allowMultipleSelections=\"false\">" + label(text) + "<choices>"
                + choices.map(choice -> "<choice id=\"" + esc(choice[0]) + "\">" + label(choice[1]) + "</choice>").collect(Collectors.joining())
                + "</choices></multipleChoiceQuestion>";
    }

    private static String inputQuestion(String id, String text) {
        return "<inputQuestion id=\"" + esc(id) + "\"><inputTypes><input type=\"TEXT_ALPHANUMERIC\"/></inputTypes>" + label(text) + "</inputQuestion>";
    }

    /** The advanced search: a free-text question, then the formats and languages to pick from. */
    private String advancedSearchQuestions() {
        String formats = Stream.of(new String[] { "audio", "Audio book (DAISY)" }, new String[] { "text", "Text book (DAISY)" },
                new String[] { "epub", "EPUB" }, new String[] { "pdf", "PDF" })
                .map(choice -> "<choice id=\"" + choice[0] + "\">" + label(choice[1]) + "</choice>").collect(Collectors.joining());
        String languages = books(item -> true).flatMap(item -> list(item.languages).stream()).distinct().sorted()
                .map(language -> "<choice id=\"" + esc(language) + "\">" + label(new Locale(language).getDisplayLanguage(Locale.ENGLISH)) + "</choice>")
                .collect(Collectors.joining());
        return "<multipleChoiceQuestion id=\"format\" allowMultipleSelections=\"true\">" + label("Format") + "<choices>" + formats
                + "</choices></multipleChoiceQuestion>"
                + "<multipleChoiceQuestion id=\"language\" allowMultipleSelections=\"true\">" + label("Language") + "<choices>" + languages
                + "</choices></multipleChoiceQuestion>"
                + inputQuestion(ADVANCED_QUERY, "Search for");
    }

    /**
     * Every word of the query must occur in the fields the search type looks at: all of them for
     * simplesearch and the advanced search, keywords and description for q3, the title for q4,
     * the creators for q5. The advanced search's other answers ("a;b" choice ids) filter further.
     */
    private String search(UserState state, String query, String type, List<String[]> filters) {
        if ((query == null || query.isBlank()) && filters.isEmpty()) {
            return label("Please type something to search for.");
        }
        List<String> words = query == null || query.isBlank() ? List.of() : List.of(query.toLowerCase(Locale.ROOT).trim().split("\\s+"));
        Predicate<Item> filter = item -> {
            String fields;
            switch (type) {
                case "q3": fields = String.join(" ", list(item.keywords)) + " " + item.description; break;
                case "q4": fields = item.title; break;
                case "q5": fields = String.join(" ", list(item.creators)); break;
                default: fields = item.title + " " + String.join(" ", list(item.creators)) + " " + item.description + " "
                        + String.join(" ", list(item.keywords)) + " " + item.publisher;
            }
            String haystack = fields.toLowerCase(Locale.ROOT);
            return words.stream().allMatch(haystack::contains);
        };
        for (String[] answer : filters) {
            Set<String> picked = Set.of(answer[1] == null ? new String[0] : answer[1].split(";"));
            if ("format".equals(answer[0])) {
                filter = filter.and(item -> picked.contains(formatKind(item)));
            } else if ("language".equals(answer[0])) {
                filter = filter.and(item -> list(item.languages).stream().anyMatch(picked::contains));
            }
        }
        String ref = "search-" + (++state.searchCount);
        state.searches.put(ref, books(filter).map(item -> item.id).collect(Collectors.toList()));
        return "<contentListRef>" + ref + "</contentListRef>";
    }

    private static String formatKind(Item item) {
        String format = item.format.toLowerCase(Locale.ROOT);
        if (format.contains("epub")) return "epub";
        if (format.contains("pdf")) return "pdf";
        if (item.meta != null && "true".equals(item.meta.get("includesAudio"))) return "audio";
        return "text";
    }

    /** Titles with a word starting with the text typed; the choice id is the text to search for. */
    private String predictions(String typed) {
        String prefix = typed == null ? "" : typed.trim().toLowerCase(Locale.ROOT);
        if (prefix.isEmpty()) {
            return label("Type a few letters.");
        }
        List<String[]> titles = books(item -> (" " + item.title.toLowerCase(Locale.ROOT)).contains(" " + prefix))
                .limit(5).map(item -> new String[] { item.title, item.title }).collect(Collectors.toList());
        return titles.isEmpty() ? label("No suggestions.") : choiceQuestion("searchPrediction", "Suggestions", titles.stream());
    }

    /** The actions on one title, as a question whose id names the title. */
    private String actions(UserState state, Item item) {
        List<String[]> choices = new ArrayList<>();
        if (!item.isPeriodical() && !state.newItems.contains(item.id) && !state.issued.contains(item.id)) {
            choices.add(new String[] { "addToBookshelf", "Add to bookshelf" });
        }
        choices.add(state.wishes.contains(item.id) ? new String[] { "removeFromWishlist", "Remove from wishlist" }
                : new String[] { "addToWishlist", "Add to wishlist" });
        if (!item.isPeriodical()) {
            choices.add(state.reservations.contains(item.id) ? new String[] { "cancelReservation", "Cancel reservation" }
                    : new String[] { "reserve", "Reserve" });
        }
        return choiceQuestion(ACTION_PREFIX + item.id, "What would you like to do with \u201C" + item.title + "\u201D?", choices.stream());
    }

    private String submitAction(UserState state, Item item, String action) throws Fault {
        String title = "\u201C" + item.title + "\u201D";
        switch (action == null ? "" : action) {
            case "addToBookshelf":
                if (!state.issued.contains(item.id) && state.newItems.add(item.id)) {
                    state.added.put(item.id, new Date());
                }
                return label(title + " is on your bookshelf.");
            case "addToWishlist":
                state.wishes.add(item.id);
                return label(title + " is on your wishlist.");
            case "removeFromWishlist":
                state.wishes.remove(item.id);
                return label(title + " is no longer on your wishlist.");
            case "reserve":
                state.reservations.add(item.id);
                return label(title + " is reserved for you.");
            case "cancelReservation":
                state.reservations.remove(item.id);
                return label("Your reservation of " + title + " is cancelled.");
            default:
                throw new Fault("invalidParameter", "Unknown action " + action);
        }
    }

    /**
     * Without a value, the book lists at the top of the browse tree; with a list id, the lists
     * below it, or a reference to its titles when none are.
     */
    private String browse(String listId) throws Fault {
        if (listId == null || listId.isEmpty()) {
            return bookListQuestion("browse", list(catalogue.browse));
        }
        BookList bookList = bookList(listId);
        return bookList.lists == null ? "<contentListRef>" + esc(bookList.id) + "</contentListRef>" : bookListQuestion("browse", bookList.lists);
    }

    /** Without a value, the book lists on offer; with a list id, a reference to the list's titles. */
    private String bookLists(String listId) throws Fault {
        if (listId == null || listId.isEmpty()) {
            return bookListQuestion("bookLists", list(catalogue.discover));
        }
        return "<contentListRef>" + esc(bookList(listId).id) + "</contentListRef>";
    }

    private String bookListQuestion(String id, List<String> listIds) throws Fault {
        List<String[]> choices = new ArrayList<>();
        for (String listId : listIds) {
            choices.add(new String[] { listId, bookList(listId).name });
        }
        return choiceQuestion(id, "Book lists", choices.stream());
    }

    private BookList bookList(String id) throws Fault {
        return list(catalogue.bookLists).stream().filter(list -> list.id.equals(id)).findFirst()
                .orElseThrow(() -> new Fault("invalidParameter", "No content list " + id));
    }

    /** A book list's titles: its own, then those of the lists below it. */
    private void addTitles(BookList bookList, Set<String> titles) throws Fault {
        titles.addAll(list(bookList.contents));
        for (String id : list(bookList.lists)) {
            addTitles(bookList(id), titles);
        }
    }

    // ---- files ----

    /**
     * A title's file, to the session of a user it is issued to (a periodical's edition too when
     * subscribed); a sample's files to anyone. Range requests are answered in part.
     */
    private void serveContent(HttpExchange exchange, String rest) throws IOException {
        int slash = rest.indexOf('/');
        Item item;
        try {
            item = item(slash < 0 ? rest : rest.substring(0, slash));
        } catch (Fault fault) {
            item = null;
        }
        if (item == null || item.dir == null || slash < 0) {
            OpenIdProvider.send(exchange, 404, "text/plain", "not found");
            return;
        }
        if (!isSample(item)) {
            String user = sessionUser(exchange);
            if (user == null) {
                OpenIdProvider.send(exchange, 401, "text/plain", "no active session");
                return;
            }
            UserState state = states.get(user);
            synchronized (state) {
                if (!state.issued.contains(item.id)) {
                    OpenIdProvider.send(exchange, 403, "text/plain", "not issued");
                    return;
                }
            }
            contentServed.add(rest);
        }
        Path root = dir.resolve(item.dir).normalize();
        Path file = root.resolve(rest.substring(slash + 1)).normalize();
        if (!file.startsWith(root)) {
            OpenIdProvider.send(exchange, 404, "text/plain", "not found");
            return;
        }
        serveFile(exchange, file);
    }

    private void serveFile(HttpExchange exchange, Path file) throws IOException {
        if (!Files.isRegularFile(file)) {
            OpenIdProvider.send(exchange, 404, "text/plain", "not found");
            return;
        }
        long size = Files.size(file);
        long start = 0;
        long end = size - 1;
        int status = 200;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=") && !range.contains(",")) {
            String[] bounds = range.substring(6).trim().split("-", -1);
            if (bounds[0].isEmpty()) {
                start = Math.max(0, size - Long.parseLong(bounds[1]));
            } else {
                start = Long.parseLong(bounds[0]);
                if (!bounds[1].isEmpty()) {
                    end = Math.min(end, Long.parseLong(bounds[1]));
                }
            }
            if (start > end) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + size);
                OpenIdProvider.send(exchange, 416, "text/plain", "");
                return;
            }
            status = 206;
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + size);
        }
        long length = end - start + 1;
        exchange.getResponseHeaders().set("Content-Type", mimeType(file.getFileName().toString()));
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(length));
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        exchange.sendResponseHeaders(status, length == 0 ? -1 : length);
        try (InputStream in = Files.newInputStream(file); OutputStream out = exchange.getResponseBody()) {
            in.skipNBytes(start);
            byte[] buffer = new byte[8192];
            long left = length;
            while (left > 0) {
                int read = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                if (read < 0) {
                    break;
                }
                out.write(buffer, 0, read);
                left -= read;
            }
        }
    }

    static String mimeType(String name) {
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        switch (extension) {
            case "mp3": return "audio/mpeg";
            case "html": case "htm": return "text/html";
            case "smil": return "application/smil";
            case "ncx": return "application/x-dtbncx+xml";
            case "opf": return "text/xml";
            case "xml": return "application/x-dtbook+xml";
            case "epub": return "application/epub+zip";
            case "pdf": return "application/pdf";
            case "png": return "image/png";
            case "css": return "text/css";
            default: return "application/octet-stream";
        }
    }

    // ---- XML helpers ----

    private static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><s:Envelope xmlns:s=\"" + SOAP_NS + "\"><s:Body>" + body + "</s:Body></s:Envelope>";
    }

    private static void sendFault(HttpExchange exchange, Fault fault) throws IOException {
        String code = fault.name.equals("internalServerError") ? "s:Server" : "s:Client";
        byte[] bytes = envelope("<s:Fault><faultcode>" + code + "</faultcode><faultstring>" + fault.name + "</faultstring><detail><"
                + fault.name + " xmlns=\"" + DODP_NS + "\"><message>" + esc(fault.getMessage()) + "</message></" + fault.name + "></detail></s:Fault>")
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml;charset=UTF-8");
        exchange.sendResponseHeaders(500, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String label(String text) {
        return "<label xml:lang=\"en\"><text>" + esc(text) + "</text></label>";
    }

    private static void element(StringBuilder xml, String name, String text) {
        if (text != null) {
            xml.append('<').append(name).append('>').append(esc(text)).append("</").append(name).append('>');
        }
    }

    static String esc(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static <T> List<T> list(List<T> list) {
        return list == null ? Collections.emptyList() : list;
    }

    private static DocumentBuilder newBuilder() throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        return factory.newDocumentBuilder();
    }

    private static String soapAction(HttpExchange exchange) {
        String action = exchange.getRequestHeaders().getFirst("SOAPAction");
        action = action == null ? "" : action.replace("\"", "");
        return action.substring(action.lastIndexOf('/') + 1);
    }

    private static Element child(Element parent, String localName) {
        if (parent == null) {
            return null;
        }
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && localName.equals(node.getLocalName())) {
                return (Element) node;
            }
        }
        return null;
    }

    private static Element firstElement(Element parent) {
        for (Node node = parent == null ? null : parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                return (Element) node;
            }
        }
        return null;
    }

    /** The trimmed text of the first descendant with this local name, or null. */
    private static String text(Element parent, String localName) {
        NodeList nodes = parent == null ? null : parent.getElementsByTagNameNS("*", localName);
        return nodes == null || nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
    }

    private static List<String> texts(Element parent, String localName) {
        List<String> texts = new ArrayList<>();
        NodeList nodes = parent.getElementsByTagNameNS("*", localName);
        for (int i = 0; i < nodes.getLength(); i++) {
            texts.add(nodes.item(i).getTextContent().trim());
        }
        return texts;
    }

    private static int integer(Element parent, String localName, int fallback) throws Fault {
        String text = text(parent, localName);
        try {
            return text == null || text.isEmpty() ? fallback : Integer.parseInt(text);
        } catch (NumberFormatException e) {
            throw new Fault("invalidParameter", localName + " must be a number");
        }
    }
}
