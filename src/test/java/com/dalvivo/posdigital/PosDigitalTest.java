/*
 * Checks PosDigital's connection life cycle. register binds the hardware service, reports through
 * BindCallback once the main looper delivers the connection, and hands out that service's
 * sub-services. unregister reports a disconnect and leaves the getters throwing. The hardware
 * service is MainService, run in this process and made the target of PosDigital's bind intent.
 */
package com.dalvivo.posdigital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.dalvivo.posdigital.service.MainService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PosDigitalTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();
    private final PosDigital.BindCallback callback = new PosDigital.BindCallback() {
        @Override
        public void onConnected() {
            events.add("connected");
        }

        @Override
        public void onDisconnected() {
            events.add("disconnected");
        }

        @Override
        public void onError(Exception e) {
            events.add("error " + e.getMessage());
        }
    };

    @Before
    public void setUp() throws Exception {
        // A new app process: no register has run yet.
        Field instance = PosDigital.class.getDeclaredField("posDigital");
        // PosDigital keeps its instance in a static field. Clearing it makes getInstance throw
        // again until register runs.
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** The hardware service, running on the terminal, as Android would bind it for PosDigital. */
    private IMainService runHardwareService() {
        MainService service = Robolectric.setupService(MainService.class);
        Intent bind = new Intent("com.dalvivo.posdigital.service").setPackage("com.dalvivo.posdigital.service");
        ComponentName name = new ComponentName("com.dalvivo.posdigital.service", MainService.class.getName());
        // Robolectric then answers a bindService for this action and package with MainService's
        // binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, name, service.onBind(bind));
        return IMainService.Stub.asInterface(service.onBind(bind));
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void registerConnectsAndHandsOutTheSubServices() throws Exception {
        // Before any register, getInstance throws.
        assertThrows(PosDigitalRuntimeException.class, PosDigital::getInstance);
        IMainService hardware = runHardwareService();
        PosDigital.register(app, callback);
        // The connection arrives only when the main looper runs.
        idle();

        assertEquals(Arrays.asList("connected"), events);
        PosDigital pos = PosDigital.getInstance();
        assertTrue(pos.isInitiated());
        // Each getter returns the same binder the hardware service gives.
        assertSame(hardware.getPrinter().asBinder(), pos.getPrinter().asBinder());
        assertSame(hardware.getCard().asBinder(), pos.getCard().asBinder());
        assertSame(hardware.getMifare().asBinder(), pos.getMifare().asBinder());
        assertSame(hardware.getLed().asBinder(), pos.getLed().asBinder());
        assertSame(hardware.getCamera().asBinder(), pos.getCamera().asBinder());
        assertSame(hardware.getBeeper().asBinder(), pos.getBeeper().asBinder());
        assertSame(hardware.getInfo().asBinder(), pos.getInfo().asBinder());
        assertSame(hardware.getStatistic().asBinder(), pos.getStatistic().asBinder());
    }

    @Test
    public void unregisterDisconnectsAndTheGettersThrow() {
        runHardwareService();
        PosDigital.register(app, callback);
        idle();
        // unregister reports the disconnect without a looper run. The instance stays, but no
        // longer counts as initiated.
        PosDigital.unregister(app);

        assertEquals(Arrays.asList("connected", "disconnected"), events);
        PosDigital pos = PosDigital.getInstance();
        assertFalse(pos.isInitiated());
        PosDigitalRuntimeException e = assertThrows(PosDigitalRuntimeException.class, pos::getPrinter);
        // After unregister, getPrinter throws with the SERVICE_ISNT_INITIALIZED message.
        assertEquals(PosDigital.SERVICE_ISNT_INITIALIZED, e.getMessage());
    }

    @Test
    public void notInitializedAnswerIsAnError() {
        PosDigital.register(app, callback);
        // With no hardware service bound, the NOT_INITIALIZED broadcast becomes onError with a
        // fixed message, and the instance is left uninitiated.
        app.sendBroadcast(new Intent("com.dalvivo.posdigital.service.NOT_INITIALIZED"));
        idle();

        assertEquals(Arrays.asList("error Occurred error when tried to connect at Hardware service"), events);
        assertFalse(PosDigital.getInstance().isInitiated());
    }
}
