/*
 * Checks that Regex.isIP takes dotted IPv4 addresses with four parts from 0 to 255 and no leading
 * zeros, and an optional port from 1 to 65535, and rejects null, empty input, three parts, and an
 * empty, extra or out-of-range port.
 */
package org.quatetix.mc.remotecontrol.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RegexTest {

    @Test
    public void isIpTakesAnIpv4AddressWithAnOptionalPort() {
        assertTrue(Regex.isIP("192.168.1.20"));
        assertTrue(Regex.isIP("10.0.0.1:5555"));
        assertTrue(Regex.isIP("255.255.255.255:65535"));

        assertFalse(Regex.isIP(null));
        assertFalse(Regex.isIP(""));
        assertFalse(Regex.isIP("192.168.1"));
        assertFalse(Regex.isIP("192.168.1.256"));
        assertFalse(Regex.isIP("1.2.3.4:"));
        assertFalse(Regex.isIP("1.2.3.4:0"));
        assertFalse(Regex.isIP("1.2.3.4:65536"));
        assertFalse(Regex.isIP("1.2.3.4:80:81"));
        assertFalse(Regex.isIP("01.2.3.4"));
    }
}
