/*
 * Reads and writes whole files as text in a given charset and deletes files, reporting failure as
 * a null or false result instead of throwing. readUTF8String and writeUTF8String fix the charset
 * to UTF-8 and delegate to readString and writeString, and caught exceptions go to Logs.error.
 */
package org.quatetix.mc.remotecontrol.utils;

import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class Files {
    private static final String TAG = "【File】";

    public static String readUTF8String(File file) {
        return readString(file, StandardCharsets.UTF_8);
    }

    /**
     * Returns null when file is null or missing, or when reading or decoding throws; an existing
     * empty file gives "" rather than null.
     */
    public static String readString(File file, Charset charset) {
        if (file != null && file.exists()) {
            // The buffer is presized to the file length, but the loop copies until read returns
            // -1, so the bytes actually read decide the result.
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream((int) file.length());
            try (FileInputStream fileInputStream = new FileInputStream(file)) {
                byte[] buf = new byte[1024];
                int size;
                while ((size = fileInputStream.read(buf)) != -1) {
                    byteArrayOutputStream.write(buf, 0, size);
                }

                if (byteArrayOutputStream.size() == 0) {
                    return "";
                }

                // ByteArrayOutputStream.toString(Charset) exists only from API 33; older releases
                // take the charset name instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    return byteArrayOutputStream.toString(charset);
                } else {
                    return byteArrayOutputStream.toString(charset.name());
                }
            } catch (Exception e) {
                Logs.error(e, TAG, "readUTF8String");
            }
        }
        return null;
    }

    public static boolean writeUTF8String(File file, String text) {
        return writeString(file, text, StandardCharsets.UTF_8);
    }

    public static boolean writeString(File file, String text, Charset charset) {
        if (file == null) return false;
        // Opening the stream creates the file or truncates an existing one before text is checked.
        try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
            // 空内容只清空文件，并返回 false
            if (text == null || text.isEmpty()) {
                return false;
            }
            fileOutputStream.write(text.getBytes(charset));
            return true;
        } catch (Exception e) {
            Logs.error(e, TAG, "writeUTF8String");
        }
        return false;
    }

    /**
     * True only when the file existed and File.delete succeeded; a null file, a missing file or
     * any Throwable gives false.
     */
    public static boolean delete(File file) {
        try {
            if (file != null && file.exists()) {
                return file.delete();
            }
        } catch (Throwable ignored) {
        }
        return false;
    }
}
