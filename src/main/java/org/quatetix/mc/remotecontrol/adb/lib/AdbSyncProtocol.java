/*
 * Builds and parses the binary frames of the ADB sync file-transfer exchange. Every frame starts
 * with an 8-byte little-endian header: a command id, then a 32-bit value that is a payload length
 * for SEND, RECV and DATA and a timestamp for DONE. The builders return fresh byte arrays ready to
 * write, while readSyncCMD blocks until a full header has arrived and decodes it into a
 * SynMessage.
 */
package org.quatetix.mc.remotecontrol.adb.lib;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public class AdbSyncProtocol {

    /**
     * Size of every frame header: two 4-byte ints.
     */
    public static final int SYNC_CMD_HEADER_LENGTH = 8;

    public static final int CMD_SEND = 0x444E4553;  //"SEND"
    public static final int CMD_RECV = 0x56434552;  //"RECV"
    public static final int CMD_DATA = 0x41544144;  //"DATA"
    public static final int CMD_DONE = 0x454E4F44;  //"DONE"
    public static final int CMD_FAIL = 0x4C494146;  //"FAIL"

    /**
     * The leading zeros make these octal literals, matching the POSIX st_mode bits for a regular
     * file and for owner, group and other rwx permissions.
     */
    public static final int S_IFREG = 0100000;
    public static final int S_IRWXG = 0000070;
    public static final int S_IRWXO = 0000007;
    public static final int S_IRWXU = 0000700;

    /**
     * The header value is the UTF-8 byte count, not the character count; for example "/a" gives
     * length 2 and a 10-byte frame.
     */
    public static byte[] send(String path) {
        byte[] data = path.getBytes(StandardCharsets.UTF_8);
        return ByteBuffer.allocate(SYNC_CMD_HEADER_LENGTH + data.length)
                .order(ByteOrder.LITTLE_ENDIAN)
                .putInt(CMD_SEND)
                .putInt(data.length)
                .put(data)
                .array();
    }

    public static byte[] recv(String path) {
        byte[] data = path.getBytes(StandardCharsets.UTF_8);
        return ByteBuffer.allocate(SYNC_CMD_HEADER_LENGTH + data.length)
                .order(ByteOrder.LITTLE_ENDIAN)
                .putInt(CMD_RECV)
                .putInt(data.length)
                .put(data)
                .array();
    }

    /**
     * Copies only the first length bytes of data, so a larger reused buffer can be passed; length
     * must lie between 0 and data.length, or put throws.
     */
    public static byte[] data(byte[] data, int length) {
        return ByteBuffer.allocate(SYNC_CMD_HEADER_LENGTH + length)
                .order(ByteOrder.LITTLE_ENDIAN)
                .putInt(CMD_DATA)
                .putInt(length)
                .put(data, 0, length)
                .array();
    }

    /**
     * 传输完后，追加时间戳
     *
     * @return done cmd with last modify time(unix)
     */
    public static byte[] done() {
        // Whole seconds since the epoch, cast to int and sent in the length slot as the
        // modification time.
        int timestamp = (int) (System.currentTimeMillis() / 1000L);

        return ByteBuffer.allocate(SYNC_CMD_HEADER_LENGTH)
                .order(ByteOrder.LITTLE_ENDIAN)
                .putInt(CMD_DONE)
                .putInt(timestamp)
                .array();
    }

    public static SynMessage readSyncCMD(InputStream inputStream) throws IOException {
        ByteBuffer byteBuffer = ByteBuffer.allocate(SYNC_CMD_HEADER_LENGTH)
                .order(ByteOrder.LITTLE_ENDIAN);
        // The helper writes through the backing array, so the buffer position stays at 0 and the
        // two getInt calls below read command, then length.
        readSyncCMD(byteBuffer, inputStream);
        SynMessage message = new SynMessage();
        message.command = byteBuffer.getInt();
        message.length = byteBuffer.getInt();
        // bytes is left null; callers read any payload themselves using length.
        return message;
    }

    public static void readSyncCMD(ByteBuffer packet, InputStream inputStream) throws IOException {
        packet.order(ByteOrder.LITTLE_ENDIAN);

        int bytes = 0;
        do {
            // Each read lands at packet.position() plus the bytes already received, so short reads
            // are stitched together; the buffer needs an accessible array and 8 free bytes from
            // its position.
            int read = inputStream.read(packet.array(), packet.position() + bytes, SYNC_CMD_HEADER_LENGTH - bytes);
            // Uses the same message text that AdbUtils.isClosedStreamIOException tests for.
            if (read < 0) throw new IOException("Stream closed");
            bytes += read;
        } while (bytes < SYNC_CMD_HEADER_LENGTH);
    }

    public static boolean isDataCMD(int cmd) {
        return cmd == CMD_DATA;
    }

    public static boolean isRecvCMD(int cmd) {
        return cmd == CMD_RECV;
    }

    public static boolean isSendCMD(int cmd) {
        return cmd == CMD_SEND;
    }

    public static boolean isDoneCMD(int cmd) {
        return cmd == CMD_DONE;
    }

    public static boolean isFailCMD(int cmd) {
        return cmd == CMD_FAIL;
    }

    public static final class SynMessage {
        public int command;
        public int length;
        public byte[] bytes;
    }
}
