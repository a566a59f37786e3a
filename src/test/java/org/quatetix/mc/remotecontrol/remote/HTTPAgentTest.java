/*
 * Runs HTTPAgent against TvBoxStub boxes on loopback ports: check, connect, pairing with the PIN,
 * key events over the WebSocket and, once it drops, over GET /uinput, the app list, and the box's
 * pushes. The agent answers through callbacks, which await turns into blocking calls with a 10 s
 * limit, and through local broadcasts, which receiver collects for types(). box() records every
 * stub, so tearDown can stop each one after closing the agent.
 */
package org.quatetix.mc.remotecontrol.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.quatetix.mc.remotecontrol.activity.model.AppInfo;
import org.quatetix.mc.remotecontrol.Launch;
import org.quatetix.mc.remotecontrol.activity.model.DevInfo;
import org.quatetix.mc.remotecontrol.common.Callback;
import org.quatetix.mc.remotecontrol.enums.ConnectType;
import org.quatetix.mc.remotecontrol.enums.DevStatus;
import org.quatetix.mc.remotecontrol.enums.PadKey;
import org.quatetix.mc.remotecontrol.enums.RCBroadcastType;
import org.quatetix.mc.remotecontrol.event.EBuilder;
import org.quatetix.mc.remotecontrol.remote.agent.HTTPAgent;
import org.quatetix.mc.remotecontrol.stubs.TvBoxStub;
import org.quatetix.mc.remotecontrol.utils.Broadcasts;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The Wi-Fi agent against the stand-in box (TvBoxStub) on a free loopback port.
 */
