/*
 * Exposes device information, reboot and clock setting over a binder, each call forwarding to the
 * pay kernel singleton when it is made. getDeviceInfo returns a new anonymous DeviceInfo stub
 * whose getters query the kernel's device info on every call, so nothing is cached.
 * scheduledReboot is not part of the binder interface: it starts a one-thread scheduler that calls
 * reboot once a day.
 */
package com.dalvivo.getnetserviceapp.impl;

import android.os.RemoteException;
import android.util.Log;

import com.dalvivo.sdkgetnetinterfaces.device.DeviceInfo;
import com.dalvivo.sdkgetnetinterfaces.device.UDeviceManager;
import com.sunmi.pay.hardware.aidl.AidlConstants;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import sunmi.paylib.SunmiPayKernel;

public class DeviceManager extends UDeviceManager.Stub {

    public final String tag  = "DeviceManager";

    @Override
    public DeviceInfo getDeviceInfo() throws RemoteException {

        // A new stub is created on every call, and its values are read live, never captured at
        // creation.
        return new DeviceInfo.Stub() {
            @Override
            public String getAndroidKernelVersion() throws RemoteException {
                return SunmiPayKernel.getInstance().mIDeviceInfo.getAndroidKernelVersion();
            }

            @Override
            public String getAndroidOSVersion() throws RemoteException {
                return SunmiPayKernel.getInstance().mIDeviceInfo.getAndroidOSVersion();
            }

            @Override
            public String getFirmwareVersion() throws RemoteException {
                return SunmiPayKernel.getInstance().mIDeviceInfo.getFirmwareVersion();
            }

            // Returns the same kernel value as getSerialNo below.
            @Override
            public String getHardWareSn() throws RemoteException {
                return SunmiPayKernel.getInstance().mIDeviceInfo.getSerialNo();
            }

            @Override
            public String getHardwareVersion() throws RemoteException {
                return SunmiPayKernel.getInstance().mIDeviceInfo.getHardwareVersion();
            }

            @Override
            public String getICCID() throws RemoteException {
                return SunmiPayKernel.getInstance().mIDeviceInfo.getICCID();
            }

            @Override
            public String getIMEI() throws RemoteException {
                return SunmiPayKernel.getInstance().mIDeviceInfo.getIMEI();
            }

            @Override
            public String getIMSI() throws RemoteException {
                return SunmiPayKernel.getInstance().mIDeviceInfo.getIMSI();
            }

            @Override
            public String getManufacture() throws RemoteException {
                return SunmiPayKernel.getInstance().mIDeviceInfo.getManufacture();
            }

            @Override
            public String getModel() throws RemoteException {
                return SunmiPayKernel.getInstance().mIDeviceInfo.getModel();
            }

            @Override
            public String getPsamId() throws RemoteException {

                // Slots are checked in the order PSAM0, SAM1, SAM2, SAM3, and the first slot whose
                // status is 2 gives its index; if no slot reports 2, the empty string is returned.
                if (SunmiPayKernel.getInstance().mReadCardOptV2.getCardExistStatus(AidlConstants.CardType.PSAM0.getValue()) == 2) {
                    return "0";
                }

                if (SunmiPayKernel.getInstance().mReadCardOptV2.getCardExistStatus(AidlConstants.CardType.SAM1.getValue()) == 2) {
                    return "1";
                }

                if (SunmiPayKernel.getInstance().mReadCardOptV2.getCardExistStatus(AidlConstants.CardType.SAM2.getValue()) == 2) {
                    return "2";
                }

                if (SunmiPayKernel.getInstance().mReadCardOptV2.getCardExistStatus(AidlConstants.CardType.SAM3.getValue()) == 2) {
                    return "3";
                }

                return "";
            }

            @Override
            public String getRomVersion() throws RemoteException {
                return SunmiPayKernel.getInstance().mIDeviceInfo.getROMVersion();
            }

            @Override
            public String getSerialNo() throws RemoteException {
                return SunmiPayKernel.getInstance().mIDeviceInfo.getSerialNo();
            }

            @Override
            public int describeContents() throws RemoteException {
                return 0;
            }
        };
    }

    @Override
    public void reboot() throws RemoteException {
        SunmiPayKernel.getInstance().mIDeviceManager.powerReboot();
    }

    @Override
    public boolean updateSystemDatetime(String datetime) throws RemoteException {
        // expected format: yyyyMMddHHmmss
        if (datetime.length() != 14) {
            // Only the length is checked, so a null string throws, and non-digit characters make
            // parseInt throw NumberFormatException.
            return false;
        }

        // Fixed offsets split the 14 characters into year 0–4, month 4–6, day 6–8, hour 8–10,
        // minute 10–12 and second 12–14; the values are not range-checked.
        int year = Integer.parseInt(datetime.substring(0,4));
        int month = Integer.parseInt(datetime.substring(4,6));
        int dayOfMonth = Integer.parseInt(datetime.substring(6,8));
        int hourOfDay = Integer.parseInt(datetime.substring(8,10));
        int minute = Integer.parseInt(datetime.substring(10,12));
        int second = Integer.parseInt(datetime.substring(12,14));

        // The kernel takes its arguments in reverse order, from seconds up to year.
        SunmiPayKernel.getInstance().mIDeviceManager.setSystemTime(second, minute, hourOfDay, dayOfMonth, month, year);

        // True means the string passed the length check, not that the kernel accepted the time.
        return true;
    }

    public void scheduledReboot () {

        // Each call creates its own executor, so calling this twice sets up two independent daily
        // reboots.
        ScheduledExecutorService execService = Executors.newScheduledThreadPool(1);
        execService.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d(tag, "Reboot Agendado sera executado");
                    // Exceptions are caught here because with scheduleAtFixedRate an exception
                    // that escapes the task stops all later runs.
                    reboot();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1, 1, TimeUnit.DAYS);
    }
}
