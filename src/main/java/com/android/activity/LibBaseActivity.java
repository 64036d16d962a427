/*
 * A base activity that, on creation, tints the status bar with the color resource named
 * "StatusBarColor" and creates the analytics instance only when FirebaseHelper.doTracking is set.
 * It also exposes the app's label and a typed view lookup that caches results per id.
 */
package com.android.activity;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.android.utils.FirebaseHelper;
import com.android.utils.ResourceHelper;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jaeger.library.StatusBarUtil;

import java.util.HashMap;
import java.util.Map;

public abstract class LibBaseActivity extends AppCompatActivity {

	/**
	 * Maps each view id to its first lookup result; a null result is stored too, so later calls
	 * return null without searching again.
	 */
	Map<Integer, View> views = new HashMap<>();

	protected FirebaseAnalytics mFirebaseAnalytics;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		StatusBarUtil.setColor(this,
				ResourceHelper.getColor(getApplicationContext(), "StatusBarColor", 0));
		// When tracking is off this field stays null, so subclasses must check it before logging.
		if (FirebaseHelper.doTracking)
			mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
	}

	public String getAppName() {
		return getApplicationInfo().loadLabel(getPackageManager()).toString();
	}

	@SuppressWarnings("unchecked")
	protected <T extends View> T findViewById(int id, Class<T> type) {
		/*
		Cache view widget để tăng tốc
		 */
		if (!views.containsKey(id))
			views.put(id, findViewById(id));
		// The cast is unchecked, so asking for the wrong type fails with ClassCastException only
		// where the caller uses the result.
		return (T) views.get(id);
	}
}
