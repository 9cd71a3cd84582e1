package com.dalvivo.sdkgetnetinterfaces.printer;

import android.graphics.Bitmap;
import com.dalvivo.sdkgetnetinterfaces.printer.OnPrintListener;

interface UPrinter {
    int getStatus();
    void setPrnGray(int level);
    void defineFontFormat(int fontFormat);
    void addText(int align, String text);
    void addBitmap(int align, in Bitmap bitmap);
    void addImage(int align, in byte[] imageData);
    void addBmpImage(int align, in byte[] bytes);
    void addBarCode(int align, int width, int height, String text);
    void addQrCode(int align, int height, int width, String text);
    void startPrint(OnPrintListener listener);
}
