/*
 * End-to-end checks of the app's own Main screen under Robolectric. They cover startup with the
 * synced country, connect and disconnect with the timeout work and report screen, and a library
 * disconnect after the server list emptied. They also cover the VPN consent request, the
 * navigation drawer and its entries, and a failed start reaching onConnectFail. Each test opens
 * the screen through startMain or startSynced, which wait for the server list, then idles the main
 * looper so posted work runs before asserting. timeoutWork reads the unique work named timeout,
 * which connecting queues and disconnecting cancels.
 */
package com.evmevik.vpn.proxy.master;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.android.utils.FileUtils;
import com.android.utils.FirebaseHelper;
import com.google.android.material.navigation.NavigationView;
import com.vpn.vpnlib.R;
import com.vpn.vpnlib.Saver;
import com.vpn.vpnlib.VpnManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVpnService;

import java.time.Duration;
import java.util.Arrays;

public class MainTest extends AppTest {
    /**
     * State of the first WorkInfo under the unique name timeout; get(0) throws if nothing was ever
     * queued under that name.
     */
    static WorkInfo.State timeoutWork() throws Exception {
        return WorkManager.getInstance().getWorkInfosForUniqueWork("timeout").get().get(0).getState();
    }

    @Test
    public void startOpensMainWithTheSyncedCountry() throws Exception {
        // The launcher intent for the app's package must name Main, and app start must already
        // have set the 48-hour timeout and turned tracking on.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.evmevik.vpn.proxy.master");
        assertEquals(Main.class.getName(), launch.getComponent().getClassName());
        assertEquals(172_800_000L, VpnManager.config.getConnectionTimeOut());
        assertTrue(FirebaseHelper.doTracking);

        Main main = startMain().get();
        // United States comes from the countries file the test server returns.
        assertEquals("United States", text(main, R.id.main_tvCountry));
        assertNotNull(((ImageView) main.findViewById(R.id.main_ivFlag)).getBackground());
        assertEquals("TAP TO CONNECT", text(main, R.id.tv_status));
        assertEquals("CONNECT", text(main, R.id.main_btnConnect));
    }

