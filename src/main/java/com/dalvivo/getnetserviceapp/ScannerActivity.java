/*
 * Launches a barcode or QR scan through the ZXing integrator and reports the outcome as one
 * "scanner_action" broadcast. onCreate records the start time and an optional timeout, and
 * onActivityResult uses them to tell a timeout from a cancel before finishing.
 */
package com.dalvivo.getnetserviceapp;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

public class ScannerActivity extends AppCompatActivity implements ScanCode {
    private final String TAG = "ScannerActivity";

    private int timeout;
    private long time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scanner_activity);

        timeout = -1;
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            // Bundle.getInt returns 0 when the key is absent, so extras without "timeout" give 0,
            // not -1.
            timeout = bundle.getInt("timeout");
        }
        // Taken before the camera opens, so the elapsed time covers the whole scan session.
        time = System.currentTimeMillis();
        openCamera(timeout);
    }

    private void openCamera(int timeout) {

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setDesiredBarcodeFormats("CODE_128", "", "", "", "", "CODE_39", "QR_CODE");
        integrator.setBeepEnabled(false);
        integrator.setCameraId(UDeviceServiceBind.cameraId);
        if (timeout != -1) {
            integrator.setTimeout(timeout);
        }
        integrator.initiateScan();

    }

    private void sendResponse(String resp, int error) {

        Intent intent = new Intent();
        intent.setAction("scanner_action");
        intent.putExtra("resp", resp);
        intent.putExtra("error", error);

        sendBroadcast(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d(TAG, String.format("onActivityResult: [%d]", resultCode));
        // Only RESULT_OK is parsed. A null parse result means the request code wasn't the
        // integrator's; in that case no broadcast is sent, but the activity still finishes.
        if (resultCode == RESULT_OK) {
            IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            if (result != null) {
                if (result.getContents() == null) {
                    sendResponse("", SCAN_ERROR);
                } else {
                    sendResponse(result.getContents(), SCAN_SUCCESS);
                }
            }
        } else {
            long elapsed = System.currentTimeMillis() - time;
            // Example: with a timeout of 5000, backing out after 3200 ms gives SCAN_CANCEL, and
            // after 5100 ms gives SCAN_TIMEOUT. With a timeout of -1, every non-OK result is a
            // cancel.
            if (timeout != -1 && elapsed >= timeout) {
                sendResponse("", SCAN_TIMEOUT);
            } else {
                sendResponse("", SCAN_CANCEL);
            }
        }

        finish();
    }
}
