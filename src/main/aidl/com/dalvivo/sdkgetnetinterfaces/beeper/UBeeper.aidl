package com.dalvivo.sdkgetnetinterfaces.beeper;

interface UBeeper {
    int startBeep(long duration);
}
