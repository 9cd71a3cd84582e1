/*
 * Checks what starting the app does. MainActivity shows its layout, starts the device service and
 * broadcasts an update message. The bound service sets the terminal up through the payment kernel
 * and Android settings, then hands out its device interfaces. Launcher.bind waits for that setup
 * to finish, so the settings can be read straight after it.
 */
package com.dalvivo.getnetserviceapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dalvivo.sdkgetnetinterfaces.UDeviceService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TimeZone;

import br.com.setis.sunmi.ppcomp.SunmiKernel;
import sunmi.paylib.SunmiPayKernel;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void launchShowsTheScreenStartsTheServiceAndSendsTheUpdate() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof FrameLayout);
        assertEquals(UDeviceServiceBind.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The update is the first broadcast, and its msg is JSON whose type is update.
        Intent update = shadowOf(app).getBroadcastIntents().get(0);
        assertTrue(update.getStringExtra("msg").contains("\"type\":\"update\""));
    }

    @Test
    public void serviceSetsTheTerminalUpAndHandsOutItsDevices() throws Exception {
        UDeviceService service = Launcher.bind(new Intent(app, UDeviceServiceBind.class));

        assertTrue(SunmiKernel.getInstance().isSMPConnected());
        assertNotNull(SunmiPrinter.getInstance().getPrinterService());
        SunmiPayKernel kernel = SunmiPayKernel.getInstance();
        assertTrue(kernel.mBasicOptV2.permittedPackages.contains("com.dalvivo.getnetserviceapp"));
        // Setup keeps the screen on for 1800000 ms, which is 30 minutes, and sets brightness to
        // 179.
        assertEquals(1800000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
        assertEquals(179, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(1, Settings.Global.getInt(app.getContentResolver(), Settings.Global.AUTO_TIME_ZONE));
        // Setup turns automatic time zone on, sets the default zone to GMT-3 and sets the kernel
        // language to PT-BR.
        assertEquals(TimeZone.getTimeZone("GMT-3"), TimeZone.getDefault());
        assertEquals("PT-BR", kernel.mIDeviceManager.language);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Data roaming is on for the first entry, and function key volume_2 is set to volume_up.
        assertTrue(kernel.mBasicOptV2.dataRoaming.get(0));
        assertEquals("volume_up", kernel.mBasicOptV2.functionKeys.get("volume_2").getString("value"));

        assertEquals("1.0", service.getVersion());
        assertNotNull(service.getBeeper());
        assertNotNull(service.getDeviceManager());
        assertNotNull(service.getICCpuReader());
        assertNotNull(service.getLed());
        assertNotNull(service.getMagReader());
        assertNotNull(service.getPrinter());
        assertNotNull(service.getRFReader());
        assertNotNull(service.getScanner(0));
        assertNotNull(service.getSystemStatistics());
        // Every device getter returns an interface except getRFDeviceName, which returns null.
        assertNull(service.getRFDeviceName());
    }
}
