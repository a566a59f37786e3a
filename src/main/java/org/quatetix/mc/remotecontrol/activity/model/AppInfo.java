/*
 * A plain data holder for one app. Each private field is read and written through its own getter
 * and setter pair, with no checks, copying or derived values. The one public field is read and set
 * directly, without an accessor.
 */
package org.quatetix.mc.remotecontrol.activity.model;

/**
 * One app installed on the box, as the quick bar and the manager list show it. Type 0 is the
 * manager tile, type 1 an app.
 */
public class AppInfo {
    /**
     * Kept as a raw int, so values other than 0 and 1 are stored unchecked, and readers must
     * handle them.
     */
    private int type;
    /**
     * All the fields start at Java defaults until a setter runs: the strings are null, the numbers
     * 0 and love false.
     */
    private String name;
    private String pkg;
    private long versionCode;
    private String versionName;
    private String devId;
    private int index;
    private String iconUri;
    private boolean love;
    private int flags;

    /**
     * The row the manager list has selected.
     */
    public boolean __selected;

    public int getType() {
        return type;
    }

    /**
     * Any int is accepted as given, including values other than the two kinds described above.
     */
    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPkg() {
        return pkg;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public long getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(long versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getIconUri() {
        return iconUri;
    }

    public void setIconUri(String iconUri) {
        this.iconUri = iconUri;
    }

    public boolean isLove() {
        return love;
    }

    public void setLove(boolean love) {
        this.love = love;
    }

    public int getFlags() {
        return flags;
    }

    /**
     * Stored as given. This class never reads or tests a bit within it.
     */
    public void setFlags(int flags) {
        this.flags = flags;
    }
}
