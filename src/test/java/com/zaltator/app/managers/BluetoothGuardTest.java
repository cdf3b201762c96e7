package com.zaltator.app.managers;

import com.zaltator.app.AppProcess;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.shirajo.ctfit.R;
import com.zaltator.app.MainActivity;
import com.zaltator.app.UserDefaults;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The main screen's Bluetooth guard: Bluetooth off at the start asks to turn it on; turned on, the app goes on. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothGuardTest {

    /** bindService reaches the app's BLE service, as on the phone */
    @Before
    public void bindsTheWatchService() {
        Application app = RuntimeEnvironment.getApplication();
        // Bound before any activity starts, so the presenter finds the service.
        AppProcess.bindWatchService(app);
    }

    /** the presenter's link receivers go, as when the app goes (none is left for the next test) */
    @After
    public void endsTheLink() {
        // Without this, receivers registered by one test would still be listening in the next.
        AppProcess.endLink();
    }

    @Test
    public void bluetoothOffAsksToTurnItOnAndGoesOnWhenOn() {
        UserDefaults.setPrivacyAgreed(true, RuntimeEnvironment.getApplication());
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Turned off before setup, so the guard appears on the first start.
        adapter.disable();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        AlertDialog guard = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(guard.isShowing());
        assertEquals(activity.getString(R.string.all_msg_ble_off), shadowOf(guard).getMessage().toString());
        // The positive button asks the system to turn Bluetooth on; idling runs the posted click
        // handling.
        guard.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());

        // the user lets the system turn it on
        adapter.enable();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        // Both the activity result and the state broadcast are delivered, so any path the app
        // listens on sees Bluetooth on.
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(guard.isShowing());
        // The same dialog object means no second warning was built.
        assertEquals(guard, ShadowAlertDialog.getLatestAlertDialog()); // no new warning
        assertFalse(activity.isFinishing());
    }
}
