/*
 * Runs GET requests against the GIF web service on a background pool and turns the JSON into model
 * objects. get builds the query, fetch does the HTTP exchange, and a Callback parses the body on
 * the worker thread before the outcome is posted to the main thread for the callback's target.
 * results, tags and suggestions are the parsers that callbacks use for the different endpoints.
 */
package lib.search.gif.main.ui.loader.impl;

import android.os.Handler;
import android.os.Looper;

import com.landeza.android.search.fragment.GifActivity;
import com.tenor.android.core.model.impl.Media;
import com.tenor.android.core.model.impl.MediaCollection;
import com.tenor.android.core.model.impl.Result;
import com.tenor.android.core.model.impl.Tag;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lib.core.android.base.task.TargetRunnable;

/**
 * The GIF web API (featured, search, categories, search_suggestions; limit and pos in, results and
 * next out). Its base URL is the system property "gif.api.url", by default the real service.
 */
public class GifApi {
    public static final String DEFAULT_URL = "https://tenor.googleapis.com/v2/";

    /**
     * A cached pool creates threads as needed and reuses idle ones, so calls run in parallel and
     * their callbacks arrive in completion order, not call order.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    /**
     * Bound to the main looper, so every posted success or failure runs on the UI thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * parse runs on the request's thread; onSuccess and onFailure run on the main thread, and only
     * while the target is still there.
     */
    public abstract static class Callback<V, R> {
        /**
         * Passed to TargetRunnable when the outcome is posted.
         */
        private final V target;

        public Callback(V target) {
            this.target = target;
        }

        /**
         * Throwing here sends the error to onFailure, as a network failure would.
         */
        protected abstract R parse(JSONObject json) throws JSONException;

        protected abstract void onSuccess(V target, R response);

        protected abstract void onFailure(V target, Throwable error);
    }

    /** params are name, value pairs; an empty or null value is left out. */
    public static <V, R> void get(final String endpoint, final Callback<V, R> callback, final String... params) {
        // The whole request, parsing included, runs off the main thread; only the final posts
        // reach the UI.
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final R response = callback.parse(fetch(endpoint, params));
                    MAIN.post(new TargetRunnable<V>(callback.target) {
                        @Override
                        public void onRun(V target) {
                            callback.onSuccess(target, response);
                        }
                    });
                } catch (final Exception e) {
                    // Any exception, whether from the network, the JSON or parse, is delivered to
                    // onFailure.
                    MAIN.post(new TargetRunnable<V>(callback.target) {
                        @Override
                        public void onRun(V target) {
                            callback.onFailure(target, e);
                        }
                    });
                }
            }
        });
    }

    private static JSONObject fetch(String endpoint, String... params) throws IOException, JSONException {
        // The base comes from the "gif.api.url" system property when that is set, and the encoded
        // API key is always the first parameter.
        StringBuilder url = new StringBuilder(System.getProperty("gif.api.url", DEFAULT_URL))
                .append(endpoint).append("?key=").append(URLEncoder.encode(GifActivity.getGifApiKey(), "UTF-8"));
        // Pairs are read two at a time and a trailing name without a value is ignored; e.g.
        // "q","cats","limit","20","pos","" gives search?key=…&q=cats&limit=20, with the empty pos
        // left out. Values are URL-encoded but names are not.
        for (int i = 0; i + 1 < params.length; i += 2) {
            if (params[i + 1] != null && !params[i + 1].isEmpty()) {
                url.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
            }
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
        // Both timeouts are 15 seconds; when one expires an exception is thrown, which get turns
        // into onFailure.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            int code = connection.getResponseCode();
            // An error response carries its body in the error stream, which may be null; the null
            // check below then leaves the body empty.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while (in != null && (n = in.read(buffer)) > 0) {
                body.write(buffer, 0, n);
            }
            // A status of 400 or more fails with the body text in the message instead of being
            // parsed.
            if (code >= 400) {
                throw new IOException("HTTP " + code + " " + body.toString("UTF-8"));
            }
            // A body that is not a JSON object throws here and also ends in onFailure.
            return new JSONObject(body.toString("UTF-8"));
        } finally {
            // Disconnects in every case, including when reading or parsing throws.
            connection.disconnect();
        }
    }

    public static List<Result> results(JSONObject json) throws JSONException {
        JSONArray array = json.getJSONArray("results");
        List<Result> results = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            // Each result must have media_formats.tinygif with a url, or the JSONException fails
            // the whole page; dims is optional, and only its first two numbers are kept.
            JSONObject tinyGif = item.getJSONObject("media_formats").getJSONObject("tinygif");
            JSONArray dims = tinyGif.optJSONArray("dims");
            Media media = new Media(tinyGif.getString("url"),
                    dims == null ? null : new int[]{dims.getInt(0), dims.getInt(1)});
            // A missing content_description becomes an empty string.
            results.add(new Result(item.optString("content_description"), new MediaCollection(media)));
        }
        return results;
    }

    public static List<Tag> tags(JSONObject json) throws JSONException {
        JSONArray array = json.getJSONArray("tags");
        List<Tag> tags = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            // name and searchterm are required, while a missing image becomes an empty string.
            tags.add(new Tag(item.getString("name"), item.getString("searchterm"), item.optString("image")));
        }
        return tags;
    }

    public static List<String> suggestions(JSONObject json) throws JSONException {
        JSONArray array = json.getJSONArray("results");
        List<String> suggestions = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // The results array here holds plain strings, one per suggestion.
            suggestions.add(array.getString(i));
        }
        return suggestions;
    }
}
