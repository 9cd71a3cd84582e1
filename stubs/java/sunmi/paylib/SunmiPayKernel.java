// Stand-in for the Sunmi pay hardware kernel: the terminal's device library, which no registry serves.
// Its parts act on the platform where Android has the setting and keep what they were given otherwise.
package sunmi.paylib;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.sunmi.pay.hardware.aidlv2.readcard.ReadCardOptV2;

import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * The kernel's parts; each is null until the pay service is connected.
 */
public class SunmiPayKernel {
    private static SunmiPayKernel instance;

    public BasicOptV2 mBasicOptV2;
    public ReadCardOptV2 mReadCardOptV2;
    public PrinterOptV2 mPrinterOptV2;
    public DeviceInfo mIDeviceInfo;
    public DeviceManager mIDeviceManager;
    public SystemUIManager mISystemUIManager;

    public static synchronized SunmiPayKernel getInstance() {
        if (instance == null) {
            instance = new SunmiPayKernel();
        }
        return instance;
    }

    public static class BasicOptV2 {
        public final Set<String> permittedPackages = new HashSet<>();
        public final Map<Integer, Boolean> dataRoaming = new HashMap<>();
        public final Map<String, Bundle> functionKeys = new HashMap<>();
        /** LED index to its status: 0 on, 1 off. */
        public final Map<Integer, Integer> leds = new HashMap<>();

        public void allowDynamicPermission(String packageName) throws RemoteException {
            permittedPackages.add(packageName);
        }

        public int setDataRoamingEnable(int slot, boolean enable) throws RemoteException {
            dataRoaming.put(slot, enable);
            return 0;
        }

        /** bundle: the "key" to change, its "type" and its "value". */
        public void customizeFunctionKey(Bundle bundle) throws RemoteException {
            functionKeys.put(bundle.getString("key"), bundle);
        }

        public void ledStatusOnDevice(int led, int status) throws RemoteException {
            leds.put(led, status);
        }
    }

    public static class PrinterOptV2 {
        public int grayLevel;

        public int setGrayLevel(int level) throws RemoteException {
            grayLevel = level;
            return 0;
        }
    }

    public static class DeviceInfo {
        private final TelephonyManager telephony;

        public DeviceInfo(Context context) {
            telephony = context.getSystemService(TelephonyManager.class);
        }

        public String getAndroidKernelVersion() throws RemoteException {
            return System.getProperty("os.version");
        }

        public String getAndroidOSVersion() throws RemoteException {
            return Build.VERSION.RELEASE;
        }

        public String getFirmwareVersion() throws RemoteException {
            return Build.VERSION.INCREMENTAL;
        }

        public String getSerialNo() throws RemoteException {
            return Build.SERIAL;
        }

        public String getHardwareVersion() throws RemoteException {
            return Build.HARDWARE;
        }

        public String getICCID() throws RemoteException {
            return telephony.getSimSerialNumber();
        }

        public String getIMEI() throws RemoteException {
            return telephony.getImei();
        }

        public String getIMSI() throws RemoteException {
            return telephony.getSubscriberId();
        }

        public String getManufacture() throws RemoteException {
            return Build.MANUFACTURER;
        }

        public String getModel() throws RemoteException {
            return Build.MODEL;
        }

        public String getROMVersion() throws RemoteException {
            return Build.DISPLAY;
        }
    }

    public static class DeviceManager {
        private final Context context;
        public String language;

        public DeviceManager(Context context) {
            this.context = context;
        }

        public void powerReboot() throws RemoteException {
            // PowerManager.reboot needs the REBOOT permission, which Android grants only to system
            // apps; without it the call throws SecurityException instead of restarting the device.
            context.getSystemService(PowerManager.class).reboot(null);
        }

        /** month from 1 to 12, in the device's time zone */
        public void setSystemTime(int second, int minute, int hour, int day, int month, int year)
                throws RemoteException {
            Calendar calendar = Calendar.getInstance();
            calendar.set(year, month - 1, day, hour, minute, second);
            // SystemClock.setCurrentTimeMillis changes the clock only for a caller holding the
            // system's SET_TIME permission; otherwise it returns false and the clock keeps its
            // time.
            SystemClock.setCurrentTimeMillis(calendar.getTimeInMillis());
        }

        /** Takes any id that Java knows, such as "GMT-3", as the kernel sets the zone itself. */
        public void setTimeZone(String timeZone) throws RemoteException {
            // TimeZone.setDefault changes the default zone of this process only, so the device's
            // time zone setting and other apps stay as they were.
            TimeZone.setDefault(TimeZone.getTimeZone(timeZone));
        }

        public void setSystemLanguage(String language) throws RemoteException {
            this.language = language;
        }
    }

    public static class SystemUIManager {
        private final Context context;

        public SystemUIManager(Context context) {
            this.context = context;
        }

        public void setScreenBrightness(boolean automatic, int brightness) throws RemoteException {
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                    automatic ? Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC
                            : Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
        }
    }
}
