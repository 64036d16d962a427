/*
 * Checks RateDialog's counted prompt in Robolectric: the first two show calls on a fresh activity
 * raise no dialog, and the third shows one. Its positive button starts the app's Play Store page.
 * After that, further counted calls raise nothing, while showWithoutCount still opens a new
 * dialog.
 */
package com.evmevik.vpn.proxy.master;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.android.dialog.RateDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class RateDialogTest extends AppTest {
    @Test
    public void showAsksOnSomeCallsAndRatingOpensTheStorePage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RateDialog.show(activity);
        RateDialog.show(activity);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        RateDialog.show(activity);
        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(asked.isShowing());

        asked.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the button click queued on the main looper, so the store intent has been
        // started before it is read.
        shadowOf(getMainLooper()).idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.evmevik.vpn.proxy.master", store.getDataString());
        for (int i = 0; i < 3; i++) RateDialog.show(activity);
        // The latest dialog is still the rated one, so the three counted calls made after rating
        // opened nothing.
        assertSame(asked, ShadowAlertDialog.getLatestAlertDialog());

        RateDialog.showWithoutCount(activity);
        assertNotSame(asked, ShadowAlertDialog.getLatestAlertDialog());
    }
}
