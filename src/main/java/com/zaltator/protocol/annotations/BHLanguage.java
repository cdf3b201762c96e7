package com.zaltator.protocol.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Only the high nibble varies, from 0x00 to 0xE0. Codes of 0x80 and above need a byte cast and are
 * negative as bytes.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface BHLanguage {

    //英文
    byte EN = 0x00;
    //中文
    byte CN = 0x10;
    //日本
    byte JAPAN = 0x20;
    //匈牙利
    byte XIONGYALI = (byte) 0xC0;
    //意大利
    byte ITALY = 0x40;
    //罗马尼亚语
    byte ROMANIAN = 0x60;
    //德语
    byte GERMAN = 0x30;
    //韩语
    byte KOREAN = 0x50;
    //法语
    byte FRENCH = 0x70;
    //西班牙
    byte SPANISH = (byte) 0x80;
    //俄罗斯
    byte RUSSIAN = (byte) 0xA0;
    //泰语
    byte THAI = (byte) 0xB0;
    //土耳其
    byte TURKEY = (byte) 0xD0;
    //葡萄牙语
    byte PORTUGUESE = (byte) 0x90;
    //瑞典
    byte SWEDISH = (byte)0xE0;


}
