// Stand-in for WireGuard's tunnel library (com.wireguard.android:tunnel), whose Go backend is native
// code that cannot load on a desktop JVM: the tunnel type that the backend drives.
package com.wireguard.android.backend;

public interface Tunnel {
    enum State { DOWN, TOGGLE, UP }

    String getName();

    void onStateChange(State newState);
}
