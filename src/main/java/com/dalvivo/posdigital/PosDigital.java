package com.dalvivo.posdigital;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.dalvivo.posdigital.beeper.IBeeperService;
import com.dalvivo.posdigital.camera.ICameraService;
import com.dalvivo.posdigital.card.ICardService;
import com.dalvivo.posdigital.info.IInfoService;
import com.dalvivo.posdigital.led.ILedService;
import com.dalvivo.posdigital.mifare.IMifareService;
import com.dalvivo.posdigital.printer.IPrinterService;
import com.dalvivo.posdigital.stat.IStatService;

/**
 * Main class to work with pos.
 */
public class PosDigital {
    /**
     * Handshake actions: INITIALIZE is sent, then either INITIALIZED or NOT_INITIALIZED is
     * expected back.
     */
    private static final String INITIALIZE_INTENT = "com.dalvivo.posdigital.service.INITIALIZE";
    private static final String INITIALIZED_INTENT = "com.dalvivo.posdigital.service.INITIALIZED";
    private static final String NOT_INITIALIZED_INTENT = "com.dalvivo.posdigital.service.NOT_INITIALIZED";
    private static final String TAG = "PosDigital";
    private static final String SERVICE_PACKAGE = "com.dalvivo.posdigital.service";
    private static PosDigital posDigital;
    private IMainService mainService;
    private ServiceConnection connection ;
    public static final String SERVICE_ISNT_INITIALIZED = "Service isn't initialized";

    /**
     * Interface for callback when service will be connected/disconnected.
     */
    public interface BindCallback {
        public void onConnected();
        public void onDisconnected();
        public void onError(Exception e);
    }

    /**
     * Start register to pos.
     * @param context Application Context.
     * @param callback Callback to check is service is connected or not.
     */
    public static void register(Context context, BindCallback callback){
        // Each call replaces the previous instance, so getInstance returns the newest one.
        Log.e(TAG,"start register: ");
        posDigital = new PosDigital();
        startService(context);
        posDigital.registerReceivers(context, callback);
        Log.e(TAG,"finish register: ");
    }

