/*
 * Console logger for the ADB layer: each overload of e and d writes the tag and message to
 * standard output with printf, and the throwable variants append the text Strs.getStackTrace
 * builds for the exception. The e and d levels print the same way; nothing is filtered, buffered
 * or sent elsewhere.
 */
package org.quatetix.mc.remotecontrol.adb.lib;

import org.quatetix.mc.remotecontrol.utils.Strs;

public class AdbLog {
    public static void e(String tag, String msg) {
        System.out.printf("%s %s\n", tag, msg);
    }
    public static void e(String tag, String msg, Throwable throwable) {
        System.out.printf("%s %s: %s", tag, msg, Strs.getStackTrace(throwable));
    }
    public static void e(String tag, Throwable throwable, String msg) {
        System.out.printf("%s %s: %s", tag, msg, Strs.getStackTrace(throwable));
    }
    public static void e(String tag, Throwable throwable, String format, Object... args) {
        System.out.printf("%s %s\n%s", tag, String.format(format, args), Strs.getStackTrace(throwable));
    }
    public static void d(String tag, String msg) {
        System.out.printf("%s %s\n", tag, msg);
    }
    public static void d(String tag, String format, Object... args) {
        System.out.printf("%s %s%n", tag, Strs.format(format, args));
    }

    /**
     * Logs only CNXN and CLSE replies, showing the peer's maxData from arg1 for CNXN; any other
     * command prints nothing.
     */
    public static void print(AdbProtocol.AdbMessage msg) {
        if (msg.command == AdbProtocol.CMD_CNXN) {
            System.out.printf("【应答】 cmd: CNXN, maxData: %d\n", msg.arg1);
        } else if (msg.command == AdbProtocol.CMD_CLSE) {
            System.out.println("【应答】 cmd: CLSE");
        }
    }
}
