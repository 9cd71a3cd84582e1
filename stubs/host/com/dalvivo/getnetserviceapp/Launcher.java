// The host's part of the start, not the app's: it runs the app in Robolectric as Android would on the
// terminal. It creates MainActivity from the launcher, creates the service that the activity starts,
// binds it as a client app would, prints the service's version, and ends. The app's log goes to the
// output as it is written.
package com.dalvivo.getnetserviceapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import com.dalvivo.sdkgetnetinterfaces.UDeviceService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.atomic.AtomicReference;

import sunmi.paylib.SunmiPayKernel;

@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        Robolectric.buildActivity(MainActivity.class).setup();
        UDeviceService service = bind(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        System.out.println("UDeviceService version: " + service.getVersion());
    }

    /**
     * Creates the service that the intent starts, lets it set the terminal up, and binds it as a
     * client app would.
     */
    static UDeviceService bind(Intent intent) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        UDeviceServiceBind service = Robolectric.buildService(UDeviceServiceBind.class, intent).create().get();
        // The service sets the terminal up on a thread of its own; the function key comes last.
        for (int i = 0; i < 200 && !configured(); i++) {
            Thread.sleep(50);
        }
        shadowOf(app).setComponentNameAndServiceForBindService(intent.getComponent(), service.onBind(intent));

        AtomicReference<IBinder> bound = new AtomicReference<>();
        app.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                bound.set(binder);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        shadowOf(Looper.getMainLooper()).idle();
        return UDeviceService.Stub.asInterface(bound.get());
    }

    private static boolean configured() {
        SunmiPayKernel.BasicOptV2 basic = SunmiPayKernel.getInstance().mBasicOptV2;
        return basic != null && !basic.functionKeys.isEmpty();
    }
}
