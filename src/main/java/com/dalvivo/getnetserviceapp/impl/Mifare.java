/*
 * Wraps the Sunmi ReadCardOptV2 reader handle for MIFARE block operations behind a lazily created
 * singleton. Each operation first fetches the reader from SunmiPayKernel via checkVariable, so it
 * can only work once the kernel holds a reader. authenticateSector or authenticateBlock must
 * succeed before readBlock, writeBlock, incrementValue or decrementValue, because those share the
 * mAuthenticated flag that checkConditions tests. Methods return 0 on success, 99 when
 * authentication finds no reader, 139 when the reader call fails and 143 when checkConditions
 * rejects the request.
 */
package com.dalvivo.getnetserviceapp.impl;

import android.os.RemoteException;
import android.util.Log;

import com.dalvivo.getnetserviceapp.utils.Util;
import com.sunmi.pay.hardware.aidl.AidlConstants;
import com.sunmi.pay.hardware.aidlv2.readcard.ReadCardOptV2;

import java.util.Locale;

import sunmi.paylib.SunmiPayKernel;

public class Mifare  {

    private boolean mCardPresent = false;
    private int mCheckCardError = -1;
    private boolean mMifareSearchCanceled = false;
    private String mUuidCheckCard;
    /**
     * Set by the two authenticate methods and tested by checkConditions. It records only whether
     * the most recent authentication succeeded, not which sector or block it covered.
     */
    private boolean mAuthenticated;

    /**
     * Public and volatile, but created only inside the synchronized getInstance.
     */
    public static volatile Mifare INSTANCE;
    /**
     * Refreshed from SunmiPayKernel on every checkVariable call, so it is null until the first
     * call and afterwards mirrors the kernel's current handle.
     */
    private ReadCardOptV2 mReadCardOptV2 = null;


    private Mifare() {}

    /**
     * Lazily creates the single instance. Synchronizing the whole method keeps two threads from
     * building separate instances, which would hold separate mAuthenticated flags.
     */
    public static synchronized Mifare getInstance(){
        if (INSTANCE == null){
            INSTANCE = new Mifare();
        }
        return INSTANCE;
    }


    /**
     * Returns 0 without contacting the reader.
     */
    public int activateCard() {
        return 0;
    }


    /**
     * keyType 1 selects reader key value 0 (A), and any other value selects 1 (B). The sector
     * becomes its first absolute block, so sector 3 authenticates block 12. A negative reader
     * result or an exception clears mAuthenticated and returns 139; success sets it and returns 0.
     */
    public int authenticateSector(int keyType, byte[] key, byte sector) {
        Log.d("MifareTest", "authenticateSector");
        if (!checkVariable()) {
            return 99;
        }
        int keyTypeAux = 0;
        if (1 == keyType) {
            keyTypeAux = 0;
        } else {
            keyTypeAux = 1;
        }
        try {
            Log.d("MifareTest", String.format("keyType: 0 for A. 1 for B [%d]",keyTypeAux));
            Log.d("MifareTest", String.format("sector: [%d]",sector));
            // the first block of the sector is used for authentication
            int res = mReadCardOptV2.mifareAuth(keyTypeAux, sector * 4, key);
            if (res < 0) {
                Log.d("MifareTest", String.format("authenticate failure: [%d]",res));
                mAuthenticated = false;
                return 139;
            }
        } catch (Exception e) {
            e.printStackTrace();
            mAuthenticated = false;

            Log.d("MifareTest", String.format("authenticate failure catch: [%s]",e.getMessage()));
            return 139;
        }
        mAuthenticated = true;
        Log.d("MifareTest", "authenticate ok");
        return 0;
    }


    /**
     * Uses the same key mapping and results as authenticateSector, but the block number goes to
     * the reader unchanged as an absolute block, for example 9 rather than a sector plus an
     * offset.
     */
    public int authenticateBlock(int keyType, byte[] key, byte block) {
        Log.d("MifareTest", "authenticateBlock");
        if (!checkVariable()) {
            return 99;
        }

        int keyTypeAux = 0;
        if (1 == keyType) {
            keyTypeAux = 0;
        } else {
            keyTypeAux = 1;
        }

        try {
            Log.d("MifareTest", String.format("keyType: 0 for A. 1 for B [%d]",keyTypeAux));
            Log.d("MifareTest", String.format("block: [%d]",block));
            int res = mReadCardOptV2.mifareAuth(keyTypeAux, block, key);
            if (res < 0) {
                Log.d("MifareTest", String.format("authenticate failure: [%d]",res));
                mAuthenticated = false;
                return 139;
            }
        } catch (Exception e) {
            e.printStackTrace();
            mAuthenticated = false;
            Log.d("MifareTest", String.format("authenticate failure catch: [%s]",e.getMessage()));
            return 139;
        }
        mAuthenticated = true;
        Log.d("MifareTest", "authenticate ok");
        return 0;
    }


