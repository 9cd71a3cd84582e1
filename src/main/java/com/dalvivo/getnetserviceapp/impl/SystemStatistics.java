package com.dalvivo.getnetserviceapp.impl;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.dalvivo.getnetserviceapp.SunmiPrinter;
import com.dalvivo.getnetserviceapp.utils.Util;
import com.dalvivo.sdkgetnetinterfaces.systemstatistics.USystemStatistics;
import com.sunmi.peripheral.printer.InnerResultCallback;

public class SystemStatistics extends USystemStatistics.Stub {

    private static final String TAG = "SystemStatistics";
    private Context context;
    private long lastAmount=0L, currAmount;

    private static volatile SystemStatistics INSTANCE = null;

    private SystemStatistics(Context ctx) {
        context = ctx;
        lastAmount = ctx.getSharedPreferences(TAG, Context.MODE_PRIVATE).getLong("lastAmount", 0L);
    }

    public static SystemStatistics getInstance(Context ctx){
        Log.d(TAG,"instance");
        if (INSTANCE == null) {
            synchronized (SystemStatistics.class) {
                if (INSTANCE == null) INSTANCE = new SystemStatistics(ctx);
            }
        }

        return INSTANCE;
    }

    @Override
    public long getPrintedPixels() throws RemoteException {


        return getPrintedLength();
    }

    /**
     * Blocks the calling thread until the printer callback reports a length, then returns a
     * running total kept in the file across calls. A printer error gives -1.
     */
    private synchronized long getPrintedLength() throws RemoteException {

        // One-element array so the anonymous callback can write the result; -1 means no value
        // reported yet and -2 a printer error. Both sides use it under its own lock.
        final long length[] = {-1};
        SunmiPrinter.getInstance().getPrinterService().getPrintedLength(new InnerResultCallback() {
            @Override
            public void onRunResult(boolean success) throws RemoteException {
            }

            @Override
            public void onReturnString(String value) throws RemoteException {
                synchronized (length){
                    length[0] = Integer.parseInt(value);
                }
            }

            @Override
            public void onRaiseException(int code, String msg) throws RemoteException {
                synchronized (length){
                    length[0] = -2;
                }
            }

            @Override
            public void onPrintResult(int code, String msg) throws RemoteException {
            }
        });

        // wait until the printer reports the printed length or an error
        synchronized (length){
            while(length[0]==-1) try {length.wait(50);} catch (Exception e){}
        }
        if(length[0]<0L) return -1;

        currAmount = length[0];
        // A reading below the baseline means the printer counts from zero again, so the baseline
        // is reset. The baseline is kept in the preferences, so a restarted service adds only
        // what was printed since the last reading.
        if(currAmount<lastAmount) lastAmount=0;
        length[0] -= lastAmount;
        lastAmount = currAmount;
        context.getSharedPreferences(TAG, Context.MODE_PRIVATE).edit().putLong("lastAmount", lastAmount).commit();
        Log.d(TAG,String.format("paper lenght=[%d] cm",length[0]));
        // Example: stored total 500, reading moved from 120 to 150, so 530 is returned and saved.
        length[0] = getLast() + length[0];
        saveLast(length[0]);
        Log.d(TAG,String.format("returned=[%d] cm",length[0]));

        return length[0];
    }

    private long getLast(){
        // An empty file and unparsable content both count as zero.
        String content = Util.readFile(context,"bobina.txt").trim();
        if(content.isEmpty()) content="0";
        long ret = 0L;
        try {
            ret = Long.parseLong(content);
        }catch (NumberFormatException e){
            e.printStackTrace();
        }
        return ret;
    }

    private void saveLast(long value){
        Util.writeFile(context,"bobina.txt",value+"");
    }

}
