/*
 * Builds one WRTE packet, reads its header fields by offset, parses it back, and checks that
 * validation follows the payload bytes.
 */
package org.quatetix.mc.remotecontrol.adb.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;

public class AdbProtocolTest {

    /** A packet is a 24-byte little-endian header (magic = ~command, checksum = byte sum) and its payload. */
    @Test
    public void framingAndChecksum() throws Exception {
        // 0xFF shows that the checksum adds bytes as unsigned: 255 + 1 + 2 = 258, where signed
        // bytes would give 2.
        byte[] payload = {(byte) 0xFF, 1, 2};
        byte[] packet = AdbProtocol.generateWrite(7, 9, payload);
        ByteBuffer header = ByteBuffer.wrap(packet).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("WRTE", new String(packet, 0, 4, "US-ASCII"));
        assertEquals(27, packet.length);
        // After command, arg0, arg1 and length, offset 16 holds the checksum and offset 20 the
        // magic.
        assertEquals(258, header.getInt(16));
        assertEquals(~AdbProtocol.CMD_WRTE, header.getInt(20));

        AdbProtocol.AdbMessage msg = AdbProtocol.AdbMessage.parseAdbMessage(new ByteArrayInputStream(packet));
        assertEquals(AdbProtocol.CMD_WRTE, msg.command);
        assertEquals(7, msg.arg0);
        assertEquals(9, msg.arg1);
        assertArrayEquals(payload, msg.payload);
        assertTrue(AdbProtocol.validateMessage(msg));
        // Zeroing the first byte makes the sum 3, which no longer matches the parsed checksum of
        // 258.
        msg.payload[0] = 0;
        assertFalse(AdbProtocol.validateMessage(msg));
    }
}
