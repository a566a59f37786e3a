package org.quatetix.mc.remotecontrol.remote.agent;

import com.koushikdutta.async.AsyncServer;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpGet;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.koushikdutta.async.http.WebSocket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.quatetix.mc.remotecontrol.RCApplication;
import org.quatetix.mc.remotecontrol.RCPreferences;
import org.quatetix.mc.remotecontrol.activity.model.AppInfo;
import org.quatetix.mc.remotecontrol.activity.model.DevInfo;
import org.quatetix.mc.remotecontrol.activity.model.FileInfo;
import org.quatetix.mc.remotecontrol.common.Callback;
import org.quatetix.mc.remotecontrol.common.ProgressListener;
import org.quatetix.mc.remotecontrol.common.ResultCallback;
import org.quatetix.mc.remotecontrol.db.entity.AppEntity;
import org.quatetix.mc.remotecontrol.db.repo.AppRepository;
import org.quatetix.mc.remotecontrol.enums.AppFlag;
import org.quatetix.mc.remotecontrol.enums.ConnectType;
import org.quatetix.mc.remotecontrol.enums.DevStatus;
import org.quatetix.mc.remotecontrol.enums.ErrCode;
import org.quatetix.mc.remotecontrol.event.EMesg;
import org.quatetix.mc.remotecontrol.event.ESerializer;
import org.quatetix.mc.remotecontrol.event.EType;
import org.quatetix.mc.remotecontrol.remote.IAgent;
import org.quatetix.mc.remotecontrol.utils.Broadcasts;
import org.quatetix.mc.remotecontrol.utils.Https;
import org.quatetix.mc.remotecontrol.utils.IPPort;
import org.quatetix.mc.remotecontrol.utils.JSON;
import org.quatetix.mc.remotecontrol.utils.Lists;
import org.quatetix.mc.remotecontrol.utils.Logs;
import org.quatetix.mc.remotecontrol.utils.Maps;
import org.quatetix.mc.remotecontrol.utils.Models;
import org.quatetix.mc.remotecontrol.utils.Numbers;
import org.quatetix.mc.remotecontrol.utils.Regex;
import org.quatetix.mc.remotecontrol.utils.Strs;
import org.quatetix.mc.remotecontrol.utils.Trys;
import org.json.JSONObject;

public class HTTPAgent implements IAgent {
    //<editor-fold desc="Variables">
    private final static String TAG = "【Agent】";

    /**
     * Event loop that mClient runs on; close stops it together with the rest of this agent's
     * networking.
     */
    private final AsyncServer mServer;
    private final AsyncHttpClient mClient;
    /**
     * Current WebSocket, or null; replaced by each successful connectWS and cleared by closeWS,
     * including when the socket reports closed or ended.
     */
    private WebSocket webSocket;
    /**
     * Assigned only by a successful connect: serverAddress is the host and port used there, and
     * the URLs are built from it; wsURL holds the last WebSocket URL that connected.
     */
    private String serverAddress, uploadURL, inputURL, wsURL, appsURL;

    /**
     * Device stored by the last successful connect and null before that and after close; its
     * session id is stamped on each outgoing event and icon or app request.
     */
    private DevInfo mDevInfo;
    private List<AppInfo> mApps = new ArrayList<>(200);
    //</editor-fold>

    //<editor-fold desc="Constructors">
    public HTTPAgent() {
        mServer = new AsyncServer();
        mClient = new AsyncHttpClient(mServer);
    }
    //</editor-fold>

    //<editor-fold desc="WebSocket">
    private void connectWS(String address) {
        String url = String.format("ws://%s/ws", address);
        mClient.websocket(url, (String) null, (e, webSocket) -> {
            if (e != null || webSocket == null) {
                Logs.error(e, TAG, "Connection(ws) failed(%s)", url);
            } else {
                Logs.info(TAG, "Connection(ws) success(%s)", url);
                // closeWS ends by setting the field to null, so the new socket must be assigned
                // after it, never before.
                closeWS();
                this.webSocket = webSocket;
                this.wsURL = url;
                // setupCallbacks works on this.webSocket, so it has to run after the assignment
                // above.
                setupCallbacks();
                try {
                    EMesg mesg = new EMesg(EType.ECHO);
                    mesg.setSid(mDevInfo == null ? "" : mDevInfo.getSessionId());
                    webSocket.send(ESerializer.serializeToString(mesg));
                } catch (Throwable ex) {
                    Logs.error(ex, TAG, "Websocket send echo", url);
                }
            }
        });
    }

