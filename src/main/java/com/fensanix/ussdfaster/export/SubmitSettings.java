/*
 * Keeps the user's country, name and email in the private SharedPreferences file submit_prefs
 * through one shared instance. Each setter writes to disk at once, and each getter falls back to
 * an empty string when nothing is stored.
 */
package com.fensanix.ussdfaster.export;

import android.content.Context;
import android.content.SharedPreferences;

public class SubmitSettings {

    private static final String PREFS = "submit_prefs";
    private static SubmitSettings sInstance;
    private SharedPreferences mPrefs;
    private Context mContext;

    private static final String KEY_COUNTRY = "country";

    private static final String KEY_NAME = "name";
    private static final String KEY_EMAIL = "email";


    private SubmitSettings(Context context) {
        mContext = context;
        mPrefs = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The instance is created on the first call and kept in a static field, so the Context from
     * that first call is the one held afterwards. Contexts passed in later calls are ignored.
     */
    public static SubmitSettings getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SubmitSettings(context);
        }
        return sInstance;
    }


    public void setCountry(String country) {
        // commit writes synchronously, and its boolean result is discarded.
        mPrefs.edit().putString(KEY_COUNTRY, country).commit();
    }

    public void setName(String name) {
        mPrefs.edit().putString(KEY_NAME, name).commit();
    }

    public void setEmail(String email) {
        mPrefs.edit().putString(KEY_EMAIL, email).commit();
    }

    public String getCountry() {
        return mPrefs.getString(KEY_COUNTRY, "");
    }

    public String getName() {
        return mPrefs.getString(KEY_NAME, "");
    }

    public String getEmail() {
        return mPrefs.getString(KEY_EMAIL, "");
    }
}
