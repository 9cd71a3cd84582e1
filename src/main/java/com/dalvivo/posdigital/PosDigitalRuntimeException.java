package com.dalvivo.posdigital;

/**
 * Thrown by {@link PosDigital} when the hardware service can't be reached.
 */
public class PosDigitalRuntimeException extends RuntimeException {
    public PosDigitalRuntimeException(String message) {
        super(message);
    }
}
