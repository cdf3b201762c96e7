package com.zaltator.app.fragments.device;

import com.zaltator.app.AppProcess;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import com.shirajo.ctfit.R;
import com.zaltator.app.MainActivity2;
import com.zaltator.app.UserDefaults;
import com.zaltator.app.utils.AppUtils;
import com.zaltator.protocol.s.S_Tools;
import com.zaltator.protocol.s.data.S_DataManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import k6.K6Watch;

/**
 * The K6 firmware upgrade (S_FirmwareUpgradeFragment). Only the Swatch home (MainActivity2's HomeFragment) opens it,
 * and this flavour's start never shows that home (MyApplication sets AppUtils.isSwatch false for it and its settings
 * offer no switch), so the test opens MainActivity2 as SplashActivity does when isSwatch is set.
 */
@RunWith(RobolectricTestRunner.class)
public class K6FirmwareUpgradeTest {
    private static final String MAC = "D3:4A:55:0A:7B:1C";

    @After
    public void tearDown() {
        // The watch link and these flags are static, so they outlive the test; the flags go back
        // to the values that the app's start gives them.
        S_DataManager.getInstance().disConnect();
        AppProcess.endLink();
        S_Tools.is_S_OR_Z = true;
        AppUtils.isSwatch = false;
    }

    /** A K6 watch that reports the firmware the app knows (RT729, code 6) gets the app's image in acknowledged pieces. */
    @Test
    public void homeSendsTheKnownFirmwareToTheK6Watch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppProcess.fresh(app);
        // The image is 1300 bytes: one full piece of 1024 and a last piece of 276.
        K6Watch watch = new K6Watch(MAC, "T7"); // reports customer 3, hardware 3, code 6, picture 2
        // the image that the app copies from its assets (not in this tree) is already in the app's folder
        byte[] firmware = new byte[1300];
        // Every byte depends on its index, so a piece sent from the wrong offset fails the
        // comparison below.
        for (int i = 0; i < firmware.length; i++) firmware[i] = (byte) (i * 7);
        File image = new File(AppUtils.getAppFoler(), "RT729_device(V3.3.6.6.0).img");
        // mkdirs returns false if the folder is already there, so this also asserts that fresh
        // left no app folder behind.
        assertTrue(image.getParentFile().mkdirs());
        Files.write(image.toPath(), firmware);
        AppProcess.bindWatchService(app);
        UserDefaults.setPrivacyAgreed(true, app);
        UserDefaults.setGuideFirst(false, app);
        AppUtils.isSwatch = true;
        // the K6 watch bound as the search page binds a K6 name
        S_DataManager manager = S_DataManager.getInstance();
        manager.updateIdentifier(1);
        // This has to follow updateIdentifier, because it reads the kind that the identifier just
        // set.
        S_Tools.is_S_OR_Z = manager.isS_OR_Z();
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        manager.connectDev(MAC);

        // Polls for up to 20 seconds. Each pass advances the main looper 20 ms, then sleeps so the
        // watch's own threads can answer.
        long end = System.currentTimeMillis() + 20_000;
        TextView state;
        while ((state = main.findViewById(R.id.upgrade_state)) == null || !"Upgrade complete".contentEquals(state.getText())) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
        // Setting 203 opens with the image length as a little-endian int, 1300 here.
        ByteBuffer start = ByteBuffer.wrap(watch.settings.get(203)).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(firmware.length, start.getInt());
        // Setting 204 holds the last piece sent: a little-endian offset of 1024, then bytes 1024
        // to 1299.
        ByteBuffer last = ByteBuffer.wrap(watch.settings.get(204)).order(ByteOrder.LITTLE_ENDIAN); // offset, piece
        assertEquals(1024, last.getInt());
        assertArrayEquals(Arrays.copyOfRange(firmware, 1024, 1300), Arrays.copyOfRange(last.array(), 4, last.limit()));
    }
}
