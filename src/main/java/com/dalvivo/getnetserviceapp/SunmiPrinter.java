/*
 * Wraps the bound printer service in a process-wide singleton that binds, checks and unbinds it,
 * and offers text, barcode, QR, table and bitmap printing plus status queries. The service
 * reference is set by the connection callback after open and cleared on disconnect or close. Most
 * calls dereference it without a null check, so they must come after onConnected. Results sent to
 * the shared result callback are forwarded to the ICallback stored by initPrinter. Buffered
 * printing runs initPrinter or startBuffer, then the print calls, then finishPrinter or
 * printBuffer.
 */
package com.dalvivo.getnetserviceapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.RemoteException;
import android.util.Log;

import com.sunmi.peripheral.printer.InnerPrinterCallback;
import com.sunmi.peripheral.printer.InnerPrinterException;
import com.sunmi.peripheral.printer.InnerPrinterManager;
import com.sunmi.peripheral.printer.InnerResultCallback;
import com.sunmi.peripheral.printer.SunmiPrinterService;

import java.util.IllegalFormatException;
import java.util.Locale;

@SuppressWarnings("unused")
public class SunmiPrinter {

    /**
     * Set only by the connection callback and cleared by onDisconnected and close; it stays null
     * until binding completes.
     */
    private SunmiPrinterService mSunmiPrinterService;
    /**
     * Receives the results forwarded by mInnerResultCallback. It is replaced on each initPrinter
     * call and is null by default, in which case results are only logged.
     */
    public ICallback halPrinterCallback;

    private SunmiPrinter() {
    }

    /**
     * volatile, so the double-checked lock in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile SunmiPrinter INSTANCE;

    public static SunmiPrinter getInstance() {
        if (INSTANCE == null) {
            synchronized (SunmiPrinter.class) {
                if (INSTANCE == null) {
                    INSTANCE = new SunmiPrinter();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Get Sunmi printer service
     */
    public SunmiPrinterService getPrinterService() {
        return mSunmiPrinterService;
    }

    /**
     * Callback for the service connection
     */
    private InnerPrinterCallback mInnerPrinterCallback = new InnerPrinterCallback() {
        @Override
        protected void onConnected(SunmiPrinterService service) {
            mSunmiPrinterService = service;
            PrinterLog.show("mInnerPrinterCallback - onConnected");


        }

        @Override
        protected void onDisconnected() {
            mSunmiPrinterService = null;
            PrinterLog.show("mInnerPrinterCallback - onDisconnected");
        }
    };

    /**
     * Shared result sink for finishPrinter(false), printBarCode and printQr. Each event is logged
     * and then passed to halPrinterCallback when one is set.
     */
    private InnerResultCallback mInnerResultCallback = new InnerResultCallback() {
        @Override
        public void onRunResult(boolean isSuccess) {
            PrinterLog.show("innerResultCallbcak - onRunResult - %s", (isSuccess ? "Success" : "Fail"));
            if (halPrinterCallback != null) {
                halPrinterCallback.onRunResult(isSuccess);
            }
        }

        @Override
        public void onReturnString(String result) {
            PrinterLog.show("mInnerResultCallback - onReturnString - %s", result);
            if (halPrinterCallback != null) {
                halPrinterCallback.onReturnString(result);
            }
        }

        @Override
        public void onRaiseException(int code, String msg) {
            PrinterLog.show("mInnerResultCallback - onRaiseException - %s - %d", msg, code);
            if (halPrinterCallback != null) {
                halPrinterCallback.onRaiseException(code, msg);
            }
        }

        @Override
        public void onPrintResult(int code, String msg) {
            PrinterLog.show("mInnerResultCallback - onPrintResult - %s - %d", msg, code);
            if (halPrinterCallback != null) {
                halPrinterCallback.onPrintResult(code, msg);
            }
        }
    };

    /**
     * Bind the printer service
     *
     * @throws InnerPrinterException
     */
    public boolean open(Context ctx) throws InnerPrinterException {
        // Returns true without rebinding when a service is already held. After a successful bind
        // the service is still null until onConnected runs, so true here doesn't mean printing
        // calls are ready.
        if (mSunmiPrinterService != null) {
            return true;
        }
        boolean ret = InnerPrinterManager.getInstance().bindService(ctx,
                mInnerPrinterCallback);
        PrinterLog.show("</open - %s>", ret ? "Success" : "Fail");
        return ret;
    }

