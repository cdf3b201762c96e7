/*
 * Keeps one process-wide instance whose log file is named by its creation time in milliseconds;
 * start launches logcat for this process only, into that file.
 */
package com.zaltator.app.utils;

import android.content.Context;

import java.io.File;
import java.io.IOException;

/**
 * 把本进程的logcat输出写入文件（只在可记录日志的产品中启用）。
 */
public class LogCatHelper {
    private static LogCatHelper instance;
    private final File mLogFile;
    private Process mProcess;

    private LogCatHelper(Context context, String dir) {
        // A null dir means a "logcat" folder under the app's external files directory.
        File folder = dir == null ? new File(context.getExternalFilesDir(null), "logcat") : new File(dir);
        folder.mkdirs();
        mLogFile = new File(folder, System.currentTimeMillis() + ".log");
    }

    public static synchronized LogCatHelper getInstance(Context context, String dir) {
        // Context and dir count only on the first call; later calls get the existing instance and
        // file.
        if (instance == null) {
            instance = new LogCatHelper(context, dir);
        }
        return instance;
    }

    public synchronized void start() {
        // A second start does nothing while a process is held in mProcess.
        if (mProcess != null) return;
        try {
            mProcess = new ProcessBuilder("logcat", "-v", "time", "--pid", Integer.toString(android.os.Process.myPid()))
                    .redirectErrorStream(true)
                    .redirectOutput(mLogFile)
                    .start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
