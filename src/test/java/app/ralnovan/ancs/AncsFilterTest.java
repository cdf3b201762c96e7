/*
 * Robolectric tests of notification filtering. getAppType maps a package name to its app type, and
 * unknown packages fall to OTHER. A registered AncsFilter passes a package only while its type's
 * bit is set in the mask AncsHelper stores, and it sees a new mask without re-registering.
 */
package app.ralnovan.ancs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AncsFilterTest {

    @Test
    public void aNotificationBelongsToItsAppsTypeOrToOther() {
        assertEquals(AncsAppType.WHATSAPP, AncsAppPlatform.getAppType(AncsAppPlatform.WhatsApp.getPackageName()));
        assertEquals(AncsAppType.WECHAT, AncsAppPlatform.getAppType("com.tencent.mm"));
        assertEquals(AncsAppType.OTHER, AncsAppPlatform.getAppType("com.example.mail"));
    }

    @Test
    public void onlyTheAppTypesInTheMaskPassAndAChangedMaskTakesEffectAtOnce() {
        Context context = RuntimeEnvironment.getApplication();
        AncsFilter filter = new AncsFilter(context);
        filter.register(context);

        assertTrue(filter.isAllowed("com.whatsapp"));
        assertTrue(filter.isAllowed("com.example.mail"));

        // Clears two bits and keeps the rest, so a package whose type is still in the mask keeps
        // passing.
        AncsHelper.setAncsMask(context, AncsHelper.getAncsMask(context) & ~AncsAppType.WHATSAPP & ~AncsAppType.OTHER);
        assertFalse(filter.isAllowed("com.whatsapp"));
        assertFalse(filter.isAllowed("com.example.mail"));
        assertTrue(filter.isAllowed("com.tencent.mm"));
        filter.unregister(context);
    }
}
