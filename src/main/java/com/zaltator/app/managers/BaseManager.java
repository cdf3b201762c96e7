/*
 * Shared base for the managers; it turns the integer result of a device request into a short
 * toast.
 */
package com.zaltator.app.managers;

import android.content.Context;
import android.widget.Toast;

import com.zaltator.protocol.core.BHUartBinder;
import com.zaltator.protocol.s.data.S_DataManager;
import com.shirajo.ctfit.R;

/**
 * Base manager functions
 */
abstract class BaseManager implements IManager {
    /**
     * Code 0 shows nothing and 2 reports that syncing is in progress. Code 1 warns about the
     * connection only when neither link reports connected. Any other value shows a generic
     * failure.
     */
    void alertRequestResult(Context context, int result) {
        switch (result) {
            case 0:
                break;

            case 2:
                Toast.makeText(context, R.string.device_msg_syncing, Toast.LENGTH_SHORT).show();
                break;

            case 1:
                if (!BHUartBinder.getInstance().isConnected() && !S_DataManager.getInstance().connectOk())
                    Toast.makeText(context, R.string.device_msg_no_connection, Toast.LENGTH_SHORT).show();
                break;

            default:
                Toast.makeText(context, R.string.device_msg_operation_failed, Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
