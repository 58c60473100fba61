/*
 * Runs a VPN tunnel through a Shadowsocks client. A worker thread builds the client from the
 * converted config, checks connectivity through it, establishes the tun interface and hands the
 * raw descriptor to Tun2socks, after which forwarding is left to that library and the thread ends.
 * The running flag becomes true only once the tunnel is connected, and stop() clears it. A timer
 * broadcasts the byte counters every second until the tunnel fails to start or stop() is called.
 */
package com.selsano.openvpn;

import android.content.Context;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import vpn.NamedThread;
import vpn.OvpnConfig;
import vpn.VpnBackend;

import shadowsocks.Client;
import shadowsocks.Config;
import shadowsocks.Shadowsocks;

import tun2socks.Tun2socks;

public class ShadowsocksBackend implements VpnBackend {
    /**
     * Shared by all instances and used only as the last field of the string built by
     * getVpnAddress.
     */
    private static Integer mtu = 1500;

    /**
     * Volatile because the worker thread sets it while stop() and isRunning() read it from other
     * threads.
     */
    private volatile boolean running;
    private Context context;
    private OpenVPNService service;
    private ParcelFileDescriptor tunFd;
    private long bytesRead;
    private long bytesWritten;

    private Thread connectThread;
    private Timer timer;

    public ShadowsocksBackend(Context context, OpenVPNService service) {
        this.context = context;
        this.running = false;
        this.service = service;
    }

    @Override
    public void start(OvpnConfig config, String ovpnFileName) {

        bytesRead = bytesWritten = 0;

        // The timer broadcasts the counters every second until stop() cancels it.
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                service.broadcastByteCount(bytesRead, bytesWritten);
            }
        }, 1000, 1000);

        final ProxyConfig proxy = config.toLibraryConfig();

        service.updateState("CONNECTING");

        connectThread = new NamedThread(new Runnable() {
            public void run() {

                Config cfg = new Config();
                cfg.setHost(proxy.host);
                cfg.setPassword(proxy.password);
                // The port is held as a string, so Integer.parseInt throws NumberFormatException
                // for a non-numeric value.
                cfg.setPort(Integer.parseInt(proxy.port));
                cfg.setCipherName(proxy.cipher);
                Client client = new Client(cfg);

                String checkUrl = "http://" + proxy.host + "/pixel.gif";
                boolean isUdpSupported = true;
                long checkResult = 0;

                try {
                    checkResult = Shadowsocks.checkConnectivity(client, isUdpSupported, checkUrl, 3, 2);

                    // Only results 0 and 4 go on; any other result, like a thrown exception,
                    // cancels the timer and ends with FINISHED before the tunnel is established.
                    if(checkResult != 0 && checkResult != 4) {
                        timer.cancel();
                        service.updateState("FINISHED");
                        return;
                    }

                } catch (Exception e) {
                    Log.e("SS2", "Connectivity check failed", e);
                    timer.cancel();
                    service.updateState("FINISHED");
                    return;
                }

                // Tun2socks gets DNS checking only when the connectivity check returned 0; a
                // result of 4 connects with it turned off.
                boolean checkDNS = checkResult == 0;
                // The tun interface is established only after the check passes, and Tun2socks
                // receives its raw int descriptor.
                tunFd = service.establish();

                try {
                    Tun2socks.connectShadowsocksTunnel(tunFd.getFd(), client, checkDNS);
                } catch (Exception e) {
                    try {
                        tunFd.close();
                    } catch (Exception ex) {}

                    timer.cancel();
                    service.updateState("FINISHED");
                    return;
                }

                // After CONNECTED the thread returns, and running stays true until stop().
                running = true;
                service.registerThread("ShadowSocks");
                service.updateState("CONNECTED");
            }
        },"OUTLINE");
        // start() returns at once, and the outcome is reported only through service state updates.
        connectThread.start();
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    // picks a private range whose first octet is not used by any local interface
    public String getVpnAddress() {
        // Works as in NaiveProxyBackend: a candidate is removed when any non-loopback local
        // address starts with its first octet, and the first remaining one in HashMap order is
        // returned with mask and mtu, or an empty string if none remain.
        Map<Integer, String> privateSpace = new HashMap<>();
        privateSpace.put(10, "10.111.222.0");
        privateSpace.put(172, "172.16.9.1");
        privateSpace.put(192, "192.168.20.1");
        privateSpace.put(169, "169.254.19.0");

        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        byte[] address = inetAddress.getAddress();
                        int octet = address[0] & 0xff;
                        privateSpace.remove(octet);
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }

        String[] freeSpaces = privateSpace.values().toArray(new String[0]);

        if (freeSpaces.length > 0) {
            return freeSpaces[0] + " 255.255.255.255 " + mtu.toString();
        }

        return "";
    }

    @Override
    public void stop() {
        // The tunnel descriptor and the Tun2socks connection are not closed here; the worker is
        // unregistered, so that the service can stop.
        if (running) {
            service.unregisterThread("ShadowSocks");
        }
        running = false;
        if (timer != null) {
            timer.cancel();
        }
    }
}
