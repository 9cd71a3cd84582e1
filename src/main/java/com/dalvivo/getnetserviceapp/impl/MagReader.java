/*
 * Exposes the magnetic stripe reader on top of the shared GeneralReader. Track flags are kept
 * here. They are copied into GeneralReader only when searchCard runs, together with the swipe
 * listener and the timeout. Then the MAGNETIC bit is added to the common search.
 */
package com.dalvivo.getnetserviceapp.impl;

import android.os.RemoteException;

import com.dalvivo.sdkgetnetinterfaces.magreader.OnSwipeListener;
import com.dalvivo.sdkgetnetinterfaces.magreader.UMagReader;
import com.sunmi.pay.hardware.aidl.AidlConstants;

public class MagReader extends UMagReader.Stub {
    private boolean isTrack1Enabled = true;
    private boolean isTrack2Enabled = true;
    private boolean isTrack3Enabled = true;

    @Override
    public void disableTrack(int track) throws RemoteException {
        // Track numbers other than 1 to 3 are ignored. Changes take effect at the next searchCard,
        // not in a search already running; the same holds for enableTrack.
        switch(track) {
            case 1:
                isTrack1Enabled = false;
                break;
            case 2:
                isTrack2Enabled = false;
                break;
            case 3:
                isTrack3Enabled = false;
                break;
        }
    }

    @Override
    public void enableTrack(int track) throws RemoteException {
        switch(track) {
            case 1:
                isTrack1Enabled = true;
                break;
            case 2:
                isTrack2Enabled = true;
                break;
            case 3:
                isTrack3Enabled = true;
                break;
        }
    }

    @Override
    public void searchCard(int timeout, OnSwipeListener swipeListener) throws RemoteException {
        GeneralReader.getInstance().setSwipeListener(swipeListener);
        GeneralReader.getInstance().setTimeout(timeout);
        GeneralReader.getInstance().setTrackEnable(isTrack1Enabled, isTrack2Enabled, isTrack3Enabled);
        GeneralReader.getInstance().searchCard(AidlConstants.CardType.MAGNETIC.getValue());
    }

    @Override
    public void stopSearch() throws RemoteException {
        // GeneralReader resets its own track flags on stop, but the flags kept here stay as they
        // were set.
        GeneralReader.getInstance().stopSearch(AidlConstants.CardType.MAGNETIC.getValue());
    }
}
