/*
 * Talks to an ADB server over a TCP socket to copy files to and from a device. Host requests carry
 * a four-hex-digit length prefix and must be answered with a four-byte OKAY. File transfer then
 * uses sync frames of a four-byte id plus a little-endian 32-bit length. One socket and its two
 * streams are shared by every method, so calls must go connect, switchDevice, enterSyncMode, then
 * pushFile or pullFile, then close, as main does.
 */
package org.quatetix.mc.remotecontrol.adb;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class AdbFileTransfer {

    private static final String ADB_HOST = "192.168.100.145";
    private static final int ADB_PORT = 5037;

    private Socket adbSocket;
    private OutputStream output;
    private InputStream input;

    /**
     * Must run before any other method, since each one uses output, input or adbSocket directly.
     */
    public void connect() throws IOException {
        adbSocket = new Socket(ADB_HOST, ADB_PORT);
        output = adbSocket.getOutputStream();
        input = adbSocket.getInputStream();
    }

    /**
     * The length is the byte count, not the char count, in lowercase hex: "sync:" (5 bytes) goes
     * out as "0005sync:", and "host:transport:emulator-5554" (28 bytes) as
     * "001chost:transport:emulator-5554".
     */
    private void sendAdbCommand(String command) throws IOException {
        byte[] commandBytes = command.getBytes("UTF-8");

        // 格式：4位十六进制长度 + 命令内容
        output.write(String.format("%04x", commandBytes.length).getBytes("UTF-8"));
        output.write(commandBytes);
        output.flush();
    }

    /**
     * Binds this socket to one device; later requests on the socket go to that device.
     */
    public void switchDevice(String deviceId) throws IOException {
        sendAdbCommand("host:transport:" + deviceId);
        checkAdbResponse();
    }

    /**
     * After OKAY the socket speaks only sync frames, so pushFile and pullFile must follow this
     * call.
     */
    public void enterSyncMode() throws IOException {
        sendAdbCommand("sync:");
        checkAdbResponse();
    }

    /**
     * Reads exactly four bytes and throws with them as text when they are not OKAY, for example
     * "FAIL".
     */
    private void checkAdbResponse() throws IOException {
        byte[] response = new byte[4];
        new DataInputStream(input).readFully(response);
        String responseStr = new String(response, "UTF-8");
        if (!"OKAY".equals(responseStr)) {
            throw new IOException("ADB command failed: " + responseStr);
        }
    }

    public void pushFile(String localPath, String remotePath) throws IOException {
        File localFile = new File(localPath);
        FileInputStream fis = new FileInputStream(localFile);
        try {
            // SEND命令格式
            // 1. 发送"SEND"
            // 2. 发送路径和权限
            // 3. 发送文件内容
            // 4. 发送"DONE"和修改时间

            sendSyncMessage("SEND", (remotePath + ",33206").getBytes("UTF-8"));

            // 发送文件内容
            byte[] buffer = new byte[4096];
            int read;
            // Chunks are at most 4096 bytes. Each one is framed as DATA with the chunk as its
            // payload.
            while ((read = fis.read(buffer)) != -1) {
                // 发送数据块
                sendSyncMessage("DATA", Arrays.copyOf(buffer, read));
            }

            // 发送结束标记和修改时间
            // DONE has no payload: the mtime takes the place of the length word.
            int modTime = (int)(System.currentTimeMillis() / 1000);
            output.write("DONE".getBytes("UTF-8"));
            // The timestamp is seconds since the epoch, written little-endian to match the sync
            // length words.
            output.write(ByteBuffer.allocate(4)
                    .order(ByteOrder.LITTLE_ENDIAN)
                    .putInt(modTime)
                    .array());
            output.flush();
        } finally {
            // The local file is closed before the device's reply is read, so the handle is
            // released even when checkSyncResponse throws.
            fis.close();
        }
        checkSyncResponse();
    }

    public void pullFile(String remotePath, String localPath) throws IOException {
        // RECV命令格式
        sendSyncMessage("RECV", remotePath.getBytes("UTF-8"));

        // localPath is created or truncated before any data arrives, so a FAIL or early end of
        // stream leaves an empty or partial file.
        FileOutputStream fos = new FileOutputStream(localPath);
        DataInputStream in = new DataInputStream(input);
        byte[] header = new byte[8];

        // Stops on DONE, and throws on FAIL (with the device's message) or when the stream ends
        // first. Other ids are read past without action.
        try {
            while (true) {
                // 读取数据块头部
                in.readFully(header);

                // Bytes 0 to 3 hold the frame id, and bytes 4 to 7 hold a little-endian payload
                // length.
                String command = new String(header, 0, 4, "UTF-8");
                int length = ByteBuffer.wrap(header, 4, 4)
                        .order(ByteOrder.LITTLE_ENDIAN)
                        .getInt();

                if ("DATA".equals(command)) {
                    byte[] buffer = new byte[length];
                    in.readFully(buffer);
                    fos.write(buffer, 0, length);
                } else if ("DONE".equals(command)) {
                    break;
                } else if ("FAIL".equals(command)) {
                    byte[] message = new byte[length];
                    in.readFully(message);
                    throw new IOException("Sync operation failed: " + new String(message, "UTF-8"));
                }
            }
        } finally {
            fos.close();
        }
    }

    private void sendSyncMessage(String command, byte[] data) throws IOException {
        // 发送命令
        output.write(command.getBytes("UTF-8"));

        // 发送数据长度（4字节）
        ByteBuffer buffer = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN);
        // Length is the payload's byte count; "RECV" with "/sdcard/remote.txt" (18 bytes) sends
        // RECV, then 12 00 00 00, then the path.
        buffer.putInt(data.length);
        output.write(buffer.array());

        // 发送数据
        output.write(data);
        output.flush();
    }

    /**
     * Reads the 8-byte reply: OKAY with a zero length word, or FAIL with its message's length.
     */
    private void checkSyncResponse() throws IOException {
        byte[] response = new byte[8];
        new DataInputStream(input).readFully(response);
        String responseStr = new String(response, 0, 4, "UTF-8");
        if (!"OKAY".equals(responseStr)) {
            throw new IOException("Sync operation failed");
        }
    }

    public void close() throws IOException {
        // Closing the socket also closes output and input; connect must have run first or
        // adbSocket is null.
        adbSocket.close();
    }

    // 使用示例
    public static void main(String[] args) {
        try {
            // Shows the call order the shared socket requires: connect, pick a device, enter sync
            // mode, transfer, then close.
            AdbFileTransfer transfer = new AdbFileTransfer();
            transfer.connect();
            transfer.switchDevice("emulator-5554");
            transfer.enterSyncMode();

            // 推送文件
            transfer.pushFile("local.txt", "/sdcard/remote.txt");

            // 拉取文件
            transfer.pullFile("/sdcard/remote.txt", "downloaded.txt");

            transfer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
