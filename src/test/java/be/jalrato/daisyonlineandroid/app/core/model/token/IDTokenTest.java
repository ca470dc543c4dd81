/*
 * Signs JWTs with freshly generated RSA keys and checks that IDToken accepts or rejects them by
 * issuer, audience, expiry and signature. jwt() encodes the header and claims as base64url JSON
 * and signs their dot-joined text with SHA256withRSA, the RS256 scheme. jwk() turns a public key
 * into a JWK through Gson. This lets signedBy be tried both against the signing key and against an
 * unrelated one.
 */
package be.jalrato.daisyonlineandroid.app.core.model.token;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import be.jalrato.daisyonlineandroid.app.core.service.authentication.model.JWK;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.util.Base64;

/**
 * The ID token checks that decide whether an OpenID Connect login is accepted.
 */
@RunWith(RobolectricTestRunner.class)
public class IDTokenTest {

    private static final String ISSUER = "http://127.0.0.1:8481";
    private static final String CLIENT = "daisyonline-android";

    @Test
    public void claimsAreCheckedForIssuerAudienceAndExpiry() throws Exception {
        KeyPair key = key();
        // The JWT exp claim is in seconds since the epoch, so milliseconds are divided by 1000.
        // Plus or minus 600 gives a token valid for ten more minutes or one expired ten minutes
        // ago.
        long now = System.currentTimeMillis() / 1000;
        assertTrue(IDToken.from(jwt(key, ISSUER, CLIENT, now + 600)).validateClaims(CLIENT, ISSUER));
        // This and the next two tokens each differ from the accepted one in a single claim:
        // issuer, then audience, then expiry.
        assertFalse(IDToken.from(jwt(key, "http://elsewhere", CLIENT, now + 600)).validateClaims(CLIENT, ISSUER));
        assertFalse(IDToken.from(jwt(key, ISSUER, "another-client", now + 600)).validateClaims(CLIENT, ISSUER));
        assertFalse(IDToken.from(jwt(key, ISSUER, CLIENT, now - 600)).validateClaims(CLIENT, ISSUER));
    }

    @Test
    public void theSignatureIsCheckedAgainstTheKey() throws Exception {
        KeyPair key = key();
        IDToken token = IDToken.from(jwt(key, ISSUER, CLIENT, System.currentTimeMillis() / 1000 + 600));
        assertTrue(token.signedBy(jwk(key)));
        // A second key() call generates a different pair, so the signature cannot verify against
        // it.
        assertFalse(token.signedBy(jwk(key())));
    }

    private static KeyPair key() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    private static JWK jwk(KeyPair key) {
        RSAPublicKey publicKey = (RSAPublicKey) key.getPublic();
        // BigInteger.toByteArray is two's complement, so a value with its top bit set gets a
        // leading zero byte. JWK n and e are unsigned big-endian, hence unsigned() before
        // encoding.
        return new Gson().fromJson("{\"kty\":\"RSA\",\"alg\":\"RS256\",\"n\":\"" + base64(unsigned(publicKey.getModulus().toByteArray()))
                + "\",\"e\":\"" + base64(unsigned(publicKey.getPublicExponent().toByteArray())) + "\"}", JWK.class);
    }

    private static String jwt(KeyPair key, String issuer, String audience, long expiry) throws Exception {
        String header = base64("{\"alg\":\"RS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));
        String claims = base64(("{\"iss\":\"" + issuer + "\",\"aud\":\"" + audience + "\",\"sub\":\"reader1\",\"exp\":" + expiry + "}")
                .getBytes(StandardCharsets.UTF_8));
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(key.getPrivate());
        // The signing input is the two encoded parts joined by a dot, exactly as they appear in
        // the token.
        signature.update((header + "." + claims).getBytes(StandardCharsets.US_ASCII));
        return header + "." + claims + "." + base64(signature.sign());
    }

    private static byte[] unsigned(byte[] bytes) {
        // Only one leading zero byte is dropped. For a 2048-bit modulus with its top bit set,
        // toByteArray gives 257 bytes, and removing the sign byte leaves 256.
        return bytes[0] == 0 ? java.util.Arrays.copyOfRange(bytes, 1, bytes.length) : bytes;
    }

    private static String base64(byte[] bytes) {
        // Each JWS part is base64url without padding.
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }
}
