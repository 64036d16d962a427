/*
 * Robolectric tests of Main and SelectCountry built on AppTest's helpers (serve, proxy, until,
 * text, startMain). They cover a server answer that is not usable list data, a server that never
 * replies, picking a country and seeing it kept and shown on Main, the tint of a title-bar icon,
 * and an empty country list.
 */
package com.evmevik.vpn.proxy.master;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.utils.FileUtils;
import com.vpn.vpnlib.R;
import com.vpn.vpnlib.Saver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

public class ServerListTest extends AppTest {
    @Test
    public void invalidAnswerOnFirstRunSaysServersAreBusyAndTapWaitsForData() throws Exception {
        // An HTML body gives the app a reply it cannot read as the country list.
        Path invalid = Files.createTempFile("countries", ".json");
        Files.write(invalid, "<html>busy</html>".getBytes());
        serve(invalid);
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // This is waited for with until rather than asserted straight after setup, because the
        // busy message depends on the served answer.
        until(() -> text(main, R.id.tv_status).startsWith("Unfortunately, Servers are too busy."));
        main.findViewById(R.id.main_btnConnect).performClick();
        // Tapping connect before any usable data has arrived gives only a toast that starts with
        // "Data is syncing".
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Data is syncing"));
    }

    @Test
    public void syncingOnFirstRunSaysLoadingServers() throws Exception {
        // Countries data is stored through FileUtils under the name a before launch, so the screen
        // has saved data while the network request is still pending.
        FileUtils.save(RuntimeEnvironment.getApplication(), "a", new String(Files.readAllBytes(COUNTRIES)));
        // The loopback socket has a backlog of 1 and never accepts, so a request routed to it
        // through proxy gets no reply. The try-with-resources block closes it after the assertion.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            proxy(silent.getLocalPort());
            Main main = Robolectric.buildActivity(Main.class).setup().get();
            // The status is read right after setup, while the request is still unanswered.
            assertEquals("Loading Servers ...\nPlease wait 5 seconds", text(main, R.id.tv_status));
        }
    }

    @Test
    public void pickedCountryIsSavedAndShownOnMain() throws Exception {
        ActivityController<Main> controller = startMain();
        controller.get().findViewById(R.id.main_cvSelectCountry).performClick();
        Intent open = shadowOf(controller.get()).getNextStartedActivity();
        SelectCountry select = Robolectric.buildActivity(SelectCountry.class, open).setup().get();
        RecyclerView list = select.findViewById(R.id.list);
        assertEquals(3, list.getAdapter().getItemCount());
        // The looper is idled so the rows get bound; findViewHolderForAdapterPosition gives null
        // for a row that has not been laid out.
        shadowOf(getMainLooper()).idle();
        // Row 1 is Germany. Clicking it finishes SelectCountry and saves "de" under
        // current_country in Saver.
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Germany", ((TextView) row.findViewById(R.id.item_name)).getText().toString());
        row.performClick();
        assertTrue(select.isFinishing());
        assertEquals("de", Saver.readString(select, "current_country", null));

        // Main shows the new country only after this pause and resume cycle, as the next assertion
        // checks.
        controller.pause().resume();
        assertEquals("Germany", text(controller.get(), R.id.main_tvCountry));
    }

    /** A caller's country screen whose title bar holds a back arrow. */
    public static class TitleIconSelect extends SelectCountry {
        @Override
        public void setContentView(int layoutResID) {
            // The icon is added after super.setContentView because titleBar exists only once the
            // layout is inflated.
            super.setContentView(layoutResID);
            ((TextView) findViewById(R.id.titleBar)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.menu_back, 0, 0, 0);
        }
    }

    @Test
    public void titleBarIconTakesTheTitleTextColour() {
        TitleIconSelect select = Robolectric.buildActivity(TitleIconSelect.class).setup().get();
        Drawable icon = ((TextView) select.findViewById(R.id.titleBar)).getCompoundDrawables()[0];
        int colour = ContextCompat.getColor(select, R.color.ActionBarTextColor);
        // The icon must carry an SRC_IN filter in ActionBarTextColor, which means the screen tints
        // the drawable after the icon was set.
        assertEquals(new PorterDuffColorFilter(colour, PorterDuff.Mode.SRC_IN), icon.getColorFilter());
    }

    @Test
    public void emptyStoreLeavesTheListEmpty() {
        // It is built with no startMain call and no saved data, so the adapter reports zero items.
        SelectCountry select = Robolectric.buildActivity(SelectCountry.class).setup().get();
        assertEquals(0, ((RecyclerView) select.findViewById(R.id.list)).getAdapter().getItemCount());
    }
}
