/*
 * Shows a date picker, a time picker or both, starting from date, and returns the chosen moment in
 * milliseconds under KEY_DATE. Both pickers write into one shared calendar and copy it into date
 * on every change, so date holds the latest combined choice. Leaving through the left title or the
 * back key applies the value, and onFinish turns that into the result.
 */
package com.zaltator.app.fragments.alarms;

import android.app.Activity;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import androidx.annotation.IntDef;

import com.zaltator.app.fragments.BaseFragment;
import com.shirajo.ctfit.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Calendar;
import java.util.Date;

public class DateTimeSelectFragment extends BaseFragment {
    /**
     * ModeTime hides the date picker, ModeDate hides the time picker, and ModeDateTime shows both.
     */
    public static final int ModeTime = 0;
    public static final int ModeDateTime = 1;
    public static final int ModeDate = 2;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({ModeTime, ModeDateTime, ModeDate})
    public @interface Mode {
    }

    public static final String KEY_DATE = "KEY_DATE";

    /**
     * Stays 0, that is ModeTime, when the caller does not set it.
     */
    public @Mode int mode;

    public Date date;

    private Calendar calendar = Calendar.getInstance();

    private boolean isEditApplied;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_datetime_select;
    }

    @Override
    public boolean shouldHideSupportNavigationBar() {
        return true;
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();

        DatePicker datePicker = findViewById(R.id.fragment_datePicker);
        TimePicker timePicker = findViewById(R.id.fragment_timePicker);

        if (mode == ModeTime) {
            datePicker.setVisibility(View.GONE);
        } else if (mode == ModeDate) {
            timePicker.setVisibility(View.GONE);
        }

        // A null date means now; otherwise the calendar starts at the given date, so fields the
        // user does not touch keep their values.
        if (this.date == null) {
            this.date = calendar.getTime();
        } else {
            calendar.setTime(date);
        }

        int year = calendar.get(Calendar.YEAR);
        // Calendar months are zero-based, which is also what DatePicker.init and its listener use.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Setting year, month and day leaves the calendar's hour and minute as they are,
                // so changing the date keeps the picked time.
                calendar.set(year, monthOfYear, dayOfMonth);
                date = calendar.getTime();
            }
        });

        String timeFormat = Settings.System.getString(mActivity.getContentResolver(), Settings.System.TIME_12_24);
        // Switches to the 24-hour view only when the system setting is exactly "24"; a null or any
        // other value leaves the picker's default.
        if ("24".equals(timeFormat)) {
            timePicker.setIs24HourView(true);
        }

        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);

        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                date = calendar.getTime();
            }
        });
    }

    @Override
    protected void onLeftTitleClicked() {
        // The back arrow confirms the choice rather than cancelling it.
        isEditApplied = true;

        popOut();
    }

    @Override
    public boolean onBackPressed() {
        isEditApplied = true;

        popOut();

        // Returning true marks the back press as handled after the value is applied.
        return true;
    }

    @Override
    protected void onFinish() {
        // Any other way out leaves isEditApplied false and returns RESULT_CANCELED.
        if (isEditApplied) {
            callback();
        } else {
            setResult(Activity.RESULT_CANCELED);
        }

        super.onFinish();
    }

    private void callback() {
        Bundle bundle = new Bundle();
        bundle.putLong(KEY_DATE, date.getTime());
        setResult(Activity.RESULT_OK, bundle);
    }

}
