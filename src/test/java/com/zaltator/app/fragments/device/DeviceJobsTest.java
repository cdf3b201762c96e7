package com.zaltator.app.fragments.device;

import static com.zaltator.app.AppProcess.views;
import static com.zaltator.app.AppProcess.await;
import com.zaltator.app.AppProcess;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zaltator.app.MainActivity;
import com.zaltator.app.fragments.BHSportsFragment;
import com.zaltator.app.managers.BHFilterManager;
import com.zaltator.product.ProductConfig;
import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.core.BHUartBinder;
import com.zaltator.protocol.dfu.DfuService;
import com.zaltator.protocol.extension.BHDeviceInfoExtension;
import com.shirajo.ctfit.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import bh.BHWatch;
import fw.FirmwareServer;
import k6.K6Watch;
import no.nordicsemi.android.dfu.DfuBaseService;

/** The device jobs from the home's device button: find and bind a watch, the device page, the firmware upgrade. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp", // the device page's rows all on the screen
        shadows = phone.ProcessDir.class, instrumentedPackages = phone.ProcessDir.PACKAGE) // DFU packages read as on a phone
public class DeviceJobsTest {

    private static final String MAC = "C4:7B:2A:10:05:E8";
    private final Application app = RuntimeEnvironment.getApplication();
    private BHWatch watch;
    private FirmwareServer firmware;
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        System.setProperty("robolectric.bindRealServices", "true");
        AppProcess.fresh(app);
        firmware = new FirmwareServer();
        ProductConfig.HTTP_URL_FIRMWARE_UPGRADE = firmware.checkUrl();
        // privacy agreed, the guide and the first-run settings prompts seen, location and Bluetooth allowed
        AppProcess.firstRunDone(app);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        watch = new BHWatch(MAC);
        watch.advertise();
    }

    @After
    public void tearDown() {
        firmware.stop();
        main.pause().stop().destroy();
        System.clearProperty("robolectric.bindRealServices");
        BHDataManager.isFirmwareUpgrade = false; // the upgrade screen's static flags, for the tests after this one
        com.zaltator.protocol.s.S_Tools.is_S_OR_Z = true;
    }

    /** the app's start, with the watch bound on an earlier run when `bound` */
    private void start(boolean bound) {
        if (bound) BHDeviceInfoExtension.newInstance(app).onDeviceConnected(app, MAC, BHWatch.NAME);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        if (bound) await(() -> AppProcess.synced(app) && !BHUartBinder.getInstance().isSyncingData());
    }



    private View find(String text) {
        for (View v : views(main.get().getWindow().getDecorView())) {
            if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        }
        return null;
    }

    private List<String> texts() {
        List<String> out = new ArrayList<>();
        for (View v : views(main.get().getWindow().getDecorView())) {
            if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        }
        return out;
    }

    /** the dialog on the screen that asks one of these */
    private static AlertDialog dialog(int... messages) {
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            for (int message : messages) {
                if (d instanceof AlertDialog && d.isShowing()
                        && d.getContext().getString(message).equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
                    return (AlertDialog) d;
                }
            }
        }
        return null;
    }

    private boolean shows(String text) {
        return find(text) != null;
    }

    /** the user taps the row or cell that shows the text */
    private void tap(String text) {
        View v = find(text);
        assertNotNull(text + " not in " + texts(), v);
        while (!v.isClickable() && !(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
        if (v.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            list.performItemClick(v, list.getPositionForView(v), 0);
        } else {
            v.performClick();
        }
    }

    /** the device button at the top right of the home's title bar */
    private void tapDeviceButton() {
        for (View v : views(main.get().getWindow().getDecorView())) {
            if (Integer.valueOf(4).equals(v.getTag()) && v.getParent() instanceof com.zaltator.app.widgets.UITitleBar) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no device button");
    }

    private static void confirm(int... messages) {
        await(() -> dialog(messages) != null);
        dialog(messages).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** the firmware check's offer of a newer version */
    private static AlertDialog offer() {
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing() && String.valueOf(shadowOf((AlertDialog) d).getMessage()).startsWith("Firmware version")) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    @Test
    public void searchListsTheWatchesTheFilterAcceptsAndPickingOneBindsItAndReturnsHome() {
        new K6Watch("D3:4A:55:0A:7B:1C", "T7").advertise(); // the flavour's K6 name
        new K6Watch("D3:4A:55:0A:7B:1D", "MI Band").advertise(); // a name no filter item starts
        start(false);
        tapDeviceButton();
        await(() -> shows("Z12") && shows("T7_7B1C")); // a K6 name with its address's end (ExtendedBluetoothDevice)
        assertFalse(shows("MI Band"));

        tap("Z12");
        await(() -> BHUartBinder.getInstance().isConnected() && watch.bound);
        await(() -> !shows("Search for the band"));
        assertEquals(MAC, BHDeviceInfoExtension.newInstance(app).getMacAddress());
        // a name is told from a shorter one that it starts with: a Z9P watch's DFU target is not a Z9's
        assertEquals("DFU_Z9P_05E8", BHFilterManager.getInstance().getDfuTargetName("Z9P", MAC));
    }

    @Test
    public void devicePageShowsTheWatchFindsItRestoresItAndUnbindsIt() {
        start(true);
        tapDeviceButton();
        await(() -> shows("Z12") && shows("v 5.1.3"));

        tap("Find the band");
        await(() -> watch.findCount == 1);

        tap("Restore factory settings");
        assertNull(watch.written.get(0x0BFB)); // it asks first
        confirm(R.string.device_restore_factory_message, R.string.device_restore_factory_message_when_syncing);
        await(() -> watch.written.containsKey(0x0BFB) && !shows("Restore factory settings"));

        tapDeviceButton();
        await(() -> shows("Unbind"));
        tap("Unbind");
        assertTrue(BHUartBinder.getInstance().isConnected()); // it asks first
        confirm(R.string.device_confirm_to_unbind, R.string.device_confirm_to_unbind_when_syncing);
        await(() -> !BHUartBinder.getInstance().isConnected() && !shows("Unbind"));
        assertNull(BHDeviceInfoExtension.newInstance(app).getMacAddress());
        // the home has no watch: its device button searches
        tapDeviceButton();
        await(() -> shows("Search for the band"));
    }

    /** The firmware check's three answers: a newer version, the same version, no firmware for the model. */
    @Test
    public void firmwareCheckOffersOnlyANewerVersion() {
        start(false);
        BHSportsFragment home = (BHSportsFragment) main.get().getSupportFragmentManager().getFragments().get(0)
                .getChildFragmentManager().getFragments().get(0);
        firmware.offer("Z12C5", 4);

        new FmUpgradeManager(home).checkNewVersionAndUpgrade("Z12C5", 3, MAC);
        await(() -> offer() != null);
        assertEquals(Map.of("devicemodel", "Z12C5", "ver", "3", "did", MAC), firmware.checks.get(0));
        assertEquals("Firmware version 4 is available. Upgrade now?", shadowOf(offer()).getMessage().toString());
        offer().dismiss();

        new FmUpgradeManager(home).checkNewVersionAndUpgrade("Z12C5", 4, MAC);
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("The firmware is up to date", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        new FmUpgradeManager(home).checkNewVersionAndUpgrade("Z99", 1, MAC);
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("The firmware is up to date", ShadowToast.getTextOfLatestToast());
        assertEquals(3, firmware.checks.size());
    }

    /** the user long-taps the device page's firmware upgrade: a newer version is offered */
    private void startUpgrade() {
        start(true);
        firmware.offer("Z12C5", 4);
        tapDeviceButton();
        await(() -> shows("Firmware upgrade"));
        View cell = find("Firmware upgrade");
        while (!cell.isLongClickable()) cell = (View) cell.getParent();
        cell.performLongClick();
        await(() -> offer() != null);
    }

    /** A download that fails (the server has no file): the screen says so; the watch is not put in DFU mode. */
    @Test
    public void firmwareUpgradeStopsWhenTheDownloadFails() {
        startUpgrade();
        firmware.files.clear(); // the server answers 404 for the file
        offer().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> shows("Download failed"));
        assertNull(watch.written.get(0x0600));
    }

    /** A watch that does not answer: the DFU command goes unanswered, no DFU target comes, the search ends. */
    @Test
    public void firmwareUpgradeFindsNoTargetWhenTheWatchDoesNotAnswer() {
        startUpgrade();
        watch.stalled = true;
        offer().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> shows("The band was not found"));
        assertNull(watch.dfuTarget);
    }

    /**
     * The upgrade from the device page: check, download, the watch into DFU mode, its DFU target found by name, the
     * hand-over to Nordic's DFU service with the file and the target; the service uploads the image to the watch's
     * bootloader with progress shown, the upgrade completes and the app reconnects to the watch, which has the new
     * version.
     */
    @Test
    public void firmwareUpgradeRunsNordicsDfuToTheWatchAndReconnects() throws Exception {
        startUpgrade();
        offer().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        File file = new File(app.getFilesDir(), "firmware/Z12C5_V4.zip");
        await(() -> file.exists());
        await(() -> watch.dfuTarget != null);
        assertEquals(2, watch.written.get(0x0600)[0]);
        Intent[] dfu = new Intent[1];
        await(() -> (dfu[0] = shadowOf(app).getNextStartedService()) != null
                && DfuService.class.getName().equals(dfu[0].getComponent().getClassName()));
        assertEquals(watch.dfuTarget.getAddress(), dfu[0].getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
        assertEquals(file.getAbsolutePath(), dfu[0].getStringExtra(DfuBaseService.EXTRA_FILE_PATH));
        assertTrue(shows("Upload"));

        // the system runs the DFU service
        Robolectric.buildService(DfuService.class, dfu[0]).create().get().onStartCommand(dfu[0], 0, 1);
        java.util.Set<String> shown = new java.util.LinkedHashSet<>();
        await(() -> {
            TextView state = main.get().findViewById(R.id.upgrade_state);
            if (state != null && state.isShown()) shown.add(state.getText().toString());
            return shows("Home") && BHUartBinder.getInstance().isConnected() && !BHUartBinder.getInstance().isSyncingData();
        });
        assertTrue(shown.toString(), shown.stream().anyMatch(t -> t.matches("Uploading \\d+%")));
        assertTrue(shown.toString(), shown.contains("Upgrade complete"));
        try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(file)) {
            assertArrayEquals(zip.getInputStream(zip.getEntry("application.bin")).readAllBytes(), watch.bootloader.image.toByteArray());
        }
        assertEquals(4, BHDataManager.getInstance().deviceInfoExtension.getDeviceVersion());
    }
}
