/*
 * Holds shared constant values: the database file name and schema version, the EPUB MIME type,
 * HTTP header names, one SOAPAction header line per remote operation, two script file names, a
 * search delay and a base URL.
 */
package be.jalrato.daisyonlineandroid.app.core;

/**
 * Static constants
 */

public class Constant {

    public static final String DATABASE_NAME = "daisy.db";
    public static final int DATABASE_VERSION = 13;

    public static final String MIMETYPE_EPUB = "application/epub+zip";

    /**
     * Unlike the header names below, this value and every SOAP_ACTION value hold a whole header
     * line in the form "Name: value", carrying both the header name and its value in one string.
     */
    public static final String CONTENT_TYPE_HEADER = "Content-Type: text/xml;charset=UTF-8";
    /**
     * These hold header names only, so any value has to be supplied separately.
     */
    public static final String USER_AGENT_HEADER = "User-Agent";
    public static final String COOKIE_HEADER = "Cookie";
    public static final String SET_COOKIE_HEADER = "Set-Cookie";
    public static final String AUTHORIZATION_HEADER = "Authorization";
    public static final String WWW_AUTHENTICATE_HEADER = "WWW-Authenticate";

    /**
     * Each action value is a slash followed by the operation name the constant's suffix spells,
     * for example SOAP_ACTION_LOGON carries /logOn.
     */
    public static final String SOAP_ACTION_GET_CONTENT_METADATA = "SOAPAction: /getContentMetadata";
    public static final String SOAP_ACTION_GET_CONTENT_LIST = "SOAPAction: /getContentList";
    public static final String SOAP_ACTION_GET_CONTENT_RESOURCES = "SOAPAction: /getContentResources";
    public static final String SOAP_ACTION_GET_BOOKMARKS = "SOAPAction: /getBookmarks";
    public static final String SOAP_ACTION_SET_BOOKMARKS = "SOAPAction: /setBookmarks";
    public static final String SOAP_ACTION_SET_READING_SYSTEM_ATTRIBUTES = "SOAPAction: /setReadingSystemAttributes";
    public static final String SOAP_ACTION_GET_SERVICE_ATTRIBUTES = "SOAPAction: /getServiceAttributes";
    public static final String SOAP_ACTION_GET_SERVICE_ANNOUNCEMENTS = "SOAPAction: /getServiceAnnouncements";
    public static final String SOAP_ACTION_MARK_ANNOUNCEMENTS_AS_READ = "SOAPAction: /markAnnouncementsAsRead";
    public static final String SOAP_ACTION_ISSUE_CONTENT = "SOAPAction: /issueContent";
    public static final String SOAP_ACTION_RETURN_CONTENT = "SOAPAction: /returnContent";
    public static final String SOAP_ACTION_LOGON = "SOAPAction: /logOn";
    public static final String SOAP_ACTION_LOGOFF = "SOAPAction: /logOff";
    public static final String SOAP_ACTION_GET_QUESTIONS = "SOAPAction: /getQuestions";

    /**
     * Two script file names in a fixed order: a jQuery file first, then main.js.
     */
    public static final String[] SCRIPTS = new String[] { "jquery-3.4.1.js", "main.js" };

    /**
     * Expressed in milliseconds, so 300 is three tenths of a second.
     */
    public static final long SEARCH_PREDICTION_DELAY_MS = 300;

    public static final String DUMMY_BASE_URL = "http://localhost/";
}
