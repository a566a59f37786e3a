/*
 * Receives progress as a current amount out of a total amount.
 */
package org.quatetix.mc.remotecontrol.common;

public interface ProgressListener {
    void onProgress(long current, long total);
}
