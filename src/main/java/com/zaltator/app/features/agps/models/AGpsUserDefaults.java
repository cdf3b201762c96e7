/*
 * Reads and writes the A-GPS module's voice and map-source settings through the inherited
 * UserDefaults get and put, keyed by the two public preference names.
 */
package com.zaltator.app.features.agps.models;

import android.content.Context;

import com.zaltator.app.UserDefaults;
import com.zaltator.product.ProductConfig;

/**
 * A-GPS模块的默认配置信息。
 */
public class AGpsUserDefaults extends UserDefaults {
    public static final String AGPS_PREF_VOICE_ENABLE = "AGPS_PREF_VOICE_ENABLE";
    public static final String AGPS_PREF_MAP_SOURCE = "AGPS_PREF_MAP_SOURCE";

    public static boolean isVoiceEnable(Context context) {
        // Voice prompts count as enabled until a value has been stored.
        return get(AGPS_PREF_VOICE_ENABLE, true, context);
    }
    public static void setVoiceEnable(boolean enable, Context context) {
        put(AGPS_PREF_VOICE_ENABLE, enable, context);
    }

    // 默认地图源随产品而定
    public static int getMapSource(Context context) {
        // A stored map source wins when present; otherwise the default is 2 when
        // ProductConfig.isTencent() is true and 1 in all other cases.
        if (ProductConfig.isTencent()) {
            return get(AGPS_PREF_MAP_SOURCE, 2, context);
        } else {
            return get(AGPS_PREF_MAP_SOURCE, 1, context);
        }
    }
    public static void setMapSource(int mapSource, Context context) {
        put(AGPS_PREF_MAP_SOURCE, mapSource, context);
    }
}
