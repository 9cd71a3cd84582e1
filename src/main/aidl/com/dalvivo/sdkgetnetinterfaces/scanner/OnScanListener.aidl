package com.dalvivo.sdkgetnetinterfaces.scanner;

interface OnScanListener {
    void onSuccess(String code);
    void onError(int error);
    void onTimeout();
    void onCancel();
}
