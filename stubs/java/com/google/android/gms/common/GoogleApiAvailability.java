// Stand-in for Play services' base library, which no registry here serves. This host has no Play
// services, so the check answers SERVICE_MISSING (1).
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /**
     * Never checks the device.
     */
    public int isGooglePlayServicesAvailable(Context context) {
        return 1;
    }
}
