package com.dalvivo.sdkgetnetinterfaces.led;

interface ULed {
    void turnOn(int color);
    void turnOff(int color);
}
