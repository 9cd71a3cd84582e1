/*
 * Plays the shared generated tone for the requested time and always returns 0.
 */
package com.dalvivo.getnetserviceapp.impl;

import android.os.RemoteException;

import com.dalvivo.sdkgetnetinterfaces.beeper.UBeeper;

public class Beeper extends UBeeper.Stub {

    @Override
    public int startBeep(long duration) throws RemoteException {
        // Blocks the calling thread until the beep has finished.
        CustomBeeper.getInstance().playSound((int) duration);
        return 0;
    }
}
