/*
 * Builds ADB shell command strings for remote-control actions (key presses, text input, app
 * launch, keyboard switching, memory cleanup, device info) and runs them over one shared
 * AdbConnection. Each command method funnels into execShellCMDInternal, which opens a stream for a
 * "shell:..." destination on ADBExecutors, collects the output and reports it through the
 * AdbCallback. Caller-supplied text is wrapped by shellQuote or shellQuoteWords before it is
 * spliced into a command. Composite queries such as cleanMemory and getDeviceInfo issue each next
 * command from inside the previous callback, so their steps run one after another. After doClose,
 * later commands report "disconnect".
 */
package org.quatetix.mc.remotecontrol.adb;

import android.view.KeyEvent;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.quatetix.mc.remotecontrol.activity.model.DevInfo;
import org.quatetix.mc.remotecontrol.adb.lib.AdbCallback;
import org.quatetix.mc.remotecontrol.adb.lib.AdbConnection;
import org.quatetix.mc.remotecontrol.adb.lib.AdbLog;
import org.quatetix.mc.remotecontrol.adb.lib.AdbStream;
import org.quatetix.mc.remotecontrol.adb.lib.AdbUtils;
import org.quatetix.mc.remotecontrol.enums.ConnectType;
import org.quatetix.mc.remotecontrol.utils.Logs;
import org.quatetix.mc.remotecontrol.utils.Strs;

/** adb命令集合 */
public class AdbCommand {

    private static final String TAG = "【Agent】";

    /**
     * Shared by every command; set to null by doClose, after which open throws inside its try and
     * yields null.
     */
    private AdbConnection adbConnection;

    public AdbCommand(AdbConnection adbConnection) {
        this.adbConnection = adbConnection;
    }

    /**
     * True both after doClose (field null) and when the connection reports itself closed.
     */
    public boolean isSocketClosed() {
        return adbConnection == null || adbConnection.isClosed();
    }

    /**
     * Nulls the field after closing, so a later open fails inside its catch and the command
     * reports "disconnect".
     */
    public void doClose() {
        AdbUtils.close(adbConnection);
        adbConnection = null;
    }

    /**
     * Any Throwable, including the NullPointerException raised once the connection is null, is
     * logged and turned into a null return that execShellCMDInternal treats as a lost connection.
     */
    private AdbStream open(String destination) {
        try {
            return adbConnection.open(destination);
        } catch (Throwable e) {
            Logs.error(e, TAG, "open %s", destination);
            return null;
        }
    }

    /**
     * shellCmd is the full stream destination, so callers include the "shell:" prefix themselves.
     */
    public void execShellCMD(String shellCmd, AdbCallback<String> callable) {
        execShellCMDInternal(shellCmd, callable);
    }

    /** 将参数包装为单个shell单引号字面量 */
    private static String shellQuote(String arg) {
        // Wraps the value in single quotes and turns each embedded quote into '\'' (close, escaped
        // quote, reopen), so it's becomes 'it'\''s'. A null argument becomes the four characters
        // null.
        return "'" + String.valueOf(arg).replace("'", "'\\''") + "'";
    }

    /** 按空白拆分并逐个包装为shell字面量 */
    private static String shellQuoteWords(String words) {
        // Trimming first and skipping empty pieces keep blank input from producing empty '' words;
        // "a.b  c.d" becomes 'a.b' 'c.d', and "" becomes an empty string.
        StringBuilder sb = new StringBuilder();
        for (String word : String.valueOf(words).trim().split("\\s+")) {
            if (word.isEmpty()) continue;
            if (sb.length() > 0) sb.append(' ');
            sb.append(shellQuote(word));
        }
        return sb.toString();
    }