@RunWith(RobolectricTestRunner.class)
public class HTTPAgentTest {
    /**
     * The PIN every stub from box() accepts; "0000" is the wrong code.
     */
    private static final String PIN = "4321";
    private static final ConnectType WIFI = ConnectType.WIFI;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Filled by receiver in delivery order; types() reads it, and the tests index into it by that
     * order.
     */
    private final List<Intent> broadcasts = new CopyOnWriteArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            broadcasts.add(intent);
        }
    };
    private final List<TvBoxStub> boxes = new ArrayList<>();
    private HTTPAgent agent;

    @Before
    public void setUp() {
        // The receiver is registered before the agent exists, so it catches the agent's first
        // broadcast.
        Broadcasts.registerLocal(Launch.fresh(), receiver);
        agent = new HTTPAgent();
    }

    @After
    public void tearDown() {
        agent.close();
        boxes.forEach(TvBoxStub::stop);
    }

    /**
     * check finds the box by name. connect without a session gives PAIRING, pair with "0000" gives
     * false, and pair with PIN gives true and stores the session id. The second connect is
     * CONNECTED and opens the WebSocket, whose first frame is an ECHO with that session.
     */
    @Test
    public void pairsWithThePinThenSendsKeysOverTheWebSocketOrUinputAndLoadsTheApps() throws Exception {
        TvBoxStub box = box();
        DevInfo found = wifi(cb -> agent.check(box.address(), WIFI.getBits(), cb));
        assertEquals("Loopback TV Box Stub", found.getName());

        // no session yet: 401, the device comes back to be paired; a wrong code is 403, not paired
        DevInfo dev = wifi(cb -> agent.connect(found, cb));
        assertEquals(DevStatus.PAIRING.getCode(), dev.getStatus());
        assertFalse(await(cb -> agent.pair(dev, 1, "0000", cb)));
        assertTrue(await(cb -> agent.pair(dev, 1, PIN, cb)));
        String sid = dev.getSessionId();
        assertTrue(sid, box.isSession(sid));

        DevInfo connected = wifi(cb -> agent.connect(dev, cb));
        assertEquals(DevStatus.CONNECTED.getCode(), connected.getStatus());
        assertEquals(box.devId(), connected.getDevId());
        assertEquals("WS ECHO code=0 x=0 y=0 sid=" + sid, box.waitFor("WS ECHO", 1, 5000));
        // neither the 401 nor the 403 asked Home to pair again
        assertEquals(List.of(RCBroadcastType.DEV_FORBIDDEN, RCBroadcastType.DEV_CONNECTED), types(2));

        agent.dispatchEvent(EBuilder.pressKey(PadKey.DPAD_UP, true), null);
        assertNotNull(box.waitFor("WS KEY DOWN code=19 x=0 y=0 sid=" + sid, 1, 5000));

        // After the stub drops the socket, the test waits for the agent's close log before
        // sending, so the key-up goes over HTTP and not to the closed socket.
        box.dropWebSocket();
        awaitAgentLog("Close(ws)", "EndCallback(ws)");
        agent.dispatchEvent(EBuilder.pressKey(PadKey.DPAD_UP, false), null);
        assertNotNull(box.waitFor("GET /uinput KEY UP code=19 x=0 y=0 sid=" + sid + " 200", 1, 5000));
        // the 200 re-opens the WebSocket
        assertEquals("WS ECHO code=0 x=0 y=0 sid=" + sid, box.waitFor("WS ECHO", 2, 5000));

        // Only getApps' data goes into the future; its code and message are dropped.
        List<AppInfo> apps = await(cb -> agent.getApps((code, msg, data) -> cb.doWith(data)));
        assertEquals(3, apps.size());
        Set<String> pkgs = Set.of("com.android.tv.settings", "org.example.box.player", "org.example.box.browser");
        for (AppInfo app : apps) {
            assertTrue(app.getPkg(), pkgs.contains(app.getPkg()));
            assertEquals(box.devId(), app.getDevId());
            assertTrue(app.getIconUri(), app.getIconUri().startsWith("http://" + box.address() + "/icon?e="));
        }
        // Loading the apps made exactly one /apps request to the box.
        assertEquals(1, box.count("/apps"));
    }

    @Test
    public void only401sOutsideConnectAndUnauthorizedPushesAskToPairAgain() throws Exception {
        TvBoxStub boxA = box();
        DevInfo devA = new DevInfo(WIFI, "A", boxA.address());
        // A session issued by the stub lets devA connect without pairing.
        devA.setSessionId(boxA.issueSession());
        assertEquals(DevStatus.CONNECTED.getCode(), wifi(cb -> agent.connect(devA, cb)).getStatus());
        assertNotNull(boxA.waitFor("WS ECHO", 1, 5000));

        // a second box, not paired: its 401 goes to the connect callback only
        TvBoxStub boxB = box();
        // boxB has no session, so connect returns PAIRING, and types(1) shows no DEV_PAIR from it.
        DevInfo devB = wifi(cb -> agent.connect(new DevInfo(WIFI, "B", boxB.address()), cb));
        assertEquals(DevStatus.PAIRING.getCode(), devB.getStatus());
        assertEquals(List.of(RCBroadcastType.DEV_CONNECTED), types(1));

        // the box's pushes, read with ESerializer
        assertEquals(1, boxA.pushNotification(Map.of("title", "Recording done")));
        assertEquals(1, boxA.pushUnauthorized());
        // The notification's title arrives as an extra, and the DEV_PAIR broadcast carries a
        // DevInfo with boxA's port.
        assertEquals(List.of(RCBroadcastType.DEV_CONNECTED, RCBroadcastType.DEV_NOTIFICATION, RCBroadcastType.DEV_PAIR), types(3));
        assertEquals("Recording done", broadcasts.get(1).getStringExtra("title"));
        DevInfo pairDev = Broadcasts.getData(broadcasts.get(2), DevInfo.class);
        assertEquals(Integer.valueOf(boxA.port()), pairDev.getPort());
    }

    private TvBoxStub box() throws Exception {
        TvBoxStub box = new TvBoxStub(PIN, tmp.newFolder()).start(0);
        boxes.add(box);
        return box;
    }

    /**
     * Picks the WIFI entry from the answered map; null when the map has none.
     */
    private static DevInfo wifi(Consumer<Callback<Map<ConnectType, DevInfo>>> call) throws Exception {
        return await(call).get(WIFI);
    }

    /**
     * The callback is result::complete, so the first answer is kept and later ones change nothing;
     * no answer within 10 s throws TimeoutException.
     */
    private static <T> T await(Consumer<Callback<T>> call) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        call.accept(result::complete);
        return result.get(10, TimeUnit.SECONDS);
    }

    /**
     * The types of the local broadcasts once n have arrived (or after 5 s).
     */
    private List<RCBroadcastType> types(int n) throws InterruptedException {
        // Idles the main looper so posted broadcasts get delivered, and polls every 20 ms until n
        // have arrived or 5 s pass. It returns every type collected, which may be fewer or more
        // than n.
        long end = System.currentTimeMillis() + 5000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (broadcasts.size() < n && System.currentTimeMillis() < end && sleep());
        List<RCBroadcastType> types = new ArrayList<>();
        for (Intent intent : broadcasts) {
            // A missing type extra is read as 0 before RCBroadcastType.of.
            types.add(RCBroadcastType.of(intent.getIntExtra(Broadcasts.PARAM_TYPE_KEY, 0)));
        }
        return types;
    }

    /**
     * Waits until the agent logs one of the messages, here that it saw its WebSocket close.
     */
    private static void awaitAgentLog(String... parts) throws InterruptedException {
        // Polls the "【Agent】" log every 20 ms for up to 5 s. The first item that holds any part
        // ends the wait; otherwise the AssertionError names the parts.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("【Agent】")) {
                for (String part : parts) {
                    if (item.msg.contains(part)) {
                        return;
                    }
                }
            }
            sleep();
        }
        throw new AssertionError("the agent logged none of " + String.join(", ", parts));
    }

    private static boolean sleep() throws InterruptedException {
        Thread.sleep(20);
        return true;
    }
}
