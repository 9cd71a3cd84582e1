package com.dalvivo.sdkgetnetinterfaces.magreader;

import com.dalvivo.sdkgetnetinterfaces.magreader.OnSwipeListener;

interface UMagReader {
    void enableTrack(int track);
    void disableTrack(int track);
    void searchCard(int timeout, OnSwipeListener listener);
    void stopSearch();
}
