package be.jalrato.daisyonlineandroid.app.core.player.smil;

import be.jalrato.daisyonlineandroid.app.core.model.content.Resource;
import be.jalrato.daisyonlineandroid.app.core.model.session.base.Session;
import be.jalrato.daisyonlineandroid.app.core.session.SessionManager;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Puts a SMIL file of a streamed book on the device when it is not there yet, fetching it from
 * its resource URL with the session cookie. A file with no resource (a book read from its own
 * files) is left alone.
 */
public class SmilProducer {

    private final List<Resource> resources;
    private final OkHttpClient client = new OkHttpClient();

    public SmilProducer(List<Resource> resources) {
        this.resources = resources;
    }

    /**
     * @param smilFile path of the SMIL file relative to the book, such as "s1.smil".
     */
    public Completable produce(String smilFile) {
        return Completable.fromAction(() -> {
            for (Resource resource : resources) {
                String path = resource.getFile().getPath().toLowerCase();
                if (resource.isSmil() && !resource.isAvailableOffline() && path.endsWith(("/" + smilFile).toLowerCase())) {
                    fetch(resource);
                    return;
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    private void fetch(Resource resource) throws IOException {
        Request.Builder request = new Request.Builder().url(resource.getUrl());
        Session session = SessionManager.getInstance().getCurrent();
        if (session != null && session.getCookie() != null) {
            request.header("Cookie", session.getCookie());
        }

        try (Response response = client.newCall(request.build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + resource.getUrl());
            }
            File file = new File(resource.getFile().getPath());
            file.getParentFile().mkdirs();
            File part = new File(file.getPath() + ".part");
            try (InputStream input = response.body().byteStream(); OutputStream output = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int length;
                while ((length = input.read(buffer)) != -1) {
                    output.write(buffer, 0, length);
                }
            } catch (IOException e) {
                part.delete();
                throw e;
            }
            if (!part.renameTo(file)) {
                part.delete();
                throw new IOException("Could not store " + file.getPath());
            }
        }
    }
}
