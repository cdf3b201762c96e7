/*
 * Runs an OTA upgrade for K6 watches. The firmware file is read into memory, ack listeners are
 * registered for the start command and for data commands, and the start command is sent with the
 * size and four ids. Each successful ack advances mOffset and sends the next slice of up to 512
 * bytes while the progress ring updates. A failed ack, or reaching the end, clears mUpgrading,
 * which also frees the back button. The offset counting assumes one chunk is in flight at a time.
 */
package com.zaltator.app.fragments.device;

import android.os.Bundle;
import android.widget.TextView;

import com.zaltator.app.fragments.BaseFragment;
import com.zaltator.app.widgets.RoundProgressBar;
import com.zaltator.protocol.Logger;
import com.zaltator.protocol.s.data.S_DataManager;
import com.shirajo.ctfit.R;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import ce.com.cenewbluesdk.entity.k6.K6_Action;
import ce.com.cenewbluesdk.proxy.IK6SendDataManager;

/**
 * K6（S系列）手表的固件升级：先告知固件大小和版本，再逐段发送固件，每段等手表确认后发下一段。
 */
public class S_FirmwareUpgradeFragment extends BaseFragment {
    private static final String EXTRA_CODE_ID = "CodeId";
    private static final String EXTRA_CUSTOMER_ID = "CustomerId";
    private static final String EXTRA_HARDWARE_ID = "HardwareId";
    private static final String EXTRA_PICTURE_ID = "PictureId";
    private static final String EXTRA_FIRMWARE_PATH = "FirmwarePath";
    /**
     * Besides sizing each slice, this is the amount credited for every data ack, so sending and
     * counting stay in step.
     */
    private static final int CHUNK_SIZE = 512;

    private RoundProgressBar progressBar;
    private TextView mTextView;
    private byte[] mFirmware;
    private int mOffset;
    private boolean mUpgrading;

    public static S_FirmwareUpgradeFragment create(int codeId, int customerId, int hardwareId, int pictureId, String firmwarePath) {
        S_FirmwareUpgradeFragment fragment = new S_FirmwareUpgradeFragment();
        Bundle args = fragment.Arguments();
        args.putInt(EXTRA_CODE_ID, codeId);
        args.putInt(EXTRA_CUSTOMER_ID, customerId);
        args.putInt(EXTRA_HARDWARE_ID, hardwareId);
        args.putInt(EXTRA_PICTURE_ID, pictureId);
        args.putString(EXTRA_FIRMWARE_PATH, firmwarePath);
        return fragment;
    }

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
        // 升级中不能离开
        return mUpgrading || super.onBackPressed();
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        progressBar = findViewById(R.id.firmware_upgrade);
        mTextView = findViewById(R.id.upgrade_state);
        Bundle args = Arguments();
        try {
            // A missing path makes new File throw NullPointerException, which is caught with
            // IOException. The page then shows a failure, and because mUpgrading stays false, back
            // still works.
            mFirmware = Files.readAllBytes(new File(args.getString(EXTRA_FIRMWARE_PATH)).toPath());
        } catch (IOException | NullPointerException e) {
            Logger.e("K6 firmware not readable: " + args.getString(EXTRA_FIRMWARE_PATH));
            showState(R.string.dfu_status_download_failed);
            return;
        }
        IK6SendDataManager sendDataManager = S_DataManager.getInstance().getSendDataManager();
        // The start ack credits 0 bytes, so the first slice begins at offset 0. Each data ack
        // credits CHUNK_SIZE.
        sendDataManager.addSendDataResultListner(K6_Action.SEND_R.SEND_START_OTA, result -> onChunkAcked(result, 0));
        sendDataManager.addSendDataResultListner(K6_Action.SEND_R.SEND_OTA_DATA, result -> onChunkAcked(result, CHUNK_SIZE));
        // This is set before sending, otherwise onChunkAcked would ignore the start ack.
        mUpgrading = true;
        showState(R.string.dfu_status_starting);
        sendDataManager.sendStartOta(mFirmware.length, args.getInt(EXTRA_CODE_ID), args.getInt(EXTRA_CUSTOMER_ID),
                args.getInt(EXTRA_HARDWARE_ID), args.getInt(EXTRA_PICTURE_ID));
    }

    /** 手表确认了上一段（启动时为0字节），发下一段或结束 */
    private boolean onChunkAcked(int result, int ackedBytes) {
        // Acks that arrive after finishing or aborting are ignored.
        if (!mUpgrading) return false;
        if (result != K6_Action.SEND_R.DATA_SEND_SUCCESS) {
            mUpgrading = false;
            showState(R.string.dfu_status_aborted);
            return false;
        }
        // The clamp handles a short last slice. For a 1300-byte file the offset goes 0, 512, 1024,
        // then 1300 (not 1536), and progress shows 0, 39, 78, 100.
        mOffset = Math.min(mFirmware.length, mOffset + ackedBytes);
        // With empty firmware, 100 avoids dividing by zero, and the start ack finishes at once.
        int percent = mFirmware.length == 0 ? 100 : mOffset * 100 / mFirmware.length;
        progressBar.setProgress(percent);
        if (mOffset >= mFirmware.length) {
            mUpgrading = false;
            showState(R.string.upgrade_done);
            return false;
        }
        mTextView.setText(getString(R.string.dfu_UploadingPercentage, percent));
        progressBar.setTextContent(getString(R.string.s_underway_upgrade));
        // Sends the slice starting at the watch-confirmed offset, together with that offset.
        S_DataManager.getInstance().getSendDataManager().sendOtaData(mOffset,
                Arrays.copyOfRange(mFirmware, mOffset, Math.min(mFirmware.length, mOffset + CHUNK_SIZE)));
        return false;
    }

    private void showState(int resId) {
        mTextView.setText(resId);
        progressBar.setTextContent(getString(resId));
    }
}
