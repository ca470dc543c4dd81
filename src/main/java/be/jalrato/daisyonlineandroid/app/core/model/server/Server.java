/*
 * Describes a content server as both an ORMLite row in the server table and a Gson-parsed object,
 * holding its URL, type, default sort order, login input types, optional authentication settings,
 * branding resource names and a feature bit mask. Enum-typed accessors convert the stored strings,
 * the resource lookups turn stored names into Android resource ids at call time, and equality
 * rests on the id alone. The nested Auth and Resources classes are Serializable because they are
 * stored as serialized columns.
 */
package be.jalrato.daisyonlineandroid.app.core.model.server;

import android.content.Context;
import android.text.TextUtils;

import be.jalrato.daisyonlineandroid.app.core.enums.Feature;
import be.jalrato.daisyonlineandroid.app.core.parser.FeatureParser;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Objects;

@DatabaseTable(tableName = "server")
public class Server {

    /**
     * Values for the type column, compared by is.
     */
    public static final String BOOK = "BOOK";
    public static final String NEWSPAPER = "NEWSPAPER";

    /**
     * Values for the username and password input type columns.
     */
    public static final String DEFAULT = "DEFAULT";
    public static final String NUMBER = "NUMBER";

    /**
     * Values for the default sort type column; getDefaultSortType passes the stored value to
     * SortType.valueOf, so it must match a constant name.
     */
    public static final String SORT_BY_ADDED_DATE = "SORT_BY_ADDED_DATE";
    public static final String SORT_BY_LAST_USED = "SORT_BY_LAST_USED";
    public static final String SORT_BY_TITLE = "SORT_BY_TITLE";

    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_DEFAULT_SORT_TYPE = "default_sort_type";
    public static final String COLUMN_USERNAME_INPUT_TYPE = "username_input_type";
    public static final String COLUMN_PASSWORD_INPUT_TYPE = "password_input_type";

    @DatabaseField(id = true)
    private String id;

    @DatabaseField
    private String url;

    @DatabaseField(columnName = COLUMN_TYPE)
    private String type = BOOK;

    @DatabaseField(columnName = COLUMN_DEFAULT_SORT_TYPE)
    private String defaultSortType = SORT_BY_LAST_USED;

    @DatabaseField(columnName = COLUMN_USERNAME_INPUT_TYPE)
    private String userNameInputType = DEFAULT;

    @DatabaseField(columnName = COLUMN_PASSWORD_INPUT_TYPE)
    private String passwordInputType = DEFAULT;

    /**
     * Stored as one serialized value rather than as separate columns, which is why Auth implements
     * Serializable.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private Auth auth;

    /**
     * Read from the JSON key and column named resources; it must be set before the name,
     * description, register URL or logo lookups are called.
     */
    @SerializedName("resources")
    @DatabaseField(columnName = "resources", dataType = DataType.SERIALIZABLE)
    public Resources R;

    /**
     * Bit mask of supported features, converted from JSON by FeatureParser and tested by supports.
     */
    @JsonAdapter(FeatureParser.class)
    @DatabaseField
    private int features;

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public Auth getAuth() {
        return auth;
    }

    public be.jalrato.daisyonlineandroid.app.core.enums.SortType getDefaultSortType() {
        // Enum.valueOf throws IllegalArgumentException for a stored value that matches no SortType
        // constant.
        return be.jalrato.daisyonlineandroid.app.core.enums.SortType.valueOf(defaultSortType);
    }

    public be.jalrato.daisyonlineandroid.app.core.enums.InputType getUsernameInputType() {
        // A null or empty stored value falls back to DEFAULT; any other value must be an InputType
        // constant name.
        return TextUtils.isEmpty(userNameInputType) ? be.jalrato.daisyonlineandroid.app.core.enums.InputType.DEFAULT : be.jalrato.daisyonlineandroid.app.core.enums.InputType.valueOf(userNameInputType);
    }

    public be.jalrato.daisyonlineandroid.app.core.enums.InputType getPasswordInputType() {
        return TextUtils.isEmpty(passwordInputType) ? be.jalrato.daisyonlineandroid.app.core.enums.InputType.DEFAULT : be.jalrato.daisyonlineandroid.app.core.enums.InputType.valueOf(passwordInputType);
    }

    /**
     * The lookups below resolve the resource names of R and return 0 when no resource matches.
     */
    public int getName(Context context) {
        return R.string.getName(context);
    }

    public int getLongDescription(Context context) {
        return R.string.getLongDescription(context);
    }

    public int getRegisterUrl(Context context) {
        return R.string.getRegisterUrl(context);
    }

    public int getLogo(Context context) {
        return R.drawable.getLogo(context);
    }

    public boolean is(@Type String matching) {
        // Case-sensitive comparison with one of the type constants, for example is(BOOK) for a
        // server left at its initial type.
        return type.equals(matching);
    }

    public boolean supports(Feature feature) {
        // Every bit of the flag must be set: features 0b0101 with flag 0b0100 gives true, with
        // flag 0b0110 gives false.
        return (features & feature.flag) == feature.flag;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Server server = (Server) o;
        // Servers are equal by id only, so two instances with the same id match even if their
        // other fields differ.
        return Objects.equals(id, server.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

    public static class Auth implements Serializable {
        private String url;

        @SerializedName("client_id")
        private String clientId;

        @SerializedName("client_secret")
        private String clientSecret;

        @SerializedName("redirect_uri")
        private String redirectUri;

        public String getUrl() {
            return url;
        }

        /**
         * The token and keys endpoints are derived by appending fixed paths to the base auth url.
         */
        public String getTokenUrl() {
            return url + "/v2/token";
        }

        public String getKeysUrl() {
            return url + "/v2/keys";
        }

        public String getClientId() {
            return clientId;
        }

        public String getClientSecret() {
            return clientSecret;
        }

        public String getRedirectUri() {
            return redirectUri;
        }
    }

    /**
     * Stores resource names rather than numeric ids, and each getter resolves a name to the id in
     * the current app package.
     */
    public static class Resources implements Serializable {

        public final Strings string;
        public final Drawables drawable;

        public Resources(Strings string, Drawables drawable) {
            this.string = string;
            this.drawable = drawable;
        }

        public static class Strings implements Serializable {

            private final String name;
            private final String short_description;
            private final String long_description;
            private final String register_url;

            public Strings(String name, String short_description, String long_description, String register_url) {
                this.name = name;
                this.short_description = short_description;
                this.long_description = long_description;
                this.register_url = register_url;
            }

            public int getName(Context context) {
                // getIdentifier searches this app's package for a string resource with the stored
                // entry name.
                return context.getResources().getIdentifier(name, "string", context.getPackageName());
            }

            public int getShortDescription(Context context) {
                return context.getResources().getIdentifier(short_description, "string", context.getPackageName());
            }

            public int getLongDescription(Context context) {
                return context.getResources().getIdentifier(long_description, "string", context.getPackageName());
            }

            public int getRegisterUrl(Context context) {
                return context.getResources().getIdentifier(register_url, "string", context.getPackageName());
            }

        }

        public static class Drawables implements Serializable {
            private final String logo;

            public Drawables(String logo) {
                this.logo = logo;
            }

            public int getLogo(Context context) {
                // Resolved the same way as the string names, but among drawable resources.
                return context.getResources().getIdentifier(logo, "drawable", context.getPackageName());
            }
        }
    }

    /**
     * Source-retention marker annotations with no members; they are dropped at compile time and
     * only document which string constants a value or parameter should hold.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {

    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface SortType {

    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface InputType {

    }
}
