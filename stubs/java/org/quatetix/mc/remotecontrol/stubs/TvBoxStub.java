package org.quatetix.mc.remotecontrol.stubs;

import com.koushikdutta.async.AsyncServer;
import com.koushikdutta.async.AsyncServerSocket;
import com.koushikdutta.async.http.Multimap;
import com.koushikdutta.async.http.WebSocket;
import com.koushikdutta.async.http.body.MultipartFormDataBody;
import com.koushikdutta.async.http.server.AsyncHttpServer;
import com.koushikdutta.async.http.server.AsyncHttpServerRequest;
import com.koushikdutta.async.http.server.AsyncHttpServerResponse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

import org.json.JSONObject;
import org.quatetix.mc.remotecontrol.event.EMesg;
import org.quatetix.mc.remotecontrol.event.ESerializer;
import org.quatetix.mc.remotecontrol.event.EType;

/**
 * A stand-in for the TV box's HTTP/WebSocket agent, the program on the box that HTTPAgent talks
 * to and that the machines here lack. It runs AndroidAsync's AsyncHttpServer on 127.0.0.1, on a
 * port the run chooses (0: a free one; the app's default is 8080), and serves what HTTPAgent sends:
 * <ul>
 * <li>GET /info: the box (tvbox/info.properties: manufacturer, model, devId) as a JSON object;</li>
 * <li>GET /connect?sid=S: 200 and the box with "sid" when S is a session this stub issued, else 401
 * and the box without one; 500 while failConnect is set;</li>
 * <li>GET /pair?act=&amp;pwd=&amp;uid=&amp;nick=: act 1 (PIN) and 2 (QR code) with the pairing code
 * issue a new session and answer 200 and the box with "sid". A wrong code answers 403: the app
 * then reports "not paired" and its PIN dialog stays open, where a 401 would also broadcast
 * DEV_PAIR and make it ask for pairing again. act 0 is a cancel, answered 200 {};</li>
 * <li>GET /uinput?e=, /apps?e=, /icon?e=: e is the ESerializer text of an EMesg whose sid must be
 * a session (else 401). /uinput takes the event, /apps answers tvbox/apps.json, /icon the
 * placeholder tvbox/icon.png;</li>
 * <li>POST /upload: the multipart part "file" is stored whole in the upload folder;</li>
 * <li>WebSocket /ws: each text frame is decoded with ESerializer (an ECHO frame names the socket's
 * sid); pushUnauthorized (which also ends those sessions) and pushNotification send UNAUTHORIZED
 * and NOTIFICATION frames to the open sockets, dropWebSocket closes them.</li>
 * </ul>
 * Every request, frame and push is a line in log() (e.g. "WS KEY DOWN code=19 x=0 y=0 sid=…",
 * "GET /connect sid=… 200") and on stdout; count(path) counts the requests per path.
 * <p>
 * Use (in-process, e.g. in a Robolectric test): {@code TvBoxStub box = new TvBoxStub("1234",
 * dir).start(0); agent.check(box.address(), …); box.waitFor("WS ECHO", 1, 5000); box.stop();}
 */
public final class TvBoxStub {
    private static final String TAG = "【TvBoxStub】";
    private static final String JSON_TYPE = "application/json";

    private final String pairCode;
    private final File uploadDir;
    private final Map<String, String> box = new LinkedHashMap<>();
    private final String apps;
    private final byte[] icon;
    private final AsyncServer server = new AsyncServer("TvBoxStub");
    private final AsyncHttpServer http = new AsyncHttpServer();
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();
    /**
     * The open sockets, each with the sid of its ECHO frame ("" before it).
     */
    private final Map<WebSocket, String> sockets = new ConcurrentHashMap<>();
    private final Map<String, AtomicInteger> counts = new ConcurrentHashMap<>();
    private final List<String> log = new CopyOnWriteArrayList<>();
    private volatile boolean failConnect;
    private AsyncServerSocket listener;

