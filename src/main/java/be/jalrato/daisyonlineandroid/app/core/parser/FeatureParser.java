package be.jalrato.daisyonlineandroid.app.core.parser;

import be.jalrato.daisyonlineandroid.app.core.enums.Feature;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Reads a server's features, given in servers.json as an array of Feature names such as
 * ["SEARCH", "WISHLIST"], into one int holding the flag of each. An unknown name fails the parse.
 * A missing or null value leaves the field 0 (@JsonAdapter adapters are null-safe).
 */
public class FeatureParser extends TypeAdapter<Integer> {

    @Override
    public void write(JsonWriter out, Integer features) throws IOException {
        out.beginArray();
        for (Feature feature : Feature.values()) {
            if ((features & feature.flag) == feature.flag) {
                out.value(feature.name());
            }
        }
        out.endArray();
    }

    @Override
    public Integer read(JsonReader in) throws IOException {
        int features = 0;

        in.beginArray();
        while (in.hasNext()) {
            features |= Feature.valueOf(in.nextString()).flag;
        }
        in.endArray();

        return features;
    }
}
