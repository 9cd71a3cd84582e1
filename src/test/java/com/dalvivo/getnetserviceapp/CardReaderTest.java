/*
 * Drives the IC, magnetic and contactless readers that the bound device service hands out, against
 * the fake payment kernel. Each test starts a search through a reader interface, then fires the
 * kernel's stored search callback by hand and checks what the reader's listener received. The
 * shared read-card object records the search types, timeout and callback, so the tests also check
 * how concurrent searches combine and when the callback is dropped. The Mifare tests call the
 * contactless reader directly, and the last two tests exercise the Util subtraction and track
 * decoding helpers.
 */
package com.dalvivo.getnetserviceapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.Bundle;

import com.dalvivo.getnetserviceapp.impl.GeneralReader;
import com.dalvivo.getnetserviceapp.impl.Mifare;
import com.dalvivo.getnetserviceapp.utils.TrackData;
import com.dalvivo.getnetserviceapp.utils.Util;
import com.dalvivo.sdkgetnetinterfaces.UDeviceService;
import com.dalvivo.sdkgetnetinterfaces.icreader.OnInsertListener;
import com.dalvivo.sdkgetnetinterfaces.icreader.UICCpuReader;
import com.dalvivo.sdkgetnetinterfaces.magreader.OnSwipeListener;
import com.dalvivo.sdkgetnetinterfaces.magreader.UMagReader;
import com.dalvivo.sdkgetnetinterfaces.rfreader.OnPassAndActiveListener;
import com.dalvivo.sdkgetnetinterfaces.rfreader.OnPassListener;
import com.dalvivo.sdkgetnetinterfaces.rfreader.URFReader;
import com.sunmi.pay.hardware.aidl.AidlConstants.CardType;
import com.sunmi.pay.hardware.aidlv2.readcard.ReadCardOptV2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sunmi.paylib.SunmiPayKernel;

@RunWith(RobolectricTestRunner.class)
public class CardReaderTest {
    /**
     * Six-byte sector key that every successful authentication in these tests uses.
     */
    private static final byte[] KEY = Util.hexStringToByteArray("FFFFFFFFFFFF");

    /**
     * The listeners log each callback as a short string, so a test can compare the whole sequence
     * with one list.
     */
    private final List<String> events = new ArrayList<>();
    private final OnInsertListener insertListener = new OnInsertListener.Stub() {
        @Override
        public void onCardInsert() {
            events.add("insert");
        }

        @Override
        public void onFail(int error) {
            events.add("fail " + error);
        }
    };
    /**
     * Successful swipes are kept as whole Bundles, apart from the event strings, so each field can
     * be checked.
     */
    private final List<Bundle> swipes = new ArrayList<>();
    private final OnSwipeListener swipeListener = new OnSwipeListener.Stub() {
        @Override
        public void onSuccess(Bundle track) {
            swipes.add(track);
        }

        @Override
        public void onError(int error) {
            events.add("error " + error);
        }

        @Override
        public void onTimeout() {
            events.add("timeout");
        }
    };
    private UICCpuReader ic;
    private UMagReader mag;
    private URFReader rf;
    private ReadCardOptV2 reader;

    @Before
    public void setUp() throws Exception {
        // Both singletons are set to null before binding, so state held by an earlier test's
        // instances is not reused.
        GeneralReader.INSTANCE = null;
        Mifare.INSTANCE = null;
        UDeviceService service = Launcher.bind(new Intent(RuntimeEnvironment.getApplication(), UDeviceServiceBind.class));
        ic = UICCpuReader.Stub.asInterface(service.getICCpuReader());
        mag = UMagReader.Stub.asInterface(service.getMagReader());
        rf = URFReader.Stub.asInterface(service.getRFReader());
        // The fake kernel's read-card object exposes the search types, timeout and callback the
        // readers last set, so a test can both inspect a search and answer it.
        reader = SunmiPayKernel.getInstance().mReadCardOptV2;
    }

    @Test
    public void icCardInsertTimeoutAndError() throws Exception {
        ic.searchCard(insertListener);
        assertEquals(CardType.IC.getValue(), reader.searchTypes);

        // findICCard yields an insert. Error -30005 reaches the listener as fail 178, and error -1
        // as fail 143.
        reader.searchCallback.findICCard("");
        reader.searchCallback.onError(-30005, "timeout");
        reader.searchCallback.onError(-1, "error");
        assertEquals(Arrays.asList("insert", "fail 178", "fail 143"), events);
    }

