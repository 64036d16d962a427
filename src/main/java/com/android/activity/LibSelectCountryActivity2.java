/*
 * Country picker. onCreate colours the title bar and list from named ResourceHelper colours, binds
 * a ListCountryAdapter to the shared countries list and fills it from ServerData. Choosing a
 * country saves its short code under Constant.PRE_COUNTRY and closes the screen. Every exit path
 * plays the same slide-out to the right.
 */
package com.android.activity;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.Constant;
import com.android.adapter.ListCountryAdapter;
import com.android.feature.ServerData;
import com.android.model.Country;
import com.android.utils.ResourceHelper;
import com.vpn.vpnlib.R;
import com.vpn.vpnlib.Saver;

import java.util.ArrayList;
import java.util.List;

public abstract class LibSelectCountryActivity2 extends LibBaseActivity implements ListCountryAdapter.OnItemSelected {
    ListCountryAdapter adapter;
    RecyclerView list;
    /**
     * The adapter holds this same list instance, so setDataList refills it in place and notifies
     * rather than replacing it.
     */
    List<Country> countries = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        findViewById(R.id.titleBar, TextView.class).setBackgroundColor(ResourceHelper.getColor(getApplicationContext(), "ActionBarColor", 0));
        findViewById(R.id.titleBar, TextView.class).setTextColor(ResourceHelper.getColor(getApplicationContext(), "ActionBarTextColor", 0));
        // Tints each compound drawable of the title bar with the text colour; positions without a
        // drawable are null and skipped.
        for (Drawable drawable : findViewById(R.id.titleBar, TextView.class).getCompoundDrawables()) {
            if (drawable != null) {
                drawable.setColorFilter(new PorterDuffColorFilter(ResourceHelper.getColor(getApplicationContext(), "ActionBarTextColor", 0), PorterDuff.Mode.SRC_IN));
            }
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // This activity is passed as the adapter's OnItemSelected listener, so taps reach
        // onSelect.
        adapter = new ListCountryAdapter(countries, this, ResourceHelper.getColor(getApplicationContext(), "Select_AdapterBackgroundColor", 0), ResourceHelper.getColor(getApplicationContext(), "Select_AdapterItemTextColor", 0));
        list = findViewById(R.id.list);
        list.setBackgroundColor(ResourceHelper.getColor(getApplicationContext(), "Select_ListviewBackgroundColor", 0));
        list.setLayoutManager(layoutManager);
        list.setAdapter(adapter);
        setDataList();
    }

    protected int getLayoutId() {
        // Default layout; subclasses may override it, but it must contain titleBar as a TextView
        // and a RecyclerView with id list.
        return R.layout.lib_activity_select_country2;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen with the slide-out but still falls through to super and returns
        // its result.
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.stay, R.anim.right_out);
        }
        return super.onOptionsItemSelected(item);
    }

    private void setDataList() {
        List<Country> dataList = ServerData.getListCountry(getApplicationContext());
        // A null result leaves the list as it was, which on the first call is empty.
        if (dataList == null) return;
        countries.clear();
        countries.addAll(dataList);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSelect(Country country) {
        // The code is stored in lower case; for example "US" is saved as "us".
        Saver.write(getApplicationContext(), Constant.PRE_COUNTRY, country.getCountryShort().toLowerCase());
        finish();
        overridePendingTransition(R.anim.stay, R.anim.right_out);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The animation is set after super.onBackPressed has finished the activity, overriding the
        // default exit transition.
        overridePendingTransition(R.anim.stay, R.anim.right_out);

    }
}
