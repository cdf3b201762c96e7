/*
 * Checks both routes from MainActivity's share button under Robolectric. With the default media
 * store, the screenshot's content Uri goes into a chooser that wraps an image send intent. With
 * FullMediaStore registered, whose insert returns null, a share sheet dialog opens instead, and
 * its first grid item starts FaceBookActivity, which shows a failure toast. tapShare builds and
 * shows the activity, clears earlier starts and clicks the title bar's left button. It leaves main
 * set so tearDown can take the activity down.
 */
package com.zaltator.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import com.shirajo.ctfit.R;
import com.zaltator.app.share.FaceBookActivity;
import com.zaltator.app.widgets.UITitleBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home's share button takes a screenshot; put in the media store, it goes to the chooser, else to the share sheet. */
@RunWith(RobolectricTestRunner.class)
public class ShareScreenshotTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() {
        UserDefaults.setPrivacyAgreed(true, app);
        UserDefaults.setGuideFirst(false, app);
        // Set before tapShare builds the activity, and cleared in tearDown so the system property
        // does not outlive this class's tests.
        System.setProperty("robolectric.bindRealServices", "true");
    }

    @After
    public void tearDown() {
        if (main != null) main.pause().stop().destroy(); // its presenter lets the link go for the tests that follow
        System.clearProperty("robolectric.bindRealServices");
    }

    @Test
    public void theScreenshotPutInTheMediaStoreGoesToTheChooser() {
        tapShare();
        // This is the first start recorded after tapShare's clear, so it comes from the share and
        // not from MainActivity's own setup.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        // The stream Uri's authority is the media store's, so the image was shared through the Uri
        // the media store returned.
        assertEquals(MediaStore.AUTHORITY, ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
    }

    /** a media store that takes no image */
    public static class FullMediaStore extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void elseTheSheetOpensAndFacebookFailsWithoutTheApp() {
        Robolectric.setupContentProvider(FullMediaStore.class, MediaStore.AUTHORITY);
        tapShare();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        ((GridView) sheet.findViewById(R.id.openshare_grid)).performItemClick(null, 0, 0); // Facebook
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(FaceBookActivity.class.getName(), started.getComponent().getClassName());
        // Runs FaceBookActivity with the very intent the sheet started, so it gets the same
        // extras.
        Robolectric.buildActivity(FaceBookActivity.class, started).setup();
        assertEquals("Sharing failed", ShadowToast.getTextOfLatestToast());
    }

    private void tapShare() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Drops the activities started during setup, so the next started intent each test reads is
        // the share's.
        shadowOf(app).clearNextStartedActivities();
        View share = null;
        // Searches every touchable view under the window root. Later matches overwrite earlier
        // ones, so the last visible view whose parent is a UITitleBar and whose tag equals the
        // boxed UITitleBar.LEFT wins.
        for (View bar : main.get().getWindow().getDecorView().findViewById(R.id.fragment_base_titleBar).getRootView().getTouchables()) {
            if (bar.getParent() instanceof UITitleBar && Integer.valueOf(UITitleBar.LEFT).equals(bar.getTag()) && bar.isShown()) share = bar;
        }
        // Fails here, rather than with a null pointer on the click, when no matching button is
        // shown.
        assertNotNull(share);
        share.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
