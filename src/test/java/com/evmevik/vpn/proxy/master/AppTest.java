package com.evmevik.vpn.proxy.master;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.work.impl.WorkManagerImpl;

import com.android.activity.AdsHelper;
import com.android.feature.ServerData;
import com.sun.net.httpserver.HttpServer;
import com.vpn.vpnlib.VpnManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVpnService;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import server.VpnServer;

/**
 * Runs the app under Robolectric with the replacement server of stubs/ answering: the JVM's HTTP
 * proxy setting points the app's fixed server address at it, so that address is never called.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final Path COUNTRIES = Paths.get("stubs/server/countries.json");
    private static HttpServer server;

    static void serve(Path countries) throws Exception {
        if (server != null) server.stop(0);
        server = VpnServer.start(countries);
        proxy(server.getAddress().getPort());
    }

    static void proxy(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /** Opens the screen and waits for its server list sync to show a country. */
    static <T extends Activity> ActivityController<T> startSynced(Class<T> type, Intent intent) throws Exception {
        serve(COUNTRIES);
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        until(() -> text(controller.get(), com.vpn.vpnlib.R.id.main_tvCountry).length() > 0);
        return controller;
    }

    static ActivityController<Main> startMain() throws Exception {
        return startSynced(Main.class, null);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The class of the next screen that the app started, from any of its screens. */
    static String started(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** Runs the main looper until the condition holds, as a user waits for the screen. */
    static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The user has given the VPN consent, unless a test takes it back. */
    @Before
    public void grantVpn() {
        ShadowVpnService.setPrepareResult(null);
    }

    /** WorkManager, the VPN stand-in, the ads and EventBus keep static state across tests in one JVM. */
    @After
    public void resetStatics() throws Exception {
        while (ServerData.isSyncing) Thread.sleep(20);
        clear(WorkManagerImpl.class, "sDefaultInstance");
        clear(WorkManagerImpl.class, "sDelegatedInstance");
        clear(VpnManager.class, "instance");
        clear(AdsHelper.class, "instance");
        clear(EventBus.class, "defaultInstance");
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
