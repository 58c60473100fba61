/*
 * Serves as a WireGuard tunnel with a fixed name that passes each state change to an optional
 * callback.
 */
package com.selsano.openvpn;

import com.wireguard.android.backend.Tunnel;

public class WireGuardBackend implements Tunnel {
    private StatusCallback callback;

    public WireGuardBackend(StatusCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onStateChange(final Tunnel.State state) {
        // With a null callback, state changes are ignored.
        if (callback != null) {
            callback.onStateChanged(state);
        }
    }

    @Override
    public String getName() {
        return "VPNWH_Tunnel";
    }

    public interface StatusCallback {
        void onStateChanged(Tunnel.State state);
    }
}
