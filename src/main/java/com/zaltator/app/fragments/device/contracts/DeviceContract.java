/*
 * Contract for the device page: the view interface the presenter calls with fresh device info.
 */
package com.zaltator.app.fragments.device.contracts;

import com.zaltator.protocol.extension.BHDeviceInfoExtension;

public class DeviceContract
{
    public interface View
    {
        void updateDeviceInfo(BHDeviceInfoExtension deviceInfoExtension);
    }
}
