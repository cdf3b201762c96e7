/*
 * Links a finished GPS track to the band's exercise record for the same session. Between onStart
 * and onStop it observes today's exercise info. On each change it compares the latest exercise
 * item's time with the track's time, and when they are within 60 seconds it copies the item into
 * the result data and stores the track again.
 */
package com.zaltator.app.features.agps.presenters;

import android.content.Context;
import android.os.Handler;
import android.text.format.DateFormat;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zaltator.app.features.agps.data.AgpsResultData;
import com.zaltator.app.features.agps.models.AGpsSqlHelper;
import com.zaltator.protocol.Logger;
import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.data.BHExerciseInfo;
import com.zaltator.protocol.data.BHExerciseItem;
import com.zaltator.protocol.jkvo.BaseJKVOObserver;

public class AgpsResultPresenter {
    public interface AGpsResultView {
    }

    private Handler mHandler;
    private AGpsResultView mAGpsResultView;
    private AgpsResultData mAgpsResultData;

    public AgpsResultPresenter(AGpsResultView resultView, AgpsResultData resultData) {
        mAGpsResultView = resultView;
        mAgpsResultData = resultData;
        mHandler = new Handler();
    }

    public void onStart() {
        BHDataManager.getInstance().addObserverForTodayExerciseInfo(mObserver);
    }

    public void onStop() {
        BHDataManager.getInstance().removeObserverForTodayExerciseInfo(mObserver);
    }

    /**
     * Returns null when the view is not a Fragment or the fragment is not attached to a context.
     */
    private Context getContext() {
        if (mAGpsResultView instanceof Fragment) {
            return ((Fragment) mAGpsResultView).getContext();
        }
        return null;
    }

    private BaseJKVOObserver mObserver = new BaseJKVOObserver() {
        @Override
        public void observeValue(Object object, String key, String event) {
            // Only did-change events for the ExerciseInfo key act. The update is posted to the
            // handler, so it runs on the looper of the thread that created the presenter.
            if ( event.equals("com.davergame.util.jkvo.kvo.did.change") ) {
                if (key.equals("ExerciseInfo")) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateExercise(BHDataManager.getInstance().todayExerciseInfo);
                        }
                    });
                }
            }
        }
    };

    /**
     * Uses only the last exercise item and returns early when the info or the item is null. For
     * example, an exercise at 10:00:30 and a track at 10:00:00 differ by 30000 ms, which is under
     * 60000, so they count as one session.
     */
    private void updateExercise(@Nullable BHExerciseInfo exerciseInfo) {
        if (exerciseInfo == null) {
            return;
        }
        BHExerciseItem item = exerciseInfo.lastExerciseItem();
        if (item == null) {
            return;
        }
        long exerciseDate = item.getDate().getTime();
        long trackDate = mAgpsResultData.getTrackDate().getTime();

        //如果时间间隔小于60s 则为同一个跑步记录
        if ( Math.abs(exerciseDate - trackDate) < 60 * 1000 ) {
            mAgpsResultData.updateExerciseItem(item);

            // 更新数据库中的轨迹数据
            new AGpsSqlHelper(getContext()).updateAGpsTrackExercise(mAgpsResultData.getTrack());

        } else {
            // A mismatch changes nothing and only logs both times.
            Logger.d("####不是同一个运动: trackDate = %s, exerciseDate = %s", DateFormat.format("yyyy-MM-dd kk:mm:ss", trackDate), DateFormat.format("yyyy-MM-dd kk:mm:ss", exerciseDate));
        }
    }
}
