package org.quatetix.mc.remotecontrol.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.quatetix.mc.remotecontrol.api.ApiRequest;

/**
 * Stand-in for the maker's update and report server, which is not rebuilt: a plain HTTP server on
 * 127.0.0.1, on a port chosen when it starts, serving what ApiRequest asks for.
 * <ul>
 * <li>GET /api/app/info?pkg=org.quatetix.mc.remotecontrol: the release it offers (by default that
 * of the test APK, version code 2, name 25.07.01), the APK named as apk_url1 and apk_file_id;</li>
 * <li>GET /res/remotecontrol-2.apk: the test APK (stubs/resources/upgrade);</li>
 * <li>POST /api/report: keeps the body (getReports) and answers {"code":0}, or {"code":1} while it
 * is set to refuse.</li>
 * </ul>
 * Each request is printed to stdout. pointApp() points ApiRequest at it (close() undoes that). Run
 * alone: java -cp target/classes:target/test-classes org.quatetix.mc.remotecontrol.stubs.ApiServerStub
 */
public class ApiServerStub implements Closeable {
    private static final String TAG = "【ApiServerStub】";
    public static final String PKG = "org.quatetix.mc.remotecontrol";
    public static final String APK_FILE_ID = "remotecontrol-2.apk";

    private final HttpServer server;
    private final List<String> reports = new CopyOnWriteArrayList<>();
    private final AtomicInteger infos = new AtomicInteger();
    private final AtomicInteger downloads = new AtomicInteger();
    private volatile long versionCode = 2;
    private volatile String versionName = "25.07.01";
    private volatile boolean refuseReports;

    public ApiServerStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/app/info", this::info);
        server.createContext("/res/", this::res);
        server.createContext("/api/report", this::report);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        ApiServerStub stub = new ApiServerStub();
        System.out.println(TAG + "started: -D" + ApiRequest.API_PREFIX_KEY + "=" + stub.getApiPrefix()
                + " -D" + ApiRequest.RES_URL_KEY + "=" + stub.getResUrl());
    }

    public String getApiPrefix() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
    }

    public String getResUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/res";
    }

    /**
     * Sets the system properties through which ApiRequest finds its server.
     */
    public void pointApp() {
        System.setProperty(ApiRequest.API_PREFIX_KEY, getApiPrefix());
        System.setProperty(ApiRequest.RES_URL_KEY, getResUrl());
    }

    /**
     * The release that app/info names; the APK served stays the test APK.
     */
    public void offer(long versionCode, String versionName) {
        this.versionCode = versionCode;
        this.versionName = versionName;
    }

    public void setRefuseReports(boolean refuseReports) {
        this.refuseReports = refuseReports;
    }

    /**
     * The bodies of all reports received, refused ones included, oldest first.
     */
    public List<String> getReports() {
        return reports;
    }

    /**
     * The app/info requests answered with the release.
     */
    public int getInfos() {
        return infos.get();
    }

    public int getDownloads() {
        return downloads.get();
    }

    @Override
    public void close() {
        server.stop(0);
        System.clearProperty(ApiRequest.API_PREFIX_KEY);
        System.clearProperty(ApiRequest.RES_URL_KEY);
    }

    private void info(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        if (!"GET".equals(exchange.getRequestMethod()) || query == null
                || !Arrays.asList(query.split("&")).contains("pkg=" + PKG)) {
            answer(exchange, 404, "{\"code\":404,\"msg\":\"Unknown app\"}", "");
            return;
        }
        String json = "{\"name\":\"Remote Control\",\"pkg_id\":\"" + PKG + "\",\"version_code\":" + versionCode
                + ",\"version_name\":\"" + versionName + "\",\"apk_file_id\":\"" + APK_FILE_ID
                + "\",\"apk_url1\":\"" + getResUrl() + "/" + APK_FILE_ID + "\"}";
        infos.incrementAndGet();
        answer(exchange, 200, json, json);
    }

    private void res(HttpExchange exchange) throws IOException {
        InputStream apk = exchange.getRequestURI().getPath().equals("/res/" + APK_FILE_ID)
                ? ApiServerStub.class.getResourceAsStream("/upgrade/" + APK_FILE_ID) : null;
        if (apk == null) {
            answer(exchange, 404, "{\"code\":404,\"msg\":\"Not found\"}", "");
            return;
        }
        try (InputStream in = apk) {
            byte[] bytes = in.readAllBytes();
            downloads.incrementAndGet();
            answer(exchange, 200, "application/vnd.android.package-archive", bytes, bytes.length + " bytes");
        }
    }

    private void report(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            answer(exchange, 405, "{\"code\":405,\"msg\":\"POST only\"}", "");
            return;
        }
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        reports.add(body);
        boolean refuse = refuseReports;
        answer(exchange, 200, refuse ? "{\"code\":1,\"msg\":\"Refused\"}" : "{\"code\":0,\"msg\":\"OK\"}",
                (refuse ? "refused " : "accepted ") + body);
    }

    private static void answer(HttpExchange exchange, int status, String json, String log) throws IOException {
        answer(exchange, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8), log);
    }

    private static void answer(HttpExchange exchange, int status, String type, byte[] body, String log) throws IOException {
        System.out.println(TAG + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status + " " + log);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
