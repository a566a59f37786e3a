package org.quatetix.mc.remotecontrol.stubs;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A stand-in for the TV box's adbd, a device the machines here lack. It listens on a loopback port
 * and speaks the ADB transport with framing of its own (not the app's AdbProtocol): CNXN, the AUTH
 * exchange, OPEN of "shell:" services answered with OKAY, the output as WRTE, then CLSE.
 * "sync:" streams serve push (SEND) and pull (RECV) of files it keeps in memory (see sync()).
 * <p>
 * AUTH: it knows no keys, so it answers the client's signature with a new token; when the client
 * then sends its public key, the key is allowed if the earlier signature verifies against it
 * (PKCS#1 v1.5 over the SHA-1 DigestInfo prefix and the token). With refuseKeys set every key is
 * refused and the connection closed.
 * <p>
 * The shell knows getprop (from adbd.properties), "input keyevent" and "input text"; words may be
 * single-quoted or backslash-escaped and commands joined with &&. Every command run goes to log()
 * and stdout; any other command answers as the box's shell would.
 * <p>
 * Use: {@code AdbdStub adbd = new AdbdStub().start(0); ... adbd.port() ... adbd.log() ...
 * adbd.drop(); ... adbd.stop();}
 */
public final class AdbdStub {

    private static final int A_CNXN = 0x4E584E43;
    private static final int A_AUTH = 0x48545541;
    private static final int A_OPEN = 0x4E45504F;
    private static final int A_OKAY = 0x59414B4F;
    private static final int A_CLSE = 0x45534C43;
    private static final int A_WRTE = 0x45545257;
    private static final int AUTH_TOKEN = 1;
    private static final int AUTH_SIGNATURE = 2;
    private static final int AUTH_RSAPUBLICKEY = 3;
    private static final int VERSION = 0x01000000;
    private static final int MAX_DATA = 4096;
    private static final int TOKEN_SIZE = 20;
    private static final byte[] SHA1_DIGEST_INFO = {
            0x30, 0x21, 0x30, 0x09, 0x06, 0x05, 0x2b, 0x0e, 0x03, 0x02, 0x1a, 0x05, 0x00, 0x04, 0x14};

    private final Properties props = new Properties();
    private final List<String> log = new CopyOnWriteArrayList<>();
    private final List<Socket> clients = new CopyOnWriteArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private volatile boolean refuseKeys;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private volatile int syncChunk = 64 * 1024;
    private ServerSocket server;

    public AdbdStub() throws IOException {
        try (InputStream in = AdbdStub.class.getResourceAsStream("/adbd.properties")) {
            props.load(in);
        }
    }

    /**
     * Refuses every public key from now on, as a box whose user denies debugging.
     */
    public AdbdStub setRefuseKeys(boolean refuse) {
        refuseKeys = refuse;
        return this;
    }

    /**
     * The largest DATA chunk a pull sends (64 KiB, as adbd, unless set).
     */
    public AdbdStub setSyncChunk(int bytes) {
        syncChunk = bytes;
        return this;
    }

    /**
     * Listens on 127.0.0.1:port; 0 takes a free port (see port()).
     */
    public AdbdStub start(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    clients.add(socket);
                    Thread session = new Thread(() -> serve(socket), "adbd-session");
                    session.setDaemon(true);
                    session.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "adbd-accept");
        accept.setDaemon(true);
        accept.start();
        return this;
    }

    public int port() {
        return server.getLocalPort();
    }

    /**
     * The shell commands run so far, in order, each as its words after unquoting, e.g.
     * "input text it's".
     */
    public List<String> log() {
        return log;
    }

    /**
     * Drops every connection open now, as a box that went off the network; it keeps listening.
     */
    public void drop() {
        for (Socket socket : clients) {
            close(socket);
        }
        clients.clear();
    }

    public void stop() {
        close(server);
        drop();
    }

    private void serve(Socket socket) {
        try {
            new Session(socket).run();
        } catch (IOException | GeneralSecurityException e) {
            System.out.println("[adbd] connection ended: " + e);
        } finally {
            clients.remove(socket);
            close(socket);
        }
    }

    private static void close(java.io.Closeable closeable) {
        try {
            if (closeable != null) closeable.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * One client connection: its AUTH state and the output still to send on each open shell.
     */
    private final class Session {
        private final DataInputStream in;
        private final OutputStream out;
        private final Map<Integer, Deque<byte[]>> pending = new HashMap<>();
        private final Map<Integer, Integer> peerIds = new HashMap<>();
        private final Map<Integer, ByteArrayOutputStream> syncIn = new HashMap<>();
        private String sendPath;
        private ByteArrayOutputStream sendData;
        private boolean authorized;
        private byte[] token;
        private byte[] signedToken;
        private byte[] signature;
        private int lastId;

        Session(Socket socket) throws IOException {
            in = new DataInputStream(socket.getInputStream());
            out = socket.getOutputStream();
        }

        void run() throws IOException, GeneralSecurityException {
            for (;;) {
                byte[] header = new byte[24];
                in.readFully(header);
                ByteBuffer h = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
                int cmd = h.getInt(), arg0 = h.getInt(), arg1 = h.getInt(), length = h.getInt();
                int checksum = h.getInt(), magic = h.getInt();
                if (magic != (cmd ^ 0xFFFFFFFF) || length < 0 || length > MAX_DATA) {
                    throw new IOException("bad header " + Integer.toHexString(cmd) + " length " + length);
                }
                byte[] data = new byte[length];
                in.readFully(data);
                if (checksum != sum(data)) {
                    throw new IOException("bad checksum on " + Integer.toHexString(cmd));
                }
                if (!onMessage(cmd, arg0, arg1, data)) {
                    return;
                }
            }
        }

        /**
         * False closes the connection.
         */
        private boolean onMessage(int cmd, int arg0, int arg1, byte[] data) throws IOException, GeneralSecurityException {
            if (cmd == A_CNXN) {
                if (authorized) {
                    sendConnect();
                } else {
                    sendToken();
                }
            } else if (cmd == A_AUTH && arg0 == AUTH_SIGNATURE) {
                signedToken = token;
                signature = data;
                sendToken();
            } else if (cmd == A_AUTH && arg0 == AUTH_RSAPUBLICKEY) {
                if (refuseKeys) {
                    System.out.println("[adbd] key refused");
                    return false;
                }
                if (signature == null || !verify(parseKey(data), signedToken, signature)) {
                    System.out.println("[adbd] signature does not match the key");
                    return false;
                }
                authorized = true;
                sendConnect();
            } else if (!authorized) {
                return true;
            } else if (cmd == A_OPEN) {
                String service = new String(data, StandardCharsets.UTF_8).replace("\0", "");
                boolean sync = service.equals("sync:");
                if (!service.startsWith("shell:") && !sync) {
                    send(A_CLSE, 0, arg0, new byte[0]);
                    return true;
                }
                int id = ++lastId;
                peerIds.put(id, arg0);
                if (sync) {
                    syncIn.put(id, new ByteArrayOutputStream());
                }
                pending.put(id, sync ? new ArrayDeque<>() : chunks(shell(service.substring("shell:".length())).getBytes(StandardCharsets.UTF_8)));
                send(A_OKAY, id, arg0, new byte[0]);
                sendNext(id);
            } else if (cmd == A_OKAY) {
                sendNext(arg1);
            } else if (cmd == A_WRTE) {
                send(A_OKAY, arg1, arg0, new byte[0]);
                if (syncIn.containsKey(arg1)) {
                    sync(arg1, data);
                }
            } else if (cmd == A_CLSE) {
                syncIn.remove(arg1);
                pending.remove(arg1);
                peerIds.remove(arg1);
            }
            return true;
        }

        /**
         * Sends the shell's next output chunk, or CLSE when none is left; each chunk waits for
         * the client's OKAY to the one before.
         */
        private void sendNext(int id) throws IOException {
            Deque<byte[]> chunks = pending.get(id);
            if (chunks == null) {
                return;
            }
            int peer = peerIds.get(id);
            if (chunks.isEmpty()) {
                if (syncIn.containsKey(id)) {
                    return; // a sync: stream stays open for the next request
                }
                pending.remove(id);
                peerIds.remove(id);
                send(A_CLSE, id, peer, new byte[0]);
            } else {
                send(A_WRTE, id, peer, chunks.poll());
            }
        }

        /**
         * Takes each whole sync request the stream has sent so far. SEND "path,mode", its DATA
         * chunks and DONE (whose length word is the mtime) store the file and answer OKAY, or FAIL
         * "Read-only file system" outside /sdcard/. RECV "path" answers DATA chunks and DONE, or
         * FAIL "No such file or directory". The answers go out as one byte stream cut into WRTEs.
         */
        private void sync(int id, byte[] data) throws IOException {
            ByteArrayOutputStream buffered = syncIn.get(id);
            buffered.write(data);
            ByteBuffer in = ByteBuffer.wrap(buffered.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            while (in.remaining() >= 8) {
                String request = new String(in.array(), in.position(), 4, StandardCharsets.US_ASCII);
                int length = request.equals("DONE") ? 0 : in.getInt(in.position() + 4);
                if (in.remaining() < 8 + length) {
                    break;
                }
                in.position(in.position() + 8);
                byte[] payload = new byte[length];
                in.get(payload);
                String text = new String(payload, StandardCharsets.UTF_8);
                if (request.equals("SEND")) {
                    sendPath = text.substring(0, text.lastIndexOf(','));
                    sendData = new ByteArrayOutputStream();
                } else if (request.equals("DATA")) {
                    sendData.write(payload);
                } else if (request.equals("DONE")) {
                    System.out.println("[adbd] sync SEND " + sendPath + " " + sendData.size() + " bytes");
                    if (sendPath.startsWith("/sdcard/")) {
                        files.put(sendPath, sendData.toByteArray());
                        syncMessage(reply, "OKAY", new byte[0]);
                    } else {
                        syncMessage(reply, "FAIL", "Read-only file system".getBytes(StandardCharsets.UTF_8));
                    }
                } else if (request.equals("RECV")) {
                    byte[] file = files.get(text);
                    System.out.println("[adbd] sync RECV " + text + (file == null ? " missing" : " " + file.length + " bytes"));
                    if (file == null) {
                        syncMessage(reply, "FAIL", "No such file or directory".getBytes(StandardCharsets.UTF_8));
                        continue;
                    }
                    for (int i = 0; i < file.length; i += syncChunk) {
                        syncMessage(reply, "DATA", Arrays.copyOfRange(file, i, Math.min(file.length, i + syncChunk)));
                    }
                    syncMessage(reply, "DONE", new byte[0]);
                }
            }
            buffered.reset();
            buffered.write(in.array(), in.position(), in.remaining());
            boolean idle = pending.get(id).isEmpty();
            pending.get(id).addAll(chunks(reply.toByteArray()));
            if (idle) {
                sendNext(id);
            }
        }

        private void sendToken() throws IOException {
            token = new byte[TOKEN_SIZE];
            random.nextBytes(token);
            send(A_AUTH, AUTH_TOKEN, 0, token);
        }

        private void sendConnect() throws IOException {
            String banner = "device::ro.product.model=" + props.getProperty("ro.product.model", "") + ";\0";
            send(A_CNXN, VERSION, MAX_DATA, banner.getBytes(StandardCharsets.UTF_8));
        }

        private void send(int cmd, int arg0, int arg1, byte[] data) throws IOException {
            ByteBuffer packet = ByteBuffer.allocate(24 + data.length).order(ByteOrder.LITTLE_ENDIAN);
            packet.putInt(cmd).putInt(arg0).putInt(arg1).putInt(data.length).putInt(sum(data))
                    .putInt(cmd ^ 0xFFFFFFFF).put(data);
            out.write(packet.array());
            out.flush();
        }
    }

    private static int sum(byte[] data) {
        int sum = 0;
        for (byte b : data) {
            sum += b & 0xFF;
        }
        return sum;
    }

    /**
     * A sync message: the 4-letter id, the payload's length as 4 little-endian bytes, the payload.
     */
    private static void syncMessage(ByteArrayOutputStream out, String id, byte[] payload) {
        out.write(id.getBytes(StandardCharsets.US_ASCII), 0, 4);
        out.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(payload.length).array(), 0, 4);
        out.write(payload, 0, payload.length);
    }

    private static Deque<byte[]> chunks(byte[] bytes) {
        Deque<byte[]> chunks = new ArrayDeque<>();
        for (int i = 0; i < bytes.length; i += MAX_DATA) {
            byte[] chunk = new byte[Math.min(MAX_DATA, bytes.length - i)];
            System.arraycopy(bytes, i, chunk, 0, chunk.length);
            chunks.add(chunk);
        }
        return chunks;
    }

    /**
     * The ADB public key: Base64 of the little-endian struct {len in words, n0inv, n[len],
     * rr[len], exponent}, then " user@host" and a NUL.
     */
    private static PublicKey parseKey(byte[] payload) throws GeneralSecurityException {
        String text = new String(payload, StandardCharsets.US_ASCII).replace("\0", "").trim();
        int space = text.indexOf(' ');
        ByteBuffer key = ByteBuffer.wrap(Base64.getDecoder().decode(space < 0 ? text : text.substring(0, space)))
                .order(ByteOrder.LITTLE_ENDIAN);
        int words = key.getInt();
        key.getInt();
        byte[] modulus = new byte[words * 4];
        for (int i = modulus.length - 1; i >= 0; i--) {
            modulus[i] = key.get();
        }
        key.position(key.position() + words * 4);
        BigInteger exponent = BigInteger.valueOf(key.getInt() & 0xFFFFFFFFL);
        return KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(new BigInteger(1, modulus), exponent));
    }

    private static boolean verify(PublicKey key, byte[] token, byte[] signature) throws GeneralSecurityException {
        Signature verifier = Signature.getInstance("NONEwithRSA");
        verifier.initVerify(key);
        verifier.update(SHA1_DIGEST_INFO);
        verifier.update(token);
        return verifier.verify(signature);
    }

    /**
     * Runs a command line and returns what it prints. Commands joined with && stop at the first
     * that fails.
     */
    private String shell(String line) {
        StringBuilder output = new StringBuilder();
        List<List<String>> commands;
        try {
            commands = parse(line);
        } catch (IllegalArgumentException e) {
            return "/system/bin/sh: " + e.getMessage() + "\n";
        }
        for (List<String> words : commands) {
            String entry = String.join(" ", words);
            log.add(entry);
            System.out.println("[adbd] " + entry);
            if (!run(words, output)) {
                break;
            }
        }
        return output.toString();
    }

    private boolean run(List<String> words, StringBuilder output) {
        String name = words.isEmpty() ? "" : words.get(0);
        if (name.equals("getprop") && words.size() == 2) {
            output.append(props.getProperty(words.get(1), "")).append('\n');
            return true;
        }
        if (name.equals("input") && words.size() >= 3
                && (words.get(1).equals("keyevent") || words.get(1).equals("text"))) {
            return true;
        }
        output.append("/system/bin/sh: ").append(name).append(": inaccessible or not found\n");
        return false;
    }

    /**
     * Splits a command line into commands at each unquoted &&, and each command into words. A
     * single-quoted part is taken as it is, a backslash takes the next character as it is.
     */
    private static List<List<String>> parse(String line) {
        List<List<String>> commands = new ArrayList<>();
        List<String> words = new ArrayList<>();
        StringBuilder word = null;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '\'') {
                int end = line.indexOf('\'', i + 1);
                if (end < 0) throw new IllegalArgumentException("syntax error: unterminated quoted string");
                word = (word == null ? new StringBuilder() : word).append(line, i + 1, end);
                i = end;
            } else if (c == '\\' && i + 1 < line.length()) {
                word = (word == null ? new StringBuilder() : word).append(line.charAt(++i));
            } else if (c == '&' && line.startsWith("&&", i) || Character.isWhitespace(c)) {
                if (word != null) words.add(word.toString());
                word = null;
                if (c == '&') {
                    commands.add(words);
                    words = new ArrayList<>();
                    i++;
                }
            } else {
                word = (word == null ? new StringBuilder() : word).append(c);
            }
        }
        if (word != null) words.add(word.toString());
        commands.add(words);
        return commands;
    }
}
