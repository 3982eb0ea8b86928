package com.fensanix.ussdfaster.ads;

import android.widget.LinearLayout;

/**
 * A banner placed in a layout, following its host activity's lifecycle.
 */
public abstract class AdsHelper {

    protected abstract void createView(LinearLayout nestedLayout);

    public abstract void show(boolean show);

    public abstract void onStart();

    public abstract void onDestroy();

    public abstract void onResume();

    public abstract void onStop();

    public abstract void onRestart();

    public abstract void onPause();
}