    /**
     * pairCode is the code /pair accepts; uploads are stored in uploadDir.
     */
    public TvBoxStub(String pairCode, File uploadDir) throws IOException {
        this.pairCode = pairCode;
        this.uploadDir = uploadDir;
        Properties info = new Properties();
        try (InputStream in = resource("info.properties")) {
            info.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        for (String key : new String[]{"manufacturer", "model", "devId"}) {
            box.put(key, info.getProperty(key, ""));
        }
        apps = new String(read("apps.json"), StandardCharsets.UTF_8);
        icon = read("icon.png");
        http.get("/info", this::info);
        http.get("/connect", this::connect);
        http.get("/pair", this::pair);
        http.get("/uinput", this::uinput);
        http.get("/apps", this::apps);
        http.get("/icon", this::icon);
        http.post("/upload", this::upload);
        http.websocket("/ws", this::onWebSocket);
    }

    /**
     * Listens on 127.0.0.1:port; 0 takes a free port.
     */
    public TvBoxStub start(int port) throws IOException {
        listener = server.listen(InetAddress.getByName("127.0.0.1"), port, http.getListenCallback());
        if (listener == null) {
            throw new IOException("cannot listen on 127.0.0.1:" + port);
        }
        log("listening on " + address());
        return this;
    }

    public int port() {
        return listener.getLocalPort();
    }

    /**
     * "127.0.0.1:port", as the app takes a typed address.
     */
    public String address() {
        return "127.0.0.1:" + port();
    }

    public String devId() {
        return box.get("devId");
    }

    /**
     * While set, /connect answers 500, as a box whose agent fails.
     */
    public TvBoxStub setFailConnect(boolean fail) {
        failConnect = fail;
        return this;
    }

    /**
     * Issues a session as a successful pairing does, for a run that starts already paired.
     */
    public String issueSession() {
        String sid = UUID.randomUUID().toString().replace("-", "");
        sessions.add(sid);
        return sid;
    }

    public boolean isSession(String sid) {
        return sid != null && sessions.contains(sid);
    }

    /**
     * Ends the session of each open socket, as a box whose user unpaired the phone, and sends it
     * UNAUTHORIZED with that sid; returns how many got it.
     */
    public int pushUnauthorized() {
        return push(sid -> {
            sessions.remove(sid);
            return new EMesg(EType.UNAUTHORIZED).setSid(sid);
        });
    }

    /**
     * Sends NOTIFICATION with data to each open socket; returns how many got it.
     */
    public int pushNotification(Map<String, String> data) {
        return push(sid -> new EMesg(EType.NOTIFICATION).setData(data).setSid(sid));
    }

    /**
     * Closes the open WebSockets, as a box whose socket drops; HTTP goes on.
     */
    public void dropWebSocket() {
        server.run(() -> {
            log("WS drop " + sockets.size());
            for (WebSocket ws : sockets.keySet()) {
                ws.close();
            }
        });
    }

    public void stop() {
        server.run(() -> {
            for (WebSocket ws : sockets.keySet()) {
                ws.close();
            }
            http.stop();
            listener.stop();
        });
        server.stop();
        log("stopped");
    }

    /**
     * The lines logged so far, oldest first.
     */
    public List<String> log() {
        return new ArrayList<>(log);
    }

    /**
     * The lines logged so far that contain part.
     */
    public List<String> lines(String part) {
        List<String> found = new ArrayList<>();
        for (String line : log) {
            if (line.contains(part)) {
                found.add(line);
            }
        }
        return found;
    }

    /**
     * Waits up to timeoutMs until n lines contain part; returns the n-th of them, or null.
     */
    public String waitFor(String part, int n, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (log) {
            while (true) {
                List<String> found = lines(part);
                long left = end - System.currentTimeMillis();
                if (found.size() >= n || left <= 0) {
                    return found.size() >= n ? found.get(n - 1) : null;
                }
                log.wait(left);
            }
        }
    }

    /**
     * The requests made to path so far ("/ws" counts the WebSocket upgrades).
     */
    public int count(String path) {
        AtomicInteger count = counts.get(path);
        return count == null ? 0 : count.get();
    }

    //<editor-fold desc="HTTP">
    private void info(AsyncHttpServerRequest request, AsyncHttpServerResponse response) {
        counted("/info");
        reply(response, 200, JSON_TYPE, box(null));
        log("GET /info 200");
    }

    private void connect(AsyncHttpServerRequest request, AsyncHttpServerResponse response) {
        counted("/connect");
        String sid = request.getQuery().getString("sid");
        int code = failConnect ? 500 : isSession(sid) ? 200 : 401;
        reply(response, code, JSON_TYPE, code == 500 ? "{}" : box(code == 200 ? sid : null));
        log("GET /connect sid=" + sid + " " + code);
    }

    private void pair(AsyncHttpServerRequest request, AsyncHttpServerResponse response) {
        counted("/pair");
        Multimap query = request.getQuery();
        String act = query.getString("act");
        String line = "GET /pair act=" + act + " uid=" + query.getString("uid") + " nick=" + query.getString("nick");
        if ("0".equals(act)) {
            reply(response, 200, JSON_TYPE, "{}");
            log(line + " cancel 200");
        } else if (!"1".equals(act) && !"2".equals(act)) {
            reply(response, 400, JSON_TYPE, "{}");
            log(line + " 400");
        } else if (pairCode.equals(query.getString("pwd"))) {
            String sid = issueSession();
            reply(response, 200, JSON_TYPE, box(sid));
            log(line + " 200 sid=" + sid);
        } else {
            reply(response, 403, JSON_TYPE, "{}");
            log(line + " wrong code 403");
        }
    }

    private void uinput(AsyncHttpServerRequest request, AsyncHttpServerResponse response) {
        EMesg mesg = message("/uinput", request, response);
        if (mesg != null) {
            reply(response, 200, JSON_TYPE, "{}");
            log("GET /uinput " + describe(mesg) + " 200");
        }
    }

    private void apps(AsyncHttpServerRequest request, AsyncHttpServerResponse response) {
        EMesg mesg = message("/apps", request, response);
        if (mesg != null) {
            reply(response, 200, JSON_TYPE, apps);
            log("GET /apps " + describe(mesg) + " 200");
        }
    }

    private void icon(AsyncHttpServerRequest request, AsyncHttpServerResponse response) {
        EMesg mesg = message("/icon", request, response);
        if (mesg != null) {
            response.code(200);
            response.send("image/png", icon);
            log("GET /icon " + describe(mesg) + " 200");
        }
    }

    /**
     * The EMesg in ?e=, or null once a 400 (undecodable) or 401 (not a session) is answered.
     */
    private EMesg message(String path, AsyncHttpServerRequest request, AsyncHttpServerResponse response) {
        counted(path);
        String text = request.getQuery().getString("e");
        EMesg mesg = ESerializer.deserializeFmString(text);
        if (mesg == null) {
            reply(response, 400, JSON_TYPE, "{}");
            log("GET " + path + " e=" + text + " 400");
            return null;
        }
        if (!isSession(mesg.getSid())) {
            reply(response, 401, JSON_TYPE, "{}");
            log("GET " + path + " " + describe(mesg) + " 401");
            return null;
        }
        return mesg;
    }

    private void upload(AsyncHttpServerRequest request, AsyncHttpServerResponse response) {
        counted("/upload");
        String length = request.getHeaders().get("File-Length");
        if (!(request.getBody() instanceof MultipartFormDataBody)) {
            reply(response, 400, JSON_TYPE, "{}");
            log("POST /upload not multipart File-Length=" + length + " 400");
            return;
        }
        MultipartFormDataBody body = request.getBody();
        Upload upload = new Upload();
        body.setMultipartCallback(part -> {
            upload.close();
            if ("file".equals(part.getName()) && part.isFile() && upload.file == null) {
                upload.file = new File(uploadDir, new File(part.getFilename()).getName());
                try {
                    upload.out = new FileOutputStream(upload.file);
                } catch (IOException e) {
                    upload.error = e;
                }
            }
            body.setDataCallback((emitter, data) -> upload.write(data.getAllByteArray()));
        });
        request.setEndCallback(e -> {
            upload.close();
            boolean ok = e == null && upload.error == null && upload.file != null;
            reply(response, ok ? 200 : 400, JSON_TYPE, "{}");
            log("POST /upload file=" + (upload.file == null ? null : upload.file.getName()) + " size=" + upload.size
                    + " File-Length=" + length + " " + (ok ? 200 : 400) + (ok ? "" : " " + (e != null ? e : upload.error)));
        });
    }

    /**
     * The part "file" on its way to disk; other parts are read and dropped.
     */
    private static final class Upload {
        File file;
        OutputStream out;
        long size;
        IOException error;

        void write(byte[] bytes) {
            try {
                if (out != null) {
                    out.write(bytes);
                    size += bytes.length;
                }
            } catch (IOException e) {
                error = e;
            }
        }

        void close() {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                error = e;
            }
            out = null;
        }
    }

