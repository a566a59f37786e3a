package org.quatetix.mc.remotecontrol.api;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.quatetix.mc.remotecontrol.RCApplication;
import org.quatetix.mc.remotecontrol.common.Callback2;
import org.quatetix.mc.remotecontrol.common.ResultCallback;
import org.quatetix.mc.remotecontrol.enums.ErrCode;
import org.quatetix.mc.remotecontrol.support.OkHttpFuture;
import org.quatetix.mc.remotecontrol.utils.Env;
import org.quatetix.mc.remotecontrol.utils.Files;
import org.quatetix.mc.remotecontrol.utils.Https;
import org.quatetix.mc.remotecontrol.utils.Logs;
import org.quatetix.mc.remotecontrol.utils.Strs;
import org.quatetix.mc.remotecontrol.utils.Trys;

/**
 * Client of the app's update and report server:
 * <ul>
 * <li>GET {prefix}/app/info?pkg={package} answers a JSON object of the ApiAppInfo fields;</li>
 * <li>POST {prefix}/report with the ApiReport as JSON answers {"code": 0, "msg": "OK"}, code being
 * an ApiError.</li>
 * </ul>
 * The prefix is the system property rc.api.prefix, else Env.get_DEV_API_PREFIX(); the resource
 * server of fixResUrl is rc.res.url, else Env.get_DEV_RES_URL(). A blank prefix fails each call
 * with ErrCode.FAIL and sends nothing. Callbacks run on OkHttp's threads; a failure before the
 * server's answer (network, HTTP status, bad JSON) gives ErrCode.EXCEPTION.
 */
public class ApiRequest {
    private static final String TAG = "【ApiRequest】";

    public static final String API_PREFIX_KEY = "rc.api.prefix";
    public static final String RES_URL_KEY = "rc.res.url";

    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    private static final String APK_FILE_NAME = "upgrade.apk";

    private static String getApiPrefix() {
        return System.getProperty(API_PREFIX_KEY, Env.get_DEV_API_PREFIX());
    }

    public static void getInfo(ResultCallback<ApiAppInfo> callback) {
        try {
            String prefix = getApiPrefix();
            if (Strs.isBlank(prefix)) {
                Trys.run(TAG, callback, ErrCode.FAIL, "No API server");
                return;
            }
            String pkg = RCApplication.getAppContext().getPackageName();
            Request request = new Request.Builder().url(prefix + "/app/info?pkg=" + Strs.encode(pkg)).build();
            Https.sendRequest(request, callback, r -> parseAppInfo(readJSON(r)));
        } catch (Throwable e) {
            Logs.error(e, TAG, "getInfo");
            Trys.run(TAG, callback, ErrCode.EXCEPTION, e.getMessage());
        }
    }

    /**
     * The URL of a file on the resource server, or "" when no resource server is set.
     */
    public static String fixResUrl(String fileId) {
        String resUrl = System.getProperty(RES_URL_KEY, Env.get_DEV_RES_URL());
        return Strs.isBlank(resUrl) || Strs.isBlank(fileId) ? "" : resUrl + "/" + fileId.trim();
    }

    /**
     * Downloads the APK from the first URL that gives a file, trying the URLs in turn and skipping
     * blank ones, into the app's cache dir (one file, replaced by each download). The listener gets
     * (total, done) bytes of the URL being read, total -1 when the server sends no length.
     */
    public static void downloadApk(List<String> urls, Callback2<Long, Long> listener, ResultCallback<File> callback) {
        download(urls == null ? new ArrayList<>() : new ArrayList<>(urls), 0, listener, callback);
    }

    private static void download(List<String> urls, int index, Callback2<Long, Long> listener, ResultCallback<File> callback) {
        if (index >= urls.size()) {
            Trys.run(TAG, callback, ErrCode.FAIL, "No APK downloaded");
            return;
        }
        String url = Strs.trim(urls.get(index));
        if (Strs.isBlank(url)) {
            download(urls, index + 1, listener, callback);
            return;
        }
        try {
            File file = new File(RCApplication.getAppContext().getCacheDir(), APK_FILE_NAME);
            Https.sendRequest(new Request.Builder().url(url).build(), (code, msg, result) -> {
                if (result != null) {
                    Trys.run(TAG, callback, code, msg, result);
                } else {
                    Logs.info(TAG, "downloadApk(%s): %d, %s", url, code, msg);
                    download(urls, index + 1, listener, callback);
                }
            }, r -> save(r, file, listener));
        } catch (Throwable e) {
            Logs.error(e, TAG, "downloadApk(%s)", url);
            download(urls, index + 1, listener, callback);
        }
    }

