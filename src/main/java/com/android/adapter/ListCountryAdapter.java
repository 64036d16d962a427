/*
 * Shows a RecyclerView list of countries, each row a flag and a long name, and reports a tapped
 * row's Country to the OnItemSelected callback. The adapter keeps the caller's list itself rather
 * than a copy, so a screen that edits that list must notify the adapter. Row background and text
 * colours come from the caller and are applied on every bind.
 */
package com.android.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.model.Country;
import com.vpn.vpnlib.R;

import java.util.List;

/**
 * Rows of flag and name over the list it is given, which its screen changes in place.
 */
public class ListCountryAdapter extends RecyclerView.Adapter<ListCountryAdapter.ViewHolder> {
    /**
     * Held by reference, so getItemCount and onBindViewHolder always read the list's current
     * contents.
     */
    private final List<Country> countries;
    private final OnItemSelected listener;
    private final int backgroundColor;
    private final int textColor;

    public ListCountryAdapter(List<Country> countries, OnItemSelected listener, int backgroundColor, int textColor) {
        this.countries = countries;
        this.listener = listener;
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_country, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Every bind resets background, flag, name, colour and click listener, so a recycled row
        // carries nothing over from the country it showed before.
        Country country = countries.get(position);
        holder.itemView.setBackgroundColor(backgroundColor);
        // Country.getFlag falls back to a default flag when no drawable matches the country's
        // short code.
        holder.ivFlag.setImageDrawable(country.getFlag(holder.itemView.getContext()));
        holder.tvName.setText(country.getCountryLong());
        holder.tvName.setTextColor(textColor);
        // The lambda captures this row's Country, so a click reports the country bound at that
        // time.
        holder.itemView.setOnClickListener(view -> listener.onSelect(country));
    }

    @Override
    public int getItemCount() {
        return countries.size();
    }

    /**
     * Looks up the flag and name views once per inflated row rather than on every bind.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivFlag;
        TextView tvName;

        ViewHolder(View itemView) {
            super(itemView);
            ivFlag = itemView.findViewById(R.id.item_flag);
            tvName = itemView.findViewById(R.id.item_name);
        }
    }

    public interface OnItemSelected {
        void onSelect(Country country);
    }
}