    @Test
    public void magneticSwipeGivesTheEnabledTracksAndTheirFields() throws Exception {
        String track1 = "B4111111111111111^DOE/JOHN^2512101000000000000";
        String track2 = "4111111111111111=25121010000000000";
        // With track 3 disabled, the swipe Bundle leaves out TRACK3 even though the kernel reports
        // it with error code 0.
        mag.disableTrack(3);
        mag.searchCard(30, swipeListener);
        // The timeout passes to the kernel unchanged.
        assertEquals(30, reader.searchTimeout);

        Bundle info = new Bundle();
        info.putString("TRACK1", track1);
        info.putInt("track1ErrorCode", 0);
        info.putString("TRACK2", track2);
        info.putInt("track2ErrorCode", 0);
        info.putString("TRACK3", "0123");
        info.putInt("track3ErrorCode", 0);
        reader.searchCallback.findMagCard(info);
        Bundle swipe = swipes.get(0);
        assertEquals(track1, swipe.getString("TRACK1"));
        assertEquals(track2, swipe.getString("TRACK2"));
        assertFalse(swipe.containsKey("TRACK3"));
        assertEquals("4111111111111111", swipe.getString("PAN"));
        // The expiry is the track's year and month, 2512, followed by 01. The service code is the
        // three digits after them, 101.
        assertEquals("251201", swipe.getString("EXPIRED_DATE"));
        assertEquals("101", swipe.getString("SERVICE_CODE"));

        // For the magnetic reader the same -30005 code becomes onTimeout rather than an error.
        reader.searchCallback.onError(-30005, "timeout");
        assertEquals(Arrays.asList("timeout"), events);
    }

    @Test
    public void contactlessCardPassesActivatesAndRetriesAsMifare() throws Exception {
        rf.searchCard(new OnPassListener.Stub() {
            @Override
            public void onCardPass(int cardType) {
                events.add("pass " + cardType);
            }

            @Override
            public void onFail(int error) {
                events.add("fail " + error);
            }
        });
        assertEquals(CardType.NFC.getValue(), reader.searchTypes);
        Bundle card = new Bundle();
        card.putInt("cardType", CardType.MIFARE.getValue());
        // A passed Mifare card reaches onCardPass as type 0, not as the kernel's MIFARE value.
        reader.searchCallback.findRFCardEx(card);

        rf.searchCardAndActivate(new OnPassAndActiveListener.Stub() {
            @Override
            public void onActivate(byte[] uid) {
                events.add("activate " + Util.byte2HexStr(uid));
            }

            @Override
            public void onFail(int error) {
                events.add("fail " + error);
            }
        });
        // findRFCard gives the UID as hex. onActivate receives it as bytes, which the listener
        // turns back into hex.
        reader.searchCallback.findRFCard("04A1B2C3");
        assertEquals(Arrays.asList("pass 0", "activate 04A1B2C3"), events);
        byte[] serial = new byte[4];
        // getCardSerialNo both fills the given array with the UID and returns it.
        assertArrayEquals(Util.hexStringToByteArray("04A1B2C3"), rf.getCardSerialNo(serial));
        assertArrayEquals(Util.hexStringToByteArray("04A1B2C3"), serial);
        // An APDU sent to the Mifare card answers 139.
        assertEquals(139, rf.exchangeApdu(new byte[] {0}).getAPDURet());

        // Error -2549 restarts the search with the MIFARE card type in place of NFC.
        reader.searchCallback.onError(-2549, "not an NFC card");
        assertEquals(CardType.MIFARE.getValue(), reader.searchTypes);
        rf.stopSearch();
        // Stopping the only active search drops the kernel callback.
        assertNull(reader.searchCallback);
    }

