// Stand-in for the Setis pin-pad kernel, the terminal's library that connects the Sunmi pay service;
// no registry serves it.
package br.com.setis.sunmi.ppcomp;

import android.content.Context;

import com.sunmi.pay.hardware.aidlv2.readcard.ReadCardOptV2;

import sunmi.paylib.SunmiPayKernel;

public class SunmiKernel {
    private static final SunmiKernel INSTANCE = new SunmiKernel();

    public static SunmiKernel getInstance() {
        return INSTANCE;
    }

    public boolean isSMPConnected() {
        return SunmiPayKernel.getInstance().mReadCardOptV2 != null;
    }

    /** Fills the pay kernel's parts with the terminal's devices. */
    public void connectPayService(Context context) {
        SunmiPayKernel kernel = SunmiPayKernel.getInstance();
        kernel.mBasicOptV2 = new SunmiPayKernel.BasicOptV2();
        kernel.mPrinterOptV2 = new SunmiPayKernel.PrinterOptV2();
        kernel.mIDeviceInfo = new SunmiPayKernel.DeviceInfo(context);
        kernel.mIDeviceManager = new SunmiPayKernel.DeviceManager(context);
        kernel.mISystemUIManager = new SunmiPayKernel.SystemUIManager(context);
        kernel.mReadCardOptV2 = new ReadCardOptV2();
    }
}
