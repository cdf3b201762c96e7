/*
 * Shows the device settings screen: a first row with the connected device's name and version, then
 * a section of action rows chosen by the protocol flag S_Tools.is_S_OR_Z, capability tests on
 * deviceVersionHigh, the device name and the product flavor. onCreate builds the helpers and
 * presenter. onViewCreated reads device data, builds mTableViewModel and attaches the data source
 * and delegate. onViewAppeared shows cached info and asks the presenter for fresh data, which
 * comes back through updateDeviceInfo. Row taps are dispatched by cell id. Device commands go
 * through BHUartBinder when is_S_OR_Z is set and through S_DataManager otherwise.
 */
package com.zaltator.app.fragments.device;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import app.ralnovan.assistant.actionsheet.ActionSheet;
import app.ralnovan.assistant.actionsheet.AlertAction;
import app.ralnovan.assistant.uitableview.NSIndexPath;
import app.ralnovan.assistant.uitableview.TableViewDataSourceAdapter;
import app.ralnovan.assistant.uitableview.UITableView;
import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.UITableViewDataSource;
import app.ralnovan.assistant.uitableview.UITableViewDelegate;
import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;
import app.ralnovan.assistant.uitableview.models.UITableViewModel;
import app.ralnovan.assistant.uitableview.models.UITableViewSectionModel;
import app.ralnovan.assistant.utils.ToastUtils;
import app.ralnovan.assistant.widget.NavigationBar;

import com.zaltator.app.MainActivity;
import com.zaltator.app.MainActivity2;
import com.zaltator.app.camera.CameraFragment;
import com.zaltator.app.features.agps.uitls.AGpsPermissionHelper;
import com.zaltator.app.fragments.BaseFragment;
import com.zaltator.app.fragments.device.contracts.DeviceContract;
import com.zaltator.app.fragments.device.presenters.DevicePresenter;
import com.zaltator.app.managers.RemoveDeviceManager;
import com.zaltator.app.utils.AppUtils;
import com.zaltator.product.ProductConfig;
import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.core.BHUartBinder;
import com.zaltator.protocol.extension.BHDeviceInfoExtension;
import com.zaltator.protocol.s.S_Tools;
import com.zaltator.protocol.s.data.S_DataManager;
import com.zaltator.protocol.util.DeviceFunctionSupport;
import com.zaltator.protocol.util.StringUtils;
import com.shirajo.ctfit.R;

import java.util.Timer;
import java.util.TimerTask;

public class DeviceFragment extends BaseFragment implements DeviceContract.View{

    /**
     * Consecutive ids from 1: remove 1, upgrade 2, find 3, restore 4, photos 5. The click
     * delegates compare getCellId against these, so the values must stay distinct.
     */
    public static final int CELL_ID_REMOVE_DEVICE = 1;
    public static final int CELL_ID_FIRMWARE_UPGRADE = CELL_ID_REMOVE_DEVICE + 1;
    public static final int CELL_ID_FIND_DEVICE = CELL_ID_FIRMWARE_UPGRADE + 1;
    public static final int CELL_ID_RESTOR_FACTORY = CELL_ID_FIND_DEVICE + 1;
    public static final int CELL_ID_TAKE_PHOTOS = CELL_ID_RESTOR_FACTORY + 1;

    /**
     * Created in onCreate. Used only as a boolean test, setDeviceType(deviceName), which decides
     * whether the photo, find and restore rows are added.
     */
    private DeviceFunctionSupport deviceFunctionSupport;
    /**
     * Built as the only cell of section 0. updateDeviceInfo rewrites it and reloads NSIndexPath(0,
     * 0), so it must stay the first row of the first section.
     */
    UITableViewCellModel deviceInfoCellModel;
    private UITableView mTableView;
    /**
     * onCreateTableViewModel appends sections to this instance. The data source adapter and both
     * delegate callbacks read rows from it.
     */
    private UITableViewModel mTableViewModel= new UITableViewModel();;

    private RemoveDeviceManager mRemoveDeviceManager;
    private FmUpgradeManager mUpgradeController;

    private DevicePresenter mDevicePresenter;
    private String deviceName;
    private int deviceVersion;
    /**
     * Overwritten only on the is_S_OR_Z path. Otherwise the isFunction checks in
     * onCreateTableViewModel run against this default.
     */
    private String deviceVersionHigh = "00000000";

