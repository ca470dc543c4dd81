/*
 * Holds a token response read by Gson from the keys access_token, token_type, refresh_token and
 * id_token, the last decoded through IDTokenParser.
 */
package be.jalrato.daisyonlineandroid.app.core.model.token;

import be.jalrato.daisyonlineandroid.app.core.parser.IDTokenParser;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

public class Tokens {

    @SerializedName("access_token")
    private String accessToken = "";

    @SerializedName("token_type")
    private String tokenType = "";

    @SerializedName("refresh_token")
    private String refreshToken = "";

    @JsonAdapter(IDTokenParser.class)
    @SerializedName("id_token")
    private IDToken idToken;

    public String getBearer() {
        // Joins type and token with a space: "Bearer" and "abc" give "Bearer abc". Absent fields
        // stay "", which gives " ".
        return tokenType + " " + accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public IDToken getIDToken() {
        return idToken;
    }
}
