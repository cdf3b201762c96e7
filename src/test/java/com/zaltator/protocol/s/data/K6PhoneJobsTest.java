/*
 * Runs the phone-side jobs against a connected K6 watch. A posted app notification and a ringing
 * call must each arrive at the watch as setting 104. Pushes from the watch must end the call and
 * start or stop the find-phone ringer. The test clears the BleFactory and S_DataManager instances
 * by reflection, connects as the search screen does, and reads what the watch received through
 * notice. Telecom and Ringer are installed as Robolectric shadows whose counters and state the
 * asserts check.
 */
package com.zaltator.protocol.s.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;

import com.zaltator.protocol.core.BHUartService;
import com.zaltator.protocol.s.S_Tools;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;

import app.ralnovan.ancs.AncsAppType;
import app.ralnovan.ancs.AncsService;
import ce.com.cenewbluesdk.entity.CEDevData;
import ce.com.cenewbluesdk.proxy.BleFactory;
import k6.K6Watch;
import phone.Contacts;
import phone.Ringer;
import phone.Telecom;

/** The K6 watch and the phone: a notification and a call reach it through S_DataManager, its pushes act on the phone. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Telecom.class, Ringer.class, Ringer.Manager.class})
public class K6PhoneJobsTest {

    private static final String MAC = "C0:FF:EE:00:0A:15";
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<BHUartService> service;

    @After
    public void tearDown() {
        // The test sets this static flag from the manager, so it is put back to true for the tests
        // that follow.
        S_Tools.is_S_OR_Z = true;
        if (service != null) service.destroy();
    }

    private static void idle() {
        // Runs every task queued on the main looper, so posted callbacks have finished before an
        // assert.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Sends a one-byte frame of the given type from the watch and then runs the main looper, so
    // the phone's reaction is complete when push returns.
    private static void push(K6Watch watch, int type, int value) {
        CEDevData data = new CEDevData(1, type);
        data.setData(new byte[]{(byte) value});
        watch.push(data);
        idle();
    }

    /** a notice as the watch got it: type, time, title, text */
    private static String notice(K6Watch watch) {
        // Byte 0 is the type and byte 5 the title length, with the title starting at byte 6; the
        // text length follows at 6 + title length and the text after it. For example, a title
        // length of 3 puts the text length at byte 9 and the text from byte 10.
        byte[] d = watch.settings.get(104);
        String title = new String(d, 6, d[5], StandardCharsets.UTF_8);
        return d[0] + " " + title + "|" + new String(d, 7 + d[5], d[6 + d[5]], StandardCharsets.UTF_8);
    }

    @Test
    public void notificationsCallsHangUpAndFindPhoneWithTheK6Watch() {
        // Both static instances are cleared so getInstance builds new ones for this test instead
        // of reusing those of an earlier one.
        ReflectionHelpers.setStaticField(BleFactory.class, "instance", null);
        ReflectionHelpers.setStaticField(S_DataManager.class, "ourInstance", null);
        K6Watch watch = new K6Watch(MAC);
        S_DataManager manager = S_DataManager.getInstance();
        manager.init(app);
        service = Robolectric.buildService(BHUartService.class).create();
        // what SearchFragment does with a K6 name
        manager.updateIdentifier(1);
        S_Tools.is_S_OR_Z = manager.isS_OR_Z();
        manager.connectDev(MAC);
        idle();
        assertTrue(watch.isConnected());

        // The listener service is created directly and given a posted notification, as the system
        // would deliver it.
        AncsService listener = Robolectric.buildService(AncsService.class).create().get();
        app.getSystemService(NotificationManager.class).createNotificationChannel(
                new NotificationChannel("chat", "chat", NotificationManager.IMPORTANCE_HIGH));
        Notification n = new Notification.Builder(app, "chat").setSmallIcon(android.R.drawable.sym_def_app_icon)
                .setContentTitle("Tom").setContentText("See you at 8").setShowWhen(true).build();
        // The package name decides the app type, and the first byte sent must be the K6 code of
        // that type.
        listener.onNotificationPosted(new StatusBarNotification("com.whatsapp", "com.whatsapp", 1, null, 10123, 0, n,
                Process.myUserHandle(), null, System.currentTimeMillis()));
        idle();
        assertEquals(S_Tools.getS_notifiactionType(AncsAppType.WHATSAPP) + " Tom|See you at 8", notice(watch));

        // The contacts provider and the granted permission let the ringing number be shown as the
        // contact's name; a call notice has type 1 and empty text.
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        Contacts.NAMES.put("+4915112345678", "Anna Weber");
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "+4915112345678");
        idle();
        assertEquals("1 Anna Weber|", notice(watch));
        // Reset so that only the call ends caused by the push below are counted.
        Telecom.endedCalls = 0;
        push(watch, 15, 2); // the watch rejects the call
        assertEquals(1, Telecom.endedCalls);
        // Ending the call also brings the call state back to idle.
        assertEquals(TelephonyManager.CALL_STATE_IDLE, telephony.getCallState());

        push(watch, 11, 0); // the watch stops a search that the phone never started
        assertNull(Ringer.ringing);
        push(watch, 11, 1); // find the phone
        assertNotNull(Ringer.ringing);
        push(watch, 11, 0);
        assertNull(Ringer.ringing);
        // Stopping the search must stop vibration as well as the ringer.
        assertFalse(shadowOf(app.getSystemService(android.os.Vibrator.class)).isVibrating());
    }
}
