/*
 * Base screen for a VPN client. It wraps a layout supplied by a subclass in a themed toolbar and
 * navigation drawer, and moves a connect button between idle, connecting and connected states. A
 * button press either asks for VPN permission, stops the tunnel, or calls startVpn, which starts
 * the VPN with the current country's configuration, stores start times through Saver and schedules
 * a unique timeout job. Connection events come over EventBus on the main thread and pass through
 * connectChange into the onConnected and onDisconected hooks. Server data is re-synced on each
 * start, and the country is re-read on sync events and on resume.
 */
package com.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ShareCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.android.Constant;
import com.android.dialog.RateDialog;
import com.android.event.EventSync;
import com.android.feature.ServerData;
import com.android.model.Country;
import com.android.utils.FirebaseHelper;
import com.android.utils.ResourceHelper;
import com.android.view.ClockView;
import com.android.view.ConnectButtonView;
import com.android.worker.TimeoutWorker;
import com.google.android.material.navigation.NavigationView;
import com.vpn.vpnlib.ConnectEvent;
import com.vpn.vpnlib.ConnectEventFail;
import com.vpn.vpnlib.R;
import com.vpn.vpnlib.Saver;
import com.vpn.vpnlib.VpnManager;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Subclasses supply the inner layout, contact email, server source, policy link and the screens
 * opened after a disconnect or for country choice; the protected hooks below can be overridden to
 * change how each state is shown.
 */
