/*
 * Downloads one URL to a file on a new background thread and reports start, downloading, finished
 * or failed through the delegate given to create. The data goes first to a ".part" file next to
 * the target. The target is replaced only after the byte count checks out, so a failed download
 * does not leave the target half-written. Every delegate callback runs on the download thread, not
 * the caller's thread.
 */
package com.zaltator.protocol.manager;

import com.zaltator.protocol.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载（固件、安装包），在后台线程里进行，通过 IDownloadDelegate 报告状态与进度。
 */
public class DownloadManager {

    public static final int STATE_START = 0;
    public static final int STATE_DOWNLOADING = 1;
    /** 完成，data 为文件完整路径 */
    public static final int STATE_FINISHED = 2;
    public static final int STATE_FAILED = 3;

    public interface IDownloadDelegate {
        void onDownloadStateChanged(int state, Object data);

        void onDownloadProgressChanged(int progress, long downloadedBytes, long totalBytes);
    }

    private final IDownloadDelegate mDelegate;

    private DownloadManager(IDownloadDelegate delegate) {
        mDelegate = delegate;
    }

    public static DownloadManager create(IDownloadDelegate delegate) {
        return new DownloadManager(delegate);
    }

    /**
     * Returns at once. Each call starts its own thread, so two calls for the same target file
     * would race on the same ".part" file.
     */
    public void downloadFile(final String url, final String dir, final String fileName) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(dir, fileName);
                // STATE_START is reported before any directory or network work, so even a failure
                // to create the directory arrives as START followed by FAILED.
                mDelegate.onDownloadStateChanged(STATE_START, null);
                try {
                    download(url, file);
                    mDelegate.onDownloadStateChanged(STATE_FINISHED, file.getAbsolutePath());
                } catch (IOException e) {
                    Logger.e("下载失败: %s %s", url, e);
                    // On failure the data is the IOException itself, whereas STATE_FINISHED
                    // carries the path string.
                    mDelegate.onDownloadStateChanged(STATE_FAILED, e);
                }
            }
        }, "DownloadManager").start();
    }

    /**
     * Throws IOException for a directory that cannot be created, any status other than 200, a
     * short body, or a failed rename. The caller turns each of these into STATE_FAILED.
     */
    private void download(String url, File file) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("Cannot create " + parent);
        }
        // The sibling ".part" file holds the bytes in progress. The finally block deletes it
        // whatever the outcome.
        File temp = new File(file.getPath() + ".part");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            // Returns -1 when the server sends no length. Progress then stays at 0, and the
            // completeness check below is skipped.
            long total = connection.getContentLengthLong();
            long downloaded = 0;
            int lastProgress = -1;
            mDelegate.onDownloadStateChanged(STATE_DOWNLOADING, null);
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    downloaded += n;
                    // Progress is reported only when the integer percentage changes. For example,
                    // with total 1,000,000 and reads of 8192 bytes, it fires about once per 10,000
                    // bytes, not on every read.
                    int progress = total > 0 ? (int) (downloaded * 100 / total) : 0;
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        mDelegate.onDownloadProgressChanged(progress, downloaded, total);
                    }
                }
            }
            // Catches a connection that closed early without an error, for example 900 of 1000
            // bytes.
            if (total > 0 && downloaded != total) {
                throw new IOException("Incomplete: " + downloaded + "/" + total);
            }
            // Reads as (exists and cannot delete) or cannot rename: an old file that cannot be
            // removed, or a rename that fails, both abort.
            if (file.exists() && !file.delete() || !temp.renameTo(file)) {
                throw new IOException("Cannot write " + file);
            }
        } finally {
            connection.disconnect();
            // After a successful rename the ".part" file no longer exists, so this delete only has
            // an effect on failure paths.
            temp.delete();
        }
    }
}