    /**
     * Closes the socket and detaches every callback from it. The outer try makes sure the field
     * still ends up null if any of these steps throws.
     */
    private void closeWS() {
        try {
            if (webSocket != null) {
                webSocket.close();
                Trys.run(() -> {
                    webSocket.setStringCallback(null);
                    webSocket.setDataCallback(null);
                    webSocket.setClosedCallback(null);
                    webSocket.setEndCallback(null);
                    webSocket.setWriteableCallback(null);
                    webSocket.setPingCallback(null);
                    webSocket.setPongCallback(null);
                });
            }
        } catch (Throwable e) {
            Logs.error(e, TAG, "closeWS");
        }
        // Reached whether or not closing succeeded, so callers can rely on webSocket being null
        // afterwards.
        this.webSocket = null;
    }

    /**
     * Text frames are deserialized into EMesg. UNAUTHORIZED becomes a pair broadcast, FORBIDDEN a
     * forbidden broadcast and NOTIFICATION a notification broadcast with the message data, while
     * other types are only logged. Closed and end events both run closeWS, so the field is cleared
     * whenever the socket stops.
     */
    private void setupCallbacks() {
        webSocket.setStringCallback(s -> {
            try {
                EMesg mesg = ESerializer.deserializeFmString(s);
                if (null != mesg) {
                    if (mDevInfo == null) {
                        Logs.debug(TAG, "Received(ws) message(Unk dev): type: %s", mesg.getType());
                    } else {
                        Logs.debug(TAG, "Received(ws) message(%s): type: %s, sid: %s", mDevInfo.getAddress(), mesg.getType(), mDevInfo.getSessionId());
                    }
                    if (mesg.getType() == EType.UNAUTHORIZED) {
                        // sendPairBroadcast skips a null device, so before connect an UNAUTHORIZED
                        // frame sends nothing.
                        sendPairBroadcast(mDevInfo);
                    } else if (mesg.getType() == EType.FORBIDDEN) {
                        Broadcasts.sendForbiddenBroadcast(mDevInfo);
                    } else if (mesg.getType() == EType.NOTIFICATION) {
                        Broadcasts.sendNotificationBroadcast(mDevInfo, mesg.getData());
                    }
                }
            } catch (Throwable e) {
                // A frame that fails to parse or dispatch is logged and dropped, and the socket
                // stays open.
                Logs.error(e, TAG, "Websocket stringCallback");
            }
        });
        webSocket.setClosedCallback(e -> {
            closeWS();
            if (e != null) {
                Logs.error(e, TAG, "Close(ws) failed");
            } else {
                Logs.info(TAG, "Close(ws) success");
            }
        });
        webSocket.setEndCallback(e -> {
            closeWS();
            if (e != null) {
                Logs.error(e, TAG, "EndCallback(ws) failed");
            } else {
                Logs.info(TAG, "EndCallback(ws) success");
            }
        });
    }

    /**
     * Runs after every GET with its success flag. Only a successful request leads to a reconnect,
     * and only when no socket is open and connect has set serverAddress.
     */
    private void autoCheckWS(boolean auto) {
        if (auto) {
            try {
                if (webSocket == null || !webSocket.isOpen()) {
                    if (Strs.isNotBlank(serverAddress)) {
                        Logs.debug(TAG, "autoCheckWS: %s", serverAddress);
                        connectWS(serverAddress);
                    }
                }
            } catch (Throwable e) {
                Logs.error(e, TAG, "autoCheckWS");
            }
        }
    }

    /**
     * Stamps the session id and serializes the event. The text goes over the open WebSocket; if
     * there is no open socket, or send throws, it goes as query parameter e on the input URL. The
     * callback is passed only on the HTTP path, so a WebSocket send does not call it.
     */
    private void sendEvent(EMesg event, ResultCallback<String> callback) {
        event.setSid(mDevInfo.getSessionId());
        String message = ESerializer.serializeToString(event);
        if (webSocket == null || !webSocket.isOpen()) {
            getString(mDevInfo, Strs.format("%s?e=%s", inputURL, message), callback);
        } else {
            try {
                webSocket.send(message);
            } catch (Throwable e) {
                Logs.error(e, TAG, "http.sendEvent failed");
                getString(mDevInfo, Strs.format("%s?e=%s", inputURL, message), callback);
            }
        }
    }

