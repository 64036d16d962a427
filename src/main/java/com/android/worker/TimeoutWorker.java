/*
 * Background work that stops the VPN once it has stayed connected longer than the configured
 * connection timeout. It adds getConnectionTimeOut to the saved Constant.KEY_TIME_VPN_START and
 * compares the sum with now. A missing start time defaults to now, so nothing is stopped. Stopping
 * also clears the saved start time, and the result is success in every case.
 */
package com.android.worker;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.android.Constant;
import com.vpn.vpnlib.Saver;
import com.vpn.vpnlib.VpnManager;

public class TimeoutWorker extends Worker {
    public TimeoutWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        if (VpnManager.getInstance().isConnected()) {
            long timeStart = Saver.readLong(getApplicationContext(), Constant.KEY_TIME_VPN_START, System.currentTimeMillis());
            if (timeStart + VpnManager.config.getConnectionTimeOut() <  System.currentTimeMillis()) {
                VpnManager.getInstance().stopVpn(getApplicationContext());
                Saver.clear(getApplicationContext(), Constant.KEY_TIME_VPN_START);
            }
        }
        return Result.success();
    }
}
