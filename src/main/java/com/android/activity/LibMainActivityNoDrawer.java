/*
 * Base class for the main VPN screen. It wires a connect button, upload and download labels, a
 * duration clock and a country picker, and leaves the layout, server source and target screens to
 * subclasses. onStart syncs server data. onResume registers for EventBus, stores
 * VpnManager.checkVpnAvailable in isAccept and reloads the country; it then either starts a
 * connection left pending by onActivityResult or replays the current state as a ConnectEvent with
 * onResume set. ConnectEvent, EventSync and ConnectEventFail arrive on the main thread and drive
 * connectChange, countryChange and onConnectFail. onPause unregisters and cancels the speed timer.
 */
package com.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.Constant;
import com.android.event.EventSync;
import com.android.feature.ServerData;
import com.android.model.Country;
import com.android.utils.ResourceHelper;
import com.android.view.ClockView;
import com.android.view.ConnectButtonView;
import com.jaeger.library.StatusBarUtil;
import com.vpn.vpnlib.ConnectEvent;
import com.vpn.vpnlib.ConnectEventFail;
import com.vpn.vpnlib.R;
import com.vpn.vpnlib.Saver;
import com.vpn.vpnlib.VpnManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressLint("WrongViewCast")
public abstract class LibMainActivityNoDrawer extends LibBaseActivity {
    /**
     * Set only through connectChange; on a button press it picks between stopping and starting the
     * VPN.
     */
    boolean isConnected = false;
    ConnectButtonView btnConnect;
    TextView tvUpload, tvDownload, tvCountry;
    ClockView clockViewDuration;
    /**
     * Created by onConnected and cancelled by onDisconected and onPause, so labels stop updating
     * while disconnected or paused.
     */
    CountDownTimer timer;
    ImageView ivFlag;
    CardView cvSelectCountry;
    /**
     * Re-read by countryChange; while null, startVpn returns without connecting and onResume skips
     * its replay.
     */
    Country country;
    /**
     * When false, a button press asks VpnManager for permission instead of connecting; set in
     * onResume and by a successful request-code-70 result.
     */
    boolean isAccept = true;
    /**
     * Set by a successful request-code-70 result so the next onResume starts the VPN once and then
     * clears it.
     */
    boolean isGetResult = false;
    View btnMenu;
    View btnSpeed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because every findViewById there depends on it.
        setContentView(getLayoutId());
        initView();
        // Colour is looked up by name through ResourceHelper, falling back to 0 if the resource is
        // missing.
        StatusBarUtil.setColor(this, ResourceHelper.getColor(getApplicationContext(), "StatusBarColor", 0));
    }

    protected abstract int getLayoutId();

    /**
     * Every view except the connect button is null-checked, so subclass layouts may leave them
     * out; main_btnConnect is used without a check and must exist.
     */
    private void initView() {
        setupConnectButton();
        tvUpload = findViewById(R.id.main_tvUpload);
        tvDownload = findViewById(R.id.main_tvDownload);
        clockViewDuration = findViewById(R.id.main_ClockViewDuration);
        cvSelectCountry = findViewById(R.id.main_cvSelectCountry);
        tvCountry = findViewById(R.id.main_tvCountry);
        ivFlag = findViewById(R.id.main_ivFlag);
        btnMenu = findViewById(R.id.main_btnMenu);
        btnSpeed = findViewById(R.id.main_btnSpeed);
        // Stats are hidden first, so nothing shows until a ConnectEvent says the VPN is up.
        onOpen();
        countryChange();
        if (cvSelectCountry != null) {
            cvSelectCountry.setOnClickListener(view -> {
                startActivity(new Intent(getApplicationContext(), getSelectCountryClass()));
                overridePendingTransition(R.anim.right_in, R.anim.stay);
            });
        }
        if (btnSpeed != null) {
            btnSpeed.setOnClickListener(v -> {
                startSpeed();
            });
        }

        if (btnMenu != null) {
            btnMenu.setOnClickListener(v -> {
                openMenu();
            });
        }

    }

    /**
     * A press has three outcomes: request permission, disconnect, or connect.
     */
    private void setupConnectButton() {
        btnConnect = findViewById(R.id.main_btnConnect);
        btnConnect.setOnClickListener(view -> {
            if (!isAccept) {
                VpnManager.getInstance().startRequestActivity(this);
            } else {
                if (isConnected) {
                    Log.d("ICT", "onBtConnectClicked: disconnect");
                    VpnManager.getInstance().stopVpn(getApplicationContext());
                    // The UI is switched to disconnected at once rather than waiting for a
                    // ConnectEvent.
                    connectChange(false, false);
                } else {
                    startVpn();
                }
            }
        });
        // Status 1 is the idle state; onConnecting sets 2, onConnected sets 3 and onDisconected
        // returns to 1.
        btnConnect.setStatus(1);
    }

    /**
     * Re-read on create, on every resume and on each EventSync, so a newly chosen country is shown
     * when this screen returns.
     */
    private void countryChange() {
        country = ServerData.getCountry(getApplicationContext());
        if (ivFlag != null && country != null)
            ivFlag.setBackground(country.getFlag(getApplicationContext()));
        if (tvCountry != null && country != null) {
            tvCountry.setText(country.getCountryLong());
        }
    }


    @Override
    public void onBackPressed() {
        // Layouts without drawer_layout get plain back behaviour; with it, an open drawer is
        // closed instead of leaving.
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // VPN permission granted: connect on the next onResume
        if (resultCode == RESULT_OK && requestCode == 70) {
            isGetResult = true;
            isAccept = true;
            Log.d("ICT", "onActivityResult: ");
        }
    }


    /**
     * With no country the button stays at status 1. Otherwise onConnecting runs first, so the
     * button shows status 2 until a ConnectEvent or ConnectEventFail arrives.
     */
    private void startVpn() {
        Log.d("ICT", "onBtConnectClicked: vpn check");
        if (country == null) {
            Log.d("ICT", "startVpn: country null");
            return;
        }
        onConnecting();
        Log.d("ICT", "onBtConnectClicked: connect");
        Log.d("ICT", "onBtConnectClicked: " + country.getConfigDatas());
        VpnManager.getInstance().startVpn(this, country.getConfigDatas());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ConnectEvent event) {
        // The start time is stored only on a live connect, not on a resume replay, so the clock
        // and the duration keep the original start.
        if (event.isConnect && !event.onResume) {
            Saver.write(getApplicationContext(), Constant.KEY_TIME_VPN_START, System.currentTimeMillis());
        }
        connectChange(event.isConnect, event.onResume);
        if (!event.isConnect) {
            // A replayed disconnected state updates the UI but does not open the disconnect screen
            // again.
            if (event.onResume) return;
            Intent disconnectIntent = new Intent(getApplicationContext(), getDisconnectClass());
            Bundle bundle = new Bundle();
            // An emptied server list leaves no country; the disconnect screen then shows its defaults.
            if (country != null) {
                bundle.putString("country_name", country.getCountryLong());
                bundle.putString("country_code", country.getCountryShort());
            }
            bundle.putString("uploaded", event.out);
            bundle.putString("downloaded", event.in);
            // Duration is now minus the stored start; with no stored start the default is now,
            // giving "00 : 00 : 00".
            bundle.putString("duration", formatTime(System.currentTimeMillis() - Saver.readLong(getApplicationContext(), Constant.KEY_TIME_VPN_START, System.currentTimeMillis())));
            disconnectIntent.putExtras(bundle);
            startActivity(disconnectIntent);
            overridePendingTransition(R.anim.right_in, R.anim.stay);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventSync event) {
        countryChange();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ConnectEventFail event) {
        onConnectFail();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This pairs with register in onResume; events sent while paused are lost, and onResume
        // replays the state when isAccept is true.
        EventBus.getDefault().unregister(this);
        VpnManager.getInstance().onPause(this);
        if (timer != null) timer.cancel();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // getServer is handed to ServerData.syncData on each start, before onResume reads the
        // country.
        ServerData.syncData(getApplicationContext(), getServer());
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
        VpnManager.getInstance().onResume(this);
        if (clockViewDuration != null)
            clockViewDuration.setTimeStart(Saver.readLong(getApplicationContext(), Constant.KEY_TIME_VPN_START, System.currentTimeMillis()));
        isAccept = VpnManager.getInstance().checkVpnAvailable(this);
        countryChange();
        // Without a country, neither a pending start nor the state replay runs.
        if (country == null) return;
        if (isGetResult) {
            Log.d("ICT", "onResume: ");
            isGetResult = false;
            startVpn();
            return;
        }

        // Replays the current state through the normal handler; onResume=true keeps the stored
        // start time and suppresses the disconnect screen.
        if (isAccept)
            onMessageEvent(new ConnectEvent(VpnManager.getInstance().isConnected(), true));
    }

    private void connectChange(boolean connected, boolean onResume) {
        isConnected = connected;
        if (connected) onConnected(onResume);
        else onDisconected(onResume);
    }

    /**
     * Example: 3725000 ms is 3725 s, giving hour 1, then 125 s left, minute 2 and second 5, so the
     * result is "01 : 02 : 05". Hours of 100 or more print all their digits.
     */
    private String formatTime(long millis) {
        String string = "";
        long second = millis / 1000;
        long hour = second / 3600;
        second = second % 3600;
        long minute = (second / 60);
        second = second % 60;

        string += hour < 10 ? "0" + hour : hour;
        string += " : ";
        string += minute < 10 ? "0" + minute : minute;
        string += " : ";
        string += second < 10 ? "0" + second : second;
        return string;
    }

    protected void onConnecting() {
        btnConnect.setStatus(2);
        if (cvSelectCountry != null) {
            cvSelectCountry.setAlpha(0.5f);
            cvSelectCountry.setEnabled(false);
        }
    }

    protected void onConnected(boolean onResume) {
        btnConnect.setStatus(3);
        if (tvUpload != null && tvDownload != null) {
            // A Long.MAX_VALUE span with a 1000 ms interval ticks once a second until cancelled,
            // each tick reading the latest speed strings from Saver.
            timer = new CountDownTimer(Long.MAX_VALUE, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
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
            clockViewDuration.setTimeStart(Saver.readLong(getApplicationContext(), Constant.KEY_TIME_VPN_START, System.currentTimeMillis()));
        }
        if (tvDownload != null) tvDownload.setVisibility(View.VISIBLE);
        if (tvUpload != null) tvUpload.setVisibility(View.VISIBLE);
        if (clockViewDuration != null) clockViewDuration.setVisibility(View.VISIBLE);
        if (cvSelectCountry != null) {
            cvSelectCountry.setAlpha(0.5f);
            cvSelectCountry.setEnabled(false);
        }
    }

    protected void onDisconected(boolean onResume) {
        btnConnect.setStatus(1);
        if (timer != null) timer.cancel();
        if (tvDownload != null) tvDownload.setVisibility(View.INVISIBLE);
        if (tvUpload != null) tvUpload.setVisibility(View.INVISIBLE);
        if (clockViewDuration != null) clockViewDuration.setVisibility(View.INVISIBLE);
        if (cvSelectCountry != null) {
            cvSelectCountry.setAlpha(1);
            cvSelectCountry.setEnabled(true);
        }
    }

    /**
     * Empty hook for ConnectEventFail; subclasses override it to react to a failed connection.
     */
    protected void onConnectFail() {

    }

    /**
     * Passed to ServerData.syncData on every onStart.
     */
    protected abstract String getServer();

    /**
     * Target of the disconnect summary, which receives country_name, country_code, uploaded,
     * downloaded and duration extras.
     */
    protected abstract Class<? extends LibDisconnectActivity> getDisconnectClass();

    protected abstract Class<? extends LibSelectCountryActivity2> getSelectCountryClass();

    protected abstract Class<? extends LibMenuActivity> getMenuClass();

    /**
     * Overridable hook run once from initView before the country loads.
     */
    protected void onOpen() {
        if (tvUpload != null) tvUpload.setVisibility(View.INVISIBLE);
        if (tvDownload != null) tvDownload.setVisibility(View.INVISIBLE);
        if (clockViewDuration != null) clockViewDuration.setVisibility(View.INVISIBLE);
    }

    /**
     * Ids missing from the layout are skipped; hiding uses INVISIBLE, so hidden views keep their
     * layout space.
     */
    protected void setVisible(boolean isVisible, @NonNull int... viewIds) {
        for (int viewId : viewIds) {
            View view = findViewById(viewId);
            if (view != null) {
                view.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    protected void startSpeed() {
        // Opens a speed-test web page through ACTION_VIEW, which leaves the handling app to the
        // system.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://fast.com/"
        )));
    }

    protected void openMenu() {
        Intent menuIntent = new Intent(getApplicationContext(), getMenuClass());
        // NO_HISTORY keeps the menu off the back stack once the user leaves it; its slide-in from
        // the left matches the slide-out in LibMenuActivity.finish.
        menuIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(menuIntent);
        overridePendingTransition(R.anim.left_in, R.anim.stay);
    }


}
