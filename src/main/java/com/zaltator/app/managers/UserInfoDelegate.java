/*
 * Connects a settings screen to the data manager's cached user and drink info. Between onStart and
 * onStop it observes the two keys, and when either changes it hands the listener both current
 * objects together; requireUserInfo does the same on demand. The trySave methods skip values equal
 * to the cache, and otherwise ask the data manager to save and pass the result code to
 * alertRequestResult. Saving progress and outcome come back as notifications, which
 * receivedNotification shows as toasts.
 */
package com.zaltator.app.managers;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import app.ralnovan.assistant.utils.ToastUtils;

import com.zaltator.protocol.Logger;
import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.extension.BHDrinkInfoExtension;
import com.zaltator.protocol.extension.BHUserInfoExtension;
import com.zaltator.protocol.jkvo.JKVObserver;
import com.shirajo.ctfit.R;

/**
 * 1. >> UserInfo , notifications >> SAVING_USERINFO , SAVING_USERINFO_SUCCESS, SAVING_USERINFO_FAILED
 * 2. >> DrinkInfo , notifications >> SAVING_DRINKINFO , SAVING_DRINKINFO_SUCCESS, SAVING_DRINKINFO_FAILED
 */
public class UserInfoDelegate extends BaseManager implements JKVObserver {
    public interface OnUserInfoUpdateListener {
        void onUserInfoUpdate(@NonNull BHUserInfoExtension userInfoExtension, @NonNull BHDrinkInfoExtension drinkInfoExtension);
    }

    private OnUserInfoUpdateListener mOnUserInfoUpdateListener;
    /**
     * Used for the toasts in receivedNotification and passed to alertRequestResult with each save
     * result.
     */
    private Context mContext;

    public UserInfoDelegate(Context context, OnUserInfoUpdateListener listener){
        mContext = context;
        mOnUserInfoUpdateListener = listener;
    }

    private BHDataManager getDataManager(){
        return BHDataManager.getInstance();
    }

    public void requireUserInfo(){
        notifyUserInfoUpdate(BHDataManager.getInstance().userInfoExtension, BHDataManager.getInstance().drinkInfoExtension);
    }

    @Override
    public void onStart() {
        getDataManager().addObserverForKey(this, "UserInfo");
        getDataManager().addObserverForKey(this, "DrinkInfo");
    }

    @Override
    public void onStop() {
        getDataManager().removeObserver(this, "UserInfo");
        getDataManager().removeObserver(this, "DrinkInfo");
    }

    @Override
    public void receivedNotification(final String notificationName, Object value) {
        // User and drink notifications map to the same three messages, and only failures also
        // write a debug log line. Names not listed are ignored.
        switch (notificationName) {
            case "SAVING_USERINFO":
                ToastUtils.toast(mContext, R.string.settings_saving);
                break;
            case "SAVING_USERINFO_SUCCESS":
                ToastUtils.toast(mContext, R.string.settings_saving_success);
                break;
            case "SAVING_USERINFO_FAILED":
                ToastUtils.toast(mContext, R.string.settings_saving_failed);
                Log.d("ProfileFramgent", "Saving Userinfo failed");
                break;
            case "SAVING_DRINKINFO":
                ToastUtils.toast(mContext, R.string.settings_saving);
                break;
            case "SAVING_DRINKINFO_SUCCESS":
                ToastUtils.toast(mContext, R.string.settings_saving_success);
                break;
            case "SAVING_DRINKINFO_FAILED":
                ToastUtils.toast(mContext, R.string.settings_saving_failed);
                Log.d("ProfileFramgent", "Saving Drinkinfo failed");
                break;
        }
    }

    @Override
    public void observeValue(Object value, String key, String kvoName) {
        if (kvoName.equals("com.davergame.util.jkvo.kvo.did.change")) {
            // Either key triggers the same update with both objects, so the listener always gets a
            // matching pair whichever one changed.
            if (key.equals("UserInfo")) {
                notifyUserInfoUpdate(BHDataManager.getInstance().userInfoExtension, BHDataManager.getInstance().drinkInfoExtension);
            } else if (key.equals("DrinkInfo")) {
                notifyUserInfoUpdate(BHDataManager.getInstance().userInfoExtension, BHDataManager.getInstance().drinkInfoExtension);
            }
        }
    }

    /**
     * With a null listener, updates do nothing.
     */
    private void notifyUserInfoUpdate(@NonNull BHUserInfoExtension userInfoExtension, @NonNull BHDrinkInfoExtension drinkInfoExtension){
        if (null != mOnUserInfoUpdateListener){
            mOnUserInfoUpdateListener.onUserInfoUpdate(userInfoExtension, drinkInfoExtension);
        }
    }

    public void trySaveSettings(BHUserInfoExtension toSaveUserInfo) {
        // Relies on BHUserInfoExtension.equals: if the edited object matches the cache, nothing is
        // sent and no toast appears. A null argument throws NullPointerException here.
        if (toSaveUserInfo.equals(getDataManager().userInfoExtension)) {
            Logger.d("toSaveUserInfo is equal to cached.");
            return;
        }
        int result = BHDataManager.getInstance().saveUserInfo(toSaveUserInfo);
        alertRequestResult(mContext, result);
    }

    public void trySaveDrinkSettings(BHDrinkInfoExtension toSaveDrinkInfo) {
        // Same early return for drink settings, based on BHDrinkInfoExtension.equals.
        if (toSaveDrinkInfo.equals(getDataManager().drinkInfoExtension)){
            Logger.d("toSaveDrinkInfo is equal to cached.");
            return;
        }
        int result = BHDataManager.getInstance().saveDrinkInfo(toSaveDrinkInfo);
        alertRequestResult(mContext, result);
    }
}
