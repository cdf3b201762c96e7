/*
 * A LitePal table row: LitePalSupport supplies save and query, and each public field maps to a
 * column.
 */
package com.zaltator.protocol.data;

import org.litepal.crud.LitePalSupport;

/**
 * 手机上安装的应用，及其通知是否推送到手表
 */
public class NoticePersonalInfo extends LitePalSupport {
    public String name;
    public String packageName;
    // 1 推送，其余不推送
    public int state;
    public int flag;
    // 应用图标（NoticeUtils.img）
    public byte[] image;
}
