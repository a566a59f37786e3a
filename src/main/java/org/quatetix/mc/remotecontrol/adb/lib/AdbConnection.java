package org.quatetix.mc.remotecontrol.adb.lib;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import com.tananaev.adblib.AdbCrypto;

/**
 * An ADB transport over a connected socket. connect() sends CNXN and answers the device's AUTH
 * tokens: first with the token signed by the key pair, then, if the device does not know the key,
 * with the public key, which the device's user must allow. One reader thread then takes every
 * message and hands it to the stream its arg1 names.
 */
public class AdbConnection implements Closeable {

    private static final String TAG = "【ADB】";

    private final Socket socket;
    private final PushbackInputStream in;
    private final OutputStream out;
    private final AdbCrypto crypto;
    private final Thread readerThread;
    private final Map<Integer, AdbStream> streams = new ConcurrentHashMap<>();
    private final AtomicInteger lastLocalId = new AtomicInteger();

    private volatile boolean connected;
    private volatile boolean closed;
    private volatile int maxData = AdbProtocol.CONNECT_MAXDATA;
    private boolean throwOnUnauthorised;
    private boolean sentSignature;
    private boolean sentPublicKey;
    private volatile boolean unauthorised;

    private AdbConnection(Socket socket, AdbCrypto crypto) throws IOException {
        this.socket = socket;
        this.in = new PushbackInputStream(socket.getInputStream());
        this.out = socket.getOutputStream();
        this.crypto = crypto;
        this.readerThread = new Thread(this::readLoop, "ADB-Reader");
        this.readerThread.setDaemon(true);
    }

    public static AdbConnection create(Socket socket, AdbCrypto crypto) throws IOException {
        return new AdbConnection(socket, crypto);
    }

    /**
     * Waits at most timeout for the device to accept the connection, and returns false if it did
     * not. With throwOnUnauthorised a device that rejects the signed token fails the connection
     * with AdbAuthenticationFailedException instead of being sent the public key to allow.
     */
    public boolean connect(long timeout, TimeUnit unit, boolean throwOnUnauthorised) throws IOException, InterruptedException {
        this.throwOnUnauthorised = throwOnUnauthorised;
        send(AdbProtocol.generateConnect(), true);
        readerThread.start();
        long deadline = System.nanoTime() + unit.toNanos(timeout);
        synchronized (this) {
            long left;
            while (!connected && !closed && (left = deadline - System.nanoTime()) > 0) {
                TimeUnit.NANOSECONDS.timedWait(this, left);
            }
        }
        if (connected) {
            return true;
        }
        close();
        if (unauthorised) {
            throw new AdbAuthenticationFailedException();
        }
        return false;
    }

    /**
     * Opens a service such as "shell:getprop ro.product.model" and waits for the device's
     * answer. A refused service or an ended connection throws IOException.
     */
    public AdbStream open(String destination) throws IOException, InterruptedException {
        if (!connected || closed) {
            throw new IOException("Connection closed");
        }
        int localId = lastLocalId.incrementAndGet();
        AdbStream stream = new AdbStream(this, localId);
        streams.put(localId, stream);
        if (closed) {
            // close() may have passed over the streams before this one was added.
            stream.onClosed();
        }
        send(AdbProtocol.generateOpen(localId, destination), true);
        if (!stream.waitForOpen()) {
            streams.remove(localId);
            throw new IOException("Stream open rejected: " + destination);
        }
        return stream;
    }

    /**
     * The largest payload of one message: the smaller of the device's and this side's.
     */
    public int getMaxData() {
        return maxData;
    }

    public boolean isClosed() {
        return closed;
    }

    /**
     * Closes the socket and with it every stream; a read waiting on one throws "Stream closed".
     */
    @Override
    public void close() throws IOException {
        synchronized (this) {
            if (closed) {
                return;
            }
            closed = true;
            notifyAll();
        }
        for (AdbStream stream : new ArrayList<>(streams.values())) {
            stream.onClosed();
        }
        streams.clear();
        socket.close();
    }

    void send(byte[] packet, boolean flush) throws IOException {
        synchronized (out) {
            out.write(packet);
            if (flush) {
                out.flush();
            }
        }
    }

    void removeStream(int localId) {
        streams.remove(localId);
    }

    /**
     * The socket's read timeout bounds the wait inside one message; between messages the reader
     * waits on, so an idle connection stays up. It ends, closing the connection, when the socket
     * fails or the device is refused.
     */
    private void readLoop() {
        try {
            while (!closed) {
                AdbProtocol.AdbMessage msg = readMessage();
                if (msg == null || !AdbProtocol.validateMessage(msg)) {
                    continue;
                }
                if (!handle(msg)) {
                    break;
                }
            }
        } catch (Throwable e) {
            if (!closed) {
                AdbLog.e(TAG, "connection ended: " + e);
            }
        }
        AdbUtils.close(this);
    }

    /**
     * Null when the read timeout passed before a message began.
     */
    private AdbProtocol.AdbMessage readMessage() throws IOException {
        try {
            int first = in.read();
            if (first < 0) {
                throw new IOException("Stream closed");
            }
            in.unread(first);
        } catch (SocketTimeoutException e) {
            return null;
        }
        return AdbProtocol.AdbMessage.parseAdbMessage(in);
    }

    /**
     * False ends the connection.
     */
    private boolean handle(AdbProtocol.AdbMessage msg) throws Exception {
        switch (msg.command) {
            case AdbProtocol.CMD_AUTH:
                if (msg.arg0 != AdbProtocol.AUTH_TYPE_TOKEN) {
                    return true;
                }
                if (!sentSignature) {
                    sentSignature = true;
                    send(AdbProtocol.generateAuth(AdbProtocol.AUTH_TYPE_SIGNATURE, crypto.signAdbTokenPayload(msg.payload)), true);
                } else if (throwOnUnauthorised) {
                    unauthorised = true;
                    return false;
                } else if (!sentPublicKey) {
                    sentPublicKey = true;
                    send(AdbProtocol.generateAuth(AdbProtocol.AUTH_TYPE_RSA_PUBLIC, crypto.getAdbPublicKeyPayload()), true);
                }
                return true;
            case AdbProtocol.CMD_CNXN:
                AdbLog.print(msg);
                synchronized (this) {
                    maxData = Math.min(AdbProtocol.CONNECT_MAXDATA, msg.arg1);
                    connected = true;
                    notifyAll();
                }
                return true;
            case AdbProtocol.CMD_OKAY:
            case AdbProtocol.CMD_WRTE:
            case AdbProtocol.CMD_CLSE:
                AdbStream stream = streams.get(msg.arg1);
                if (stream != null) {
                    onStreamMessage(stream, msg);
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * A WRTE is acknowledged before a custom reader gets it, since the reader acknowledges only
     * the messages it reads itself.
     */
    private void onStreamMessage(AdbStream stream, AdbProtocol.AdbMessage msg) throws IOException {
        if (msg.command == AdbProtocol.CMD_OKAY) {
            stream.onReady(msg.arg0);
        } else if (msg.command == AdbProtocol.CMD_WRTE) {
            AdbStream.CustomReader reader = stream.customReader;
            if (reader != null) {
                stream.sendReady();
                reader.onWrite(msg, in);
            } else {
                stream.onPayload(msg.payload);
                stream.sendReady();
            }
        } else {
            AdbLog.print(msg);
            streams.remove(msg.arg1);
            stream.onClosed();
        }
    }
}
