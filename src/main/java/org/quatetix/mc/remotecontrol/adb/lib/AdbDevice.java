package org.quatetix.mc.remotecontrol.adb.lib;

/**
 * A device's adbd reached over TCP, with the timeouts to use for it in ms (0 takes the client's
 * floors).
 */
public class AdbDevice {

    private final String ip;
    private final int port;
    public int connectTimeout;
    public int readTimeout;

    public AdbDevice(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    /**
     * A device is named by its address, e.g. "192.168.1.20:5555", until it reports its own name.
     */
    public String getName() {
        return ip + ":" + port;
    }
}
