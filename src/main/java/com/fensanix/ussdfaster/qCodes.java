package com.fensanix.ussdfaster;

import android.app.Application;

import com.parse.Parse;

/**
 * The application: connects the Parse SDK, which the submit form sends carriers with, to the
 * backend named in the parse_* resources, once per process.
 */
public class qCodes extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_app_id))
                .clientKey(getString(R.string.parse_client_key))
                .server(getString(R.string.parse_server_url))
                .build());
    }

    /**
     * Nothing buys the banner off, so the free app always shows it.
     */
    public static boolean isAdsNeedToBeShown() {
        return true;
    }
}
