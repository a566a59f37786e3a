package org.quatetix.mc.remotecontrol.widget.tpad;

public interface OnTouchActionListener {
    /**
     * The action is ACTION_DOWN, ACTION_MOVE or ACTION_UP. Values are truncated toward zero and
     * can go negative or past 100.
     */
    void onAction(int action,
                  int positionX, // offset from touch-down, in percent of width
                  int positionY); // offset from touch-down, in percent of height
}