    private void sendPairBroadcast(DevInfo requestDev) {
        if (null != requestDev) {
            Broadcasts.sendPairBroadcast(requestDev);
        }
    }

    /**
     * Runs a GET and reports (code, message, body). code is ErrCode.OK's code when there was no
     * exception and the status was 200; otherwise it is the HTTP status, or -1 with no response.
     * message is the exception text or empty. For a known device, a 401 raises a pair broadcast
     * unless the device is CONNECTING, and a 403 raises a forbidden broadcast. For example, a 401
     * from /connect sends no broadcast, because connect set CONNECTING first and handles PAIRING
     * itself.
     */
    private Future<String> getString(DevInfo dev, String url, ResultCallback<String> callback) {
        return mClient.executeString(new AsyncHttpGet(url), new AsyncHttpClient.StringCallback() {
            @Override
            public void onConnect(AsyncHttpResponse response) {
            }

            @Override
            public void onCompleted(Exception e, AsyncHttpResponse response, String result) {
                // -1 stands for a request that produced no response object, such as a failed
                // connection.
                final int code = response == null ? -1 : response.code();
                boolean ok = e == null && code == 200;
                Logs.debug(TAG, "http.getString: ok: %b, code: %d, dev: %b", ok, code, dev != null);
                if (!ok && dev != null) {
                    if (ErrCode.UNAUTHORIZED.is(code) && !DevStatus.CONNECTING.is(dev.getStatus())) {
                        sendPairBroadcast(dev);
                    } else if (ErrCode.FORBIDDEN.is(code)) {
                        Broadcasts.sendForbiddenBroadcast(dev);
                    }
                }
                // Failed requests never start a WebSocket reconnect; only successful ones can.
                autoCheckWS(ok);
                Trys.run(TAG, callback, ok ? ErrCode.OK.getCode() : code, e == null ? "" : e.getMessage(), result);
            }
        });
    }
    //</editor-fold>

    //<editor-fold desc="IAgent">
    @Override
    public ConnectType getType() {
        return ConnectType.WIFI;
    }

    @Override
    public void check(String address, int types, Callback<Map<ConnectType, DevInfo>> callback) {
        // Falls back to port 8080. The raw address must also pass Regex.isIP, and the WIFI bit
        // must be set in types; otherwise the callback gets null.
        IPPort ipPort = IPPort.parse(address, 8080);
        if (ipPort == null || !Regex.isIP(address) || !getType().isInBits(types)) {
            Trys.run(TAG, callback, null);
            return;
        }

        // Passes no device to getString, so a 401 or 403 here raises no broadcast. A successful
        // body becomes a DevInfo whose address is the one that was probed.
        String url = Strs.format("http://%s/info", ipPort.getAddress());
        getString(null, url, (code, message, data) -> {
            if (!ErrCode.OK.is(code)) {
                Trys.run(TAG, callback, null);
            } else {
                JSONObject jsonObject = JSON.toJSONObject(data);
                DevInfo devInfo = JSON.parseDev(jsonObject, getType());
                devInfo.setAddress(ipPort.getAddress());
                Map<ConnectType, DevInfo> devInfoMap = Maps.of(getType(), devInfo);
                Trys.run(TAG, callback, devInfoMap);
            }
        });
    }

