/*
 * Holds an IP and a port parsed from "host" or "host:port" text with a fallback port, and compares
 * itself with other addresses or devices by exact IP and port.
 */
package org.quatetix.mc.remotecontrol.utils;

import org.quatetix.mc.remotecontrol.activity.model.DevInfo;

public class IPPort {
    /**
     * This is the "ip:port" text built by parse; setIp and setPort do not rebuild it.
     */
    private String address;
    private String ip;
    private int port;


    public static IPPort parse(String address, int defaultPort) {
        if (Strs.isBlank(address)) return null;
        IPPort ipPort = new IPPort();
        int indexOfColon = address.indexOf(":");
        if (indexOfColon == -1) {
            ipPort.ip = Strs.trim(address);
            ipPort.port = defaultPort;
        } else {
            ipPort.ip = Strs.trim(address.substring(0, indexOfColon));
            ipPort.port = Integer.parseInt(Strs.trim(address.substring(indexOfColon + 1)));
        }
        ipPort.address = ipPort.ip + ":" + ipPort.port;
        return ipPort;
    }

    public static IPPort parse(DevInfo devInfo, int defaultPort) {
        return parse(devInfo.getAddress(), devInfo.getPort() == null || devInfo.getPort() == 0 ? defaultPort : devInfo.getPort());
    }

    public boolean isSame(String ip, Integer port) {
        return port != null && isSame(ip, port.intValue());
    }

    public boolean isSame(String ip, int port) {
        return ip != null && ip.equals(this.ip) && port == this.port;
    }

    public boolean isSame(DevInfo devInfo) {
        // The default port here is 0, so a device with no port in either field matches only an
        // IPPort whose port is 0.
        IPPort ipPort = parse(devInfo, 0);
        return ipPort != null && isSame(ipPort.ip, ipPort.port);
    }

    public String getAddress() {
        return address;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }
}
