/*
 * Runs a firmware upgrade for a connected Bluetooth device: it gets a firmware file, switches the
 * device into DFU mode and uploads the file with the Nordic DFU library, showing each step in a
 * text view and a round progress bar. onViewCreated reads the arguments, builds a DfuManager and
 * starts a 20-second watchdog timer. onResume then either picks a file already in the app's
 * firmware folder or downloads one. A finished download leads to readyToOpenDFU, then the open-DFU
 * and scanner callbacks, then onUpload, then the Nordic progress listener. Download and DFU
 * progress both refresh intervalTime, which the watchdog reads to detect a stall.
 */
package com.zaltator.app.fragments.device;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ralnovan.assistant.utils.ToastUtils;

import com.zaltator.app.SplashActivity;
import com.zaltator.app.UserDefaults;
import com.zaltator.app.fragments.BaseFragment;
import com.zaltator.app.managers.BHFilterManager;
import com.zaltator.app.widgets.RoundProgressBar;
import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.core.BHUartBinder;
import com.zaltator.protocol.dfu.DfuManager;
import com.zaltator.protocol.dfu.IDfuManagerDelegate;
import com.zaltator.protocol.manager.DownloadManager;
import com.shirajo.ctfit.R;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import no.nordicsemi.android.dfu.DfuBaseService;
import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

public class FirmwareUpgradeFragment extends BaseFragment {

    private final static String TAG = "FirmwareUpgradeFragment";

    public static final String EXTRA_DEVICE_NAME = "DeviceNmae";
    public static final String EXTRA_DEVICE_MODEL = "DeviceModel";
    public static final String EXTRA_MAC_ADDRESS = "MacAddress";
    public static final String EXTRA_FM_VERSION = "Version";
    public static final String EXTRA_FILE_NAME = "FileName";
    public static final String EXTRA_UPDATE_CONTENT = "UpdateContent";
    public static final String EXTRA_UPDATE_DATE = "UpdateDate";
    public static final String EXTRA_UPDATE_URL = "UpdateUrl";

    /**
     * Tags that only choose which status text updateUpLoadBtnState writes.
     */
    private static final int UPLOAD_BTN_TAG_OPEN_DFU = 0;
    private static final int UPLOAD_BTN_TAG_SCAN_DFUTARG = 1;
    private static final int UPLOAD_BTN_TAG_UPLOAD = 2;

    /**
     * Used both as the saved download name and as the name isInsideFolder checks.
     */
    private String firmwareName;
    private String mModel;
    /**
     * Set only through setToUpgradeDfuTarg; when non-empty it picks the second branch of
     * initialize and makes onResume look for a file already on disk.
     */
    private String dfuTargetName;
    private String fileHttpUrl;
    /**
     * Path handed to dfuManager.onUpload; set by a finished download or by getFilesAllName, and
     * cleared when a download fails.
     */
    private String newFMFilePath;
    private DfuManager dfuManager;
    private DownloadManager downloadManager;
    /**
     * When set, readyToOpenDFU passes this device straight to dfuManager instead of opening DFU
     * mode and scanning.
     */
    private BluetoothDevice mToUpgradeDfuTarg = null;
    /**
     * True until onResume has started a download or chosen a local file, so later resumes do not
     * start the work again.
     */
    private boolean isDone = true;
    private RoundProgressBar progressBar;
    private TextView mTextView;
    /**
     * Time of the last download or DFU progress event; the watchdog compares the clock against it.
     */
    private long intervalTime;

    public FirmwareUpgradeFragment() {
    }

    /**
     * Must run before onViewCreated, because initialize reads these fields there. If the fragment
     * has arguments, updateUpgradeInfos then replaces mModel with the argument value, even a null
     * one.
     */
    public void setToUpgradeDfuTarg(BluetoothDevice dfuTarg, String dfuName, String model) {
        mToUpgradeDfuTarg = dfuTarg;
        dfuTargetName = dfuName;
        mModel = model;
    }

    /**
     * With no arguments the fields keep their current values.
     */
    private void updateUpgradeInfos() {
        Bundle args = getArguments();
        if (args == null) {
            return;
        }
        firmwareName = args.getString(EXTRA_FILE_NAME);
        args.getString(EXTRA_FM_VERSION);
        fileHttpUrl = args.getString(EXTRA_UPDATE_URL);
        mModel = args.getString(EXTRA_DEVICE_MODEL);

    }

