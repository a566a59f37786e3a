/*
 * serializeToString and deserializeFmString mirror each other. The writer sets one mask bit per
 * present field and writes the fields in a fixed order, and the reader tests the same bits in the
 * same order. Both catch any Throwable, log it and return null, so callers get null instead of an
 * exception. Numeric fields equal to zero and object fields that are null are left out of the
 * text, so they read back as unset.
 */
package org.quatetix.mc.remotecontrol.event;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.quatetix.mc.remotecontrol.utils.Logs;

/**
 * The wire text of an EMesg: an int mask of the EProp bits of the fields that are set, then those
 * fields in EProp order (DataOutputStream encoding), as URL-safe Base64 without padding, so the
 * text can go into a URL as it is.
 */
public class ESerializer {

    private static final String TAG = "【ESerializer】";
    private static final int BASE64_FLAGS = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;

    public static String serializeToString(EMesg mesg) {
        try {
            int mask = 0;
            mask |= mesg.getType() != null ? EProp.TYPE.getBits() : 0;
            mask |= mesg.getAction() != null ? EProp.ACTION.getBits() : 0;
            // A number counts as present only when it is non-zero, so a zero code, x or y is never
            // written and never set on the decoded message.
            mask |= mesg.getCode() != 0 ? EProp.CODE.getBits() : 0;
            mask |= mesg.getFlags() != 0 ? EProp.FLAGS.getBits() : 0;
            mask |= mesg.getX() != 0 ? EProp.X.getBits() : 0;
            mask |= mesg.getY() != 0 ? EProp.Y.getBits() : 0;
            mask |= mesg.getTxt() != null ? EProp.TXT.getBits() : 0;
            mask |= mesg.getPayload() != null ? EProp.PAYLOAD.getBits() : 0;
            mask |= mesg.getData() != null ? EProp.DATA.getBits() : 0;
            mask |= mesg.getSid() != null ? EProp.SID.getBits() : 0;
            mask |= mesg.getDev_fd() != 0 ? EProp.DEV_FD.getBits() : 0;
            mask |= mesg.getEid() != 0 ? EProp.EID.getBits() : 0;
            mask |= mesg.getEts() != 0 ? EProp.ETS.getBits() : 0;

            ByteArrayOutputStream bos = new ByteArrayOutputStream(64);
            DataOutputStream dos = new DataOutputStream(bos);
            dos.writeInt(mask);
            // These writes must keep the exact order of the reads in deserializeFmString, because
            // moving one field on only one side shifts every value after it.
            if (EProp.TYPE.isIn(mask)) dos.writeInt(mesg.getType().getCode());
            if (EProp.ACTION.isIn(mask)) dos.writeInt(mesg.getAction().getCode());
            if (EProp.CODE.isIn(mask)) dos.writeInt(mesg.getCode());
            if (EProp.FLAGS.isIn(mask)) dos.writeInt(mesg.getFlags());
            if (EProp.X.isIn(mask)) dos.writeInt(mesg.getX());
            if (EProp.Y.isIn(mask)) dos.writeInt(mesg.getY());
            // writeUTF writes a two-byte length and then modified UTF-8, so text longer than 65535
            // encoded bytes throws, and the whole call returns null.
            if (EProp.TXT.isIn(mask)) dos.writeUTF(mesg.getTxt());
            if (EProp.PAYLOAD.isIn(mask)) {
                // The count goes first so that the reader knows how many raw bytes to take. The
                // DATA entry count below works the same way.
                dos.writeInt(mesg.getPayload().length);
                dos.write(mesg.getPayload());
            }
            if (EProp.DATA.isIn(mask)) {
                dos.writeInt(mesg.getData().size());
                for (Map.Entry<String, String> entry : mesg.getData().entrySet()) {
                    dos.writeUTF(entry.getKey());
                    // A null value would make writeUTF fail, so it is written as an empty string
                    // and comes back as "", not null.
                    dos.writeUTF(entry.getValue() == null ? "" : entry.getValue());
                }
            }
            if (EProp.SID.isIn(mask)) dos.writeUTF(mesg.getSid());
            if (EProp.DEV_FD.isIn(mask)) dos.writeLong(mesg.getDev_fd());
            if (EProp.EID.isIn(mask)) dos.writeInt(mesg.getEid());
            if (EProp.ETS.isIn(mask)) dos.writeLong(mesg.getEts());
            dos.flush();
            // NO_WRAP keeps the result on one line with no newline characters.
            return Base64.encodeToString(bos.toByteArray(), BASE64_FLAGS);
        } catch (Throwable e) {
            Logs.error(e, TAG, "serializeToString");
        }
        return null;
    }

    /**
     * Returns null for null, blank or malformed text, including a mask with unknown bits or
     * bytes left over after the last field.
     */
    public static EMesg deserializeFmString(String text) {
        try {
            if (text == null || text.trim().isEmpty()) {
                return null;
            }
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(Base64.decode(text.trim(), BASE64_FLAGS)));
            int mask = dis.readInt();
            // ETS is treated as the highest bit: shifting it left and subtracting one gives it
            // plus every lower bit. For example, if ETS were 0x1000, the allowed mask would be
            // 0x1FFF, and any higher bit rejects the text.
            if ((mask & ~((EProp.ETS.getBits() << 1) - 1)) != 0) {
                return null;
            }
            // TYPE is read first because it goes into the constructor, and a missing TYPE bit
            // builds the message with a null type.
            EMesg mesg = new EMesg(EProp.TYPE.isIn(mask) ? EType.of(dis.readInt()) : null);
            if (EProp.ACTION.isIn(mask)) mesg.setAction(EAction.of(dis.readInt()));
            if (EProp.CODE.isIn(mask)) mesg.setCode(dis.readInt());
            if (EProp.FLAGS.isIn(mask)) mesg.setFlags(dis.readInt());
            if (EProp.X.isIn(mask)) mesg.setX(dis.readInt());
            if (EProp.Y.isIn(mask)) mesg.setY(dis.readInt());
            if (EProp.TXT.isIn(mask)) mesg.setTxt(dis.readUTF());
            if (EProp.PAYLOAD.isIn(mask)) {
                // The length comes from the input, so a negative value makes the allocation throw,
                // and that ends in null.
                byte[] payload = new byte[dis.readInt()];
                dis.readFully(payload);
                mesg.setPayload(payload);
            }
            if (EProp.DATA.isIn(mask)) {
                int size = dis.readInt();
                Map<String, String> data = new HashMap<>();
                for (int i = 0; i < size; i++) {
                    // The key is read before its value, and a duplicate key keeps the last value
                    // read.
                    data.put(dis.readUTF(), dis.readUTF());
                }
                mesg.setData(data);
            }
            if (EProp.SID.isIn(mask)) mesg.setSid(dis.readUTF());
            if (EProp.DEV_FD.isIn(mask)) mesg.setDev_fd(dis.readLong());
            if (EProp.EID.isIn(mask)) mesg.setEid(dis.readInt());
            if (EProp.ETS.isIn(mask)) mesg.setEts(dis.readLong());
            // A ByteArrayInputStream reports exactly how many bytes are left, so any leftover
            // means the mask and the body disagree.
            if (dis.available() > 0) {
                throw new IOException("trailing bytes");
            }
            return mesg;
        } catch (Throwable e) {
            Logs.error(e, TAG, "deserializeFmString: %s", text);
        }
        return null;
    }
}
