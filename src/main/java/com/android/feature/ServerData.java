/*
 * Downloads the server list from a remote URL on a background thread, stores it in a local file,
 * and reads it back as Country objects. syncData fetches the text with get and keeps it only if it
 * parses as a JSON object or array. It writes the text under Constant.DATA_LOCATION and then posts
 * an EventSync with the outcome. isSyncing is true from the call until the thread is about to post
 * that event. getListCountry parses the stored file, and getCountry picks one entry from that
 * list, so both return null when the file is missing or empty.
 */
package com.android.feature;

import android.content.Context;
import android.util.Log;

import com.android.Constant;
import com.android.event.EventSync;
import com.android.model.Country;
import com.android.utils.FileUtils;
import com.google.gson.Gson;
import com.vpn.vpnlib.Saver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerData {

    /**
     * Set true by syncData before its thread starts, and back to false just before the result
     * event is posted, whether or not the download worked.
     */
    public static boolean isSyncing = false;

    public static synchronized void syncData(Context context,String url) {
        isSyncing = true;
        new Thread(() -> {
            boolean status = false;
            try {
                // Dots in the package name become double underscores in the p query parameter,
                // e.g. com.a.b is sent as com__a__b.
                String json = get(url+"?p="+context.getPackageName().replace(".","__"));
                // Only a non-empty body that parses as JSON replaces the stored data; otherwise
                // save is not called, the previous file stays, and status stays false.
                if (json != null && !json.isEmpty() && isJSONValid(json)) {
                    FileUtils.save(context, Constant.DATA_LOCATION, json);
                    status = true;
                } else status = false;
                Log.d("ICT", "syncData: compilete");
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Also reached after an IOException, so a failed download still clears the flag and
            // posts EventSync(false).
            isSyncing = false;
            EventBus.getDefault().post(new EventSync(status));
        }).start();

    }

    public static void getTime(Context context) {
    }


    private static String post(String url, String json) throws IOException {
        MediaType JSON = MediaType.get("application/json; charset=utf-8");
        OkHttpClient client = new OkHttpClient();
        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        try (Response response = client.newCall(request).execute()) {
            return response.body().string();
        }
    }

    /**
     * Each call builds a new client with 30-second connect, write and read timeouts and returns
     * the body as text; try-with-resources closes the response.
     */
    private static String get(String url) throws IOException {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder()
                .url(url)
                .build();
        try (Response response = client.newCall(request).execute()) {
            return response.body().string();
        }
    }

    /**
     * Returns null when the file is missing or empty, or when its text is not a JSON array, even
     * though syncData also accepts a JSON object. Each array element is taken as a string and
     * mapped to a Country by Gson.
     */
    public static List<Country> getListCountry(Context context) {
        String json = FileUtils.read(context, Constant.DATA_LOCATION);
        if (json == null || json.isEmpty()) return null;
        else {
            try {
                JSONArray jsonArray = new JSONArray(json);
                List<Country> countryList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    Country country = new Gson().fromJson(jsonArray.getString(i), Country.class);
                    countryList.add(country);
                }
                Log.d("ICT", "getListCountry: sync data success");
                return countryList;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Compares each entry's lower-cased countryShort with the saved Constant.PRE_COUNTRY value,
     * which defaults to "us" and is not lower-cased, so a saved "DE" never matches. With saved
     * "de" and entries US, DE, it returns DE. With no match it returns the first entry; it returns
     * null only for a null or empty list.
     */
    public static Country getCountry(Context context) {
        List<Country> countries = getListCountry(context);
        if (countries == null || countries.isEmpty()) return null;
        else {
            String current_country = Saver.readString(context, Constant.PRE_COUNTRY, "us");
            for (Country country : countries) {
                if (country.getCountryShort().toLowerCase().equals(current_country)) {
                    return country;
                }
            }
            return countries.get(0);
        }
    }

    /**
     * Tries a JSONObject first, then a JSONArray, and answers true if either parse succeeds.
     */
    private static boolean isJSONValid(String jsonInString) {
        try {
            new JSONObject(jsonInString);
        } catch (JSONException ex) {
            try {
                new JSONArray(jsonInString);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }


}
