/*
 * Numeric error codes for MIFARE operations, numbered 1 to 3.
 */
package com.dalvivo.getnetserviceapp.impl;

public interface MifareError {
    public static final int NOT_AUTHENTICATED = 1;
    public static final int INVALID_BLOCK_FORMAT = 2;
    public static final int DETECT_TIMEOUT = 3;
}