    /**
     * Unbind the printer service
     *
     * @throws InnerPrinterException
     */
    public void close(Context ctx) throws InnerPrinterException {
        PrinterLog.show("</close>");
        InnerPrinterManager.getInstance().unBindService(ctx,
                mInnerPrinterCallback);
        // Cleared right away rather than waiting for onDisconnected, so the next open binds again.
        mSunmiPrinterService = null;
    }

    /**
     * Check if a printer is available
     *
     * @throws InnerPrinterException
     */
    public boolean check() throws InnerPrinterException {
        // Passes the current reference, which is null before connection and after close.
        return InnerPrinterManager.getInstance().hasPrinter(
                mSunmiPrinterService);
    }

    /******************************************************************************************************/
    /********************************************* Basic Setting *********************************************/
    /******************************************************************************************************/

    /**
     * Initialize the printer and enter buffer mode
     *
     * @throws RemoteException
     */
    public void initPrinter(ICallback callback) throws RemoteException {
        PrinterLog.show("</initPrinter>");
        // Stored before entering buffer mode, so the results of a later finishPrinter(false) reach
        // this callback.
        this.halPrinterCallback = callback;
        // Commands issued after this point are held in the service's buffer until finishPrinter or
        // printBuffer exits it.
        mSunmiPrinterService.enterPrinterBuffer(true);
    }

    /**
     * Place the print request
     *
     * @throws RemoteException
     */
    public void finishPrinter(boolean buffer) throws RemoteException {
        PrinterLog.show("</finishPrinter: isError=%s>", buffer ? "TRUE" : "FALSE");
        // true exits the buffer without a result callback, so halPrinterCallback hears nothing.
        // false exits through mInnerResultCallback, which forwards the outcome.
        if (buffer) {
            mSunmiPrinterService.exitPrinterBuffer(true);
        } else {
            mSunmiPrinterService.exitPrinterBufferWithCallback(true, mInnerResultCallback);
        }
    }

    /**
     * Same buffer entry as initPrinter, but leaves halPrinterCallback as it is.
     */
    public void startBuffer() throws RemoteException {
        mSunmiPrinterService.enterPrinterBuffer(true);
    }

    /**
     * Results go to the caller's callback instead of mInnerResultCallback, so halPrinterCallback
     * is not notified.
     */
    public void printBuffer(InnerResultCallback innerResultCallback)  throws RemoteException {
        mSunmiPrinterService.exitPrinterBufferWithCallback(true, innerResultCallback);
    }


    /**
     * Feed the given number of lines.
     *
     * @param lines int
     * @throws RemoteException
     */
    public void lineFeed(int lines) throws RemoteException {
        PrinterLog.show("</lineFeed - lines = [%d]>", lines);
        // With a null callback the service reports no result for the feed.
        mSunmiPrinterService.lineWrap(lines, null);
    }

    /**
     * Printer serial number
     *
     * @throws RemoteException
     */
    public String getPrinterSerialNo() throws RemoteException {
        PrinterLog.show("</getPrinterSerialNo");
        return mSunmiPrinterService.getPrinterSerialNo();
    }

    /**
     * Equipment model
     *
     * @throws RemoteException
     */
    public String getDeviceModel() throws RemoteException {
        PrinterLog.show("</getDeviceModel");
        return mSunmiPrinterService.getPrinterModal();
    }

    /**
     * Printer head firmware
     *
     * @throws RemoteException
     */
    public String getPrinterVersion() throws RemoteException {
        PrinterLog.show("</getPrinterVersion");
        return mSunmiPrinterService.getPrinterVersion();
    }

    /**
     * Printer paper
     *
     * @throws RemoteException
     */
    public String getPrinterPaper() throws RemoteException {
        PrinterLog.show("</getPrinterPaper");
        int paper = mSunmiPrinterService.getPrinterPaper();
        return paper == 1 ? "" : "";
    }

    /**
     * The printer factory
     *
     * @throws RemoteException
     */
    public void getPrinterHead(InnerResultCallback callback) throws RemoteException {
        PrinterLog.show("</getPrinterHead");
        // The factory value is delivered to the caller's callback rather than returned.
        mSunmiPrinterService.getPrinterFactory(callback);


    }

    /**
     * Gets the cumulative distance of the printer.
     *
     * @throws RemoteException
     */
    public void getPrinterDistance(InnerResultCallback callback) throws RemoteException {
        PrinterLog.show("</getPrinterDistance");
        // The length is delivered to the caller's callback rather than returned.
        mSunmiPrinterService.getPrintedLength(callback);
    }

    /******************************************************************************************************/
    /********************************************** Text Print **********************************************/
    /******************************************************************************************************/

