/*
 * Loads one day's sport data on a background task and returns it as a three-slot list. doQuery
 * formats the Date into a date string, then takes one of two branches selected by
 * S_Tools.is_S_OR_Z. When the flag is set, it reads three keyed byte records from the
 * BHSQLiteOpenHelper store and parses each into a model. Otherwise it asks S_DataManager for three
 * objects. A slot whose data is missing holds null, and the meaning of each slot position depends
 * on which branch ran.
 */
package com.zaltator.app.fragments.sport.models;

import android.content.Context;

import androidx.annotation.NonNull;

import com.zaltator.app.models.QueryCallback;
import com.zaltator.app.models.QueryHandlerBase;
import com.zaltator.app.models.QueryParam;
import com.zaltator.app.models.QueryTaskBase;
import com.zaltator.app.models.QueryTaskCallback;
import com.zaltator.protocol.Logger;
import com.zaltator.protocol.core.BHSQLiteOpenHelper;
import com.zaltator.protocol.data.BHExerciseInfo;
import com.zaltator.protocol.data.BHStepsInfo;
import com.zaltator.protocol.data.BHTotalSportInfo;
import com.zaltator.protocol.s.S_Tools;
import com.zaltator.protocol.s.data.S_DataManager;
import com.zaltator.protocol.s.datamodel.SportHourSteps;
import com.zaltator.protocol.s.datamodel.SportStructToday;
import com.zaltator.protocol.s.datamodel.SportTotal;

import java.util.ArrayList;
import java.util.Date;

public class SportDayQueryHandler extends QueryHandlerBase<Date> {

    public SportDayQueryHandler(Context context, QueryCallback callbackInUi) {
        super(context, callbackInUi);
    }

    @Override
    protected QueryTaskBase onCreateTask() {
        // Each call builds a new task that shares this handler's mContext and mTaskCallback.
        return new DayQueryTask(mContext, mTaskCallback);
    }

    private static class DayQueryTask extends QueryTaskBase {

        DayQueryTask(Context context, QueryTaskCallback callbackInTask) {
            super(context, callbackInTask);
        }

        @Override
        protected Object doQuery(@NonNull QueryParam param) {
            // The instanceof test is false for null as well, so a null or non-Date parameter
            // returns null instead of failing on the cast.
            if (!(param.getParam() instanceof Date))
                return null;
            final Date date = (Date) param.getParam();
            final String dataDate = BHSQLiteOpenHelper.formatDateStr(date);
            if (S_Tools.is_S_OR_Z) {
                // The order of the keys fixes the slot order of the result: index 0 is walk, 1 is
                // total and 2 is exercise. The parsing below reads by these indices.
                String[] keys = {"SportWalk", "SportTotal", "SportExercise"};
                ArrayList<byte[]> sportDatas = BHSQLiteOpenHelper.getInstance(getContext()).querySportInfoWithKeys(keys, dataDate);
                // A null result, or a count that differs from the three keys, returns null. This
                // keeps get(0..2) from going out of range; for example, two rows for three keys
                // gives null.
                if (sportDatas == null || sportDatas.size() != keys.length)
                    return null;

                // parse bytes to model
                ArrayList<Object> list = new ArrayList<>();
                // A missing blob adds null instead of being skipped, so the walk, total and
                // exercise records keep positions 0, 1 and 2.
                if (sportDatas.get(0) != null) {
                    BHStepsInfo bhStepsInfo = new BHStepsInfo();
                    bhStepsInfo.parseWithBytes(sportDatas.get(0));
                    list.add(bhStepsInfo);
                } else {
                    list.add(null);
                }

                if (sportDatas.get(1) != null) {
                    BHTotalSportInfo bhTotalSportInfo = new BHTotalSportInfo();
                    bhTotalSportInfo.parseWithBytes(sportDatas.get(1));
                    list.add(bhTotalSportInfo);
                } else {
                    list.add(null);
                }

                if (sportDatas.get(2) != null) {
                    BHExerciseInfo bhExerciseInfo = new BHExerciseInfo();
                    // The exercise record is parsed through parseWithData, while the two other
                    // records use parseWithBytes.
                    bhExerciseInfo.parseWithData(sportDatas.get(2));
                    list.add(bhExerciseInfo);
                    Logger.d(" #### 进入2222");
                } else {
                    list.add(null);
                }
                return list;
            } else {
                // getSportDetails is called before the per-date lookups, and its return value is
                // ignored.
                S_DataManager.getInstance().getSportDetails();
                ArrayList<Object> sportDatas = new ArrayList<>();

                // This branch uses a different slot order from the database branch: 0 is
                // SportTotal, 1 is SportHourSteps and 2 is SportStructToday. A consumer must know
                // which branch produced the list.
                SportTotal todaySportTotalByDate = S_DataManager.getInstance().getOldSportTotal(dataDate);
                if (todaySportTotalByDate != null) {
                    sportDatas.add(todaySportTotalByDate);
                } else {
                    sportDatas.add(null);
                }

                SportHourSteps todaySportHour = S_DataManager.getInstance().getHourStepsArray(dataDate);
                if (todaySportHour != null) {
                    sportDatas.add(todaySportHour);
                } else {
                    sportDatas.add(null);
                }

                SportStructToday todaySportSlicingByDate = S_DataManager.getInstance().getListSportStruct(dataDate);
                if (todaySportSlicingByDate != null) {
                    sportDatas.add(todaySportSlicingByDate);
                } else {
                    sportDatas.add(null);
                }

                return sportDatas;
            }
        }
    }
}
