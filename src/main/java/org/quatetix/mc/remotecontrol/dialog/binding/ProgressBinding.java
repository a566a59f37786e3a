/*
 * Holds the views of a progress dialog, looked up by id under a root view group, and fills them
 * from byte counts. create resolves the header and body views, init shows the file name and a zero
 * state, and setProgress is then called with bytes done, total bytes and a start time to update
 * the ring, the percentage, the size text and the average speed.
 */
package org.quatetix.mc.remotecontrol.dialog.binding;

import android.view.ViewGroup;
import android.widget.TextView;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import org.quatetix.mc.remotecontrol.R;
import org.quatetix.mc.remotecontrol.activity.model.FileInfo;
import org.quatetix.mc.remotecontrol.dialog.param.ProgressParam;
import org.quatetix.mc.remotecontrol.utils.Strs;
import org.quatetix.mc.remotecontrol.utils.Views;

public class ProgressBinding {
    public CircularProgressBar progress_bar;
    public TextView upload_percent;
    public TextView file_name;
    public TextView upload_size;
    public TextView upload_speed;
    public TextView btn_upload;

    public TextView bar_title;
    public TextView bar_close;

    /**
     * Must run before init or setProgress, which write into the fields set here; an id missing
     * from the layout leaves its field null.
     */
    public static ProgressBinding create(ViewGroup root) {
        ProgressBinding binding = new ProgressBinding();
        binding.initHeadBar(root);

        binding.file_name = root.findViewById(R.id.file_name);
        binding.progress_bar = root.findViewById(R.id.progress_bar);
        binding.upload_percent = root.findViewById(R.id.upload_percent);
        binding.upload_size = root.findViewById(R.id.upload_size);
        binding.upload_speed = root.findViewById(R.id.upload_speed);
        binding.btn_upload = root.findViewById(R.id.btn_upload);
        return binding;
    }

    private void initHeadBar(ViewGroup view) {
        bar_title = view.findViewById(R.id.bar_title);
        bar_close = view.findViewById(R.id.bar_close);

        Views.setText(bar_title, R.string.title_upload);
    }

    public void init(ProgressParam param) {
        FileInfo file = param.getFile();

        Views.setText(file_name, file.getName());
        this.setProgress(0, file.getSize(), System.currentTimeMillis());
    }

    /**
     * Picks the largest binary unit the size reaches: 1536 gives 1536 / 1024 = 1.5, so "1.5 KB",
     * while 500 stays "500 B".
     */
    private String formatFileSize(long size) {
        if (size >= 1024 * 1024 * 1024) {
            return String.format("%.1f GB", size / 1024.0f / 1024.0f / 1024.0f);
        } else if (size >= 1024 * 1024) {
            return String.format("%.1f MB", size / 1024.0f / 1024.0f);
        } else if (size >= 1024) {
            return String.format("%.1f KB", size / 1024.0f);
        } else {
            return String.format("%d B", size);
        }
    }

    public void setProgress(long progressBytes, long totalBytes, long startTime) {
        // Float division, so a totalBytes of 0 yields NaN or Infinity rather than throwing.
        float percent = ((progressBytes * 1.0f) / totalBytes);

        progress_bar.setProgress(progress_bar.getProgressMax() * percent);

        long usedMillis = System.currentTimeMillis() - startTime;
        // Whole seconds, truncated, so the speed is the average since startTime: 3,000,000 bytes
        // after 2,500 ms gives 2 s and 1,500,000 B/s, shown as "1.4 MB/s".
        long usedSecs = usedMillis / 1000;
        if (usedSecs > 0) {
            long speed = progressBytes / usedSecs;
            Views.setText(upload_speed, Strs.format("%s/s", formatFileSize(speed)));
        } else {
            Views.setText(upload_speed, "0M/s");
        }

        Views.setText(upload_percent, Strs.format("%.1f%%", percent * 100));
        Views.setText(upload_size, formatFileSize(progressBytes) + " / " + formatFileSize(totalBytes));
    }
}
