/*
 * Ways to enter input: scan, typing and sweep. Each carries only the string resource of its icon
 * glyph.
 */
package org.quatetix.mc.remotecontrol.enums;

import org.quatetix.mc.remotecontrol.R;

public enum InputMethod {
    SCAN(R.string.font_qr_scan),
    INPUT(R.string.font_input),
    SWEEP(R.string.font_switch);

    private final int iconResId;

    private InputMethod(int fontResId) {
        this.iconResId = fontResId;
    }

    public int getIconResId() {
        return iconResId;
    }
}