    /**
     * The work runs on ADBExecutors, so this returns at once and the callback fires later, on that
     * executor's thread rather than the caller's.
     */
    private void execShellCMDInternal(String shellCmd, AdbCallback<String> callable) {
        ADBExecutors.execute(() -> {
            AdbStream stream = null;
            final StringBuilder result = new StringBuilder();
            try {
                // A null stream means open failed; the connection is closed so later checks see it
                // as gone, and the caller gets "disconnect".
                stream = open(shellCmd);
                if (stream == null) {
                    AdbUtils.close(adbConnection);
                    AdbUtils.fail(callable, "disconnect");
                    return;
                }
                byte[] bytes;
                // Reads chunk by chunk and appends each decoded chunk until the stream reports
                // closed; the chunk read just before the close is still appended.
                for (; ; ) {
                    bytes = stream.read();
                    result.append(new String(bytes, StandardCharsets.UTF_8));
                    if (stream.isClosed()) break;
                }
                AdbUtils.success(callable, result.toString());
            } catch (IOException e) {
                // An IOException that AdbUtils classifies as a closed stream still counts as
                // success, handing back the message and the output gathered so far.
                if (AdbUtils.isClosedStreamIOException(e)) {
                    AdbUtils.success(callable, e.getMessage(), result.toString());
                } else {
                    AdbUtils.fail(callable, e.getMessage());
                    AdbLog.e(TAG, e, "execShellCMD: %s", shellCmd);
                }
            } catch (Throwable e) {
                AdbLog.e(TAG, e, "execShellCMD: %s", shellCmd);
                AdbUtils.fail(callable, e.getMessage());
            } finally {
                // Runs on every path, including the early disconnect return, where stream is still
                // null.
                AdbUtils.close(stream);
            }
        });
    }

    /**
     * 启动指定的应用
     *
     * @param appUrl 应用路径或包名；含'/'时按组件名启动，否则以LAUNCHER方式按包名启动
     * @param callable 回调
     */
    public void startApp(String appUrl, AdbCallback<String> callable) {
        // A '/' marks a component name such as pkg/.Activity, started directly; a bare package is
        // launched through the MAIN/LAUNCHER intent. appUrl must be non-null because indexOf is
        // called on it.
        if (appUrl.indexOf('/') != -1) {
            execShellCMD(String.format("shell:am start %s", shellQuote(appUrl)), callable);
        } else {
            execShellCMD(String.format("shell:am start -a android.intent.action.MAIN -c android.intent.category.LAUNCHER %s", shellQuote(appUrl)), callable);
        }
    }

    public void pushKeyEvent(int keyEvent, AdbCallback<String> callable) {
        // The integer key code is inserted as is; no quoting is needed for a number.
        execShellCMD(String.format("shell:input keyevent %s", keyEvent), callable);
    }

    public void inputText(String text, AdbCallback<String> callable) {
        execShellCMD(String.format("shell:input text %s", shellQuote(text)), callable);
    }

    public void getDefaultKeyboard(AdbCallback<String> callable) {
        execShellCMD("shell:settings get secure default_input_method", callable);
    }

    public void switch2ADBKeyboard(AdbCallback<String> callable) {
        switchKeyboard("com.android.adbkeyboard/.AdbIME", callable);
    }

    public void switchKeyboard(String ime, AdbCallback<String> callable) {
        execShellCMD("shell:ime set " + shellQuote(ime), callable);
    }

    /**
     * 发送广播，ADBKeyboard支持替代输入法。发送字符串广播
     */
    public void inputTextWithADBKeyboard(String text, AdbCallback<String> callable) {
        execShellCMD(String.format("shell:am broadcast -a ADB_INPUT_TEXT --es msg %s", shellQuote(text)), callable);
    }

    public void installApk(String apkPath, AdbCallback<String> callable) {
        execShellCMD(String.format("shell:pm install %s", shellQuote(apkPath)), callable);
    }

    public void openWebUrl(String webUrl, AdbCallback<String> callable) {
        execShellCMD(String.format("shell:am start -a android.intent.action.VIEW -d %s", shellQuote(webUrl)), callable);
    }

    /** 长按按键 */
    private void pushLongPressKeyEvent(int keyEvent, AdbCallback<String> callable) {
        // Same as pushKeyEvent but adds --longpress so the device treats it as a held key.
        execShellCMD(String.format("shell:input keyevent --longpress %s ", keyEvent), callable);
    }

    /** 上、下、左、右键 */
    public void pressUp(AdbCallback<String> callable) {
        pushKeyEvent(KeyEvent.KEYCODE_DPAD_UP, callable);
    }

    public void pressDown(AdbCallback<String> callable) {
        pushKeyEvent(KeyEvent.KEYCODE_DPAD_DOWN, callable);
    }

    public void pressLeft(AdbCallback<String> callable) {
        pushKeyEvent(KeyEvent.KEYCODE_DPAD_LEFT, callable);
    }

    public void pressRight(AdbCallback<String> callable) {
        pushKeyEvent(KeyEvent.KEYCODE_DPAD_RIGHT, callable);
    }

    /** 确认键 */
    public void pressOk(AdbCallback<String> callable, boolean longPress) {
        if (longPress) {
            pushLongPressKeyEvent(KeyEvent.KEYCODE_DPAD_CENTER, callable);
        } else {
            pushKeyEvent(KeyEvent.KEYCODE_DPAD_CENTER, callable);
        }
    }

