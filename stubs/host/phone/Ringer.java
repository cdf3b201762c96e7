/*
 * Stand-in for the phone's ringtone, not the real player: the phone has a default ringtone (RingtoneManager hands
 * one out for any URI) that plays silently and tells whether it is ringing.
 */
package phone;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

@Implements(Ringtone.class)
public class Ringer {

    /** the ringtone that rings now, if any */
    public static volatile Ringtone ringing;

    @Implementation
    protected void play() {
        ringing = (Ringtone) (Object) realRingtone;
    }

    @Implementation
    protected void stop() {
        if (ringing == realRingtone) ringing = null;
    }

    @Implementation
    protected boolean isPlaying() {
        return ringing == realRingtone;
    }

    @org.robolectric.annotation.RealObject
    private Ringtone realRingtone;

    @Implements(RingtoneManager.class)
    public static class Manager {
        @Implementation
        protected static Ringtone getRingtone(Context context, Uri uri) {
            return Shadow.newInstanceOf(Ringtone.class);
        }
    }
}
