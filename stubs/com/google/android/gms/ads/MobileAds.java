// Stand-in for the ad SDK, which is not served here: there is nothing to initialize.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationId) {
    }
}