    /** 返回键 */
    public void pressBack(AdbCallback<String> callable) {
        pushKeyEvent(KeyEvent.KEYCODE_BACK, callable);
    }

    public void turnUpVolume(AdbCallback<String> callable) {
        pushKeyEvent(KeyEvent.KEYCODE_VOLUME_UP, callable);
    }

    public void turnDownVolume(AdbCallback<String> callable) {
        pushKeyEvent(KeyEvent.KEYCODE_VOLUME_DOWN, callable);
    }

    /** 主页键 */
    public void pressHome(AdbCallback<String> callable) {
        pushKeyEvent(KeyEvent.KEYCODE_HOME, callable);
    }

    /** 菜单键 */
    public void pressMenu(AdbCallback<String> callable) {
        pushKeyEvent(KeyEvent.KEYCODE_MENU, callable);
    }

    /** 静音键 */
    public void pressMute(AdbCallback<String> callable) {
        pushKeyEvent(KeyEvent.KEYCODE_VOLUME_MUTE, callable);
    }

    /**
     * 音量+
     */
    public void pressVolumeUp(AdbCallback<String> callable) {
        pushKeyEvent(KeyEvent.KEYCODE_VOLUME_UP, callable);
    }

    public void pressVolumeDown(AdbCallback<String> callable) {
        pushKeyEvent(KeyEvent.KEYCODE_VOLUME_DOWN, callable);
    }

    /** Tv键 */
    public void pressTv(AdbCallback<String> callable) {
        pushKeyEvent(KeyEvent.KEYCODE_TV, callable);
    }

    /** 删除键 */
    public void pressDel(AdbCallback<String> callable) {
        pushKeyEvent(KeyEvent.KEYCODE_DEL, callable);
    }

    /** 回车键 */
    public void pressEnter(AdbCallback<String> callable) {
        pushKeyEvent(KeyEvent.KEYCODE_ENTER, callable);
    }

    /** 电源键 */
    public void pressPower(AdbCallback<String> callable) {
        // Sends KEYCODE_TV_POWER, not KEYCODE_POWER.
        pushKeyEvent(KeyEvent.KEYCODE_TV_POWER, callable);
    }

    /** 播放/暂停 */
    public void pressMediaPlayPause(AdbCallback<String> callable) {
        pushKeyEvent(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, callable);
    }

    /** 快进 */
    public void pressMediaFastForward(AdbCallback<String> callable) {
        pushKeyEvent(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD, callable);
    }

    /** 后退 */
    public void pressMediaRewind(AdbCallback<String> callable) {
        pushKeyEvent(KeyEvent.KEYCODE_MEDIA_REWIND, callable);
    }

    /** 下一个 */
    public void pressMediaNext(AdbCallback<String> callable) {
        pushKeyEvent(KeyEvent.KEYCODE_MEDIA_NEXT, callable);
    }

    /** 上一个 */
    public void pressMediaPrev(AdbCallback<String> callable) {
        pushKeyEvent(KeyEvent.KEYCODE_MEDIA_PREVIOUS, callable);
    }

    /** 0-9按键 */
    public void pressNum(int num, AdbCallback<String> callable) {
        // Relies on KEYCODE_0 through KEYCODE_9 being consecutive, so num 5 gives KEYCODE_5; num
        // is expected to lie in 0 to 9.
        pushKeyEvent(KeyEvent.KEYCODE_0 + num, callable);
    }

    /** 查询可用内存 */
    public void getMemAvailable(AdbCallback<Long> callable) {
        execShellCMD("shell:grep MemAvailable /proc/meminfo",
                (ok, error, result) -> {
                    if (ok) {
                        // Expects a line like "MemAvailable:   123456 kB"; without a colon at
                        // index above 0, success is reported with a null value.
                        int index = result.indexOf(':');
                        if (index > 0) {
                            String amount = result.substring(index + 1).trim();
                            long value = 1;
                            // For "123456 kB" the space sits at 6, the unit is "kB" and the
                            // multiplier 1024, giving 123456 * 1024 = 126418944 bytes. An
                            // unrecognised unit leaves the multiplier at 1.
                            int spaceIndex = amount.indexOf(' ');
                            if (spaceIndex > 0) {
                                String unit = amount.substring(spaceIndex + 1
                                ).trim();
                                amount = amount.substring(0, spaceIndex);
                                if ("kB".equalsIgnoreCase(unit) || "K"
                                        .equalsIgnoreCase(unit)) {
                                    value = 1024;
                                } else if ("mB".equalsIgnoreCase(unit)
                                        || "M".equalsIgnoreCase(unit)) {
                                    value = 1024 * 1024;
                                } else if ("gB".equalsIgnoreCase(unit)
                                        || "G".equalsIgnoreCase(unit)) {
                                    value = 1024 * 1024 * 1024;
                                }
                            } else {
                                // A bare number without a unit is taken as kilobytes.
                                value = 1024;
                            }
                            AdbUtils.success(callable, result, Long.parseLong(amount) * value);
                        } else {
                            AdbUtils.success(callable, result, null);
                        }
                    } else {
                        AdbUtils.fail(callable);
                    }
                });
    }

