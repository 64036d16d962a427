/*
 * Restarts the VPN when the broadcast arrives, but only if a start time is saved under
 * Constant.KEY_TIME_VPN_START. It connects with the config of the country that
 * ServerData.getCountry selects and saves the current time as the new start. It then schedules
 * TimeoutWorker to run once, after the connection timeout plus 3 seconds.
 */
package com.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.android.Constant;
import com.android.feature.ServerData;
import com.android.model.Country;
import com.android.worker.TimeoutWorker;
import com.vpn.vpnlib.Saver;
import com.vpn.vpnlib.VpnManager;

import java.util.concurrent.TimeUnit;

public class UpdateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        long timeStart = Saver.readLong(context, Constant.KEY_TIME_VPN_START, -1);
        // -1 is the default meaning no start time is saved. TimeoutWorker clears this key when it
        // stops the VPN, after which this receiver does nothing.
        if (timeStart != -1) {
            Country country = ServerData.getCountry(context);
            if (country != null) {
                VpnManager.getInstance().startVpn(context, country.getConfigDatas());
                // Resetting the start time matters because TimeoutWorker measures the timeout from
                // this value; a stale value could stop the new connection at once.
                Saver.write(context, Constant.KEY_TIME_VPN_START, System.currentTimeMillis());
                OneTimeWorkRequest oneTimeWorkRequest = new OneTimeWorkRequest.Builder(TimeoutWorker.class).
                        setInitialDelay(VpnManager.config.getConnectionTimeOut() + 3000, TimeUnit.MILLISECONDS)
                        .build();
                // The unique name "timeout" with REPLACE makes each new schedule replace any
                // pending timeout work instead of queueing a second one.
                WorkManager.getInstance().enqueueUniqueWork("timeout", ExistingWorkPolicy.REPLACE, oneTimeWorkRequest);
            }
        }
    }

}
