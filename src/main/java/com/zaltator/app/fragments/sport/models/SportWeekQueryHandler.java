/*
 * Builds seven daily SportShortModel entries for the week described by a Date2. It lists date
 * strings for the start date and the six days after it, stopping at the first day later than now.
 * Daily totals are then fetched either from the SQLite store or from S_DataManager, depending on
 * S_Tools.is_S_OR_Z, and each is converted to a model. The list is padded with invalid models for
 * the days not queried. A wrong parameter type, a missing start or end date, or a null source
 * result returns null.
 */
package com.zaltator.app.fragments.sport.models;

import android.content.Context;

import androidx.annotation.NonNull;

import com.zaltator.app.fragments.chart.Date2;
import com.zaltator.app.models.QueryCallback;
import com.zaltator.app.models.QueryHandlerBase;
import com.zaltator.app.models.QueryParam;
import com.zaltator.app.models.QueryTaskBase;
import com.zaltator.app.models.QueryTaskCallback;
import com.zaltator.protocol.core.BHSQLiteOpenHelper;
import com.zaltator.protocol.data.BHTotalSportInfo;
import com.zaltator.protocol.manager.BHCalculator;
import com.zaltator.protocol.s.S_Tools;
import com.zaltator.protocol.s.data.S_DataManager;
import com.zaltator.protocol.s.datamodel.SportTotal;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SportWeekQueryHandler extends QueryHandlerBase<Date2> {

    public SportWeekQueryHandler(Context context, QueryCallback callbackInUi) {
        super(context, callbackInUi);
    }

    @Override
    public synchronized void query(@NonNull String tag, @NonNull Date2 param) {
        super.query(tag, param);
    }

    @Override
    protected QueryTaskBase onCreateTask() {
        return new WeekQueryTask(mContext, mTaskCallback);
    }

    private static class WeekQueryTask extends QueryTaskBase {

        WeekQueryTask(Context context, QueryTaskCallback callbackInTask) {
            super(context, callbackInTask);
        }

        @Override
        protected Object doQuery(@NonNull QueryParam param) {
            // A null or non-Date2 parameter fails the instanceof test and returns null.
            if (!(param.getParam() instanceof Date2))
                return null;
            final Date2 date2 = (Date2) param.getParam();
            Date startDate = date2.getStartDate();
            Date endDate = date2.getEndDate();
            // Both ends must be present, but only startDate decides which days are listed. The
            // range is always seven days from startDate, capped at now.
            if (startDate == null || endDate == null)
                return null;
            ArrayList<String> datesStrs = new ArrayList<>();    // sql get time-list

            long currentTimeMillis = System.currentTimeMillis();
            for (long i = 0; i < 7; i++) {                // store time-list
                // A fresh Calendar is built from startDate for each offset, so no state carries
                // over between iterations. The time of day of startDate is kept rather than
                // cleared, and it is the time compared with now. For example, with a Monday 00:00
                // start and the current time Wednesday 10:00, the strings for Monday to Wednesday
                // are added and the loop stops at Thursday.
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(startDate);
                calendar.add(Calendar.DAY_OF_MONTH, (int) i);
                long timeInMillis = calendar.getTimeInMillis();
                if (timeInMillis > currentTimeMillis) {     // > today not query, return
                    break;
                }
                datesStrs.add(BHSQLiteOpenHelper.formatDateStr(timeInMillis));
            }

            ArrayList<SportShortModel> models = null;
            if (S_Tools.is_S_OR_Z) {
                ArrayList<byte[]> sportDatas = BHSQLiteOpenHelper.getInstance(getContext()).querySportInfo("SportTotal", datesStrs);
                if (sportDatas == null) {
                    return null;
                }

                // parse bytes to model
                models = new ArrayList<>();
                // One parser object is reused across rows, because each parseWithBytes call
                // overwrites the fields before they are copied out.
                BHTotalSportInfo bhTotalSportInfo = new BHTotalSportInfo();
                for (byte[] data : sportDatas) {
                    // A queried day with no stored record stays valid with zero values. Only the
                    // padding below marks days as invalid.
                    final SportShortModel model = new SportShortModel(true);
                    if (data == null) {
                        models.add(model);
                        continue;
                    }
                    bhTotalSportInfo.parseWithBytes(data);
                    model.steps = bhTotalSportInfo.todaySteps;
                    model.calories = bhTotalSportInfo.todayCalories;
                    model.distanceInKm = bhTotalSportInfo.getDistanceInKm();
                    model.calorieCR = BHCalculator.calcCalorieCompletionRate(bhTotalSportInfo.todayCalories);
                    models.add(model);
                }

                // Padding brings the list to seven. For example, three rows get four invalid
                // models. More than seven rows makes size negative, and nothing is added.
                int size = 7 - models.size();
                for (int i = 0; i < size; i++) {
                    models.add(new SportShortModel(false));
                }
                return models;
            } else {
                List<SportTotal> weekSportTotal = S_DataManager.getInstance().queryWeekSportTotal(datesStrs);
                if (weekSportTotal == null) {
                    return null;
                }
                // convert totals to model
                models = new ArrayList<>();
                for (SportTotal sportTotal : weekSportTotal) {
                    SportShortModel model = new SportShortModel(true);
                    if (sportTotal == null) {
                        models.add(model);
                        continue;
                    }
                    model.steps = sportTotal.getWalkSteps();
                    // The calorie value is integer-divided by 1000, while the distance is
                    // converted to float before dividing. For example, a distance of 1500 becomes
                    // 1.5.
                    model.calories = sportTotal.getCalories() / 1000;
                    model.distanceInKm = ((float)sportTotal.getDistance()) / 1000;
                    model.calorieCR = BHCalculator.S_calcCalorieCompletionRate(sportTotal.getCalories() / 1000);
                    models.add(model);
                }

                int size = 7 - models.size();
                for (int i = 0; i < size; i++) {
                    models.add(new SportShortModel(false));
                }
                return models;
            }
        }
    }

}
