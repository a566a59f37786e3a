package org.quatetix.mc.remotecontrol.adb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.xml.bind.DatatypeConverter;

import com.tananaev.adblib.AdbCrypto;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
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

import static java.nio.charset.StandardCharsets.ISO_8859_1;

/** The ADB transport against the stand-in adbd. */
@RunWith(RobolectricTestRunner.class)
public class AdbTransportTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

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

    /**
     * ADBFile pushes 150000 bytes over sync: and pulls them back whole, where a message holds the
     * end of one chunk and the next chunk's DATA header (64 KiB chunks, then 1000-byte ones); a
     * push the box refuses with FAIL fails.
     */
    @Test
    public void syncPushAndPullWholeFile() throws Exception {
        AdbConnection conn = connection();
        assertTrue(conn.connect(5, TimeUnit.SECONDS, false));
        ADBFile file = new ADBFile(conn);
        byte[] content = new byte[150000];
        new Random(1).nextBytes(content);
        assertTrue(push(file, content, "/sdcard/a.bin"));
        assertFalse(push(file, content, "/system/a.bin"));
        assertArrayEquals(content, pull(file, "/sdcard/a.bin"));
        adbd.setSyncChunk(1000);
        assertArrayEquals(content, pull(file, "/sdcard/a.bin"));
        conn.close();
    }

    private static boolean push(ADBFile file, byte[] content, String remote) {
        boolean[] pushed = new boolean[1];
        file.pushFile(new ByteArrayInputStream(content), remote, 0, (ok, msg, data) -> pushed[0] = ok);
        return pushed[0];
    }

    private static byte[] pull(ADBFile file, String remote) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        CompletableFuture<Boolean> pulled = new CompletableFuture<>();
        file.pullFile(remote, out, (ok, msg, data) -> pulled.complete(ok));
        assertTrue(pulled.get(10, TimeUnit.SECONDS));
        return out.toByteArray();
    }

    /**
     * AdbFileTransfer asks the adb server for the device by serial, pushes a file as SEND, DATA
     * carrying the file and DONE with the mtime, takes the 8-byte OKAY, and pulls the file the
     * server sends 3 bytes at a time; a missing file's FAIL throws with its message.
     */
    @Test
    public void fileTransferSpeaksHostAndSyncProtocol() throws Exception {
        File local = tmp.newFile();
        File pulled = tmp.newFile();
        Files.write(local.toPath(), "hello".getBytes(ISO_8859_1));
        String replies = "OKAYOKAY" + sync("OKAY", "") + sync("DATA", "hello") + sync("DONE", "")
                + sync("FAIL", "No such file");
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        AdbFileTransfer transfer = new AdbFileTransfer();
        set(transfer, "output", sent);
        set(transfer, "input", new FilterInputStream(new ByteArrayInputStream(replies.getBytes(ISO_8859_1))) {
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                return super.read(b, off, Math.min(len, 3));
            }
        });

        transfer.switchDevice("emulator-5554");
        transfer.enterSyncMode();
        transfer.pushFile(local.getPath(), "/sdcard/r.txt");
        transfer.pullFile("/sdcard/r.txt", pulled.getPath());
        assertEquals("hello", new String(Files.readAllBytes(pulled.toPath()), ISO_8859_1));
        try {
            transfer.pullFile("/sdcard/none", pulled.getPath());
            fail();
        } catch (IOException e) {
            assertEquals("Sync operation failed: No such file", e.getMessage());
        }

        String push = "001chost:transport:emulator-5554" + "0005sync:" + sync("SEND", "/sdcard/r.txt,33206")
                + sync("DATA", "hello") + "DONE";
        String out = new String(sent.toByteArray(), ISO_8859_1);
        assertEquals(push, out.substring(0, push.length()));
        int mtime = ByteBuffer.wrap(sent.toByteArray(), push.length(), 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - mtime) < 60);
        assertEquals(sync("RECV", "/sdcard/r.txt") + sync("RECV", "/sdcard/none"), out.substring(push.length() + 4));
    }

    /** A sync message as text: the id, the text's length as 4 little-endian bytes, the text. */
    private static String sync(String id, String text) {
        byte[] length = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(text.length()).array();
        return id + new String(length, ISO_8859_1) + text;
    }

    private static void set(AdbFileTransfer transfer, String name, Object stream) throws Exception {
        Field field = AdbFileTransfer.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(transfer, stream);
    }
}
