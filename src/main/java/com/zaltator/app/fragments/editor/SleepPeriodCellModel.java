/*
 * Cell model for a sleep window in whole hours, shown as HH:00~HH:00.
 */
package com.zaltator.app.fragments.editor;

import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;

import com.zaltator.protocol.util.StringUtils;

public class SleepPeriodCellModel extends UITableViewCellModel {
    public int startHour;
    public int endHour;
    public CharSequence nextDay;

    public SleepPeriodCellModel() {
        viewType = UITableViewCell.VIEW_TYPE_VALUE1;
    }

    public void updateDetailText() {
        // Equal hours or a start after the end count as crossing midnight, so 22 and 6 give
        // 22:00~(nextDay)06:00.
        if (startHour < endHour) {
            detailText = StringUtils.format("%02d:00~%02d:00",
                    startHour, endHour);
        } else {
            detailText = StringUtils.format("%02d:00~(%s)%02d:00",
                    startHour, nextDay, endHour);
        }
    }
}
