/*
 * Drives the library's splash, main-without-drawer and menu screens through small subclasses that
 * supply the ad ids, layouts, links and next-screen classes those screens ask for. The splash
 * tests check that Main starts once, on a failed ad load or when the wait runs out, and never
 * after Main is already open or the user has left. The main-screen test connects, disconnects and
 * follows the speed and menu buttons, and the menu test clicks each entry. Views the borrowed
 * layouts lack are added as plain Views with the needed ids.
 */
package com.evmevik.vpn.proxy.master;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.activity.LibDisconnectActivity;
import com.android.activity.LibMainActivityNoDrawer;
import com.android.activity.LibMenuActivity;
import com.android.activity.LibSelectCountryActivity2;
import com.android.activity.LibSplashScreenActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.vpn.vpnlib.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;

/** The library screens this app does not subclass, each through a short subclass of a caller's. */
public class LibScreensTest extends AppTest {
    /**
     * Splash wired to the app's splash and app ad ids, with Main as its next screen and an
     * existing project layout to inflate.
     */
    public static class Splash extends LibSplashScreenActivity {
        protected String getAdmodSplashId() {
            return getString(R.string.ca_splash_id);
        }

        protected String getAdmodAppId() {
            return getString(R.string.ca_app_id);
        }

        protected Class getMainActivity() {
            return Main.class;
        }

        protected int getLayoutId() {
            return R.layout.lib_activity_disconnect;
        }
    }

    /**
     * The same splash with a far longer wait, to check that Main still opens before that wait
     * could run out.
     */
    public static class LongWaitSplash extends Splash {
        @Override
        protected int getTimeWaitAd() {
            return 200_000;
        }
    }

    /** Views that no project layout holds, given here as a caller's layout would hold them. */
    static void addViews(ViewGroup root, int... ids) {
        // Each id gets an empty View appended to root, so the screen's findViewById for it
        // succeeds and performClick reaches whatever listener the screen sets.
        for (int id : ids) {
            View view = new View(root.getContext());
            view.setId(id);
            root.addView(view);
        }
    }

    public static class NoDrawer extends LibMainActivityNoDrawer {
        @Override
        public void setContentView(int layoutResID) {
            super.setContentView(layoutResID);
            // The content frame's first child is the inflated main_layout, so the menu and speed
            // buttons join it right after the library's own setContentView.
            addViews((ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0), R.id.main_btnMenu, R.id.main_btnSpeed);
        }

        protected int getLayoutId() {
            return R.layout.main_layout;
        }

        protected String getServer() {
            return "http://vpn.example/datavpn/vpn.php";
        }

        protected Class<? extends LibDisconnectActivity> getDisconnectClass() {
            return Disconnect.class;
        }

        protected Class<? extends LibSelectCountryActivity2> getSelectCountryClass() {
            return SelectCountry.class;
        }

        protected Class<? extends LibMenuActivity> getMenuClass() {
            return Menu.class;
        }
    }

    public static class Menu extends LibMenuActivity {
        @Override
        public void setContentView(int layoutResID) {
            // The requested layout, id 0 here, is ignored, and a LinearLayout holding the five
            // entry views is used instead.
            LinearLayout root = new LinearLayout(this);
            addViews(root, R.id.backBtn, R.id.menu_contact, R.id.menu_rate, R.id.menu_share, R.id.menu_policy);
            super.setContentView(root);
        }

        protected int getLayoutId() {
            return 0;
        }

        protected String getEmail() {
            return "feedback@mail.example";
        }

        protected String getPolicyLink() {
            return "https://policy.example/privacy-policy";
        }
    }

