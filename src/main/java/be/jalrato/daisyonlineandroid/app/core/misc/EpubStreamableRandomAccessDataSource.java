package be.jalrato.daisyonlineandroid.app.core.misc;

import android.text.TextUtils;

import be.jalrato.daisyonlineandroid.app.core.application.Application;
import be.jalrato.daisyonlineandroid.app.core.session.SessionManager;

import com.colibrio.core.io.RandomAccessDataSource;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Reads ranges of a book on the library server with HTTP Range requests, so it can be read before
 * (or without) downloading it. Each request carries the app's User-Agent and, as downloads do,
 * the cookie of the current session when there is one.
 */
public class EpubStreamableRandomAccessDataSource implements RandomAccessDataSource {

    private final OkHttpClient client = new OkHttpClient();
    private final String url;
    private final long size;

    public EpubStreamableRandomAccessDataSource(String url, long size) {
        this.url = url;
        this.size = size;
    }

    @Override
    public long getSize() {
        return size;
    }

    /**
     * An end past the size is cut to the size. Example: start 0, end 4 asks for "bytes=0-3". Any
     * answer other than 206 Partial Content fails.
     */
    @Override
    public byte[] fetchChunk(long start, long end) throws IOException {
        Request.Builder request = new Request.Builder()
                .url(url)
                .header("Range", "bytes=" + start + "-" + (Math.min(end, size) - 1))
                .header("User-Agent", Application.getInstance().getUserAgent().toString());
        String cookie = SessionManager.getInstance().getCurrent().getCookie();
        if (!TextUtils.isEmpty(cookie)) {
            request.header("Cookie", cookie);
        }
        try (Response response = client.newCall(request.build()).execute()) {
            if (response.code() != 206) {
                throw new IOException("HTTP " + response.code() + " for bytes " + start + "-" + end + " of " + url);
            }
            return response.body().bytes();
        }
    }
}
