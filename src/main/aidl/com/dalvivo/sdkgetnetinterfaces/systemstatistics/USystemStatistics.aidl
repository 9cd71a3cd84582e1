package com.dalvivo.sdkgetnetinterfaces.systemstatistics;

interface USystemStatistics {
    long getPrintedPixels();
}
