/*
 * Turns today's activity totals into listener updates that carry the data object and a step-goal
 * completion rate. Two sources feed it: key-value observation of the data manager's today-total
 * key, active between onStart and onStop, and the S data manager's change callback, set in the
 * constructor. requireUpdate pulls the current totals on demand. S_Tools.is_S_OR_Z decides which
 * model every path expects: BHTotalSportInfo when true, SportTotal otherwise.
 */
package com.zaltator.app.managers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.data.BHTotalSportInfo;
import com.zaltator.protocol.jkvo.JKVObserver;
import com.zaltator.protocol.manager.BHCalculator;
import com.zaltator.protocol.s.S_Tools;
import com.zaltator.protocol.s.data.S_DataManager;
import com.zaltator.protocol.s.datamodel.SportTotal;

public class InstantsDelegate implements JKVObserver, S_DataManager.onDataChangeInterface {

    public interface OnInstantsUpdateListener {
        void onSportInstantsUpdate(@NonNull Object data, float completionRate);
    }

    private OnInstantsUpdateListener mOnInstantsUpdateListener;

    private Context mContext;
    public InstantsDelegate(Context context, OnInstantsUpdateListener onInstantsUpdateListener){
        mContext = context;
        mOnInstantsUpdateListener = onInstantsUpdateListener;
        // The callback is set at construction rather than in onStart, so its updates are not
        // bounded by onStart and onStop.
        S_DataManager.getInstance().setOnDataChanageInterface(this);
    }

    public void onStart(){
        BHDataManager.getInstance()
                .addObserverForKey(this, "BHDataManager:todayTotalInfo");
    }

    public void onStop(){
        BHDataManager.getInstance()
                .removeObserver(this, "BHDataManager:todayTotalInfo");
    }

    @Override
    public void onDataChanage(Object o)
    {
        notifyTotalSportInfoChanged(o);
    }


    public void requireUpdate(){
        if (S_Tools.is_S_OR_Z)
        {
            notifyTotalSportInfoChanged(BHDataManager.getInstance().todayTotalInfo);
        }else
        {
            notifyTotalSportInfoChanged(S_DataManager.getInstance().getSportTotal());
        }
    }

    @Override
    public void observeValue(Object value, String key, String kvoName) {
        if (kvoName.equals("com.davergame.util.jkvo.kvo.did.change")) {
            if (key.equals("BHDataManager:todayTotalInfo")) {
                notifyTotalSportInfoChanged(value);
            }
        }
    }

    @Override
    public void receivedNotification(String notificationName, Object value) {

    }

    /**
     * Casts according to the same flag, so an object of the other model type throws
     * ClassCastException; a null object returns without notifying.
     */
    private void notifyTotalSportInfoChanged(@Nullable Object object){
        if (S_Tools.is_S_OR_Z)
        {
            BHTotalSportInfo info = (BHTotalSportInfo) object;
            if (null == info){
                return;
            }

            float targetAchieveRate = calcStepsAchieveRate(info.todaySteps);
            if (null != mOnInstantsUpdateListener) {
                mOnInstantsUpdateListener.onSportInstantsUpdate(info, targetAchieveRate);
            }
        }else
        {
            SportTotal sportTotal = (SportTotal) object;
            if (null==sportTotal)
                return;

            float targetAchieveRate = BHCalculator.S_calcStepCompletionRate(sportTotal.getWalkSteps());

            if (null != mOnInstantsUpdateListener) {
                mOnInstantsUpdateListener.onSportInstantsUpdate(sportTotal, targetAchieveRate);
            }
        }
    }

    /**
     * Returns a plain ratio, not a percentage and not capped: 12,000 steps against a 10,000 goal
     * gives 1.2. A zero goal returns 0, since float division would otherwise give Infinity, or NaN
     * for 0 steps.
     */
    private float calcStepsAchieveRate(int totalStepsValue) {
        int stepsGoal = BHDataManager.getInstance().userInfoExtension.getUserInfo().stepsGoal;
        if (stepsGoal == 0)
            return 0;
        return ((float)totalStepsValue / (float)stepsGoal);
    }

}
