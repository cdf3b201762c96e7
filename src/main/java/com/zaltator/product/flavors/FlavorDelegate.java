/*
 * The contract every product flavor fulfils; ProductConfig holds one instance and forwards its
 * static lookups to it.
 */
package com.zaltator.product.flavors;

import androidx.annotation.NonNull;

import com.zaltator.protocol.scanner.BHFilterItem;

public interface FlavorDelegate {
    BHFilterItem[] defaultFilters();

    /**
     * 获取app target
     */
    String getAppTarget();

    /**
     * 获取设备类型
     */
    String getDeviceType(@NonNull String deviceName);

    String findDfuPrefix(String s);

    /**
     * 获取wechat的appId
     */
    String getAppIdForWeChat();
}
