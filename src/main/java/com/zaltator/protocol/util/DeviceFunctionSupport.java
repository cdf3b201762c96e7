/*
 * Checks whether a device name starts with any of the prefixes listed in a string-array resource.
 * The list is loaded once, in the constructor.
 */
package com.zaltator.protocol.util;

import android.content.Context;

import com.zaltator.protocolz5.R;

/**
 * 按设备名判断设备是否支持扩展功能（查找手环、GPS 页天气等）。
 * 名单在资源 device_function_support_names 里，按名称前缀匹配。
 */
public class DeviceFunctionSupport {

    private final String[] mNames;

    public DeviceFunctionSupport(Context context) {
        mNames = context.getResources().getStringArray(R.array.device_function_support_names);
    }

    /** @return 该名称的设备是否支持扩展功能 */
    public boolean setDeviceType(String deviceName) {
        // A null name, or an empty resource list, always gives false.
        if (deviceName == null) {
            return false;
        }
        for (String name : mNames) {
            // Prefix match: a listed entry of "AB" matches both "AB1" and "AB-Pro". An empty entry
            // in the list would match every name.
            if (deviceName.startsWith(name)) {
                return true;
            }
        }
        return false;
    }
}
