/*
 * Callback that receives card data bytes on success or an integer error code.
 */
package com.dalvivo.getnetserviceapp.impl;

public interface MifareCallback {
    void onSuccess(byte[] data);
    void onError(int code);
}