    /**
     * Marks dev CONNECTING and calls /connect with the trimmed session id. On 200 the agent adopts
     * the server, stores a fresh CONNECTED DevInfo from the body, saves it as the last device,
     * opens the WebSocket and broadcasts the connection. On 401 the caller gets a PAIRING DevInfo
     * and agent state is left untouched; any other code gives null.
     */
    @Override
    public void connect(DevInfo dev, Callback<Map<ConnectType, DevInfo>> callback) {
        IPPort ipPort = IPPort.parse(dev, 8080);
        if (null == ipPort || !Regex.isIP(dev.getAddress())) {
            Trys.run(TAG, callback, null);
            return;
        }

        String url = Strs.format("http://%s/connect?sid=%s", ipPort.getAddress(), Strs.trim(dev.getSessionId()));
        // Must come before getString, because onCompleted reads this status to suppress the pair
        // broadcast on a 401.
        dev.setStatus(DevStatus.CONNECTING.getCode());
        getString(dev, url, (code, msg, data) -> {
            Logs.debug(TAG, "http.connect: code: %d, msg: %s, data: %s, address: %s", code, msg, data, ipPort.getAddress());
            if (ErrCode.OK.is(code)) {
                // The only place these fields are set, so upload, getApps, icon URLs and the HTTP
                // event path all depend on an earlier successful connect.
                serverAddress = ipPort.getAddress();
                inputURL = String.format("http://%s/uinput", serverAddress);
                uploadURL = String.format("http://%s/upload", serverAddress);
                appsURL = String.format("http://%s/apps", serverAddress);
                JSONObject dataJson = JSON.toJSONObject(data);
                DevInfo newDev = JSON.parseDev(dataJson, getType());
                newDev.setAddress(ipPort.getIp());
                newDev.setPort(ipPort.getPort());
                newDev.setStatus(DevStatus.CONNECTED.getCode());
                // Stored before connectWS, whose ECHO message reads the session id from mDevInfo.
                mDevInfo = newDev;
                RCPreferences.getInstance().setLastDevInfo(newDev);
                connectWS(serverAddress);
                Broadcasts.sendConnectBroadcast(mDevInfo);
                Trys.run(TAG, callback, Maps.of(getType(), newDev));
            } else if (ErrCode.UNAUTHORIZED.is(code)) {
                // The 401 body is still parsed so that the caller gets the device's details for
                // pairing.
                JSONObject dataJson = JSON.toJSONObject(data);
                DevInfo newDev = JSON.parseDev(dataJson, getType());
                newDev.setAddress(ipPort.getIp());
                newDev.setPort(ipPort.getPort());
                newDev.setStatus(DevStatus.PAIRING.getCode());
                Trys.run(TAG, callback, Maps.of(getType(), newDev));
            } else {
                Trys.run(TAG, callback, null);
            }
        });
    }

    /**
     * Sends the action code, password, this phone's Android id and its URL-encoded name to /pair.
     * On 200, dev is updated in place with the name, the parsed address and port, and the session
     * id from the reply, and the callback gets true; any other result gives false.
     */
    @Override
    public void pair(DevInfo dev, int actionCode, String pwd, Callback<Boolean> callback) {
        IPPort ipPort = IPPort.parse(dev, 8080);
        String uid = RCApplication.getAndroidId();
        String nick = RCApplication.getAndroidName();
        String url = Strs.format("http://%s/pair?act=%d&pwd=%s&uid=%s&nick=%s", ipPort.getAddress(), actionCode, Strs.def(pwd), uid, Strs.encode(nick));
        Logs.debug(TAG, "http.pair: address: %s, act: %d", ipPort.getAddress(), actionCode);
        getString(dev, url, (code, msg, data) -> {
            if (!ErrCode.OK.is(code)) {
                Trys.run(TAG, callback, false);
            } else {
                JSONObject jo = JSON.toJSONObject(data);
                DevInfo newDev = JSON.parseDev(jo, getType());
                dev.setName(Strs.oneNotBlank(newDev.getName(), dev.getName()));
                dev.setAddress(ipPort.getIp());
                dev.setPort(ipPort.getPort());
                dev.setSessionId(newDev.getSessionId());
                Trys.run(TAG, callback, true);
            }
        });
    }


    @Override
    public DevInfo getDeviceInfo() {
        return mDevInfo;
    }

    /**
     * Closes any socket, stops the event loop and then drops the device. Errors are logged rather
     * than thrown.
     */
    @Override
    public void close() {
        try {
            Logs.debug(TAG, "http.close");
            if (webSocket != null) {
                webSocket.close();
            }
            mServer.stop();
            mDevInfo = null;
        } catch (Throwable e) {
            Logs.error(e, TAG, "close");
        }
    }

    /**
     * True only after connect stored a device whose status is CONNECTED.
     */
    @Override
    public boolean isAvailable() {
        return mDevInfo != null && DevStatus.CONNECTED.is(mDevInfo.getStatus());
    }

