/*
 * Drives a two-column picker of hours and minutes and keeps the picked time in several forms at
 * once: selected row indexes, hour and minute ints, a Calendar and the Date taken from it, and a
 * formatted detail text. Each setter and each row selection updates these together and ends in
 * updateValueText. An optional block minute replaces the minutes column with one fixed entry and
 * pins the minute to it.
 */
package com.zaltator.app.cells;

import android.annotation.SuppressLint;
import android.text.format.DateFormat;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("DefaultLocale")
public class TimePickerCellModel extends PickerCellModel {

    private boolean is12Hours;

    private Date date;

    private Calendar calendar = Calendar.getInstance();

    private String[] hoursArray;

    private String[] minutesArray;

    private String[] ampmsArray = DateFormatSymbols.getInstance().getAmPmStrings();
    private String dateFormat;

    private int hour;

    private int minute;

    private int blockMinute = -1;

    public TimePickerCellModel() {
        super();

        // The hours column is built while is12Hours is still false, so its labels run "00" to "23"
        // and row i means hour i.
        hoursArray = createHoursArray();
        minutesArray = createMinutesArray();

        optionsArray = new String[][] {
                hoursArray, minutesArray,
        };
        selectedRows = new int[2];

        dateFormat = "kk:mm";
    }

    public void setIs12Hours(boolean is12Hours) {
        if (this.is12Hours != is12Hours) {
            this.is12Hours = is12Hours;
            if (is12Hours) {
                // Only the display pattern changes, to a 12-hour clock with the AM/PM marker in
                // front; the picker columns stay as they are.
                dateFormat = "aahh:mm";
            } else {
                dateFormat = "kk:mm";
            }

            updateValueText();
        }
    }

    public void setDate(Date date) {
        this.date = date;
        calendar.setTime(date);

        hour = calendar.get(Calendar.HOUR_OF_DAY);
        if (isBlockMinute()) {
            minute = blockMinute;
        } else {
            minute = calendar.get(Calendar.MINUTE);
        }

        selectedRows[0] = hour;
        // In block-minute mode the minutes column has a single row, so row 0 is selected whatever
        // minute the date carried.
        selectedRows[1] = isBlockMinute() ? 0 : minute;

        updateValueText();
    }

    public void setDate(int hour, int minute) {
        this.hour = hour;
        // Unlike setDate(Date), the given minute is stored even in block-minute mode; only the
        // picker row is forced to 0.
        this.minute = minute;
        selectedRows[0] = this.hour;
        selectedRows[1] = isBlockMinute() ? 0 : minute;

        // The calendar keeps its day and seconds from earlier use; only hour and minute change.
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        date = calendar.getTime();

        updateValueText();
    }

    public Date getDate() {
        return date;
    }

    public boolean isBlockMinute() {
        return blockMinute >= 0;
    }

    public void setBlockMinute(int blockMinute) {
        // Values above 59 are clamped, so 75 becomes 59 and the column shows just "59"; any
        // negative value turns block mode off and restores the 60-entry column.
        if (blockMinute > 59) {
            blockMinute = 59;
        }
        this.blockMinute = blockMinute;
        minutesArray = null;
        minutesArray = createMinutesArray();
        optionsArray[1] = minutesArray;
    }

    @Override
    public void didSelectedRowInComponent(int component, int row) {
        super.didSelectedRowInComponent(component, row);

        updateDate();
    }

    public void updateDate() {
        // Parses the titles of the selected rows back into numbers; hour row 7 has title "07",
        // giving 7.
        hour = Integer.valueOf(getTitle(selectedRows[0], 0));
        if (isBlockMinute()) {
            minute = blockMinute;
        } else {
            minute = Integer.valueOf(getTitle(selectedRows[1], 1));
        }

        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        date = calendar.getTime();

        updateValueText();
    }

    public void updateValueText() {

        detailText = DateFormat.format(dateFormat, date);
    }

    @Override
    public CharSequence getDetailText() {
        if (detailValueCreator != null) {
            return detailValueCreator.createDetailValue(this);
        } else {
            return detailText;
        }
    }

    private String[] createHoursArray() {
        String format = is12Hours ? "%d" : "%02d";

        String array[] = new String[24];
        for (int index = 0; index < 24; index++) {
            array[index] = String.format(format, index);
        }

        return array;
    }

    private String[] createMinutesArray() {
        if (isBlockMinute()) {
            String array[] = new String[1];

            array[0] = String.format("%02d", (int)blockMinute);
            return array;
        }
        String array[] = new String[60];
        for (int index = 0; index < 60; index++) {
            array[index] = String.format("%02d", index);
        }

        return array;
    }
}
