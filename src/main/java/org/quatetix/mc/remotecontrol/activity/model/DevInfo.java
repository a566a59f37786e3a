/*
 * Describes a device by its connection type, name, address, optional port, feature bits, status,
 * two ids and a free-form string map, and encodes it to and from a Base64 string. serialize writes
 * the fixed fields in order, then a count, then that many key/value string pairs. deserialize
 * reads the same order and rebuilds the map through addData. status is not part of the encoded
 * form, so it comes back as 0 after a round trip. Both directions log errors and return null.
 */
package org.quatetix.mc.remotecontrol.activity.model;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.quatetix.mc.remotecontrol.enums.ConnectType;
import org.quatetix.mc.remotecontrol.utils.Logs;
import org.quatetix.mc.remotecontrol.utils.Maps;
import org.quatetix.mc.remotecontrol.utils.Strs;

public class DevInfo implements Serializable {

    private ConnectType type;
    private String name;
    private String address;
    /**
     * Integer so that "no port" can be null. serialize writes null as 0, and deserialize always
     * sets a non-null value, so null does not survive a round trip.
     */
    private Integer port;
    private int features;
    private int status;
    private String devId;
    private String sessionId;
    /**
     * Created lazily by addData and null until the first entry. getData allows for that.
     */
    private Map<String, String> data;

    public DevInfo() {
    }

    /**
     * Leaves port null.
     */
    public DevInfo(ConnectType type, String name, String address) {
        this(type, name, address, null);
    }

    public DevInfo(ConnectType type, String name, String address, Integer port) {
        this.type = type;
        this.name = name;
        this.address = address;
        this.port = port;
    }

    /**
     * A repeated key overwrites the earlier value, as HashMap.put does.
     */
    public void addData(String key, String value) {
        if (data == null) {
            data = new HashMap<>();
        }
        data.put(key, value);
    }

    /**
     * Returns null when the map was never created, when key is null, or when the key is absent.
     */
    public String getData(String key) {
        return data != null && key != null ? data.get(key) : null;
    }


    public String serialize() {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream(200);
            DataOutputStream dos = new DataOutputStream(bos);
            // A null type is written as an empty name, which deserialize hands back to
            // ConnectType.byName.
            dos.writeUTF(this.type == null ? "" : this.type.name());
            dos.writeUTF(Strs.def(name));
            dos.writeUTF(Strs.def(this.address));
            dos.writeInt(this.port == null ? 0 : this.port);
            dos.writeInt(this.features);
            dos.writeUTF(Strs.def(this.devId));
            dos.writeUTF(Strs.def(this.sessionId));


            // The count comes first so the reader knows how many pairs follow. The loop runs only
            // for a positive count.
            int count = Maps.size(this.data);
            dos.writeInt(count);
            if (count > 0) {
                for (Map.Entry<String, String> entry : data.entrySet()) {
                    dos.writeUTF(Strs.def(entry.getKey()));
                    dos.writeUTF(Strs.def(entry.getValue()));
                }
            }

            // Pushes any buffered bytes into bos before the array is copied out.
            dos.flush();
            return Strs.toBase64(bos.toByteArray());
        } catch (Throwable e) {
            Logs.error(e, "DevInfo", "serialize");
        }
        return null;
    }


    public static DevInfo deserialize(String serializeB64Data) {
        try {
            byte[] bytes = Strs.fmBase64(serializeB64Data);
            if (bytes != null && bytes.length != 0) {
                DevInfo info = new DevInfo();
                ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
                DataInputStream dis = new DataInputStream(bis);
                info.setType(ConnectType.byName(dis.readUTF()));
                info.setName(dis.readUTF());
                info.setAddress(dis.readUTF());
                // A stored 0 comes back as port 0, not null.
                info.setPort(dis.readInt());
                info.setFeatures(dis.readInt());
                info.setDevId(dis.readUTF());
                info.setSessionId(dis.readUTF());

                // A zero or negative count reads no pairs and leaves data null. For {a=1, b=2},
                // the int 2 is followed by four strings. If count exceeds the pairs actually
                // present, readUTF hits the end, the exception is caught, and null is returned.
                int count = dis.readInt();
                if (count > 0) {
                    for (int i = 0; i < count; i++) {
                        info.addData(dis.readUTF(), dis.readUTF());
                    }
                }
                return info;
            }
        } catch (Throwable e) {
            Logs.error(e, "DevInfo", "deserialize");
        }
        return null;
    }


    public ConnectType getType() {
        return type;
    }

    public void setType(ConnectType type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    public int getFeatures() {
        return features;
    }

    public void setFeatures(int features) {
        this.features = features;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public Map<String, String> getData() {
        return data;
    }

    public void setData(Map<String, String> data) {
        this.data = data;
    }
}
