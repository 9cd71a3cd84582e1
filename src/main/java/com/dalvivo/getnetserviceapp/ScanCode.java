/*
 * Result codes sent in the "error" extra of scanner result broadcasts.
 */
package com.dalvivo.getnetserviceapp;

public interface ScanCode {
    int SCAN_SUCCESS = 0;
    int SCAN_TIMEOUT = 1;
    int SCAN_CANCEL = 2;
    int SCAN_ERROR = 3;
}
