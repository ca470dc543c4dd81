package be.jalrato.daisyonlineandroid.app.core.model.token;

import android.util.Base64;

import be.jalrato.daisyonlineandroid.app.core.service.authentication.model.JWK;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.RSAPublicKeySpec;

/**
 * An OpenID Connect ID token: a signed JWT of the form header.payload.signature, each part
 * base64url encoded. The raw text is kept, as it is what gets stored and what the signature
 * covers.
 */
public class IDToken {

    private static final int BASE64URL = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;

    private final String jwt;
    private final String[] parts;
    private final JsonObject header;
    private final JsonObject claims;

    private IDToken(String jwt) {
        this.jwt = jwt;
        this.parts = jwt.split("\\.");
        if (parts.length != 3) {
            throw new IllegalArgumentException("An ID token has three parts");
        }
        this.header = decode(parts[0]);
        this.claims = decode(parts[1]);
    }

    /**
     * Returns null for null, so a missing token stays missing.
     */
    public static IDToken from(String jwt) {
        return jwt == null ? null : new IDToken(jwt);
    }

    public String getSubject() {
        return getString(claims, "sub");
    }

    /**
     * The token must come from the issuer, name the client among its audiences and not be
     * expired. exp is in seconds since the epoch.
     */
    public boolean validateClaims(String clientId, String issuer) {
        if (!issuer.equals(getString(claims, "iss"))) {
            return false;
        }

        boolean audience = false;
        JsonElement aud = claims.get("aud");
        if (aud != null && aud.isJsonArray()) {
            for (JsonElement element : aud.getAsJsonArray()) {
                audience |= clientId.equals(element.getAsString());
            }
        } else if (aud != null) {
            audience = clientId.equals(aud.getAsString());
        }
        if (!audience) {
            return false;
        }

        JsonElement exp = claims.get("exp");
        return exp != null && exp.getAsLong() * 1000 > System.currentTimeMillis();
    }

    /**
     * Checks the RS256 signature against an RSA key. A key with another key id or algorithm is not
     * tried, and a token not signed with RS256 is never accepted.
     */
    public boolean signedBy(JWK key) {
        if (!"RS256".equals(getString(header, "alg")) || !"RSA".equals(key.getKty())) {
            return false;
        }
        String kid = getString(header, "kid");
        if (kid != null && key.getKid() != null && !kid.equals(key.getKid())) {
            return false;
        }
        if (key.getAlg() != null && !"RS256".equals(key.getAlg())) {
            return false;
        }

        try {
            RSAPublicKeySpec spec = new RSAPublicKeySpec(
                    new BigInteger(1, Base64.decode(key.getN(), BASE64URL)),
                    new BigInteger(1, Base64.decode(key.getE(), BASE64URL)));
            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(spec);

            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initVerify(publicKey);
            signature.update((parts[0] + "." + parts[1]).getBytes(StandardCharsets.US_ASCII));
            return signature.verify(Base64.decode(parts[2], BASE64URL));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * The raw JWT, which IDToken.from reads back.
     */
    @Override
    public String toString() {
        return jwt;
    }

    private static JsonObject decode(String part) {
        String json = new String(Base64.decode(part, BASE64URL), StandardCharsets.UTF_8);
        return JsonParser.parseString(json).getAsJsonObject();
    }

    private static String getString(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }
}
