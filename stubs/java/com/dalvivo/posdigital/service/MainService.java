// Stand-in for the terminal's hardware service (package com.dalvivo.posdigital.service), another
// program on the terminal that PosDigital binds. While it runs it answers INITIALIZE with INITIALIZED,
// and its binder hands out one binder for each sub-service.
package com.dalvivo.posdigital.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.dalvivo.posdigital.IMainService;
import com.dalvivo.posdigital.beeper.IBeeperService;
import com.dalvivo.posdigital.camera.ICameraService;
import com.dalvivo.posdigital.card.ICardService;
import com.dalvivo.posdigital.info.IInfoService;
import com.dalvivo.posdigital.led.ILedService;
import com.dalvivo.posdigital.mifare.IMifareService;
import com.dalvivo.posdigital.printer.IPrinterService;
import com.dalvivo.posdigital.stat.IStatService;

public class MainService extends Service {
    private final IPrinterService printer = new IPrinterService.Stub() {};
    private final ICardService card = new ICardService.Stub() {};
    private final IMifareService mifare = new IMifareService.Stub() {};
    private final ILedService led = new ILedService.Stub() {};
    private final ICameraService camera = new ICameraService.Stub() {};
    private final IBeeperService beeper = new IBeeperService.Stub() {};
    private final IInfoService info = new IInfoService.Stub() {};
    private final IStatService statistic = new IStatService.Stub() {};

    private final IMainService.Stub binder = new IMainService.Stub() {
        @Override
        public IPrinterService getPrinter() {
            return printer;
        }

        @Override
        public ICardService getCard() {
            return card;
        }

        @Override
        public IMifareService getMifare() {
            return mifare;
        }

        @Override
        public ILedService getLed() {
            return led;
        }

        @Override
        public ICameraService getCamera() {
            return camera;
        }

        @Override
        public IBeeperService getBeeper() {
            return beeper;
        }

        @Override
        public IInfoService getInfo() {
            return info;
        }

        @Override
        public IStatService getStatistic() {
            return statistic;
        }
    };

    private final BroadcastReceiver initializer = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            sendBroadcast(new Intent("com.dalvivo.posdigital.service.INITIALIZED"));
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(initializer, new IntentFilter("com.dalvivo.posdigital.service.INITIALIZE"),
                Context.RECEIVER_EXPORTED);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(initializer);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
