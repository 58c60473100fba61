/*
 * Runs a VPN tunnel through two worker threads: one starts the bundled naive executable as a child
 * process serving a local SOCKS proxy, the other establishes the tun interface and bridges its
 * packets into SimpleTun2Socks, which sends them on to that proxy. Packets read from tun go to
 * SimpleTun2Socks.inputPacket, and packets it returns come back through the PacketFlow callback
 * and are written to tun. The running flag is shared by both threads and stop(): it becomes true
 * only after tun2socks has started, the socks loop runs while it is true, and the naive thread
 * reports a failure on process exit only if it is still true.
 */
package com.selsano.openvpn;

import SimpleTun2Socks.PacketFlow;
import SimpleTun2Socks.SimpleTun2Socks;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.ParcelFileDescriptor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import vpn.NamedThread;
import vpn.OvpnConfig;
import vpn.VpnBackend;

public class NaiveProxyBackend implements VpnBackend {
    /**
     * Shared by all instances: it sizes the tun read buffer and is the last field of the string
     * built by getVpnAddress.
     */
    private static Integer mtu = 1500;

    /**
     * Volatile because the socks thread sets and polls it while stop() clears it from another
     * thread.
     */
    private volatile boolean running;
    private Context context;
    private OpenVPNService service;
    private ParcelFileDescriptor tunFd;
    /**
     * bytesRead counts bytes read from the tun descriptor and bytesWritten counts bytes written
     * back to it; the socks thread updates both and the timer thread reads them.
     */
    private long bytesRead;
    private long bytesWritten;

    private Thread naiveThread, socksThread;
    private Process naiveProcess;
    private Timer timer;
    private String naiveBinaryPath;

    public NaiveProxyBackend(Context context, OpenVPNService service) {
        this.context = context;
        this.running = false;
        this.service = service;
        // The path is fixed at construction and is null if the package lookup fails.
        this.naiveBinaryPath = findNaiveBinary();
    }

    /**
     * Builds the path from the app's native library directory plus libnaive.so; returns null when
     * the package manager cannot find this app's own package.
     */
    private String findNaiveBinary() {
        PackageInfo pinfo;
        String dataDir;

        try {
            pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0 );
            dataDir = pinfo.applicationInfo.nativeLibraryDir;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }

        return dataDir + "/libnaive.so";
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

        // proxy is final so that both anonymous runnables can capture its host, password and DoH
        // settings.
        final ProxyConfig proxy = config.toLibraryConfig();

        service.updateState("CONNECTING");

        naiveThread = new NamedThread(new Runnable() {
            public void run() {

                try {
                    // the naive process serves a local SOCKS proxy on port 26001, which tun2socks connects to
                    ProcessBuilder pb = new ProcessBuilder(naiveBinaryPath,
                            "--listen=socks://127.0.0.1:26001",
                            "--proxy=https://" + proxy.password + "@" + proxy.host);

                    File sofile = new File(naiveBinaryPath);
                    // LD_LIBRARY_PATH is set so that the dynamic loader also searches the
                    // directory that holds the executable.
                    pb.environment().put("LD_LIBRARY_PATH", sofile.getParent());
                    pb.directory(context.getCacheDir());
                    naiveProcess = pb.start();


                    service.registerThread("npproxyinstance");

                    BufferedReader bre = new BufferedReader(
                            new InputStreamReader(naiveProcess.getErrorStream()));
                    // The error stream is drained while the process runs, so that it never blocks
                    // on a full pipe, and its lines are dropped.
                    while (bre.readLine() != null) {
                    }

                    // The reader loop above ends only when the error stream closes; waitFor then
                    // blocks until the child has exited.
                    naiveProcess.waitFor();

                    // exitValue throws IllegalThreadStateException while the process is alive, so
                    // this loop checks again every 500 ms and leaves once an exit code is
                    // available.
                    while(true) {
                        try {
                            naiveProcess.exitValue();
                            break;
                        } catch (IllegalThreadStateException ex) {
                            // not exited yet
                            Thread.sleep(500);
                        }
                    }

                    // Cleared so that stop() no longer destroys a process that has already exited.
                    naiveProcess = null;

                    synchronized (this)
                    {
                        // An exit while running is still true was not requested through stop(), so
                        // the tunnel is torn down and reported as FAILED; after stop() nothing is
                        // reported.
                        if (running) {
                            service.stopTunnel();
                            service.updateStateWithMessage("EXITING", service.getLastReason());
                            service.broadcastServiceStatus("FAILED");
                        }
                    }
                    service.unregisterThread("npproxyinstance");

               } catch (IOException e) {
                    // stop() destroys the process, which closes its streams under the reader; a
                    // process that never started fails the tunnel
                    e.printStackTrace();
                    if (naiveProcess == null) {
                        service.stopTunnel();
                        service.broadcastServiceStatus("FAILED");
                    }
                    service.unregisterThread("npproxyinstance");
                    return;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    service.unregisterThread("npproxyinstance");
                    return;
                }
            }
        },"NAIVEPROXY");


