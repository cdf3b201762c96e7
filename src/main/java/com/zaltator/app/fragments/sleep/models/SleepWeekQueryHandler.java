package com.zaltator.app.fragments.sleep.models;

import android.content.Context;

import androidx.annotation.NonNull;

import com.zaltator.app.fragments.chart.Date2;
import com.zaltator.app.models.QueryCallback;
import com.zaltator.app.models.QueryHandlerBase;
import com.zaltator.app.models.QueryParam;
import com.zaltator.app.models.QueryTaskBase;
import com.zaltator.app.models.QueryTaskCallback;
import com.zaltator.protocol.core.BHSQLiteOpenHelper;
import com.zaltator.protocol.data.BHSleepInfo;
import com.zaltator.protocol.s.S_Tools;
import com.zaltator.protocol.s.data.S_DataManager;
import com.zaltator.protocol.s.datamodel.SleepDetails;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Week view: 7 consecutive days starting from Date2.getStartDate().
 */
public class SleepWeekQueryHandler extends QueryHandlerBase<Date2> {

    public SleepWeekQueryHandler(Context context, QueryCallback callback) {
        super(context, callback);
    }

    @Override
    protected QueryTaskBase onCreateTask() {
        return new WeekQueryTask(mContext, mTaskCallback);
    }

    /**
     * 从startDate起连续days天，每天一个SleepShortModel；今天之后及没有睡眠数据的日子无效。
     */
    static ArrayList<SleepShortModel> queryDays(Context context, @NonNull Date startDate, int days) {
        ArrayList<String> dateStrArr = new ArrayList<>();
        // Days after this moment are not queried. The loop stops at the first one, and the padding
        // below fills those days.
        long curTimeMillis = System.currentTimeMillis();
        for (int i = 0; i < days; i++) {
            // Each day is computed from startDate plus i on a fresh Calendar, so month and year
            // boundaries are handled by add().
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(startDate);
            calendar.add(Calendar.DAY_OF_MONTH, i);
            long timeMillis = calendar.getTimeInMillis();
            if (timeMillis > curTimeMillis) {
                break;
            }
            dateStrArr.add(BHSQLiteOpenHelper.formatDateStr(timeMillis));
        }
        ArrayList<SleepShortModel> result = new ArrayList<>();
        if (S_Tools.is_S_OR_Z) { //  s/z
            // Results are read by index, so they are taken to follow the order of dateStrArr.
            ArrayList<byte[]> dataArr = BHSQLiteOpenHelper.getInstance(context).querySportInfo("SportSleep", dateStrArr);
            // One parser is reused for every day; the minute fields are copied out before the next
            // parse overwrites them.
            BHSleepInfo sleepInfo = new BHSleepInfo();
            for (int i = 0; dataArr != null && i < dataArr.size(); i++) {
                byte[] data = dataArr.get(i);
                SleepShortModel shortModel = new SleepShortModel(data != null);
                if (data != null) {
                    sleepInfo.parseWithBytes(data, false);
                    shortModel.totalSleepMinutes = sleepInfo.totalSleepMinutes;
                    shortModel.totalDeepMinutes = sleepInfo.deepSleepMinutes;
                    shortModel.totalLightMinutes = sleepInfo.lightSleepMinutes;
                    shortModel.totalWakeMinutes = sleepInfo.wakeMinutes;
                }
                result.add(shortModel);
            }
        } else {
            List<SleepDetails> sleepDetailsList = S_DataManager.getInstance().getSleepDetailList(dateStrArr);
            for (int i = 0; sleepDetailsList != null && i < sleepDetailsList.size(); i++) {
                SleepDetails sleepDetails = sleepDetailsList.get(i);
                SleepShortModel shortModel = new SleepShortModel(sleepDetails != null);
                if (sleepDetails != null) {
                    // Integer division by 60 truncates, e.g. 27030 / 60 = 450.
                    shortModel.totalSleepMinutes = sleepDetails.totalSleepMinutes / 60;
                    shortModel.totalDeepMinutes = sleepDetails.deepSleepMinutes / 60;
                    shortModel.totalLightMinutes = sleepDetails.lightSleepMinutes / 60;
                    shortModel.totalWakeMinutes = sleepDetails.wakeMinutes / 60;
                }
                result.add(shortModel);
            }
        }
        // Pads with invalid entries so the caller always gets days entries, including future days
        // or a null query result.
        while (result.size() < days) {
            result.add(new SleepShortModel(false));
        }
        return result;
    }

    private static class WeekQueryTask extends QueryTaskBase {

        WeekQueryTask(Context context, QueryTaskCallback callback) {
            super(context, callback);
        }

        @Override
        protected Object doQuery(@NonNull QueryParam query) {
            if (!(query.getParam() instanceof Date2)) {
                return null;
            }
            Date startDate = ((Date2) query.getParam()).getStartDate();
            if (startDate == null) {
                return null;
            }
            return queryDays(getContext(), startDate, 7);
        }
    }
}
