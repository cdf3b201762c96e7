/*
 * Shared prefix lookups for flavors: each method fetches the subclass's table through
 * defaultFilters and returns a field of the first entry whose matching prefix starts the given
 * name, or null.
 */
package com.zaltator.product.flavors;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zaltator.protocol.scanner.BHFilterItem;

abstract class FlavorBase implements FlavorDelegate {

    @Override
    public String getDeviceType(@NonNull String deviceName) {
        // TextUtils.isEmpty is also true for null, so a null name returns null despite the
        // annotation.
        if (TextUtils.isEmpty(deviceName))
            return null;
        BHFilterItem[] items = defaultFilters();
        for (BHFilterItem item : items) {
            if (deviceName.startsWith(item.matching))
                return item.deviceType;
        }
        return null;
    }

    @Override
    public String findDfuPrefix(String name) {
        if (TextUtils.isEmpty(name))
            return null;

        BHFilterItem[] items = defaultFilters();
        // The scan is case-sensitive and stops at the first hit. For "Z9P-01", an earlier entry
        // matching "Z9" would be returned ahead of one matching "Z9P".
        for (BHFilterItem item : items) {
            if (name.startsWith(item.matching)) {
                return item.dfuMatching;
            }
        }
        return null;
    }

}
