/*
 * Runs one shared card search on the Sunmi pay kernel for the magnetic, contact chip and
 * contactless readers, and passes Mifare block commands to the Mifare helper. Each reader ORs its
 * card-type bit into a common mask through searchCard, which cancels the running check and
 * restarts checkCardEx with the whole mask. stopSearch clears bits and restarts only while bits
 * remain. The callback field turns kernel events into calls on whichever listeners are set, so
 * setters should run before searching. Mifare commands reuse the sector stored by the last
 * authSector or authBlock.
 */
package com.dalvivo.getnetserviceapp.impl;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.dalvivo.getnetserviceapp.utils.TrackData;
import com.dalvivo.getnetserviceapp.utils.Util;
import com.dalvivo.sdkgetnetinterfaces.icreader.OnInsertListener;
import com.dalvivo.sdkgetnetinterfaces.magreader.OnSwipeListener;
import com.dalvivo.sdkgetnetinterfaces.rfreader.ApduResponse;
import com.dalvivo.sdkgetnetinterfaces.rfreader.OnPassAndActiveListener;
import com.dalvivo.sdkgetnetinterfaces.rfreader.OnPassListener;
import com.dalvivo.sdkgetnetinterfaces.rfreader.URFReader;
import com.sunmi.pay.hardware.aidl.AidlConstants;
import com.sunmi.pay.hardware.aidlv2.readcard.CheckCardCallbackV2;

import sunmi.paylib.SunmiPayKernel;

public class GeneralReader extends URFReader.Stub {
    private String tag = "GeneralReader";
    /**
     * Bitmask of AidlConstants card types being searched: the union of every searchCard call's
     * bits, minus those cleared by stopSearch or by the error retry.
     */
    private int cardTypes = 0x0;
    public static volatile GeneralReader INSTANCE = null;
    private OnInsertListener insertListener = null;
    private OnSwipeListener onSwipeListener = null;
    private OnPassListener passListener = null;
    private OnPassAndActiveListener onPassAndActiveListener = null;
    /**
     * Passed to every checkCardEx call. A magnetic search overwrites it, and the new value stays
     * in force for later searches by other readers.
     */
    private int timeout =120;
    private boolean isTrack1Enabled = true;
    private boolean isTrack2Enabled = true;
    private boolean isTrack3Enabled = true;
    private boolean enableNfc = false;
    private boolean enableMifare = false;
    private boolean enableMag = false;
    private boolean enableIcc = false;

    /**
     * Hex UID from the last findRFCard event. Nothing clears it, so it still holds the previous
     * card's UID until another RF card is found.
     */
    private String mUuidCheckCard = null;

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setTrackEnable(boolean isTrack1Enabled, boolean isTrack2Enabled, boolean isTrack3Enabled) {
        this.isTrack1Enabled = isTrack1Enabled;
        this.isTrack2Enabled = isTrack2Enabled;
        this.isTrack3Enabled = isTrack3Enabled;
    }