    /**
     * Copies one 16-byte block to another in the same sector by reading into a local buffer and
     * writing that buffer out. A failed read returns its code without writing, and both steps need
     * a prior successful authentication to pass checkConditions.
     */
    public int backupBlock(byte sector, byte srcBlock, byte dstBlock) {
        byte[] buff = new byte[16];
        int res = readBlock(sector, srcBlock, buff);
        if (res != 0) {
            return res;
        }
        return writeBlock(sector, dstBlock, buff);
    }


    /**
     * mMifareSearchCanceled is set only when cancelCheckCard returns without throwing. Exceptions
     * are printed and swallowed, and a missing reader makes this a no-op.
     */
    public void cancelDetection() {
        if (!checkVariable()) {
            return;
        }
        try {
            mReadCardOptV2.cancelCheckCard();
            mMifareSearchCanceled = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Decrements a value block by the amount. The block must pass checkConditions, so the sector
     * must be authenticated first.
     */
    public int decrementValue(byte sector, byte block, int value) {
        Log.d("MifareTest", String.format("decrement - sector :[%d]",sector));
        Log.d("MifareTest", String.format("decrement - block  :[%d]",block));
        Log.d("MifareTest", String.format("decrement - value  :[%d]",value));

        // Converts the absolute block to an offset in the sector. The same offset is passed as
        // both source and destination, so both range checks apply to it.
        byte blockAux = getRelativeBlockNo(sector, block);
        int res = checkConditions(sector, blockAux, blockAux);
        if (res != 0) {
            return res;
        }
        // The amount fills four bytes, low byte first, so 300 is sent as 2C 01 00 00.
        byte[] valueBytes = new byte[4];
        valueBytes[0] = (byte) value;
        valueBytes[1] = (byte) (value >> 8);
        valueBytes[2] = (byte) (value >> 16);
        valueBytes[3] = (byte) (value >> 24);
        // Rebuilds the absolute block: sector 2 with offset 1 gives block 9. Any nonzero reader
        // result is reported as 139.
        int finalBlock = sector * 4 + blockAux;
        try {
            res = mReadCardOptV2.mifareDecValue(finalBlock, valueBytes);
            if (res != 0) {
                return 139;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            return 139;
        }
        return 0;

    }


    /**
     * Mirrors decrementValue, using the same four-byte, low-byte-first encoding of the amount but
     * calling mifareIncValue.
     */
    public int incrementValue(byte sector, byte block, int value) {

        Log.d("MifareTest", String.format("increment - sector :[%d]",sector));
        Log.d("MifareTest", String.format("increment - block  :[%d]",block));
        Log.d("MifareTest", String.format("increment - value  :[%d]",value));

        byte blockAux = getRelativeBlockNo(sector, block);
        int res = checkConditions(sector, blockAux, blockAux);
        if (res != 0) {
            return res;
        }
        byte[] valueBytes = new byte[4];
        valueBytes[0] = (byte) value;
        valueBytes[1] = (byte) (value >> 8);
        valueBytes[2] = (byte) (value >> 16);
        valueBytes[3] = (byte) (value >> 24);
        int finalBlock = sector * 4 + blockAux;
        try {
            res = mReadCardOptV2.mifareIncValue(finalBlock, valueBytes);
            if (res != 0) {
                return 139;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            return 139;
        }
        return 0;

    }


    /**
     * Turns the card off as a MIFARE card type. A missing reader returns silently, and exceptions
     * are swallowed.
     */
    public void powerOff() {
        if (!checkVariable()) {
            return;
        }
        try {
            mReadCardOptV2.cardOff(AidlConstants.CardType.MIFARE.getValue());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * block is an absolute block number in the given sector. Success requires the reader to report
     * 16 bytes read into data; any other count, or a RemoteException, gives 139.
     */
    public int readBlock(byte sector, byte block, byte[] data) {
        Log.d("MifareTest", "read block");

        byte blockAux = getRelativeBlockNo(sector, block);
        // A destBlock of 0 always passes the range check, so only blockAux is validated here.
        int res = checkConditions(sector, blockAux, (byte) 0);
        if (res != 0) {
            return res;
        }
        try {
            Log.d("MifareTest", String.format("read block - sector: [%d]",sector));
            Log.d("MifareTest", String.format("read block - block: [%d]",blockAux));
            int finalBlock = sector * 4 + blockAux;
            Log.d("MifareTest", String.format("read block - final block: [%d]",finalBlock));
            if (mReadCardOptV2.mifareReadBlock(finalBlock, data) == 16) {
                Log.d("MifareTest", "read ok");
                res = 0;
            } else {
                Log.d("MifareTest", "read block - invalid format");
                res = 139;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            Log.d("MifareTest", String.format("read block - catch [%s]",e.getMessage()));
            res = 139;
        }
        return res;
    }


    /**
     * Calls backupBlock with the same arguments, so restoring is the same copy from srcBlock to
     * dstBlock.
     */
    public int restoreBlock(byte sector, byte srcBlock, byte dstBlock) {
        return backupBlock(sector, srcBlock, dstBlock);
    }

    /**
     * Returns 0 without contacting the reader.
     */
    public int restore(byte sector, byte block) {

        return 0;
    }


    /**
     * Returns 0 without contacting the reader.
     */
    public int transfer(byte sector, byte block) {

        return 0;
    }


    /**
     * data must be exactly 16 bytes; null or any other length returns 139 before logging, range
     * checks or card access. A nonzero result from the reader's write is also reported as 139.
     */
    public int writeBlock(byte sector, byte block, byte[] data) {
        if (data == null || data.length != 16) {
            return 139;
        }
        Log.d("MifareTest", String.format("write block - sector :[%d]",sector));
        Log.d("MifareTest", String.format("write block - block  :[%d]",block));
        Log.d("MifareTest", String.format("write block - data  :[%s]",Util.byte2HexStr(data)));


        byte blockAux = getRelativeBlockNo(sector, block);
        int res = checkConditions(sector, blockAux, (byte) 0);
        if (res != 0) {
            return res;
        }
        int finalBlock = sector * 4 + blockAux;
        try {
            Log.d("MifareTest", String.format("write block - final block :[%d]",finalBlock));
            res = mReadCardOptV2.mifareWriteBlock(finalBlock, data);
            Log.d("MifareTest", String.format("write block - res: [%d]",res));
            if (res != 0) {
                Log.d("MifareTest", "write block - invalid format");
                res = 139;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            Log.d("MifareTest", String.format("write block - catch [%s]",e.getMessage()));
            res = 139;
        }
        return res;
    }

    /**
     * Reloads the reader handle from the kernel on every call and reports whether one is
     * available. Every card operation depends on it.
     */
    private boolean checkVariable() {
        mReadCardOptV2 = SunmiPayKernel.getInstance().mReadCardOptV2;
        return mReadCardOptV2 != null;
    }


    // blocks are relative to the sector and must lie in 0..3
    private int checkConditions(byte sector, byte blockNo, byte destBlock) {
        // Every failed check returns the same code 143. The checks run in this order: offset
        // range, negative sector, authentication, then reader availability. Because sector is a
        // signed byte, values above 127 arrive negative and are rejected here.
        if (blockNo > 3 || blockNo < 0 ||
                destBlock > 3 || destBlock < 0) {
            return 143;
        }
        if (sector < 0 ) {
            return 143;
        }
        if (!mAuthenticated) {
            return 143;
        }
        if (!checkVariable()) {
            return 143;
        }
        return 0;
    }

    /**
     * Parses two hex characters per byte, high nibble first, without regard to case, so "1a2B"
     * gives {0x1A, 0x2B}. The output is half the input length, and the loop stops once k has
     * consumed the string.
     */
    protected static byte[] hexStr2Bytes(String hexStr) {
        hexStr = hexStr.toLowerCase(Locale.getDefault());
        byte[] midByteArray = new byte[hexStr.length() >> 1];
        int k = 0;
        for (int i = 0; i < hexStr.length(); i++) {
            if (k > hexStr.length() - 1) {
                return midByteArray;
            }
            byte higher4 = (byte) (Character.digit(hexStr.charAt(k), 16) & 0xff);
            byte lower4 = (byte) (Character.digit(hexStr.charAt(k + 1), 16) & 0xff);
            midByteArray[i] = (byte) ((higher4 << 4) | lower4);
            k += 2;
        }
        return midByteArray;
    }

    /**
     * Writes each byte as two uppercase hex digits, padding single digits with a leading 0, so
     * {0x0A, (byte)0xFF} gives "0AFF". A null array gives an empty string.
     */
    protected static String bytes2HexStr(byte[] byteArray) {
        String strHex = "";
        StringBuilder sb = new StringBuilder("");

        if (byteArray == null) {
            return strHex;
        }

        for (int n = 0; n < byteArray.length; n++) {
            strHex = Integer.toHexString(byteArray[n] & 0xFF);
            sb.append((strHex.length() == 1) ? ("0" + strHex) : strHex);
        }
        return sb.toString().toUpperCase(Locale.getDefault());
    }

    // block index within the sector, clamped at 0
    private byte getRelativeBlockNo(byte sector, byte blockNo) {
        // Subtracts the sector's first block. For sector 2, block 9 gives offset 1, and block 13
        // gives 5, which checkConditions rejects. A result below 0 becomes 0, so block 5 with
        // sector 2 maps to offset 0.
        int blockAux = blockNo - sector * 4;
        if (blockAux < 0) {
            blockAux = 0;
        }
        return (byte) blockAux;
    }
}
