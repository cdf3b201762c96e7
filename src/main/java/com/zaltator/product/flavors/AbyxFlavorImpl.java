/*
 * Abyx flavor with a two-entry filter table, the Abyx_Fit_Pro target and its own WeChat app id;
 * name lookups come from FlavorBase. Only names starting with one of the two matching prefixes
 * resolve, and startsWith is case-sensitive.
 */
package com.zaltator.product.flavors;

import com.zaltator.protocol.scanner.BHFilterItem;

public class AbyxFlavorImpl extends FlavorBase {

    private static final BHFilterItem[] DEFAULT_FILTER_ITEMS = new BHFilterItem[]{
            new BHFilterItem("Abyx-Smart3", "S3", "abyx-smart3"),
            new BHFilterItem("Abyx Fit Pro", "DFU_Z7", "abyx_fit_pro"),
    };

    private static final String TARGET = "Abyx_Fit_Pro";
    @Override
    public BHFilterItem[] defaultFilters() {
        return DEFAULT_FILTER_ITEMS;
    }

    @Override
    public String getAppTarget() {
        return TARGET;
    }

    private final static String APP_ID_WECHAT = "WECHAT_APP_ID_ABYX";
    @Override
    public String getAppIdForWeChat() {
        return APP_ID_WECHAT;
    }
}
