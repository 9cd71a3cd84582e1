package com.dalvivo.sdkgetnetinterfaces.magreader;

import android.os.Bundle;

interface OnSwipeListener {
    /** track: TRACK1, TRACK2, TRACK3 (the enabled ones), PAN, EXPIRED_DATE, SERVICE_CODE */
    void onSuccess(in Bundle track);
    void onError(int error);
    void onTimeout();
}
