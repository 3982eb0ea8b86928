// Stand-in for the ad service's client library, which no registry serves: only the members this
// project calls.
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
