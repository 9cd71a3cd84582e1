/*
 * Switches device LEDs through the Sunmi pay kernel after mapping SDK colour codes to device
 * indexes. turnOn sends status 0 and turnOff sends status 1.
 */
package com.dalvivo.getnetserviceapp.impl;

import android.os.RemoteException;

import com.dalvivo.sdkgetnetinterfaces.led.ULed;

import sunmi.paylib.SunmiPayKernel;

public class Led extends ULed.Stub {
    @Override
    public void turnOn(int color) throws RemoteException {
        SunmiPayKernel.getInstance().mBasicOptV2.ledStatusOnDevice(convertColor(color),0);
    }

    @Override
    public void turnOff(int color) throws RemoteException {
        SunmiPayKernel.getInstance().mBasicOptV2.ledStatusOnDevice(convertColor(color),1);
    }

    // Maps the SDK LED colour code to the device LED index
    private int convertColor(int color) {
        // Example: colour 2 gives index 3, 3 gives 2 and 4 gives 1. Any other value, including
        // unknown codes, gives 4.
        switch(color) {
            case 2:
                return 3;
            case 3:
                return 2;
            case 4:
                return 1;
            default:
                return 4;
        }
    }

}
