/*
 * Connects the app to a BHWatch object as the presenter does, then checks the work passed between
 * watch and phone. That work covers forwarded notifications and caller names, hang-up, find-phone
 * and media keys from the watch, the remote camera screen, and weather fetched from a local
 * WeatherServer. The watch object keeps each payload the app writes in written and a count per key
 * in writes. Telephony, ringing and camera hardware run on the shadows named in @Config. await
 * waits on a condition, settle moves the main looper's clock, and sleep waits in real time where
 * the code reads the wall clock.
 */
package com.zaltator.protocol.core;

import com.zaltator.app.AppProcess;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Process;
import android.os.Vibrator;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.ralnovan.ancs.AncsService;
import app.ralnovan.assistant.fragment.NavigationFragment;
import bh.BHWatch;
import phone.CameraHw;
import phone.Contacts;
import phone.Ringer;
import phone.Telecom;
import web.WeatherServer;

/** What the bound BH watch and the phone do for each other: notifications and calls, phone control, remote camera, weather. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Telecom.class, Ringer.class, Ringer.Manager.class, CameraHw.class})
public class WatchPhoneJobsTest {

    private static final String MAC = "C0:FF:EE:00:0B:15";
    // Keys in watch.written and watch.writes under which a forwarded message and a caller's name
    // are checked.
    private static final int MESSAGE = 0x07A5, CALLER = 0x070A;
    private final Application app = RuntimeEnvironment.getApplication();
    private BHWatch watch;
    private BHDataManager data;
    // Kept so tearDown destroys the service that setUp bound, and so the weather test can start
    // it.
    private ServiceController<BHUartService> service;

    @Before
    public void setUp() {
        watch = new BHWatch(MAC);
        AppProcess.fresh(app);
        data = BHDataManager.getInstance();
        service = AppProcess.bindWatchService(app);
    }

    @After
    public void tearDown() {
        data.onMainActivityDestroy();
        BHUartBinder.getInstance().onMainActivityDestroy(app);
        service.destroy();
    }

    /** as MainPresenter starts, then the user binds the watch and it syncs */
    private void connectAndSync() {
        // Same order as BHLinkTest: the created calls, a wait for device info, the start calls, a
        // wait for the bound service, then the connect and a wait for the sync.
        data.onMainActivityCreated(false);
        BHUartBinder.getInstance().onMainActivityCreated(app);
        await(() -> data.deviceInfoExtension != null);
        data.onMainActivityStart("CTFit");
        BHUartBinder.getInstance().onMainActivityStart(app);
        await(() -> BHUartBinder.getInstance().mUartService != null);
        BHUartBinder.getInstance().connect(MAC);
        await(() -> AppProcess.synced(app));
    }

    private static void await(BooleanSupplier condition) {
        // 30,000,000,000 ns is 30 s, and nanoTime does not jump when the wall clock is changed.
        long end = System.nanoTime() + 30_000_000_000L;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    // Moves the main looper's clock ahead and runs the work that falls due in that span, with no
    // real waiting.
    private static void settle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    // Builds the notification the way a listener would receive it: posted now by pkg, with id 1
    // and uid 10123. The channel the builder names is created first.
    private static StatusBarNotification posted(Application app, String pkg, String title, String text) {
        app.getSystemService(NotificationManager.class).createNotificationChannel(
                new NotificationChannel("chat", "chat", NotificationManager.IMPORTANCE_HIGH));
        Notification n = new Notification.Builder(app, "chat").setSmallIcon(android.R.drawable.sym_def_app_icon)
                .setContentTitle(title).setContentText(text).setShowWhen(true).build();
        return new StatusBarNotification(pkg, pkg, 1, null, 10123, 0, n, Process.myUserHandle(), null, System.currentTimeMillis());
    }

    // Removing the payload means the next containsKey wait sees only a later write; returns null
    // if nothing was written under key.
    private String text(int key) {
        byte[] payload = watch.written.remove(key);
        return payload == null ? null : new String(payload, StandardCharsets.UTF_8);
    }

    @Test
    public void notificationsAndCallsReachTheWatchTheSameNotificationOnceAndTheWatchHangsUp() {
        connectAndSync();
        AncsService listener = Robolectric.buildService(AncsService.class).create().get();

        // the same notification twice within 3 s goes once; after that it goes again
        listener.onNotificationPosted(posted(app, "com.whatsapp", "Tom", "See you at 8"));
        // Posted twice within the window, it reaches the watch only once, as the count checked
        // after the wait shows.
        listener.onNotificationPosted(posted(app, "com.whatsapp", "Tom", "See you at 8"));
        await(() -> watch.written.containsKey(MESSAGE));
        assertEquals("Tom:See you at 8", text(MESSAGE));
        sleep(3100); // the window is in wall-clock time
        // The looper then runs whatever fell due during the real sleep.
        settle(100);
        assertEquals(1, (int) watch.writes.get(MESSAGE));
        // Past 3 s the same notification goes out again, which makes the count 2.
        listener.onNotificationPosted(posted(app, "com.whatsapp", "Tom", "See you at 8"));
        await(() -> watch.written.containsKey(MESSAGE));
        assertEquals(2, (int) watch.writes.get(MESSAGE));
        // Clears the entry so the next wait sees only the ongoing notification.
        text(MESSAGE);

        // a chat app's ongoing notification goes too, as its title and text rather than its ticker
        StatusBarNotification ongoing = posted(app, "com.whatsapp", "Tom", "Sharing live location");
        // The ongoing flag, plus a ticker text that differs from the title and text, shows which
        // of them is sent.
        ongoing.getNotification().flags |= Notification.FLAG_ONGOING_EVENT;
        ongoing.getNotification().tickerText = "Message from Tom";
        listener.onNotificationPosted(ongoing);
        await(() -> watch.written.containsKey(MESSAGE));
        assertEquals("Tom:Sharing live location", text(MESSAGE));

        // a call: the caller's name from the contacts, then the watch's hang-up ends it
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        Contacts.NAMES.put("+4915112345678", "Anna Weber");
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        // A ringing state with this number makes the app look the caller up and send the name.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "+4915112345678");
        await(() -> watch.written.containsKey(CALLER));
        assertEquals("Anna Weber", text(CALLER));
        // Reset because the counter is static on the Telecom shadow.
        Telecom.endedCalls = 0;
        watch.hangUp();
        settle(500);
        // The watch's hang-up ends the call exactly once, and the phone returns to idle.
        assertEquals(1, Telecom.endedCalls);
        assertEquals(TelephonyManager.CALL_STATE_IDLE, telephony.getCallState());
    }

    @Test
    public void theWatchFindsThePhoneAndPlaysMusic() {
        connectAndSync();
        AudioManager audio = app.getSystemService(AudioManager.class);
        Vibrator vibrator = app.getSystemService(Vibrator.class);

        watch.pressKey(12); // find the phone
        settle(500);
        // Find-phone rings, vibrates and raises the ring stream to its maximum.
        assertNotNull(Ringer.ringing);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_RING), audio.getStreamVolume(AudioManager.STREAM_RING));
        watch.pressKey(13); // stop
        settle(500);
        assertNull(Ringer.ringing);
        assertFalse(shadowOf(vibrator).isVibrating());

        // Music volume starts at 5 so the change made by the keys can be measured.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        // Of these six presses, three reach the audio manager as media keys: play, next and
        // previous. The music volume ends one step above its starting 5.
        for (int key : new int[]{1, 4, 3, 5, 5, 6}) watch.pressKey(key);
        settle(500);
        // Only ACTION_DOWN events are kept, so each press yields one code even when an up event
        // follows it.
        int[] downs = shadowOf(audio).getDispatchedMediaKeyEvents().stream()
                .filter(k -> k.getAction() == KeyEvent.ACTION_DOWN).mapToInt(KeyEvent::getKeyCode).toArray();
        assertArrayEquals(new int[]{KeyEvent.KEYCODE_MEDIA_PLAY, KeyEvent.KEYCODE_MEDIA_NEXT, KeyEvent.KEYCODE_MEDIA_PREVIOUS}, downs);
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void theRemoteCameraTakesPicturesByButtonAndByTheWatchAndTellsTheWatchWhenItCloses() {
        connectAndSync();
        // Camera hardware is replaced before the fragment opens it, and the camera and image
        // permissions are granted so the screen can open and save.
        CameraHw.install();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        androidx.appcompat.app.AppCompatActivity activity =
                Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get();
        // as the device page pushes it
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content,
                NavigationFragment.wrapWithRootFragment(new com.zaltator.app.camera.CameraFragment())).commitNow();
        // Opening the camera screen puts the watch in camera mode and opens the back camera, id 0.
        await(() -> watch.cameraMode);
        assertEquals(0, org.robolectric.shadows.ShadowCamera.getLastOpenedCameraId());

        // The static counter is reset so the two photos below are counted from zero.
        CameraHw.pictures = 0;
        android.widget.ImageButton lastPhoto = activity.findViewById(com.shirajo.ctfit.R.id.ib_recentpic);
        // The thumbnail held before the photo; a new drawable object shows the saved picture
        // reached it.
        android.graphics.drawable.Drawable before = lastPhoto.getDrawable();
        activity.findViewById(com.shirajo.ctfit.R.id.ib_takephoto).performClick();
        await(() -> lastPhoto.getDrawable() != before);
        assertTrue(lastPhoto.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        // With camera mode set on the watch, its shutter key takes the second picture.
        watch.camera(true);
        watch.shutter();
        View container = activity.findViewById(com.shirajo.ctfit.R.id.cameraContainer);
        // mTakingPicture is read by reflection to wait until the capture has finished, not only
        // started.
        await(() -> CameraHw.pictures == 2 && !ReflectionHelpers.<Boolean>getField(container, "mTakingPicture"));

        android.widget.TextView flash = activity.findViewById(com.shirajo.ctfit.R.id.tv_flashlight);
        String mode = flash.getText().toString();
        flash.performClick();
        // Each click moves the flash label to another mode.
        assertFalse(mode.equals(flash.getText().toString()));
        activity.findViewById(com.shirajo.ctfit.R.id.tv_camera_direction).performClick();
        settle(100);
        // Switching direction reopens the camera with id 1.
        assertEquals(1, org.robolectric.shadows.ShadowCamera.getLastOpenedCameraId());

        activity.findViewById(com.shirajo.ctfit.R.id.exit).performClick();
        // Leaving the screen turns camera mode off on the watch.
        await(() -> !watch.cameraMode);
    }

    @Test
    public void weatherIsFetchedForThePhonesPlaceStoredAndSentToTheWatch() throws Exception {
        WeatherServer server = new WeatherServer();
        try {
            // Weather requests go to the local server; the value is cleared in finally.
            com.zaltator.product.ProductConfig.HTTP_URL_WEATHER = server.url();
            service.startCommand(0, 1); // the service starts before location is allowed: no place, no query
            sleep(300);
            assertTrue(server.requests.isEmpty());
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            Location berlin = new Location(LocationManager.GPS_PROVIDER);
            berlin.setLatitude(52.51);
            berlin.setLongitude(13.39);
            berlin.setTime(System.currentTimeMillis());
            shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(berlin);

            // The weather job runs on a repeating alarm, and firing it here queries at once
            // instead of waiting an hour.
            ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
            ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
            assertEquals(3_600_000, next.getIntervalMs()); // every hour the alarm asks again
            alarms.fireAlarm(next);
            // weatherTime turns positive once a result has been stored.
            await(() -> com.zaltator.protocol.features.weather.WeatherDefaults.weatherTime(app) > 0);
            // The place is sent with four decimals, so 52.51 becomes 52.5100.
            assertEquals("lat=52.5100&lon=13.3900", server.requests.get(0));
            // The connection comes after the weather is stored, so the sync sends it to the watch.
            connectAndSync();

            // today's weather with the city, the next 24 hours, and the weather in the time packet
            byte[] today = watch.written.get(0x1200);
            // The city name's byte length sits at offset 5, and its UTF-8 bytes follow from offset
            // 6.
            assertEquals("Berlin", new String(today, 6, today[5], StandardCharsets.UTF_8));
            assertEquals(1, today[24]); // owm 803: cloudy
            // The next 24 hours go in a separate packet of 152 bytes.
            assertEquals(152, watch.written.get(0x1201).length);
            assertEquals(1, watch.weather);
            assertEquals(com.zaltator.protocol.features.weather.WeatherDefaults.weatherTemp(100, app), watch.temperature);
        } finally {
            // Cleared even when an assertion fails, and the server is stopped.
            com.zaltator.product.ProductConfig.HTTP_URL_WEATHER = null;
            server.stop();
        }
    }
}
