// Stand-in for the terminal's card reader, a device behind the Sunmi pay hardware kernel, which no
// registry serves. A search only waits: whoever plays the device presents a card by calling the
// search's callback. The Mifare calls work on one in-memory card.
package com.sunmi.pay.hardware.aidlv2.readcard;

import android.os.RemoteException;

import java.util.Arrays;

public class ReadCardOptV2 {
    /** The search in progress: the card types asked for, its timeout and who hears of a card. */
    public int searchTypes;
    public int searchTimeout;
    public CheckCardCallbackV2 searchCallback;

    /** The card types whose slot holds a card (PSAM and SAM slots), or-ed together. */
    public int cardsInSlots;

    /**
     * The Mifare card in the field: 16 sectors of four 16-byte blocks. The last block of a sector
     * holds its keys, key A in bytes 0-5 and key B in bytes 10-15; a new card's keys are all FF.
     */
    private final byte[][] blocks = new byte[64][16];
    private int authenticatedSector = -1;

    public ReadCardOptV2() {
        for (int sector = 0; sector < 16; sector++) {
            Arrays.fill(blocks[sector * 4 + 3], (byte) 0xFF);
        }
    }

    public void checkCardEx(int cardTypes, int control, int mode, CheckCardCallbackV2 callback, int timeout)
            throws RemoteException {
        searchTypes = cardTypes;
        searchTimeout = timeout;
        searchCallback = callback;
    }

    public void cancelCheckCard() throws RemoteException {
        searchTypes = 0;
        searchCallback = null;
    }

    /** 2 when the slot of that card type holds a card, 1 when it is empty. */
    public int getCardExistStatus(int cardType) throws RemoteException {
        return (cardsInSlots & cardType) != 0 ? 2 : 1;
    }

    public void cardOff(int cardType) throws RemoteException {
        authenticatedSector = -1;
    }

    /**
     * Authenticates the sector of the block with its key A (keyType 0) or B (1): 0 when the key
     * matches, -1 otherwise.
     */
    public int mifareAuth(int keyType, int block, byte[] key) throws RemoteException {
        int sector = block / 4;
        int from = keyType == 0 ? 0 : 10;
        boolean match = block >= 0 && block < blocks.length
                && Arrays.equals(Arrays.copyOfRange(blocks[sector * 4 + 3], from, from + 6), key);
        authenticatedSector = match ? sector : -1;
        return match ? 0 : -1;
    }

    /** Copies the block into data; gives the number of bytes read, or -1 outside the authenticated sector. */
    public int mifareReadBlock(int block, byte[] data) throws RemoteException {
        if (!authenticated(block)) {
            return -1;
        }
        System.arraycopy(blocks[block], 0, data, 0, 16);
        return 16;
    }

    public int mifareWriteBlock(int block, byte[] data) throws RemoteException {
        if (!authenticated(block)) {
            return -1;
        }
        System.arraycopy(data, 0, blocks[block], 0, 16);
        return 0;
    }

    /** value: the amount, four bytes low byte first. */
    public int mifareIncValue(int block, byte[] value) throws RemoteException {
        return addValue(block, amount(value));
    }

    public int mifareDecValue(int block, byte[] value) throws RemoteException {
        return addValue(block, -amount(value));
    }

    /**
     * A value block holds its value low byte first in bytes 0-3, inverted in 4-7 and again in 8-11.
     */
    private int addValue(int block, int amount) {
        if (!authenticated(block)) {
            return -1;
        }
        byte[] data = blocks[block];
        int value = amount(data) + amount;
        for (int i = 0; i < 4; i++) {
            data[i] = data[i + 8] = (byte) (value >> (8 * i));
            data[i + 4] = (byte) ~data[i];
        }
        return 0;
    }

    private static int amount(byte[] bytes) {
        return (bytes[0] & 0xFF) | (bytes[1] & 0xFF) << 8 | (bytes[2] & 0xFF) << 16 | (bytes[3] & 0xFF) << 24;
    }

    private boolean authenticated(int block) {
        return block >= 0 && block / 4 == authenticatedSector;
    }
}
