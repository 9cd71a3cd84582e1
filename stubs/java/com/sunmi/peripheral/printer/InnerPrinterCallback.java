// Stand-in for the Sunmi printer library, the terminal's printer client, which no registry serves.
package com.sunmi.peripheral.printer;

/**
 * Hears when the printer service is connected and disconnected.
 */
public abstract class InnerPrinterCallback {
    protected abstract void onConnected(SunmiPrinterService service);

    protected abstract void onDisconnected();
}
