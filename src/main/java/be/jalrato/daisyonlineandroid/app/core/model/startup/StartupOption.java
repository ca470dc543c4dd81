package be.jalrato.daisyonlineandroid.app.core.model.startup;

/**
 * What the app was started for, with the data that goes with it: a search query, the assistant's
 * play request, or an imported file.
 */
public class StartupOption {

    public enum Type {
        SEARCH,
        PLAYER,
        FILE
    }

    private final Type type;
    private final Object data;

    public StartupOption(Type type, Object data) {
        this.type = type;
        this.data = data;
    }

    public Type getType() {
        return type;
    }

    public Object getData() {
        return data;
    }
}
