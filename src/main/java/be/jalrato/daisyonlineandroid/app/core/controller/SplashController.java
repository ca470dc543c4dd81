/*
 * Decides where the app starts after launch. On an I/O thread, `initialize` turns launch extras
 * and an opened URI into a startup option in `Cache`. It copies an opened file into the imports
 * directory when it is not already there. Back on the main thread it either asks the UI for a
 * preparation step or starts a session. A session is the restored last one, else one built from
 * credentials in the legacy server files, else the UI's start screen.
 */
package be.jalrato.daisyonlineandroid.app.core.controller;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Log;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.application.Application;
import be.jalrato.daisyonlineandroid.app.core.application.Config;
import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.controller.base.RestartController;
import be.jalrato.daisyonlineandroid.app.core.enums.TtsEngine;
import be.jalrato.daisyonlineandroid.app.core.misc.Storage;
import be.jalrato.daisyonlineandroid.app.core.model.server.Server;
import be.jalrato.daisyonlineandroid.app.core.model.session.BasicSession;
import be.jalrato.daisyonlineandroid.app.core.model.startup.StartupOption;
import be.jalrato.daisyonlineandroid.app.core.model.user.BasicUser;
import be.jalrato.daisyonlineandroid.app.core.session.SessionManager;
import be.jalrato.daisyonlineandroid.framework.core.database.DatabaseManager;

