/*
 * The start command, not a test: runs the app in its host, Robolectric. A stand-in watch of stubs/host advertises
 * (the BH one by default, the K6 one with -Dwatch=k6, advertising -Dname or "T7", the K6 name this flavour lists), then the launcher activity that the manifest names starts and
 * the app runs through its Application and SplashActivity to the main screen. After the start and after each step of
 * -Dsteps it saves a picture of the screen under target/start/ and prints the texts that the screen shows.
 *
 *   mvn test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Dwatch=k6] [-Dsteps="step;step;..."]
 *
 * -Dscreen=QUALIFIERS (e.g. h720dp) starts it on another phone screen; -Dfunctions=0xNN gives the BH stand-in other function bits (its version's high byte).
 * Steps: tap:TEXT | tap:#id | tap:@X,Y (a touch at that point of the screen) | longtap:TEXT|#id | back
 *        | hold:TEXT|#id=MS (a finger kept down on the view for MS, then lifted) | swipe:TEXT|#id (a finger drawn leftwards across the view's row) | type:#id=TEXT | wait:MS | pass:MS (MS of real time) | js:NAME.method(true|false|'text')
 *        | push:gps,TYPE | push:gpsend,HOW | push:key,KEY | push:camera,on|off | push:shutter | push:hangup
 *        | push:measure,KIND,V1,V2 | push:total            (pushes from the BH stand-in watch)
 *        | push:k6,TYPE,VALUE                                (a one-byte push of that data type from the K6 stand-in)
 *        | location:LAT,LON[,SPEED]                          (a GPS fix from the phone's location manager)
 *        | notify:PACKAGE,TITLE,TEXT                         (an app posts a notification; the app's listener gets it)
 *        | call:NUMBER | call:offhook | call:idle           (the phone's call state; contacts: +4915112345678 Anna Weber)
 *        | install:PACKAGE,LABEL                             (an app is installed on the phone)
 *        | grant:PERMISSION                                  (the user grants it in the system's settings, e.g. READ_CONTACTS)
 *        | watch | phone                                     (print what the watch got / what the phone does)
 *        | allow | deny                                      (answer the app's last permission request)
 *        | scroll:#id|TEXT,DY                                (scroll that view, or the one holding it, by DY pixels)
 *        | bluetooth:off|on                                  (the phone's Bluetooth; on also answers the app's enable request)
 *        | language:TAG                                      (the phone's language changes, e.g. language:de)
 *        | pick:TEXT=V1[,V2...]                              (the wheels of the row showing TEXT turned to these shown values)
 *        | photo                                             (the camera, gallery or crop app the app asked answers with a picture)
 * The firmware server stand-in (stubs/host/fw) answers the firmware check; -Dfirmware=VERSION makes it offer that
 * version for the BH watch's model.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;

import bh.BHWatch;
import k6.K6Watch;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(shadows = {phone.Telecom.class, phone.Ringer.class, phone.Ringer.Manager.class, phone.CameraHw.class, phone.ProcessDir.class},
        instrumentedPackages = phone.ProcessDir.PACKAGE)
public class StartApp {
    private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
    private final File dir = new File("target/start");
    private BHWatch bhWatch;
    private K6Watch k6Watch;
    private web.WeatherServer weatherServer;
    private app.ralnovan.ancs.AncsService listener;
    private int shot;

    @Test
    public void start() throws Exception {
        dir.mkdirs();
        // bindService creates the app's real service and hands its real binder over, as the system does
        System.setProperty("robolectric.bindRealServices", "true");
        if ("k6".equals(System.getProperty("watch"))) {
            k6Watch = new K6Watch("D3:4A:55:0A:7B:1C", System.getProperty("name", "T7")); // the name this flavour lists for K6
            k6Watch.advertise();
        } else {
            bhWatch = new BHWatch("C4:7B:2A:10:05:E8");
            // -Dfunctions=0xNN: the watch's function bits (its version's high byte), e.g. 0x3F also has blood reference, °F, drink
            if (System.getProperty("functions") != null) bhWatch.deviceInfo[1] = (byte) (int) Integer.decode(System.getProperty("functions"));
            bhWatch.advertise();
        }
        // the phone's contacts and the weather server
        Robolectric.setupContentProvider(phone.Contacts.class, "com.android.contacts");
        phone.Contacts.NAMES.put("+4915112345678", "Anna Weber");
        phone.CameraHw.install();
        weatherServer = new web.WeatherServer();
        com.zaltator.product.ProductConfig.HTTP_URL_WEATHER = weatherServer.url();
        org.robolectric.shadows.ShadowAlarmManager.setAutoSchedule(true); // an alarm goes off when wait:/pass: reach its time
        gms.GoogleSignInService.install();
        fw.FirmwareServer firmware = new fw.FirmwareServer();
        com.zaltator.product.ProductConfig.HTTP_URL_FIRMWARE_UPGRADE = firmware.checkUrl();
        if (System.getProperty("firmware") != null && bhWatch != null) {
            firmware.offer(new String(bhWatch.deviceInfo, 11, 5, java.nio.charset.StandardCharsets.US_ASCII), Integer.parseInt(System.getProperty("firmware")));
        }
        if (System.getProperty("screen") != null) RuntimeEnvironment.setQualifiers("+" + System.getProperty("screen")); // e.g. h720dp: a taller phone
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        open(launch);
        settle(1000);
        show("start");
        String steps = System.getProperty("steps", "");
        for (String step : steps.split(";")) {
            if (step.trim().isEmpty()) continue;
            perform(step.trim());
            settle(500);
            show(step.trim());
        }
    }

    // ---- activities: Robolectric starts none by itself, so follow what the app starts ----

    @SuppressWarnings("unchecked")
    private void open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> clazz = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        activities.push(Robolectric.buildActivity(clazz, intent).setup());
    }

    private final Map<Activity, Object[]> callers = new java.util.HashMap<>(); // who started it, with what intent

    private Activity top() {
        return activities.isEmpty() ? null : activities.peek().get();
    }

    private void followActivities() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            ComponentName component = next.getComponent();
            if (component != null && component.getPackageName().equals(app.getPackageName())) {
                Activity caller = top();
                open(next);
                if (caller != null) callers.put(top(), new Object[]{caller, next});
            } else if (gms.GoogleSignInService.isSignInRequest(next)) {
                System.out.println("-- Google's sign-in (stand-in) answers: " + gms.GoogleSignInService.EMAIL);
                gms.GoogleSignInService.answer(top(), next);
            } else {
                System.out.println("-- the app asks the system for: " + next);
            }
        }
        while (!activities.isEmpty() && top().isFinishing()) {
            Activity done = activities.pop().pause().stop().destroy().get();
            Object[] caller = callers.remove(done);
            Map<?, ?> requests = ReflectionHelpers.getField(Shadow.extract(androidx.test.platform.app.InstrumentationRegistry.getInstrumentation()), "intentRequestCodeMap");
            if (caller != null && requests.containsKey(new Intent.FilterComparison((Intent) caller[1]))) { // started for result: it goes back
                shadowOf((Activity) caller[0]).receiveResult((Intent) caller[1], shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
            }
            if (!activities.isEmpty()) activities.peek().resume();
        }
    }

    // ---- services: a started service runs, in the same instance that bindService gives ----

    private int startId;

    @SuppressWarnings("unchecked")
    private void followServices() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent next;
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            ComponentName component = next.getComponent();
            if (component == null || !component.getPackageName().equals(app.getPackageName())) {
                System.out.println("-- the app asks the system for: " + next);
                continue;
            }
            Instrumentation instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
            Object bound = ReflectionHelpers.getField(Shadow.extract(instrumentation), "realBoundServices");
            Map<ComponentName, Object> records = ReflectionHelpers.getField(bound, "records");
            Object record = records.get(component);
            if (record == null || ReflectionHelpers.getField(record, "service") == null) { // none yet, or unbound and gone
                record = ReflectionHelpers.callConstructor(ReflectionHelpers.loadClass(getClass().getClassLoader(),
                        "org.robolectric.shadows.RealBoundServices$ServiceRecord"), ReflectionHelpers.ClassParameter.from(ComponentName.class, component));
                ReflectionHelpers.setField(record, "service", Robolectric.buildService(
                        (Class<? extends Service>) Class.forName(component.getClassName()), next).create().get());
                records.put(component, record);
            }
            ReflectionHelpers.<Service>getField(record, "service").onStartCommand(next, 0, ++startId);
        }
    }

    private void settle(long millis) throws Exception {
        long step = Math.max(50, millis / 1000); // a long wait (an hour for the weather's alarm) in at most a thousand steps
        for (long t = 0; t <= millis; t += step) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            Thread.sleep(5);
            followActivities();
            followServices();
        }
    }

    // ---- steps ----

    private void perform(String step) throws Exception {
        String verb = step.contains(":") ? step.substring(0, step.indexOf(':')) : step;
        String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
        switch (verb) {
            case "tap":
                if (arg.startsWith("@")) {
                    List<View> roots = roots();
                    touch(roots.get(roots.size() - 1), Float.parseFloat(arg.substring(1, arg.indexOf(','))), Float.parseFloat(arg.substring(arg.indexOf(',') + 1)));
                } else {
                    // a touch at the middle of the view's shown rectangle (a turned view's too), as a finger gives it (lists take item clicks this way)
                    View view = find(arg);
                    android.graphics.Rect shown = new android.graphics.Rect();
                    view.getGlobalVisibleRect(shown);
                    touch(view.getRootView(), shown.exactCenterX(), shown.exactCenterY());
                }
                break;
            case "longtap":
                clickable(find(arg)).performLongClick();
                break;
            case "hold": {
                View view = find(arg.substring(0, arg.indexOf('=')));
                int[] at = new int[2];
                view.getLocationInWindow(at);
                float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
                long now = SystemClock.uptimeMillis();
                view.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
                // kept down for MS on the looper's clock and on the wall clock (the app may count with java.util.Timer)
                for (long t = Long.parseLong(arg.substring(arg.indexOf('=') + 1)); t > 0; t -= 50) {
                    settle(50);
                    Thread.sleep(50);
                }
                view.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, x, y, 0));
                break;
            }
            case "back":
                View focused = roots().get(roots().size() - 1);
                if (focused.getRootView() != top().getWindow().getDecorView()) {
                    focused.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
                    focused.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
                } else {
                    top().onBackPressed();
                }
                break;
            case "swipe": {
                View row = clickable(find(arg));
                int[] at = new int[2];
                row.getLocationInWindow(at);
                float y = at[1] + row.getHeight() / 2f, x0 = at[0] + row.getWidth() * 0.9f, x1 = at[0] + row.getWidth() * 0.3f;
                View root = row.getRootView();
                long now = SystemClock.uptimeMillis();
                root.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x0, y, 0));
                for (int i = 1; i <= 10; i++) {
                    settle(20);
                    root.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 20 * i, android.view.MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y, 0));
                }
                root.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 220, android.view.MotionEvent.ACTION_UP, x1, y, 0));
                break;
            }
            case "type":
                ((EditText) find(arg.substring(0, arg.indexOf('=')))).setText(arg.substring(arg.indexOf('=') + 1));
                break;
            case "wait":
                settle(Long.parseLong(arg));
                break;
            case "pass": // MS pass on the wall clock too: the app's classes read the real System.currentTimeMillis (Robolectric does not instrument them)
                for (long end = System.currentTimeMillis() + Long.parseLong(arg); System.currentTimeMillis() < end; ) {
                    settle(50);
                    Thread.sleep(40);
                }
                break;
            case "js":
                javascript(arg);
                break;
            case "push":
                push(arg.split(","));
                break;
            case "allow":
            case "deny":
                answerPermissions("allow".equals(verb));
                break;
            case "location":
                location(arg.split(","));
                break;
            case "scroll":
                scroll(arg.substring(0, arg.lastIndexOf(',')), Integer.parseInt(arg.substring(arg.lastIndexOf(',') + 1)));
                break;
            case "bluetooth":
                bluetooth("on".equals(arg));
                break;
            case "language":
                language(arg);
                break;
            case "notify":
                notification(arg.split(",", 3));
                break;
            case "call":
                call(arg);
                break;
            case "install":
                install(arg.split(","));
                break;
            case "grant":
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission." + arg);
                break;
            case "watch":
                printWatch();
                break;
            case "phone":
                printPhone();
                break;
            case "pick":
                pick(arg.substring(0, arg.lastIndexOf('=')), arg.substring(arg.lastIndexOf('=') + 1).split(","));
                break;
            case "photo":
                photo();
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + step);
        }
    }

    /** the wheels (NumberPickers) under the row that shows the text turned by a finger to these shown values, one per wheel */
    private void pick(String what, String[] values) {
        View row = find(what);
        List<android.widget.NumberPicker> wheels = new ArrayList<>();
        while (wheels.isEmpty() && row.getParent() instanceof View) {
            row = (View) row.getParent();
            for (View v : all(row)) if (v instanceof android.widget.NumberPicker && v.isShown()) wheels.add((android.widget.NumberPicker) v);
        }
        for (int i = 0; i < values.length; i++) {
            android.widget.NumberPicker wheel = wheels.get(i);
            String[] shown = wheel.getDisplayedValues();
            int index = shown == null ? Integer.parseInt(values[i]) - wheel.getMinValue() : java.util.Arrays.asList(shown).indexOf(values[i]);
            if (index < 0) throw new IllegalStateException("wheel " + i + " of " + what + " shows no " + values[i]);
            ReflectionHelpers.callInstanceMethod(wheel, "setValueInternal", ReflectionHelpers.ClassParameter.from(int.class, wheel.getMinValue() + index),
                    ReflectionHelpers.ClassParameter.from(boolean.class, true));
        }
    }

    /** the other app that the app last asked for a result (camera, gallery, crop) answers with a picture */
    private void photo() throws Exception {
        org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(top()).getNextStartedActivityForResult();
        if (request == null) throw new IllegalStateException("the app asked no other app");
        Bitmap picture = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(230, 140, 40));
        android.net.Uri out = request.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        Intent data = null;
        if (out == null) { // the gallery hands over one of its pictures
            File file = new File(dir, "gallery.png");
            out = android.net.Uri.fromFile(file.getAbsoluteFile());
            data = new Intent().setData(out);
        }
        try (java.io.OutputStream stream = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(out)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("-- " + request.intent.getAction() + " answers with a picture in " + out);
        shadowOf(top()).receiveResult(request.intent, Activity.RESULT_OK, data);
    }

    private void answerPermissions(boolean allow) {
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(top()).getLastRequestedPermission();
        if (request == null) throw new IllegalStateException("the app asked for no permission");
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, allow ? android.content.pm.PackageManager.PERMISSION_GRANTED : android.content.pm.PackageManager.PERMISSION_DENIED);
        if (allow) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        top().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    private void touch(View root, float x, float y) throws Exception {
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        settle(50);
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 60, android.view.MotionEvent.ACTION_UP, x, y, 0));
    }

    private void push(String[] a) {
        switch (a[0]) {
            case "gps": bhWatch.requestGps(Integer.parseInt(a[1])); break;
            case "gpsend": bhWatch.endGps(Integer.parseInt(a[1])); break;
            case "key": bhWatch.pressKey(Integer.parseInt(a[1])); break;
            case "camera": bhWatch.camera("on".equals(a[1])); break;
            case "shutter": bhWatch.shutter(); break;
            case "hangup": bhWatch.hangUp(); break;
            case "measure": bhWatch.measure(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3])); break;
            case "total": bhWatch.pushTodayTotal(); break;
            case "k6": {
                ce.com.cenewbluesdk.entity.CEDevData data = new ce.com.cenewbluesdk.entity.CEDevData(1, Integer.parseInt(a[1]));
                data.setData(new byte[]{(byte) Integer.parseInt(a[2])});
                k6Watch.push(data);
                break;
            }
            default: throw new IllegalArgumentException("unknown push: " + a[0]);
        }
    }

    private void scroll(String what, int dy) {
        View view = find(what);
        while (!view.canScrollVertically(dy) && view.getParent() instanceof View) view = (View) view.getParent();
        view.scrollBy(0, dy);
    }

    /** the system turns Bluetooth off or on and says so; turning it on answers the app's open request, if any */
    private void bluetooth(boolean on) {
        Application app = RuntimeEnvironment.getApplication();
        android.bluetooth.BluetoothAdapter adapter = android.bluetooth.BluetoothAdapter.getDefaultAdapter();
        if (on) adapter.enable(); else adapter.disable();
        app.sendBroadcast(new Intent(android.bluetooth.BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(
                android.bluetooth.BluetoothAdapter.EXTRA_STATE, on ? android.bluetooth.BluetoothAdapter.STATE_ON : android.bluetooth.BluetoothAdapter.STATE_OFF));
        if (!on) return;
        org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(top()).getNextStartedActivityForResult();
        if (request != null && android.bluetooth.BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(request.intent.getAction())) {
            shadowOf(top()).receiveResult(request.intent, Activity.RESULT_OK, null);
        }
    }

    /** the phone's language changes: the configuration goes to the application as the system sends it */
    private void language(String tag) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        android.os.LocaleList.setDefault(new android.os.LocaleList(java.util.Locale.forLanguageTag(tag)));
        RuntimeEnvironment.setQualifiers("+" + tag);
        app.onConfigurationChanged(app.getResources().getConfiguration());
        settle(1000);
        byte[] language = bhWatch != null ? (bhWatch.user == null ? null : new byte[]{(byte) (bhWatch.user[0] & 0xF0)}) : k6Watch.settings.get(0x67);
        System.out.println("-- the watch's language setting: " + (language == null ? "none" : String.format("0x%02X", language[0])));
    }

    private void location(String[] a) {
        LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(Double.parseDouble(a[0]));
        location.setLongitude(Double.parseDouble(a[1]));
        location.setSpeed(a.length > 2 ? Float.parseFloat(a[2]) : 0);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(manager).simulateLocation(location);
    }

    // ---- the phone: notifications, calls; what the watch got and what the phone does ----

    /** the system binds the app's notification listener (access granted) and hands it the posted notification */
    private void notification(String[] a) {
        Application app = RuntimeEnvironment.getApplication();
        if (listener == null) {
            listener = Robolectric.buildService(app.ralnovan.ancs.AncsService.class).create().get();
        }
        android.app.NotificationManager manager = app.getSystemService(android.app.NotificationManager.class);
        manager.createNotificationChannel(new android.app.NotificationChannel("chat", "chat", android.app.NotificationManager.IMPORTANCE_HIGH));
        android.app.Notification n = new android.app.Notification.Builder(app, "chat").setSmallIcon(android.R.drawable.sym_def_app_icon)
                .setContentTitle(a[1]).setContentText(a[2]).setShowWhen(true).setWhen(System.currentTimeMillis()).build();
        listener.onNotificationPosted(new android.service.notification.StatusBarNotification(a[0], a[0], 1, null, 10123, 0, n,
                android.os.Process.myUserHandle(), null, System.currentTimeMillis()));
    }

    private void install(String[] a) {
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = a[0];
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = a[0];
        info.applicationInfo.nonLocalizedLabel = a[1];
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private void call(String arg) {
        Application app = RuntimeEnvironment.getApplication();
        if (listener == null) {
            listener = Robolectric.buildService(app.ralnovan.ancs.AncsService.class).create().get();
        }
        android.telephony.TelephonyManager telephony = app.getSystemService(android.telephony.TelephonyManager.class);
        if ("idle".equals(arg)) shadowOf(telephony).setCallState(android.telephony.TelephonyManager.CALL_STATE_IDLE);
        else if ("offhook".equals(arg)) shadowOf(telephony).setCallState(android.telephony.TelephonyManager.CALL_STATE_OFFHOOK);
        else shadowOf(telephony).setCallState(android.telephony.TelephonyManager.CALL_STATE_RINGING, arg);
    }

    private void printWatch() {
        if (bhWatch != null) {
            for (Map.Entry<Integer, byte[]> e : new java.util.TreeMap<>(bhWatch.written).entrySet()) {
                int cmd = e.getKey() >> 8;
                byte[] p = e.getValue();
                String shown = cmd == 0x07 ? "'" + new String(p, java.nio.charset.StandardCharsets.UTF_8) + "'" : java.util.Arrays.toString(p);
                System.out.println(String.format("-- the watch got %04X: %s", e.getKey(), shown));
            }
            System.out.println("-- the watch shows weather " + bhWatch.weather + ", " + bhWatch.temperature + " °C; found "
                    + bhWatch.findCount + " times; camera " + (bhWatch.cameraMode ? "on" : "off"));
        } else {
            for (Map.Entry<Integer, byte[]> e : new java.util.TreeMap<>(k6Watch.settings).entrySet()) {
                System.out.println("-- the watch got type " + e.getKey() + ": " + java.util.Arrays.toString(e.getValue())
                        + (e.getKey() == 104 ? " '" + new String(e.getValue(), 5, e.getValue().length - 5, java.nio.charset.StandardCharsets.UTF_8) + "'" : ""));
            }
        }
    }

    private void printPhone() {
        Application app = RuntimeEnvironment.getApplication();
        android.media.AudioManager audio = app.getSystemService(android.media.AudioManager.class);
        StringBuilder keys = new StringBuilder();
        for (android.view.KeyEvent k : shadowOf(audio).getDispatchedMediaKeyEvents()) {
            if (k.getAction() == android.view.KeyEvent.ACTION_DOWN) keys.append(k.getKeyCode()).append(' ');
        }
        System.out.println("-- the phone: media keys [" + keys.toString().trim() + "], music volume "
                + audio.getStreamVolume(android.media.AudioManager.STREAM_MUSIC) + ", ring volume "
                + audio.getStreamVolume(android.media.AudioManager.STREAM_RING) + ", ringing " + (phone.Ringer.ringing != null) + ", vibrating "
                + shadowOf(app.getSystemService(android.os.Vibrator.class)).isVibrating() + ", calls ended " + phone.Telecom.endedCalls
                + ", pictures taken " + phone.CameraHw.pictures + ", weather server asked " + weatherServer.requests);
    }

    private void javascript(String call) throws Exception {
        String name = call.substring(0, call.indexOf('.'));
        String method = call.substring(call.indexOf('.') + 1, call.indexOf('('));
        String value = call.substring(call.indexOf('(') + 1, call.lastIndexOf(')'));
        for (View root : roots()) {
            for (View view : all(root)) {
                if (!(view instanceof WebView)) continue;
                Object target = shadowOf((WebView) view).getJavascriptInterface(name);
                if (target == null) continue;
                for (Method m : target.getClass().getDeclaredMethods()) {
                    if (!m.getName().equals(method)) continue;
                    m.setAccessible(true);
                    Object v = value.startsWith("'") ? value.substring(1, value.length() - 1) : Boolean.valueOf(value);
                    view.post(() -> ReflectionHelpers.callInstanceMethod(target, method,
                            ReflectionHelpers.ClassParameter.from(m.getParameterTypes()[0], v)));
                    return;
                }
            }
        }
        throw new IllegalStateException("no JavaScript interface " + name);
    }

    // ---- views ----

    private List<View> roots() {
        Object global = ReflectionHelpers.callStaticMethod(ReflectionHelpers.loadClass(getClass().getClassLoader(),
                "android.view.WindowManagerGlobal"), "getInstance");
        List<View> views = new ArrayList<>(ReflectionHelpers.<List<View>>getField(global, "mViews"));
        views.removeIf(v -> !v.isShown());
        return views;
    }

    private static List<View> all(View root) {
        List<View> out = new ArrayList<>();
        out.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(all(((ViewGroup) root).getChildAt(i)));
        }
        return out;
    }

    /** the topmost shown view with that text (or content description), or with that id name after '#' */
    private View find(String what) {
        List<View> roots = roots();
        for (int r = roots.size() - 1; r >= 0; r--) {
            for (View view : all(roots.get(r))) {
                if (!onScreen(view)) continue;
                if (what.startsWith("#")) {
                    if (view.getId() > 0 && idName(view).equals(what.substring(1))) return view;
                } else if (view instanceof TextView && (what.contentEquals(((TextView) view).getText())
                        || ((TextView) view).getText().length() == 0 && what.contentEquals(String.valueOf(((TextView) view).getHint())))
                        || what.contentEquals(String.valueOf(view.getContentDescription()))) {
                    return view;
                }
            }
        }
        throw new IllegalStateException("nothing on the screen shows " + what);
    }

    /** shown and inside its window (not on a page of a pager that is scrolled away) */
    private static boolean onScreen(View view) {
        return view.isShown() && view.getGlobalVisibleRect(new android.graphics.Rect());
    }

    private static View clickable(View view) {
        View v = view;
        while (v != null && !v.isClickable() && !v.isLongClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        return v != null && (v.isClickable() || v.isLongClickable()) ? v : view;
    }

    private static String idName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    private android.widget.Toast lastToast;

    private void show(String title) throws Exception {
        List<View> roots = roots();
        System.out.println("== " + (++shot) + " " + title + " -- " + (top() == null ? "no activity" : top().getClass().getSimpleName()));
        for (View root : roots) {
            for (View view : all(root)) {
                if (onScreen(view) && view instanceof TextView && ((TextView) view).getText().length() > 0) {
                    String id = view.getId() > 0 ? idName(view) : "";
                    System.out.println("   " + (id.isEmpty() ? "" : "#" + id + " ") + ((TextView) view).getText());
                }
            }
        }
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (toast != null && toast != lastToast) {
            lastToast = toast;
            System.out.println("   (toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + ")");
        }
        List<com.google.android.gms.fitness.Fitness.DataPoint> fit = com.google.android.gms.fitness.Fitness.getStoredData();
        if (!fit.isEmpty()) System.out.println("   (Google Fit keeps " + fit.size() + ": " + fit + ")");
        if (roots.isEmpty()) return;
        View base = roots.get(0);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, base.getWidth()), Math.max(1, base.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        for (View root : roots) {
            canvas.save();
            canvas.translate(Math.max(0, (base.getWidth() - root.getWidth()) / 2f), Math.max(0, (base.getHeight() - root.getHeight()) / 2f));
            root.draw(canvas);
            canvas.restore();
        }
        File file = new File(dir, String.format("%02d.png", shot));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   (picture: " + file.getPath() + ")");
    }
}
