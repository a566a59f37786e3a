/*
 * Holds settings shared by every dialog parameter: full-screen layout, ok and nk callbacks, a pre
 * callback taking the ok flag and an action code, the action code itself and an auto-close time in
 * seconds. The builder methods cast this to the caller's subtype D, so a chain can end in a
 * subclass type; the cast is unchecked, so a wrong D fails only where the result is assigned.
 */
package org.quatetix.mc.remotecontrol.dialog.support;

import org.quatetix.mc.remotecontrol.common.Callback;
import org.quatetix.mc.remotecontrol.common.Callback2;

public class DialogParam {
    /**
     * Full screen unless turned off; RCDialog otherwise wraps content.
     */
    private boolean fullScreen = true;
    private Callback<?> okCallback;
    private Callback<?> nkCallback;
    private Callback2<Boolean, Integer> preCallback;
    private int action;
    private int autoCloseInSecs;

    public <D extends DialogParam> D fullScreen(boolean fs) {
        this.fullScreen = fs;
        return (D) this;
    }

    public <D extends DialogParam> D ok(Callback<D> ok) {
        this.okCallback = ok;
        return (D) this;
    }

    public <D extends DialogParam> D nk(Callback<D> nk) {
        this.nkCallback = nk;
        return (D) this;
    }

    public <D extends DialogParam> D pre(Callback2<Boolean, Integer> pre){
        this.preCallback = pre;
        return (D) this;
    }

    public <D extends DialogParam> D action(int action) {
        this.action = action;
        return (D) this;
    }

    public <D extends DialogParam> D closeInSecs(int secs) {
        this.autoCloseInSecs = secs;
        return (D) this;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public <D> Callback<D> getOkCallback() {
        return (Callback<D>) okCallback;
    }

    public <D> Callback<D> getNkCallback() {
        return (Callback<D>) nkCallback;
    }

    public Callback2<Boolean, Integer> getPreCallback() {
        return preCallback;
    }

    public int getAction() {
        return action;
    }

    public int getAutoCloseInSecs() {
        return autoCloseInSecs;
    }
}