    /**
     * Marks the upgrade as running both in memory and in stored settings before the manager is
     * built; onDfuCompleted clears both.
     */
    private void initialize() {
        BHDataManager.isFirmwareUpgrade = true;
        UserDefaults.setFirmwareUpgrade(true,getContext());
        String deviceName = getDataManager().deviceInfoExtension.getDeviceName();
        String macAddress = getDataManager().deviceInfoExtension.getMacAddress();
        // Uses the connected device's name and MAC only when no DFU target name was supplied, and
        // the filter manager derives the target name from them.
        if (!TextUtils.isEmpty(deviceName) && !TextUtils.isEmpty(macAddress) && TextUtils.isEmpty(dfuTargetName)) {
            mTextView.setText(deviceName);
            String targetName = BHFilterManager.getInstance().getDfuTargetName(deviceName, macAddress);
            String dfuName = "DFU_" + mModel;
            dfuManager = DfuManager.create(targetName, dfuManagerDelegate, dfuName);
        } else if (dfuTargetName != null) {
            mTextView.setText(dfuTargetName);
            // A model that already has the prefix is passed on with an empty DFU name. For
            // example, "X1" becomes "DFU_X1", while "DFU_X1" leads to "".
            if (mModel.contains("DFU_")) {
                dfuManager = DfuManager.create(dfuTargetName, dfuManagerDelegate, "");
            } else {
                String dfuName = "DFU_" + mModel;
                dfuManager = DfuManager.create(dfuTargetName, dfuManagerDelegate, dfuName);
            }

        }
        Log.d(TAG, "initialize: dfuTargetName = " + dfuTargetName);
    }

    /**
     * Needs a URL and a file name that stays inside files/firmware/. The download manager is
     * created once and reused. isDone is cleared only when the download really starts, so an empty
     * URL lets the next onResume try again.
     */
    private void onDownloadFile() {
        if (TextUtils.isEmpty(fileHttpUrl)) {
            Log.d(TAG, "The fileHttpUrl is empty.");
            return;
        }
        String path = requireActivity().getFilesDir() + "/firmware/";
        if (!isInsideFolder(path, firmwareName)) {
            Log.d(TAG, "The firmware file name is invalid.");
            return;
        }
        if (downloadManager == null) {
            downloadManager = DownloadManager.create(downloadDelegate);
        }
        isDone = false;
        downloadManager.downloadFile(fileHttpUrl, path, firmwareName);
    }

