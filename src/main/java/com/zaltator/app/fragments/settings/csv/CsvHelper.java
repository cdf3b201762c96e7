/*
 * Gives the "csv" folder under the app's external files directory, lists its entries as
 * CsvFileInfo objects and deletes files by path. CsvService writes into this folder and
 * CsvFragment reads and deletes from it.
 */
package com.zaltator.app.fragments.settings.csv;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.io.File;
import java.util.ArrayList;

public class CsvHelper {

    public static final String CSV_FOLDER = "csv";

    public static String getCsvFolderDir(Context context, boolean autoCreate) {
        String csvFolderDir = context.getExternalFilesDir(null) + File.separator + CSV_FOLDER;
        // Writers pass true so the folder exists before files are created; listing passes false so
        // that reading never creates it.
        if (autoCreate) {
            File parentFile = new File(csvFolderDir);
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
        }
        return csvFolderDir;
    }

    @Nullable
    public static ArrayList<CsvFileInfo> listAllCsvFiles(Context context) {
        String csvFolderDir = getCsvFolderDir(context , false);
        File csvFolder = new File(csvFolderDir);
        if (csvFolder.exists()) {
            try {
                File[] files = csvFolder.listFiles();
                if (files == null) {
                    return null;
                }
                ArrayList<CsvFileInfo> list = new ArrayList<>();
                for (File file : files) {
                    list.add(new CsvFileInfo(file));
                }
                return list;
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns true only when the path is non-empty, the file exists and delete succeeds.
     */
    public static boolean deleteCsvFile(String absolutePath) {
        if (!TextUtils.isEmpty(absolutePath)) {
            File file = new File(absolutePath);
            if (file.exists()) {
                return file.delete();
            }
        }
        return false;
    }
}