    /** 查询三方应用包名 */
    public void getPackages(AdbCallback<String[]> callable) {
        execShellCMD("shell:pm list packages -3 | cut -d':' -f2",
                (ok, error, result) -> {
                    if (ok) {
                        // String.split drops trailing empty strings, so a final newline adds no
                        // empty package name.
                        AdbUtils.success(callable, result, result.split("\n"));
                    } else {
                        AdbUtils.fail(callable);
                    }
                });
    }

    /** 杀三方应用 */
    public void forceStop(String pkg, AdbCallback<String> callable) {
        // Each whitespace-separated package is quoted separately and force-stopped in one shell
        // loop, so a single stream serves the whole list.
        execShellCMD("shell:for pkg in " + shellQuoteWords(pkg) + "; do am force-stop \"$pkg\"; " +
                        "done",
                (ok, error, result) -> {
                    if (ok) {
                        // The command's output is passed through unchanged; a failure is reported
                        // without its error text.
                        AdbUtils.success(callable, result);
                    } else {
                        AdbUtils.fail(callable);
                    }
                });
    }

    /** 清空系统内存 */
    public void dropCaches(AdbCallback<String> callable) {
        execShellCMD("shell:su -c 'echo 3 > /proc/sys/vm/drop_caches'",
                (ok, error, result) -> {
                    if (ok) {
                        AdbUtils.success(callable, result);
                    } else {
                        AdbUtils.fail(callable);
                    }
                });
    }

    /** 清理内存，返回清理的大小 */
    public void cleanMemory(AdbCallback<Long> callable) {
        // Order matters: memory is measured, third-party apps are stopped, caches dropped, then
        // memory measured again; the reported value is after minus before in bytes, so 100 MB
        // before and 150 MB after yield 50 MB.
        getMemAvailable((ok, error, before) -> {
            if (ok) {
                getPackages((ok1, error1, packages) -> {
                    if (ok1) {
                        // String.join turns the package array into the space-separated list that
                        // shellQuoteWords splits again.
                        forceStop(String.join(" ", packages),
                                (ok2, error2, result2) -> {
                                    // The results of forceStop and dropCaches are ignored; the
                                    // chain continues to the second measurement even when they
                                    // fail.
                                    dropCaches((ok3, error3, result3) -> {
                                        getMemAvailable((ok4, error4,
                                                         after) -> {
                                            if (ok4) {
                                                AdbUtils.success(callable, null, after - before);
                                            } else {
                                                AdbUtils.fail(callable);
                                            }
                                        });
                                    });
                                });
                    } else {
                        AdbUtils.fail(callable);
                    }
                });
            } else {
                AdbUtils.fail(callable);
            }
        });
    }

    /**
     * 查询设备信息
     */
    public void getDeviceInfo(AdbCallback<DevInfo> callable) {
        // A single DevInfo is filled and handed to the callback only after both getprop calls
        // finish.
        DevInfo devInfo = new DevInfo();
        devInfo.setType(ConnectType.ADB);
        execShellCMD("shell:getprop ro.product.manufacturer",
                (ok,
                 error,
                 man) -> {
                    // The model query is issued from inside the manufacturer callback, so it
                    // always runs after the first query and runs even when that query failed.
                    execShellCMD("shell:getprop ro.product.model",
                            (ok1,
                             error1,
                             model) -> {
                                // Fails only when both queries failed, passing the model query's
                                // error; one success is enough to build a name.
                                if (!ok && !ok1) {
                                    AdbUtils.fail(callable, error1);
                                } else {
                                    // A null side becomes an empty string, and the two parts are
                                    // joined by a single space.
                                    devInfo.setName(Strs.trim(man == null ? "" : man) + " " + Strs.trim(model == null ?
                                            "" : model));
                                    AdbUtils.success(callable, devInfo);
                                }
                            });
                });
    }
}
