package com.zaltator.app.fragments.sleep.models;

import android.content.Context;

import androidx.annotation.NonNull;

import com.zaltator.app.models.QueryCallback;
import com.zaltator.app.models.QueryHandlerBase;
import com.zaltator.app.models.QueryParam;
import com.zaltator.app.models.QueryTaskBase;
import com.zaltator.app.models.QueryTaskCallback;
import com.zaltator.protocol.core.BHSQLiteOpenHelper;
import com.zaltator.protocol.data.BHHeartInfo;
import com.zaltator.protocol.data.BHSleepInfo;
import com.zaltator.protocol.s.S_Tools;
import com.zaltator.protocol.s.data.S_DataManager;

import java.util.Calendar;
import java.util.Date;

/**
 * Loads one day's sleep data and the night's heart rates for a Date parameter.
 */
public class SleepDayQueryHandler extends QueryHandlerBase<Date> {

    public SleepDayQueryHandler(Context context, QueryCallback callback) {
        super(context, callback);
    }

    @Override
    protected QueryTaskBase onCreateTask() {
        return new DayQueryTask(mContext, mTaskCallback);
    }

    private static class DayQueryTask extends QueryTaskBase {

        DayQueryTask(Context context, QueryTaskCallback callback) {
            super(context, callback);
        }

        @Override
        protected Object doQuery(@NonNull QueryParam query) {
            // Any other parameter type gives a null result.
            if (!(query.getParam() instanceof Date)) {
                return null;
            }
            Date date = (Date) query.getParam();
            String dateStr = BHSQLiteOpenHelper.formatDateStr(date);
            SleepDayModel dayModel = new SleepDayModel();
            // Two storage paths: the local SQLite tables, or S_DataManager.
            if (S_Tools.is_S_OR_Z) { //  s/z
                BHSQLiteOpenHelper sqLiteOpenHelper = BHSQLiteOpenHelper.getInstance(getContext());
                byte[] sleepData = sqLiteOpenHelper.readSportInfo(dateStr, "SportSleep");
                if (sleepData != null) {
                    dayModel.sleepInfo = new BHSleepInfo();
                    dayModel.sleepInfo.parseWithBytes(sleepData);
                }
                //  睡眠从前一天20点开始：前一天20~24点 + 当天0~12点
                Calendar lastDay = Calendar.getInstance();
                lastDay.setTime(date);
                lastDay.add(Calendar.DAY_OF_MONTH, -1);
                String lastDateStr = BHSQLiteOpenHelper.formatDateStr(lastDay.getTimeInMillis());
                int[] lastHearts = staticHearts(sqLiteOpenHelper.readSportInfo(lastDateStr, "SportHeart"), 20, 24);
                int[] hearts = staticHearts(sqLiteOpenHelper.readSportInfo(dateStr, "SportHeart"), 0, 12);
                if (lastHearts != null || hearts != null) {
                    // The copy lengths assume 6 values per hour: 4 h × 6 = 24 for the previous
                    // evening, and 12 h × 6 = 72 for the morning. A side with no data stays all
                    // zeros.
                    dayModel.heartRateValues = new int[96];
                    if (lastHearts != null) System.arraycopy(lastHearts, 0, dayModel.heartRateValues, 0, 24);
                    if (hearts != null) System.arraycopy(hearts, 0, dayModel.heartRateValues, 24, 72);
                }
            } else {
                dayModel.sleepDetails = S_DataManager.getInstance().getSleepDetails(dateStr, true);
                dayModel.heartRateValues = S_DataManager.getInstance().getHeartRateValues(dateStr);
            }
            return dayModel;
        }

        /**
         * Returns null when no heart record exists for that date.
         */
        private static int[] staticHearts(byte[] heartData, int startHour, int endHour) {
            if (heartData == null) {
                return null;
            }
            BHHeartInfo heartInfo = new BHHeartInfo();
            heartInfo.parseWithBytes(heartData);
            return heartInfo.getStaticHearts(startHour, endHour);
        }
    }
}
