/*
 * Checks the printer and system statistics services against the fake printer service. Its paper
 * list records each printed line, its state sets the status it reports, and its printedLength is
 * the device's printed-length counter. Items are queued with the add methods and printed by
 * startPrint, which reports to the listener.
 */
package com.dalvivo.getnetserviceapp;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.dalvivo.getnetserviceapp.impl.SystemStatistics;
import com.dalvivo.sdkgetnetinterfaces.UDeviceService;
import com.dalvivo.sdkgetnetinterfaces.printer.OnPrintListener;
import com.dalvivo.sdkgetnetinterfaces.printer.UPrinter;
import com.dalvivo.sdkgetnetinterfaces.systemstatistics.USystemStatistics;
import com.sunmi.peripheral.printer.SunmiPrinterService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sunmi.paylib.SunmiPayKernel;

@RunWith(RobolectricTestRunner.class)
public class PrinterTest {
    private final List<String> events = new ArrayList<>();
    private final OnPrintListener listener = new OnPrintListener.Stub() {
        @Override
        public void onFinish() {
            events.add("finish");
        }

        @Override
        public void onError(int error) {
            events.add("error " + error);
        }
    };
    private UDeviceService service;
    private UPrinter printer;
    private SunmiPrinterService device;

    @Before
    public void setUp() throws Exception {
        service = Launcher.bind(new Intent(RuntimeEnvironment.getApplication(), UDeviceServiceBind.class));
        printer = UPrinter.Stub.asInterface(service.getPrinter());
        device = SunmiPrinter.getInstance().getPrinterService();
        // The printer service is one shared instance, so its paper is cleared before each test.
        device.paper.clear();
    }

    @Test
    public void receiptPrintsEachLineWithItsAlignment() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);

        printer.defineFontFormat(30);
        printer.addText(1, "TOTAL 10,00");
        printer.addBarCode(2, 2, 80, "123456");
        printer.addQrCode(1, 200, 200, "https://example.com");
        printer.addBitmap(0, Bitmap.createBitmap(10, 20, Bitmap.Config.ARGB_8888));
        printer.addImage(2, png.toByteArray());
        printer.startPrint(listener);

        assertEquals(Arrays.asList("finish"), events);
        // Alignment 0 is left, 1 is centre and 2 is right. Each bitmap or decoded PNG image is
        // followed by an empty line.
        assertEquals(Arrays.asList("center TOTAL 10,00", "right [barcode 123456]", "center [qr https://example.com]",
                "left [bitmap 10x20]", "", "right [bitmap 8x4]", ""), device.paper);

        long printed = device.printedLength;
        SunmiPrinter.getInstance().printText("plain\n");
        printer.startPrint(listener);
        // The direct printText and the following startPrint, with nothing queued, add 24 to the
        // printed length between them.
        assertEquals(printed + 24, device.printedLength);
    }

    @Test
    public void failedPrintStatusAndGrayLevels() throws Exception {
        device.state = 4;
        printer.addText(0, "lost");
        printer.startPrint(listener);
        // State 4 fails the print with error 15, which getStatus also returns. State 505 gives
        // 1000 and state 1 gives 0.
        assertEquals(Arrays.asList("error 15"), events);
        assertEquals(15, printer.getStatus());
        device.state = 505;
        assertEquals(1000, printer.getStatus());
        device.state = 1;
        assertEquals(0, printer.getStatus());

        printer.setPrnGray(2);
        // Gray level 2 sets the kernel to 85, and level 0 sets it to 130.
        assertEquals(85, SunmiPayKernel.getInstance().mPrinterOptV2.grayLevel);
        printer.setPrnGray(0);
        assertEquals(130, SunmiPayKernel.getInstance().mPrinterOptV2.grayLevel);
    }

    @Test
    public void printedPixelsAreARunningTotalKeptInBobina() throws Exception {
        USystemStatistics statistics = USystemStatistics.Stub.asInterface(service.getSystemStatistics());
        printer.addBitmap(0, Bitmap.createBitmap(10, 100, Bitmap.Config.ARGB_8888));
        printer.startPrint(listener);
        long printed = device.printedLength;
        assertEquals(printed, statistics.getPrintedPixels());
        device.printedLength += 50;
        assertEquals(printed + 50, statistics.getPrintedPixels());
        device.printedLength = 0;
        assertEquals(printed + 50, statistics.getPrintedPixels());
        // The statistic adds only the counter's growth since its last read. That is +50, then
        // nothing when the counter falls to 0, then +30 as it climbs to 30, for printed + 80.
        device.printedLength = 30;
        assertEquals(printed + 80, statistics.getPrintedPixels());
        device.state = 505;
        // While the printer is in state 505 the statistic reads -1.
        assertEquals(-1, statistics.getPrintedPixels());
        device.state = 1;

        Constructor<SystemStatistics> restarted = SystemStatistics.class.getDeclaredConstructor(Context.class);
        restarted.setAccessible(true);
        device.printedLength = 40;
        // A newly built instance carries on from the stored total and the last counter value. A
        // counter of 40 therefore adds 40 - 30 = 10, giving printed + 90.
        assertEquals(printed + 90, restarted.newInstance(RuntimeEnvironment.getApplication()).getPrintedPixels());
    }
}
