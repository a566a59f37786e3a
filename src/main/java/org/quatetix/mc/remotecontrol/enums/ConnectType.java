/*
 * Kinds of link to the controlled device, each with an English name, a string resource for its
 * label and one for its icon glyph. Each constant maps to an int mask via getBits, so a set of
 * supported link types fits in one int. byName and byOrdinal turn stored values back into
 * constants, falling back to NONE.
 */
package org.quatetix.mc.remotecontrol.enums;

import org.quatetix.mc.remotecontrol.R;

public enum ConnectType {
    // 注意: 先枚举 NONE
    NONE("Unknown", R.string.conn_type_none, R.string.font_none),
    WIFI("WiFi", R.string.conn_type_wifi, R.string.font_wifi),
    ADB("Android Debug Bridge", R.string.conn_type_adb_name, R.string.font_adb),
    BLU("Bluetooth", R.string.conn_type_blu, R.string.font_blu),
    IR("Infrared", R.string.conn_type_ir,R.string.font_ir),
    ;
    private final String name;
    private final int nameResId;
    private final int iconResId;

    ConnectType(String name, int nameResId, int iconResId) {
        this.name = name;
        this.nameResId = nameResId;
        this.iconResId = iconResId;
    }

    /**
     * WIFI's mask 1 OR ADB's mask 2 gives 3.
     */
    public static int Wifi_ADB_bits() {
        return WIFI.getBits() | ADB.getBits();
    }

    /**
     * Compares against Enum.name() such as "WIFI", not the display name field. Unknown or null
     * input gives NONE.
     */
    public static ConnectType byName(String name) {
        for (var v : values()) {
            if (v.name().equals(name)) return v;
        }
        return NONE;
    }

    public static ConnectType byOrdinal(int ordinal) {
        return ordinal >= 0 && ordinal < values().length ? values()[ordinal] : NONE;
    }

    /**
     * Masks follow declaration order: NONE 0, WIFI 1, ADB 2, BLU 4, IR 8. Reordering constants
     * would change every stored mask and every byOrdinal result.
     */
    public int getBits() {
        return this.ordinal() == 0 ? 0 : 1 << (this.ordinal() - 1);
    }

    public boolean isInBits(int bits) {
        return (bits & getBits()) != 0;
    }

    public boolean isInBits(Integer bits) {
        return bits != null && isInBits(bits.intValue());
    }

    public String getName() {
        return name;
    }

    public int getNameResId() {
        return nameResId;
    }

    public int getIconResId() {
        return iconResId;
    }

}