    @Test
    public void tapConnectsThenTapDisconnectsAndReports() throws Exception {
        Main main = startMain().get();
        View button = main.findViewById(R.id.main_btnConnect);
        // The status must read CONNECTING before the looper runs and CONNECTED only after idle()
        // lets the connection result through.
        button.performClick();
        assertEquals("CONNECTING...", text(main, R.id.tv_status));
        assertEquals("CONNECTING", text(main, R.id.main_btnConnect));
        shadowOf(getMainLooper()).idle();
        assertEquals("CONNECTED", text(main, R.id.tv_status));
        assertEquals("CONNECTED", text(main, R.id.main_btnConnect));
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_tvUpload).getVisibility());
        // The regex accepts 48 or 47 hours, so the clock may read up to a second under the
        // 172_800_000 ms limit.
        assertTrue(text(main, R.id.main_ClockViewDuration).matches("4[78] : \\d\\d : \\d\\d"));
        // Country choice is locked while connected, and the timeout work must be queued.
        assertFalse(main.findViewById(R.id.main_cvSelectCountry).isEnabled());
        assertEquals(WorkInfo.State.ENQUEUED, timeoutWork());

        // Disconnecting must clear the stored start time, cancel the timeout work and open the
        // Disconnect report.
        button.performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("TAP TO CONNECT", text(main, R.id.tv_status));
        assertFalse(VpnManager.getInstance().isConnected());
        assertEquals(-1, Saver.readLong(main, "timeStartVpn", -1));
        assertEquals(WorkInfo.State.CANCELLED, timeoutWork());
        Intent report = shadowOf(main).getNextStartedActivity();
        assertEquals(Disconnect.class.getName(), report.getComponent().getClassName());

        // Disconnect is started with the report intent and must show the country, zero upload and
        // a zero duration.
        Disconnect disconnect = Robolectric.buildActivity(Disconnect.class, report).setup().get();
        assertEquals("United States", text(disconnect, R.id.disconnect_tvCountry));
        assertEquals("0 KB", text(disconnect, R.id.disconnect_upload));
        assertEquals("00 : 00 : 00", text(disconnect, R.id.disconnect_duration));
        assertNotNull(((ImageView) disconnect.findViewById(R.id.disconnect_ivCountry)).getDrawable());
        disconnect.findViewById(R.id.disconnect_close).performClick();
        assertTrue(disconnect.isFinishing());
    }

    @Test
    public void vpnDisconnectAfterTheServerListEmptiedStillReports() throws Exception {
        // The same path is run for Main and for the library's no-drawer screen.
        for (Class<? extends Activity> type : Arrays.asList(Main.class, LibScreensTest.NoDrawer.class)) {
            ActivityController<? extends Activity> controller = startSynced(type, null);
            controller.get().findViewById(R.id.main_btnConnect).performClick();
            shadowOf(getMainLooper()).idle();
            // The empty list is saved while the screen is paused, so it resumes with no countries
            // before the VPN drops.
            controller.pause();
            // What a sync stores when the server has no servers left.
            FileUtils.save(controller.get(), "a", "[]");
            controller.resume();
            // Stopping through VpnManager rather than the button must still start Disconnect.
            VpnManager.getInstance().stopVpn(controller.get());
            shadowOf(getMainLooper()).idle();
            assertEquals(Disconnect.class.getName(), started(controller.get()));
            // Ends this screen's lifecycle before the next class is opened.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void withoutVpnPermissionTapAsksAndGrantConnects() throws Exception {
        // A non-null prepare result means consent is still needed. The tap must then start that
        // intent for result with request code 70 and must not connect.
        ShadowVpnService.setPrepareResult(new Intent("consent"));
        ActivityController<Main> controller = startMain();
        controller.get().findViewById(R.id.main_btnConnect).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(70, asked.requestCode);
        assertFalse(VpnManager.getInstance().isConnected());

        // Consent is granted now: the RESULT_OK reply, followed by a pause and resume, must let
        // the screen connect.
        ShadowVpnService.setPrepareResult(null);
        shadowOf(controller.get()).receiveResult(asked.intent, Activity.RESULT_OK, null);
        controller.pause().resume();
        shadowOf(getMainLooper()).idle();
        assertEquals("CONNECTED", text(controller.get(), R.id.tv_status));
    }

    /** Runs the drawer's slide, which only a drawn frame moves on. */
    static void settle(DrawerLayout drawer) {
        // DrawerLayout moves its drawer through computeScroll, which nothing calls without drawn
        // frames; 20 steps of 50 ms give one second of slide.
        for (int i = 0; i < 20; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll();
        }
    }

    @Test
    public void drawerOpensOnTheIconClosesOnBackAndStartsItsEntries() throws Exception {
        Main main = startMain().get();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // Clicking every ImageButton in the toolbar reaches the navigation icon that opens the
        // drawer.
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // Back must close the open drawer without finishing Main.
        main.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(main.isFinishing());

        Menu entries = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        // performIdentifierAction runs each entry as a tap would. Contact wraps a mail intent with
        // the subject VPN in a chooser, and share wraps this package's store link.
        entries.performIdentifierAction(R.id.nav_contact_us, 0);
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("feedback@mail.example", mail.getData().getSchemeSpecificPart());
        assertEquals("VPN", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        entries.performIdentifierAction(R.id.nav_share, 0);
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=com.evmevik.vpn.proxy.master", share.getStringExtra(Intent.EXTRA_TEXT));
        entries.performIdentifierAction(R.id.nav_policy, 0);
        assertEquals("https://policy.example/privacy-policy", shadowOf(main).getNextStartedActivity().getDataString());
        entries.performIdentifierAction(R.id.nav_rate, 0);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    /**
     * Counts onConnectFail calls while keeping Main's own handling through super.
     */
    public static class TrackedMain extends Main {
        int fails;

        @Override
        protected void onConnectFail() {
            super.onConnectFail();
            fails++;
        }
    }

    @Test
    public void connectFailFromTheVpnLibraryReachesOnConnectFail() throws Exception {
        TrackedMain main = startSynced(TrackedMain.class, null).get();
        // An empty config must fail to connect, and that failure must reach onConnectFail exactly
        // once.
        VpnManager.getInstance().startVpn(main, "");
        shadowOf(getMainLooper()).idle();
        assertEquals(1, main.fails);
        assertFalse(VpnManager.getInstance().isConnected());
    }
}
