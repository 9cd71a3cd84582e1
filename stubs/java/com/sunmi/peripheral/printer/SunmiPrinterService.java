// Stand-in for the terminal's printer, a device behind the Sunmi printer library, which no registry
// serves. It prints text lines onto its paper, each led by its alignment: the text, "[barcode DATA]",
// "[qr DATA]" or "[bitmap WxH]"; a fed line stays empty. In buffer mode the lines wait for the
// commit. It answers through the callbacks at once, on the calling thread.
package com.sunmi.peripheral.printer;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.RemoteException;

import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.Encoder;

import java.util.ArrayList;
import java.util.List;

public class SunmiPrinterService {
    private static final String[] ALIGNMENTS = {"left", "center", "right"};

    /** The state updatePrinterState reports: 1 ready, 4 out of paper, 505 no printer, and so on. */
    public int state = 1;
    /** What came out of the printer, a line each. */
    public final List<String> paper = new ArrayList<>();
    /** The length printed so far, in dots: a line of text is as high as its font. */
    public long printedLength;

    private final List<String> buffer = new ArrayList<>();
    private boolean buffering;
    private long bufferedLength;
    private final StringBuilder text = new StringBuilder();
    private int alignment;
    private float fontSize = 24;

    public void enterPrinterBuffer(boolean clean) throws RemoteException {
        if (clean) {
            buffer.clear();
            bufferedLength = 0;
        }
        buffering = true;
    }

    public void exitPrinterBuffer(boolean commit) throws RemoteException {
        exitPrinterBufferWithCallback(commit, null);
    }

    /** Prints the buffered lines when committing and the printer is ready; drops them otherwise. */
    public void exitPrinterBufferWithCallback(boolean commit, InnerResultCallback callback) throws RemoteException {
        boolean printed = commit && state == 1;
        if (printed) {
            paper.addAll(buffer);
            printedLength += bufferedLength;
        }
        buffer.clear();
        bufferedLength = 0;
        buffering = false;
        if (commit && callback != null) {
            callback.onRunResult(printed);
            callback.onPrintResult(printed ? 0 : 1, printed ? "printed" : "printer not ready: " + state);
        }
    }

    public int updatePrinterState() throws RemoteException {
        return state;
    }

    public String getPrinterSerialNo() throws RemoteException {
        return Build.SERIAL;
    }

    public String getPrinterModal() throws RemoteException {
        return Build.MODEL;
    }

    public String getPrinterVersion() throws RemoteException {
        return Build.VERSION.INCREMENTAL;
    }

    /** 1: 58 mm paper. */
    public int getPrinterPaper() throws RemoteException {
        return 1;
    }

    public void getPrinterFactory(InnerResultCallback callback) throws RemoteException {
        callback.onReturnString(Build.MANUFACTURER);
    }

    /** A missing printer (state 505) has no length to tell. */
    public void getPrintedLength(InnerResultCallback callback) throws RemoteException {
        if (state == 505) {
            callback.onRaiseException(state, "printer does not exist");
        } else {
            callback.onReturnString(String.valueOf(printedLength));
        }
    }

    public void setAlignment(int alignment, InnerResultCallback callback) throws RemoteException {
        this.alignment = alignment;
    }

    public void setFontSize(float fontSize, InnerResultCallback callback) throws RemoteException {
        this.fontSize = fontSize;
    }

    /** Bold, underline and the like change how text looks, not which text is printed. */
    public void setPrinterStyle(int key, int value) throws RemoteException {
    }

    /** Prints text up to each newline as a line; the rest waits for more text. */
    public void printText(String text, InnerResultCallback callback) throws RemoteException {
        this.text.append(text);
        int newline;
        while ((newline = this.text.indexOf("\n")) >= 0) {
            print(this.text.substring(0, newline), (long) fontSize);
            this.text.delete(0, newline + 1);
        }
    }

    public void printTextWithFont(String text, String typeface, float fontSize, InnerResultCallback callback)
            throws RemoteException {
        this.fontSize = fontSize;
        printText(text, callback);
    }

    /** Raw bytes print as the characters they are. */
    public void sendRAWData(byte[] data, InnerResultCallback callback) throws RemoteException {
        printText(new String(data), callback);
    }

    public void lineWrap(int lines, InnerResultCallback callback) throws RemoteException {
        for (int i = 0; i < lines; i++) {
            printText("\n", callback);
        }
    }

    /** One line: each text padded to its column's width, on the column's side. */
    public void printColumnsString(String[] texts, int[] widths, int[] aligns, InnerResultCallback callback)
            throws RemoteException {
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < texts.length; i++) {
            int pad = Math.max(widths[i] - texts[i].length(), 0);
            int left = aligns[i] == 1 ? pad / 2 : aligns[i] == 2 ? pad : 0;
            line.append(" ".repeat(left)).append(texts[i]).append(" ".repeat(pad - left));
        }
        printText(line + "\n", callback);
    }

    public void printBarCode(String data, int symbology, int height, int width, int textPosition,
                             InnerResultCallback callback) throws RemoteException {
        print("[barcode " + data + "]", height);
    }

    /** errorLevel: 0 to 3 for L, M, Q and H; the code is as high as its modules. */
    public void printQRCode(String data, int moduleSize, int errorLevel, InnerResultCallback callback)
            throws RemoteException {
        try {
            int modules = Encoder.encode(data, ErrorCorrectionLevel.values()[errorLevel]).getMatrix().getHeight();
            print("[qr " + data + "]", (long) modules * moduleSize);
        } catch (WriterException e) {
            callback.onRaiseException(-1, e.getMessage());
        }
    }

    public void printBitmap(Bitmap bitmap, InnerResultCallback callback) throws RemoteException {
        print("[bitmap " + bitmap.getWidth() + "x" + bitmap.getHeight() + "]", bitmap.getHeight());
    }

    private void print(String content, long height) {
        String line = content.isEmpty() ? "" : ALIGNMENTS[alignment] + " " + content;
        if (buffering) {
            buffer.add(line);
            bufferedLength += height;
        } else if (state == 1) {
            paper.add(line);
            printedLength += height;
        }
    }
}
