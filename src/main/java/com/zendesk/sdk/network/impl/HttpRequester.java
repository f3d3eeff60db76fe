/*
 * Every server call goes through send. It builds the URL from the configured base, sends an
 * optional body with a bearer token, and on a 2xx answer passes the body to a Parser. Any other
 * status becomes an ErrorResponse with that status, and any exception becomes one with status 0.
 * The outcome is posted to the main looper, where deliver drops it if the callback is null or
 * unregistered. json builds the usual Parser, and readAll is shared with the image code for
 * reading whole streams.
 */
package com.zendesk.sdk.network.impl;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.zendesk.sdk.model.network.ErrorResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs the calls to the help desk server on a background thread, with the end user's access
 * token, and hands each result to its callback on the main thread while the callback is still
 * registered.
 */
public final class HttpRequester {

    /**
     * Shared with ZendeskRequestProvider for request bodies, so Java field names map to snake_case
     * in both directions, e.g. contentUrl to content_url.
     */
    static final Gson GSON = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();

    /**
     * A cached pool: threads are created as concurrent calls need them and reused once idle.
     */
    private static final Executor EXECUTOR = Executors.newCachedThreadPool();

    /**
     * Turns the body of a successful answer into the result.
     */
    public interface Parser<T> {
        /**
         * May throw IOException, which send turns into an ErrorResponse with status 0.
         */
        T parse(byte[] body) throws IOException;
    }

    private HttpRequester() {
    }

    /**
     * Parses the JSON answer, or only its member under the key when the key is not null.
     */
    public static <T> Parser<T> json(final String key, final Type type) {
        return body -> {
            // The body is always decoded as UTF-8, whatever charset the answer names.
            JsonElement json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            // With the key "categories", an answer {"categories":[...]} yields just the array;
            // with a null key the whole answer is parsed.
            return GSON.fromJson(key == null ? json : json.getAsJsonObject().get(key), type);
        };
    }

    /**
     * @param path a path on the configured server, or a whole URL
     * @param body sent with the content type when it is not null
     */
    public static <T> void send(final String method, final String path, final byte[] body, final String contentType,
                                final Parser<T> parser, final ZendeskCallback<T> callback) {
        EXECUTOR.execute(() -> {
            T result = null;
            ErrorResponse error = null;
            try {
                // A path starting with http is taken as a full URL, as attachment downloads need;
                // any other path is appended to the configured base, e.g. base plus
                // /help/categories.
                String url = path.startsWith("http") ? path : ZendeskConfig.INSTANCE.getUrl() + path;
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod(method);
                // Every call carries the configured access token as a bearer token.
                connection.setRequestProperty("Authorization", "Bearer " + ZendeskConfig.INSTANCE.getAccessToken());
                // Only a non-null body turns on output and sets the content type, so the GET and
                // DELETE calls send none.
                if (body != null) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", contentType);
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body);
                    }
                }
                int status = connection.getResponseCode();
                // Integer division groups the statuses: 200 to 299 give 2 and count as success,
                // while 404 gives 4 and becomes an error carrying the server's message.
                if (status / 100 != 2) {
                    error = new ErrorResponse(status, connection.getResponseMessage());
                } else {
                    // The parser runs on the background thread, so work such as writing a download
                    // to disk stays off the main thread.
                    result = parser.parse(readAll(connection.getInputStream()));
                }
            } catch (IOException | RuntimeException e) {
                error = new ErrorResponse(0, e.getMessage());
            }
            // Each call delivers exactly once, either a result or an error.
            deliver(callback, result, error);
        });
    }

    private static <T> void deliver(final ZendeskCallback<T> callback, final T result, final ErrorResponse error) {
        // A new Handler on the main looper each time, so callbacks always run on the main thread
        // whichever thread called send.
        new Handler(Looper.getMainLooper()).post(() -> {
            // Checked on the main thread at the moment of delivery, so unregistering before the
            // result arrives drops it. A null callback is how fire-and-forget calls are made.
            if (callback == null || !callback.isRegistered()) {
                return;
            }
            if (error == null) {
                callback.onSuccess(result);
            } else {
                callback.onError(error);
            }
        });
    }

    public static byte[] readAll(InputStream in) throws IOException {
        // The given stream is closed in every case, so the caller hands over ownership of it.
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads in 8 KB chunks until read returns -1; the whole content is held in memory.
            byte[] buffer = new byte[8192];
            for (int read; (read = input.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        }
    }
}
