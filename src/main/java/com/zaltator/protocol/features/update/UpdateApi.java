/*
 * Queries an update server over HTTP and parses the JSON reply into UpdateData with Gson.
 */
package com.zaltator.protocol.features.update;

import com.zaltator.protocol.Logger;
import com.zaltator.protocol.manager.NetUrlConnection;
import com.zaltator.protocol.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * 版本更新查询
 */
public class UpdateApi {

    private static final String UPDATE_URL_CURRENT = "http://updates.example/msg/check.php?appid=%s&os=%s&build=%s&time=%d&lang=%d";

    public static UpdateData queryUpdate(String productId, String osVersion, long lastUpdateTime, int languageType) {

        // The os parameter is fixed to "a", and osVersion fills the build parameter.
        String url = StringUtils.format(UPDATE_URL_CURRENT, productId, "a", osVersion , lastUpdateTime, languageType);
        String response = NetUrlConnection.readJsonWithHttpUrl(url);
        // Null is returned both for a missing or empty response and for JSON that Gson cannot
        // parse, so callers cannot tell these cases apart.
        if (response == null || response.length() == 0) {
            Logger.e("查询服务失败: %s", url);
            return null;
        }
        try {
            return new Gson().fromJson(response, new TypeToken<UpdateData>() {}.getType());

        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return null;
    }
}
