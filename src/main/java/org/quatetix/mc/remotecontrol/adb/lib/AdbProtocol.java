package org.quatetix.mc.remotecontrol.adb.lib;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * The ADB transport's packets: a 24-byte little-endian header (command, arg0, arg1, payload
 * length, payload checksum, magic) followed by the payload. The magic is the command with every
 * bit flipped; the checksum is the sum of the payload's unsigned bytes.
 */
public class AdbProtocol {

    public static final int ADB_HEADER_LENGTH = 24;

    public static final int CMD_CNXN = 0x4E584E43; // "CNXN"
    public static final int CMD_AUTH = 0x48545541; // "AUTH"
    public static final int CMD_OPEN = 0x4E45504F; // "OPEN"
    public static final int CMD_OKAY = 0x59414B4F; // "OKAY"
    public static final int CMD_CLSE = 0x45534C43; // "CLSE"
    public static final int CMD_WRTE = 0x45545257; // "WRTE"

    /**
     * The version whose peers still check payload checksums, so every device accepts it.
     */
    public static final int CONNECT_VERSION = 0x01000000;
    /**
     * The largest payload this side takes; the connection uses the smaller of this and the
     * device's.
     */
    public static final int CONNECT_MAXDATA = 4096;
    private static final byte[] CONNECT_PAYLOAD = "host::\0".getBytes(StandardCharsets.UTF_8);

    /**
     * AUTH arg0: the device's random token, our signature of it, our RSA public key.
     */
    public static final int AUTH_TYPE_TOKEN = 1;
    public static final int AUTH_TYPE_SIGNATURE = 2;
    public static final int AUTH_TYPE_RSA_PUBLIC = 3;

    public static int getPayloadChecksum(byte[] payload) {
        int checksum = 0;
        for (byte b : payload) {
            checksum += b & 0xFF;
        }
        return checksum;
    }

    /**
     * A message is valid when its magic matches its command and its checksum matches its payload.
     */
    public static boolean validateMessage(AdbMessage msg) {
        return msg.magic == ~msg.command && msg.checksum == getPayloadChecksum(msg.payload);
    }

    public static byte[] generateMessage(int command, int arg0, int arg1, byte[] payload) {
        int length = payload == null ? 0 : payload.length;
        ByteBuffer packet = ByteBuffer.allocate(ADB_HEADER_LENGTH + length).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(command)
                .putInt(arg0)
                .putInt(arg1)
                .putInt(length)
                .putInt(payload == null ? 0 : getPayloadChecksum(payload))
                .putInt(~command);
        if (payload != null) {
            packet.put(payload);
        }
        return packet.array();
    }

    public static byte[] generateConnect() {
        return generateMessage(CMD_CNXN, CONNECT_VERSION, CONNECT_MAXDATA, CONNECT_PAYLOAD);
    }

    public static byte[] generateAuth(int type, byte[] data) {
        return generateMessage(CMD_AUTH, type, 0, data);
    }

    /**
     * The destination goes as a NUL-terminated string, e.g. "shell:getprop ro.product.model".
     */
    public static byte[] generateOpen(int localId, String destination) {
        return generateMessage(CMD_OPEN, localId, 0, (destination + "\0").getBytes(StandardCharsets.UTF_8));
    }

    public static byte[] generateWrite(int localId, int remoteId, byte[] data) {
        return generateMessage(CMD_WRTE, localId, remoteId, data);
    }

    public static byte[] generateClose(int localId, int remoteId) {
        return generateMessage(CMD_CLSE, localId, remoteId, null);
    }

    /**
     * OKAY tells the peer that this side has taken its last WRTE and is ready for the next.
     */
    public static byte[] generateReady(int localId, int remoteId) {
        return generateMessage(CMD_OKAY, localId, remoteId, null);
    }

    public static final class AdbMessage {
        public int command;
        public int arg0;
        public int arg1;
        public int payloadLength;
        public int checksum;
        public int magic;
        /**
         * Never null: empty when the message has no payload.
         */
        public byte[] payload;

        /**
         * Reads one whole message, blocking until it has arrived. The end of the input throws
         * IOException("Stream closed").
         */
        public static AdbMessage parseAdbMessage(InputStream in) throws IOException {
            ByteBuffer header = ByteBuffer.wrap(readFully(in, ADB_HEADER_LENGTH)).order(ByteOrder.LITTLE_ENDIAN);
            AdbMessage msg = new AdbMessage();
            msg.command = header.getInt();
            msg.arg0 = header.getInt();
            msg.arg1 = header.getInt();
            msg.payloadLength = header.getInt();
            msg.checksum = header.getInt();
            msg.magic = header.getInt();
            msg.payload = readFully(in, msg.payloadLength);
            return msg;
        }

        private static byte[] readFully(InputStream in, int length) throws IOException {
            byte[] bytes = new byte[length];
            int offset = 0;
            while (offset < length) {
                int read = in.read(bytes, offset, length - offset);
                if (read < 0) throw new IOException("Stream closed");
                offset += read;
            }
            return bytes;
        }
    }
}
