/*
 * Asks a firmware server about the device's firmware and, after the user confirms, pushes a
 * FirmwareUpgradeFragment onto the parent's navigation stack. checkNewVersionAndUpgrade stores the
 * model and installed version, which onResult and upgrade read later, so it must run before those
 * callbacks. A target stored by upgradeDfuTarg is passed to the next upgrade page. goToUpgrade
 * skips the check and targets a device that is already in DFU mode, using a firmware file already
 * on disk.
 */
package com.zaltator.app.fragments.device;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;

import app.ralnovan.assistant.utils.ToastUtils;

import com.zaltator.app.UserDefaults;
import com.zaltator.app.fragments.BaseFragment;
import com.zaltator.product.ProductConfig;
import com.zaltator.protocol.Logger;
import com.zaltator.protocol.features.update.FmUpdateData;
import com.zaltator.protocol.manager.VersionCheckHelper;
import com.zaltator.protocol.util.StringUtils;
import com.shirajo.ctfit.R;

import java.io.File;

/**
 * 固件升级管理：向固件服务器查询本设备的新版本，有新版本时进入升级页面。
 */
public class FmUpgradeManager implements VersionCheckHelper.IVersionCheckDelegate {
    /**
     * Preference key that holds the absolute path chosen for the firmware file.
     */
    private static final String PREF_FIRMWARE_NAME = "FIRMWARE_UPGRADE_FIRMWARE_NAME";

    private final BaseFragment mParentFragment;
    private String mModel;
    private int mVersion;
    private BluetoothDevice mDfuTarg;
    private String mDfuTargName;

    public FmUpgradeManager(BaseFragment parentFragment) {
        mParentFragment = parentFragment;
    }

    public void checkNewVersionAndUpgrade(String model, int version, String mac) {
        mModel = model;
        mVersion = version;
        // Model, installed version and MAC fill the configured URL template in that order.
        String url = StringUtils.format(ProductConfig.HTTP_URL_FIRMWARE_UPGRADE, model, version, mac);
        VersionCheckHelper.getInstance().checkingFMUpgrade(url, this, mac);
    }

    /** 手表已在DFU模式：用已下载的固件继续升级 */
    public void goToUpgrade(String firmwarePath, String dfuDeviceName, BluetoothDevice device) {
        FirmwareUpgradeFragment fragment = new FirmwareUpgradeFragment();
        Bundle args = fragment.Arguments();
        // Only the file name goes into the arguments, not the full path. The model extra carries
        // the DFU device name.
        args.putString(FirmwareUpgradeFragment.EXTRA_FILE_NAME, new File(firmwarePath).getName());
        args.putString(FirmwareUpgradeFragment.EXTRA_DEVICE_MODEL, dfuDeviceName);
        // The DFU device name is passed both as the target name and as the model.
        fragment.setToUpgradeDfuTarg(device, dfuDeviceName, dfuDeviceName);
        pushUpgradeFragment(fragment);
    }

    /** 记住DFU目标，下次升级时直接使用 */
    public void upgradeDfuTarg(BluetoothDevice device, String name) {
        mDfuTarg = device;
        mDfuTargName = name;
    }

    @Override
    public void onChecking() {
    }

    @Override
    public void onResult(int checkCode, Object obj) {
        FmUpdateData updateData = (FmUpdateData) obj;
        // A server version not above the installed one counts as no update. For example, 120
        // against 120 shows the "newest" toast. checkCode is not read.
        if (updateData.Version <= mVersion) {
            onResultNotFound();
            return;
        }
        // The check result arrives asynchronously. If the parent is detached by then, no dialog is
        // shown.
        if (mParentFragment.getContext() == null) return;
        new AlertDialog.Builder(mParentFragment.getContext())
                .setMessage(mParentFragment.getString(R.string.device_upgrade_new_version, updateData.Version))
                .setPositiveButton(R.string.btn_sure, (dialog, which) -> upgrade(updateData))
                .setNegativeButton(R.string.btn_cancel, null)
                .show();
    }

    private void upgrade(FmUpdateData updateData) {
        // The file lives under the app's files directory in "firmware", named by the server's file
        // name. Its path is saved before the page opens, and the download URL travels in the
        // arguments.
        File firmwareFile = new File(mParentFragment.requireContext().getFilesDir() + "/firmware", updateData.FileName);
        UserDefaults.put(PREF_FIRMWARE_NAME, firmwareFile.getAbsolutePath(), mParentFragment.getContext());

        FirmwareUpgradeFragment fragment = new FirmwareUpgradeFragment();
        Bundle args = fragment.Arguments();
        args.putString(FirmwareUpgradeFragment.EXTRA_FILE_NAME, updateData.FileName);
        args.putString(FirmwareUpgradeFragment.EXTRA_FM_VERSION, Integer.toString(updateData.Version));
        args.putString(FirmwareUpgradeFragment.EXTRA_UPDATE_URL, updateData.FileURL);
        args.putString(FirmwareUpgradeFragment.EXTRA_DEVICE_MODEL, mModel);
        // A target is set only if upgradeDfuTarg stored one earlier.
        if (mDfuTarg != null) {
            fragment.setToUpgradeDfuTarg(mDfuTarg, mDfuTargName, mModel);
        }
        pushUpgradeFragment(fragment);
    }

    private void pushUpgradeFragment(FirmwareUpgradeFragment fragment) {
        // If the parent is not inside a navigation fragment, nothing opens and nothing is
        // reported.
        if (mParentFragment.isAttachedToNavigationFragment()) {
            mParentFragment.requireNavigationFragment().pushFragment(fragment, true);
        }
    }

    @Override
    public void onResultNotFound() {
        if (mParentFragment.getContext() != null) {
            ToastUtils.toast(mParentFragment.getContext(), R.string.device_upgrade_newest);
        }
    }

    @Override
    public void onFailed(int checkCode) {
        // A failed check is only logged, so the user sees no message.
        Logger.w("Firmware version check failed: %d", checkCode);
    }
}
