/*
 * Helper toolkit for the ADB layer that turns failures into log lines instead of exceptions:
 * factory creation, closing sockets, streams and connections, running tasks and invoking an
 * AdbCallback all catch and log errors. It also converts between 32-bit command ids and
 * 4-character little-endian strings. read drains an AdbStream into one UTF-8 string that it
 * delivers through a callback.
 */
package org.quatetix.mc.remotecontrol.adb.lib;

import java.io.Closeable;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class AdbUtils {
    private static final String TAG = "【ADB】";

    public interface ObjectFactory<T> {
        T create() throws Throwable;
    }

    /**
     * Any Throwable from the factory, Errors included, is logged and turned into a null result, so
     * callers must null-check.
     */
    public static <T> T create(ObjectFactory<T> factory) {
        try {
            return factory.create();
        } catch (Throwable e) {
            AdbLog.e(TAG, "create", e);
        }
        return null;
    }

    public static <T> T createIf(boolean condition, ObjectFactory<T> factory) {
        return condition ? create(factory) : null;
    }

    /**
     * Lazy default: the factory runs only when t is null.
     */
    public static <T> T create(T t, ObjectFactory<T> factory) {
        return t == null ? create(factory) : t;
    }

    /**
     * The close helpers ignore null and log, rather than rethrow, an IOException from close.
     */
    public static void close(Socket socket) {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                AdbLog.e(TAG, e, "close");
            }
        }
    }

    public static void close(AdbStream adbStream) {
        if (adbStream != null) {
            try {
                adbStream.close();
            } catch (IOException e) {
                AdbLog.e(TAG, e, "close");
            }
        }
    }

    public static void close(AdbConnection adbConnection) {
        if (adbConnection != null) {
            try {
                adbConnection.close();
            } catch (IOException e) {
                AdbLog.e(TAG, e, "close");
            }
        }
    }

    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                AdbLog.e(TAG, e, "close");
            }
        }
    }
    public static void run(Runnable runner) {
        if (runner != null) {
            try {
                runner.run();
            } catch (Throwable e) {
                AdbLog.e(TAG, e, "run");
            }
        }
    }

    /**
     * Exceptions thrown by the callback are logged and swallowed, so a throwing listener never
     * propagates into the caller.
     */
    public static <D> void call(AdbCallback<D> callback, boolean result, String message, D data) {
        if (callback != null) {
            try {
                callback.onResult(result, message, data);
            } catch (Throwable e) {
                AdbLog.e(TAG, e, "call");
            }
        }
    }

    public static <D> void call(AdbCallback<D> callback, boolean result) {
        call(callback, result, null, null);
    }

    public static <D> void fail(AdbCallback<D> callback) {
        call(callback, false, null, null);
    }

    public static <D> void fail(AdbCallback<D> callback, String message) {
        call(callback, false, message, null);
    }

    public static <D> void success(AdbCallback<D> callback, String message, D data) {
        call(callback, true, message, data);
    }

    public static <D> void success(AdbCallback<D> callback, D data) {
        success(callback,null, data);
    }

    public static <D> void success(AdbCallback<D> callback) {
        success(callback,null, null);
    }

    /**
     * Splits value into its four bytes, lowest first, one per char; 0x01020304 gives chars 4, 3,
     * 2, 1.
     */
    public static char[] intToCharsLittleEndian(int value) {
        char[] result = new char[4];
        result[0] = (char) (value & 0xFF);        // 最低有效字节 (小端序首位)
        result[1] = (char) ((value >> 8) & 0xFF);
        result[2] = (char) ((value >> 16) & 0xFF);
        result[3] = (char) ((value >> 24) & 0xFF);// 最高有效字节 (小端序末位)
        return result;
    }

    /**
     * Inverse of intToCharsLittleEndian for strings of exactly four chars; each char is masked to
     * its low byte, so chars above 0xFF lose their high bits.
     */
    public static int stringToIntLittleEndian(String input) {
        if (input.length() != 4) {
            throw new IllegalArgumentException("字符串长度必须为4");
        }

        // 解析小端序: 最低有效字节在索引0
        int b0 = input.charAt(0) & 0xFF;         // 最低字节
        int b1 = input.charAt(1) & 0xFF;// 次低字节
        int b2 = input.charAt(2) & 0xFF;// 次高字节
        int b3 = input.charAt(3) & 0xFF;// 最高字节

        // 组合为32位整数 (小端序)
        return b3 << 24 | b2 << 16 | b1 << 8 | b0;
    }

    /**
     * Renders a command id as four characters, lowest byte first, for logs.
     */
    public static String getCommandName(int message) {
        return new String(intToCharsLittleEndian(message));
    }

    /**
     * Reads chunks until read returns null or an empty array, decoding each chunk as UTF-8 and
     * concatenating them. The callback is called exactly once: success with the text, or with null
     * when nothing arrived, and a stream-closed IOException also counts as a normal end. Any other
     * exception reports fail with its message, and a null stream fails at once.
     */
    public static void read(AdbStream in, AdbCallback<String> callback) {
        if (in == null) {
            fail(callback);
            return;
        }
        StringBuilder sb = null;
        try {
            for (;;) {
                byte[] bytes = in.read();
                if (bytes == null || bytes.length <= 0) {
                    success(callback, sb == null ? null : sb.toString());
                    break;
                }
                if (sb == null) {
                    sb = new StringBuilder();
                }
                sb.append(new String(bytes, StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            if (isClosedStreamIOException(e)) {
                success(callback, sb == null ? null : sb.toString());
            } else {
                fail(callback, e.getMessage());
                AdbLog.e(TAG, e, "read");
            }
        }
    }

    /**
     * Matches only the exact message text, the same one AdbSyncProtocol.readSyncCMD throws at end
     * of stream.
     */
    public static boolean isClosedStreamIOException(Throwable e) {
        return e instanceof IOException && "Stream closed".equals(e.getMessage());
    }
}
