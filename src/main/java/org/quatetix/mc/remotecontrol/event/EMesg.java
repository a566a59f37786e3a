/*
 * Mutable, serializable event message that carries a type, an optional action, a key code, flags,
 * coordinates, text, a raw payload and a string map, plus session, device and event identifiers
 * and a receive mask. Every setter returns the same instance, so a message can be built in one
 * chain, for example new EMesg(EType.MOUSE).setAction(EAction.MOVE).setX(10).setY(20).
 */
package org.quatetix.mc.remotecontrol.event;

import java.io.Serializable;
import java.util.Map;

public class EMesg implements Serializable {
    private EType type;
    private EAction action;
    private int code;
    private int flags;
    private int x;
    private int y;
    private String txt;
    /**
     * Stored and returned as the same array reference, so later changes by either side are visible
     * to the other.
     */
    private byte[] payload;
    /**
     * Kept by reference like payload; for Java serialization to succeed, the map supplied must
     * itself be serializable.
     */
    private Map<String, String> data;  // 数据
    private String sid;    // 会话ID
    private long dev_fd;   // 设备内部描述符
    private int eid;       // 事件ID
    private long ets;      // 事件的时间戳
    /**
     * Set only by the two-argument constructor or setMask; otherwise it stays 0.
     */
    private int mask;      // 接收的掩码

    public EMesg(EType type) {
        this.type = type;
    }

    /**
     * Use this form when the receive mask is known at creation; the other constructor leaves the
     * mask at 0.
     */
    public EMesg(EType type, int mask) {
        this.type = type;
        this.mask = mask;
    }

    public int getMask() {
        return mask;
    }

    public EType getType() {
        return type;
    }

    public EAction getAction() {
        return action;
    }

    public int getCode() {
        return code;
    }

    public int getFlags() {
        return flags;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public String getTxt() {
        return txt;
    }

    public byte[] getPayload() {
        return payload;
    }

    public Map<String, String> getData() {
        return data;
    }

    public String getSid() {
        return sid;
    }

    public long getDev_fd() {
        return dev_fd;
    }

    public int getEid() {
        return eid;
    }

    public long getEts() {
        return ets;
    }

    public EMesg setMask(int mask) {
        this.mask = mask;
        return this;
    }

    public EMesg setType(EType type) {
        this.type = type;
        return this;
    }

    public EMesg setAction(EAction action) {
        this.action = action;
        return this;
    }

    public EMesg setCode(int code) {
        this.code = code;
        return this;
    }

    public EMesg setFlags(int flags) {
        this.flags = flags;
        return this;
    }

    public EMesg setX(int x) {
        this.x = x;
        return this;
    }

    public EMesg setY(int y) {
        this.y = y;
        return this;
    }

    public EMesg setTxt(String txt) {
        this.txt = txt;
        return this;
    }

    public EMesg setPayload(byte[] payload) {
        this.payload = payload;
        return this;
    }

    public EMesg setData(Map<String, String> data) {
        this.data = data;
        return this;
    }

    public EMesg setSid(String sid) {
        this.sid = sid;
        return this;
    }

    public EMesg setDev_fd(long dev_fd) {
        this.dev_fd = dev_fd;
        return this;
    }

    public EMesg setEid(int eid) {
        this.eid = eid;
        return this;
    }

    public EMesg setEts(long ets) {
        this.ets = ets;
        return this;
    }
}