import com.annimon.stream.Stream;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SplashController extends RestartController {

	private final UIHandler uiHandler;
	private final Context context;
	private final Uri uri;
	private final Bundle extras;

	
	private Storage storage;
	private Config config;
	private DatabaseManager databaseManager;
	private SessionManager sessionManager;

	private int disposable = 0;

	/**
	 * `init` runs here, so the singletons are set before `initialize` uses `config` and the
	 * managers; only the application context is kept, not the caller's.
	 */
	public SplashController(UIHandler uiHandler, Context context, Uri uri, Bundle extras) {
		super(uiHandler);
		
		this.extras = extras;
		this.context = context.getApplicationContext();
		this.uiHandler = uiHandler;
		this.uri = uri;
		
		init();
	}

	public void initialize() {
		addSingleDisposable(disposable, Single.create(new SingleOnSubscribe<Object>() {
			@Override
			public void subscribe(SingleEmitter<Object> emitter) throws Exception {
				// Extras are handled before the URI, so both can write `Key.STARTUP_OPTION` and
				// the URI write comes last.
				if (extras != null) {
					handleExtras(extras);
				}
				if (uri != null) {
					handleOpenUri(uri);
				}
				emitter.onSuccess(new Object());
			}
		})
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.onErrorReturnItem(new Object())
			.subscribe(o -> {
				// Only this TTS engine gets the preparation screen; every other engine goes
				// straight to session start.
				if (config.getTtsEngine().equals(TtsEngine.CEREPROC)) {
					uiHandler.renderPreparation();
				} else {
					startSession();
				}
			}, error -> {}));
	}


	private void init() {
		this.storage = Storage.getInstance();
		this.config = Application.getInstance().getConfig();
		this.databaseManager = DatabaseManager.getInstance();
		this.sessionManager = SessionManager.getInstance();
	}

	/**
	 * A "thing" extra becomes a search option. A "feature" extra becomes a player option only if
	 * its lowercased text is a substring of some configured play query: "Play" gives "play", which
	 * is found in a query "play book", so PLAYER is stored with the original "Play".
	 */
	private void handleExtras(Bundle extras) {
		if (extras.containsKey("thing")) {
			Cache.put(Key.STARTUP_OPTION, new StartupOption(StartupOption.Type.SEARCH, extras.getString("thing")));

		} else if (extras.containsKey("feature")){
			String featureString = extras.getString("feature").toLowerCase();
			String[] possibleQueries = context.getResources().getStringArray(R.array.va_play_queries);

			for(String queryString : possibleQueries){

				if(queryString.contains(featureString)) {
					Cache.put(Key.STARTUP_OPTION, new StartupOption(StartupOption.Type.PLAYER, extras.getString("feature")));
					return;
				}
			}

		}
	}

	/**
	 * Only the last name component of the URI's file name is used, and the target is checked to
	 * lie inside the imports directory. A file already there is reused without copying; otherwise
	 * the stream is copied and the option is stored only after the copy completes.
	 */
	private void handleOpenUri(Uri uri) {
		Storage.getInstance().getContentImportedDir().mkdirs();

		File importDir = Storage.getInstance().getContentImportedDir();
		String fileName = new File(getFileName(uri)).getName();
		File file = new File(importDir, fileName);
		if (!isInsideDirectory(importDir, file)) {
			return;
		}

		if (file.exists()) {
			Cache.put(Key.STARTUP_OPTION, new StartupOption(StartupOption.Type.FILE, file));
			return;
		}

		ContentResolver resolver = context.getContentResolver();
		try (InputStream input = resolver.openInputStream(uri);
				OutputStream output = new FileOutputStream(file)) {

			byte[] buffer = new byte[8192];
			int length;
			// The stream is copied in 8 KB chunks until `read` returns -1 (end of stream).
			while ((length = input.read(buffer)) > 0) {
				output.write(buffer, 0, length);
			}

			input.close();
			output.close();

			Cache.put(Key.STARTUP_OPTION, new StartupOption(StartupOption.Type.FILE, file));

		} catch (FileNotFoundException ex) {
			// A failed open or copy deletes the partial file and stores no startup option.
			file.delete();
		} catch (IOException ex) {
			file.delete();
		}
	}

	/**
	 * The separator is appended so a sibling with the same prefix fails: "/data/imports2/x" does
	 * not start with "/data/imports/". Canonical paths resolve ".." before the check, and an
	 * `IOException` counts as outside.
	 */
	private boolean isInsideDirectory(File directory, File file) {
		try {
			String dirPath = directory.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(dirPath);
		} catch (IOException ex) {
			return false;
		}
	}

	/**
	 * For content URIs, the provider's display name is used. Otherwise, or when the query yields
	 * nothing, the text after the last '/' of the path is used: "/a/b/book.zip" gives "book.zip",
	 * and a path with no '/' is returned whole.
	 */
	@SuppressLint("Recycle")
	private String getFileName(Uri uri) {
		String result = null;
		if (uri.getScheme().equals("content")) {
			Cursor cursor = null;
			try {
				cursor = context.getContentResolver().query(uri, null, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		if (result == null) {
			result = uri.getPath();
			int cut = result.lastIndexOf('/');
			if (cut != -1) {
				result = result.substring(cut + 1);
			}
		}
		return result;
	}


	/**
	 * A line with 9 fields uses fields 7, 8 and 3 as user, password and server URL. A line with 3
	 * fields uses fields 1 and 2 with a fixed service URL. `|=` lets every line be tried, and the
	 * file is removed from the app's private files by name even after a read error.
	 */
	private boolean getOldCredentials(File file, String pattern){
		BufferedReader br;
		String line;
		boolean isCredentialsFound = false;

		try {
			br = new BufferedReader( new FileReader(file));
			String[] parts;

			while ((line = br.readLine()) != null) {
				parts = line.split(pattern);
				if (parts.length == 9 && !TextUtils.isEmpty(parts[8]) && !TextUtils.isEmpty(parts[7]) && !TextUtils.isEmpty(parts[3])) {
					Log.i("debug","New Credential found:  [username= " + parts[7]
							+ " , URL=" + parts[3] + "]");
					isCredentialsFound |= renew(parts[7],parts[8],parts[3]);

				}

				if (parts.length == 3 && !TextUtils.isEmpty(parts[0]) && !TextUtils.isEmpty(parts[1]) && !TextUtils.isEmpty(parts[2])){
					Log.i("debug","New TextTalk Credential:  [username= " + parts[1]
							+ " , URL=" + parts[0] + "]");
					isCredentialsFound |= renew(parts[1],parts[2],"https://daisyonline.textalk.se/service.php/");
				}

			}
			br.close();

		} catch (IOException e) {
			e.printStackTrace();
		}

		context.deleteFile(file.getName());
		return isCredentialsFound;
	}

	/**
	 * Returns false when no stored server has exactly this URL. Otherwise it saves the user with
	 * its password and makes the new session current, so the last matching line read becomes the
	 * active session.
	 */
	private boolean renew(String username, String password, String url){

		// The server is matched by exact URL among stored servers; a line of no stored server is
		// skipped.
		Server serverToAdd = Stream.of(databaseManager.queryAll(Server.class))
				.filter(element -> element.getUrl().equals(url))
				.findFirst()
				.orElse(null);
		if (serverToAdd == null) {
			return false;
		}

		BasicUser userToAdd = new BasicUser(serverToAdd, username);
		userToAdd.setPassword(password);



		BasicSession sessionToAdd = new BasicSession(userToAdd, password);

		databaseManager.createOrUpdate(userToAdd);

		sessionManager.setCurrent(sessionToAdd);
		return true;

	}

	/**
	 * A restored session goes straight to the main screen; only a failed restore falls back to the
	 * legacy credential files.
	 */
	private void startSession() {
		if (sessionManager.tryRestoreLastSession()) {
			uiHandler.renderMain();
		} else {
			startNewSession();
		}
	}

	/**
	 * Legacy files are read only when OpenID Connect is off and at least one file exists. A
	 * missing file throws `FileNotFoundException`, which is caught, so that file just yields
	 * false.
	 */
	private void startNewSession() {

		boolean userOpenIDConnect = config.useOpenIDConnectAuthorization();
		File serverFile = storage.getOldServersFile();
		File textTalkFile = storage.getTextTalkFile();
		if (!userOpenIDConnect && (serverFile.exists() || textTalkFile.exists()) ) {

			// The lookahead splits on a comma only when an even number of double quotes follows
			// it, so commas inside quoted fields stay in one field.
			boolean flag1 = getOldCredentials(serverFile, ",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)");
			boolean flag2 = getOldCredentials(textTalkFile, ";(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)");
			if(!flag1 && !flag2){
				renderStart();
			} else {
				uiHandler.renderMain();
			}
		} else {
			renderStart();
		}
	}

	/**
	 * Extends the restart handler with the preparation step and the main screen that `initialize`
	 * and session start ask for.
	 */
	public interface UIHandler extends RestartController.UIHandler {
		void renderPreparation();
		void renderMain();
	}
}