    @Test
    public void mifareBlocksAndValuesRoundTrip() throws Exception {
        byte[] data = Util.hexStringToByteArray("00112233445566778899AABBCCDDEEFF");
        byte[] read = new byte[16];
        // Authenticating sector 2 opens its blocks, 8 to 11, so block 9 can be written and read
        // back.
        assertEquals(0, rf.authSector(1, 2, KEY));
        assertEquals(0, rf.writeBlock(9, data));
        assertEquals(0, rf.readBlock(9, read));
        assertArrayEquals(data, read);

        // authBlock opens the sector that holds block 13, rather than naming the sector.
        assertEquals(0, rf.authBlock(1, 13, KEY));
        assertEquals(0, rf.increaseValue(13, 300));
        assertEquals(0, rf.decreaseValue(13, 100));
        assertEquals(0, rf.transferRAM(13));
        assertEquals(0, rf.readBlock(13, read));
        // After the increase, decrease and transferRAM, block 13 holds 300 - 100 = 200. That is
        // hex C8, stored low byte first in the first four bytes.
        assertEquals("C8000000", Util.byte2HexStr(Arrays.copyOf(read, 4)));
    }

    @Test
    public void mifareRefusesWhatTheCardWouldNot() throws Exception {
        byte[] read = new byte[16];
        // Reading before any authentication fails with 143.
        assertEquals(143, rf.readBlock(4, read));
        // A key other than KEY is refused with 139.
        assertEquals(139, rf.authSector(1, 1, new byte[6]));
        assertEquals(0, rf.authSector(1, 1, KEY));
        // Block data shorter than 16 bytes is refused with 139.
        assertEquals(139, rf.writeBlock(4, new byte[15]));
        // Block 8 lies in sector 2, outside the authenticated sector, so reading it fails with
        // 143.
        assertEquals(143, rf.readBlock(8, read));
        byte[] data = Util.hexStringToByteArray("00112233445566778899AABBCCDDEEFF");
        assertEquals(0, rf.writeBlock(5, data));
        // backupBlock from block 8 fails for the same reason and leaves block 5 as it was written.
        assertEquals(143, Mifare.getInstance().backupBlock((byte) 1, (byte) 8, (byte) 5));
        assertEquals(0, rf.readBlock(5, read));
        assertArrayEquals(data, read);
        rf.halt();
        // After halt the same read fails with 139 rather than 143.
        assertEquals(139, rf.readBlock(4, read));
    }

    @Test
    public void stoppingOneReaderKeepsTheOthersSearching() throws Exception {
        ic.searchCard(insertListener);
        mag.searchCard(20, swipeListener);
        // Concurrent searches share one kernel search, whose types are the OR of each reader's
        // card type.
        assertEquals(CardType.IC.getValue() | CardType.MAGNETIC.getValue(), reader.searchTypes);

        ic.stopSearch();
        // Stopping one reader removes only its own type and keeps the callback. The callback goes
        // only when the last search stops.
        assertEquals(CardType.MAGNETIC.getValue(), reader.searchTypes);
        assertNotNull(reader.searchCallback);
        mag.stopSearch();
        assertNull(reader.searchCallback);
    }

    @Test
    public void subtractionBorrowsThroughZeroBytes() {
        // The arrays are big-endian and the subtrahend is aligned to the low end. So 0x010000 - 1
        // = 0x00FFFF, and the borrow passes through both zero bytes.
        assertArrayEquals(new int[] {0, 255, 255}, Util.execSub(new int[] {1, 0, 0}, new int[] {1}));
    }

    @Test
    public void trackDecodingAndMerging() {
        TrackData shortTrack1 = Util.decodeTrack1("B5555^NAME^2512123456789");
        assertEquals("251201", shortTrack1.getExpirationDate());
        // With a shorter field after the name, the expiry is still read but no service code is.
        assertNull(shortTrack1.getServiceCode());

        // Track 2 separates the PAN from the expiry and service code with =, and a space in the
        // PAN is dropped. A blank track 1 adds nothing, so the PAN, expiry and service code come
        // from track 2 and the name stays null.
        TrackData fromTrack2 = Util.mergeTracks(Util.decodeTrack1(" "), Util.decodeTrack2("5555 4444=2612201"));
        assertEquals("55554444", fromTrack2.getPan());
        assertEquals("261201", fromTrack2.getExpirationDate());
        assertEquals("201", fromTrack2.getServiceCode());
        assertNull(fromTrack2.getCardholderName());

        // Where both tracks hold a field, the merge keeps track 1's value: PAN 1111 over 2222, and
        // service code 101 over 201.
        TrackData track1Wins = Util.mergeTracks(Util.decodeTrack1("B1111^NAME^2512101"), Util.decodeTrack2("2222=2612201"));
        assertEquals("1111", track1Wins.getPan());
        assertEquals("NAME", track1Wins.getCardholderName());
        assertEquals("101", track1Wins.getServiceCode());
    }
}