    /**
     * Set the alignment.
     *
     * @param align
     * @throws RemoteException
     */
    public void setAlign(int align, InnerResultCallback callback) throws RemoteException {
        PrinterLog.show("</setAlign - Align = [%d]", align);
        mSunmiPrinterService.setAlignment(align, callback);
    }


    /**
     * Normal print
     *
     * @param text
     */
    public void printText(String text) throws RemoteException {
        // Prints with whatever alignment and font size the service currently holds, such as an
        // alignment left behind by printBarCode or printQr.
        PrinterLog.show("</printText - content = [%s]", text);
        mSunmiPrinterService.printText(text, null);
    }

    public void printText(String text, int alignment, int typeface) throws RemoteException {
        PrinterLog.show("</printText - content = [%s]", text);
        // Font size is typeface scaled by 1.2; for example, typeface 20 gives 24.0, the same size
        // restored below.
        float fontSize = (float) (typeface * 1.2);
        // 0: left, 1: center, 2: right, anything else: left
        int align = 0;
        // Values 0 to 2 pass through; any other value leaves align at its initial 0, so 7 prints
        // left-aligned.
        switch (alignment) {
            case 0:
                align = 0;
                break;
            case 1:
                align = 1;
                break;
            case 2:
                align = 2;
                break;
        }

        // Set font size
        mSunmiPrinterService.setAlignment(align, null);
        mSunmiPrinterService.setFontSize(fontSize, null);
        mSunmiPrinterService.printText(text, null);

        // Back to left and to the printer's default size of 24
        mSunmiPrinterService.setAlignment(0, null);
        mSunmiPrinterService.setFontSize(24, null);
    }

