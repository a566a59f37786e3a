package org.quatetix.mc.remotecontrol.adb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.net.Socket;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.xml.bind.DatatypeConverter;

import com.tananaev.adblib.AdbCrypto;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quatetix.mc.remotecontrol.activity.model.DevInfo;
import org.quatetix.mc.remotecontrol.adb.lib.AdbConnection;
import org.quatetix.mc.remotecontrol.adb.lib.AdbStream;
import org.quatetix.mc.remotecontrol.adb.lib.AdbUtils;
import org.quatetix.mc.remotecontrol.enums.ConnectType;
import org.quatetix.mc.remotecontrol.event.EBuilder;
import org.quatetix.mc.remotecontrol.remote.agent.ADBAgent;
import org.quatetix.mc.remotecontrol.stubs.AdbdStub;
import org.robolectric.RobolectricTestRunner;

/** The ADB transport against the stand-in adbd. */
@RunWith(RobolectricTestRunner.class)
public class AdbTransportTest {

    private AdbdStub adbd;

    @Before
    public void setUp() throws IOException {
        adbd = new AdbdStub().start(0);
    }

    @After
    public void tearDown() {
        adbd.stop();
    }

    /** A socket as ADBClient makes it: reads time out after 1 s. */
    private AdbConnection connection() throws Exception {
        Socket socket = new Socket("127.0.0.1", adbd.port());
        socket.setSoTimeout(1000);
        return AdbConnection.create(socket,
                AdbCrypto.generateAdbKeyPair(DatatypeConverter::printBase64Binary));
    }

    /** The signed token and public key are accepted; the device is named "manufacturer model". */
    @Test
    public void authAcceptedNamesDevice() throws Exception {
        CompletableFuture<DevInfo> found = new CompletableFuture<>();
        ADBClient.check("127.0.0.1", adbd.port(), (ok, msg, info) -> found.complete(ok ? info : null));
        DevInfo info = found.get(10, TimeUnit.SECONDS);
        assertEquals("Acme TV Box 4K", info.getName());
        assertEquals(ConnectType.ADB, info.getType());
        assertEquals(Integer.valueOf(adbd.port()), info.getPort());
        assertEquals(Arrays.asList("getprop ro.product.manufacturer", "getprop ro.product.model"), adbd.log());
    }

    @Test
    public void authRefusedFailsConnect() throws Exception {
        adbd.setRefuseKeys(true);
        AdbConnection conn = connection();
        assertFalse(conn.connect(5, TimeUnit.SECONDS, false));
        assertTrue(conn.isClosed());
    }

    /**
     * Output sent before the device closes a stream is kept; a read after the close throws
     * "Stream closed". An idle connection outlives the read timeout; a dropped one is closed.
     */
    @Test
    public void closedStreamSurfacesAsStreamClosed() throws Exception {
        AdbConnection conn = connection();
        assertTrue(conn.connect(5, TimeUnit.SECONDS, false));
        CompletableFuture<String> out = new CompletableFuture<>();
        new AdbCommand(conn).execShellCMD("shell:getprop ro.product.manufacturer", (ok, msg, data) -> out.complete(ok ? data : null));
        assertEquals("Acme\n", out.get(5, TimeUnit.SECONDS));

        AdbStream stream = conn.open("shell:input keyevent 3");
        try {
            stream.read();
            fail();
        } catch (IOException e) {
            assertTrue(AdbUtils.isClosedStreamIOException(e));
        }
        assertTrue(stream.isClosed());

        Thread.sleep(1500);
        assertFalse(conn.isClosed());
        adbd.drop();
        long deadline = System.currentTimeMillis() + 5000;
        while (!conn.isClosed() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertTrue(new AdbCommand(conn).isSocketClosed());
    }

    /** Typed text reaches the box's "input text" as it was typed, after the three cursor keys. */
    @Test
    public void inputTextIsShellQuoted() throws Exception {
        ADBAgent agent = new ADBAgent();
        CompletableFuture<Map<ConnectType, DevInfo>> connected = new CompletableFuture<>();
        agent.connect(new DevInfo(ConnectType.ADB, null, "127.0.0.1", adbd.port()), connected::complete);
        assertTrue(connected.get(10, TimeUnit.SECONDS).containsKey(ConnectType.ADB));

        String text = "it's \"a\" && b\\c $HOME";
        CompletableFuture<Integer> sent = new CompletableFuture<>();
        agent.dispatchEvent(EBuilder.setText(text), (code, msg, data) -> sent.complete(code));
        sent.get(5, TimeUnit.SECONDS);
        assertEquals(Arrays.asList("input keyevent KEYCODE_MOVE_END", "input keyevent KEYCODE_SHIFT_LEFT",
                "input keyevent KEYCODE_MOVE_HOME", "input text " + text), adbd.log().subList(2, 6));
        agent.close();
    }
}
