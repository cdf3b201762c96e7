/*
 * Lists Bluetooth watches whose names pass BHFilterManager's normal or DFU filters, in a
 * pull-to-refresh list, and connects to the one the user taps. When the view appears, it lists
 * bonded matches, drops any current link, and starts a BluetoothScanner scan after a short delay.
 * The scan delegate appends new matches or updates the RSSI of known ones, then refreshes the
 * adapter. When ProductConfig.isZAndS() holds, a second CEScanDev_4 scan gathers manufacturer
 * records into bluetoothMessArrayList, and new scan results are built with that list. A tap stops
 * scanning and routes by name prefix to S_DataManager, to a DFU upgrade through FmUpgradeManager,
 * or to BHUartBinder.connect; connection-state notifications, observed between onResume and
 * onPause, then drive dialogs, toasts and leaving the screen.
 */
package com.zaltator.app.fragments.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.bluetooth.le.ScanRecord;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.ralnovan.assistant.utils.ToastUtils;
import app.ralnovan.assistant.widget.NavigationBar;

import ce.com.cenewbluesdk.scan.CEScanDevBase;
import ce.com.cenewbluesdk.scan.CEScanDev_4;
import ce.com.cenewbluesdk.scan.K6ManufacturerInfo;

import com.zaltator.app.MainActivity;
import com.zaltator.app.MainActivity2;
import com.zaltator.app.MyApplication;
import com.zaltator.app.UserDefaults;
import com.zaltator.app.fragments.BaseFragment;
import com.zaltator.app.managers.BHFilterManager;
import com.zaltator.app.utils.AppUtils;
import com.zaltator.product.ProductConfig;
import com.zaltator.protocol.Logger;
import com.zaltator.protocol.ProtocolUtils;
import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.core.BHUartBinder;
import com.zaltator.protocol.extension.BHDeviceInfoExtension;
import com.zaltator.protocol.jkvo.JKVObserver;
import com.zaltator.protocol.s.S_Tools;
import com.zaltator.protocol.s.data.S_DataManager;
import com.zaltator.protocol.scanner.BluetoothMess;
import com.zaltator.protocol.scanner.BluetoothScanner;
import com.zaltator.protocol.scanner.ExtendedBluetoothDevice;
import com.zaltator.protocol.scanner.IBluetoothScannerDelegate;
import com.shirajo.ctfit.R;

import java.io.File;
import java.util.ArrayList;

import no.nordicsemi.android.support.v18.scanner.ScanResult;

