/*
 * Captures a file's name, last-modified time, length and absolute path once, at construction, and
 * formats that time for display.
 */
package com.zaltator.app.fragments.settings.csv;

import android.text.format.DateFormat;

import androidx.annotation.NonNull;

import java.io.File;

public class CsvFileInfo {

    public String fileName;
    public long modifiedTime;
    public long fileSize;
    public String absolutePath;

    public CsvFileInfo(@NonNull File file) {
        fileName = file.getName();
        modifiedTime = file.lastModified();
        fileSize = file.length();
        absolutePath = file.getAbsolutePath();
    }

    /**
     * The kk pattern gives hours from 1 to 24, not 0 to 23.
     */
    public CharSequence formattedTime() {
        return DateFormat.format("yyyy-MM-dd kk:mm", modifiedTime);
    }
}