    /**
     * model and mac are set only on the is_S_OR_Z path, in onViewCreated and updateDeviceInfo.
     * They are passed to checkNewVersionAndUpgrade on long click and stay null on the other path.
     */
    private String model;
    private String mac;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each helper gets this fragment. The remove manager and presenter are started in onStart
        // and stopped in onPause.
        mRemoveDeviceManager = new RemoveDeviceManager(this);
        mUpgradeController = new FmUpgradeManager(this);
        mDevicePresenter = new DevicePresenter(this);
        deviceFunctionSupport=new DeviceFunctionSupport(getContext());
    }

    @Override
    protected View onCreateViewInProgram(@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is built in code rather than inflated, which matches getLayoutId returning 0.
        mTableView = new UITableView(getContext());
        return mTableView;
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        // Read from the shared manager first. On the other path it is replaced by a value from a
        // freshly created BHDeviceInfoExtension.
        deviceName = BHDataManager.getInstance().deviceInfoExtension.getDeviceName();
        if (S_Tools.is_S_OR_Z){
            deviceVersion = BHDataManager.getInstance().deviceInfoExtension.getDeviceVersion();
            mac = BHDataManager.getInstance().deviceInfoExtension.getMacAddress();
            deviceVersionHigh = BHDataManager.getInstance().deviceInfoExtension.getDeviceVersionHigh();
            // dev_model is converted to a String only when present, so model stays null if the
            // device reported none.
            if (BHDataManager.getInstance().deviceInfoExtension.getDeviceInfo().dev_model!=null) {
                model = new String(BHDataManager.getInstance().deviceInfoExtension.getDeviceInfo().dev_model);
            }
        }else {
            BHDeviceInfoExtension deviceInfoExtension = BHDeviceInfoExtension.newInstance(getContext());
            deviceName = deviceInfoExtension.getDeviceName();
            deviceVersion = deviceInfoExtension.getDeviceVersion();
        }
        // The order matters: the table model is built only after deviceName and deviceVersionHigh
        // are read, because row selection depends on them. The data source is attached after the
        // model is filled.
        onCreateTableViewModel();
        mTableView.setTableViewDataSource(onCreateDataSource());
        mTableView.setTableViewDelegate(onCreateTableViewDelegate());
    }

    @Override
    protected void onNavigationBarCreated(@NonNull NavigationBar navigationBar) {
        super.onNavigationBarCreated(navigationBar);
        navigationBar.setTitle(R.string.settings_device);
        navigationBar.setRightButtonDrawable(getResources().getDrawable(R.drawable.btn_action_share));
        navigationBar.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity mFragmentActivity = getActivity();
                // AppUtils.isSwatch decides which host activity class handles sharing. If the host
                // is not that class, the tap does nothing.
                if (AppUtils.isSwatch) {
                    if (mFragmentActivity instanceof MainActivity2) {
                        ((MainActivity2) mFragmentActivity).onShareAction();
                    }
                }else {
                    if (mFragmentActivity instanceof MainActivity) {
                        ((MainActivity) mFragmentActivity).onShareAction();
                    }
                }
            }
        });
        navigationBar.setFillStatusBar(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        mRemoveDeviceManager.start();
        mDevicePresenter.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        mRemoveDeviceManager.stop();
        mDevicePresenter.onStop();
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void onViewAppeared() {
        super.onViewAppeared();
        // Fills the first row from cached data right away. readDeviceInfo then requests fresh
        // values, which arrive later through updateDeviceInfo.
        updateDeviceInfo(BHDataManager.getInstance().deviceInfoExtension);
        mDevicePresenter.readDeviceInfo();
    }

    @Override
    public boolean shouldHideSupportNavigationBar() {
        return true;
    }

    @Override
    protected boolean shouldCreateNavigationBar() {
        return true;
    }

    private void onCreateTableViewModel()
    {
        // Section 0 holds only the device info row, which is why updateDeviceInfo reloads index
        // path (0, 0).
        UITableViewSectionModel beautifySectionModel = mTableViewModel.appendNewSectionModel();
        beautifySectionModel.setSectionHeaderTitle(getText(R.string.device_connected));

        deviceInfoCellModel = new UITableViewCellModel();
        deviceInfoCellModel.setViewType(UITableViewCell.VIEW_TYPE_VALUE1);
        deviceInfoCellModel.setTitleText(getText(R.string.settings_device));
        // Placeholder detail text, shown until updateDeviceInfo writes the real version.
        deviceInfoCellModel.setDetailText("v ");
        beautifySectionModel.addCellModel(deviceInfoCellModel);

        UITableViewSectionModel sectionModel = mTableViewModel.appendNewSectionModel();
        // Replaces a null name with a fixed string so that the equals calls and the setDeviceType
        // test below never get null.
        if (deviceName == null) deviceName = "deviceName";
        // The photo row needs isFunction at index 5, one of the two listed names, or a match from
        // setDeviceType, and it is never added when isSwatch is set.
        if ((AppUtils.isFunction(deviceVersionHigh,5) || deviceName.equals("WELTBILD FIT") ||
                deviceName.equals("ABYX FIT SMART") || deviceFunctionSupport.setDeviceType(deviceName)) && !AppUtils.isSwatch) {
            UITableViewCellModel takePhotosCellModel = new UITableViewCellModel();
            takePhotosCellModel.setCellId(CELL_ID_TAKE_PHOTOS);
            takePhotosCellModel.setTitleText(getString(R.string.take_photos));
            sectionModel.addCellModel(takePhotosCellModel);
        }

        // The remove row is added unconditionally, after the optional photo row.
        UITableViewCellModel removeDeviceCellModel = new UITableViewCellModel();
        removeDeviceCellModel.setCellId(CELL_ID_REMOVE_DEVICE);
        removeDeviceCellModel.setTitleText(getText(R.string.device_unbind));
        sectionModel.addCellModel(removeDeviceCellModel);

        // The firmware upgrade row exists only in these two product flavors.
        if (ProductConfig.isTinwooFlavor() || ProductConfig.isYirsurFlavor()) {
            UITableViewCellModel firmwareUpgradeCellModel = new UITableViewCellModel();
            firmwareUpgradeCellModel.setCellId(CELL_ID_FIRMWARE_UPGRADE);
            firmwareUpgradeCellModel.setTitleText(getText(R.string.dfu_upgrade));
            sectionModel.addCellModel(firmwareUpgradeCellModel);
        }

        // The find and restore rows share one test. On the non-is_S_OR_Z path the last clause is
        // true, so both rows are always added there.
        if (AppUtils.isFunction(deviceVersionHigh, 7) || deviceFunctionSupport.setDeviceType(deviceName)
                || deviceName.equals("WELTBILD FIT") || !S_Tools.is_S_OR_Z ) {
            UITableViewCellModel findUerYourDeviceModel = new UITableViewCellModel();
            findUerYourDeviceModel.setCellId(CELL_ID_FIND_DEVICE);
            findUerYourDeviceModel.setTitleText(getString(R.string.device_find_your_band));
            sectionModel.addCellModel(findUerYourDeviceModel);

            UITableViewCellModel restoreFactoryCellModel = new UITableViewCellModel();
            restoreFactoryCellModel.setCellId(CELL_ID_RESTOR_FACTORY);
            restoreFactoryCellModel.setTitleText(getText(R.string.device_restore_factory));
            sectionModel.addCellModel(restoreFactoryCellModel);
        }

    }

    private UITableViewDataSource onCreateDataSource()
    {
        // Anonymous subclass with no overrides; all rows and sections come from mTableViewModel.
        return new TableViewDataSourceAdapter(mTableViewModel)
        {

        };
    }

    private UITableViewDelegate onCreateTableViewDelegate()
    {
        return new UITableViewDelegate()
        {
            @Override
            public void onTableViewCellClicked(UITableView tableView, UITableViewCell cell, NSIndexPath indexPath)
            {
                // Rows are identified by the model's cell id, not by position, so the optional
                // rows can shift positions without breaking dispatch.
                UITableViewCellModel cellModel = mTableViewModel.cellModelAtIndexPath(indexPath);
                int cellId = cellModel.getCellId();
                if (cellId == CELL_ID_REMOVE_DEVICE)
                {
                    onRemoveConnectedDevice();
                }
                else if (cellId == CELL_ID_FIRMWARE_UPGRADE)
                {
                    // A short tap does not contact the device. It shows a progress message, and
                    // after 1000 ms on the Timer thread it dismisses it and posts the "newest
                    // version" toast to the UI thread.
                    showProgressWithMessage(R.string.device_upgrade_checking);
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            runOnUiThread(()->ToastUtils.toast(getContext(), R.string.device_upgrade_newest));
                        }
                    }, 1000);
                }
                else if (cellId==CELL_ID_FIND_DEVICE){
                    // On the S_DataManager path the find command's result is not checked. On the
                    // BHUartBinder path a return of 0 shows the confirmation sheet; anything else
                    // shows a failure toast.
                    if (!S_Tools.is_S_OR_Z) {
                        S_DataManager.getInstance().findBand();
                    } else {
                        int ret = BHUartBinder.getInstance().findDevice();
                        if (ret != 0) {
                            ToastUtils.toast(getContext(), "Failed to find your smart band.");
                        }else {
                            showFindDeviceAlert();
                        }
                    }
                }
                else if(cellId==CELL_ID_RESTOR_FACTORY){
                    onRestoreFactory();
                }else if (cellId == CELL_ID_TAKE_PHOTOS) {
                    // The camera screen is pushed only when the permission helper returns true.
                    if(AGpsPermissionHelper.requestCamaresPermission(mActivity)){
                        requireNavigationFragment().pushFragment(new CameraFragment(), true);
                    }
                }
            }

            @Override
            public boolean onTableViewCellLongClicked(UITableView tableView, UITableViewCell cell, NSIndexPath indexPath) {
                UITableViewCellModel cellModel = mTableViewModel.cellModelAtIndexPath(indexPath);
                int cellId = cellModel.getCellId();
                // A long press on the firmware row starts the real upgrade check after 3000 ms,
                // run on the UI thread with the current model, deviceVersion and mac.
                if (cellId == CELL_ID_FIRMWARE_UPGRADE)
                {
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            runOnUiThread(()-> mUpgradeController.checkNewVersionAndUpgrade(model, deviceVersion, mac));
                        }
                    }, 3000);
                }
                // Returns the interface's default result after scheduling, so the long-click
                // return value is the same as for other rows.
                return super.onTableViewCellLongClicked(tableView, cell, indexPath);
            }
        };
    }

    @Override
    public void updateDeviceInfo(BHDeviceInfoExtension deviceInfoExtension) {
        // A null extension leaves the row unchanged and skips the reload.
        if (deviceInfoExtension != null) {
            if (S_Tools.is_S_OR_Z) {
                deviceInfoCellModel.setTitleText(deviceInfoExtension.getDeviceName());
                deviceInfoCellModel.setDetailText(StringUtils.format("v %d", deviceInfoExtension.getDeviceVersion()));
                if (deviceInfoExtension.getDeviceInfo().dev_model != null) {
                    model = new String(deviceInfoExtension.getDeviceInfo().dev_model);
                    // A five-character model adds its last character to the version text. For
                    // example, model "ABCD7" with version 12 gives "7.1." and then "v 7.1.12".
                    if (model.length() == 5) {
                        String chine = model.substring(4, 5) + ".1." ;
                        deviceInfoCellModel.setDetailText(StringUtils.format("v %s%d", chine, deviceInfoExtension.getDeviceVersion()));
                    }
                }
            }else {
                // On this path the argument is used only for the null check. The row shows the
                // name and version read in onViewCreated.
                deviceInfoCellModel.setTitleText(deviceName);
                deviceInfoCellModel.setDetailText(StringUtils.format("v %d", deviceVersion));
            }
            // Redraws only the device info row after its texts change.
            mTableView.reloadRowAtIndexPath(new NSIndexPath(0, 0));
        }
    }

    private void onRemoveConnectedDevice()
    {
        mRemoveDeviceManager.tryingRemoveDevice();
    }

    private void showFindDeviceAlert(){
        ActionSheet actionSheet = new ActionSheet(getContext());
        actionSheet.setMessage(R.string.device_find_device_message);
        actionSheet.addAlertAction(new AlertAction(0, getString(R.string.btn_OK), null));
        actionSheet.show(true);
    }

    private void onRestoreFactory(){
        // Stops with a toast only when neither transport reports a connection; either one being
        // connected is enough to continue.
        if (!BHUartBinder.getInstance().isConnected() && !S_DataManager.getInstance().connectOk())
        {
            ToastUtils.toast(getContext(), R.string.device_msg_no_connection);
            return;
        }

        int meesgaeTips = R.string.device_restore_factory_message;
        // Uses a different warning text when BHUartBinder reports a data sync in progress.
        if (BHUartBinder.getInstance().isSyncingData())
        {
            meesgaeTips =  R.string.device_restore_factory_message_when_syncing;
        }
        AlertDialog.Builder builder = new  AlertDialog.Builder(getContext());
        builder.setMessage(meesgaeTips);
        builder.setPositiveButton(R.string.btn_continue, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // On the S_DataManager path the command is sent without checking its result. On
                // the BHUartBinder path a return of 0 leaves this screen through popOut and shows
                // a success toast.
                if (!S_Tools.is_S_OR_Z) {
                    S_DataManager.getInstance().sendRestoreFactory();
                } else {
                    int ret = BHUartBinder.getInstance().sendRestoreFactory();
                    if (ret != 0) {
                        ToastUtils.toast(getContext(), "Failed to restore factory Settings.");
                    }else {
                        popOut();
                        ToastUtils.toast(getContext(), "Factory Settings restored successfully.");
                    }
                }
                // Dismissed after either outcome, including after popOut.
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.openshare_btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
