/*
 * Sends HTTP requests through one lazily built OkHttpClient with a short connect timeout and
 * longer read and write timeouts, handing each Call to an OkHttpFuture along with a callback and a
 * response converter. uploadFile streams a content item into a multipart form post, reports
 * progress as bytes go out, and then uses the string-converting sendRequest.
 */
package org.quatetix.mc.remotecontrol.utils;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import okio.BufferedSink;

import org.quatetix.mc.remotecontrol.RCApplication;
import org.quatetix.mc.remotecontrol.activity.model.FileInfo;
import org.quatetix.mc.remotecontrol.common.ProgressListener;
import org.quatetix.mc.remotecontrol.common.ResultCallback;
import org.quatetix.mc.remotecontrol.support.OkHttpFuture;

public class Https {
    private static OkHttpClient mClient;
    private static final String TAG = "【Https】";

    // OkHttp's defaults check server certificates with the platform's trust managers and host
    // names with its own verifier.
    private static OkHttpClient getClient() {
        if (mClient == null) {
            synchronized (Https.class) {
                if (mClient == null) {
                    mClient = new OkHttpClient.Builder()
                            .connectTimeout(6, TimeUnit.SECONDS)
                            .readTimeout(15, TimeUnit.SECONDS)
                            .writeTimeout(15, TimeUnit.SECONDS)
                            .retryOnConnectionFailure(true)
                            .build();
                }
            }
        }
        return mClient;
    }

    public static OkHttpFuture<String> uploadFile(String url, FileInfo file, ProgressListener listener, ResultCallback<String> callback) {
        try {
            // The content is streamed rather than loaded into memory. The input is reopened on
            // every writeTo call, so if OkHttp sends the body again the progress count restarts
            // from zero.
            RequestBody requestBody = new RequestBody() {
                @Override
                public MediaType contentType() {
                    return MediaType.parse("application/octet-stream");
                }

                @Override
                public void writeTo(@NonNull BufferedSink sink) throws IOException {
                    // getPath yields the Uri that ContentResolver.openInputStream opens.
                    try (InputStream is = RCApplication.getAppContext().getContentResolver().openInputStream(file.getPath())) {
                        byte[] buf = new byte[4096];

                        long readBytes = 0L;
                        int read;
                        while ((read = is.read(buf)) != -1) {
                            sink.write(buf, 0, read);
                            readBytes += read;
                            // Progress is reported after each chunk of up to 4096 bytes, with
                            // file.getSize() as the total; a 10000-byte item reports 4096, 8192
                            // and 10000.
                            listener.onProgress(readBytes, file.getSize());
                        }
                    }
                }
            };
            // The octet-stream body becomes a single form part named "file", which carries the
            // item's name as its file name.
            RequestBody body = new MultipartBody
                    .Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("file", file.getName(), requestBody)
                    .build();
            // File-Length carries the declared item size, which differs from the multipart body
            // length because that length also counts part headers and boundaries.
            Request request = new Request.Builder()
                    .addHeader("File-Length", Long.toString(file.getSize()))
                    .url(url)
                    .post(body)
                    .build();
            return sendRequest(request, callback);
        } catch (Throwable e) {
            // A failure while building the request reaches the callback as code 500 with the
            // exception message, and null is returned instead of a future.
            Trys.run(TAG, callback, 500, e.getMessage(), null);
            Logs.error(e, TAG, "uploadFile");
            return null;
        }
    }

    public static OkHttpFuture<String> sendRequest(Request request, ResultCallback<String> callback) {
        Logs.debug(TAG, "sendRequest");
        Call call = getClient().newCall(request);
        // The default converter reads the whole body as a string, or gives null when the response
        // has no body.
        return new OkHttpFuture<>(call, callback, r -> r.body() == null ? null : r.body().string());
    }

    /**
     * Like sendRequest, with the response turned into V by the converter, on OkHttp's thread. An
     * IOException from the converter reaches the callback as ErrCode.EXCEPTION.
     */
    public static <V> OkHttpFuture<V> sendRequest(Request request, ResultCallback<V> callback, OkHttpFuture.ResponseConverter<V> converter) {
        Logs.debug(TAG, "sendRequest");
        return new OkHttpFuture<>(getClient().newCall(request), callback, converter);
    }

}
