/*
 * Mutable start/end Date pair describing a range, returned by WeekUtility for week bounds. Cloning
 * copies both dates, so the copy and the original can be changed independently. Both string forms
 * fall back to Object.toString when either end is null.
 */
package com.zaltator.app.fragments.chart;

import android.annotation.SuppressLint;

import java.util.Date;

public class Date2 implements Cloneable {
    private Date mStartDate;
    private Date mEndDate;

    public Date2() {

    }

    public Date2(Date startDate, Date endDate) {
        this.mStartDate = startDate;
        this.mEndDate = endDate;
    }

    public Date getStartDate() {
        return mStartDate;
    }

    public void setStartDate(Date startDate) {
        mStartDate = startDate;
    }

    public Date getEndDate() {
        return mEndDate;
    }

    public void setEndDate(Date endDate) {
        mEndDate = endDate;
    }

    /**
     * super.clone copies only the references, so both mutable dates are cloned again; the catch
     * branch cannot run because the class implements Cloneable, so the result is never null.
     */
    @Override
    public Object clone() {
        Date2 date2 = null;
        try {
            date2 = (Date2) super.clone();
            if (mStartDate != null) {
                date2.setStartDate((Date) mStartDate.clone());
            }
            if (mEndDate != null) {
                date2.setEndDate((Date) mEndDate.clone());
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return date2;
    }

    @Override
    public String toString() {
        if (mStartDate != null && mEndDate != null) {
            return String.format("%s ~ %s", mStartDate, mEndDate);
        }
        return super.toString();
    }

    @SuppressLint("DefaultLocale")
    public String toSimpleString() {
        if (mStartDate != null && mEndDate != null) {
            // Prints both ends as epoch milliseconds separated by " ~ ", which gives a compact,
            // locale-independent key.
            return String.format("%d ~ %d", mStartDate.getTime(), mEndDate.getTime());
        }
        return super.toString();
    }
}
