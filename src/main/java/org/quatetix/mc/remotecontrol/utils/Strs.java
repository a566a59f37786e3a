/*
 * Small static string helpers used across the app: null-tolerant trimming, length and blank
 * checks, a single-placeholder substitution, "; "-joined lists, MD5 as lowercase hex, URL encoding
 * and Base64. The methods are stateless and independent, except that md5 builds on bytesToHex, the
 * single-character isNumber builds on isNumber(char), and oneNotBlank builds on isNotBlank. Most
 * of them turn null or empty input into null, "" or false rather than throwing.
 */
package org.quatetix.mc.remotecontrol.utils;

import android.os.ParcelUuid;
import android.util.Base64;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;

public class Strs {
    private static final String TAG = "【Str】";
    public static final char[] HEX_CHARS = {
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
    };

    /* ------------------------------------------------------ [常用方法] -------------------------------------------------------*/
    public static String trim(String val) {
        return val == null ? null : val.trim();
    }

    public static int length(String val) {
        return val == null ? 0 : val.length();
    }

    public static String oneNotBlank(String val, String def) {
        return isNotBlank(val) ? val : def;
    }

    /**
     * A null or zero-length sequence counts as blank; otherwise it is blank only when every
     * character is whitespace.
     */
    public static boolean isBlank(CharSequence cs) {
        int len = cs == null ? 0 : cs.length();
        for (int i = 0; i < len; i++) {
            if (!Character.isWhitespace(cs.charAt(i)))
                return false;
        }
        return true;
    }

    public static boolean isNotBlank(CharSequence cs) {
        int len = cs == null ? 0 : cs.length();
        for (int i = 0; i < len; i++) {
            if (!Character.isWhitespace(cs.charAt(i)))
                return true;
        }
        return false;
    }

    /**
     * True only for a single digit character: "7" passes, while "42" and " 7" fail.
     */
    public static boolean isNumber(String val) {
        return !isBlank(val) && val.length() == 1 && isNumber(val.charAt(0));
    }

    /**
     * Compares target with the characters that follow the last separator, so ("a.b.json", '.',
     * "json") is true; a null argument or a missing separator gives false.
     */
    public static boolean lastEquals(String source, char separator, String target) {
        int index = source != null && target != null ? source.lastIndexOf(separator) : -1;
        return index != -1 && source.regionMatches(index + 1, target, 0, target.length());
    }

    /**
     * Only the first '%' is looked at, and it is replaced together with the letter after it when
     * that letter is one of s, d, f, c, b, o or x in either case. So ("id=%d", "7") gives "id=7",
     * while "100% %s" comes back unchanged because the first '%' is followed by a space.
     */
    public static String replaceVar(String val, String replace) {
        if (val != null) {
            int pos = val.indexOf('%');
            if (pos != -1 && pos < (val.length() - 1)) {
                char code = Character.toLowerCase(val.charAt(pos + 1));
                if (code == 's' || code == 'd' || code == 'f' || code == 'c' || code == 'b' || code == 'o' || code == 'x') {
                    val = (pos == 0 ? new StringBuilder() : new StringBuilder().append(val, 0, pos))
                            .append(replace)
                            .append(val.substring(pos + 2)).toString();
                }
            }
        }
        return val;
    }

    /**
     * 获取异常信息，当 e 为 null 时，返回 null，此可用于判断是否有异常
     */
    public static String getStackTrace(Throwable e) {
        if (e == null) return null;
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    public static String format(String format, Object... args) {
        return String.format(format, args);
    }

    public static String def(String val) {
        return val == null ? "" : val.trim();
    }

    public static String join(ParcelUuid[] uuids) {
        if (uuids == null || uuids.length == 0)
            return null;

        // The capacity reserves 64 characters per UUID plus 2 for each "; " separator.
        StringBuilder sb = new StringBuilder(uuids.length * 64 + uuids.length * 2);
        for (ParcelUuid uuid : uuids) {
            sb.append(uuid.toString()).append("; ");
        }
        sb.setLength(sb.length() - 2); // 剔除 "; "
        return sb.toString();
    }

    public static String joinUUIDs(List<ParcelUuid> uuids) {
        if (uuids == null || uuids.isEmpty())
            return null;

        StringBuilder sb = new StringBuilder(uuids.size() * 64 + uuids.size() * 2);
        for (ParcelUuid uuid : uuids) {
            sb.append(uuid.toString()).append("; ");
        }
        sb.setLength(sb.length() - 2); // 剔除 "; "
        return sb.toString();
    }

    /**
     * 将字符串数组连接成字符串
     *
     * @param values 待连接的字符串数组
     * @return 返回空说明 values 为空
     */
    public static String join(String[] values) {
        if (values == null)
            return null;

        if (values.length == 0)
            return "";

        // A single element is returned as it is, even when it is null; with two or more, a null
        // element is appended as the text "null".
        if (values.length == 1)
            return values[0];

        StringBuilder sb = new StringBuilder(values.length * 64);
        for (String value : values)
            sb.append(value).append("; ");
        sb.setLength(sb.length() - 2);
        return sb.toString();
    }

    /**
     * 直接对字符串进行 md5 计算并转为字符串
     */
    public static String md5(String raw) {
        // Null or empty input gives "", the same result as a digest failure, so "" never means the
        // digest of anything.
        return raw == null || raw.isEmpty() ? "" : md5(raw.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Any exception from MessageDigest is swallowed and turned into "".
     */
    public static String md5(byte[] raw) {
        if (raw == null || raw.length == 0) {
            return "";
        }

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return bytesToHex(md.digest(raw));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 将字节数组转为十六进制字符串，小写
     *
     * @param bytes 字节数组
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // Masking gives 0..255, so a byte of -1 becomes 255, which the next two lines map to
            // "ff".
            int v = bytes[j] & 0xFF; // 将字节转换为无符号整数
            hexChars[j * 2] = HEX_CHARS[v >>> 4]; // 获取高 4 位
            hexChars[j * 2 + 1] = HEX_CHARS[v & 0x0F]; // 获取低 4 位
        }
        return new String(hexChars);
    }

    /* ------------------------------------ [CODE] ------------------------------------ */
    public static String encode(String val) {
        try {
            // If encoding throws, the original unencoded value is returned instead.
            val = null == val ? "" : URLEncoder.encode(val, "UTF-8");
        } catch (Throwable ignored) {
        }
        return val;
    }

    /* ------------------------------------ [BASE64] ------------------------------------ */
    public static String toBase64(byte[] bytes) {
        try {
            // NO_WRAP keeps the output on one line; null or empty input gives "", and only a
            // failure gives null.
            return bytes == null || bytes.length == 0 ? "" : Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (Throwable e) {
            Logs.error(e, TAG, "toBase64");
        }
        return null;
    }

    public static byte[] fmBase64(String val) {
        try {
            // Null or empty input gives null, which is also what a decode failure returns after
            // logging.
            return val == null || val.isEmpty() ? null : Base64.decode(val, Base64.NO_WRAP);
        } catch (Throwable e) {
            Logs.error(e, TAG, "toBase64Bytes");
        }
        return null;
    }

    // #################################### tool ####################################
    public static boolean isNumber(char o) {
        return (o >= '0' && o <= '9');
    }
}
