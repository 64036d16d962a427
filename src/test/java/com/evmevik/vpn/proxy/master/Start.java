/*
 * Resolves the app's launcher activity from the package manager's launch intent and starts it
 * through AppTest's startSynced. It then prints the activity's class, its action bar title, the
 * status, connect button and country texts, and each drawer menu title, one per line. It prints
 * only and asserts nothing.
 */
package com.evmevik.vpn.proxy.master;

import android.content.Intent;
import android.view.Menu;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.navigation.NavigationView;
import com.vpn.vpnlib.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (README): the App starts, then the manifest's launcher activity opens with the
 * replacement server answering, and what it shows is printed.
 */
public class Start extends AppTest {
    @Test
    public void launch() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.evmevik.vpn.proxy.master");
        // Class.forName loads the launcher class named in the intent. asSubclass throws
        // ClassCastException if that activity is not an AppCompatActivity.
        AppCompatActivity screen = startSynced(
                Class.forName(launch.getComponent().getClassName()).asSubclass(AppCompatActivity.class), launch).get();
        Menu drawer = ((NavigationView) screen.findViewById(R.id.nav_view)).getMenu();
        System.out.println("Screen:  " + screen.getClass().getName());
        System.out.println("Title:   " + screen.getSupportActionBar().getTitle());
        System.out.println("Status:  " + text(screen, R.id.tv_status));
        System.out.println("Button:  " + text(screen, R.id.main_btnConnect));
        System.out.println("Country: " + text(screen, R.id.main_tvCountry));
        // Drawer items are listed in menu order, one printed line per item.
        for (int i = 0; i < drawer.size(); i++) System.out.println("Drawer:  " + drawer.getItem(i).getTitle());
    }
}
