/*
 * Gives the MTK build its flavor settings. It extends DefaultFlavorImpl but overrides all three
 * methods, so none of the parent's values reach a caller through them. Its private static fields
 * reuse the parent's field names, but they are separate fields: the parent's methods still read
 * the parent's own fields, and only these overrides read these.
 */
package com.zaltator.product.flavors;

import com.zaltator.protocol.scanner.BHFilterItem;

public class MtkFlavorImpl extends DefaultFlavorImpl {

    /**
     * Holds the nine shared Z-series entries plus the RT-series and S-series entries. "RT023" maps
     * to "bh_z12C_c3" here, while DefaultFlavorImpl maps it to "bh_z12_c8", so the same name
     * resolves differently depending on the flavor.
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
            new BHFilterItem("RT984", "DFU_Z6", "bh_z5_mtk"),
            new BHFilterItem("RT823", "DFU_Z9", "bh_z9_C2"),
            new BHFilterItem("RT824", "DFU_Z15", "bh_z15_C2"),
            new BHFilterItem("RT729", "DFU_RT729", "rt729"),
            new BHFilterItem("RT822", "DFU_RT822", "rt822"),
            new BHFilterItem("RT023", "DFU_Z12", "bh_z12C_c3"),
            new BHFilterItem("RT024", "DFU_Z11", "bh_z11_c4"),
            new BHFilterItem("S2", "DFU_S2", "s2"),
            new BHFilterItem("S3", "DFU_S3", "s3"),
    };

    /**
     * Replaces the inherited "CT_FIT" target.
     */
    private static final String TARGET = "MTK_Band";

    @Override
    public BHFilterItem[] defaultFilters() {
        return DEFAULT_FILTER_ITEMS;
    }

    @Override
    public String getAppTarget() {
        return TARGET;
    }

    /**
     * Overrides the parent's "WECHAT_APP_ID_DEFAULT" for this flavor.
     */
    private final static String APP_ID_WECHAT = "WECHAT_APP_ID_MTK";
    @Override
    public String getAppIdForWeChat() {
        return APP_ID_WECHAT;
    }
}
