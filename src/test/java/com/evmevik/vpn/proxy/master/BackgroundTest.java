/*
 * Checks the two background paths that act on a running VPN, both reading and writing the
 * timeStartVpn value through Saver. TimeoutWorker must stop a connection only once its stored
 * start time is older than the 48-hour limit. A package-replaced broadcast must restart the VPN
 * only when a start time is stored.
 */
package com.evmevik.vpn.proxy.master;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.work.Data;
import androidx.work.WorkInfo;
import androidx.work.WorkerParameters;

import com.android.utils.FileUtils;
import com.android.worker.TimeoutWorker;
import com.vpn.vpnlib.Saver;
import com.vpn.vpnlib.VpnManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.util.Collections;
import java.util.UUID;

public class BackgroundTest extends AppTest {
    /**
     * 172_800_000 ms is 48 × 3600 × 1000, the same connection limit MainTest expects from
     * VpnManager's config.
     */
    static final long LIMIT = 172_800_000L;
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds the worker with a direct executor and calls doWork on this thread, so its effect is
     * visible as soon as the call returns.
     */
    void runTimeoutWorker() {
        new TimeoutWorker(app, new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, Runnable::run, null, null, null, null)).doWork();
    }

    @Test
    public void timeoutStopsOnlyAVpnOlderThanTheLimit() {
        VpnManager.getInstance().startVpn(app, "client");
        // A start 60 seconds short of the limit must leave the VPN running; the next run, 1 second
        // past the limit, must stop it and remove the stored time.
        Saver.write(app, "timeStartVpn", System.currentTimeMillis() - LIMIT + 60_000);
        runTimeoutWorker();
        assertTrue(VpnManager.getInstance().isConnected());

        Saver.write(app, "timeStartVpn", System.currentTimeMillis() - LIMIT - 1000);
        runTimeoutWorker();
        assertFalse(VpnManager.getInstance().isConnected());
        assertEquals(-1, Saver.readLong(app, "timeStartVpn", -1));
    }

    @Test
    public void updateRestartsAVpnThatWasRunning() throws Exception {
        Intent replaced = new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName());
        // Stores the server list under the file name a sync uses, so the receiver has a country
        // config to restart with.
        FileUtils.save(app, "a", new String(Files.readAllBytes(COUNTRIES)));
        app.sendBroadcast(replaced);
        shadowOf(getMainLooper()).idle();
        assertFalse(VpnManager.getInstance().isConnected());

        // Any stored start time marks the VPN as having run. After the restart, the time must be
        // rewritten to now and the timeout work queued again.
        Saver.write(app, "timeStartVpn", 1000L);
        app.sendBroadcast(replaced);
        shadowOf(getMainLooper()).idle();
        assertTrue(VpnManager.getInstance().isConnected());
        assertTrue(Saver.readLong(app, "timeStartVpn", -1) > 1000L);
        assertEquals(WorkInfo.State.ENQUEUED, MainTest.timeoutWork());
    }
}
