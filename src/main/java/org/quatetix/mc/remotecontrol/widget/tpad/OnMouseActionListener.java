package org.quatetix.mc.remotecontrol.widget.tpad;

public interface OnMouseActionListener {
    /**
     * The action is TouchPadView.ACTION_DOWN, ACTION_MOVE or ACTION_UP. DOWN always carries zero
     * offsets.
     */
    void onAction(int action,
                  int moveX, // single move x offset
                  int moveY); // single move y offset
}
