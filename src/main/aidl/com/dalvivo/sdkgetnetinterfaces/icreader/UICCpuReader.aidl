package com.dalvivo.sdkgetnetinterfaces.icreader;

import com.dalvivo.sdkgetnetinterfaces.icreader.OnInsertListener;

interface UICCpuReader {
    void searchCard(OnInsertListener listener);
    void stopSearch();
}
