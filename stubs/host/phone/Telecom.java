/*
 * Stand-in for the phone's telecom service as far as ending a call goes, not the real one: endCall() ends the
 * ringing or ongoing call, counts it, and the phone's call state goes back to idle.
 */
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelecomManager;

@Implements(TelecomManager.class)
public class Telecom extends ShadowTelecomManager {

    public static volatile int endedCalls;

    @Implementation
    @Override
    public boolean endCall() {
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
            return false;
        }
        endedCalls++;
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        return true;
    }
}
