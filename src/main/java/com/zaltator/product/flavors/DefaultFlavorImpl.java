/*
 * Supplies one build flavor's fixed settings by overriding three FlavorBase methods: a table of
 * BHFilterItem entries, an app target string and a WeChat app id. Each method returns a static
 * constant, so every call yields the same object and no state changes between calls. MtkFlavorImpl
 * and TencentFlavorImpl extend this class and replace some of these values. The table keeps
 * repeated first strings, such as two "LEVIN" entries and two "Z7" entries that differ only in the
 * third string, so a lookup by the first string alone can match more than one entry.
 */
package com.zaltator.product.flavors;

import com.zaltator.protocol.scanner.BHFilterItem;

public class DefaultFlavorImpl extends FlavorBase {

    /**
     * Entries keep their declaration order. The array is final only as a reference, and its slots
     * stay writable. Because defaultFilters hands out this same instance, a caller that writes
     * into it would change the table for every later caller, so callers must treat it as
     * read-only. The "Z12" entry here carries "bh_Z12_C5", while each of the other five flavor
     * tables shown maps "Z12" to "bh_z12".
     */
    private static final BHFilterItem[] DEFAULT_FILTER_ITEMS = new BHFilterItem[]{
            new BHFilterItem("Z6", "DFU_Z6", "bh_z6"),
            new BHFilterItem("Z7", "DFU_Z7", "bh_z7"),
            new BHFilterItem("Z8", "DFU_Z8", "bh_z8"),
            new BHFilterItem("NK-PA3124-HR", "DFU_Z6", "bh_z6_nk"),
            new BHFilterItem("Z9P", "DFU_Z9P", "bh_z9p"),
            new BHFilterItem("Z9", "DFU_Z9", "bh_z9"),
            new BHFilterItem("Z11", "DFU_Z11", "bh_z11"),
            new BHFilterItem("Z12", "DFU_Z12", "bh_Z12_C5"),
            new BHFilterItem("Z15", "DFU_Z15", "bh_z15"),
            new BHFilterItem("RT984", "DFU_Z6", "bh_z5_mtk"),

            new BHFilterItem("ABYX Fit Pro", "DFU_Z7", "abyx_fit_pro"),


            new BHFilterItem("RT823", "DFU_Z9", "bh_z9_C2"),
            new BHFilterItem("RT824", "DFU_Z15", "bh_z15_C2"),
            new BHFilterItem("WELTBILD FIT", "DFU_Z7", "bh_z7_C4"),
            new BHFilterItem("OmniWatch", "DFU_Z9", "bh_z9_C3"),
            new BHFilterItem("SW 294", "DFU_Z7", "bh_z7_C5"),
            new BHFilterItem("ALLURE", "DFU_Z7", "bh_z7_c6"),
            new BHFilterItem("ROGUE", "DFU_Z11", "bh_z11_c2"),
            new BHFilterItem("ENERGYFP", "DFU_Z12", "bh_z12_c2"),
            new BHFilterItem("LEVIN", "DFU_Z12", "bh_z12_c3"),
            new BHFilterItem("LEVIN", "DFU_Z12", "bh_z12_c6"),
            new BHFilterItem("Z7", "DFU_Z7", "bh_z7_c7"),
            new BHFilterItem("MY9521BK", "DFU_Z9", "bh_z9_ c4"),
            new BHFilterItem("VHA-17", "DFU_Z11", "bh_z11_c3"),

            new BHFilterItem("S2", "DFU_S2", "s2"),
            new BHFilterItem("S3", "DFU_S3", "s3"),
            new BHFilterItem("RT729", "DFU_RT729", "rt729"),
            new BHFilterItem("RT822", "DFU_RT822", "rt822"),
            new BHFilterItem("Abyx-Smart3", "S3", "abyx-smart3"),
            new BHFilterItem("S7", "DFU_S7", "s7"),
            new BHFilterItem("watchABC", "S3", "s3"),
            new BHFilterItem("RT023", "DFU_Z12", "bh_z12_c8"),
            new BHFilterItem("RT024", "DFU_Z11", "bh_z11_c4"),
            new BHFilterItem("CT-FIT-12", "DFU_Z12", "bh_z12_c9"),
            new BHFilterItem("CT-FIT-15", "DFU_Z15", "bh_z15_c3"),
            new BHFilterItem("H1103A", "DFU_Z12", "bh_z12C_c2"),
            new BHFilterItem("R1", "DFU_Z12", "bh_z12_d1"),
            new BHFilterItem("AS1", "DFU_Z12", "bh_z12_d2"),
            new BHFilterItem("Z22", "DFU_Z22", "bh_z22"),
            new BHFilterItem("RS01", "DFU_Z12", "bh_Z12c_c4"),
            new BHFilterItem("SMARTBAND", "DFU_S7", "s7"),
            new BHFilterItem("R2", "DFU_Z20", "bh_z20_c2"),
            new BHFilterItem("M9005W", "DFU_Z20", "abyx-smart3"),
            new BHFilterItem("SB S7", "S7", "abyx-smart3"),
            new BHFilterItem("ENIGMA", "DFU_Z12", "bh_z12c_c9"),

            new BHFilterItem("Z20W", "DFU_Z20", "abyx_fit_pro"),
            new BHFilterItem("Z21W", "DFU_Z21", "abyx-smart3"),
            new BHFilterItem("Z20", "DFU_Z20", "abyx-smart3"),
            new BHFilterItem("Z21", "DFU_Z21", "abyx_fit_pro"),

            new BHFilterItem("Y12", "DFU_Y12", "bh_Y12_c1"),
            new BHFilterItem("Y20", "DFU_Y20", "bh_Y21_c1"),
            new BHFilterItem("Y21", "DFU_Y21", "bh_Y21_c1"),
            new BHFilterItem("Y20W", "DFU_Y20", "bh_Y21_c1"),
            new BHFilterItem("Y21W", "DFU_Y21", "bh_Y21_c1"),

            new BHFilterItem("T20", "DFU_T20", "abyx-smart3"),
            new BHFilterItem("T21", "DFU_T21", "abyx-smart3"),
            new BHFilterItem("T20W", "DFU_T20", "abyx-smart3"),
            new BHFilterItem("T21W", "DFU_T21", "abyx-smart3"),

            new BHFilterItem("T12", "DFU_T12", "abyx_fit_pro"),

            new BHFilterItem("WRZ12", "DFU_Z12", "bh_z12"),
            new BHFilterItem("WRZ15", "DFU_Z15", "bh_z15"),
            new BHFilterItem("WRZ20", "DFU_Z20", "bh_z20"),
    };

    /**
     * SmartWatchFlavorImpl returns the same "CT_FIT" value, so the target string alone does not
     * tell these two flavors apart.
     */
    private static final String TARGET = "CT_FIT";

    /**
     * Returns the shared static array itself, not a copy.
     */
    @Override
    public BHFilterItem[] defaultFilters() {
        return DEFAULT_FILTER_ITEMS;
    }

    /**
     * Subclasses that override this method hide "CT_FIT" from their callers.
     */
    @Override
    public String getAppTarget() {
        return TARGET;
    }

    private final static String APP_ID_WECHAT = "WECHAT_APP_ID_DEFAULT";
    /**
     * TencentFlavorImpl does not override this method, so its instances also return
     * "WECHAT_APP_ID_DEFAULT".
     */
    @Override
    public String getAppIdForWeChat() {
        return APP_ID_WECHAT;
    }
}
