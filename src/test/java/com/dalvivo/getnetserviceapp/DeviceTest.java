/*
 * Checks the beeper, LED and device manager services that the bound device service hands out.
 * Results are read back from the fake payment kernel and from Robolectric's shadows of the Android
 * system services. Each test binds a fresh connection in setUp, while the kernel objects it
 * inspects are shared singletons.
 */
package com.dalvivo.getnetserviceapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import com.dalvivo.sdkgetnetinterfaces.UDeviceService;
import com.dalvivo.sdkgetnetinterfaces.beeper.UBeeper;
import com.dalvivo.sdkgetnetinterfaces.device.DeviceInfo;
import com.dalvivo.sdkgetnetinterfaces.device.UDeviceManager;
import com.dalvivo.sdkgetnetinterfaces.led.ULed;
import com.sunmi.pay.hardware.aidl.AidlConstants.CardType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystem;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import sunmi.paylib.SunmiPayKernel;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private UDeviceService service;

    @Before
    public void setUp() throws Exception {
        service = Launcher.bind(new Intent(app, UDeviceServiceBind.class));
    }

    @Test
    public void beepLastsItsDuration() throws Exception {
        UBeeper beeper = UBeeper.Stub.asInterface(service.getBeeper());
        long start = System.currentTimeMillis();
        assertEquals(0, beeper.startBeep(200));
        // startBeep returns only once the beep has lasted its duration, so at least 200 ms have
        // passed.
        assertTrue(System.currentTimeMillis() - start >= 200);
    }

    @Test
    public void ledColoursMapToTheDeviceLeds() throws Exception {
        ULed led = ULed.Stub.asInterface(service.getLed());
        led.turnOn(2);
        led.turnOn(3);
        led.turnOn(4);
        led.turnOff(1);
        Map<Integer, Integer> expected = new HashMap<>();
        expected.put(3, 0);
        expected.put(2, 0);
        expected.put(1, 0);
        expected.put(4, 1);
        // The kernel keeps each device LED's last state, 0 for on and 1 for off. Colour 1 drives
        // LED 4, and colours 2 to 4 drive LEDs 1 to 3.
        assertEquals(expected, SunmiPayKernel.getInstance().mBasicOptV2.leds);
    }

    @Test
    public void deviceManagerInfoDatetimeAndReboot() throws Exception {
        UDeviceManager manager = UDeviceManager.Stub.asInterface(service.getDeviceManager());
        shadowOf(app.getSystemService(TelephonyManager.class)).setImei("356938035643809");
        DeviceInfo info = manager.getDeviceInfo();
        assertEquals(Build.MODEL, info.getModel());
        assertEquals("356938035643809", info.getIMEI());
        assertEquals("", info.getPsamId());
        // getPsamId reads the slots at call time. The info object taken earlier reports an empty
        // id first, then 2 once a SAM2 card is present.
        SunmiPayKernel.getInstance().mReadCardOptV2.cardsInSlots = CardType.SAM2.getValue();
        assertEquals("2", info.getPsamId());

        // A 14-digit yyyyMMddHHmmss string sets the clock. The check compares whole seconds, since
        // milliseconds move on.
        assertTrue(manager.updateSystemDatetime("20301231235959"));
        Calendar expected = Calendar.getInstance();
        expected.set(2030, Calendar.DECEMBER, 31, 23, 59, 59);
        assertEquals(expected.getTimeInMillis() / 1000, ShadowSystem.currentTimeMillis() / 1000);
        // A 12-digit string is rejected, and the clock stays as it was set.
        assertFalse(manager.updateSystemDatetime("203012312359"));
        assertEquals(expected.getTimeInMillis() / 1000, ShadowSystem.currentTimeMillis() / 1000);

        manager.reboot();
        // reboot goes through the PowerManager, which counts exactly one reboot.
        assertEquals(1, shadowOf(app.getSystemService(PowerManager.class)).getTimesRebooted());
    }
}
