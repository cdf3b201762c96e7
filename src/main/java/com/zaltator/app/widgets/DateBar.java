/*
 * A compound view that shows a date title between two arrow images, and steps the selected day,
 * week, month or year backward or forward between a lower and an upper date bound. The outer view
 * owns the bounds and the child views. Each mode-specific decision goes to the delegate chosen by
 * the mode: the title text, whether each arrow may show, and the step itself. After a step
 * succeeds, the title blinks and is rewritten, arrow visibility is recomputed and the listener is
 * notified. Switching mode builds a new delegate, so the earlier selection is dropped.
 */
package com.zaltator.app.widgets;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltator.app.fragments.chart.Date2;
import com.zaltator.app.fragments.chart.WeekUtility;
import com.zaltator.app.utils.CalendarUtils;
import com.zaltator.protocol.util.StringUtils;
import com.shirajo.ctfit.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 *
 * 时间选择器
 *
 */
public class DateBar extends FrameLayout implements View.OnClickListener {

    /**
     * Used only by getMinDate to parse the fixed lower bound.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd";

    /**
     * Mode values come from attribute index 0 or from setMode, and applyMode maps each one to its
     * own delegate class.
     */
    public static final int DAY_MODE = 0;
    public static final int WEEK_MODE = 1;
    public static final int MONTH_MODE = 2;
    public static final int YEAR_MODE = 3;

    /**
     * Source retention only, so nothing of this annotation reaches the compiled classes.
     */
    @Retention (RetentionPolicy.SOURCE)
    public @interface Mode {
    }

    /**
     * Fired after an arrow click changes the selection, and after a date is picked in day mode;
     * setMode, reset and initializeWithDate never fire it.
     */
    public interface OnDateSelectionChangedListener {
        void onDateSelectionChanged(DateBar dateBar);
    }

    /**
     * Day mode applies when no mode attribute is given.
     */
    private int mMode = DAY_MODE;
    /**
     * Built once in initialize and restarted on every title update.
     */
    private Animation alphaAnimation;

    private TextView dateTextView;
    private ImageView leftArrowImageView;
    private ImageView rightArrowImageView;

    /**
     * Holds all selection state; applyMode replaces it, so the previous mode's selection is lost.
     */
    private DateSelectionDelegate mDateSelectionDelegate;
    /**
     * Bounds shared by every delegate and read on each check; setters store them at start of day,
     * and each delegate's reset moves the upper bound back to today.
     */
    private Date mMinDate ;
    private Date mMaxDate ;

    private OnDateSelectionChangedListener mOnDateSelectionChangedListener;


    public DateBar(Context context) {
        this(context, null);
    }

    public DateBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        // attachToRoot is true, so the inflated views become children of this FrameLayout and the
        // findViewById calls below can find them.
        LayoutInflater.from(getContext()).inflate(R.layout.view_uidateselectionbar, this, true);
        dateTextView = findViewById(R.id.view_ui_selectdatebar_dateTextView);
        leftArrowImageView = findViewById(R.id.view_ui_selectdatebar_leftArrowImageView);
        rightArrowImageView = findViewById(R.id.view_ui_selectdatebar_rightArrowImageView);

