/*
 * Vertical editor holding a time picker and a single-line label field. setModel copies the hour,
 * minute and label from the model into the widgets. applyTo sends them back through
 * AlarmEditorModel.update, which keeps the rest of the stored date and replaces only the hour and
 * minute.
 */
package com.zaltator.app.fragments.editor;

import android.content.Context;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.zaltator.app.cells.AlarmCellModel;
import com.zaltator.app.cells.ScheduleCellModel;
import com.zaltator.app.utils.CalendarUtils;
import com.shirajo.ctfit.R;

import java.util.Calendar;
import java.util.Date;

/**
 * 闹钟或日程的编辑视图：时间和标签。
 */
public class AlarmEditorView extends LinearLayout {
    private final TimePicker mTimePicker;
    private final EditText mLabelEditText;

    public AlarmEditorView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        mTimePicker = new TimePicker(context);
        addView(mTimePicker, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mLabelEditText = new EditText(context);
        mLabelEditText.setHint(R.string.alarm_LabelHint);
        mLabelEditText.setSingleLine();
        addView(mLabelEditText, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setModel(AlarmEditorModel model) {
        // The array holds the hour at index 0 and the minute at index 1.
        int[] hourMinute = CalendarUtils.hourMinuteOfDate(model.getDate());
        mTimePicker.setHour(hourMinute[0]);
        mTimePicker.setMinute(hourMinute[1]);
        mLabelEditText.setText(model.getLabel());
    }

    public void applyTo(AlarmEditorModel model) {
        model.update(mTimePicker.getHour(), mTimePicker.getMinute(), mLabelEditText.getText().toString());
    }

    /** 包装闹钟或日程，编辑结果直接写回被包装的那一个 */
    public static class AlarmEditorModel {
        private AlarmCellModel mAlarmCellModel;
        private ScheduleCellModel mScheduleCellModel;

        public AlarmEditorModel(AlarmCellModel alarmCellModel) {
            mAlarmCellModel = alarmCellModel;
        }

        public AlarmEditorModel(ScheduleCellModel scheduleCellModel) {
            mScheduleCellModel = scheduleCellModel;
        }

        Date getDate() {
            // Each constructor sets exactly one of the two fields, and the alarm is checked first.
            // A null date falls back to now, so a new item starts at the current time.
            Date date = mAlarmCellModel != null ? mAlarmCellModel.time : mScheduleCellModel.scheduleDate;
            return date != null ? date : new Date();
        }

        CharSequence getLabel() {
            return mAlarmCellModel != null ? mAlarmCellModel.alarmLabel : mScheduleCellModel.scheduleContent;
        }

        void update(int hour, int minute, CharSequence label) {
            Calendar calendar = Calendar.getInstance();
            // Starting from the stored date keeps its day, seconds and milliseconds. For example,
            // 08:15:30 edited to 21:40 becomes 21:40:30 on the same day.
            calendar.setTime(getDate());
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            if (mAlarmCellModel != null) {
                mAlarmCellModel.time = calendar.getTime();
                mAlarmCellModel.alarmLabel = label;
            } else {
                mScheduleCellModel.scheduleDate = calendar.getTime();
                mScheduleCellModel.scheduleContent = label;
            }
        }
    }
}
