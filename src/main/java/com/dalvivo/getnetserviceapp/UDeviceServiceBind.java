/*
 * Runs a bound Android service whose binder hands out peripheral objects. Most getters build a new
 * binder on each call for the beeper, device manager, ICC reader, LED, magnetic reader, printer,
 * RF reader or scanner, while system statistics come from a getInstance call with the service
 * context. On creation, unless the pay kernel already reports a connection, a background thread
 * connects the pay service, opens the printer, starts a daily reboot schedule and then applies
 * terminal settings. The context field and the static cameraId are shared state: onCreate sets the
 * context before any bind, and getScanner stores its id before building the Scanner.
 */
package com.dalvivo.getnetserviceapp;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;

import br.com.setis.sunmi.ppcomp.SunmiKernel;

import com.dalvivo.getnetserviceapp.impl.Beeper;
import com.dalvivo.getnetserviceapp.impl.DeviceManager;
import com.dalvivo.getnetserviceapp.impl.ICCReader;
import com.dalvivo.getnetserviceapp.impl.Led;
import com.dalvivo.getnetserviceapp.impl.MagReader;
import com.dalvivo.getnetserviceapp.impl.Printer;
import com.dalvivo.getnetserviceapp.impl.RFReader;
import com.dalvivo.getnetserviceapp.impl.Scanner;
import com.dalvivo.getnetserviceapp.impl.SystemStatistics;
import com.dalvivo.sdkgetnetinterfaces.UDeviceService;
import com.sunmi.peripheral.printer.InnerPrinterException;

import sunmi.paylib.SunmiPayKernel;

public class UDeviceServiceBind extends Service {

    private final String TAG = "DeviceServiceBind";
    private SunmiPrinter mSMPrinter;
    private Context context;
    private SunmiKernel mSMPayKernel = SunmiKernel.getInstance();
    /**
     * Static, so it is shared by every instance of this class; each getScanner call overwrites it,
     * and the last id requested wins.
     */
    public static int cameraId;

