/*
 * Implements the UPrinter binder interface on top of the SunmiPrinter singleton and the kernel's
 * mPrinterOptV2. Construction sets the gray level to 130 and initializes the printer. Text, images
 * and codes are then handed to SunmiPrinter one call at a time, and each text call uses the
 * current fontFormat. startPrint calls printBuffer with a callback that reports the outcome to the
 * caller's OnPrintListener and reinitializes the printer after every outcome, so the next job
 * starts from a fresh init.
 */
package com.dalvivo.getnetserviceapp.impl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.RemoteException;
import android.util.Log;

import com.dalvivo.getnetserviceapp.SunmiPrinter;
import com.dalvivo.sdkgetnetinterfaces.printer.OnPrintListener;
import com.dalvivo.sdkgetnetinterfaces.printer.UPrinter;
import com.sunmi.peripheral.printer.InnerResultCallback;

import sunmi.paylib.SunmiPayKernel;

public class Printer extends UPrinter.Stub {

    private String tag = "Printer";
    private SunmiPrinter printer = SunmiPrinter.getInstance();
    private int fontFormat = 11;

    public Printer() {
        try {
            SunmiPayKernel.getInstance().mPrinterOptV2.setGrayLevel(130);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        restartPrinter();
    }

    /**
     * Passed to initPrinter. All four handlers are empty, so the results of initialization are
     * ignored.
     */
    private SunmiPrinter.ICallback callback = new SunmiPrinter.ICallback() {
        @Override
        public void onPrintResult(int code, String msg) {
        }

        @Override
        public void onRaiseException(int code, String msg) {
        }

        @Override
        public void onRunResult(boolean isSuccess) {
        }

        @Override
        public void onReturnString(String value) {
        }
    };

    /**
     * Also called from the constructor and after every startPrint outcome. A RemoteException is
     * printed and not rethrown.
     */
    public void restartPrinter() {
        try {
            printer.initPrinter(callback);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the raw printer status translated by convertError; for example, raw 4 becomes 15.
     */
    @Override
    public int getStatus() throws RemoteException {
        int status = printer.getStatus();
        Log.d(tag,String.format("Status=[%d]",status));
        return convertError(status);
    }

    /**
     * Levels 1 to 4 map to 70, 85, 100 and 115. Any other level, including 0 and 5, maps to 130,
     * the same value the constructor sets. The kernel's return value is only logged.
     */
    @Override
    public void setPrnGray(int level) throws RemoteException {
        Log.d(tag,String.format("gray: level=[%d]",level));
        int realLevel;
        switch (level) {
            case 1:
                realLevel = 70;
                break;
            case 2:
                realLevel = 85;
                break;
            case 3:
                realLevel = 100;
                break;
            case 4:
                realLevel = 115;
                break;
            default:
                realLevel  = 130;
                break;
        }
        try {
            int ret = SunmiPayKernel.getInstance().mPrinterOptV2.setGrayLevel(realLevel);
            Log.d(tag,String.format("setGrayLevel ret [%d]",ret));
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void addText(int align, String text) throws RemoteException {
        Log.d(tag,String.format("addText: align=[%d], text=[%s]",align,text));
        // The newline makes each addText call start its own line.
        // Uses the current fontFormat, which starts at 11. defineFontFormat changes it for later
        // calls only.
        printer.printText(text + "\n", align, fontFormat);

    }

    @Override
    public void addBmpImage(int align, byte[] bytes) throws RemoteException {
        addImage(align, bytes);
    }

    /**
     * Decodes the whole byte array with BitmapFactory and prints the result through addBitmap.
     * addBmpImage takes this same path.
     */
    @Override
    public void addImage(int align, byte[] imageData) throws RemoteException {
        Log.d(tag,String.format("addImage: align=[%d]",align));
        addBitmap(align, BitmapFactory.decodeByteArray(imageData, 0, imageData.length));
    }

    @Override
    public void addBitmap(int align, Bitmap bitmap) throws RemoteException {
        Log.d(tag,String.format("addBitmap: align=[%d]",align));
        printer.printBitmap(align, bitmap);
    }

    /**
     * Only text, height and align come from the caller. width appears in the log but is not passed
     * on, and the other three printBarCode arguments are fixed.
     */
    @Override
    public void addBarCode(int align, int width, int height, String text) throws RemoteException {
        Log.d(tag,String.format("addBarCode: align=[%d], height=[%d], width=[%d], text=[%s]",align,height,width,text));
        printer.printBarCode(text,8,height,2,
                0, align);
    }

    /**
     * Only text and align reach printQr. height and width are ignored, and the other two arguments
     * are fixed.
     */
    @Override
    public void addQrCode(int align, int height, int width, String text) throws RemoteException {
        Log.d(tag,String.format("addQrCode: align[%d], height=[%d], text=[%s]",align,height,text));
        printer.printQr(text,8,
                1, align);
    }

    /**
     * The value is stored without validation and passed to printText as is.
     */
    @Override
    public void defineFontFormat(int fontFormat) throws RemoteException {
        Log.d(tag,String.format("defineFontFormat: fontFormat[%d]",fontFormat));
        this.fontFormat = fontFormat;
    }

    @Override
    public void startPrint(OnPrintListener printListener) throws RemoteException {
        Log.d(tag,"startPrint");

        // Every handler ends by calling restartPrinter, so the printer is reinitialized whatever
        // the outcome.
        InnerResultCallback innerResultCallback = new InnerResultCallback() {
            @Override
            public void onRunResult(boolean isSuccess) throws RemoteException {
                restartPrinter();
            }

            @Override
            public void onReturnString(String result) throws RemoteException {
                restartPrinter();
            }

            // Reports the current printer status, converted, rather than the code passed in.
            @Override
            public void onRaiseException(int code, String msg) throws RemoteException {
                int status = printer.getStatus();
                printListener.onError(convertError(status));
                restartPrinter();
            }

            @Override
            public void onPrintResult(int code, String msg) throws RemoteException {
                Log.d(tag,String.format("onPrintResult: i=[%d], s=[%s]",code,msg));
                // Code 0 means success and calls onFinish. Any other code queries the printer
                // status and reports it through convertError.
                if (code == 0) {
                    printListener.onFinish();
                } else {
                    int status = printer.getStatus();
                    printListener.onError(convertError(status));
                }
                restartPrinter();
            }
        };

        printer.printBuffer(innerResultCallback);
    }

    /**
     * Maps SunmiPrinter status to interface codes: 0, 1 and 2 pass through unchanged, 5 becomes 3,
     * 6 becomes 10, 4 becomes 15, and any other value becomes 1000.
     */
    private int convertError(int error) {
        int code;
        switch (error) {
            case 0:
                code = 0;
                break;
            case 1:
                code = 1;
                break;
            case 2:
                code = 2;
                break;
            case 5:
                code = 3;
                break;
            case 6:
                code = 10;
                break;
            case 4:
                code = 15;
                break;
            default:
                code = 1000;
                break;

        }
        return code;
    }
}