public class SearchFragment extends BaseFragment implements JKVObserver, AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Backing data for ItemDeviceAdapter. A scan result is appended only when findDevice finds no
     * entry for it; otherwise the existing entry's rssi is overwritten.
     */
    private ArrayList<ExtendedBluetoothDevice> discoveredDeivcesList = new ArrayList<>();
    private ItemDeviceAdapter itemDeviceAdapter;
    private BluetoothScanner bluetoothScanner;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ListView mDeviceListView;
    private CEScanDev_4 ceScanDev_4;
    /**
     * Manufacturer records collected by the CEScanDev_4 callback, at most one per device because
     * findListedDevice is checked first. The list is handed to ExtendedBluetoothDevice when
     * results are listed on ZAndS products.
     */
    private ArrayList<BluetoothMess> bluetoothMessArrayList = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built once per fragment instance. Both the scan delegate's upgrade path and
        // onItemClick's DFU branch use it.
        mUpgradeController = new FmUpgradeManager(this);
    }

    @Override
    protected View onCreateViewInProgram(@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The whole view is built in code: a ListView inside a white SwipeRefreshLayout. Both are
        // kept in fields so onViewCreated can attach listeners and the adapter.
        SwipeRefreshLayout swipeRefreshLayout = new SwipeRefreshLayout(requireContext());
        swipeRefreshLayout.setBackgroundColor(Color.WHITE);
        mSwipeRefreshLayout = swipeRefreshLayout;

        ListView listView = new ListView(getContext());
        swipeRefreshLayout.addView(listView);
        mDeviceListView = listView;

        return swipeRefreshLayout;
    }

    @Override
    protected int getLayoutId() {
        // Returns 0 while onCreateViewInProgram supplies the view built in code.
        return 0;
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();

        mSwipeRefreshLayout.setOnRefreshListener(this);

        // These are colour resource ids. Each one is resolved through getColor, because
        // setColorSchemeColors takes colour values rather than ids.
        @ColorRes int[] colors = {
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light,
        };
        mSwipeRefreshLayout.setColorSchemeColors(getColor(colors[0]), getColor(colors[1]), getColor(colors[2]), getColor(colors[3]));

        mDeviceListView.setOnItemClickListener(this);

        itemDeviceAdapter = new ItemDeviceAdapter();
        mDeviceListView.setAdapter(itemDeviceAdapter);

        // Read once per view creation. On the two flavors checked in onScanResult, it decides
        // whether a DFU-named device starts an upgrade instead of being listed.
        isFirmwareUpgrade = UserDefaults.isFirmwareUpgrade(getContext()) ;

        // The scanner reports to scannerDelegate. That field is assigned by its initialiser when
        // the fragment is constructed, so it is set before this call.
        bluetoothScanner = BluetoothScanner.create(scannerDelegate);
        BHFilterManager.getInstance().debugLog();

        if (ProductConfig.isZAndS()) {
            // On ZAndS products, each raw advertisement from this second scanner is parsed. A
            // device is recorded only if K6ManufacturerInfo.parse returns non-null and the device
            // has no record yet. The scan is started in onViewAppeared and stopped in onItemClick
            // and onDestroyView.
            ceScanDev_4 = new CEScanDev_4(MyApplication.getInstance().getApplicationContext(), new CEScanDevBase.FindBlueTooth() {
                @Override
                public void findDev(BluetoothDevice device, int rssi, byte[] scanRecord) {
                    ScanRecord parsedRecord = ScanRecord.parseFromBytes(scanRecord);
                    K6ManufacturerInfo manufacturerInfo = K6ManufacturerInfo.parse(parsedRecord.getServiceUuids(),
                            parsedRecord.getManufacturerSpecificData());
                    if (manufacturerInfo != null && findListedDevice(device) == null) {
                        bluetoothMessArrayList.add(new BluetoothMess(device, manufacturerInfo));
                    }
                }
            });
        }
    }

    /**
     * Linear search with BluetoothMess.matches. It returns the first record for the device, or
     * null when the device has none.
     */
    private BluetoothMess findListedDevice(BluetoothDevice device) {
        for (BluetoothMess deviceMess : bluetoothMessArrayList) {
            if (deviceMess.matches(device)) {
                return deviceMess;
            }
        }
        return null;
    }

    @Override
    protected void onNavigationBarCreated(@NonNull NavigationBar navigationBar) {
        super.onNavigationBarCreated(navigationBar);

        navigationBar.setTitle(R.string.device_search);

        navigationBar.setRightButtonDrawable(getResources().getDrawable(R.drawable.btn_action_share));
        // Forwards the share tap to the host activity type chosen by AppUtils.isSwatch. If the
        // host is of the other type, the tap does nothing.
        navigationBar.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentActivity mainActivity = getActivity();
                if(AppUtils.isSwatch){
                    if (mainActivity instanceof MainActivity2) {
                        ((MainActivity2) mainActivity).onShareAction();
                    }
                }else{
                    if (mainActivity instanceof MainActivity) {
                        ((MainActivity) mainActivity).onShareAction();
                    }
                }

            }
        });
        navigationBar.setFillStatusBar(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        // While resumed, the fragment observes connection state and turns off BHUartBinder
        // auto-connect. onPause reverses both, so notifications reach observeValue only in that
        // window.
        BHUartBinder.getInstance().observeConnectionState(this);
        BHUartBinder.getInstance().setAutoConnect(false);
    }

    @Override
    public void onPause() {
        super.onPause();

        BHUartBinder.getInstance().cancelObserveConnectionState(this);
        BHUartBinder.getInstance().setAutoConnect(true);
    }

    @Override
    protected void onViewAppeared() {
        super.onViewAppeared();

        if(getNavigationBar()!=null) {
                getNavigationBar().setCenterTitle(R.string.device_search);

        }
        // With no adapter, or with Bluetooth off, a toast is shown and the screen is left through
        // gotoMain. No scan is started in that case.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            ToastUtils.toast(getContext(), R.string.all_msg_ble_off);
            gotoMain();
        } else {
            // Bonded devices are listed up front when their name passes the normal or DFU filter,
            // so they appear even without advertising.
            for (BluetoothDevice device : mBluetoothAdapter.getBondedDevices()) {
                String name = device.getName();
                if (BHFilterManager.getInstance().isDeviceMatched(name) ||
                        BHFilterManager.getInstance().isDfuDeviceMatched(name)) {
                    discoveredDeivcesList.add(new ExtendedBluetoothDevice(device));
                }
            }

            // Before scanning, any existing link is dropped. When is_S_OR_Z is set, BHUartBinder
            // is disconnected only if it is mid-connection; otherwise S_DataManager disconnects.
            if (S_Tools.is_S_OR_Z) {
                if (BHUartBinder.getInstance().isConnecting()) {
                    BHUartBinder.getInstance().disconnect();
                }
            } else {
                S_DataManager.getInstance().disConnect();
            }

            // On ZAndS products the manufacturer scan starts first and the main scan 1000 ms
            // later. That way bluetoothMessArrayList can already hold records when the first
            // results are built from it. Other products wait 300 ms.
            if (ProductConfig.isZAndS()) {
                ceScanDev_4.startScan();
                mSwipeRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startScanDevice();
                    }
                },1000);
            }else {
                mSwipeRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startScanDevice();
                    }
                }, 300);
            }
        }
    }

    @Override
    public void receivedNotification(String s, Object o) {

    }

    @Override
    protected boolean shouldCreateNavigationBar() {
        return true;
    }

    @Override
    public void onRefresh() {
        // Restarts only the main scan. The list is not cleared, so devices already shown just get
        // RSSI updates.
        startScanDevice();
    }

    private void startScanDevice() {
        bluetoothScanner.startScan();
    }

    private IBluetoothScannerDelegate scannerDelegate = new IBluetoothScannerDelegate() {
        @Override
        public void onScanStateChanged(BluetoothScanner scanner, int state) {
            // State 0 shows the refresh spinner and state 1 hides it; any other state leaves the
            // spinner as it is.
            switch (state) {
                case 1:
                    mSwipeRefreshLayout.setRefreshing(false);
                    break;
                case 0:
                    mSwipeRefreshLayout.setRefreshing(true);
                    break;
            }
        }

        @Override
        public void onScanResult(BluetoothScanner scanner, ScanResult result) {
            // The name comes only from the advertisement's scan record. A result without a record
            // keeps a null name and is dropped unless its device is already listed.
            String deviceName = null;
            if(result == null){
                return;
            }
            if (result.getScanRecord() != null) {
                deviceName = result.getScanRecord().getDeviceName();
            }

            // For a new device, the name must pass a filter. ZAndS products then list it with the
            // manufacturer records. The two checked flavors send it to willFMNoramlUpgrade when
            // isFirmwareUpgrade is set. All other cases list it directly.
            ExtendedBluetoothDevice device = findDevice(result);
                if (device == null) {
                    if (deviceName == null) return;

                    if (BHFilterManager.getInstance().isDeviceMatched(deviceName) ||
                            BHFilterManager.getInstance().isDfuDeviceMatched(deviceName)
                    ) {
                        if(ProductConfig.isZAndS()){
                            discoveredDeivcesList.add(new ExtendedBluetoothDevice(result, bluetoothMessArrayList));
                        }else {
                            if(ProductConfig.isTinwooFlavor()||ProductConfig.isYirsurFlavor()) {
                                if (isFirmwareUpgrade) {
                                    willFMNoramlUpgrade(deviceName, result);
                                } else {
                                    discoveredDeivcesList.add(new ExtendedBluetoothDevice(result));
                                }
                            }else{
                                discoveredDeivcesList.add(new ExtendedBluetoothDevice(result));
                            }
                        }
                    }
                } else {
                    //更新最新信号强度
                    device.rssi = result.getRssi();
                }
                //刷新列表
                itemDeviceAdapter.notifyDataSetChanged();

        }
    };
    /**
     * Copied from UserDefaults in onViewCreated and read only by the scan delegate.
     */
    private boolean isFirmwareUpgrade;


    /**
     * For a name starting with "DFU", the firmware directory must contain a file and a saved
     * firmware name must be non-empty before goToUpgrade runs. Such a device is never added to the
     * list. For example, "DFU_01" with an empty firmware folder simply returns. Any other name is
     * listed.
     */
    private void willFMNoramlUpgrade(String deviceName, ScanResult result) {
        if (deviceName.startsWith("DFU")) {//固件升级，执行dfu流程

            // The trailing slash is appended before the directory is listed. getFilesAllName only
            // checks whether the directory has any entry.
            String firmwarePath = requireActivity().getFilesDir() + "/firmware";
            firmwarePath = firmwarePath + "/";

            String fileNames = getFilesAllName(firmwarePath);
            if(TextUtils.isEmpty(fileNames)) {
                return;
            }

            String path = UserDefaults.get("FIRMWARE_UPGRADE_FIRMWARE_NAME", "", mActivity);

            if (TextUtils.isEmpty(path)) {
                return;
            }
            mUpgradeController.goToUpgrade(path, deviceName, result.getDevice());
        } else {
            discoveredDeivcesList.add(new ExtendedBluetoothDevice(result));
        }
    }

    /**
     * Linear search with ExtendedBluetoothDevice.matches. It returns the first match, or null so
     * the delegate treats the result as new.
     */
    private ExtendedBluetoothDevice findDevice(ScanResult result) {
        for (ExtendedBluetoothDevice d : discoveredDeivcesList) {
            if (d.matches(result))
                return d;
        }
        return null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (ProductConfig.isZAndS()) {
            // ceScanDev_4 exists only when isZAndS held in onViewCreated. The same guard is used
            // here and in onItemClick.
            ceScanDev_4.stopScan();
        }
    }

    /**
     * Address and name of the last tapped device, kept for the connection branches below.
     */
    protected String connectToDeviceAddr;
    protected String connectToDeviceName;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
        // Both scans stop before any connection attempt, so no further results change the list
        // while connecting.
        bluetoothScanner.stopScan();

        if (ProductConfig.isZAndS()) {
            ceScanDev_4.stopScan();
        }

        // The name prefix selects the route. For example, "S7 Pro" matches "S7" and goes through
        // S_DataManager with identifier 1, while any name outside the list gets identifier 2.
        ExtendedBluetoothDevice device = (ExtendedBluetoothDevice) parent.getItemAtPosition(position);
        connectToDeviceAddr = device.device.getAddress();
        connectToDeviceName = device.name;
        // S-series devices connect through S_DataManager
        if (connectToDeviceName.startsWith("S2") || connectToDeviceName.startsWith("S3") ||
                connectToDeviceName.startsWith("S7") || connectToDeviceName.startsWith("RT729") ||
                connectToDeviceName.startsWith("RT822") || connectToDeviceName.startsWith("Abyx-Smart3") ||
                connectToDeviceName.startsWith("watchABC") || connectToDeviceName.startsWith("SMARTBAND") ||
                connectToDeviceName.startsWith("SB S7") ||
                connectToDeviceName.startsWith("T7")

        ) {
            // The order matters. The old S-series link is dropped, identifier 1 is set, is_S_OR_Z
            // is refreshed from it, and only then is the connection started and the device saved.
            S_DataManager.getInstance().disConnect();
            S_DataManager.getInstance().updateIdentifier(1);
            S_Tools.is_S_OR_Z = S_DataManager.getInstance().isS_OR_Z();
            S_DataManager.getInstance().connectDev(connectToDeviceAddr);
            BHDeviceInfoExtension.newInstance(getContext()).saveS_Series(getContext(), connectToDeviceAddr, connectToDeviceName);
        } else {
            // is_S_OR_Z is re-read after the identifier changes, so later code such as
            // onViewAppeared's disconnect step sees the new mode.
            S_DataManager.getInstance().updateIdentifier(2);
            S_Tools.is_S_OR_Z = S_DataManager.getInstance().isS_OR_Z();
            // A DFU-named device never reaches BHUartBinder.connect. Every path in this branch
            // returns, including when mUpgradeController is null.
            if (BHFilterManager.getInstance().isDfuDeviceMatched(connectToDeviceName)) {
                if (mUpgradeController != null) {

                    // If the firmware directory is empty, the tapped device becomes the DFU
                    // target. The manager then checks for new firmware using
                    // ProtocolUtils.dfu_name, the stored device version and the stored MAC.
                    // Otherwise a non-empty saved firmware name is needed for goToUpgrade.
                    int version=getDataManager().deviceInfoExtension.getDeviceVersion();
                    String firmwarePath = requireActivity().getFilesDir() + "/firmware";

                    firmwarePath = firmwarePath + "/";
                    String fileNames = getFilesAllName(firmwarePath);
                    if(TextUtils.isEmpty(fileNames)) {
                        String currentMAC=getDataManager().deviceInfoExtension.getMacAddress();
                        willFMUpgrade(device.device,connectToDeviceName);//执行更新固件流程
                        mUpgradeController.checkNewVersionAndUpgrade(ProtocolUtils.dfu_name,version,currentMAC);
                        return;
                    }
                    String path = UserDefaults.get("FIRMWARE_UPGRADE_FIRMWARE_NAME", "", mActivity);

                    if (TextUtils.isEmpty(path)) {
                        return;
                    }
                    mUpgradeController.goToUpgrade(path, connectToDeviceName, device.device);
                }
                return;
            }
            // main connection mechanism
            BHUartBinder.getInstance().connect(connectToDeviceAddr);

        }

    }

    private void clearCache() {
        // Builds a dialog that cannot be cancelled; its only button dismisses it.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setCancelable(false);
        builder.setMessage("\u6e05\u7406\u84dd\u7259\u7f13\u5b58");
        builder.setPositiveButton(R.string.btn_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private long lastConnectTime = 0;

    /**
     * Reads discoveredDeivcesList directly, so the list shown matches it only after
     * notifyDataSetChanged. Item ids are simply positions.
     */
    private class ItemDeviceAdapter extends BaseAdapter {
        LayoutInflater inflater = LayoutInflater.from(getContext());

        @Override
        public int getCount() {
            return discoveredDeivcesList.size();
        }

        @Override
        public Object getItem(int i) {
            return discoveredDeivcesList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ExtendedBluetoothDevice deviceContainer = (ExtendedBluetoothDevice) getItem(i);
            ItemHolder holder;
            // A new row is inflated only when no recycled view is supplied. The holder stored in
            // the tag avoids repeated findViewById calls.
            if (view == null) {
                view = inflater.inflate(R.layout.item_search_device, viewGroup, false);
                holder = new ItemHolder();
                holder.nameTextView = view.findViewById(R.id.item_deviceNameTextView);
                holder.addressTextView = view.findViewById(R.id.item_addressTextView);
                holder.rssiImageView = view.findViewById(R.id.item_rssiImageView);
                view.setTag(holder);
            } else {
                holder = (ItemHolder) view.getTag();
            }

            // A device with no name is shown as "n/a". The address and signal icon are always set.
            String deviceName = deviceContainer.name != null ? deviceContainer.name : "n/a";
            holder.nameTextView.setText(deviceName);
            holder.addressTextView.setText(deviceContainer.device.getAddress());
            holder.rssiImageView.setImageResource(getSignalImage(deviceContainer.rssi));
            return view;
        }
    }

    /**
     * Maps RSSI in dBm to four icons using strict thresholds. For example, -95 gives level 0, -80
     * gives 1, -60 gives 2, and exactly -50 gives 3.
     */
    private int getSignalImage(int rssi) {
        if (rssi < -90) {
            return R.drawable.ic_signal_0;
        } else if (rssi < -70) {
            return R.drawable.ic_signal_1;
        } else if (rssi < -50) {
            return R.drawable.ic_signal_2;
        } else {
            return R.drawable.ic_signal_3;
        }
    }

    private class ItemHolder {
        TextView nameTextView;
        TextView addressTextView;
        ImageView rssiImageView;
    }

    /**
     * Pops this fragment when a navigation fragment exists; otherwise finishes through
     * BaseFragment.
     */
    private void gotoMain() {
        if (getNavigationFragment() != null) {
            getNavigationFragment().popFragment(true);
        } else {
            this.finish();
        }
    }

    /**
     * Counts connected notifications handled while the fragment lives. gotoMain runs only when the
     * count first reaches 1.
     */
    private int count = 0;

    @Override
    public boolean shouldHideSupportNavigationBar() {
        return true;
    }

    private FmUpgradeManager mUpgradeController;

    private void willFMUpgrade(BluetoothDevice targDev, String nameSrc) {
        mUpgradeController.upgradeDfuTarg(targDev, nameSrc);
    }

    @Override
    public void observeValue(Object value, String varName, String action) {
        // Only change notifications for VARNAME_CONNECTIONSTATE are handled. The value is unboxed
        // as an Integer.
        if (action.equals("com.davergame.util.jkvo.kvo.did.change")) {
            if (varName.equals("VARNAME_CONNECTIONSTATE")) {
                onConnectedStateChanged((Integer) value);
            }
        }
    }

    public void onConnectedStateChanged(final int connectState) {
        // The work is posted to the UI thread because it shows and dismisses dialogs and toasts.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (connectState) {
                    case BHUartBinder.UART_PROFILE_CONNECTED:
                        lastConnectTime = System.currentTimeMillis();
                        // While BHDataManager.isFirmwareUpgrade is set, every branch skips its UI
                        // reaction so the upgrade flow keeps control of the screen.
                        if (!BHDataManager.isFirmwareUpgrade) {
                            dismissProgressDialog();
                            ToastUtils.toast(getContext(), R.string.device_connected);
                            AppUtils.isSearch = true;
                            count++;
                            Logger.d("Appliaction  count" + count);
                            if (count == 1)
                                gotoMain();
                        }
                        break;

                    case BHUartBinder.UART_PROFILE_CONNECTING:
                        if (!BHDataManager.isFirmwareUpgrade) {
                            showProgressWithMessage(R.string.device_connecting, true);
                        }
                        break;
                    case BHUartBinder.UART_PROFILE_DISCONNECTED:
                    case BHUartBinder.UART_PROFILE_ERROR:
                        if (!BHDataManager.isFirmwareUpgrade) {
                            dismissProgressDialog();
                            ToastUtils.toast(getContext(), R.string.device_msg_connection_broken);
                        }
                        break;
                }
            }
        });
    }

    /**
     * Returns the absolute path of the first entry from listFiles. It returns null when the
     * directory is missing, unreadable or empty. Callers use the result only as an emptiness test.
     */
    public String getFilesAllName(String path) {
        File file = new File(path);
        File[] array = file.listFiles();

        if (array == null || array.length == 0) {
            return null;
        }
        return array[0].getAbsolutePath();
    }
}