    private static void reply(AsyncHttpServerResponse response, int code, String type, String body) {
        response.code(code);
        response.send(type, body);
    }

    private String box(String sid) {
        Map<String, String> json = new LinkedHashMap<>(box);
        if (sid != null) {
            json.put("sid", sid);
        }
        return new JSONObject(json).toString();
    }
    //</editor-fold>

    //<editor-fold desc="WebSocket">
    private void onWebSocket(WebSocket ws, AsyncHttpServerRequest request) {
        counted("/ws");
        sockets.put(ws, "");
        log("WS open");
        ws.setStringCallback(text -> {
            EMesg mesg = ESerializer.deserializeFmString(text);
            if (mesg == null) {
                log("WS bad frame " + text);
                return;
            }
            if (mesg.getType() == EType.ECHO && sockets.containsKey(ws)) {
                sockets.put(ws, mesg.getSid() == null ? "" : mesg.getSid());
            }
            log("WS " + describe(mesg));
        });
        ws.setClosedCallback(e -> {
            if (sockets.remove(ws) != null) {
                log("WS closed" + (e == null ? "" : " " + e));
            }
        });
    }

    private int push(Function<String, EMesg> mesgForSid) {
        AtomicInteger sent = new AtomicInteger();
        server.run(() -> {
            for (Map.Entry<WebSocket, String> entry : sockets.entrySet()) {
                EMesg mesg = mesgForSid.apply(entry.getValue());
                entry.getKey().send(ESerializer.serializeToString(mesg));
                sent.incrementAndGet();
                log("PUSH " + describe(mesg));
            }
        });
        return sent.get();
    }
    //</editor-fold>

