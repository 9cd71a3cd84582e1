package com.dalvivo.sdkgetnetinterfaces.scanner;

import android.os.Bundle;
import com.dalvivo.sdkgetnetinterfaces.scanner.OnScanListener;

interface UScanner {
    /** bundle: "timeout" in milliseconds */
    void startScan(in Bundle bundle, OnScanListener listener);
    void stopScan();
}
