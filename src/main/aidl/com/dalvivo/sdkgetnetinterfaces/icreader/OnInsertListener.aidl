package com.dalvivo.sdkgetnetinterfaces.icreader;

interface OnInsertListener {
    void onCardInsert();
    void onFail(int error);
}
