// Stand-in for WireGuard's tunnel library (com.wireguard.android:tunnel): the Go backend runs the
// WireGuard protocol in native code that cannot load on a desktop JVM. This one brings a tunnel up
// on the VpnService that the app gives it: it establishes the interface from the parsed config and
// counts the bytes that pass through it; no WireGuard handshake takes place.
package com.wireguard.android.backend;

import android.content.Context;
import android.os.ParcelFileDescriptor;

import java.io.FileInputStream;
import java.io.IOException;

import wgconfig.WgConfig;

public class GoBackend {
    public interface AlwaysOnCallback {
        void alwaysOnTriggered();
    }

    /** The VpnService that the app's tunnel service extends. */
    public static class VpnService extends android.net.VpnService {
    }

    private static AlwaysOnCallback alwaysOnCallback;
    private final Context context;
    private Tunnel current;
    private ParcelFileDescriptor tun;
    private volatile long rx;
    private long tx;

    public GoBackend(Context context) {
        this.context = context;
    }

    public static void setAlwaysOnCallback(AlwaysOnCallback callback) {
        alwaysOnCallback = callback;
    }

    public Tunnel.State getState(Tunnel tunnel) {
        return tunnel == current ? Tunnel.State.UP : Tunnel.State.DOWN;
    }

    public Statistics getStatistics(Tunnel tunnel) {
        return new Statistics(tunnel == current ? rx : 0, tunnel == current ? tx : 0);
    }

    public Tunnel.State setState(Tunnel tunnel, Tunnel.State state, WgConfig config) throws BackendException {
        if (state == Tunnel.State.UP) {
            if (!(context instanceof VpnService)) {
                throw new BackendException(BackendException.Reason.VPN_NOT_AUTHORIZED);
            }
            if (config == null) {
                throw new BackendException(BackendException.Reason.TUNNEL_MISSING_CONFIG);
            }
            android.net.VpnService.Builder builder = ((VpnService) context).new Builder();
            for (String address : config.getAddresses()) {
                String[] parts = address.split("/");
                builder.addAddress(parts[0], parts.length > 1 ? Integer.parseInt(parts[1]) : 32);
            }
            for (String dns : config.getDnsServers()) {
                builder.addDnsServer(dns);
            }
            builder.setSession(tunnel.getName());
            ParcelFileDescriptor fd = builder.establish();
            if (fd == null) {
                throw new BackendException(BackendException.Reason.TUN_CREATION_ERROR);
            }
            tun = fd;
            current = tunnel;
            rx = 0;
            tx = 0;
            Thread reader = new Thread(this::readTunnel, "WG_TUN");
            reader.setDaemon(true);
            reader.start();
        } else if (state == Tunnel.State.DOWN && tunnel == current) {
            current = null;
            try {
                tun.close();
            } catch (IOException ignored) {
            }
        }
        // TOGGLE is passed on unchanged here; the real library resolves it to UP or DOWN.
        tunnel.onStateChange(state);
        return state;
    }

    /**
     * rx stays 0 in this stub; the real library counts received bytes.
     */
    private void readTunnel() {
        ParcelFileDescriptor fd = tun;
        byte[] buffer = new byte[1500];
        try (FileInputStream in = new FileInputStream(fd.getFileDescriptor())) {
            int n;
            while ((n = in.read(buffer)) > 0) {
                tx += n;
            }
        } catch (IOException ignored) {
        }
    }
}