    @Test
    public void splashOpensMainOnceOnAFailedLoadOrAfterTheWait() throws Exception {
        Splash timed = Robolectric.buildActivity(Splash.class).setup().get();
        LongWaitSplash untimed = Robolectric.buildActivity(LongWaitSplash.class).setup().get();
        // Eight seconds of looper time are enough for the default wait, so the timed splash must
        // have started Main and be finishing.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertEquals(Main.class.getName(), started(timed));
        assertTrue(timed.isFinishing());
        // The long-wait splash is idled 10 seconds per check until it starts something.
        until(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
            return shadowOf(untimed).peekNextStartedActivity() != null;
        });
        assertEquals(Main.class.getName(), started(untimed));
        // started consumes each recorded start, so a null after 200 more seconds shows that
        // neither splash started Main a second time.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(200));
        assertNull(started(untimed));
        assertNull(started(timed));
    }

    @Test
    public void splashOpensNothingAndShowsNoAdOnceMainIsOpenOrTheUserHasLeft() throws Exception {
        Splash timed = Robolectric.buildActivity(Splash.class).setup().get();
        Splash left = Robolectric.buildActivity(Splash.class).setup().get();
        // The user leaves this splash before its wait ends.
        left.onBackPressed();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertEquals(Main.class.getName(), started(timed));
        // The ads SDK answers late: the test calls the splash's listener as the SDK would.
        Field ad = LibSplashScreenActivity.class.getDeclaredField("mInterstitialAd");
        Field shown = LibSplashScreenActivity.class.getDeclaredField("isAdShow");
        ad.setAccessible(true);
        shown.setAccessible(true);
        // For both the splash that opened Main and the one the user left, a failure followed by a
        // load must neither show the ad nor start anything. For the left splash, started was never
        // read before, so the null also shows that it never opened Main.
        for (Splash splash : new Splash[]{timed, left}) {
            AdListener listener = ((InterstitialAd) ad.get(splash)).getAdListener();
            listener.onAdFailedToLoad(3);
            listener.onAdLoaded();
            assertFalse(shown.getBoolean(splash));
            assertNull(started(splash));
        }
    }

    @Test
    public void mainWithoutDrawerConnectsDisconnectsAndOpensSpeedAndMenu() throws Exception {
        // startSynced returns only once the country name is shown, so the screen has its server
        // list before the connect click.
        NoDrawer screen = startSynced(NoDrawer.class, null).get();
        screen.findViewById(R.id.main_btnConnect).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("CONNECTED", text(screen, R.id.main_btnConnect));
        // Right after connecting, this screen shows a zeroed duration clock, while MainTest
        // expects Main's clock near 48 hours.
        assertEquals("00 : 00 : 00", text(screen, R.id.main_ClockViewDuration));
        screen.findViewById(R.id.main_btnConnect).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("CONNECT", text(screen, R.id.main_btnConnect));
        // The second click disconnects and opens the report screen class that the subclass
        // returns.
        assertEquals(Disconnect.class.getName(), started(screen));

        screen.findViewById(R.id.main_btnSpeed).performClick();
        // main_btnSpeed opens fast.com. main_btnMenu must start the Menu class with
        // FLAG_ACTIVITY_NO_HISTORY as its only flag.
        assertEquals("https://fast.com/", shadowOf(screen).getNextStartedActivity().getDataString());
        screen.findViewById(R.id.main_btnMenu).performClick();
        Intent menu = shadowOf(screen).getNextStartedActivity();
        assertEquals(Menu.class.getName(), menu.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NO_HISTORY, menu.getFlags());
    }

    @Test
    public void menuEntriesDoTheirWork() {
        Menu menu = Robolectric.buildActivity(Menu.class).setup().get();
        // Contact starts a chooser wrapping a mail intent to the given address, share starts a
        // chooser, policy opens the link, rate shows a dialog and back finishes the screen.
        menu.findViewById(R.id.menu_contact).performClick();
        Intent mail = shadowOf(menu).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("feedback@mail.example", mail.getData().getSchemeSpecificPart());
        menu.findViewById(R.id.menu_share).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(menu).getNextStartedActivity().getAction());
        menu.findViewById(R.id.menu_policy).performClick();
        assertEquals("https://policy.example/privacy-policy", shadowOf(menu).getNextStartedActivity().getDataString());
        menu.findViewById(R.id.menu_rate).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        menu.findViewById(R.id.backBtn).performClick();
        assertTrue(menu.isFinishing());
    }
}
