package com.dalvivo.sdkgetnetinterfaces;

import android.os.Bundle;

/**
 * Entry point of the terminal's service: each getter hands out the binder of one device part.
 */
interface UDeviceService {
    void debugLog(in Bundle bundle);
    void register(in Bundle bundle, IBinder binder);
    void unregister(in Bundle bundle);
    IBinder getBeeper();
    IBinder getRFDeviceName();
    IBinder getDeviceManager();
    IBinder getICCpuReader();
    IBinder getLed();
    IBinder getMagReader();
    IBinder getPrinter();
    IBinder getRFReader();
    IBinder getScanner(int id);
    IBinder getSystemStatistics();
    String getVersion();
}
