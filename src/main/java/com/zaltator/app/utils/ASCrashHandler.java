/*
 * Installs itself as the process-wide handler for uncaught exceptions and appends each crash to an
 * hourly log file under the app's external cache directory, then passes the exception to the
 * handler that was installed before. init must run first: it saves that earlier handler, records
 * package name, version code and version name for the entry header, and creates the log folder.
 * Each entry holds a header with time, app version and device details, the exception message and
 * its stack frames.
 */
package com.zaltator.app.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;

public class ASCrashHandler implements Thread.UncaughtExceptionHandler {
    public final static boolean ENABLE = true;
    public static final String NEW_LINES = "\r\n";
    private static ASCrashHandler ourInstance;
    /**
     * Receives every crash after it is logged, so the platform's usual crash handling still
     * follows.
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private String mSavePath;
    private String mLogFileName = "UncaughtException";
    private final Object mLock = new Object();
    private String packageName;
    private int buildCode;
    private String versionName;


    private ASCrashHandler() {
    }

    public synchronized static ASCrashHandler getInstance() {
        if (ourInstance == null) {
            ourInstance = new ASCrashHandler();
        }

        return ourInstance;
    }

    public void init(Context context) {
        // The earlier handler has to be read before this one replaces it, or crashes would no
        // longer reach it.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);

        packageName = context.getPackageName();
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            buildCode = packageInfo.versionCode;
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Logs go into a subfolder named by mLogFileName, e.g. <external cache
        // dir>/UncaughtException.
        mSavePath = context.getExternalCacheDir() + File.separator + mLogFileName;
        File file = new File(mSavePath);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    private String getLogFileName() {
        // The name is the yyyyMMddHH stamp plus .log, so all crashes within one clock hour append
        // to the same file.
        return FormatDate.getFormatDate() + ".log";
    }


    @SuppressLint("DefaultLocale")
    public String getLogMark() {
        return String.format(NEW_LINES + "[ %s ] [version:%s  build:%d] [android:%s model:%s brand:%s]" + NEW_LINES, FormatDate.getFormatTime(), versionName, buildCode, android.os.Build.VERSION.RELEASE, Build.MODEL, Build.BRAND);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // mLock serialises crashes from several threads so their entries do not interleave in the
        // file.
        synchronized (mLock) {
            // 先写入日志，再交给系统默认处理
            handleUncaughtException(e);
            if (mDefaultHandler != null) {
                mDefaultHandler.uncaughtException(t, e);
            }
        }
    }

    /**
     * Returns false only for a null throwable; I/O failures are printed and still return true.
     */
    private boolean handleUncaughtException(Throwable throwable) {
        if (throwable == null) {
            return false;
        }

        // Only the top-level message is written, and String.valueOf turns a null message into
        // "null".
        String trace = throwable.getMessage();
        FileWriter mWriter = null;
        try {
            File dir = new File(mSavePath, getLogFileName());
            if (!dir.exists()) {
                dir.createNewFile();
            }
            // Append mode keeps entries already written in the same hour.
            mWriter = new FileWriter(dir, true);

            mWriter.write(NEW_LINES);
            mWriter.write(getLogMark());
            mWriter.write(String.valueOf(trace));
            StackTraceElement[] stackTrace = throwable.getStackTrace();
            for (StackTraceElement elements : stackTrace) {
                mWriter.write("    " + elements.toString());
            }
            mWriter.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (mWriter != null) {
                try {
                    mWriter.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }

        return true;
    }

    private static class FormatDate {
        public static String getFormatDate() {
            return new SimpleDateFormat("yyyyMMddHH").format(System.currentTimeMillis());
        }

        public static String getFormatTime() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis());
        }
    }
}
