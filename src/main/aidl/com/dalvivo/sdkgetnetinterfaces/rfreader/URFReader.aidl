package com.dalvivo.sdkgetnetinterfaces.rfreader;

import com.dalvivo.sdkgetnetinterfaces.rfreader.ApduResponse;
import com.dalvivo.sdkgetnetinterfaces.rfreader.OnPassAndActiveListener;
import com.dalvivo.sdkgetnetinterfaces.rfreader.OnPassListener;

interface URFReader {
    void searchCard(OnPassListener listener);
    void searchCardAndActivate(OnPassAndActiveListener listener);
    void stopSearch();
    int activate(int pro, in byte[] parameter);
    boolean isExist();
    ApduResponse exchangeApdu(in byte[] command);
    byte[] getCardSerialNo(out byte[] uid);
    void halt();
    int authSector(int keyType, int sector, in byte[] key);
    int authBlock(int keyType, int block, in byte[] key);
    int readBlock(int block, out byte[] data);
    int writeBlock(int block, in byte[] data);
    int increaseValue(int block, int value);
    int decreaseValue(int block, int value);
    int restoreRAM(int block);
    int transferRAM(int block);
}
