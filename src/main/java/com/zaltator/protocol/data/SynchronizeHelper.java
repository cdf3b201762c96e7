/*
 * Holds a single static flag shared process-wide, false until some code sets it.
 */
package com.zaltator.protocol.data;

public class SynchronizeHelper {
    public static boolean isSynchronize = false;
}
