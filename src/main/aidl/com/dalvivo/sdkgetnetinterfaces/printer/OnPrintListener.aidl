package com.dalvivo.sdkgetnetinterfaces.printer;

interface OnPrintListener {
    void onFinish();
    void onError(int error);
}
