/*
 * Implements the URFReader binder interface by forwarding contactless card calls to the
 * GeneralReader singleton, which holds the reader state. The search methods store the caller's
 * listener in GeneralReader before starting a search for the NFC card type, so the listener is in
 * place when the search reports. Block, value and authentication calls pass straight through and
 * return GeneralReader's result codes. activate and isExist answer without consulting it.
 */
package com.dalvivo.getnetserviceapp.impl;

import android.os.RemoteException;
import android.util.Log;

import com.dalvivo.sdkgetnetinterfaces.rfreader.ApduResponse;
import com.dalvivo.sdkgetnetinterfaces.rfreader.OnPassAndActiveListener;
import com.dalvivo.sdkgetnetinterfaces.rfreader.OnPassListener;
import com.dalvivo.sdkgetnetinterfaces.rfreader.URFReader;
import com.sunmi.pay.hardware.aidl.AidlConstants;

public class RFReader extends URFReader.Stub {
    private String tag = "RFReader";

    /**
     * Only the OnPassListener is stored. searchCardAndActivate uses the other listener setter with
     * the same NFC search.
     */
    @Override
    public void searchCard(OnPassListener listener) throws RemoteException {
        Log.d(tag,"rf search card");
        int cardType = AidlConstants.CardType.NFC.getValue();
        GeneralReader.getInstance().setPassListener(listener);
        GeneralReader.getInstance().searchCard(cardType);
    }

    @Override
    public void searchCardAndActivate(OnPassAndActiveListener listener) throws RemoteException {
        Log.d(tag,"search card and activate");
        int cardType =  AidlConstants.CardType.NFC.getValue();
        GeneralReader.getInstance().setPassAndActiveListener(listener);
        GeneralReader.getInstance().searchCard(cardType);
    }

    @Override
    public ApduResponse exchangeApdu(byte[] cmd) throws RemoteException {
        Log.d(tag,"exchange apdu");
       return GeneralReader.getInstance().exchangeApdu(cmd);
    }

    /**
     * GeneralReader takes the sector index before the key type, so the first two arguments swap
     * order when forwarded.
     */
    @Override
    public int authSector(int keyType, int sectorIndex, byte[] key) throws RemoteException {
        Log.d(tag,"authSector");
        // Both are passed through as given, with no range check here.
        return GeneralReader.getInstance().authSector(sectorIndex, keyType, key);
    }

    /**
     * The block index and key type also swap order when forwarded, as in authSector.
     */
    @Override
    public int authBlock(int keyType, int blockIndex, byte[] key) throws RemoteException {
        Log.d(tag,"authBlock");
        return GeneralReader.getInstance().authBlock(blockIndex, keyType, key);
    }

    @Override
    public int decreaseValue(int blockIndex, int value) throws RemoteException {
        Log.d(tag,"descrease value");
        return GeneralReader.getInstance().decreaseValue(blockIndex, value);
    }

    @Override
    public int increaseValue(int blockIndex, int value) throws RemoteException {
        Log.d(tag,"increase value");
        return GeneralReader.getInstance().increaseValue(blockIndex, value);
    }

    @Override
    public int restoreRAM(int blockIndex) throws RemoteException {
        Log.d(tag,"restora ram");
        return GeneralReader.getInstance().restoreRAM(blockIndex);
    }

    @Override
    public int transferRAM(int blockIndex) throws RemoteException {
        Log.d(tag,"transfer ram");
        return GeneralReader.getInstance().transferRAM(blockIndex);
    }

    @Override
    public int writeBlock(int blockIndex, byte[] data) throws RemoteException {
        Log.d(tag,"write block");
        return GeneralReader.getInstance().writeBlock(blockIndex,data);
    }

    @Override
    public int readBlock(int blockIndex, byte[] data) throws RemoteException {
        Log.d(tag,"read block");
        return GeneralReader.getInstance().readBlock(blockIndex,data);
    }

    /**
     * Stops searches for both the NFC and the MIFARE card types, one call each.
     */
    @Override
    public void stopSearch() throws RemoteException {
        Log.d(tag,"stop search");
        int cardType = AidlConstants.CardType.NFC.getValue();
        GeneralReader.getInstance().stopSearch(cardType);
        cardType = AidlConstants.CardType.MIFARE.getValue();
        GeneralReader.getInstance().stopSearch(cardType);
    }

    /**
     * Ignores pro and parameter and returns 0 without touching the card.
     */
    @Override
    public int activate(int pro, byte[] parameter) throws RemoteException {
        Log.d(tag,"activate");
        return 0;
    }

    /**
     * Always returns true without querying the reader.
     */
    @Override
    public boolean isExist() throws RemoteException {
        Log.d(tag,"is exist");
        return true;
    }

    /**
     * The callbackSN buffer is passed to GeneralReader, and the array it returns is returned
     * directly.
     */
    @Override
    public byte[] getCardSerialNo(byte[] callbackSN) throws RemoteException {
        Log.d(tag,"get card serial no");
        return GeneralReader.getInstance().getCardSerialNo(callbackSN);
    }

    @Override
    public void halt() throws RemoteException {
        Log.d(tag,"halt");
        GeneralReader.getInstance().halt();
    }


}
