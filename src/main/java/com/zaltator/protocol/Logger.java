/*
 * Writes debug, warning and error messages under one tag, only while the shared Options flag is
 * on; formatting runs only after that check passes.
 */
package com.zaltator.protocol;

import android.util.Log;

import java.util.Locale;

/**
 * 日志输出：格式化参数，按选项开关。
 */
public class Logger {

    private static final String TAG = "Logger";

    public static class Options {
        /**
         * volatile, so a change made on one thread is seen by loggers on other threads.
         */
        private volatile boolean loggable = false;

        public void setLoggable(boolean loggable) {
            this.loggable = loggable;
        }

        public boolean isLoggable() {
            return loggable;
        }
    }

    private static final Options sOptions = new Options();

    public static Options getLoggerOptions() {
        return sOptions;
    }

    public static void d(String format, Object... args) {
        if (sOptions.loggable) {
            Log.d(TAG, format(format, args));
        }
    }

    public static void w(String format, Object... args) {
        if (sOptions.loggable) {
            Log.w(TAG, format(format, args));
        }
    }

    public static void e(String format, Object... args) {
        if (sOptions.loggable) {
            Log.e(TAG, format(format, args));
        }
    }

    public static void logObject(String title, Object object) {
        if (sOptions.loggable) {
            // A null object prints as "null" after the title.
            Log.d(TAG, title + String.valueOf(object));
        }
    }

    // 没有参数时原样输出（消息里可能含有 '%'）
    private static String format(String format, Object... args) {
        // A null format gives "null", and a format that does not match its arguments is logged as
        // written rather than throwing.
        if (format == null || args == null || args.length == 0) {
            return String.valueOf(format);
        }
        try {
            return String.format(Locale.US, format, args);
        } catch (RuntimeException e) {
            return format;
        }
    }
}
