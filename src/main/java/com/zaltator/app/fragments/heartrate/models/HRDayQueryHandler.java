/*
 * Loads one day's heart-rate record inside a query task. DayQueryTask turns the Date parameter
 * into the date string that serves as the storage key. When S_Tools.is_S_OR_Z is true, it reads
 * the raw "SportHeart" bytes through BHSQLiteOpenHelper and parses them into a BHHeartInfo;
 * otherwise it asks S_DataManager for a HeartDeatils. HRDayQueryHandler's part is to supply this
 * task through onCreateTask.
 */
package com.zaltator.app.fragments.heartrate.models;

import android.content.Context;

import androidx.annotation.NonNull;

import com.zaltator.app.models.QueryCallback;
import com.zaltator.app.models.QueryHandlerBase;
import com.zaltator.app.models.QueryParam;
import com.zaltator.app.models.QueryTaskBase;
import com.zaltator.app.models.QueryTaskCallback;
import com.zaltator.protocol.core.BHSQLiteOpenHelper;
import com.zaltator.protocol.data.BHHeartInfo;
import com.zaltator.protocol.s.S_Tools;
import com.zaltator.protocol.s.data.S_DataManager;
import com.zaltator.protocol.s.datamodel.HeartDeatils;

import java.util.Date;

public class HRDayQueryHandler extends QueryHandlerBase<Date> {

    public HRDayQueryHandler(Context context, QueryCallback callback) {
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
        protected Object doQuery(@NonNull QueryParam param) {
            // A parameter that is not a Date, including a null one, since instanceof is false for
            // null, yields a null result instead of a ClassCastException.
            if(!(param.getParam() instanceof Date))
                return null;
            Date selectDate = (Date) param.getParam();
            String selectedSQLDate = BHSQLiteOpenHelper.formatDateStr(selectDate.getTime());

            // The flag picks the storage source. Each branch falls through to the final null when
            // that day has no record.
            if (S_Tools.is_S_OR_Z) {
                byte[] bytes = BHSQLiteOpenHelper.getInstance(getContext()).readSportInfo(selectedSQLDate, "SportHeart");
                if (bytes != null) {
                    BHHeartInfo bhHeartInfo = new BHHeartInfo();
                    bhHeartInfo.parseWithBytes(bytes);
                    return bhHeartInfo;
                }
            } else {
                HeartDeatils heartDeatils = S_DataManager.getInstance().getHeartDeatils(selectedSQLDate);
                if(heartDeatils != null) {
                    return heartDeatils;
                }
            }

            return null;
        }
    }
}
