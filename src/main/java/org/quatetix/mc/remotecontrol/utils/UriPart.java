/*
 * A multipart body part named "file" that streams a content URI into an async HTTP sink. Its
 * declared length is the file size, and its headers carry an octet-stream content type and the
 * file name. When write opens the stream, pump registers a writable callback that reads buffers
 * until the sink stops accepting them. It resumes each time the sink becomes writable again and
 * reports progress after each write. The transfer ends at end of stream, at the declared size, or
 * on an error, and the outcome is reported once to the caller's callback.
 */
package org.quatetix.mc.remotecontrol.utils;

import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.DataSink;
import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.callback.WritableCallback;
import com.koushikdutta.async.http.BasicNameValuePair;
import com.koushikdutta.async.http.NameValuePair;
import com.koushikdutta.async.http.body.Part;
import com.koushikdutta.async.util.Allocator;
import com.koushikdutta.async.util.StreamUtility;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.quatetix.mc.remotecontrol.RCApplication;
import org.quatetix.mc.remotecontrol.activity.model.FileInfo;
import org.quatetix.mc.remotecontrol.common.ProgressListener;

public class UriPart extends Part {
    private static final String TAG = "【UriPart】";

    private final FileInfo file;
    private ProgressListener listener;

    public UriPart(FileInfo file, ProgressListener listener) {
        // The length passed here comes from the file size, which also caps how many bytes pump
        // will read.
        super("file", file.getSize(), getHeaders(file));
        this.file = file;
        this.listener = listener;
    }

    @Override
    public String toString() {
        return file == null || file.getName() == null ? "" : file.getName();
    }

    @Override
    public void write(DataSink sink, CompletedCallback callback) {
        try {
            // pump closes the stream once the transfer ends; it goes on after write returns.
            InputStream is = RCApplication.getAppContext().getContentResolver().openInputStream(file.getPath());
            pump(is, file.getSize(), sink, callback);
        } catch (Exception e) {
            // If the stream cannot be opened, the failure is reported at once and no data is
            // written.
            callback.onCompleted(e);
        }
    }

    private static List<NameValuePair> getHeaders(FileInfo file) {
        List<NameValuePair> headers = new ArrayList<>();
        headers.add(new BasicNameValuePair("Content-Type", "application/octet-stream"));
        headers.add(new BasicNameValuePair("filename", file.getName()));
        return headers;
    }

    private void pump(final InputStream is, final long max, final DataSink ds, final CompletedCallback callback) {
        // The caller is told only once, whether completion comes from the pump loop or from the
        // sink's closed callback.
        final CompletedCallback cb = new CompletedCallback() {
            boolean reported;

            @Override
            public void onCompleted(Exception ex) {
                if (reported)
                    return;
                reported = true;
                callback.onCompleted(ex);
            }
        };
        WritableCallback wc = new WritableCallback() {
            // The minimum allocation is the file size, capped at 1 MiB; for a 3,000,000-byte file
            // it is 1,048,576.
            final Allocator a = new Allocator().setMinAlloc((int) Math.min(1024 * 1024, max));
            final ByteBufferList pending = new ByteBufferList();
            int totalRead = 0;

            // Callbacks are detached before completion is reported, so the sink cannot call back
            // into this pump afterwards; the buffers are recycled and the stream is closed.
            private void cleanup() {
                ds.setClosedCallback(null);
                ds.setWriteableCallback(null);
                pending.recycle();
                StreamUtility.closeQuietly(is);
            }

            @Override
            public void onWriteable() {
                try {
                    do {
                        if (!pending.hasRemaining()) {
                            ByteBuffer b = a.allocate();
                            // Never reads past the declared size: with 100 bytes left and a 1 MiB
                            // buffer, only 100 bytes are requested.
                            long read = Math.min(max - totalRead, b.capacity());
                            int found = is.read(b.array(), 0, (int) read);
                            if (found == -1 || totalRead == max) {
                                cleanup();
                                cb.onCompleted(null);
                                return;
                            }
                            // Reports the number of bytes actually used, which the allocator takes
                            // into account when sizing later buffers.
                            a.track(found);
                            totalRead += found;
                            b.position(0);
                            b.limit(found);
                            pending.add(b);
                        }

                        ds.write(pending);
                        onProgressChanged(totalRead);
                    } while (!pending.hasRemaining());
                } catch (Exception e) {
                    cleanup();
                    cb.onCompleted(e);
                }
            }
        };
        // Both callbacks are set before the first write, so a close during that write still
        // reaches the caller.
        ds.setWriteableCallback(wc);
        ds.setClosedCallback(cb);
        // Starts the first write right away instead of waiting for the sink to signal that it is
        // writable.
        wc.onWriteable();
    }

    private void onProgressChanged(int progress) {
        try {
            if (listener != null) {
                // Progress is the running total of bytes read against the file size; a listener
                // exception is logged and does not stop the transfer.
                listener.onProgress(progress, this.file.getSize());
            }
        } catch (Throwable e) {
            Logs.error(e, TAG, "onProgressChanged");
        }
    }

}