    /**
     * A single stub for the whole service; onBind returns this same object to every client.
     */
    private final UDeviceService.Stub binder = new UDeviceService.Stub() {

        @Override
        public void debugLog(Bundle bundle) throws RemoteException {
            Log.d(TAG, "debug log");
        }

        @Override
        public void register(Bundle bundle, IBinder iBinder) throws RemoteException {
            Log.d(TAG, "register");
        }

        @Override
        public void unregister(Bundle bundle) throws RemoteException {
            Log.d(TAG, "unregister");
        }

        @Override
        public IBinder getBeeper() throws RemoteException {
            Log.d(TAG, "getBeeper");
            return new Beeper();
        }

        @Override
        public IBinder getRFDeviceName() throws RemoteException {
            Log.d(TAG, "get rf reader");
            // Always returns null here, so callers get no binder from this method.
            return null;
        }

        @Override
        public IBinder getDeviceManager() throws RemoteException {
            Log.d(TAG, "get device manager");
            return new DeviceManager();
        }

        @Override
        public IBinder getICCpuReader() throws RemoteException {
            Log.d(TAG, "get iccpu reader");
            return new ICCReader();
        }

        @Override
        public IBinder getLed() throws RemoteException {
            Led led = new Led();
            Log.d(TAG, "getLed");
            return led;
        }

        @Override
        public IBinder getMagReader() throws RemoteException {
            Log.d(TAG, "getMagReader");
            return new MagReader();
        }

        @Override
        public IBinder getPrinter() throws RemoteException {
            Log.d(TAG, "get printer");
            return new Printer();
        }

        @Override
        public IBinder getRFReader() throws RemoteException {
            Log.d(TAG, "get rf reader");
            return new RFReader();
        }

        @Override
        public IBinder getScanner(int id) throws RemoteException {
            Log.d(TAG, "get scanner");
            // Stored before the Scanner is built, so that object sees the id of this request.
            cameraId = id;
            return new Scanner(context);
        }

        @Override
        public IBinder getSystemStatistics() throws RemoteException {
            Log.d(TAG, "get system statistics");
            return SystemStatistics.getInstance(context);
        }

        @Override
        public String getVersion() throws RemoteException {
            return "1.0";
        }


    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first because the worker thread and several binder methods read this field.
        context = this;
        // An existing connection ends onCreate here, so printer opening, reboot scheduling and
        // terminal setup are all skipped on that path.
        if (mSMPayKernel.isSMPConnected()) {
            return;
        }
        // Runs off the main thread; the pay service is connected first because the later steps
        // call into the pay kernel.
        new Thread(new Runnable() {
            @Override
            public void run() {
                mSMPayKernel.connectPayService(context);
                try {
                    mSMPrinter = SunmiPrinter.getInstance();
                    mSMPrinter.open(context);
                } catch (InnerPrinterException e) {
                    // A printer failure is only logged; the reboot schedule and terminal setup
                    // still run.
                    e.printStackTrace();
                }

                // Cria objeto para realizar procedimento de reinicio agendado
                new DeviceManager().scheduledReboot();

                // Realiza pre configuracoes iniciais para o uso correto do terminal
                preConfigTerminal(context);
            }
        }).start();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d("test", "onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        Log.d("test", "onRebind");
        super.onRebind(intent);
    }

    @Override
    public void onDestroy() {
        Log.d("test", "onDestroy");
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d("test", "onBind");
        Log.d(TAG, "onBind");
        // onCreate has already run by the time this is called.
        return binder;
    }

    /**
     * One try block covers every step, so the first step that throws skips all the steps after it.
     */
    private void preConfigTerminal(final Context context) {
        try {
            // Grants the permission to this app's own package.
            SunmiPayKernel.getInstance().mBasicOptV2.allowDynamicPermission("com.dalvivo.getnetserviceapp");
            // Screen timeout to 30 min
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 1800000);
            // Timezone config
            SunmiPayKernel.getInstance().mIDeviceManager.setTimeZone("GMT-3");
            // Screen brightness
            SunmiPayKernel.getInstance().mISystemUIManager.setScreenBrightness(false, 179);
            // Terminal Language
            SunmiPayKernel.getInstance().mIDeviceManager.setSystemLanguage("PT-BR");
            // Time zone automatically
            Settings.Global.putInt(getContentResolver(), Settings.Global.AUTO_TIME_ZONE,1);
            // Volume
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            // The music stream's maximum is also used for the ring stream below.
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, AudioManager.ADJUST_SAME);
            // Ring Volume
            audioManager.setStreamVolume(AudioManager.STREAM_RING, maxVolume, AudioManager.ADJUST_SAME);
            // Confgure Roaming GPRS
            configRoaming();
            // Configure button action on terminal
            configFunctionButtons();
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            // Any failure is logged only; the service keeps running with whatever settings were
            // applied before it.
            e.printStackTrace();
        }
    }

    private void configRoaming() {
        // Tries indices 0, 1 and 2 in turn and stops at the first call that returns 0 or at the
        // first exception; for example, a nonzero result at 0 followed by 0 at 1 means index 2 is
        // never tried.
        for (int i = 0; i<3; i++){
            try {
                if (SunmiPayKernel.getInstance().mBasicOptV2.setDataRoamingEnable(i, true) != 0) {
                    Log.d(TAG, "Roaming not OK: " + i);
                } else {
                    Log.d(TAG, "Roaming OK: " + i);
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
    }

    private void configFunctionButtons() {
        // The bundle maps the key named volume_2 to the volume_up function.
        Bundle bundle = new Bundle();
        bundle.putString("key", "volume_2");
        bundle.putString("type", "function");
        bundle.putString("value", "volume_up");
        try {
            SunmiPayKernel.getInstance().mBasicOptV2.customizeFunctionKey(bundle);
        } catch (RemoteException e) {
            // A remote failure is logged only and is not raised to preConfigTerminal.
            e.printStackTrace();
        }
    }
}
