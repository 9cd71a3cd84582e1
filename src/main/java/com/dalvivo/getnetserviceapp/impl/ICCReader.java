/*
 * Exposes the contact chip reader by setting the insert listener on the shared GeneralReader and
 * adding or removing the IC card-type bit. Chip searches therefore run alongside any other card
 * types already being searched.
 */
package com.dalvivo.getnetserviceapp.impl;

import android.os.RemoteException;

import com.dalvivo.sdkgetnetinterfaces.icreader.OnInsertListener;
import com.dalvivo.sdkgetnetinterfaces.icreader.UICCpuReader;
import com.sunmi.pay.hardware.aidl.AidlConstants;

public class ICCReader extends UICCpuReader.Stub {
    @Override
    public void searchCard(OnInsertListener insertListener) throws RemoteException {
        int type = AidlConstants.CardType.IC.getValue();
        GeneralReader.getInstance().setInsertListener(insertListener);
        GeneralReader.getInstance().searchCard(type);
    }

    @Override
    public void stopSearch() throws RemoteException {
        int type = AidlConstants.CardType.IC.getValue();
        GeneralReader.getInstance().stopSearch(type);
    }
}
