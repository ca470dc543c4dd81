package be.jalrato.daisyonlineandroid.app.core.parser;

import be.jalrato.daisyonlineandroid.app.core.model.token.IDToken;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Reads the id_token of a token response, a JWT string, into an IDToken, and writes it back as
 * that string. Nulls never reach it: @JsonAdapter adapters are null-safe.
 */
public class IDTokenParser extends TypeAdapter<IDToken> {

    @Override
    public void write(JsonWriter out, IDToken idToken) throws IOException {
        out.value(idToken.toString());
    }

    @Override
    public IDToken read(JsonReader in) throws IOException {
        return IDToken.from(in.nextString());
    }
}
