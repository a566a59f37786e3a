/*
 * Holds a device's id, name, IPv4 address, HTTP and ADB port and pair-code pairs, and three MAC
 * addresses, and converts them to and from a compact Base64 string. serialize writes the fields in
 * a fixed order to a DataOutputStream: two strings, the address packed into an int, four ints,
 * then each MAC packed into a long. deserialize reads them back in the same order, so the two
 * methods must always change together. Both methods log any failure and return null instead of
 * throwing.
 */
package org.quatetix.mc.remotecontrol.activity.model;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.quatetix.mc.remotecontrol.utils.Logs;
import org.quatetix.mc.remotecontrol.utils.Mac;
import org.quatetix.mc.remotecontrol.utils.Strs;

/**
 * Plain bean with only the default constructor; its fields are filled either through the setters
 * or by deserialize.
 */
public class ASDevInfo {


    private String dev_id;
    private String name;
    private String ip;

    /**
     * Each channel carries a port and a pair code. Both are written as 32-bit ints, so any int
     * value round-trips unchanged.
     */
    private int http_port;
    private int http_pair_code;

    private int adb_port;
    private int adb_pair_code;

    /**
     * After deserialize, these hold the text that Mac.longToMac builds with a ':' separator, which
     * need not be the exact string first set.
     */
    private String w_mac;
    private String e_mac;
    private String b_mac;


    /**
     * Builds the record in a buffer that starts at 1024 bytes and grows as needed, then returns
     * the bytes Base64-encoded.
     */
    public String serialize() {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
            DataOutputStream dos = new DataOutputStream(bos);

            // writeUTF puts a two-byte length before the bytes, so each string may be at most
            // 65535 encoded bytes. Longer text throws UTFDataFormatException and the method
            // returns null.
            dos.writeUTF(Strs.trim(this.dev_id));
            dos.writeUTF(Strs.trim(this.name));

            // The address is stored as one 4-byte int, not as text, and deserialize turns it back
            // with Mac.intToIpv4.
            dos.writeInt(Mac.ipv4ToInt(Strs.trim(this.ip)));

            dos.writeInt(this.http_port);
            dos.writeInt(this.http_pair_code);

            dos.writeInt(this.adb_port);
            dos.writeInt(this.adb_pair_code);

            // Each MAC takes a fixed 8-byte long. These values pass through Strs.def, while the
            // strings above pass through Strs.trim.
            dos.writeLong(Mac.macToLong(Strs.def(this.w_mac)));
            dos.writeLong(Mac.macToLong(Strs.def(this.e_mac)));
            dos.writeLong(Mac.macToLong(Strs.def(this.b_mac)));


            return Strs.toBase64(bos.toByteArray());
        } catch (Throwable e) {
            // Errors from the stream or from the Mac and Strs helpers land here, and the method
            // falls through to return null.
            Logs.error(e, "QRAuto", "serialize");
        }
        return null;
    }

    public static ASDevInfo deserialize(String serializeB64Data) {
        try {
            byte[] bytes = Strs.fmBase64(serializeB64Data);
            // Null or empty decoded bytes skip parsing and yield null. A record that is too short
            // makes a read throw EOFException, which is caught, so the caller gets null and never
            // a half-filled object.
            if (bytes != null && bytes.length != 0) {
                ASDevInfo dev = new ASDevInfo();
                ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
                DataInputStream dis = new DataInputStream(bis);

                dev.setDev_id(dis.readUTF());
                dev.setName(dis.readUTF());
                dev.setIp(Mac.intToIpv4(dis.readInt()));

                dev.setHttp_port(dis.readInt());
                dev.setHttp_pair_code(dis.readInt());

                dev.setAdb_port(dis.readInt());
                dev.setAdb_pair_code(dis.readInt());

                dev.setW_mac(Mac.longToMac(dis.readLong(), ":"));
                dev.setE_mac(Mac.longToMac(dis.readLong(), ":"));
                dev.setB_mac(Mac.longToMac(dis.readLong(), ":"));
                return dev;
            }
        } catch (Throwable e) {
            Logs.error(e, "DevInfo", "deserialize");
        }
        return null;
    }

    public String getDev_id() {
        return dev_id;
    }

    public void setDev_id(String dev_id) {
        this.dev_id = dev_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getHttp_port() {
        return http_port;
    }

    public void setHttp_port(int http_port) {
        this.http_port = http_port;
    }

    public int getHttp_pair_code() {
        return http_pair_code;
    }

    public void setHttp_pair_code(int http_pair_code) {
        this.http_pair_code = http_pair_code;
    }

    public int getAdb_port() {
        return adb_port;
    }

    public void setAdb_port(int adb_port) {
        this.adb_port = adb_port;
    }

    public int getAdb_pair_code() {
        return adb_pair_code;
    }

    public void setAdb_pair_code(int adb_pair_code) {
        this.adb_pair_code = adb_pair_code;
    }

    public String getW_mac() {
        return w_mac;
    }

    public void setW_mac(String w_mac) {
        this.w_mac = w_mac;
    }

    public String getE_mac() {
        return e_mac;
    }

    public void setE_mac(String e_mac) {
        this.e_mac = e_mac;
    }

    public String getB_mac() {
        return b_mac;
    }

    public void setB_mac(String b_mac) {
        this.b_mac = b_mac;
    }
}
