/*
 * LitePal-stored alarm entry holding a one-byte week_repeat value, hour, minute and switch state.
 */
package com.zaltator.protocol.s.setting;

import org.litepal.crud.LitePalSupport;

public class AlarmSetting extends LitePalSupport {
    public int id;
    public byte [] week_repeat = new byte[1];
    public int hour = 0;
    public int min = 0;
    public int switchState = 0;


    /**
     * An entry whose four values are all zero counts as removed.
     */
    public boolean isRemoved() {
        return week_repeat[0] == 0 && hour == 0 && min == 0
                && switchState == 0;
    }
}