    /**
     * Lazily creates one shared instance, so ICCReader and MagReader work on the same mask and
     * listener set.
     */
    public static GeneralReader getInstance() {
        Log.d("GeneralReader", "instance");
        if(INSTANCE == null) {
            synchronized (GeneralReader.class) {
                if(INSTANCE == null) {
                    INSTANCE = new GeneralReader();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * ORs the bits in, so adding a type that is already present changes nothing.
     */
    public void addCardType(int type) {
        cardTypes |= type;
    }

    public void removeCardType(int type) {
        // Clears only the type's bits, so removing a type that was never added changes nothing.
        if((cardTypes & type) > 0) {
            // Example: mask 0b0101 with type 0b0100 removed leaves 0b0001.
            cardTypes &= ~type;
        }
    }

    public void setInsertListener(OnInsertListener insertListener) {
        this.insertListener = insertListener;
    }

    public void setSwipeListener(OnSwipeListener onSwipeListener) {
        this.onSwipeListener = onSwipeListener;
    }

    public void setPassListener(OnPassListener passListener) {
        this.passListener = passListener;
    }

    public void setPassAndActiveListener(OnPassAndActiveListener onPassAndActiveListener) {
        this.onPassAndActiveListener = onPassAndActiveListener;
    }

    /**
     * Adds to the mask rather than replacing it, so a chip search started while a swipe search
     * runs ends up watching both types.
     */
    public void searchCard(int cardTypes) throws RemoteException {
        Log.d(tag, "Search card types:" + cardTypes);
        addCardType(cardTypes);
        // Cancels the running check before restarting it with the updated mask.
        SunmiPayKernel.getInstance().mReadCardOptV2.cancelCheckCard();
        // Short pause between the cancel and the restart. An interrupt is ignored and the restart
        // still happens.
        try {
            Thread.sleep(50);
        } catch (Exception ex) {}
        Log.d(tag, "to checkcardex:" + this.cardTypes);
        SunmiPayKernel.getInstance().mReadCardOptV2.checkCardEx(this.cardTypes, 8, 1, callback, timeout);
    }

    /**
     * Example: with MAGNETIC and IC searched, stopping IC cancels the check and restarts it for
     * MAGNETIC alone. Stopping the last type leaves no check running.
     */
    public void stopSearch(int cardTypes) throws RemoteException {
        removeCardType(cardTypes);
        // Track flags go back to all enabled once the magnetic type is stopped.
        if((cardTypes & AidlConstants.CardType.MAGNETIC.getValue()) > 0) {
            this.isTrack1Enabled = true;
            this.isTrack2Enabled = true;
            this.isTrack3Enabled = true;
        }
        SunmiPayKernel.getInstance().mReadCardOptV2.cancelCheckCard();
        if(this.cardTypes > 0) {
            SunmiPayKernel.getInstance().mReadCardOptV2.checkCardEx(this.cardTypes, 8, 1, callback, timeout);
        }
    }

    /**
     * Does nothing; the passed listener is not stored.
     */
    @Override
    public void searchCard(OnPassListener passListener) throws RemoteException {

    }

    /**
     * Does nothing; the passed listener is not stored.
     */
    @Override
    public void searchCardAndActivate(OnPassAndActiveListener onPassAndActiveListener) throws RemoteException {

    }

    /**
     * Does nothing. stopSearch(int) is the variant that clears types and cancels the check.
     */
    @Override
    public void stopSearch() throws RemoteException {

    }

    @Override
    public boolean isExist() throws RemoteException {
        return true;
    }

    @Override
    public ApduResponse exchangeApdu(byte[] command) throws RemoteException {
        // APDU exchange over RF is not supported here; always report an error code
        ApduResponse apduResponse = new ApduResponse();
        apduResponse.setAPDURet(139);
        return apduResponse;
    }

    /**
     * Sector chosen by the last authSector or authBlock call. Block reads, writes and value
     * operations all use it, so one of them must come before them.
     */
    private int sectorNo = 0;
    /**
     * Returns 0 without contacting the card.
     */
    @Override
    public int activate(int sectorNo, byte[] des) throws RemoteException {
        return 0;
    }

    /**
     * Stores the sector before authenticating, so it changes even if authentication fails.
     */
    @Override
    public int authSector(int sector, int keyType, byte []key) throws RemoteException {
        sectorNo = sector;
        return Mifare.getInstance().authenticateSector(keyType, key, (byte)sector);
    }

    /**
     * Uses the sector from the last authentication; the block number is cast to a byte.
     */
    @Override
    public int readBlock(int block, byte[] dst) throws RemoteException {
        return Mifare.getInstance().readBlock((byte)sectorNo, (byte)block, dst);
    }

    @Override
    public int writeBlock(int block, byte[] src) throws RemoteException {
        int ret = Mifare.getInstance().writeBlock((byte)sectorNo, (byte)block, src);
        Util.byteArrayToHexString(src);
        return ret;
    }

    /**
     * Derives the sector assuming four blocks per sector: block 9 gives sector 9 / 4 = 2.
     */
    @Override
    public int authBlock(int block, int keyType, byte[] key) throws RemoteException {
        sectorNo = block / 4;
        return Mifare.getInstance().authenticateBlock(keyType, key, (byte)block);
    }

    /**
     * Like readBlock, the value commands take the sector from the last authentication, not from
     * dstBlock.
     */
    @Override
    public int decreaseValue(int dstBlock, int value) throws RemoteException {
        return Mifare.getInstance().decrementValue((byte)sectorNo, (byte)dstBlock, value);

    }

    @Override
    public int increaseValue(int dstBlock, int value) throws RemoteException {
        return Mifare.getInstance().incrementValue((byte)sectorNo, (byte)dstBlock, value);
    }

    @Override
    public int restoreRAM(int dstBlock) throws RemoteException {
        return Mifare.getInstance().restore((byte)sectorNo, (byte)dstBlock);
    }

    @Override
    public int transferRAM(int dstBlock) throws RemoteException {
        return Mifare.getInstance().transfer((byte)sectorNo, (byte)dstBlock);
    }

    /**
     * Copies the stored UID into the caller's array, which must be at least as long or arraycopy
     * throws, and also returns the converted bytes. If no RF card has been seen yet, it returns an
     * empty array and leaves uid untouched.
     */
    @Override
    public byte[] getCardSerialNo(byte[] uid) throws RemoteException {
        if(mUuidCheckCard != null) {
            byte[] uuid = Util.hexStringToByteArray(mUuidCheckCard);
            System.arraycopy(uuid, 0, uid, 0, uuid.length);
            return uuid;
        }
        return new byte[0];
    }

    @Override
    public void halt() throws RemoteException {
        // Only powers the card off; the search mask and the listeners stay as they are.
        Mifare.getInstance().powerOff();
    }

    // Maps the Sunmi card type to the SDK card type: 0 for Mifare, 5 for CPU cards
    private int parseCardType(int type) {
        if(type == AidlConstants.CardType.MIFARE.getValue()) {
            return 0;
        }

        return 5;
    }

    /**
     * Kernel callback shared by all searches. It reads the listener fields when an event arrives,
     * so a listener set after a search began still receives events.
     */
    CheckCardCallbackV2 callback = new CheckCardCallbackV2.Stub() {
        @Override
        public void findMagCard(Bundle info) throws RemoteException {
            String track1 = "";
            // A track is kept only when its error code is 0. A missing code counts as -1 and gives
            // an empty string.
            if(info.getInt("track1ErrorCode", -1) == 0) {
                track1 = info.getString("TRACK1", "");
            }

            String track2 = "";
            if(info.getInt("track2ErrorCode", -1) == 0) {
                track2 = info.getString("TRACK2", "");
            }

            String track3 = "";
            if(info.getInt("track3ErrorCode", -1) == 0) {
                track3 = info.getString("TRACK3", "");
            }

            // Disabled tracks are left out of the bundle, but tracks 1 and 2 are still decoded
            // below for PAN, expiry and service code.
            Bundle bundle = new Bundle();
            if(isTrack1Enabled) {
                bundle.putString("TRACK1", track1);
            }
            if(isTrack2Enabled) {
                bundle.putString("TRACK2", track2);
            }
            if(isTrack3Enabled) {
                bundle.putString("TRACK3", track3);
            }

            TrackData trackData1 = Util.decodeTrack1(track1);
            TrackData trackData2 = Util.decodeTrack2(track2);
            TrackData trackData = Util.mergeTracks(trackData1, trackData2);
            // Decoded fields that are null become empty strings, so the listener always gets all
            // three keys.
            bundle.putString("PAN", (trackData.getPan() != null) ? trackData.getPan() : "");
            bundle.putString("EXPIRED_DATE", (trackData.getExpirationDate() != null) ? trackData.getExpirationDate() : "");
            bundle.putString("SERVICE_CODE", (trackData.getServiceCode() != null) ? trackData.getServiceCode() : "");

            if(onSwipeListener != null) {
                onSwipeListener.onSuccess(bundle);
            }
        }

        @Override
        public void findICCard(String info) throws RemoteException {
            // Only signals insertion; the info string is not passed on.
            if(insertListener != null) {
                insertListener.onCardInsert();
            }
        }

        @Override
        public void findRFCard(String uuid) throws RemoteException {
            Log.d(tag, "uuid:" + uuid);
            // Stored for getCardSerialNo before the listener is notified.
            mUuidCheckCard = uuid;
            if(onPassAndActiveListener != null) {
                onPassAndActiveListener.onActivate(Util.hexStringToByteArray(uuid));
            }
        }

        @Override
        public void onError(int code, String message) throws RemoteException {
            Log.d(tag, "onError:" + code);
            if(code == -2549) {
                // Retry the search as a Mifare card instead of NFC
                SunmiPayKernel.getInstance().mReadCardOptV2.cancelCheckCard();
                // This changes the shared mask, so later searches also use Mifare instead of NFC.
                removeCardType(AidlConstants.CardType.NFC.getValue());
                addCardType(AidlConstants.CardType.MIFARE.getValue());
                // Here cardTypes is the outer mask: searchCard ORs it into itself, cancels again
                // and restarts the check with Mifare in place of NFC.
                searchCard(cardTypes);
            } else if(code == -30005) {
                // Each registered listener gets its own call. The swipe listener gets onTimeout,
                // and the others get onFail with a code.
                if(onSwipeListener != null) {
                    onSwipeListener.onTimeout();
                }

                if(insertListener != null) {
                    insertListener.onFail(178);
                }

                if(passListener != null) {
                    passListener.onFail(138);
                }

                if(onPassAndActiveListener != null) {
                    onPassAndActiveListener.onFail(138);
                }
            } else {
                // Any other code reports the same failure value to every registered listener.
                if(onSwipeListener != null) {
                    onSwipeListener.onError(143);
                }

                if(insertListener != null) {
                    insertListener.onFail(143);
                }

                if(passListener != null) {
                    passListener.onFail(143);
                }

                if(onPassAndActiveListener != null) {
                    onPassAndActiveListener.onFail(143);
                }
            }
        }

        @Override
        public void findICCardEx(Bundle info) throws RemoteException {

        }

        @Override
        public void findRFCardEx(Bundle info) throws RemoteException {
            int type = info.getInt("cardType");
            // Only passListener is told about the card; the mask and mUuidCheckCard are not
            // changed here.
            if(passListener != null) {
                passListener.onCardPass(parseCardType(type));
            }
            Log.d(tag, "card type:" + type);
        }

        @Override
        public void onErrorEx(Bundle info) throws RemoteException {
            // Only logs; no listener is told about these errors.
            int cardType = info.getInt("cardType");
            int code = info.getInt("code");
            String error = info.getString("message");
            Log.d(tag, "errorEx:" + cardType + "- " + error +" - " + code );
            if(cardType == AidlConstants.CardType.MIFARE.getValue()) {
                Log.d(tag, "erro no mifare");
            }
        }
    };

    private boolean hasCardType(int types, int type) {
        return (types & type) > 0;
    }
}
