/*
 * Shows a disconnect report by inflating the subclass layout from getLayoutId into the container
 * of a shared layout, then styling the toolbar with named color resources. It reads the country,
 * traffic and duration from intent extras, using defaults when they are absent, and resolves a
 * flag image through a fallback chain. It fills whichever report views the layout contains, then
 * calls RateDialog.show. Leaving through the toolbar home button or the back button uses the same
 * stay/right_out transition.
 */
package com.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.android.dialog.RateDialog;
import com.android.utils.ResourceHelper;
import com.vpn.vpnlib.R;

public abstract class LibDisconnectActivity extends LibBaseActivity {

	TextView tvCountry;
	ImageView ivCountry;
	TextView tvUp;
	TextView tvDown;
	TextView tvDuration;
	View close;

	@SuppressLint("WrongViewCast")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The shared layout must be set before container and toolbar can be found.
		setContentView(R.layout.lib_activity_disconnect);

		FrameLayout frameLayout = findViewById(R.id.container);
		LayoutInflater inflater = getLayoutInflater();
		// With a null parent, the root's XML layout params are dropped, and addView gives it the
		// FrameLayout's default params.
		View contentView = inflater.inflate(getLayoutId(), null);
		frameLayout.addView(contentView);

		Toolbar toolbar = findViewById(R.id.toolbar);

		// getSupportActionBar returns null until this call, so every toolbar styling below depends
		// on it.
		setSupportActionBar(toolbar);
		//--Set text title for action bar
		getSupportActionBar().setTitle(Html
				.fromHtml("<font color='"
					+ ResourceHelper.getColor(getApplicationContext(), "ActionBarTextColor", 0)
					+ "'>Disconnected Report</font>"));

		//--Set background color for action bar
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(
						ResourceHelper.getColor(getApplicationContext(), "ActionBarColor", 0)));

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		//--Set icon for menu action bar
		Drawable icon = getResources().getDrawable(R.drawable.menu_back);
		// SRC_ATOP tints the back icon with the same color as the title text.
		icon.setColorFilter(ResourceHelper.getColor(getApplicationContext(),
			"ActionBarTextColor", 0), PorterDuff.Mode.SRC_ATOP);

		getSupportActionBar().setHomeAsUpIndicator(icon);

		Intent intent = getIntent();
		// getExtras returns null when the intent carries no extras, so callers must supply at
		// least one extra or these reads throw.
		String country_name = intent.getExtras().getString("country_name", "");
		String country_code = intent.getExtras().getString("country_code", "us");
		String uploaded = intent.getExtras().getString("uploaded", "0KB");
		String downloaded = intent.getExtras().getString("downloaded", "0KB");
		String duration = intent.getExtras().getString("duration", "00:00:00");

		// For a subclass prefix "ic_flag_" and code "de", this tries "ic_flag_de", then
		// "ic_list_de", then ic_list_default; with the default prefix, the first two names are the
		// same.
		Drawable flag = ResourceHelper.getDrawable(getApplicationContext(),
				getFlagPrefix() + country_code, null);
		if (flag == null) {
			flag = ResourceHelper.getDrawable(getApplicationContext(),
					"ic_list_" + country_code, null);
		}
		if (flag == null)
			flag = getDrawable(R.drawable.ic_list_default);


		// A subclass layout may omit any of these views, which is why each one is null-checked
		// before use.
		tvCountry = findViewById(R.id.disconnect_tvCountry);
		ivCountry = findViewById(R.id.disconnect_ivCountry);
		tvUp = findViewById(R.id.disconnect_upload);
		tvDown = findViewById(R.id.disconnect_download);
		tvDuration = findViewById(R.id.disconnect_duration);
		close = findViewById(R.id.disconnect_close);

		if (tvCountry != null)
			tvCountry.setText(country_name);
		if (ivCountry != null && flag != null) {
			ivCountry.setImageDrawable(flag);
		}
		if (tvUp != null)
			tvUp.setText(uploaded);
		if (tvDown != null)
			tvDown.setText(downloaded);
		if (tvDuration != null)
			tvDuration.setText(duration);
		if (close != null) {
			// Routing through onBackPressed gives the close button the same exit transition as the
			// back key.
			close.setOnClickListener(view -> onBackPressed());
		}

		RateDialog.show(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == android.R.id.home) {
			finish();
			// Called after finish so the exit uses these animations instead of the default ones.
			overridePendingTransition(R.anim.stay, R.anim.right_out);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.stay, R.anim.right_out);
	}

	/**
	 * Subclasses override this to look up flags under another drawable name prefix; the default
	 * matches the second lookup.
	 */
	protected String getFlagPrefix() {
		return "ic_list_";
	}

	/**
	 * Returns the layout resource inflated into the container during onCreate.
	 */
	protected abstract int getLayoutId();
}
