package com.dalvivo.sdkgetnetinterfaces.device;

interface DeviceInfo {
    String getAndroidKernelVersion();
    String getAndroidOSVersion();
    String getFirmwareVersion();
    String getHardWareSn();
    String getHardwareVersion();
    String getICCID();
    String getIMEI();
    String getIMSI();
    String getManufacture();
    String getModel();
    String getPsamId();
    String getRomVersion();
    String getSerialNo();
    int describeContents();
}
