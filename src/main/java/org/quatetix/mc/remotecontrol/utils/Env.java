/*
 * Holds a process-wide debug flag, along with three accessors that each return a fixed string.
 */
package org.quatetix.mc.remotecontrol.utils;

public class Env {

    /**
     * -1 means the flag was never set, and isDebug treats it as false, the same as 0.
     */
    private static int DEBUG = -1;

    public static void setDebug(boolean debug){
        Env.DEBUG = debug ? 1 : 0;
    }

    public static boolean isDebug(){
        return Env.DEBUG == 1;
    }

    public static String get_DEV_API_PREFIX() {
        return "";
    }

    public static String get_DEV_RES_URL() {
        return "";
    }

    public static String get_DEV_SIGN_KEY() {
        return "";
    }
}