    /**
     * Resolves both paths to canonical form, so ".." segments are taken into account. With name
     * "a.bin" the target is base + "/a.bin" and passes, while "../a.bin" resolves outside base and
     * fails. An empty name resolves to base itself, which has no trailing separator, so it fails.
     * A null name returns true, and an IOException returns false.
     */
    private static boolean isInsideFolder(String folder, String name) {
        if (name == null) {
            return true;
        }
        try {
            String base = new File(folder).getCanonicalPath();
            String target = new File(folder, name).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The OPEN_DFU tag changes only the text view; the other two tags also set the progress bar
     * text. Any other tag changes nothing.
     */
    private void updateUpLoadBtnState(boolean enable, int tag) {
        if (tag == UPLOAD_BTN_TAG_OPEN_DFU) {
            mTextView.setText(R.string.dfu_status_opening);
        } else if (tag == UPLOAD_BTN_TAG_SCAN_DFUTARG) {
            mTextView.setText(R.string.dfu_btn_ScanDfu);
            progressBar.setTextContent(getString(R.string.dfu_btn_ScanDfu));
        } else if (tag == UPLOAD_BTN_TAG_UPLOAD) {
            mTextView.setText(R.string.dfu_btn_Upload);
            progressBar.setTextContent(getString(R.string.dfu_btn_Upload));
        }
    }


    /**
     * Each callback moves its view updates onto the UI thread before touching the text view or
     * progress bar.
     */
    private IDfuManagerDelegate dfuManagerDelegate = new IDfuManagerDelegate() {

        @Override
        public void onOpenDfuStateChanged(int opState) {
            runOnUiThread(() -> {
                switch (opState) {
                    case 0:
                        mTextView.setText(R.string.dfu_status_opening);
                        progressBar.setTextContent(getString(R.string.dfu_status_opening));
                        break;
                    case 1:
                        FirmwareUpgradeFragment.this.runOnUiThread(() -> {
                            mTextView.setText(R.string.dfu_status_open_success);
                            progressBar.setTextContent(getString(R.string.dfu_status_open_success));
                        });
                        // After DFU mode opens, the target search starts, and its results arrive
                        // in onScannerStateChanged below.
                        dfuManager.searchDfuTarget();
                        break;
                    case 4:
                        mTextView.setText(R.string.dfu_status_open_failed);
                        progressBar.setTextContent(getString(R.string.dfu_status_open_failed));
                        break;
                    case 5:
                        ToastUtils.toast(getContext(), R.string.device_msg_no_connection);
                        updateUpLoadBtnState(true, 0);
                        break;
                    case 6:
                        ToastUtils.toast(getContext(), R.string.device_msg_syncing);
                        updateUpLoadBtnState(true, UPLOAD_BTN_TAG_OPEN_DFU);
                        break;
                    default:
                        break;
                }
            });
        }

        @Override
        public void onScannerStateChanged(int state) {
            runOnUiThread(() -> {
                switch (state) {
                    case 0:
                        mTextView.setText(R.string.dfu_status_searching);
                        progressBar.setTextContent(getString(R.string.dfu_status_searching));
                        break;
                    case 1:
                        updateUpLoadBtnState(true, UPLOAD_BTN_TAG_SCAN_DFUTARG);
                        break;
                    case 2:
                        runOnUiThread(() -> {
                            mTextView.setText(R.string.dfu_status_target_found);
                            progressBar.setTextContent(getString(R.string.dfu_status_target_found));
                        });
                        // A found target starts the upload right away with the current
                        // newFMFilePath.
                        onUpload();
                        break;
                    case 3:
                        progressBar.setTextContent(getString(R.string.dfu_status_target_not_found));
                        mTextView.setText(R.string.dfu_status_target_not_found);
                        break;
                }
            });
        }

    };

    /**
     * State 2 stores the downloaded path and goes on to open DFU mode; state 3 clears the path and
     * resets the bar to 0.
     */
    private DownloadManager.IDownloadDelegate downloadDelegate = new DownloadManager.IDownloadDelegate() {
        @Override
        public void onDownloadStateChanged(int opState, Object data) {
            runOnUiThread(() -> {
                switch (opState) {
                    case 0:
                        mTextView.setText(R.string.dfu_status_download_start);
                        progressBar.setTextContent(getString(R.string.dfu_status_download_start));
                        progressBar.setProgress(0);
                        break;
                    case 1:
                        mTextView.setText(R.string.dfu_status_downloading);
                        progressBar.setTextContent(getString(R.string.dfu_status_downloading));
                        break;
                    case 2:
                        progressBar.setTextContent(getString(R.string.dfu_status_download_complete));
                        mTextView.setText(R.string.dfu_status_download_complete);
                        // For the complete state, data is treated as the saved file's path.
                        newFMFilePath = (String) data;
                        readyToOpenDFU();

                        Log.d(TAG, "下载完成：" + newFMFilePath);

                        break;
                    case 3:
                        mTextView.setText(R.string.dfu_status_download_failed);
                        progressBar.setTextContent(getString(R.string.dfu_status_download_failed));
                        progressBar.setProgress(0);
                        newFMFilePath = null;
                        break;
                }
            });
        }

        @Override
        public void onDownloadProgressChanged(int progress, long totalBytes, long downloadedBytes) {
            // Set on the calling thread before the UI post, so the watchdog sees the event without
            // waiting for the UI thread.
            intervalTime = System.currentTimeMillis();
            runOnUiThread(() -> {
                String status = getString(R.string.dfu_status_download_progress, progress);
                progressBar.setTextContent(getString(R.string.dfu_status_downloading));
                progressBar.setProgress(progress);
                mTextView.setText(status);
            });
        }
    };

    /**
     * Registered in onResume and unregistered in onPause, so it receives DFU events only while the
     * fragment is resumed.
     */
    private final DfuProgressListener mDfuProgressListener = new DfuProgressListenerAdapter() {
        @Override
        public void onDeviceConnecting(@NonNull String deviceAddress) {
            Log.d(TAG, "onDeviceConnecting: deviceAddress = " + deviceAddress);
            mTextView.setText(R.string.dfu_status_connecting);
            progressBar.setTextContent(getString(R.string.dfu_status_connecting));
        }

        @Override
        public void onDfuProcessStarting(@NonNull String deviceAddress) {
            mTextView.setText(R.string.dfu_status_starting);
            progressBar.setTextContent(getString(R.string.dfu_status_starting));
        }

        @Override
        public void onEnablingDfuMode(@NonNull String deviceAddress) {
            mTextView.setText(R.string.dfu_status_switching_to_dfu);
            progressBar.setTextContent(getString(R.string.dfu_status_switching_to_dfu));
        }

        @Override
        public void onFirmwareValidating(@NonNull String deviceAddress) {
            mTextView.setText(R.string.dfu_status_validating);
            progressBar.setTextContent(getString(R.string.dfu_status_validating));
        }

        @Override
        public void onDeviceDisconnecting(String deviceAddress) {
            mTextView.setText(R.string.dfu_status_disconnecting);
            progressBar.setTextContent(getString(R.string.dfu_status_disconnecting));
        }

        @Override
        public void onDfuCompleted(@NonNull String deviceAddress) {
            // Stops the watchdog and nulls it, so a later onViewCreated builds a fresh task.
            // complete() is called outside this runnable, so the notification cleanup is not
            // delayed by the UI post.
            FirmwareUpgradeFragment.this.runOnUiThread(()->{
                task.cancel();
                task = null;
                BHDataManager.isFirmwareUpgrade = false;
                UserDefaults.setFirmwareUpgrade(false, getContext());
                mTextView.setText(R.string.upgrade_done);
                progressBar.setTextContent(getString(R.string.upgrade_done));
                progressBar.setProgress(100);
            });

            complete();
        }

        // An abort starts the upload again with the same file through readyToUpload. The DFU
        // notification is removed 200 ms later.
        @Override
        public void onDfuAborted(@NonNull String deviceAddress) {
            mTextView.setText(R.string.dfu_status_aborted);
            progressBar.setTextContent(getString(R.string.dfu_status_aborted));
            readyToUpload();

            // Cancel the DFU notification after a short delay.
            new Handler().postDelayed(() -> {
                final NotificationManager manager = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(DfuBaseService.NOTIFICATION_ID);
            }, 200);
        }

        // Only removes the notification; the status text keeps its last value.
        @Override
        public void onError(@NonNull String deviceAddress, int error, int errorType, String message) {

            // Cancel the DFU notification after a short delay.
            new Handler().postDelayed(() -> {
                final NotificationManager manager = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(DfuBaseService.NOTIFICATION_ID);
            }, 200);

        }

        @Override
        public void onProgressChanged(@NonNull String deviceAddress, int percent, float speed, float avgSpeed, int currentPart, int partsTotal) {
            // Counts as progress for the watchdog, like download progress does.
            intervalTime = System.currentTimeMillis();
            progressBar.setProgress(percent);
            progressBar.setTextContent(getString(R.string.s_underway_upgrade));
            mTextView.setText(getString(R.string.dfu_UploadingPercentage, percent));
        }

    };

    // Shows the error dialog when no upload progress has arrived for a minute.
    private TimerTask task = new TimerTask() {
        // This first task cancels itself when it fires, so its dialog appears once per task.
        @Override
        public void run() {
            // 60 * 1000 ms is 60 s. Because the check runs every 20 s, a stall is noticed between
            // 60 and 80 s after the last progress event.
            if (System.currentTimeMillis() - intervalTime > 60 * 1000) {
                cancel();
                runOnUiThread(() -> {
                    restart();
                });
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_s_firmware_upgrade;
    }

    @Override
    public boolean shouldHideSupportNavigationBar() {
        return true;
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        progressBar = findViewById(R.id.firmware_upgrade);
        mTextView = findViewById(R.id.upgrade_state);
        mTextView.setVisibility(View.VISIBLE);

        // Reset before scheduling, so the first check 20 s from now measures time from this point.
        intervalTime = System.currentTimeMillis();
        Timer timer = new Timer();
        if (task == null) {
            // This replacement is made only after onDfuCompleted nulled the field. It does not
            // cancel itself, so it shows the dialog at every tick while progress stays stalled.
            task = new TimerTask() {
                @Override
                public void run() {
                    if (System.currentTimeMillis() - intervalTime > 60 * 1000) {
                        runOnUiThread(() -> {
                            restart();
                        });
                    }
                }
            };
        }
        // First run after 20 s, then every 20 s; the Timer is kept only by its own thread.
        timer.scheduleAtFixedRate(task, 20 * 1000, 20 * 1000);

        // Arguments are read first, because initialize uses mModel. The views must exist before
        // initialize writes to mTextView.
        updateUpgradeInfos();
        updateUpLoadBtnState(false, UPLOAD_BTN_TAG_OPEN_DFU);
        initialize();
    }

    @Override
    public void onResume() {
        super.onResume();
        DfuServiceListenerHelper.registerProgressListener(mActivity, mDfuProgressListener);
        if (isDone) {
            // If the folder is empty, getFilesAllName starts the download itself and returns null,
            // so opening DFU waits for the download to complete.
            if (!TextUtils.isEmpty(dfuTargetName) && dfuTargetName.startsWith("DFU")) {
                String path = requireActivity().getFilesDir() + "/firmware/";
                newFMFilePath = getFilesAllName(path);
                if (!TextUtils.isEmpty(newFMFilePath))
                    readyToOpenDFU();
                // Cleared whether or not a local file was found.
                isDone = false;
            } else {
                onDownloadFile();
            }
        }


    }

    /**
     * Returns the first entry of listFiles, whose order File does not guarantee. A missing,
     * unreadable or empty folder returns null and starts a download as a side effect.
     */
    public String getFilesAllName(String path) {
        File file = new File(path);
        File[] files = file.listFiles();
        if (files == null || files.length == 0) {
            Log.e("error", "空目录");
            onDownloadFile();
            return null;
        }
        return files[0].getAbsolutePath();

    }

    @Override
    public void onPause() {
        super.onPause();
        DfuServiceListenerHelper.unregisterProgressListener(getActivity(), mDfuProgressListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    /**
     * Reached from the watchdog. The dialog cannot be dismissed; its button launches
     * SplashActivity and then ends the process with System.exit(0).
     */
    private void restart() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setCancelable(false);
        builder.setMessage(R.string.firmware_upgrade_error_hint);
        builder.setPositiveButton(R.string.camera_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                startActivity(new Intent(getContext(), SplashActivity.class));
                System.exit(0);
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }


    /**
     * Without a known target it asks the device to open DFU mode, and the results come back
     * through onOpenDfuStateChanged.
     */
    private void readyToOpenDFU() {
        if (mToUpgradeDfuTarg != null) {
            dfuManager.setDfuTarg(mToUpgradeDfuTarg);
        } else {
            updateUpLoadBtnState(true, UPLOAD_BTN_TAG_OPEN_DFU);
            onOpenDfu();
        }
    }

    private void onOpenDfu() {
        dfuManager.attemptOpenDfuMode();
    }

    /**
     * Called when the scanner finds the target and again after an abort. The UART connection state
     * is updated before dfuManager receives the file path.
     */
    public void onUpload() {
        Log.d(TAG, ".onUpload()-->mFilePath = " + newFMFilePath);
        BHUartBinder.getInstance().setUartConnectionState();
        updateUpLoadBtnState(false, UPLOAD_BTN_TAG_UPLOAD);
        dfuManager.onUpload(getContext(), newFMFilePath);
    }

    private void readyToUpload() {
        onUpload();
    }

    /**
     * Waits 400 ms, then removes the DFU notification and returns to the app.
     */
    private void complete() {
        new Handler().postDelayed(() -> {
            final NotificationManager manager = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(DfuBaseService.NOTIFICATION_ID);
            restartApp();
        }, 400);
    }

    /**
     * Does nothing if the fragment is not attached to a navigation fragment. Otherwise it turns
     * auto-connect back on, checks the UART link and pops to the root screen.
     */
    private void restartApp() {
        if (isAttachedToNavigationFragment()) {
            BHUartBinder.getInstance().setAutoConnect(true);
            BHUartBinder.getInstance().checkUartConnection(getContext());
            requireNavigationFragment().popToRoot(true);
        }
    }

}
