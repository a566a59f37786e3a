/*
 * Moves files between the host and a device over an ADB sync: stream. pushFile sends SEND, DATA
 * chunks and DONE, then checks the device's reply, all on the calling thread. pullFile sends RECV
 * and returns at once. The reply is parsed by doRecvWriteData, set as the stream's customReader,
 * which writes chunk bytes to the caller's output and may read further messages itself until a
 * chunk ends. PullContext carries the pull's stream, output, buffer and callback, and closes them
 * when the pull succeeds or fails.
 */
package org.quatetix.mc.remotecontrol.adb;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import org.quatetix.mc.remotecontrol.adb.lib.AdbCallback;
import org.quatetix.mc.remotecontrol.adb.lib.AdbConnection;
import org.quatetix.mc.remotecontrol.adb.lib.AdbLog;
import org.quatetix.mc.remotecontrol.adb.lib.AdbProtocol;
import org.quatetix.mc.remotecontrol.adb.lib.AdbStream;
import org.quatetix.mc.remotecontrol.adb.lib.AdbSyncProtocol;
import org.quatetix.mc.remotecontrol.adb.lib.AdbUtils;

public class ADBFile {

    private static final String TAG = "【Agent】";

    private final AdbConnection adbConnection;

    public ADBFile(AdbConnection adbConnection) {
        this.adbConnection = adbConnection;
    }

    /**
     * Blocks until the transfer ends and reports through callable; any I/O error, including a
     * reply other than OKAY, is reported as a failure.
     */
    public void pushFile(InputStream input, String remote, int mode, AdbCallback<String> callable) {
        if (mode <= 0) {
            mode = 0x81B6;
        }
        // The SEND argument is the remote path and the mode joined by a comma, e.g.
        // /sdcard/a.txt,420.
        String sendCmd = remote + "," + mode;
        try (AdbStream stream = adbConnection.open("sync:")) {
            AdbLog.d(TAG, "打开SYNC成功-准备上传文件: localId: %d, remoteId: %d", stream.getLocalId(), stream.getRemoteId());
            stream.write(AdbSyncProtocol.send(sendCmd), true);
            // Chunks are the max payload less the sync header, so a DATA header and a full chunk
            // fit in one ADB message; with 4096 and an 8-byte header, each chunk is 4088 bytes.
            byte[] buffer = new byte[adbConnection.getMaxData() - AdbSyncProtocol.SYNC_CMD_HEADER_LENGTH];
            int readBytes;
            // A short read just sends a smaller DATA chunk; the loop ends only at end of stream.
            while ((readBytes = input.read(buffer)) != -1) {
                stream.write(AdbSyncProtocol.data(buffer, readBytes), true);
            }
            stream.write(AdbSyncProtocol.done(), true);
            // Success is reported once the device answers DONE with OKAY; FAIL carries its reason.
            // The input stream is not closed; the caller owns it.
            String reply = new String(stream.read(), StandardCharsets.UTF_8);
            if (!reply.startsWith("OKAY")) {
                throw new IOException(reply);
            }
            AdbUtils.success(callable, "上传成功");
        } catch (IOException | InterruptedException e) {
            AdbLog.e(TAG, "PUSH.Exception", e);
            AdbUtils.fail(callable);
        }
    }

    /**
     * Returns once RECV is sent; callable is told the outcome later from the reader path, and the
     * output stream is closed when the pull ends.
     */
    public void pullFile(String remote, OutputStream outputStream, AdbCallback<String> callable) {
        AdbStream stream = null;
        try {
            stream = adbConnection.open("sync:");
        } catch (IOException | InterruptedException e) {
            AdbLog.e(TAG, "PULL.Exception", e);
            AdbUtils.close(stream);
            AdbUtils.fail(callable);
            return;
        }
        AdbLog.d(TAG, "打开SYNC成功-准备下载文件: localId: %d, remoteId: %d\n\n", stream.getLocalId(), stream.getRemoteId());

        final PullContext ctx = new PullContext();
        ctx.stream = stream;
        ctx.callback = callable;
        ctx.out = outputStream;
        // A buffer of the max payload size can hold any part of a chunk taken from one message.
        ctx.buffer = new byte[adbConnection.getMaxData()];

        // Set before RECV is written, so the first reply already goes to the parser.
        stream.customReader = (msg, in) -> doRecvWriteData(msg, in, ctx);

        try {
            stream.write(AdbSyncProtocol.recv(remote), true);
        } catch (IOException | InterruptedException e) {
            AdbLog.e(TAG, "PULL.Exception", e);
            // A failed RECV closes both streams and reports failure through the context.
            ctx.fail();
        }

    }


