package com.dalvivo.sdkgetnetinterfaces.rfreader;

parcelable ApduResponse;
