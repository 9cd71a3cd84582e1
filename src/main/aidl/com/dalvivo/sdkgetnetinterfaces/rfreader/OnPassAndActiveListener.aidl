package com.dalvivo.sdkgetnetinterfaces.rfreader;

interface OnPassAndActiveListener {
    void onActivate(in byte[] uid);
    void onFail(int error);
}
