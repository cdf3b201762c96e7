/*
 * Gives the SmartWatch build its flavor settings: a ten-entry filter table, a target name and its
 * WeChat app id. Each override returns a static constant unchanged.
 */
package com.zaltator.product.flavors;

import com.zaltator.protocol.scanner.BHFilterItem;

public class SmartWatchFlavorImpl extends FlavorBase {

    /**
     * Holds the nine shared Z-series entries plus "SW 294". That added entry has the same three
     * strings as the one in DefaultFlavorImpl.
     */
    private static final BHFilterItem[] DEFAULT_FILTER_ITEMS = new BHFilterItem[]{
            new BHFilterItem("Z6", "DFU_Z6", "bh_z6"),
            new BHFilterItem("Z7", "DFU_Z7", "bh_z7"),
            new BHFilterItem("Z8", "DFU_Z8", "bh_z8"),
            new BHFilterItem("NK-PA3124-HR", "DFU_Z6", "bh_z6_nk"),
            new BHFilterItem("Z9P", "DFU_Z9P", "bh_z9p"),
            new BHFilterItem("Z9", "DFU_Z9", "bh_z9"),
            new BHFilterItem("Z11", "DFU_Z11", "bh_z11"),
            new BHFilterItem("Z12", "DFU_Z12", "bh_z12"),
            new BHFilterItem("Z15", "DFU_Z15", "bh_z15"),
            new BHFilterItem("SW 294", "DFU_Z7", "bh_z7_C5"),
    };

    /**
     * Equal to DefaultFlavorImpl's target, so only the filter table and the WeChat id set this
     * flavor apart from the default one.
     */
    private static final String TARGET = "CT_FIT";

    @Override
    public BHFilterItem[] defaultFilters() {
        return DEFAULT_FILTER_ITEMS;
    }

    @Override
    public String getAppTarget() {
        return TARGET;
    }

    /**
     * Unlike the target, this id is unique to this flavor.
     */
    private final static String APP_ID_WECHAT = "WECHAT_APP_ID_SMARTWATCH";
    @Override
    public String getAppIdForWeChat() {
        return APP_ID_WECHAT;
    }
}
