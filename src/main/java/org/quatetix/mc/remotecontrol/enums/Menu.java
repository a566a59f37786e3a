/*
 * Entries of the app's menu, each holding a string resource for its label and one for its icon
 * glyph.
 */
package org.quatetix.mc.remotecontrol.enums;

import org.quatetix.mc.remotecontrol.R;

public enum Menu {
    /**
     * 0 is Android's null resource id, so UNKNOWN has no label or icon to show.
     */
    UNKNOWN(0, 0),
    VIBRATE(R.string.menu_vibrate_effect, R.string.font_vibrate),
    SOUND(R.string.menu_sound_effect, R.string.font_sound),
    ABOUT(R.string.menu_about, R.string.font_about),
    GUIDE(R.string.menu_guide, R.string.font_guide),
    VERSION(R.string.menu_version, R.string.font_version),
    EXIT(R.string.menu_exit, R.string.font_exit),
    ;
    private final int nameResId;
    private final int iconResId;

    Menu(int nameResId, int iconResId) {
        this.nameResId = nameResId;
        this.iconResId = iconResId;
    }

    public int getNameResId() {
        return nameResId;
    }

    public int getIconResId() {
        return iconResId;
    }
}