@SuppressLint("WrongViewCast")
public abstract class LibMainActivity extends LibBaseActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Only the connect button is used without a null check; the other views may be missing from a
     * subclass layout, so every use of them checks for null first.
     */
    ConnectButtonView btnConnect;
    TextView tvUpload, tvDownload;
    ClockView clockViewDuration;
    CardView cvSelectCountry;
    ImageView ivFlag;
    TextView tvCountry;

    /**
     * Null until ServerData returns a country; while it is null, the connect button only shows a
     * wait message.
     */
    protected Country country;
    protected boolean isConnected = false;
    /**
     * isAccept holds the last VPN availability check. isGetResult is set by an approved permission
     * result so that the next onResume starts the VPN on its own.
     */
    protected boolean isAccept = true, isGetResult = false;
    /**
     * Holds the latest sync event so subclasses can read it from onSync.
     */
    protected EventSync eventSync = null;
    protected boolean hadResume = false;
    /**
     * Runs while connected and copies the stored speed strings into the upload and download views
     * once a second.
     */
    CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The subclass layout is inflated first and then placed in the shared container of the
        // library layout. The three init calls that follow depend on the views of both layouts
        // being in place.
        View view = getLayoutInflater().inflate(getLayoutId(), null);
        setContentView(R.layout.lib_activity_main);
        FrameLayout container = findViewById(R.id.container);
        container.addView(view);
        initDrawer();
        initNavigation();
        initView();
    }


    private void initDrawer() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The color name is looked up at runtime, with 0 as the fallback when it is not found; the
        // same lookup pattern is used for every themed color below.
        toolbar.setBackgroundColor(ResourceHelper.getColor(getApplicationContext(), "ActionBarColor", 0));
        Drawable icon = getResources().getDrawable(R.drawable.menu_navigation);
        icon.setColorFilter(ResourceHelper.getColor(getApplicationContext(), "ActionBarTextColor", 0), PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(icon);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(Html.fromHtml("<font color='" + ResourceHelper.getColor(getApplicationContext(), "ActionBarTextColor", 0) + "'>" + getAppName() + "</font>"));
        }
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle's own indicator is turned off so the tinted menu icon set above stays
        // visible. The click listener below opens the drawer by hand instead.
        toggle.setDrawerIndicatorEnabled(false);
        toolbar.setNavigationOnClickListener(view -> {
            try {
                if (!drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.openDrawer(GravityCompat.START);
                }
            } catch (IllegalArgumentException exception) {
                // DrawerLayout throws IllegalArgumentException when it has no drawer at the START
                // gravity. Catching it keeps a layout without that drawer from crashing on a
                // toolbar tap.
                exception.printStackTrace();
            }

        });
        drawer.addDrawerListener(toggle);
        toggle.syncState();
    }

    private void initNavigation() {
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        int color = ResourceHelper.getColor(getApplicationContext(), "Main_MenuIconColor", 0);
        int text_color = ResourceHelper.getColor(getApplicationContext(), "Main_MenuTextColor", 0);
        // A ColorStateList uses the first state set that matches. Each entry here has the same
        // color, so icons and text get one uniform tint whatever state an item is in.
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_enabled}, // disabled
                new int[]{android.R.attr.state_enabled}, // enabled
                new int[]{-android.R.attr.state_checked}, // unchecked
                new int[]{android.R.attr.state_pressed}  // pressed
        };

        int[] colors = new int[]{
                color,
                color,
                color,
                color
        };
        int[] colorsText = new int[]{
                text_color,
                text_color,
                text_color,
                text_color
        };

        ColorStateList colorStateList = new ColorStateList(states, colors);
        ColorStateList colorText = new ColorStateList(states, colorsText);
        navigationView.setItemIconTintList(colorStateList);
        navigationView.setItemTextColor(colorText);
        navigationView.setBackgroundColor(ResourceHelper.getColor(getApplicationContext(), "Main_MenuBackgroundColor", 0));
        // Assumes the navigation view has at least one header view; index 0 is the header that
        // holds the app icon and name.
        View headerView = navigationView.getHeaderView(0);
        headerView.setBackgroundColor(ResourceHelper.getColor(getApplicationContext(), "Main_MenuHeaderBackgroundColor", 0));
        ImageView imageView = headerView.findViewById(R.id.nav_header_icon);
        TextView tvName = headerView.findViewById(R.id.nav_header_title);
        tvName.setText(getAppName());
        tvName.setTextColor(ResourceHelper.getColor(getApplicationContext(), "Main_MenuHeaderTextColor", 0));
        imageView.setImageDrawable(ResourceHelper.getMipmap(getApplicationContext(), "ic_launcher", null));
    }

    private void setupConnectButton() {
        btnConnect = findViewById(R.id.main_btnConnect);
        // Checks run in order: no country yet shows a toast, no VPN permission opens the request
        // screen, connected means disconnect, otherwise connect.
        btnConnect.setOnClickListener(view -> {
            if (country == null) {
                Toast.makeText(getApplicationContext(), "Data is syncing ...\nPlease wait a few seconds.", Toast.LENGTH_LONG).show();
                return;
            }
            if (!isAccept) {
                VpnManager.getInstance().startRequestActivity(this);
                return;
            }
            if (isConnected) {
                Log.d("ICT", "onBtConnectClicked: disconnect");
                VpnManager.getInstance().stopVpn(getApplicationContext());
                // The UI is switched to disconnected right away rather than waiting for an event.
                // The saved start time and the pending timeout job are cleared so neither outlives
                // this session.
                connectChange(false, false);
                Saver.clear(getApplicationContext(), Constant.KEY_TIME_VPN_START);
                WorkManager.getInstance().cancelUniqueWork("timeout");
            } else {
                startVpn();
            }
        });
        // Status 1 is the idle state; onConnecting sets 2 and onConnected sets 3.
        btnConnect.setStatus(1);
    }

    private void initView() {
        setupConnectButton();
        tvUpload = findViewById(R.id.main_tvUpload);
        tvDownload = findViewById(R.id.main_tvDownload);
        clockViewDuration = findViewById(R.id.main_ClockViewDuration);
        cvSelectCountry = findViewById(R.id.main_cvSelectCountry);
        tvCountry = findViewById(R.id.main_tvCountry);
        ivFlag = findViewById(R.id.main_ivFlag);
        // Hides the traffic and duration views before the country is loaded, so a fresh screen
        // starts in the disconnected look.
        onOpen();
        countryChange();

        if (cvSelectCountry != null) {
            cvSelectCountry.setOnClickListener(view -> {
                startActivity(new Intent(getApplicationContext(), getSelectCountryClass()));
                overridePendingTransition(R.anim.right_in, R.anim.stay);
            });
        }

    }

    private void countryChange() {
        // Re-reads the stored country each time; flag and name are updated only when both the view
        // and a country exist, so a null result leaves the old text in place.
        country = ServerData.getCountry(getApplicationContext());
        if (ivFlag != null && country != null) // set image
            ivFlag.setBackground(country.getFlag(getApplicationContext()));
        if (tvCountry != null && country != null) // set name
            tvCountry.setText(country.getCountryLong());
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) //if navigation drawer is open close
            drawer.closeDrawer(GravityCompat.START);
        else
            super.onBackPressed();
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        int id = menuItem.getItemId();
        // Returning false below leaves the tapped item unchecked, because each item triggers an
        // action rather than a page. The drawer is closed in every case.
        if (id == R.id.nav_contact_us) {
            sendEmail(getEmail());
        } else if (id == R.id.nav_rate) {
            RateDialog.showWithoutCount(this);
        } else if (id == R.id.nav_share) {
            share();
        }
        else if (id == R.id.nav_policy) {
            startPolicyView();
        }
        //close navigation drawer
        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
        return false;
    }
    private void startPolicyView() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getPolicyLink())));
    }
    private void sendEmail(String email) {
        // A mailto URI with ACTION_SENDTO limits the chooser to email apps; the app name is used
        // as the subject.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null));
        intent.putExtra(Intent.EXTRA_SUBJECT, getAppName());
        startActivity(Intent.createChooser(intent, "Send email..."));
    }

    private void share() {
        ShareCompat.IntentBuilder.from(this)
                .setType("text/plain")
                .setChooserTitle("Share URL")
                .setText("https://play.google.com/store/apps/details?id=" + getPackageName())
                .startChooser();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result for request code 70 marks permission as granted. Because this callback
        // runs before onResume, the isGetResult flag lets onResume start the VPN once and then
        // clear the flag.
        if (resultCode == RESULT_OK && requestCode == 70) {
            isAccept = true;
            isGetResult = true;
            Log.d("ICT", "onActivityResult: ");
        }
    }

    private void startVpn() {
        Log.d("ICT", "onBtConnectClicked: vpn check");
        if (country == null) {
            Log.d("ICT", "startVpn: country null");
            return;
        }
        // The button and country selector are put into the connecting state before the VPN call,
        // so a slow start still shows feedback.
        onConnecting();
        Log.d("ICT", "onBtConnectClicked: connect");
        Log.d("ICT", "onBtConnectClicked: " + country.getConfigDatas());
        VpnManager.getInstance().startVpn(this, country.getConfigDatas());
        // Two timestamps are saved: the first drives the duration clock and is cleared on a manual
        // disconnect; the second is used for the session length shown after a disconnect and for
        // the connected analytics event.
        Saver.write(getApplicationContext(), Constant.KEY_TIME_VPN_START, System.currentTimeMillis());
        Saver.write(getApplicationContext(), Constant.KEY_VPN_BUTTON_CLICK_START, System.currentTimeMillis());
        // The timeout runs 3000 ms after the configured connection timeout; for example, a 30000
        // ms timeout gives a 33000 ms delay. REPLACE under the unique name "timeout" keeps only
        // one pending job per connect attempt.
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(TimeoutWorker.class).setInitialDelay(VpnManager.config.getConnectionTimeOut() + 3000L, TimeUnit.MILLISECONDS).build();
        WorkManager.getInstance().enqueueUniqueWork("timeout", ExistingWorkPolicy.REPLACE, request);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ConnectEvent event) {
        // Events marked onResume come from this activity re-checking state, not from a real
        // change. They update the UI but never open the disconnect screen.
        connectChange(event.isConnect, event.onResume);
        if (!event.isConnect) {
            if (event.onResume) return;
            Intent intent = new Intent(getApplicationContext(), getDisconnectClass());
            Bundle bundle = new Bundle();
            // An emptied server list leaves no country; the disconnect screen then shows its defaults.
            if (country != null) {
                bundle.putString("country_name", country.getCountryLong());
                bundle.putString("country_code", country.getCountryShort());
            }
            bundle.putString("uploaded", event.out);
            bundle.putString("downloaded", event.in);
            // The session length runs from the saved button-press time. When no time is saved, the
            // default is now, so the duration reads 00 : 00 : 00.
            bundle.putString("duration", formatTime(System.currentTimeMillis() - Saver.readLong(getApplicationContext(), Constant.KEY_VPN_BUTTON_CLICK_START, System.currentTimeMillis())));
            intent.putExtras(bundle);
            startActivity(intent);
            overridePendingTransition(R.anim.right_in, R.anim.stay);
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventSync eventSync) {
        // Sync results update the shown country first, then store the event and notify the
        // subclass hook.
        countryChange();
        this.eventSync = eventSync;
        onSync();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ConnectEventFail event) {
        onConnectFail();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Registration is paired with onResume so that events reach the activity only while it is
        // in the foreground, and it is never registered twice.
        EventBus.getDefault().unregister(this);
        VpnManager.getInstance().onPause(this);
        if (timer != null)
            timer.cancel();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start; the result comes back later as an EventSync handled above.
        ServerData.syncData(getApplicationContext(), getServer());
    }

    @Override
    protected void onResume() {
        super.onResume();
        hadResume = true;
        EventBus.getDefault().register(this);
        VpnManager.getInstance().onResume(this);
        if (clockViewDuration != null)
            clockViewDuration.setTimeStart(Saver.readLong(getApplicationContext(), Constant.KEY_TIME_VPN_START, System.currentTimeMillis()) + VpnManager.config.getConnectionTimeOut());
        isAccept = VpnManager.getInstance().checkVpnAvailable(this);
        countryChange();
        // Without a country there is nothing to connect to or show, so the permission result and
        // the state check below wait for a later resume or sync.
        if (country == null) return;
        if (isGetResult) {
            Log.d("ICT", "onResume: ");
            isGetResult = false;
            startVpn();
            return;
        }
        if (isAccept) {
            // Replays the current VPN state through the event handler with onResume set, so the UI
            // matches a tunnel that changed while the screen was away, without analytics or the
            // disconnect screen.
            onMessageEvent(new ConnectEvent(VpnManager.getInstance().isConnected(), true));
        }
    }

    /**
     * The flag is stored before the hook runs so that a button press during the hook sees the new
     * state.
     */
    protected void connectChange(boolean connected, boolean checkOnResume) {
        this.isConnected = connected;
        if (connected)
            onConnected(checkOnResume);
        else
            onDisconected(checkOnResume);
    }

    /**
     * Integer division drops milliseconds; for example, 3725000 ms is 3725 s, which is 1 hour, 2
     * minutes and 5 seconds, and gives "01 : 02 : 05". Values of 10 or more are printed as they
     * are, so 100 hours gives "100".
     */
    private String formatTime(long milis) {
        long seconds = milis / 1000;
        long hours = seconds / 3600;
        seconds = seconds % 3600;
        long minutes = seconds / 60;
        seconds = seconds % 60;
        return (hours < 10 ? "0" + hours : hours) + " : " + (minutes < 10 ? "0" + minutes : minutes) + " : " + (seconds < 10 ? "0" + seconds : seconds);
    }

    protected void onConnecting() {
        btnConnect.setStatus(2);
        if (cvSelectCountry != null) {
            cvSelectCountry.setAlpha(0.5f);
            cvSelectCountry.setEnabled(false);
        }
    }

    protected void onConnected(boolean isOnResume) {
        btnConnect.setStatus(3);
        if (tvUpload != null && tvDownload != null) {
            // A duration of Long.MAX_VALUE means the timer never finishes on its own; it stops
            // only when cancelled in onDisconected or onPause.
            timer = new CountDownTimer(Long.MAX_VALUE, 1000) {
                @Override
                public void onTick(long l) {
                    tvUpload.setText(Saver.readString(getApplicationContext(), "speed_out", "0 kb/s"));
                    tvDownload.setText(Saver.readString(getApplicationContext(), "speed_in", "0 kb/s"));
                }

                @Override
                public void onFinish() {

                }
            };
            timer.start();
        }
        if (clockViewDuration != null) {
            clockViewDuration.setVisibility(View.VISIBLE);
            clockViewDuration.setTimeStart(Saver.readLong(getApplicationContext(), Constant.KEY_TIME_VPN_START, System.currentTimeMillis()) + VpnManager.config.getConnectionTimeOut());
        }

        if (tvDownload != null) tvDownload.setVisibility(View.VISIBLE);
        if (tvUpload != null) tvUpload.setVisibility(View.VISIBLE);
        if (clockViewDuration != null) clockViewDuration.setVisibility(View.VISIBLE);
        if (cvSelectCountry != null) {
            cvSelectCountry.setAlpha(0.5f);
            cvSelectCountry.setEnabled(false);
        }

        // Analytics are skipped for state replays on resume. The connect time is stored here so
        // the disconnect event can report how long the session lasted.
        if (FirebaseHelper.doTracking && !isOnResume) {
            Saver.write(getApplicationContext(), "time_connected", System.currentTimeMillis());
            Bundle bundle = new Bundle();
            // Measured from the connect press that startVpn saved under "buttonClickStart".
            bundle.putLong("duration", System.currentTimeMillis() - Saver.readLong(getApplicationContext(), Constant.KEY_VPN_BUTTON_CLICK_START, 0));
            mFirebaseAnalytics.logEvent("connected_" + country.getCountryShort(), bundle);
        }

    }

    protected void onDisconected(boolean isOnResume) {
        btnConnect.setStatus(1);

        if (timer != null) timer.cancel();

        if (tvDownload != null) tvDownload.setVisibility(View.INVISIBLE);
        if (tvUpload != null) tvUpload.setVisibility(View.INVISIBLE);
        if (clockViewDuration != null) clockViewDuration.setVisibility(View.INVISIBLE);
        if (cvSelectCountry != null) {
            cvSelectCountry.setAlpha(1f);
            cvSelectCountry.setEnabled(true);
        }

        // The duration is measured from the time stored when tracking last logged a connection, or
        // from 0 when none was stored. The country check lets a disconnect be logged even after
        // the server list was emptied.
        if (FirebaseHelper.doTracking && !isOnResume && country != null) {
            Bundle bundle = new Bundle();
            bundle.putLong("duration", System.currentTimeMillis() - Saver.readLong(getApplicationContext(), "time_connected", 0));
            mFirebaseAnalytics.logEvent("disconnect_" + country.getCountryShort(), bundle);
        }

    }

    protected void onOpen() {
        if (tvUpload != null) tvUpload.setVisibility(View.INVISIBLE);
        if (tvDownload != null) tvDownload.setVisibility(View.INVISIBLE);
        if (clockViewDuration != null) clockViewDuration.setVisibility(View.INVISIBLE);
    }

    protected void onConnectFail() {
        if (FirebaseHelper.doTracking)
            mFirebaseAnalytics.logEvent("connect_fail_" + country.getCountryShort(), null);
    }

    protected void onSync() {
    }


    protected boolean isSyncing() {
        return ServerData.isSyncing;
    }

    /**
     * Ids that are not found in the current layout are skipped. Hidden views use INVISIBLE, so
     * they still take up their space in the layout.
     */
    protected void setVisible(boolean isVisible, int... viewIds) {
        for (int viewId : viewIds) {
            View view = findViewById(viewId);
            if (view != null)
                view.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    protected abstract String getEmail();

    protected abstract int getLayoutId();

    protected abstract Class<? extends LibDisconnectActivity> getDisconnectClass();

    protected abstract Class<? extends LibSelectCountryActivity2> getSelectCountryClass();

    protected abstract String getServer();

    protected abstract String getPolicyLink();
}
