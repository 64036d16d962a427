/*
 * Checks ad loading through the log lines AdsHelper writes. On the main screen, the banner and the
 * interstitial must each try their three ids in order and leave no ad view behind, and show() must
 * then start nothing. A second test checks the id AdmobAdId gives for a debug-named package.
 */
package com.evmevik.vpn.proxy.master;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.widget.LinearLayout;

import com.android.activity.AdsHelper;
import com.android.model.AdmobAdId;
import com.vpn.vpnlib.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class AdsTest extends AppTest {
    /**
     * The messages logged for one placement, in log order, picked out by their "<placement> load "
     * prefix.
     */
    static List<String> loads(String placement) {
        return ShadowLog.getLogsForTag("ICT").stream().map(log -> log.msg)
                .filter(msg -> msg.startsWith(placement + " load ")).collect(Collectors.toList());
    }

    @Test
    public void bannerAndInterstitialTryTheirIdsInOrderAndShowNeedsALoadedAd() throws Exception {
        Main main = startMain().get();
        // Each check idles the looper 10 seconds so every failure callback can trigger the next
        // load. Six lines in all means both chains reached their last id.
        until(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
            return loads("main_banner").size() + loads("connect_main").size() == 6;
        });
        String id = "ca-app-pub-0000000000000000/000000000";
        // id + 1 appends the digit by string concatenation, so the expected ids are the shared
        // prefix followed by 1 through 6.
        assertEquals(Arrays.asList("main_banner load AdmobAdId " + id + 1, "main_banner load AdmobAdId " + id + 2,
                "main_banner load AdmobNativeAdId " + id + 3), loads("main_banner"));
        assertEquals(Arrays.asList("connect_main load AdmobFullAdId " + id + 4, "connect_main load AdmobFullAdId " + id + 5,
                "connect_main load AdmobFullAdId " + id + 6), loads("connect_main"));
        // Every banner load failed, so the failure listener left the container empty.
        assertEquals(0, ((LinearLayout) main.findViewById(R.id.adView)).getChildCount());

        // No interstitial loaded, so show() must not open anything.
        AdsHelper.getInstance().show();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void debugPackageTakesTheTestIds() {
        // A context in which only the package name is replaced, to see which id AdmobAdId picks
        // for a debug package.
        Context debug = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public String getPackageName() {
                return "com.debug.app";
            }
        };
        assertEquals("ca-app-pub-3940256099942544/6300978111", new AdmobAdId(debug, R.string.ca_main_banner_id1).getId());
    }
}
