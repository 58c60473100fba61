/*
 * Wraps the platform Ikev2VpnProfile.Builder constructor in a static method, passing host and
 * identity straight through.
 */
package com.renlalin.vpnsdk;

import android.net.Ikev2VpnProfile;

/*
 * Factory for creating Ikev2VpnProfile.Builder instances.
 */
public abstract class Ikev2ProfileFactory {

    public static Ikev2VpnProfile.Builder newBuilder(String host, String identity) {
        return new Ikev2VpnProfile.Builder(host, identity);
    }
}
