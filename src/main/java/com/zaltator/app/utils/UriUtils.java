/*
 * Builds content URIs that let other apps open this app's files.
 */
package com.zaltator.app.utils;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public class UriUtils {

    /** 交给其他App的文件地址：经由本App的FileProvider */
    public static Uri fromFile(Context context, File file) {
        // The authority, package name plus ".fileprovider", must match this app's declared
        // FileProvider.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}
