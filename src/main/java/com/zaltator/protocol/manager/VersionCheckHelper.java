/*
 * Runs firmware and app version checks in the background and reports them to a delegate. Each
 * check method stores the delegate for its kind, starts a new thread that calls
 * NetUrlConnection.checkAppUpdate with checkHandler, then calls onChecking. The worker posts a
 * message whose arg1 names the check and whose what gives the outcome, and checkHandler turns it
 * into onResult, onResultNotFound or onFailed. Firmware and app checks keep separate delegate
 * fields, but a new check of the same kind replaces that kind's earlier delegate.
 */
package com.zaltator.protocol.manager;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.annotation.NonNull;

import com.zaltator.protocol.Logger;
import com.zaltator.protocol.data.BHUpgrateInfo;
import com.zaltator.protocol.features.update.FmUpdateData;
import com.zaltator.protocol.util.StringUtils;

public class VersionCheckHelper {
    private IVersionCheckDelegate mFMCheckDelegate = null;
    private IVersionCheckDelegate mAppCheckDelegate = null;

    /**
     * onFailed always receives msg.what, HTTP_GET_FAIL (2), not the check code. onResult receives
     * the check code (16 or 17) plus an FmUpdateData or a BHUpgradeItem.
     */
    public interface IVersionCheckDelegate {
        void onChecking();

        void onResult(int checkCode, Object obj);

        void onResultNotFound();

        void onFailed(int checkCode);
    }

    private final static String TAG = "VersionCheckHelper";
    private static VersionCheckHelper ourInstance = null;
    private String deviceType = null;
    private String mac = null;

    private final static String UPGRADE_ERRO = "http://upgrade.example/ota/ctupgrade/success.php?did=%s&err=%d";

    /**
     * Created lazily on the first call. checkHandler is built with Handler(Callback), so it is
     * bound to that thread's Looper; all delegate callbacks run there, and the thread must have a
     * Looper.
     */
    public static VersionCheckHelper getInstance() {
        if (null == ourInstance) {
            ourInstance = new VersionCheckHelper();
        }
        return ourInstance;
    }

    private VersionCheckHelper() {

    }

    /**
     * The delegate fields are read when a message is handled, so the result of an earlier check
     * goes to whichever delegate is current by then.
     */
    private Handler checkHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.arg1){
                case NetUrlConnection.CHECK_CODE_FIRMWARE:
                    if (msg.what == NetUrlConnection.HTTP_GET_FAIL) {
                        Log.w(TAG, "FirmWare版本检测失败");
                        // Sends a report request with UPGRADE_ERRO's placeholders filled by mac
                        // and 1, synchronously on this handler's thread, and ignores its result.
                        // mac is set only by the dfuMac overload, so after the deviceType overload
                        // it keeps an earlier value or null.
                        NetUrlConnection.readJsonWithHttpUrl(StringUtils.format(UPGRADE_ERRO, mac, 1));
                        if (mFMCheckDelegate != null){
                            mFMCheckDelegate.onFailed(msg.what);
                        }
                    } else if (msg.what == NetUrlConnection.HTTP_GET_SUCCESS) {
                        Log.i(TAG, "FirmWare版本检测成功");
                        FmUpdateData updateData = (FmUpdateData)msg.obj;
                        if (mFMCheckDelegate != null){
                            mFMCheckDelegate.onResult(msg.arg1,updateData);
                        }
                    }else if (msg.what == NetUrlConnection.HTTP_GET_NOT_NEW_VERSION){
                        Log.w(TAG, "FirmWare版本检测成功没有新版本");
                        if (mFMCheckDelegate != null){
                            mFMCheckDelegate.onResultNotFound();
                        }
                    }
                    break;
                case NetUrlConnection.CHECK_CODE_App:

                    if (msg.what == NetUrlConnection.HTTP_GET_FAIL) {
                        Log.w(TAG, "App版本检测失败");
                        if (mAppCheckDelegate != null){
                            mAppCheckDelegate.onFailed(msg.what);
                        }

                    } else if (msg.what == NetUrlConnection.HTTP_GET_SUCCESS) {
                        Log.i(TAG, "App版本检测成功");
                        BHUpgrateInfo bhUpgrateInfo = (BHUpgrateInfo)msg.obj;
                        BHUpgrateInfo.BHUpgradeItem upgradeItem = null;

                        // A found result needs a non-null, non-empty UpgradeTable, and only its
                        // first entry is passed on.
                        if (null != bhUpgrateInfo && null != bhUpgrateInfo.UpgradeTable
                                && !bhUpgrateInfo.UpgradeTable.isEmpty()){
                            upgradeItem = bhUpgrateInfo.UpgradeTable.get(0);
                        }

                        if(mAppCheckDelegate != null){
                            if (null == upgradeItem){
                                Logger.w("检测新版本App：没有发现upgradeItem！device responseType  = %s",deviceType);
                                mAppCheckDelegate.onResultNotFound();
                            }else {
                                mAppCheckDelegate.onResult(msg.arg1,upgradeItem);
                            }
                        }


                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    public void checkingFMUpgrade(final String url, IVersionCheckDelegate delegate, String dfuMac){
        this.mac = dfuMac;
        setFMCheckDelegate(delegate);

        new Thread(new Runnable() {
            @Override
            public void run() {
                NetUrlConnection.checkAppUpdate(NetUrlConnection.CHECK_CODE_FIRMWARE, url, checkHandler,"firmware");
            }
        }).start();

        // Called on the caller's thread right after start(), with no ordering against the worker's
        // request.
        if (mFMCheckDelegate != null){
            mFMCheckDelegate.onChecking();
        }
    }

    public void checkingFMUpgrade(final String url,@NonNull String deviceType,IVersionCheckDelegate delegate)
    {
        // Unlike the dfuMac overload, this one sets deviceType and leaves mac unchanged.
        this.deviceType = deviceType;
        setFMCheckDelegate(delegate);

        new Thread(new Runnable() {
            @Override
            public void run() {
                NetUrlConnection.checkAppUpdate(NetUrlConnection.CHECK_CODE_FIRMWARE, url, checkHandler,"firmware");
            }
        }).start();

        if (mFMCheckDelegate != null){
            mFMCheckDelegate.onChecking();
        }
    }

    public void checkAppUpdate(final String url,@NonNull String deviceType,IVersionCheckDelegate delegate)
    {
        // deviceType is shared with the firmware overload; the latest call of either sets the
        // value the not-found log prints.
        this.deviceType = deviceType;
        setAppCheckDelegate(delegate);
        new Thread(new Runnable() {
            @Override
            public void run() {
                NetUrlConnection.checkAppUpdate(NetUrlConnection.CHECK_CODE_App, url, checkHandler,"app");
            }
        }).start();

        if (mAppCheckDelegate != null){
            mAppCheckDelegate.onChecking();
        }
    }

    private void setFMCheckDelegate(IVersionCheckDelegate delegate){
            this.mFMCheckDelegate = delegate;
        }

    private void setAppCheckDelegate(IVersionCheckDelegate delegate){
        this.mAppCheckDelegate = delegate;
    }
}
