// Stand-in for the Sunmi printer library, the terminal's printer client, which no registry serves.
package com.sunmi.peripheral.printer;

import android.os.RemoteException;

/**
 * Hears the outcome of a printer call.
 */
public interface InnerResultCallback {
    void onRunResult(boolean isSuccess) throws RemoteException;

    void onReturnString(String result) throws RemoteException;

    void onRaiseException(int code, String msg) throws RemoteException;

    void onPrintResult(int code, String msg) throws RemoteException;
}
