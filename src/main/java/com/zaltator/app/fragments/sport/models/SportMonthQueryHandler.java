/*
 * Builds one SportShortModel per day of the month that contains the given date. It lists date
 * strings from the 1st up to the current moment, then fetches the daily totals either from the
 * SQLite store or from S_DataManager, depending on S_Tools.is_S_OR_Z. Each total is converted to a
 * model. The list is then padded with invalid models for the days not queried, so a result
 * normally has exactly as many entries as the month has days. A non-Date parameter or a null
 * source result returns null.
 */
package com.zaltator.app.fragments.sport.models;

import android.content.Context;

import androidx.annotation.NonNull;

import com.zaltator.app.models.QueryCallback;
import com.zaltator.app.models.QueryHandlerBase;
import com.zaltator.app.models.QueryParam;
import com.zaltator.app.models.QueryTaskBase;
import com.zaltator.app.models.QueryTaskCallback;
import com.zaltator.app.utils.CalendarUtils;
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

public class SportMonthQueryHandler extends QueryHandlerBase<Date>{

    public SportMonthQueryHandler(Context context, QueryCallback callbackInUi) {
        super(context, callbackInUi);
    }

    @Override
    protected QueryTaskBase onCreateTask() {
        return new MonthQueryTAsk(mContext, mTaskCallback);
    }

    private static class MonthQueryTAsk extends QueryTaskBase {

        MonthQueryTAsk(Context context, QueryTaskCallback callbackInTask) {
            super(context, callbackInTask);
        }

        @Override
        protected Object doQuery(@NonNull QueryParam param) {
            if (!(param.getParam() instanceof Date))
                return null;
            Date date = (Date) param.getParam();
            // daysOfMonth sets both the loop bound and the final list length that the padding aims
            // for.
            int daysOfMonth = CalendarUtils.getDaysOfMonth(date);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // Moving to the 1st and clearing the time fields puts every step on midnight, so each
            // day is compared with the current time by its start.
            calendar.set(Calendar.DATE, 1);
            CalendarUtils.clearTimeField(calendar);
            long currentTimeMillis = System.currentTimeMillis();
            ArrayList<String> datesStrs = new ArrayList<>();
            for (int i = 0; i < daysOfMonth; i++) {
                long timeInMillis = calendar.getTimeInMillis();
                // The loop stops at the first day whose midnight is later than now. Today is
                // included because its midnight has already passed. For example, viewing a 30-day
                // month on the 12th yields 12 date strings, and a month wholly in the future
                // yields none.
                if (timeInMillis > currentTimeMillis) {     // > today not query
                    break;
                }
                datesStrs.add(BHSQLiteOpenHelper.formatDateStr(timeInMillis));
                calendar.add(Calendar.DATE, 1);
            }
            if (S_Tools.is_S_OR_Z) {
                ArrayList<byte[]> sportDatas = BHSQLiteOpenHelper.getInstance(getContext()).querySportInfo("SportTotal", datesStrs);
                if (sportDatas == null) {
                    return null;
                }

                // parse bytes to model
                ArrayList<SportShortModel> models = new ArrayList<>();
                // One parser object is reused for every row. Each parseWithBytes overwrites its
                // fields before they are copied into a new model.
                BHTotalSportInfo bhTotalSportInfo = new BHTotalSportInfo();
                for (byte[] data : sportDatas) {
                    // A past day with no record becomes a valid model with zero values, unlike the
                    // days after today, which are padded as invalid.
                    SportShortModel model = new SportShortModel(true);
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

                // For example, a 30-day month with 12 returned rows gets 18 invalid models
                // appended. If the source returned more rows than days, size would be negative and
                // the loop would add nothing.
                int size = daysOfMonth - models.size();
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
                ArrayList<SportShortModel> models = new ArrayList<>();
                for (SportTotal sportTotal : weekSportTotal) {
                    SportShortModel model = new SportShortModel(true);
                    if (sportTotal == null) {
                        models.add(model);
                        continue;
                    }
                    model.steps = sportTotal.getWalkSteps();
                    // The calorie value is integer-divided by 1000, so 2500 becomes 2. The
                    // distance is cast to float first, so 2500 becomes 2.5.
                    model.calories = sportTotal.getCalories() / 1000;
                    model.distanceInKm = ((float)sportTotal.getDistance()) / 1000;
                    // The completion rate is computed from the same integer-divided calorie value
                    // that was stored in the model.
                    model.calorieCR = BHCalculator.S_calcCalorieCompletionRate(sportTotal.getCalories() / 1000);
                    models.add(model);
                }

                int size = daysOfMonth - models.size();
                for (int i = 0; i < size; i++) {
                    models.add(new SportShortModel(false));
                }
                return models;
            }
        }
    }

}