    /**
     * Started by explicit component. On O and later startForegroundService is needed to start a
     * service from the background. Failures are only logged.
     */
    private static void startService(Context context){

        try {
            Intent i = new Intent();
            i.setComponent(new ComponentName("com.dalvivo.posdigital.service","com.dalvivo.posdigital.service.MainService"));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(i);
            } else {
                context.startService(i);
            }
        }catch (Exception e){
            Log.e(TAG,"startService: Failed "+ e.toString());
        }


    }

    /**
     * Stop register to pos service.
     * @param context Application Context.
     */
    public static void unregister(Context context){
        // Throws NullPointerException if register was never called.
        posDigital.unregisterReceivers(context);
    }

    private void registerReceivers(Context parentContext, BindCallback callback) {

        // The request goes out before the reply receivers are registered.
        parentContext.sendBroadcast(new Intent(INITIALIZE_INTENT));
        parentContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The connection exists only after INITIALIZED arrives; unregistering earlier
                // skips unbinding.
                connection = getServiceConnection(parentContext, callback);
                Intent serviceIntent = new Intent(SERVICE_PACKAGE);
                serviceIntent.setPackage(SERVICE_PACKAGE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    parentContext.startForegroundService(serviceIntent);
                } else {
                    parentContext.startService(serviceIntent);
                }
                // BIND_AUTO_CREATE creates the service if it is not running.
                parentContext.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
                // One-shot: it unregisters itself after the first INITIALIZED.
                parentContext.unregisterReceiver(this);
            }
        }, new IntentFilter(INITIALIZED_INTENT));

        parentContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only this receiver is removed; the INITIALIZED receiver stays registered.
                parentContext.unregisterReceiver(this);
                callback.onError(new RuntimeException("Occurred error when tried to connect at Hardware service"));
            }
        }, new IntentFilter(NOT_INITIALIZED_INTENT));


    }

    private void unregisterReceivers(Context context) {
        // Cleared first so the getters throw at once.
        mainService = null;
        if (connection != null) {
            context.unbindService(connection);
            // unbindService does not deliver onServiceDisconnected, so it is called here to notify
            // the callback.
            connection.onServiceDisconnected(null);
        }
    }

    /**
     * Check is service is connected to pos.
     * @return True if service is connected otherwise false.
     */
    public boolean isInitiated() {
        // True only between a successful connection and unregister.
        return mainService != null;
    }

    /**
     * Get service to working with printer.
     * @return Implementation of {@link IPrinterService}
     */
    public IPrinterService getPrinter() {
        // A missing connection and a RemoteException both surface as the same unchecked exception;
        // the getters below work the same way.
        try {
            if (mainService != null)
                return mainService.getPrinter();
            else
                throw new PosDigitalRuntimeException(SERVICE_ISNT_INITIALIZED);
        } catch (RemoteException e) {
            throw new PosDigitalRuntimeException(SERVICE_ISNT_INITIALIZED);
        }
    }

    /**
     * Get service to working with card(ICC, pcd, PSAM)
     * @return Implementation of {@link ICardService}
     */
    public ICardService getCard(){
        try {
            if (mainService != null)
                return mainService.getCard();
            else
                throw new PosDigitalRuntimeException(SERVICE_ISNT_INITIALIZED);
        } catch (RemoteException e) {
            throw new PosDigitalRuntimeException(SERVICE_ISNT_INITIALIZED);
        }
    }

    /**
     * Get service to working with mifare.
     * @return Implementation of {@link IMifareService}
     */
    public IMifareService getMifare(){
        try {
            if (mainService != null)
                return mainService.getMifare();
            else
                throw new PosDigitalRuntimeException(SERVICE_ISNT_INITIALIZED);
        } catch (RemoteException e) {
            throw new PosDigitalRuntimeException(SERVICE_ISNT_INITIALIZED);
        }
    }

    /**
     * Get service to working with pos leds.
     * @return Implementation of {@link ILedService}
     */
    public ILedService getLed(){
        try {
            if (mainService != null)
                return mainService.getLed();
            else
                throw new PosDigitalRuntimeException(SERVICE_ISNT_INITIALIZED);
        } catch (RemoteException e) {
            throw new PosDigitalRuntimeException(SERVICE_ISNT_INITIALIZED);
        }
    }

    /**
     * Get service to working camera front/back.
     * @return Implementation of {@link ICameraService}
     */
    public ICameraService getCamera(){
        try {
            if (mainService != null)
                return mainService.getCamera();
            else
                throw new PosDigitalRuntimeException(SERVICE_ISNT_INITIALIZED);
        } catch (RemoteException e) {
            throw new PosDigitalRuntimeException(SERVICE_ISNT_INITIALIZED);
        }
    }

    /**
     * Get service to working with beeper pos.
     * @return Implementation of {@link IBeeperService}
     */
    public IBeeperService getBeeper(){
        try {
            if (mainService != null)
                return mainService.getBeeper();
            else
                throw new PosDigitalRuntimeException(SERVICE_ISNT_INITIALIZED);
        } catch (RemoteException e) {
            throw new PosDigitalRuntimeException(SERVICE_ISNT_INITIALIZED);
        }
    }

    /**
     * Get service to working with info about pos.
     * @return Implementation of {@link IInfoService}
     */
    public IInfoService getInfo(){
        try {
            if (mainService != null)
                return mainService.getInfo();
            else
                throw new PosDigitalRuntimeException(SERVICE_ISNT_INITIALIZED);
        } catch (RemoteException e) {
            throw new PosDigitalRuntimeException(SERVICE_ISNT_INITIALIZED);
        }
    }

    /**
     * Get service to working with statistic pos.
     * @return Implementation of {@link IStatService}
     */
    public IStatService getStatistic(){
        try {
            if (mainService != null)
                return mainService.getStatistic();
            else
                throw new PosDigitalRuntimeException(SERVICE_ISNT_INITIALIZED);
        } catch (RemoteException e) {
            throw new PosDigitalRuntimeException(SERVICE_ISNT_INITIALIZED);
        }
    }

    private ServiceConnection getServiceConnection(Context context, BindCallback callback) {
        return new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                try {
                    // An exception from onConnected is sent to onError, and the death link below
                    // is still attempted.
                    mainService = IMainService.Stub.asInterface(binder);
                    callback.onConnected();
                } catch (Exception e) {
                    callback.onError(e);
                }
                try {
                    // re-register when the remote service dies
                    binder.linkToDeath(() -> registerReceivers(context, callback), 1);
                } catch (RemoteException e) {
                    // Thrown from onServiceConnected, after onConnected may already have run.
                    throw new PosDigitalRuntimeException("MainService link to death error.");
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Also reached from unregister, with a null name.
                callback.onDisconnected();
            }
        };
    }

    /**
     * Method to get instance of {@link PosDigital}
     * If you not register at pos {@link #register(Context, BindCallback)} then will be throw a exception
     * @return instance of {@link PosDigital}
     */
    public static PosDigital getInstance() {
        // Null until register has run.
        if (posDigital != null)
            return posDigital;

        throw new PosDigitalRuntimeException(SERVICE_ISNT_INITIALIZED);
    }
}
