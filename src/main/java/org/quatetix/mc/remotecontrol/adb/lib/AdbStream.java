package org.quatetix.mc.remotecontrol.adb.lib;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Queue;

/**
 * One service opened on the device (a shell command, sync:). The connection's reader thread
 * queues the device's WRTE payloads here and marks the stream closed on CLSE; read() hands the
 * payloads out in order. A write waits for the device's OKAY to the previous one.
 */
public class AdbStream implements Closeable {

    /**
     * Takes the stream's WRTE messages on the connection's reader thread instead of the read
     * queue. in is the connection's input, so the reader may read the messages that follow
     * itself; each WRTE it reads that way must be acknowledged with sendReady().
     */
    public interface CustomReader {
        void onWrite(AdbProtocol.AdbMessage msg, InputStream in);
    }

    private final AdbConnection adbConnection;
    private final int localId;
    private volatile int remoteId;
    private final Queue<byte[]> readQueue = new ArrayDeque<>();
    private boolean opened;
    private boolean writeReady;
    private boolean closed;

    /**
     * Set to take WRTE messages as they arrive (see CustomReader); null queues them for read().
     */
    public volatile CustomReader customReader;

    AdbStream(AdbConnection adbConnection, int localId) {
        this.adbConnection = adbConnection;
        this.localId = localId;
    }

    public int getLocalId() {
        return localId;
    }

    public int getRemoteId() {
        return remoteId;
    }

    /**
     * Waits for the next payload. Payloads that arrived before the stream closed are still
     * returned; after them a closed stream throws IOException("Stream closed").
     */
    public byte[] read() throws IOException, InterruptedException {
        synchronized (this) {
            while (readQueue.isEmpty() && !closed) {
                wait();
            }
            byte[] data = readQueue.poll();
            if (data == null) {
                throw new IOException("Stream closed");
            }
            return data;
        }
    }

    /**
     * Sends payload as one WRTE once the device has acknowledged the previous one. flush pushes
     * it out at once.
     */
    public void write(byte[] payload, boolean flush) throws IOException, InterruptedException {
        synchronized (this) {
            while (!writeReady && !closed) {
                wait();
            }
            if (closed) {
                throw new IOException("Stream closed");
            }
            writeReady = false;
        }
        adbConnection.send(AdbProtocol.generateWrite(localId, remoteId, payload), flush);
    }

    /**
     * Acknowledges the device's last WRTE, so it sends the next.
     */
    public void sendReady() throws IOException {
        adbConnection.send(AdbProtocol.generateReady(localId, remoteId), true);
    }

    /**
     * True once the stream was closed and every payload queued before has been read.
     */
    public synchronized boolean isClosed() {
        return closed && readQueue.isEmpty();
    }

    /**
     * Tells the device to close the service; does nothing when already closed.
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
        adbConnection.removeStream(localId);
        if (!adbConnection.isClosed()) {
            adbConnection.send(AdbProtocol.generateClose(localId, remoteId), true);
        }
    }

    /**
     * OKAY from the device: the first answers OPEN and names the device's end of the stream,
     * each one makes the stream ready for the next write.
     */
    synchronized void onReady(int remoteId) {
        if (!opened) {
            this.remoteId = remoteId;
            opened = true;
        }
        writeReady = true;
        notifyAll();
    }

    synchronized void onPayload(byte[] payload) {
        readQueue.add(payload);
        notifyAll();
    }

    /**
     * CLSE from the device, or the connection ended.
     */
    synchronized void onClosed() {
        closed = true;
        notifyAll();
    }

    /**
     * Waits until the device has answered OPEN; false when it refused or the connection ended
     * first. A stream the device opened and closed at once counts as opened: its output is queued.
     */
    synchronized boolean waitForOpen() throws InterruptedException {
        while (!opened && !closed) {
            wait();
        }
        return opened;
    }
}