        // One listener serves all three views; onClick tells them apart by view id.
        dateTextView.setOnClickListener(this);
        leftArrowImageView.setOnClickListener(this);
        rightArrowImageView.setOnClickListener(this);

        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DateBar);
            final int defaultValue = 0;
            // 样式属性下标：0 模式，1 文字颜色，2 文字大小，3 左箭头，4 右箭头
            if (typedArray.hasValue(0)) {
                // The current value serves as default, so a missing value keeps day mode.
                mMode = typedArray.getInt(0, mMode);
            }
            if (typedArray.hasValue(2)) {
                int textSize = typedArray.getDimensionPixelSize(2, defaultValue);
                // A size of exactly 0 counts as unset, and the layout's own size stays.
                if (textSize != defaultValue) {
                    // getDimensionPixelSize has already converted to pixels, so the unit must be
                    // PX and not SP.
                    dateTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                }
            }
            if (typedArray.hasValue(1)) {
                int color = typedArray.getColor(1, defaultValue);
                // A color of 0, which is transparent black, counts as unset and is never applied.
                if (color != defaultValue) {
                    dateTextView.setTextColor(color);
                }
            }
            if (typedArray.hasValue(3)) {
                Drawable leftArrow = typedArray.getDrawable(3);
                if (leftArrow != null) {
                    leftArrowImageView.setImageDrawable(leftArrow);
                }
            }
            if (typedArray.hasValue(4)) {
                Drawable rightArrow = typedArray.getDrawable(4);
                if (rightArrow != null) {
                    rightArrowImageView.setImageDrawable(rightArrow);
                }
            }

            // Returns the array to the framework's pool; it must not be read after this.
            typedArray.recycle();
        }
        // Runs after the attributes so that applyMode sees the mode read from XML.
        initialize();
    }

    private void initialize() {
        // The bounds must exist before applyMode, because delegate initialize code reads them; the
        // year delegate caches years from them.
        mMaxDate = CalendarUtils.getStartOfDay(new Date());
        mMinDate = getMinDate();
        // Fades from opaque to clear in 100 ms, then one reversed repeat fades back, giving a 200
        // ms blink.
        alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(100L);
        alphaAnimation.setInterpolator(new LinearInterpolator());
        alphaAnimation.setRepeatCount(1);
        alphaAnimation.setRepeatMode(Animation.REVERSE);
        applyMode();
    }

    /**
     * If parsing fails, the bound falls back to start of today, which makes the lower and upper
     * bounds equal.
     */
    private static Date getMinDate() {
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());
        try {
            return sdf.parse("2018-01-01");
        } catch (ParseException e) {
            e.printStackTrace();
            return CalendarUtils.getStartOfDay(new Date());
        }
    }

    private void applyMode() {
        // Always a fresh delegate, whose initialize then selects the current period.
        if (mMode == DAY_MODE) {
            mDateSelectionDelegate = new DaySelectionDelegate();
        } else if (mMode == WEEK_MODE) {
            mDateSelectionDelegate = new WeekSelectionDelegate();
        } else if (mMode == MONTH_MODE) {
            mDateSelectionDelegate = new MonthSelectionDelegate();
        } else if (mMode == YEAR_MODE) {
            mDateSelectionDelegate = new YearSelectionDelegate();
        }

        // Must come before the title and arrow updates, which read the state that initialize sets.
        mDateSelectionDelegate.initialize();

        updateDateText();
        updateArrowVisibility();
    }

    private void updateDateText() {
        // The text changes as the blink starts, so the new title is what fades out and back in.
        dateTextView.startAnimation(alphaAnimation);
        dateTextView.setText(mDateSelectionDelegate.getTitleText());
    }


    private void updateArrowVisibility() {
        // INVISIBLE rather than GONE keeps each arrow's space, so the title does not shift when an
        // arrow hides.
        if (mDateSelectionDelegate.shouldShowNextAction()) {
            rightArrowImageView.setVisibility(View.VISIBLE);
        } else {
            rightArrowImageView.setVisibility(View.INVISIBLE);
        }
        if (mDateSelectionDelegate.shouldShowPreAction()) {
            leftArrowImageView.setVisibility(View.VISIBLE);
        } else {
            leftArrowImageView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_ui_selectdatebar_dateTextView:
                mDateSelectionDelegate.onTitleClicked();
                break;
            case R.id.view_ui_selectdatebar_leftArrowImageView:
                // A false return means the step would cross a bound and was rolled back; nothing
                // is redrawn and the listener is not called.
                if (mDateSelectionDelegate.onPreAction()) {
                    onDateSelectionChanged();
                }
                break;
            case R.id.view_ui_selectdatebar_rightArrowImageView:
                if (mDateSelectionDelegate.onNextAction()) {
                    onDateSelectionChanged();
                }
                break;
        }
    }

    /**
     * Shared refresh for arrow steps and the day picker: title, arrows, then listener.
     */
    private void onDateSelectionChanged() {
        updateDateText();
        updateArrowVisibility();
        if (mOnDateSelectionChangedListener != null) {
            mOnDateSelectionChangedListener.onDateSelectionChanged(this);
        }
    }

    public int getMode() {
        return mMode;
    }

    public void setMode(int mode) {
        // Setting the same mode does nothing and keeps the selection; a different mode resets to
        // the current period.
        if (mMode != mode) {
            mMode = mode;

            applyMode();
        }
    }

    /**
     * A null date is ignored. The selection is not clamped to the new bound and the title is not
     * redrawn; only the delegate's cached bound data and the arrows change.
     */
    public void setMinDate(Date minDate) {
        if (minDate != null) {
            this.mMinDate = CalendarUtils.getStartOfDay(minDate);

            mDateSelectionDelegate.onMinDateChanged();

            updateArrowVisibility();
        }
    }

    /**
     * Same rules as setMinDate, applied to the upper bound.
     */
    public void setMaxDate(Date maxDate) {
        if (maxDate != null) {
            this.mMaxDate = CalendarUtils.getStartOfDay(maxDate);

            mDateSelectionDelegate.onMaxDateChanged();

            updateArrowVisibility();
        }
    }

    /**
     * Returns to the current period and resets the upper bound to today, without notifying the
     * listener.
     */
    public void reset() {
        mDateSelectionDelegate.reset();
        updateDateText();
        updateArrowVisibility();
    }

    /**
     * Only the day delegate uses the time; other modes ignore it, but the title and arrows are
     * still refreshed.
     */
    public void initializeWithDate(long mills) {
        mDateSelectionDelegate.initializeWithDate(mills);
        updateDateText();
        updateArrowVisibility();
    }

    /**
     * Month and year delegates always answer false.
     */
    public boolean isTodaySelected() {
        return mDateSelectionDelegate.isTodaySelected();
    }

    public CharSequence getTitle() {
        return dateTextView.getText();
    }

    /**
     * Same as getSelectedDay, so it is null outside day mode.
     */
    public Date getNowDate(){
        return getSelectedDay();
    }

    /**
     * The cast holds because applyMode installs DaySelectionDelegate exactly when the mode is
     * DAY_MODE; the other getters follow the same pairing.
     */
    public Date getSelectedDay() {
        if (mMode == DAY_MODE) {
            return ((DaySelectionDelegate) mDateSelectionDelegate).getSelectedDay();
        } else {
            return null;
        }
    }

    public Date2 getSelectedWeek() {
        if (mMode == WEEK_MODE) {
            return ((WeekSelectionDelegate) mDateSelectionDelegate).getSelectedWeekDate2();
        } else {
            return null;
        }
    }

    public Date getSelectedMonth() {
        if (mMode == MONTH_MODE) {
            return ((MonthSelectionDelegate) mDateSelectionDelegate).getSelectedMonth();
        } else {
            return null;
        }
    }

    public Date getSelectedYear() {
        if (mMode == YEAR_MODE) {
            return ((YearSelectionDelegate) mDateSelectionDelegate).getSelectedYear();
        } else {
            return null;
        }
    }

    public void setOnDateSelectionChangedListener(OnDateSelectionChangedListener listener) {
        mOnDateSelectionChangedListener = listener;
    }

    /**
     * shouldShow methods only predict arrow visibility; on methods try a step, return true only
     * when the selection changed, and otherwise leave state as it was.
     */
    private interface DateSelectionDelegate {

        void initialize();

        void reset();

        void initializeWithDate(long mills);

        boolean isTodaySelected();

        void onMinDateChanged();

        void onMaxDateChanged();

        CharSequence getTitleText();

        void onTitleClicked();

        boolean shouldShowPreAction();

        boolean onPreAction();

        boolean shouldShowNextAction();

        boolean onNextAction();
    }

    private class DaySelectionDelegate implements DateSelectionDelegate {

        /**
         * initialize clears the time to midnight, so millisecond comparisons with the start-of-day
         * bounds and with today line up.
         */
        private Calendar currentCalendar;
        private DatePickerDialog datePickerDialog;
        /**
         * Set when this delegate shows the dialog and cleared on the first date set, so a second
         * onDateSet for the same showing is ignored.
         */
        private boolean dialogShown;
        private CharSequence mDayFormatYmd;
        private DatePickerDialog.OnDateSetListener mOnDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                if (datePickerDialog.isShowing() && dialogShown) {
                    dialogShown = false;
                    // Changes only the date fields; the time stays at the midnight set by
                    // initialize.
                    currentCalendar.set(year, month, dayOfMonth);
                    onDateSelectionChanged();
                    datePickerDialog.dismiss();
                }
            }
        };

        public DaySelectionDelegate() {
            currentCalendar = Calendar.getInstance();
            // The pattern comes from a string resource and is applied by DateFormat.format in
            // getTitleText.
            mDayFormatYmd = getContext().getText(R.string.format_day_ymd);
        }

        @Override
        public void initialize() {
            CalendarUtils.clearTimeField(currentCalendar);
        }

        @Override
        public void reset() {
            currentCalendar.setTimeInMillis(System.currentTimeMillis());
            // Moving the upper bound to today means next steps stop at the current day again.
            mMaxDate = CalendarUtils.getStartOfDay(new Date());

            initialize();
        }


        @Override
        public void onMinDateChanged() {

        }

        @Override
        public void onMaxDateChanged() {

        }


        @Override
        public void initializeWithDate(long timeInMillis) {
            currentCalendar.setTimeInMillis(timeInMillis);

            initialize();
        }


        public Date getSelectedDay() {
            return currentCalendar.getTime();
        }

        @Override
        public boolean isTodaySelected() {
            Calendar todayCalendar = Calendar.getInstance();
            CalendarUtils.clearTimeField(todayCalendar);

            // Both calendars are cleared to midnight, so their instants are equal only on the same
            // calendar day.
            return currentCalendar.compareTo(todayCalendar) == 0;
        }

        @Override
        public CharSequence getTitleText() {
            return DateFormat.format(mDayFormatYmd, currentCalendar.getTime());
        }

        @Override
        public void onTitleClicked() {
            showDatePickerDialog();
        }

        @Override
        public boolean shouldShowPreAction() {
            // Strictly greater, so the left arrow hides once the minimum day is selected.
            return currentCalendar.getTimeInMillis() > mMinDate.getTime();
        }

        @Override
        public boolean onPreAction() {
            // Step first, then undo if out of range. Example: with the lower bound on a month's
            // first day and that day selected, the step lands one day earlier, which is below the
            // bound, so it moves back and returns false.
            currentCalendar.add(Calendar.DATE, -1);
            if (currentCalendar.getTimeInMillis() < mMinDate.getTime()) {
                currentCalendar.add(Calendar.DATE, 1);
                return false;
            }
            return true;
        }

        @Override
        public boolean shouldShowNextAction() {
            return currentCalendar.getTimeInMillis() < mMaxDate.getTime();
        }


        @Override
        public boolean onNextAction() {
            // Mirror of onPreAction: the step to tomorrow is undone when it passes the upper
            // bound.
            currentCalendar.add(Calendar.DATE, 1);
            if (currentCalendar.getTimeInMillis() > mMaxDate.getTime()) {
                currentCalendar.add(Calendar.DATE, -1);
                return false;
            }
            return true;
        }

        private void showDatePickerDialog() {
            // Created once, with the selection and bounds at that moment; later shows reuse it, so
            // its start date and limits keep those first values.
            if (datePickerDialog == null) {
                datePickerDialog = createDatePickerDialog(currentCalendar.get(Calendar.YEAR),
                        currentCalendar.get(Calendar.MONTH),
                        currentCalendar.get(Calendar.DAY_OF_MONTH));
            }
            if (!datePickerDialog.isShowing()) {
                datePickerDialog.show();
                dialogShown = true;
            }
        }

        private DatePickerDialog createDatePickerDialog(int year, int month, int day) {
            DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), mOnDateSetListener, year, month, day);

            // 阻止日期选择器的输入框获取焦点
            datePickerDialog.getDatePicker().setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
            // The picker limits mirror the bounds, so a picked date cannot leave the range that
            // the arrows enforce.
            datePickerDialog.getDatePicker().setMinDate(mMinDate.getTime());
            datePickerDialog.getDatePicker().setMaxDate(mMaxDate.getTime());

            return datePickerDialog;
        }
    }

    private class WeekSelectionDelegate implements DateSelectionDelegate {

        /**
         * The selected week as a start and end date pair from WeekUtility.
         */
        private Date2 mSelectedWeekDate2;
        /**
         * Computed by initialize and used only by isTodaySelected for comparison.
         */
        private Date2 mThisWeekDate2;

        private CharSequence mWeekFormatMd;
        private CharSequence mWeekFormatD;
        private CharSequence mWeekFormatYmd;

        public WeekSelectionDelegate() {
            // Only the long year-month-day pattern is loaded, and it formats both ends of the
            // week.
            mWeekFormatYmd = getContext().getText(R.string.format_ymd_long);
        }

        @Override
        public void initialize() {
            mThisWeekDate2 = WeekUtility.getThisWeekDate2(false, false);
            mSelectedWeekDate2 =WeekUtility.getThisWeekDate2(false, false);
        }

        @Override
        public void reset() {
            mMaxDate = CalendarUtils.getStartOfDay(new Date());
            initialize();
        }

        @Override
        public void initializeWithDate(long mills) {

        }


        public Date2 getSelectedWeekDate2() {
            return mSelectedWeekDate2;
        }

        @Override
        public void onMinDateChanged() {

        }

        @Override
        public void onMaxDateChanged() {

        }

        @Override
        public CharSequence getTitleText() {
            return formatWeekDates(mSelectedWeekDate2);
        }

        @Override
        public void onTitleClicked() {

        }

        @Override
        public boolean shouldShowPreAction() {
            // The left arrow shows while the lower bound lies before the selected week's first
            // day.
            return mMinDate.getTime() < mSelectedWeekDate2.getStartDate().getTime();
        }

        @Override
        public boolean onPreAction() {
            // The earlier week comes from the current start date and is accepted when its end is
            // not before the lower bound, so a week that only partly lies after the bound is still
            // reachable.
            Date preDate = mSelectedWeekDate2.getStartDate();
            Date2 date2 = WeekUtility.getPreWeekDate2(preDate, false);
            if (date2.getEndDate().getTime() >= mMinDate.getTime()) {
                mSelectedWeekDate2 = date2;
                return true;
            }
            return false;
        }

        @Override
        public boolean shouldShowNextAction() {
            return mMaxDate.getTime() > mSelectedWeekDate2.getEndDate().getTime();
        }

        @Override
        public boolean onNextAction() {
            // The next week is accepted when its start is not after the upper bound, so the week
            // holding today is reachable even though its end lies ahead.
            Date nextDate = mSelectedWeekDate2.getEndDate();
            Date2 date2 = WeekUtility.getNextWeekDate2(nextDate, false);
            if (date2.getStartDate().getTime() <= mMaxDate.getTime()) {
                mSelectedWeekDate2 = date2;
                return true;
            }
            return false;
        }

        @Override
        public boolean isTodaySelected() {
            // Weeks match when their start instants are identical.
            return mThisWeekDate2.getStartDate().getTime() == mSelectedWeekDate2.getStartDate().getTime();
        }

        private String formatWeekDates(Date2 date2) {
            // An incomplete pair yields null, which leaves the title text empty.
            if (date2 == null || date2.getStartDate() == null || date2.getEndDate() == null) {
                return null;
            }

            // Renders as start~end, both formatted with the same long pattern.
            return StringUtils.format("%s~%s", DateFormat.format(mWeekFormatYmd, date2.getStartDate()),
                    DateFormat.format(mWeekFormatYmd, date2.getEndDate()));
        }

    }

    private class MonthSelectionDelegate implements DateSelectionDelegate {

        /**
         * mCalendar is the stepping cursor. initialize copies it into mSelectedMonth, which later
         * steps update in place with setTime; a Date from getSelectedMonth therefore tracks steps
         * until the next initialize replaces it.
         */
        private Calendar mCalendar;
        private Date mSelectedMonth;
        private CharSequence mMonthFormatYmd;

        public MonthSelectionDelegate() {
            mCalendar = Calendar.getInstance();
            mMonthFormatYmd = getContext().getText(R.string.format_ym_long);
        }

        @Override
        public void initialize() {
            // Keeps the full current instant, including time of day; month comparisons go through
            // CalendarUtils.compareDateInMonth.
            mSelectedMonth = mCalendar.getTime();
        }

        @Override
        public void reset() {
            mCalendar.setTimeInMillis(System.currentTimeMillis());
            mMaxDate = CalendarUtils.getStartOfDay(new Date());

            initialize();
        }



        @Override
        public void initializeWithDate(long mills) {

        }


        public Date getSelectedMonth() {
            return mSelectedMonth;
        }

        @Override
        public boolean isTodaySelected() {
            return false;
        }

        @Override
        public void onMinDateChanged() {

        }

        @Override
        public void onMaxDateChanged() {

        }

        @Override
        public CharSequence getTitleText() {
            return DateFormat.format(mMonthFormatYmd, mSelectedMonth);
        }

        @Override
        public void onTitleClicked() {

        }

        @Override
        public boolean shouldShowPreAction() {
            // Positive means the selection sorts after the lower bound, and only then does the
            // left arrow show.
            return CalendarUtils.compareDateInMonth(mSelectedMonth, mMinDate) > 0;
        }

        @Override
        public boolean onPreAction() {
            // The cursor moves first, and the selection follows only if the new month is within
            // the bound; otherwise the cursor steps back so both stay in step.
            mCalendar.add(Calendar.MONTH, -1);
            Date preMonth = mCalendar.getTime();
            if (CalendarUtils.compareDateInMonth(preMonth, mMinDate) >= 0) {
                mSelectedMonth.setTime(preMonth.getTime());
                return true;
            }
            mCalendar.add(Calendar.MONTH, 1);
            return false;
        }

        @Override
        public boolean shouldShowNextAction() {
            return CalendarUtils.compareDateInMonth(mSelectedMonth, mMaxDate) < 0;
        }

        @Override
        public boolean onNextAction() {
            // Mirror of onPreAction against the upper bound.
            mCalendar.add(Calendar.MONTH, 1);
            Date nextMonth = mCalendar.getTime();
            if (CalendarUtils.compareDateInMonth(nextMonth, mMaxDate) <= 0) {
                mSelectedMonth.setTime(nextMonth.getTime());
                return true;
            }
            mCalendar.add(Calendar.MONTH, -1);
            return false;
        }
    }

    private class YearSelectionDelegate implements DateSelectionDelegate {

        /**
         * The cursor whose year drives both the arrows and the selection; mMinYear and mMaxYear
         * cache the bounds' years.
         */
        private Calendar mCalendar;
        private int mMinYear;
        private int mMaxYear;
        private Date mSelectedYear;
        private CharSequence mYearFormatYmd;

        public YearSelectionDelegate() {
            mCalendar = Calendar.getInstance();
            mYearFormatYmd = getContext().getText(R.string.format_yyyyy);
        }

        @Override
        public void initialize() {
            // The cached years are refreshed before the selection is taken, so the arrows read the
            // current bounds.
            onMinDateChanged();
            onMaxDateChanged();
            mSelectedYear = mCalendar.getTime();
        }

        @Override
        public void reset() {
            mCalendar.setTimeInMillis(System.currentTimeMillis());
            mMaxDate = CalendarUtils.getStartOfDay(new Date());

            initialize();
        }


        @Override
        public void initializeWithDate(long mills) {

        }

        public Date getSelectedYear() {
            return mSelectedYear;
        }

        @Override
        public boolean isTodaySelected() {
            return false;
        }

        @Override
        public void onMinDateChanged() {
            mMinYear = CalendarUtils.getDateField(mMinDate, Calendar.YEAR);
        }

        @Override
        public void onMaxDateChanged() {
            mMaxYear = CalendarUtils.getDateField(mMaxDate, Calendar.YEAR);
        }

        @Override
        public CharSequence getTitleText() {
            return DateFormat.format(mYearFormatYmd, mSelectedYear);
        }

        @Override
        public void onTitleClicked() {
        }

        @Override
        public boolean shouldShowPreAction() {
            // The arrows read the cursor year instead of mSelectedYear; the two agree because
            // every accepted step writes both.
            return mCalendar.get(Calendar.YEAR) > mMinYear;
        }

        @Override
        public boolean onPreAction() {
            // Example: with a minimum year of 2018 and the cursor in 2018, the step gives 2017,
            // which is below 2018, so the cursor moves back and the method returns false.
            mCalendar.add(Calendar.YEAR, -1);
            if (mCalendar.get(Calendar.YEAR) >= mMinYear) {
                mSelectedYear.setTime(mCalendar.getTimeInMillis());
                return true;
            }
            mCalendar.add(Calendar.YEAR, 1);
            return false;
        }

        @Override
        public boolean shouldShowNextAction() {
            return mCalendar.get(Calendar.YEAR) < mMaxYear;
        }

        @Override
        public boolean onNextAction() {
            mCalendar.add(Calendar.YEAR, 1);
            // Accepted only while the year does not pass the upper bound's year; otherwise the
            // cursor is restored.
            if (mCalendar.get(Calendar.YEAR) <= mMaxYear) {
                mSelectedYear.setTime(mCalendar.getTimeInMillis());
                return true;
            }
            mCalendar.add(Calendar.YEAR, -1);
            return false;
        }


    }
}
