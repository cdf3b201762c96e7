/*
 * Static helpers for byte-level protocol work: formatting with English digits, dumping bytes as
 * spaced uppercase hex, and copying a slice out of an array.
 */
package com.zaltator.protocol.util;

import java.util.Locale;

public class StringUtils {

    /** 格式化字符串（数字总用西文数字，显示与网址参数都一样） */
    public static String format(String format, Object... args) {
        return String.format(Locale.ENGLISH, format, args);
    }

    /** 字节数组转十六进制字符串，如 "01 5A 81" */
    public static String bytesToHexString(byte[] bytes) {
        if (bytes == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(bytes.length * 3);
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            // Masking with 0xFF turns byte -127 into 129, printed as 81, instead of a
            // sign-extended negative.
            sb.append(String.format(Locale.ENGLISH, "%02X", bytes[i] & 0xFF));
        }
        return sb.toString();
    }

    /** 截取字节数组：从 start 起 length 个字节 */
    public static byte[] subByte(byte[] src, int start, int length) {
        byte[] result = new byte[length];
        // A range past the end of src throws rather than padding.
        System.arraycopy(src, start, result, 0, length);
        return result;
    }
}
