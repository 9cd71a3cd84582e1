/*
 * Runs a scan end to end. startScan opens ScannerActivity, which starts the ZXing capture screen
 * for a result, and the outcome returns to the listener through a scanner_action broadcast. The
 * helpers build that screen under Robolectric and deliver a capture result to it, then run the
 * main looper so the broadcast is handled.
 */
package com.dalvivo.getnetserviceapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.dalvivo.sdkgetnetinterfaces.scanner.OnScanListener;
import com.dalvivo.sdkgetnetinterfaces.scanner.UScanner;
import com.google.zxing.client.android.Intents;
import com.journeyapps.barcodescanner.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScannerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();
    private final OnScanListener listener = new OnScanListener.Stub() {
        @Override
        public void onSuccess(String code) {
            events.add("success " + code);
        }

        @Override
        public void onError(int error) {
            events.add("error " + error);
        }

        @Override
        public void onTimeout() {
            events.add("timeout");
        }

        @Override
        public void onCancel() {
            events.add("cancel");
        }
    };
    private UScanner scanner;

    @Before
    public void setUp() throws Exception {
        // The scanner is taken for camera 1, which the capture intent carries as its camera id.
        scanner = UScanner.Stub.asInterface(Launcher.bind(new Intent(app, UDeviceServiceBind.class)).getScanner(1));
    }

    /** Starts a scan and gives the scanner screen that it opens. */
    private ShadowActivity scan(int timeout) throws Exception {
        Bundle bundle = new Bundle();
        bundle.putInt("timeout", timeout);
        scanner.startScan(bundle, listener);
        Intent screen = shadowOf(app).getNextStartedActivity();
        // ScannerActivity is started through the application, so its intent is taken from the
        // app's shadow and the activity is built from that intent.
        return shadowOf(Robolectric.buildActivity(ScannerActivity.class, screen).setup().get());
    }

    /** Delivers what the screen broadcasts. */
    private void finishScan(ShadowActivity screen, int result, Intent data) {
        // Answers the capture request the screen made, as the ZXing activity would when it
        // finishes.
        screen.receiveResult(screen.getNextStartedActivityForResult().intent, result, data);
        // The broadcast that carries the outcome is handled when the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void scannedCodeReachesTheListener() throws Exception {
        // This first scan is left open, and only the second scan's result reaches the listener.
        scan(60000);
        ShadowActivity screen = scan(5000);
        Intent zxing = screen.peekNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), zxing.getComponent().getClassName());
        assertTrue(zxing.getStringExtra(Intents.Scan.FORMATS).contains("QR_CODE"));
        // The capture request lists QR codes among its formats, turns the beep off and passes the
        // 5000 ms timeout.
        assertFalse(zxing.getBooleanExtra(Intents.Scan.BEEP_ENABLED, true));
        assertEquals(5000, zxing.getLongExtra(Intents.Scan.TIMEOUT, 0));
        assertEquals(1, zxing.getIntExtra(Intents.Scan.CAMERA_ID, -1));

        finishScan(screen, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, "7891234567895"));
        assertEquals(Arrays.asList("success 7891234567895"), events);
        // Once a result is delivered, no receiver for scanner_action remains registered.
        assertTrue(shadowOf(app).getRegisteredReceivers().stream()
                .noneMatch(receiver -> receiver.intentFilter.hasAction("scanner_action")));
    }

    @Test
    public void cancelledScanIsACancelOrATimeout() throws Exception {
        // A cancel within the timeout is reported as a cancel.
        finishScan(scan(60000), Activity.RESULT_CANCELED, null);
        ShadowActivity late = scan(1);
        // Waiting past the 1 ms timeout makes the same cancel result arrive as a timeout. Both
        // outcomes are broadcast.
        Thread.sleep(5);
        finishScan(late, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList("cancel", "timeout"), events);
        assertEquals(2, shadowOf(app).getBroadcastIntents().stream()
                .filter(answer -> answer.getAction().equals("scanner_action")).count());
    }
}