    /**
     * Print text with the given size, bold and underline style
     *
     * @return 0 on success, -1 on error
     */
    public int printTextEx(String text, float size, boolean isBold, boolean isUnderLine) {
        PrinterLog.show("</printT extEx - content = [%s]", text);

        // The outer try catches failures of the fallback writes and of printTextWithFont; either
        // one makes the method log the stack trace and return -1.
        try {
            // Style 1002 is set to 1 when bold and to 2 otherwise. If the service rejects the call
            // with a RemoteException, the RAW-data path runs instead.
            try {
                // set text bold
                mSunmiPrinterService.setPrinterStyle(1002,
                        isBold ? 1 : 2);
            } catch (RemoteException e) {

                // not supported in lagacy service, use legacy RAW command instead
                if (isBold) {
                    mSunmiPrinterService.sendRAWData(new byte[]{}, null);
                } else {
                    mSunmiPrinterService.sendRAWData(new byte[]{}, null);
                }
            }
            // Same pattern for style 1003 using isUnderLine. This method resets neither style
            // after printing.
            try {
                // set text bottom underline
                mSunmiPrinterService.setPrinterStyle(1003,
                        isUnderLine ? 1 : 2);
            } catch (RemoteException e) {

                // not supported in lagacy service, use legacy RAW command instead
                if (isUnderLine) {
                    mSunmiPrinterService.sendRAWData(new byte[]{}, null);
                } else {
                    mSunmiPrinterService.sendRAWData(new byte[]{}, null);
                }
            }

            // print text
            mSunmiPrinterService.printTextWithFont(text, null, size, null);
            return 0;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }


    public void printBarCode(String data, int symbology, int height, int width,
                             int textposition, int alignment) throws RemoteException {
        PrinterLog.show("</printBarCode - content = [%s]", data);
        // 0: left, 1: center, 2: right, anything else: left
        mSunmiPrinterService.setAlignment(alignment >= 0 && alignment <= 2 ? alignment : 0, null);
        // Reports through mInnerResultCallback, so the outcome reaches halPrinterCallback when one
        // is set.
        mSunmiPrinterService.printBarCode(data, symbology, height, width,
                textposition, mInnerResultCallback);
    }

    /**
     * @param data
     * @param moduleSize The two-dimensional code block the number of points,
     *                   regulating minimum value is 4, maximum value for 16.
     * @param errorLevel The error correction level: can only be value 0, 1, 2, 3.
     *                   Corresponding to the error correction rate of L (7%), M (15%),
     *                   Q (25%), H (30%)
     * @param alignment  0: left aligned. 1: centered. 2: right aligned.
     * @throws RemoteException
     */
    public void printQr(String data, int moduleSize, int errorLevel, int alignment) throws RemoteException {
        PrinterLog.show("</printQr - content = [%s]", data);

        int align = 0;
        // Same mapping as printText: 0 to 2 are kept, and anything else becomes left-aligned.
        switch (alignment) {
            case 0:
                align = 0;
                break;
            case 1:
                align = 1;
                break;
            case 2:
                align = 2;
                break;
        }

        mSunmiPrinterService.setAlignment(align, null);
        // The alignment set here isn't reset afterwards, so later calls inherit it unless they set
        // their own.
        mSunmiPrinterService.printQRCode(data, moduleSize, errorLevel, mInnerResultCallback);
    }

    /******************************************************************************************************/
    /******************************************* Printing List and DIY Printing
     * ********************************************/
    /******************************************************************************************************/

    /**
     * Print the form data
     *
     * @param texts  Table text data array
     * @param width  The width of each column
     * @param aligns The alignment of each column
     * @throws RemoteException
     */
    public void printTable(String[] texts, int[] width, int[] aligns) throws RemoteException {
        PrinterLog.show("</printTable>");
        // The arrays go straight to the service, and each column's text, width and alignment are
        // matched by index.
        mSunmiPrinterService.printColumnsString(texts, width, aligns, null);
    }

    /**
     * @param alignment 0: left aligned. 1: centered. 2: right aligned.
     * @param bitmap    Bitmap
     * @throws RemoteException
     */
    public void printBitmap(int alignment, Bitmap bitmap) throws RemoteException {
        PrinterLog.show("</printBitmap>");
        final int align;
        switch (alignment) {
            case 0:
                align = 0;
                break;
            case 1:
                align = 1;
                break;
            case 2:
                align = 2;
                break;
            default:
                align = 0;
                break;
        }
        mSunmiPrinterService.setAlignment(align, null);
        mSunmiPrinterService.printBitmap(bitmap, null);
        // Every bitmap is followed by a one-line paper feed after the service call that prints it.
        lineFeed(1);
    }


    /**
     * Maps the service's printer state. 1 (running) becomes 0; other known states keep their
     * number and only change the logged message; unknown values pass through with the default
     * message. A RemoteException yields -1, while an unbound service throws a NullPointerException
     * that isn't caught. Example: out of paper returns 4.
     */
    public int getStatus() {
        int status;
        String msg = "Interface is too low to implement interface";
        try {

            status = mSunmiPrinterService.updatePrinterState();
            switch (status) {
                case 1:
                    // running is reported as 0, other states keep the service's value
                    status = 0;
                    msg = "printer is running";
                    break;
                case 2:
                    msg = "printer found but still initializing";
                    break;
                case 3:
                    msg = "printer hardware interface is abnormal and needs to be reprinted";
                    break;
                case 4:
                    msg = "printer is out of paper";
                    break;
                case 5:
                    msg = "printer is overheating";
                    break;
                case 6:
                    msg = "printer's cover is not closed";
                    break;
                case 7:
                    msg = "printer's cutter is abnormal";
                    break;
                case 8:
                    msg = "printer's cutter is normal";
                    break;
                case 9:
                    msg = "not found black mark paper";
                    break;
                case 505:
                    msg = "printer does not exist";
                    break;

                default:
                    break;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            status = -1;
        }

        PrinterLog.show("</getStatus - Status = [%d] - %s>", status, msg);
        return status;
    }

    /**
     * Receiver for printer results forwarded from mInnerResultCallback, registered through
     * initPrinter.
     */
    public interface ICallback {
        void onRunResult(boolean isSuccess);

        void onReturnString(String value);

        void onRaiseException(int code, String msg);

        void onPrintResult(int code, String mgs);
    }

    private static class PrinterLog {

        private static boolean mDebug = true;
        private static String LOG_TAG = "SUNMI_PRINTER";
        private static StringBuilder logLevel = new StringBuilder();

        // Increase the end of the call to add tab, decrease to remove tab
        static void setLevel(char operator) {
            // '+' appends a tab and '-' removes the first character; any other character does
            // nothing. show never adds this level to its messages.
            if (operator == '+')
                logLevel.append('\t');
            if (operator == '-')
                logLevel.deleteCharAt(0);
        }

        /**
         * Formats with String.format; a pattern that doesn't match its arguments logs the stack
         * trace and drops the message instead of throwing.
         */
        static void show(String msg, Object... args) {
            try {
                String format = String.format(msg, args);
                Log.d(LOG_TAG, format);
            } catch (IllegalFormatException e) {
                e.printStackTrace();
            }
        }

        // debug: hex dump of RAW commands
        private static String bytes2HexStr(byte[] array) {
            StringBuilder builder = new StringBuilder();
            for (byte anArray : array) {
                String str = Integer.toHexString(anArray & 0xFF);
                if (str.length() == 1)
                    builder.append("0");
                builder.append(str);
            }
            return builder.toString().toUpperCase(Locale.getDefault());
        }
    }
}
