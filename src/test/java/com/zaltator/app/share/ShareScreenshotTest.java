package com.zaltator.app.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import com.shirajo.ctfit.R;
import com.zaltator.app.MainActivity;
import com.zaltator.app.UserDefaults;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J28: a screen's share, where the media store takes no image (as here), opens the share sheet. */
@RunWith(RobolectricTestRunner.class)
public class ShareScreenshotTest {

    private org.robolectric.android.controller.ActivityController<MainActivity> main;

    @After
    public void tearDown() {
        if (main != null) main.pause().stop().destroy(); // its presenter lets the link go for the tests that follow
        System.clearProperty("robolectric.bindRealServices");
    }

    @Test
    public void shareOpensTheSheetAndFacebookGoesThroughFaceBookActivityToAFailureWithoutTheApp() {
        UserDefaults.setSettingPower(false, RuntimeEnvironment.getApplication());
        // MainActivity binds the app's real link service, as StartApp has it
        System.setProperty("robolectric.bindRealServices", "true");
        main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();

        activity.onShareAction();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        GridView grid = sheet.findViewById(R.id.openshare_grid);
        grid.performItemClick(null, 0, 0); // Facebook
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(FaceBookActivity.class.getName(), started.getComponent().getClassName());
        Robolectric.buildActivity(FaceBookActivity.class, started).setup();
        assertEquals("Sharing failed", ShadowToast.getTextOfLatestToast());
    }
}