    @Override
    public void dispatchEvent(EMesg ev, ResultCallback<String> callback) {
        sendEvent(ev, callback);
    }

    /**
     * Uploads to the URL set by connect. A synchronous failure is reported to the callback as code
     * 500 with the exception text, and null is returned in place of a future.
     */
    @Override
    public java.util.concurrent.Future<String> upload(FileInfo fileInfo, ProgressListener progressListener, ResultCallback<String> callback) {
        try {
            return Https.uploadFile(uploadURL, fileInfo, progressListener, callback);
        } catch (Throwable e) {
            Trys.run(TAG, callback, 500, e.getMessage(), null);
            Logs.error(e, TAG, "upload");
            return null;
        }
    }

    /**
     * Builds the URL without making a request: an APP_LIST event holding the session id, with the
     * package name as text, is serialized into the e parameter of /icon.
     */
    @Override
    public String getIconUrl(String packageName, int iconType) {
        EMesg mesg = new EMesg(EType.APP_LIST);
        mesg.setSid(mDevInfo.getSessionId());
        mesg.setTxt(packageName);
        String msg = ESerializer.serializeToString(mesg);
        return Strs.format("http://%s/icon?e=%s", serverAddress, msg);
    }

    /**
     * Fetches the app list and merges it with the rows stored for this device. Known packages take
     * their love flag and saved sequence, and unknown ones are inserted. The list is then sorted
     * by index and renumbered from 0 before the callback.
     */
    @Override
    public void getApps(ResultCallback<List<AppInfo>> callback) {
        EMesg mesg = new EMesg(EType.APP_LIST);
        mesg.setSid(mDevInfo.getSessionId());
        String msg = ESerializer.serializeToString(mesg);
        String url = Strs.format("%s?e=%s", appsURL, msg);
        getString(mDevInfo, url, (code, message, data) -> {
            if (!ErrCode.OK.is(code)) {
                Trys.run(TAG, callback, code, message, null);
                return;
            }
            AppRepository repository = new AppRepository();
            // Starting index for parsed apps, counting down. Three new apps get 10000, 9999 and
            // 9998, so after the ascending sort they appear in reverse reply order, after stored
            // apps with smaller sequences.
            AtomicInteger idx = new AtomicInteger(10000);
            List<AppInfo> list = JSON.parseApps(data, jo -> {
                AppInfo app = JSON.parseApp(jo);
                app.setDevId(mDevInfo.getDevId());
                app.setIndex(idx.getAndDecrement());
                app.setIconUri(getIconUrl(app.getPkg(), 0));
                return app;
            });
            // With no device id, or nothing parsed, the list is returned without merging, sorting
            // or renumbering.
            if (Strs.isBlank(mDevInfo.getDevId()) || Lists.isEmpty(list)) {
                Trys.run(TAG, callback, code, message, list);
                return;
            }
            repository.getByDevId(mDevInfo.getDevId(), (start, apps, throwable) -> {
                Map<String, AppEntity> map = new HashMap<>(Lists.size(apps));
                if (Lists.isNotEmpty(apps)) {
                    for (AppEntity app : apps) {
                        // Keyed by package name; if two rows share a package, the later one wins.
                        map.put(app.getPkg_name(), app);
                    }
                }
                for (AppInfo app : list) {
                    AppEntity entity = map.get(app.getPkg());
                    if (entity != null) {
                        app.setLove(AppFlag.LOVE.isIn(entity.getFlags()));
                        // A stored row without a sequence sorts after every other app.
                        app.setIndex(entity.getSeq() == null ? Integer.MAX_VALUE : entity.getSeq());
                    } else {
                        entity = Models.mapping(app);
                        // Packages not yet stored are inserted so that later calls find them.
                        repository.dao().insert(entity);
                    }
                }
                Lists.sort(list, (o1, o2) -> Numbers.compare(o1.getIndex(), o2.getIndex()));
                // Makes the indices dense: stored seq 5, a new app at 10000 and a null seq become
                // 0, 1 and 2.
                for (int i = 0, size = Lists.size(list); i < size; i++) {
                    list.get(i).setIndex(i);
                }
                Trys.run(TAG, callback, code, message, list);
            });
        });
    }

    //</editor-fold>

}
