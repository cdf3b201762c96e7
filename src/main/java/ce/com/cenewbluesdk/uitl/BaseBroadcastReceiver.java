package ce.com.cenewbluesdk.uitl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 默认BroadcastReceiver.
 *
 */

public abstract class BaseBroadcastReceiver extends BroadcastReceiver {

    /**
     * Subclasses can override this to supply a prebuilt filter; register() always passes the
     * result on to onCreateFilter().
     */
    @Deprecated
    @SuppressWarnings({"JavaDoc", "deprecation"})
    protected IntentFilter createIntentFilter() {
        return new IntentFilter();
    }

    /**
     * Add actions here; with no override the filter stays empty and the receiver gets no
     * broadcasts.
     */
    protected void onCreateFilter(IntentFilter filter) {
    }

    public abstract void onReceive(Context context, Intent intent);

    /**
     * Convenience method that registers this receiver with a context.  This method invokes
     * Context#registerReceiver(BroadcastReceiver,IntentFilter).  The context MUST call
     * <code>unregister()</code> in order to unregister the receiver.
     *
     * @param context The context with which to register this receiver.
     */
    public void register(Context context) {
        // The filter must be created and filled in before registration, because later changes to
        // it are not applied.
        IntentFilter filter = createIntentFilter();
        onCreateFilter(filter);
        context.registerReceiver(this, filter);
    }

    /**
     * Convenience method that unregisters this receiver with a context.  The receiver should have
     * been registered with <code>register(android.content.Context)</code>.
     *
     * @param context The context with which to unregister this receiver.
     */
    public void unregister(Context context) {
        // Android throws IllegalArgumentException if this receiver is not currently registered
        // with the context.
        context.unregisterReceiver(this);
    }

}
