package com.pririzo;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The player's data kept on the device: the guest id and whether ads were bought away
 */
public class YHUserData {
    private static final String PREFS_NAME = "YHUserData";
    private static final String KEY_GUEST_ID = "guestId";
    private static final String KEY_NO_ADS = "noAds";
    private static YHUserData instance;

    private SharedPreferences prefs;
    private String guestId;
    private boolean noAds;

    public static synchronized YHUserData getInstance() {
        if (instance == null) {
            instance = new YHUserData();
        }
        return instance;
    }

    /**
     * Reads back what writeData kept; the SDK calls it when it starts
     */
    public void readData(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        guestId = prefs.getString(KEY_GUEST_ID, null);
        noAds = prefs.getBoolean(KEY_NO_ADS, false);
    }

    /**
     * The guest id made on the first login and kept from then on
     */
    public String getGuestId() {
        if (guestId == null) {
            guestId = UUID.randomUUID().toString();
            writeData();
        }
        return guestId;
    }

    public boolean isNoAds() {
        return noAds;
    }

    public void setNoAds(boolean noAds) {
        this.noAds = noAds;
    }

    public void writeData() {
        prefs.edit().putString(KEY_GUEST_ID, guestId).putBoolean(KEY_NO_ADS, noAds).apply();
    }
}
