// Stand-in for WireGuard's tunnel library: a backend failure with its reason.
package com.wireguard.android.backend;

public class BackendException extends Exception {
    public enum Reason { VPN_NOT_AUTHORIZED, UNABLE_TO_START_VPN, TUN_CREATION_ERROR, TUNNEL_MISSING_CONFIG }

    private final Reason reason;

    public BackendException(Reason reason) {
        super(reason.name());
        this.reason = reason;
    }

    public Reason getReason() {
        return reason;
    }
}