        socksThread = new NamedThread(new Runnable() {
            public void run() {

                // establish() runs on this thread, so the tun descriptor exists only once the
                // socks thread has reached this point; stop() closes it through the shared tunFd
                // field.
                tunFd = service.establish();

                // Both streams wrap the same descriptor: reads take packets that apps send into
                // the tunnel, and writes hand packets back to the device.
                FileInputStream in = new FileInputStream(tunFd.getFileDescriptor());
                FileOutputStream out = new FileOutputStream(tunFd.getFileDescriptor());

                // SimpleTun2Socks calls writePacket for each packet to deliver to the device; a
                // failed write is logged and the packet is dropped without counting its bytes.
                PacketFlow packetFlow = new PacketFlow() {
                    @Override
                    public void writePacket(byte[] buffer) {
                        try {
                            out.write(buffer);
                            bytesWritten += buffer.length;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                };

                try {
                    // Starts tun2socks against the naive proxy's local port, with DNS over the
                    // configured DoH URL, bootstrap IP and host; if this throws, the streams and
                    // descriptor are closed and the connection ends as FINISHED without running
                    // ever becoming true.
                    SimpleTun2Socks.startSocksWithDoH(packetFlow, "127.0.0.1", 26001L, proxy.dohUrl, proxy.dohBootstrapIp, proxy.dohHost);
                } catch (Exception e) {
                    try {
                        in.close();
                        out.close();
                        tunFd.close();
                    } catch (Exception ex) {}

                    timer.cancel();
                    service.updateState("FINISHED");
                    return;
                }

                // Only from here is the tunnel considered up, which also arms the naive thread's
                // failure report.
                running = true;
                service.registerThread("socksproxy");
                service.updateState("CONNECTED");

                // One buffer of mtu bytes is reused for every read, so a single read takes at most
                // 1500 bytes.
                ByteBuffer buffer = ByteBuffer.allocate(mtu);
                while(running)
                {
                    try {
                        // For example, a 60-byte packet gives length 60: bytesRead grows by 60 and
                        // a fresh 60-byte copy goes to tun2socks, so later reads into the shared
                        // buffer cannot overwrite it.
                        int length = in.read(buffer.array(), 0, mtu);
                        if(length > 0)
                        {
                            bytesRead += length;
                            ((Buffer) buffer).limit(length);
                            // Only the bytes of this read are passed on.
                            SimpleTun2Socks.inputPacket(Arrays.copyOf(buffer.array(), length));
                            ((Buffer) buffer).clear();
                        }
                        else
                        {
                            // A read of zero or fewer bytes is not treated as the end; the loop
                            // sleeps 10 ms and reads again until running is cleared.
                            Thread.sleep(10);
                        }
                    } catch (Exception e) {
                        // Any exception from reading or from inputPacket ends the loop and goes on
                        // to the shutdown below.
                        e.printStackTrace();
                        break;
                    }
                }
                // Cleared here as well, so after the loop ends through an exception, a later exit
                // of the naive process is no longer reported as a failure.
                running = false;

                service.unregisterThread("socksproxy");

                timer.cancel();
                service.updateState("FINISHED");

                try {
                    in.close();
                    out.close();
                    tunFd.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        },"SOCKS");

        // Both threads are started here, and start() returns without waiting for either.
        naiveThread.start();
        socksThread.start();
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
        // Keyed by first octet: a candidate is dropped as soon as any non-loopback local address,
        // IPv4 or IPv6, begins with that byte value.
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
            // If the interfaces cannot be listed, the error is logged and all four candidates stay
            // available.
            ex.printStackTrace();
        }

        String[] freeSpaces = privateSpace.values().toArray(new String[0]);

        if (freeSpaces.length > 0) {
            return freeSpaces[0] + " 255.255.255.255 " + mtu.toString();
        }

        // Empty when all four first octets are in use.
        return "";
    }

    @Override
    public void stop() {

        // running is cleared before the process is destroyed, so the exit handler takes the exit
        // as expected.
        running = false;
        // timer and naiveProcess are null-checked because stop() may run before start() or after
        // the process has exited.
        if (timer != null) {
            timer.cancel();
        }
        if (naiveProcess != null) {
            naiveProcess.destroy();
        }

        if(tunFd != null) {
            try {
                tunFd.close();
            } catch(IOException e) {
                e.printStackTrace();
            }
            // Set to null after closing so that a repeated stop() skips it.
            tunFd = null;
        }
    }
}
