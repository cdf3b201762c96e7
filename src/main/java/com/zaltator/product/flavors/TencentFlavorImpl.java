/*
 * Gives the Tencent build its flavor settings by extending DefaultFlavorImpl. It overrides only
 * defaultFilters and getAppTarget. getAppIdForWeChat is inherited, so it returns
 * "WECHAT_APP_ID_DEFAULT".
 */
package com.zaltator.product.flavors;

import com.zaltator.protocol.scanner.BHFilterItem;

public class TencentFlavorImpl extends DefaultFlavorImpl {

    /**
     * Holds the nine shared Z-series entries, two RT entries, Z20 through Z22, H1103A, S2 and S3.
     * "RT823" maps to "bh_z9_mtk" here, where DefaultFlavorImpl and MtkFlavorImpl both use
     * "bh_z9_C2".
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
            new BHFilterItem("RT823", "DFU_Z9", "bh_z9_mtk"),
            new BHFilterItem("RT984", "DFU_Z6", "bh_z5_mtk"),
            new BHFilterItem("Z20", "DFU_Z20", "bh_z20"),
            new BHFilterItem("Z21", "DFU_Z21", "bh_z21"),
            new BHFilterItem("Z22", "DFU_Z22", "bh_z22"),
            new BHFilterItem("H1103A", "DFU_Z12", "bh_z12C_c2"),
            new BHFilterItem("S2", "DFU_S2", "s2"),
            new BHFilterItem("S3", "DFU_S3", "s3"),
    };

    /**
     * Replaces the inherited "CT_FIT" target with one used by this flavor alone.
     */
    private static final String TARGET = "CT_FIT_Z5_tencent";

    @Override
    public BHFilterItem[] defaultFilters() {
        return DEFAULT_FILTER_ITEMS;
    }

    /**
     * Returns this class's own TARGET, because the parent's private field of the same name is not
     * visible here.
     */
    @Override
    public String getAppTarget() {
        return TARGET;
    }

}
