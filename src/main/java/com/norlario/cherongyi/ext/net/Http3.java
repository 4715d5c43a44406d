/*
 * Sends GET, form, multipart and download requests through one shared OkHttp client and delivers
 * their outcomes to callbacks on the main thread. On the OkHttp thread each result is stored in
 * fields of the caller's callback object, and a Message whose what code names the callback method
 * is posted to the main-thread Handler, which calls that method with the stored value. init must
 * run first; it builds the client with 20-second timeouts and, given a Context, a persistent
 * cookie jar. Downloads stream into a temporary file, report progress at intervals set by
 * changeTime, and are renamed to the requested path when complete.
 */
package com.norlario.cherongyi.ext.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.norlario.cherongyi.model.UserModel;
import com.norlario.cherongyi.util.FileUtil;
import com.norlario.cherongyi.util.SysUtil;
import com.fennetra.json.Json;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class Http3 {

    /**
     * Read only by the Wi-Fi check in initBuffer; it stays null when init() is called without a
     * Context.
     */
    private static Context context;

    /**
     * Message what codes read by the handler; each one picks the callback method to run with the
     * value already stored on the callback.
     */
    private static final int OK = 1;
    private static final int ERROR = 2;
    private static final int FILE_OK = 3;
    private static final int FILE_CHANGE = 4;

    /**
     * Divisor for progress reporting: saveFile posts progress about every contentLength /
     * changeTime bytes, so 500 gives roughly 500 updates per download. A value of 0 makes that
     * division throw, and the download then fails.
     */
    private static int changeTime = 500;

    /**
     * Assigned only by init, so a request made before init throws NullPointerException at newCall.
     */
    private static OkHttpClient httpClient;

    /**
     * Runs on the main thread. An exception from any callback method, including a Json parse
     * failure inside the wrapping callbacks, is logged and turned into error(), so a callback
     * whose response throws also gets error().
     */
    private static Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what > 0) {
                ResultCallback callback = (ResultCallback) msg.obj;
                try {
                    switch (msg.what) {
                        case OK:
                            callback.response(callback.result);
                            break;
                        case ERROR:
                            callback.error();
                            break;
                        case FILE_OK:
                            ((FileCallback) callback).response(((FileCallback) callback).file);
                            break;
                        case FILE_CHANGE:
                            ((FileCallback) callback).onChange(((FileCallback) callback).len, ((FileCallback) callback).now);
                            break;
                        default:
                            callback.error();
                            break;
                    }
                } catch (Exception e) {
                    Log.e("*LogRuntime*" + getClass().getSimpleName(), "" + e);
                    callback.error();
                }
            }
        }
    };

    public static void init() {
        init(null);
    }

    public static void init(Context context) {

        Http3.context = context;

        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // Without a Context no cookie jar is set, so OkHttp keeps no cookies between requests.
        if (context != null)
            builder.cookieJar(new CookieJar() {

                private final PersistentCookieStore cookieStore = new PersistentCookieStore(context);

                @Override
                public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                    // Each cookie from a response is stored against its URL; loadForRequest
                    // returns whatever the store holds for the request URL.
                    if (cookies != null && cookies.size() > 0) {
                        for (Cookie item : cookies) {
                            cookieStore.add(url, item);
                        }
                    }
                }

                @Override
                public List<Cookie> loadForRequest(HttpUrl url) {
                    return cookieStore.get(url);
                }
            });

        builder.connectTimeout(20, TimeUnit.SECONDS);
        builder.readTimeout(20, TimeUnit.SECONDS);
        builder.writeTimeout(20, TimeUnit.SECONDS);

        httpClient = builder.build();
    }

    /**
     * Sends a GET with the token header. Any HTTP status, error codes included, is delivered as OK
     * with its body text; only a network failure or an unreadable body posts ERROR.
     */
    public static void get(String url, ResultCallback callback) {

        Request request = new Request.Builder()
                .url(url)
                .addHeader("Content-Type", "application/json; charset=utf-8")
                .addHeader("token", UserModel.INSTANCE.getToken())
                .build();

        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                Message msg = new Message();
                msg.what = ERROR;
                msg.obj = callback;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // Set on the OkHttp thread and read later on the main thread. One callback shared
                // by two calls would lose a result. A body that can't be read is an error.
                try {
                    callback.result = response.body().string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                Message msg = new Message();
                msg.what = OK;
                msg.obj = callback;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Wraps the JsonCallback so the body text is parsed into Json on the main thread; a parse
     * failure reaches callback.error() through the wrapper's error().
     */
    public static void get(String url, final JsonCallback callback) {
        get(url, new ResultCallback() {
            @Override
            public void response(String result) throws Exception {
                callback.response(new Json(result));
            }

            @Override
            public void error() {
                callback.error();
            }
        });
    }

    public static void get(String url, HashMap params, ResultCallback callback) {
        get(buildUrl(url, params), callback);
    }

    public static void get(String url, HashMap params, JsonCallback callback) {
        get(buildUrl(url, params), callback);
    }

    /**
     * Like get, but sends the given body as a POST with a fixed user-agent; the body can be a
     * form, multipart or JSON body from the builders below.
     */
    public static void post(String url, RequestBody body, ResultCallback callback) {

        Request request = new Request.Builder()
                .url(url)
                .addHeader("token", UserModel.INSTANCE.getToken())
                .addHeader("user-agent", "Android")
                .post(body)
                .build();

        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                Message msg = new Message();
                msg.what = ERROR;
                msg.obj = callback;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                try {
                    callback.result = response.body().string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                Message msg = new Message();
                msg.what = OK;
                msg.obj = callback;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Posts an empty form body.
     */
    public static void post(String url, ResultCallback callback) {
        post(url, build().build(), callback);
    }

    public static void post(String url, HashMap params, ResultCallback callback) {
        post(url, buildBody(params), callback);
    }

    public static void post(String url, HashMap params, final JsonCallback callback) {
        post(url, buildBody(params), new ResultCallback() {
            @Override
            public void response(String result) throws Exception {
                callback.response(new Json(result));
            }

            @Override
            public void error() {
                callback.error();
            }
        });
    }

    public static void getFile(String url, String path, FileCallback callback) {
        getFile(url, path, null, callback);
    }

    public static void getFile(final String url, final String path, final String newName, final FileCallback fileCallback) {

        // Asset URLs are copied by FileUtil instead of downloaded; the copy's result is forwarded
        // through the handler, and no progress is reported for it.
        if (url.startsWith("file:///android_asset/")) {
            FileUtil.assetsToFile(url, path, new FileCallback() {
                @Override
                public void response(File file) throws Exception {
                    Message msg = new Message();
                    fileCallback.file = file;
                    msg.what = FILE_OK;
                    msg.obj = fileCallback;
                    handler.sendMessage(msg);
                }

                @Override
                public void error() {
                    Message msg = new Message();
                    msg.what = ERROR;
                    msg.obj = fileCallback;
                    handler.sendMessage(msg);
                }

                @Override
                public void onChange(long len, long now) {
                }
            });
            return;
        }

        Request.Builder builder = new Request.Builder();

        // Identity encoding keeps the body uncompressed, so its content length counts the bytes
        // that saveFile writes and reports.
        Request request = builder.addHeader("token", UserModel.INSTANCE.getToken())
                .addHeader("Accept-Encoding", "identity")
                .url(url)
                .build();

        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                Message msg = new Message();
                msg.what = ERROR;
                msg.obj = fileCallback;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                Message msg = new Message();
                // path is joined to the name with no separator added, so it needs a trailing one;
                // with no newName the name is the current time in milliseconds, a dot and the
                // URL's extension.
                String finalPath = path + (newName == null ? (System.currentTimeMillis() + ".") + FileUtil.getExtension(url) : newName);
                // saveFile returns null when the response is unsuccessful or the download fails,
                // and then error() is called instead of response(File).
                fileCallback.file = saveFile(finalPath, response, fileCallback);
                // FILE_OK goes through the same handler after the final FILE_CHANGE from saveFile,
                // so onChange sees the full total before response(File) runs.
                msg.what = fileCallback.file == null ? ERROR : FILE_OK;
                msg.obj = fileCallback;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Uploads one file as a multipart form with a fixed userId field and a file part named after
     * the file, then delivers the response as post does.
     */
    public static void postFile(String url, File file, ResultCallback callback) {

        RequestBody fileBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("userId", "user")
                .addFormDataPart("file", file.getName()
                        , RequestBody.create(MediaType.parse("file/*"), file))
                .build();

        post(url, fileBody, callback);
    }

    public static FormBody.Builder build() {
        return new FormBody.Builder();
    }

    public static void setChangeTime(int changeTime) {
        Http3.changeTime = changeTime;
    }

    /**
     * Appends each entry as key=value, with '?' before the first and '&' before the rest; nothing
     * is URL-encoded, values go through string concatenation, and the order is the HashMap's.
     * Example: {a=1} on "/x" gives "/x?a=1"; empty params return the URL unchanged.
     */
    public static String buildUrl(String url, HashMap<String, Object> params) {
        String split = "?";
        StringBuffer buffer = new StringBuffer(url);
        for (Map.Entry<String, Object> item : params.entrySet()) {
            buffer.append(split + item.getKey() + "=" + item.getValue());
            split = "&";
        }
        return buffer.toString();
    }

    public static RequestBody createJsonBody(String json) {
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
    }

    /**
     * Each value becomes a form field through string concatenation, so a null value is sent as the
     * text null.
     */
    public static RequestBody buildBody(HashMap<String, Object> params) {
        FormBody.Builder builder = build();
        for (Map.Entry<String, Object> item : params.entrySet())
            builder.add(item.getKey(), item.getValue() + "");
        return builder.build();
    }

    // Writes the body to a ".temp" file, posting progress roughly every 1/changeTime of the length
    private static File saveFile(String path, Response response, FileCallback fileCallback) {
        InputStream is = null;
        byte[] buf;
        int len;
        FileOutputStream fos = null;
        File file = null;

        // Only a successful response is written; otherwise file stays null and the method just
        // closes the response.
        if (response.isSuccessful()) try {
            long unreported = 0;
            long total = 0;
            long contentLength = response.body().contentLength();

            // len is set before any progress message so onChange can compare now against it; it is
            // -1 when the length is unknown.
            fileCallback.len = contentLength;

            // Example with changeTime 500: a 1,000,000-byte body gives step 2000. A length under
            // 500 or an unknown length (-1) gives step 0, so every read posts progress.
            long step = contentLength / changeTime;

            is = response.body().byteStream();

            buf = initBuffer(contentLength);

            // The body is written to path + ".temp" and moved to path only by the rename after
            // every byte has been written.
            file = new File(path + ".temp");

            // A leftover temp file is deleted so the append-mode stream below starts empty;
            // otherwise any missing parent directories are created.
            if (file.exists()) file.delete();
            else if (!file.getParentFile().exists()) file.getParentFile().mkdirs();

            fos = new FileOutputStream(file, true);
            while ((len = is.read(buf)) != -1) {
                total += len;
                unreported += len;
                fos.write(buf, 0, len);
                // Same as unreported >= step. unreported resets, so the overshoot from a large read is not
                // carried over.
                if (unreported > (step - 1)) {
                    Message msg = new Message();
                    fileCallback.now = total;
                    msg.obj = fileCallback;
                    msg.what = FILE_CHANGE;
                    handler.sendMessage(msg);
                    unreported = 0;
                }
            }

            // This final progress message carries the full total, but it is sent only after the
            // streams close and the rename returns without throwing.
            Message msg = new Message();
            fileCallback.now = total;
            msg.obj = fileCallback;
            msg.what = FILE_CHANGE;

            fos.flush();
            is.close();
            fos.close();

            file = FileUtil.renameAll(file, path);

            handler.sendMessage(msg);
        } catch (Exception e) {
            // A partial download is not handed on.
            file = null;
        }
        // These closes cover the exception paths. On success the streams are already closed. An
        // unsuccessful response is closed here too.
        response.close();
        try {
            if (is != null) is.close();
        } catch (Exception e) {
        }
        try {
            if (fos != null) fos.close();
        } catch (Exception e) {
        }
        return file;
    }

    /**
     * Picks the read buffer from the length: under 128 KiB gives 5 KiB, under 1 MiB gives 20 KiB,
     * and larger bodies get 256 KiB, 1 MiB or 2 MiB on Wi-Fi by the 8 and 32 MiB limits, else 128
     * KiB. An unknown length (-1) falls in the first case.
     */
    private static byte[] initBuffer(long contentLength) {

        if (contentLength < 1024 * 128)
            return new byte[1024 * 5];
        else if (contentLength < 1024 * 1024)
            return new byte[1024 * 20];

        if (SysUtil.isWifi(context)) {
            if (contentLength < 1024 * 1024 * 8)
                return new byte[1024 * 256];
            else if (contentLength < 1024 * 1024 * 32)
                return new byte[1024 * 1024];
            else
                return new byte[1024 * 1024 * 2];
        }

        return new byte[1024 * 128];
    }
}
