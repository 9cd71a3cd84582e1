/*
 * Implements the UScanner binder interface by launching ScannerActivity and waiting for its answer
 * as a broadcast with the action scanner_action. startScan stores the listener, registers a
 * ScannerReceiver for that action and starts the activity with the caller's bundle as extras. When
 * the broadcast arrives, the receiver reads the resp and error extras, calls the matching listener
 * method and unregisters itself. startScan and the receiver share the listener and receiver
 * fields, so each new scan replaces both.
 */
package com.dalvivo.getnetserviceapp.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.dalvivo.getnetserviceapp.ScanCode;
import com.dalvivo.getnetserviceapp.ScannerActivity;
import com.dalvivo.sdkgetnetinterfaces.scanner.OnScanListener;
import com.dalvivo.sdkgetnetinterfaces.scanner.UScanner;

public class Scanner extends UScanner.Stub implements ScanCode{
    private Context context;
    private ScannerReceiver receiver;
    private OnScanListener listener;

    public Scanner(Context context) {
        this.context = context;
    }

    @Override
    public void startScan(Bundle bundle, OnScanListener listener) throws RemoteException {
        this.listener = listener;
        IntentFilter filter = new IntentFilter();
        filter.addAction("scanner_action");
        // A scan still waiting for its result is replaced, so only the latest one is answered.
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
        receiver = new ScannerReceiver();
        // From Android 13, a dynamically registered receiver must declare whether it is exported.
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver,filter,Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver,filter);
        }

        Intent intent = new Intent(context, ScannerActivity.class);
        intent.putExtras(bundle);
        // NEW_TASK is required when an activity is started from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

    }

    /**
     * Does nothing: it neither unregisters the receiver nor contacts the activity.
     */
    @Override
    public void stopScan() throws RemoteException {

    }

    class ScannerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // error selects the listener call. A value that matches none of SCAN_SUCCESS,
            // SCAN_TIMEOUT, SCAN_CANCEL or SCAN_ERROR, or a null listener, produces no callback,
            // though the receiver is still unregistered below.
            Bundle bundle = intent.getExtras();
            String value = bundle.getString("resp");
            int error = bundle.getInt("error");
            try {
                if (listener != null) {
                    switch (error) {
                        case SCAN_SUCCESS:
                            listener.onSuccess(value);
                            break;
                        case SCAN_TIMEOUT:
                            listener.onTimeout();
                            break;
                        case SCAN_CANCEL:
                            listener.onCancel();
                            break;
                        // Passes the error code itself, which here equals SCAN_ERROR.
                        case SCAN_ERROR:
                            listener.onError(error);
                            break;
                    }
                }
            } catch (RemoteException e) {
                Log.d("Scanner","erro ao realizar chamada de callback");
                e.printStackTrace();
            }

            // Unregistering after the first result gives one delivery per scan.
            if (receiver != null) {
                context.unregisterReceiver(receiver);
                receiver = null;
            }
        }
    }
}
