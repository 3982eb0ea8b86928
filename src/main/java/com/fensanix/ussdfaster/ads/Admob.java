/*
 * Places a banner ad view into a given layout and ties it to the host's lifecycle. The constructor
 * builds the view at once, so show, onPause, onResume and onDestroy find it set. show switches
 * visibility and requests a new ad each time it turns the banner on, and the pause, resume and
 * destroy callbacks pass straight to the ad view.
 */
package com.fensanix.ussdfaster.ads;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class Admob extends AdsHelper {

    private static final String AD_UNIT_ID = "YOUR_AD_UNIT_ID";

    private Context mContext;
    private AdView adView;

    public Admob(Context context, LinearLayout layout){
        mContext = context;
        // Must run after mContext is set, because createView builds the ad view from that context.
        createView(layout);
    }


    @Override
    protected void createView(LinearLayout nestedLayout) {
        adView = new AdView(mContext);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(AD_UNIT_ID);
        nestedLayout.addView(adView);
    }

    @Override
    public void show(boolean show) {
        if (adView != null) {
            adView.setVisibility(show? View.VISIBLE : View.GONE);

            // A request is built only when showing; hiding just sets GONE, so the view takes no
            // layout space.
            if (show){
                AdRequest adRequest = new AdRequest.Builder()
                        .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                        .addTestDevice("YOUR_TEST_DEVICE_ID")
                        .build();

                adView.loadAd(adRequest);
            }

        }
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onDestroy() {
        if (adView != null){
            adView.destroy();
        }
    }

    @Override
    public void onResume() {
        if (adView != null){
            adView.resume();
        }
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onPause() {
        if (adView != null){
            adView.pause();
        }
    }


}
