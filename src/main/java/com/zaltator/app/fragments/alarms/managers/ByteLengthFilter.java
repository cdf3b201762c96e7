/*
 * Input filter that caps text by UTF-8 byte count. It works out the bytes left after the unchanged
 * text around the edit, then keeps whole code points of the inserted text while they still fit.
 */
package com.zaltator.app.fragments.alarms.managers;

import android.text.InputFilter;
import android.text.Spanned;

import java.nio.charset.StandardCharsets;

/**
 * 按UTF-8编码后的字节数限制输入长度（手表上的文字按字节存放）。
 */
public class ByteLengthFilter implements InputFilter {
    private final int mMaxBytes;

    public ByteLengthFilter(int maxBytes) {
        mMaxBytes = maxBytes;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // The budget is the maximum minus the bytes before and after the replaced range. Example:
        // max 10 and dest "abc" with an insert at the end gives 7. Inserting three 3-byte CJK
        // characters keeps two (6 bytes) and drops the third.
        int keepBytes = mMaxBytes - byteLength(dest.subSequence(0, dstart)) - byteLength(dest.subSequence(dend, dest.length()));
        int keepEnd = start;
        while (keepEnd < end) {
            // Stepping by code point keeps surrogate pairs whole, so an emoji is kept or dropped
            // entirely.
            int next = Character.offsetByCodePoints(source, keepEnd, 1);
            int bytes = byteLength(source.subSequence(keepEnd, next));
            if (bytes > keepBytes) break;
            keepBytes -= bytes;
            keepEnd = next;
        }
        if (keepEnd == end) {
            // Returning null tells Android to accept the source unchanged.
            return null;
        }
        return source.subSequence(start, keepEnd);
    }

    private static int byteLength(CharSequence text) {
        return text.toString().getBytes(StandardCharsets.UTF_8).length;
    }
}
