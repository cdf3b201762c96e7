/*
 * Checks that the device-info and drink-reminder extensions keep their state through preferences,
 * using Robolectric's application context. The first test takes a watch's info from an empty start
 * through parsing, saving, connecting, reloading, clearing the address and removal. The second
 * edits a clone of the drink settings, saves it and resumes it into a fresh object. Every reload
 * reads the store that the earlier steps wrote through mContext, so the steps must run in the
 * order shown.
 */
package com.zaltator.protocol.extension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zaltator.protocol.data.BHDrinkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceAndDrinkExtensionTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void theBoundWatchAndItsFunctionBitsSurviveARestartUntilRemoved() {
        BHDeviceInfoExtension fresh = BHDeviceInfoExtension.newInstance(mContext);
        assertEquals("", fresh.getDeviceName());
        // Before anything is saved, the high version string is the default function bits written
        // as eight binary digits.
        assertEquals("00000001", fresh.getDeviceVersionHigh());

        // 0x86 reply: version 5, function bits 0x2D, 8 feature bytes, reserve, model "BH701"
        byte[] reply = {5, 0x2D, 1, 1, 1, 1, 1, 1, 0, 0, 0, 'B', 'H', '7', '0', '1'};
        // Parsing fills only this object's info, so saveToPreference must follow before the reload
        // below can see the reply.
        fresh.getDeviceInfo().parseWithBytes(reply);
        fresh.saveToPreference(mContext);
        // The address and name given here are the ones the reloaded instance must report.
        fresh.onDeviceConnected(mContext, "C0:11:22:33:44:55", "BH Watch");

        BHDeviceInfoExtension restored = BHDeviceInfoExtension.newInstance(mContext);
        assertEquals(5, restored.getDeviceVersion());
        // 0x2D is 00101101 in binary, so the function byte comes back as eight zero-padded binary
        // digits.
        assertEquals("00101101", restored.getDeviceVersionHigh());
        assertEquals("BH701", new String(restored.getDeviceInfo().dev_model));
        assertEquals("C0:11:22:33:44:55", restored.getMacAddress());
        assertEquals("BH Watch", restored.getDeviceName());

        restored.clearS_Address(mContext);
        // After clearS_Address a fresh instance reports a null address, unlike the name, whose
        // empty default is an empty string.
        assertNull(BHDeviceInfoExtension.newInstance(mContext).getMacAddress());

        restored.onDeviceRemoved(mContext);
        BHDeviceInfoExtension removed = BHDeviceInfoExtension.newInstance(mContext);
        assertEquals("", removed.getDeviceName());
        // Removal brings the name and version back to their defaults: an empty name and version 1.
        assertEquals(1, removed.getDeviceVersion());
    }

    @Test
    public void anEditedCopyOfTheDrinkSettingsDiffersAndIsKeptWhenSaved() {
        BHDrinkInfoExtension cached = new BHDrinkInfoExtension(new BHDrinkInfo());
        // The clone starts equal to the original, but the edits below must leave cached untouched,
        // as the next asserts show.
        BHDrinkInfoExtension edited = cached.clone();
        assertTrue(edited.equals(cached));

        edited.setDrinkEnabled(false);
        // A monthdayorder of 1 is what makes isDate false, while the default value keeps it true.
        edited.getDrinkInfo().monthdayorder = 1;
        assertFalse(edited.equals(cached));
        assertTrue(cached.isDrinkEnabled());
        assertTrue(cached.isDate());

        edited.saveToPreference(mContext);
        // The fresh object starts from default info and is filled only from the saved copy, so
        // equality here is by content, not identity.
        BHDrinkInfoExtension resumed = new BHDrinkInfoExtension(new BHDrinkInfo());
        resumed.resumeFromPreference(mContext);
        assertTrue(resumed.equals(edited));
        assertFalse(resumed.isDrinkEnabled());
        assertFalse(resumed.isDate());

        resumed.clearCache(mContext);
        BHDrinkInfoExtension cleared = new BHDrinkInfoExtension(new BHDrinkInfo());
        cleared.resumeFromPreference(mContext);
        // clearCache drops the saved settings, so resuming gives defaults equal to the
        // never-edited cached object.
        assertTrue(cleared.equals(cached));
    }
}
