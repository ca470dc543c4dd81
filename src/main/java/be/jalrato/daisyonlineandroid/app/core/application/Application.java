/*
 * Process-wide singleton that prepares app state at startup. initialize builds the user agent and
 * loads Config, copies the bundled server list into the database once, moves legacy user-level
 * values from system settings into each stored user, records a version code and creates an
 * installation id if none exists. The order matters, because moveSystemSettings reads the config
 * field that Config.create has just set. getUserManual looks up the first manual asset by file
 * name prefix.
 */
package be.jalrato.daisyonlineandroid.app.core.application;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.database.usersettings.UserSettings;
import be.jalrato.daisyonlineandroid.app.core.enums.SystemSetting;
import be.jalrato.daisyonlineandroid.app.core.enums.UserSetting;
import be.jalrato.daisyonlineandroid.app.core.model.manual.UserManual;
import be.jalrato.daisyonlineandroid.app.core.model.server.Server;
import be.jalrato.daisyonlineandroid.app.core.model.user.BasicUser;
import be.jalrato.daisyonlineandroid.app.core.parser.ServerResourcesParser;
import be.jalrato.daisyonlineandroid.app.core.service.UserAgent;
import be.jalrato.daisyonlineandroid.framework.core.database.DatabaseManager;
import be.jalrato.daisyonlineandroid.framework.core.database.settings.Key;
import be.jalrato.daisyonlineandroid.framework.core.database.settings.SystemSettings;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Application singleton
 */

public class Application {

	private static final String MANUAL_FILENAME_PREFIX = "manual_";
	private static final Application ourInstance = new Application();

	public static Application getInstance() {
		return ourInstance;
	}

	private final DatabaseManager databaseManager = DatabaseManager.getInstance();

	/**
	 * Null until initialize runs, so callers must not read it earlier.
	 */
	private Config config;

	private UserAgent userAgent;

	private Application() {
	}

	public Config getConfig() {
		return this.config;
	}

	public UserAgent getUserAgent() {
		return this.userAgent;
	}

	public void initialize(final Context context) {
		this.userAgent = new UserAgent(context.getString(R.string.agent_name));
		this.config = Config.create(context);

		// This runs after Config.create, because moveSystemSettings calls this.config and would
		// fail on a null config.
		persistServers(context);
		moveSystemSettings();

		// The same fixed code 295 is written on every initialize.
		SystemSettings.set(SystemSetting.APP_VERSION_CODE, 295);

		// The id is generated only when none is stored, so it stays stable across later launches.
		if (TextUtils.isEmpty(this.getInstallationId())) {
			SystemSettings.set(SystemSetting.INSTALLATION_ID, UUID.randomUUID().toString());
		}
	}

	public String getInstallationId() {
		return SystemSettings.get(SystemSetting.INSTALLATION_ID);
	}

	public UserManual getUserManual(final Context context) {
		final AssetManager assets = context.getAssets();

		// Starting from an empty array means an IOException leaves nothing to scan and the method
		// returns null.
		String[] files = new String[0];

		try {
			files = assets.list("");
		} catch (final IOException e) {
			e.printStackTrace();
		}

		if (files != null) {
			for (final String file : files) {
				// The first name in the asset listing order wins, and the File is built from the
				// bare asset name rather than from a full path.
				if (file.startsWith(MANUAL_FILENAME_PREFIX)) {
					return new UserManual(new File(file));
				}
			}
		}

		return null;
	}

	/**
	 * Server list has to be persisted to database from the hardcoded asset file "servers.json"
	 */
	private void persistServers(final Context context) {
		try {
			// Defaults to false, so the import runs on the first launch and after the flag has
			// been cleared.
			final boolean savedServerResources = SystemSettings.get(SystemSetting.SAVED_SERVER_RESOURCES, Boolean.class, false);

			if (!savedServerResources) {
				final List<Server> servers;
				try (final InputStream is = context.getAssets().open("servers.json");
						final JsonReader in = new JsonReader(new InputStreamReader(is))) {
					// Gson parses a list of Server, and Server.Resources values go through a
					// ServerResourcesParser that holds the context.
					servers = new GsonBuilder()
							.registerTypeAdapter(Server.Resources.class, new ServerResourcesParser(context))
							.create()
							.fromJson(in, new TypeToken<List<Server>>(){}.getType());
				}

				// Clearing the table first means a repeated import replaces any rows already there
				// instead of adding duplicates.
				databaseManager.clearTable(Server.class);
				databaseManager.create(Server.class, servers);

				// The flag is set only after the insert completes; an IOException skips it, so the
				// import is retried on the next initialize.
				SystemSettings.set(SystemSetting.SAVED_SERVER_RESOURCES, true);
			}
		} catch (final IOException e) {
			e.printStackTrace();
		}
	}

	private void moveSystemSettings() {
		if (!this.config.useOpenIDConnectAuthorization()) {
			// Builds one Key per UserSetting constant, each returning the constant's name, using
			// an anonymous ArrayList subclass with an instance initializer.
			final List<Key> keys = new ArrayList<Key>() {{
				for (final UserSetting setting : UserSetting.values()) {
					this.add(() -> setting.name());
				}
			}};

			final List<Key> moved = new ArrayList<>();

			for (final BasicUser user : databaseManager.queryAll(BasicUser.class)) {
				final UserSettings settings = user.getSettings();

				for (final Key key : keys) {
					final String value = SystemSettings.get(key);

					if (!TextUtils.isEmpty(value)) {
						// Copies each non-empty system value into every user. For example, with
						// two users and key X set, both users receive X.
						settings.set(() -> key.name(), value);
						// Records each key once, however many users it was copied to.
						if (!moved.contains(key)) {
							moved.add(key);
						}
					}
				}
			}

			// Keys are removed only after every user has been processed, so all users receive a
			// value before the system copy goes away.
			for (final Key key : moved) {
				SystemSettings.remove(key);
			}
		}
	}

}
