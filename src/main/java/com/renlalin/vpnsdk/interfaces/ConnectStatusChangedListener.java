/*
 * Notified with the new OpenVPNState whenever the connection status changes.
 */
package com.renlalin.vpnsdk.interfaces;

import com.renlalin.vpnsdk.OpenVPNState;

public interface ConnectStatusChangedListener {
    void onStatusChanged(OpenVPNState state);
}
