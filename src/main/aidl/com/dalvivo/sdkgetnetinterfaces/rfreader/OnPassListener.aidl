package com.dalvivo.sdkgetnetinterfaces.rfreader;

interface OnPassListener {
    void onCardPass(int cardType);
    void onFail(int error);
}
