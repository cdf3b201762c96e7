/*
 * Five-level rating scale with two lookups that turn a grade into a localized label read from the
 * given Context's resources. The sleep and sport lookups share the first four strings and differ
 * only for POOR, which gets its own sleep or sport wording.
 */
package com.zaltator.app.fragments.sport;

import android.content.Context;

import com.shirajo.ctfit.R;

public enum BHGrade {
    EXCELLENT,  // 优秀
    GOOD,   // 良好
    SATISFACTORY,   // 满意
    FAIR,     // 合格
    POOR;    // 不佳
    
    /**
     * Returns the sleep label; a null grade makes the switch throw NullPointerException, and the
     * empty initial value is returned only if no case matches.
     */
    public static String getSleepGradeDesc(Context context, BHGrade grade) {
        String desc = "";
        switch (grade) {
            case EXCELLENT:
                desc = context.getString(R.string.grade_excellent);
                break;
            case GOOD:
                desc = context.getString(R.string.grade_good);
                break;
            case SATISFACTORY:
                desc = context.getString(R.string.grade_satisfactory);
                break;
            case FAIR:
                desc = context.getString(R.string.grade_fair);
                break;
            case POOR:
                desc = context.getString(R.string.grade_poor_sleep);
                break;
        }
        return desc;
    }
    
    /**
     * Same mapping as getSleepGradeDesc except for POOR, which reads the sport-specific string.
     */
    public static String getSportGradeDesc(Context context, BHGrade grade) {
        String desc = "";
        switch (grade) {
            case EXCELLENT:
                desc = context.getString(R.string.grade_excellent);
                break;
            case GOOD:
                desc = context.getString(R.string.grade_good);
                break;
            case SATISFACTORY:
                desc = context.getString(R.string.grade_satisfactory);
                break;
            case FAIR:
                desc = context.getString(R.string.grade_fair);
                break;
            case POOR:
                desc = context.getString(R.string.grade_poor_sport);
                break;
        }
        return desc;
    }
    
}
