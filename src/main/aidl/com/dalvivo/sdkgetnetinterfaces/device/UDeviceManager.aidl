package com.dalvivo.sdkgetnetinterfaces.device;

import com.dalvivo.sdkgetnetinterfaces.device.DeviceInfo;

interface UDeviceManager {
    DeviceInfo getDeviceInfo();
    void reboot();
    /** datetime as yyyyMMddHHmmss */
    boolean updateSystemDatetime(String datetime);
}