    /**
     * type, action, code, x, y, flags, txt and data where set, and sid.
     */
    private static String describe(EMesg mesg) {
        StringBuilder sb = new StringBuilder(String.valueOf(mesg.getType()));
        if (mesg.getAction() != null) {
            sb.append(' ').append(mesg.getAction());
        }
        sb.append(" code=").append(mesg.getCode()).append(" x=").append(mesg.getX()).append(" y=").append(mesg.getY());
        if (mesg.getFlags() != 0) {
            sb.append(" flags=").append(mesg.getFlags());
        }
        if (mesg.getTxt() != null) {
            sb.append(" txt=").append(mesg.getTxt());
        }
        if (mesg.getData() != null) {
            sb.append(" data=").append(mesg.getData());
        }
        return sb.append(" sid=").append(mesg.getSid()).toString();
    }

    private void counted(String path) {
        counts.computeIfAbsent(path, p -> new AtomicInteger()).incrementAndGet();
    }

    private void log(String line) {
        System.out.println(TAG + line);
        synchronized (log) {
            log.add(line);
            log.notifyAll();
        }
    }

    private static InputStream resource(String name) throws IOException {
        InputStream in = TvBoxStub.class.getResourceAsStream("/tvbox/" + name);
        if (in == null) {
            throw new IOException("missing stubs/resources/tvbox/" + name);
        }
        return in;
    }

    private static byte[] read(String name) throws IOException {
        try (InputStream in = resource(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }
}
