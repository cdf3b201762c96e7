/*
 * Forwards connection-state changes from the UART binder singleton to one listener as connecting,
 * disconnected or connected callbacks. onStart subscribes to the binder and at once replays the
 * current state, so the listener learns the state without waiting for a change. onStop
 * unsubscribes and should pair with each onStart. Observed updates and the replay share one
 * dispatch method, which ignores unknown states and a null listener.
 */
package com.zaltator.app.managers;

import com.zaltator.protocol.core.BHUartBinder;
import com.zaltator.protocol.jkvo.JKVObserver;

public class ConnectionDelegate implements JKVObserver {

    public interface OnConnectionChangedListener {
        void onConnected();
        void onConnecting();
        void onDisconnected();
    }

    private OnConnectionChangedListener mOnConnectionChangedListener;
    public ConnectionDelegate(OnConnectionChangedListener onConnectionChangedListener){
        mOnConnectionChangedListener = onConnectionChangedListener;
    }

    public void onStart(){
        BHUartBinder.getInstance().observeConnectionState(this);
        onConnectionChanged(BHUartBinder.getInstance().getUartConnectionState());
    }

    public void onStop(){
        BHUartBinder.getInstance().cancelObserveConnectionState(this);
    }

    @Override
    public void receivedNotification(String notificationName, Object value) {

    }

    @Override
    public void observeValue(Object value, String key, String kvoName) {
        // Only change notifications for the connection-state key are handled, and the value is
        // unboxed to int, so for that key it must be an Integer.
        if (kvoName.equals("com.davergame.util.jkvo.kvo.did.change")){
            if (key.equals("VARNAME_CONNECTIONSTATE")) {
                int state = (int) value;
                onConnectionChanged(state);
            }
        }
    }

    /**
     * Maps a binder state constant to exactly one listener callback; any value outside the three
     * constants is dropped without a callback.
     */
    private void onConnectionChanged(int state){
        switch (state) {
            case BHUartBinder.UART_PROFILE_CONNECTING:
                if (null != mOnConnectionChangedListener)
                    mOnConnectionChangedListener.onConnecting();
                break;
            case BHUartBinder.UART_PROFILE_DISCONNECTED:
                if (null != mOnConnectionChangedListener)
                    mOnConnectionChangedListener.onDisconnected();
                break;
            case BHUartBinder.UART_PROFILE_CONNECTED:
                if (null != mOnConnectionChangedListener)
                    mOnConnectionChangedListener.onConnected();
                break;
            default:
                break;
        }
    }

    public boolean isConnected(){
        return BHUartBinder.getInstance().isConnected();
    }
}
