// Stand-in for the Sunmi printer library, the terminal's printer client, which no registry serves.
package com.sunmi.peripheral.printer;

public class InnerPrinterException extends Exception {
}
