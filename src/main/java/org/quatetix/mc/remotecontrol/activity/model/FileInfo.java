package org.quatetix.mc.remotecontrol.activity.model;

import android.net.Uri;

/**
 * A file the user picked for upload: its content uri, display name and size in bytes.
 */
public class FileInfo {
    private Uri path;
    private String name;
    private long size;

    public Uri getPath() {
        return path;
    }

    public void setPath(Uri path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
