package org.quatetix.mc.remotecontrol.widget.dpad;

/**
 * Press and release of a DPadMenuView item: position 0..N-1 runs clockwise from the top item, -1
 * is the centre button; pressed is true on press and false on release.
 */
public interface OnMenuTapListener {
    void onTap(int position, boolean pressed);
}
