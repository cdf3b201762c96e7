/*
 * Turns a command byte and its extension byte into a readable name for logs. Read commands use the
 * high bit, so they appear as (byte) casts. A few commands also look at the extension to tell
 * apart variants.
 */
package com.zaltator.protocol.util;

import com.zaltator.protocol.core.BHCommandHolder;

/** 指令名称（日志用） */
public class CommandName {

    /**
     * Indexed by the low 4 bits of the extension of command 0x89.
     */
    private static final String[] SPORT_KINDS = {"总数据", "步数数据", "心率数据", "睡眠数据", "训练数据"};

    public static String cmdToString(byte cmd, byte ext) {
        switch (cmd) {
            case 0x01: return "绑定";
            case 0x02: return "写入时间";
            case (byte) 0x82: return "读取时间";
            case 0x03: return "高速模式";
            case 0x04: return "写入闹钟";
            case (byte) 0x84: return "读取闹钟";
            case 0x05: return "写入用户信息";
            case (byte) 0x85: return "读取用户信息";
            case 0x06: return "设备控制";
            case (byte) 0x86: return "读取设备信息";
            case 0x07: return ext == 0x0A ? "来电提醒" : "消息提醒";
            case (byte) 0x87: return "通话推送";
            case (byte) 0x88: return "读取记录日期";
            // The extension packs the day in its high nibble and the kind in its low nibble. For
            // example, ext 0x23 gives kind 3 (sleep data) on history day 2. A kind of 5 or more
            // falls back to the generic name.
            case (byte) 0x89: {
                int kind = ext & 0x0F;
                int day = (ext >> 4) & 0x0F;
                String name = kind < SPORT_KINDS.length ? SPORT_KINDS[kind] : "运动数据";
                return (day == 0 ? "当天" : "历史第" + day + "天") + name;
            }
            case 0x0B: return "恢复出厂设置";
            case 0x0C: return "控制指令";
            case (byte) 0x8C: return "设备控制推送";
            case 0x0D: return "写入喝水提醒";
            case (byte) 0x8D: return "读取喝水提醒";
            case 0x10: return "AGPS";
            case 0x11: return ext == 0x02 ? "血压测量" : "心率测量";
            case 0x12: return ext == 0x01 ? "24小时天气" : "天气";
            case (byte) 0x91: return "瞬时测量";
            // Both bytes are masked to 0–255 before formatting, so a negative byte shows as two
            // hex digits, not as a negative number.
            default: return StringUtils.format("未知指令(%02X %02X)", cmd & 0xFF, ext & 0xFF);
        }
    }

    /**
     * A null holder yields the string "null", so log calls need no check of their own.
     */
    public static String parseCMDName(BHCommandHolder holder) {
        if (holder == null) {
            return "null";
        }
        return cmdToString(holder.cmd, holder.ext_cmd);
    }
}
