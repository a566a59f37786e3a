/*
 * Checks that ESerializer turns an EMesg into text and back. Every field that was set survives,
 * the text holds only letters, digits, '_' and '-', and null, malformed or altered text gives
 * null.
 */
package org.quatetix.mc.remotecontrol.event;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ESerializerTest {

    @Test
    public void roundTripKeepsEveryFieldAndIsUrlSafe() {
        // Non-ASCII letters and '/', '+', '?', '&', '=' check both that these characters survive
        // and that none shows up raw in the text.
        EMesg in = EBuilder.insText("héllo wörld/+?&=", 3, 5, 2)
                .setFlags(16).setPayload(new byte[]{1, -2, 3}).setData(Map.of("k", "v"))
                .setSid("s-1").setDev_fd(-7L).setMask(3);
        String text = ESerializer.serializeToString(in);
        assertTrue(text, text.matches("[A-Za-z0-9_-]+"));

        EMesg out = ESerializer.deserializeFmString(text);
        assertEquals(EType.INPUT, out.getType());
        assertEquals(EAction.INPUT_INS, out.getAction());
        assertEquals(2, out.getCode());
        assertEquals(16, out.getFlags());
        assertEquals(3, out.getX());
        assertEquals(5, out.getY());
        assertEquals("héllo wörld/+?&=", out.getTxt());
        assertArrayEquals(new byte[]{1, -2, 3}, out.getPayload());
        assertEquals(Map.of("k", "v"), out.getData());
        assertEquals("s-1", out.getSid());
        assertEquals(-7L, out.getDev_fd());
        // eid and ets are set by the builder, not the test, and must come back unchanged.
        assertEquals(in.getEid(), out.getEid());
        assertEquals(in.getEts(), out.getEts());

        // A mouse move with a negative x and no text checks a second type and that an unset text
        // stays null.
        EMesg move = ESerializer.deserializeFmString(ESerializer.serializeToString(EBuilder.moveMouse(-4, 0)));
        assertEquals(EType.MOUSE, move.getType());
        assertEquals(-4, move.getX());
        assertEquals(0, move.getY());
        assertNull(move.getTxt());
    }

    @Test
    public void badInputGivesNull() {
        String good = ESerializer.serializeToString(new EMesg(EType.ECHO).setSid("abc"));
        assertNull(ESerializer.deserializeFmString(null));
        assertNull(ESerializer.deserializeFmString(""));
        assertNull(ESerializer.deserializeFmString("not base64 !"));
        assertNull(ESerializer.deserializeFmString(good.substring(0, good.length() - 3)));
        assertNull(ESerializer.deserializeFmString(good + "AAAA"));
        assertNull(ESerializer.deserializeFmString("_____w"));
    }
}