    /**
     * Each WRTE payload opens with a sync id. DONE alone means success. DATA carries a length,
     * then as much of the chunk as fits in this message, optionally followed by a trailing DONE or
     * FAIL, or by the next chunk's DATA header and data.
     */
    private void doRecvWriteData(AdbProtocol.AdbMessage msg, InputStream in, PullContext ctx) {
        try {
            // Only WRTE carries sync data; any other command here ends the pull as failed.
            if (msg.command != AdbProtocol.CMD_WRTE) {
                AdbLog.d(TAG, "非WRITE指令: payloadLength: %d", msg.payloadLength);
                ctx.fail();
                return;
            }

            // Sync ids and lengths are read little-endian.
            ByteBuffer data = ByteBuffer.wrap(msg.payload).order(ByteOrder.LITTLE_ENDIAN);
            int cmd = data.getInt();
            if (!AdbSyncProtocol.isDataCMD(cmd)) {
                if (AdbSyncProtocol.isDoneCMD(cmd)) {
                    ctx.success();
                    AdbLog.d(TAG, "DONE-传输已结束(0)");
                } else {
                    ctx.fail();
                    AdbLog.d(TAG, "非DATA指令: payloadLength: %d", msg.payloadLength);
                }
                return;
            }

            int totalDataLength = data.getInt();

            // A chunk may run past this message: with a length of 10000 and 4088 payload bytes
            // left, 4088 are written now and 5912 are expected in later WRTE messages.
            int readDataBytes = Math.min(totalDataLength, data.remaining());
            if (readDataBytes > 0) {
                data.get(ctx.buffer, 0, readDataBytes);
                ctx.write(ctx.buffer, 0, readDataBytes);
            } else {
                // Covers a zero or negative length, so the count never goes below zero.
                readDataBytes = 0;
            }

            // The chunk ends in this message and the next one's DATA header follows: take what of
            // that chunk is here.
            while (data.remaining() >= AdbSyncProtocol.SYNC_CMD_HEADER_LENGTH && AdbSyncProtocol.isDataCMD(data.getInt(data.position()))) {
                // The finished chunk's size is added to the total before totalDataLength and
                // readDataBytes switch to the new chunk.
                ctx.totalRecvBytes += readDataBytes;
                totalDataLength = data.getInt(data.position() + 4);
                readDataBytes = ctx.takeChunk(data);
            }

            // Bytes left after the last chunk must be a sync id: DONE succeeds, while FAIL or any
            // other id fails, and either way the message is fully handled.
            if (data.hasRemaining()) {
                int doneCmd = data.getInt();
                if (AdbSyncProtocol.isDoneCMD(doneCmd)) {
                    ctx.totalRecvBytes += readDataBytes;
                    ctx.success();
                    AdbLog.d(TAG, "DONE-传输已结束(1): totalDataLength: %d, readDataBytes: %d", totalDataLength, readDataBytes);
                } else if(AdbSyncProtocol.isFailCMD(doneCmd)) {
                    ctx.fail();
                } else {
                    AdbLog.d(TAG, "未知指令: remaining: %d", data.remaining());
                    ctx.fail();
                }
                return;
            }

            // The current chunk is still short, so the next messages are read here straight from
            // in, blocking, until the chunk completes, a trailer arrives or the stream is closed.
            if (totalDataLength - readDataBytes > 0) {
                // The rest of the data arrives in further WRTE messages
                while (true) {
                    AdbProtocol.AdbMessage dataMsg = AdbProtocol.AdbMessage.parseAdbMessage(in);
                    if (dataMsg.command == AdbProtocol.CMD_WRTE) {
                        ctx.stream.sendReady();

                        ByteBuffer bb = ByteBuffer.wrap(dataMsg.payload).order(ByteOrder.LITTLE_ENDIAN);
                        // Only the rest of the current chunk is taken; e.g. 5912 left and a
                        // 4096-byte payload takes 4096 and leaves 1816 for the next message.
                        int bytes = Math.min(totalDataLength - readDataBytes, dataMsg.payloadLength);
                        bb.get(ctx.buffer, 0, bytes);
                        readDataBytes += bytes;

                        ctx.write(ctx.buffer, 0, bytes);

                        // As above: the chunk ends here and the next one begins in this message.
                        while (bb.remaining() >= AdbSyncProtocol.SYNC_CMD_HEADER_LENGTH && AdbSyncProtocol.isDataCMD(bb.getInt(bb.position()))) {
                            ctx.totalRecvBytes += readDataBytes;
                            totalDataLength = bb.getInt(bb.position() + 4);
                            readDataBytes = ctx.takeChunk(bb);
                        }

                        if (bb.hasRemaining()) {
                            int doneCmd = bb.getInt();
                            if (AdbSyncProtocol.isDoneCMD(doneCmd)) {
                                ctx.totalRecvBytes += readDataBytes;
                                ctx.success();
                                AdbLog.d(TAG, "DONE-传输已结束(2): totalDataLength: %d, readDataBytes: %d", totalDataLength, readDataBytes);
                            } else {
                                ctx.fail();
                                AdbLog.d(TAG, "%s-传输已错误(2): totalDataLength: %d, readDataBytes: %d", AdbUtils.getCommandName(doneCmd), totalDataLength, readDataBytes);
                            }
                            break;
                        } else {
                            // Chunk complete with nothing after it: return and let the next
                            // message come through the reader, starting with a new sync id.
                            if (readDataBytes >= totalDataLength) {
                                ctx.totalRecvBytes += readDataBytes;
                                break;
                            }
                        }
                    } else if (dataMsg.command != AdbProtocol.CMD_OKAY) {
                        if (dataMsg.command == AdbProtocol.CMD_CLSE) {
                            ctx.fail();
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            AdbLog.e(TAG, "doRecvData", e);
            ctx.fail();
        }
    }




    /**
     * State for one pull, shared between pullFile and the reader callbacks; totalRecvBytes adds up
     * the sizes of finished chunks.
     */
    private static class PullContext {

        private AdbStream stream;
        private AdbCallback<String> callback;
        private OutputStream out;
        private byte[] buffer;
        private long totalRecvBytes;

        /**
         * Detaches the reader, then closes the caller's output and the sync stream; fail and
         * success both run it before the callback, so the callback sees both closed.
         */
        private void complete() {
            stream.customReader = null;
            AdbUtils.close(out);
            AdbUtils.close(stream);
        }

        private void fail() {
            complete();
            AdbUtils.fail(callback, "下载失败");
        }

        private void success() {
            complete();
            AdbUtils.success(callback, "下载成功");
        }

        /**
         * Takes a DATA header from bb and writes what of its chunk bb holds; returns how much.
         */
        private int takeChunk(ByteBuffer bb) throws IOException {
            // Skips the DATA id, which the caller has already checked.
            bb.getInt();
            // The chunk may be cut off by the end of bb; the returned count lets the caller track
            // how much is still owed.
            int bytes = Math.min(bb.getInt(), bb.remaining());
            bb.get(buffer, 0, bytes);
            write(buffer, 0, bytes);
            return bytes;
        }

        /**
         * A null output is allowed: the bytes are read and dropped.
         */
        private void write(byte[] b, int off, int len) throws IOException {
            OutputStream output = out;
            if (output != null) {
                output.write(b, off, len);
            }
        }
    }

}
