/*
 * Feeds the day view of the heart-rate screen: it gets data for the date chosen in a DateBar and
 * pushes the highest, lowest and average values and a chart series into HeartRateFragment. Past
 * days, and every day when S_Tools.is_S_OR_Z is false, go through HRDayQueryHandler, whose
 * callback arrives in handlerQueryResult. Today with the flag set is read from BHDataManager's
 * cached todayHeartRateInfo instead. Between onStart and onStop, mObserver reposts a refresh of
 * today's data through mHandler, so the two calls must be paired to add and remove the observer.
 */
package com.zaltator.app.fragments.heartrate.presenter;

import android.content.Context;
import android.os.Handler;

import androidx.annotation.Nullable;

import com.zaltator.app.fragments.heartrate.HeartRateFragment;
import com.zaltator.app.fragments.heartrate.HeartRateUtility;
import com.zaltator.app.fragments.heartrate.models.HRDayQueryHandler;
import com.zaltator.app.models.QueryCallback;
import com.zaltator.app.models.QueryResult;
import com.zaltator.app.widgets.DateBar;
import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.data.BHHeartInfo;
import com.zaltator.protocol.jkvo.BaseJKVOObserver;
import com.zaltator.protocol.s.S_Tools;
import com.zaltator.protocol.s.datamodel.HeartDeatils;
import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;
import java.util.Date;

public class HRDayPresenter {

    private HeartRateFragment mHeartRateFragment;
    private HRDayQueryHandler mQueryHandler;
    private Handler mHandler;
    private boolean isToday;

    public HRDayPresenter(HeartRateFragment fragment) {
        mHeartRateFragment = fragment;
        // A Handler built without a Looper binds to the constructing thread's Looper, so runnables
        // posted by mObserver run on that thread.
        mHandler = new Handler();
        init(mHeartRateFragment.getContext());
    }

    private void init(Context context) {
        mQueryHandler = new HRDayQueryHandler(context, new QueryCallback() {
            @Override
            public void onQueryResult(@Nullable QueryResult result) {
                handlerQueryResult(result);
            }
        });
    }

    public void onStart() {
        if(mQueryHandler != null) {
            mQueryHandler.onStart();
        }
        // Registering before requesting the read lets a change notification caused by that read
        // reach mObserver.
        BHDataManager.getInstance().addObserverForTodayHRInfo(mObserver);
        BHDataManager.getInstance().readTodayHeartRateInfo();
    }

    public void onStop() {
        if (mQueryHandler != null)
            mQueryHandler.onStop();
        BHDataManager.getInstance().removeObserverForTodayHRInfo(mObserver);
    }

    public void onDateChanged(DateBar dateBar) {
        // Stored for UpdateTodayHrRunnable, which refreshes only while today is still the selected
        // day.
        isToday = dateBar.isTodaySelected();
        // Example: today with the flag true uses the cached info; today with the flag false, or
        // any past day, is queried with the date's toString() as the key.
        if(!dateBar.isTodaySelected() || !S_Tools.is_S_OR_Z) {
            Date selectDate = dateBar.getSelectedDay();
            mQueryHandler.query(selectDate.toString(), selectDate);
        } else {
            updateHeartRateData(BHDataManager.getInstance().todayHeartRateInfo);
        }
    }

    private void handlerQueryResult(@Nullable QueryResult result) {
        if (S_Tools.is_S_OR_Z) {
            // A missing result or one of another type becomes null, which the update methods
            // render as zeros with no chart.
            BHHeartInfo info = (result != null && result.getResult() instanceof BHHeartInfo) ? (BHHeartInfo) result.getResult() : null;
            updateHeartRateData(info);
        } else {
            HeartDeatils info = (result != null && result.getResult() instanceof HeartDeatils) ? (HeartDeatils) result.getResult() : null;
            S_updateHeartRateData(info);
        }
    }

    private void S_updateHeartRateData(HeartDeatils info) {
        int[] staticHearts = null;
        int lowestHeart = 0;
        int averHeart = 0;
        int highestHeart = 0;
        String highestHeartTimeStr = null;
        if (info != null) {
            lowestHeart = info.lowestHeart;
            highestHeart = info.highestHeart;
            averHeart = info.averHeart;
            staticHearts = info.getStaticHearts();
            // The time of the peak is found by searching staticHearts for the highestHeart value.
            // The lowest value is passed with a null time.
            highestHeartTimeStr = HeartRateUtility.findValuesTimes(highestHeart, staticHearts);
        }
        mHeartRateFragment.updateHighestHR(highestHeart, highestHeartTimeStr);
        mHeartRateFragment.updateLowestHR(lowestHeart, null);
        mHeartRateFragment.updateAverageHR(averHeart);
        mHeartRateFragment.updateChartData(generateChartData(staticHearts));
    }

    /**
     * Same steps as S_updateHeartRateData, applied to BHHeartInfo.
     */
    private void updateHeartRateData(BHHeartInfo info) {
        int[] staticHearts = null;
        int lowestHeart = 0;
        int averHeart = 0;
        int highestHeart = 0;
        String highestHeartTimeStr = null;
        if (info != null) {
            lowestHeart = info.lowestHeart;
            highestHeart = info.highestHeart;
            averHeart = info.averHeart;
            staticHearts = info.getStaticHearts();
            highestHeartTimeStr = HeartRateUtility.findValuesTimes(highestHeart, staticHearts);
        }
        mHeartRateFragment.updateHighestHR(highestHeart, highestHeartTimeStr);
        mHeartRateFragment.updateLowestHR(lowestHeart, null);
        mHeartRateFragment.updateAverageHR(averHeart);
        mHeartRateFragment.updateChartData(generateChartData(staticHearts));
    }

    /**
     * Each array slot becomes one point with its index as x; for example, [62, 0, 75] gives
     * (0,62), (1,0), (2,75). A null array returns null rather than an empty list.
     */
    private ArrayList<Entry> generateChartData(int[] staticHearts) {
        if(staticHearts == null) {
            return null;
        }
        ArrayList<Entry> entries = new ArrayList<>();
        for (int i = 0; i < staticHearts.length; i++) {
            entries.add(new Entry(i, staticHearts[i]));
        }
        return entries;
    }

    // Random heart rates between 60 and 180 for chart testing
    private ArrayList<Entry> generateDebugChartData() {
        ArrayList<Entry> entries = new ArrayList<>();
        for (int i = 0; i < 144; i++) {
            // Because Math.random() stays below 1 and the cast truncates, r ranges from 60 to 179.
            int r = (int)(60 + 120 * Math.random());
            entries.add(new Entry(i, r));
        }
        return entries;
    }

    private class UpdateTodayHrRunnable implements Runnable {

        @Override
        public void run() {
            // Both conditions are checked again when the runnable runs, because the selected date
            // may change between the post and its execution.
            if(isToday && S_Tools.is_S_OR_Z) {
                updateHeartRateData(BHDataManager.getInstance().todayHeartRateInfo);
            }
        }
    }

    private final BaseJKVOObserver mObserver = new BaseJKVOObserver() {
        @Override
        public void observeValue(Object observerObject, String keyPath, String changeKey) {
            // Only changes under the "WalkHeart" key path trigger a refresh. Posting moves the UI
            // update off the notifying thread and onto mHandler's thread.
            if (keyPath.equals("WalkHeart")) {
                mHandler.post(new UpdateTodayHrRunnable());
            }
        }
    };
}
