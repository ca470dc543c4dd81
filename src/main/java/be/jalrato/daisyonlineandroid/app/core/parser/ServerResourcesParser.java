package be.jalrato.daisyonlineandroid.app.core.parser;

import android.content.Context;

import be.jalrato.daisyonlineandroid.app.core.model.server.Server;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Reads the "resources" of a server in servers.json. They name the app resources that show the
 * server, in one flat object:
 * {"name": "...", "short_description": "...", "long_description": "...", "register_url": "...",
 * "logo": "..."}, the first four string resources and the logo a drawable; Server looks them up.
 */
public class ServerResourcesParser implements JsonDeserializer<Server.Resources> {

    private final Context context;

    public ServerResourcesParser(Context context) {
        this.context = context;
    }

    @Override
    public Server.Resources deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext jsonContext) throws JsonParseException {
        JsonObject resources = json.getAsJsonObject();

        Server.Resources.Strings strings = new Server.Resources.Strings(
                resourceName(resources, "name"),
                resourceName(resources, "short_description"),
                resourceName(resources, "long_description"),
                resourceName(resources, "register_url"));
        Server.Resources.Drawables drawables = new Server.Resources.Drawables(resourceName(resources, "logo"));

        return new Server.Resources(strings, drawables);
    }

    private String resourceName(JsonObject resources, String member) {
        JsonElement element = resources.get(member);
        return element != null && !element.isJsonNull() ? element.getAsString() : null;
    }
}