    /**
     * Sends the report; ok is true when the server answers ApiError.OK. With async false the call
     * also waits for the answer before it returns.
     */
    public static void report(boolean async, ApiReport report, ResultCallback<Boolean> callback) {
        try {
            String prefix = getApiPrefix();
            if (Strs.isBlank(prefix)) {
                Trys.run(TAG, callback, ErrCode.FAIL, "No API server", false);
                return;
            }
            String body = toJSON(report).toString();
            Request request = new Request.Builder().url(prefix + "/report")
                    .post(RequestBody.create(body, JSON_TYPE)).build();
            OkHttpFuture<JSONObject> future = Https.sendRequest(request, (code, msg, json) -> {
                int result = json == null ? code : json.optInt("code", ErrCode.FAIL.getCode());
                String text = json == null ? msg : json.optString("msg", msg);
                Trys.run(TAG, callback, result, text, json != null && ApiError.OK.is(result));
            }, ApiRequest::readJSON);
            if (!async) {
                try {
                    future.get();
                } catch (Throwable ignored) {
                    // the callback has had the failure
                }
            }
        } catch (Throwable e) {
            Logs.error(e, TAG, "report");
            Trys.run(TAG, callback, ErrCode.EXCEPTION, e.getMessage(), false);
        }
    }

    /**
     * Only IOException may leave a converter: OkHttpFuture turns it into ErrCode.EXCEPTION.
     */
    private static JSONObject readJSON(Response response) throws IOException {
        ResponseBody body = response.body();
        if (!response.isSuccessful() || body == null) {
            throw new IOException("HTTP " + response.code());
        }
        try {
            return new JSONObject(body.string());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static File save(Response response, File file, Callback2<Long, Long> listener) throws IOException {
        ResponseBody body = response.body();
        if (!response.isSuccessful() || body == null) {
            throw new IOException("HTTP " + response.code());
        }
        long total = body.contentLength();
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            long done = 0;
            int read;
            while ((read = in.read(buf)) != -1) {
                out.write(buf, 0, read);
                done += read;
                if (listener != null) {
                    listener.doWith(total, done);
                }
            }
        } catch (Exception e) {
            Files.delete(file);
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        }
        return file;
    }

    private static ApiAppInfo parseAppInfo(JSONObject json) {
        ApiAppInfo info = new ApiAppInfo();
        info.setName(optString(json, "name"));
        info.setPkg_id(optString(json, "pkg_id"));
        info.setVersion_code(json.isNull("version_code") ? null : json.optLong("version_code"));
        info.setVersion_name(optString(json, "version_name"));
        info.setApk_file_id(optString(json, "apk_file_id"));
        info.setApk_url1(optString(json, "apk_url1"));
        info.setApk_url2(optString(json, "apk_url2"));
        info.setApk_url3(optString(json, "apk_url3"));
        JSONArray i18ns = json.optJSONArray("i18ns");
        if (i18ns != null) {
            List<JSONObject> list = new ArrayList<>();
            for (int i = 0; i < i18ns.length(); i++) {
                JSONObject item = i18ns.optJSONObject(i);
                if (item != null) {
                    list.add(item);
                }
            }
            info.setI18ns(list);
        }
        return info;
    }

    /**
     * A missing or null field gives null, where optString would give "" or "null".
     */
    private static String optString(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optString(key);
    }

    private static JSONObject toJSON(ApiReport report) throws JSONException {
        JSONArray items = new JSONArray();
        if (report.getItems() != null) {
            for (ApiReport.Item item : report.getItems()) {
                items.put(new JSONObject()
                        .put("type", item.getType() == null ? null : item.getType().name())
                        .put("pkg", item.getPkg())
                        .put("startTime", item.getStartTime())
                        .put("lastTime", item.getLastTime())
                        .put("endTime", item.getEndTime()));
            }
        }
        return new JSONObject()
                .put("dev_id", report.getDev_id())
                .put("user_id", report.getUser_id())
                .put("lang", report.getLang())
                .put("items", items);
    }
}
