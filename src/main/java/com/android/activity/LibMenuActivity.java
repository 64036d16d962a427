/*
 * Base class for the menu screen. The subclass supplies the layout, contact address and policy
 * link, and initView binds back, contact, rate, share and policy entries to an email chooser, a
 * rating dialog, a share chooser and a web view intent. Every close slides the screen out to the
 * left.
 */
package com.android.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.core.app.ShareCompat;

import com.android.dialog.RateDialog;
import com.vpn.vpnlib.R;

public abstract class LibMenuActivity extends LibBaseActivity {
    protected abstract int getLayoutId();
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initView();
    }

    private void initView() {
        // All five ids must be in the subclass layout, because the findViewById results are used
        // without null checks.
        findViewById(R.id.backBtn).setOnClickListener(v -> finish());
        findViewById(R.id.menu_contact).setOnClickListener(v -> {
            sendEmail(getEmail());
        });
        findViewById(R.id.menu_rate).setOnClickListener(v -> {
            rate();
        });
        findViewById(R.id.menu_share).setOnClickListener(v -> {
            share();
        });
        findViewById(R.id.menu_policy).setOnClickListener(v -> {
            startPolicyView();
        });
    }

    private void startPolicyView() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getPolicyLink())));
    }

    private void sendEmail(String email) {
        // The mailto URI is built from the address alone, with the app name as subject, and is
        // always shown through a chooser.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", email, null));
        intent.putExtra(Intent.EXTRA_SUBJECT, getAppName());
        startActivity(Intent.createChooser(intent, "Send email..."));
    }

    private void share() {
        // Shares the store listing URL built from this app's own package name as plain text.
        ShareCompat.IntentBuilder.from(this)
                .setType("text/plain")
                .setChooserTitle("Share URL")
                .setText("https://play.google.com/store/apps/details?id=" + getPackageName())
                .startChooser();
    }

    private void rate() {
        RateDialog.showWithoutCount(this);
    }

    @Override
    public void finish() {
        super.finish();
        // Overrides the closing animation: the menu slides out to the left over the screen below.
        overridePendingTransition(R.anim.stay, R.anim.left_out);
    }

    protected abstract String getEmail();


    protected abstract String getPolicyLink();
}
