/*
 * Runs a native VPN executable as a child process on a background thread, and relaunches it when
 * it exits cleanly while still marked running. start writes the config file, sets the running flag
 * and calls launch; the thread that launch spawns starts the process, drains its output and waits
 * for it to exit. After the exit, the flag, the exit code and the service's last reason decide
 * between relaunching and reporting failure. stop only clears the flag, which the thread checks
 * under this object's lock; selectExecutable lets subclasses choose the binary.
 */
package vpn;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.selsano.openvpn.OpenVPNService;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class OpenVpnProcess implements VpnBackend {
    /**
     * Last reasons reported by the service after which even a zero exit code does not relaunch.
     */
    private static final Set<String> nonRetryableReasons = new HashSet<>(Arrays.asList("auth-failure",
                "init_instance"));
    private String executablePath;
    private Context context;
    private Process process;
    private boolean running;
    private OpenVPNService service;


    public OpenVpnProcess(Context context, OpenVPNService ovService) {
        this.context = context;
        running = false;
        service = ovService;
        // Resolved once; it stays null when the package info lookup fails, and then isAvailable
        // returns false.
        executablePath = findExecutable();
    }

    private String findExecutable() {
        // returns full path to executable binary.
        String libDir;

        try {
            libDir = context.getPackageManager().
                    getPackageInfo(context.getPackageName(), 0).applicationInfo.nativeLibraryDir;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }

        return selectExecutable(libDir);
    }

    private void launch(String configFile) {
        NamedThread ovpnInstanceThread = new NamedThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ProcessBuilder pb = new ProcessBuilder(executablePath, "--config", configFile);
                    File executableFile = new File(executablePath);
                    // Points the loader at the executable's own directory so that libraries
                    // bundled beside it resolve.
                    pb.environment().put("LD_LIBRARY_PATH", executableFile.getParent());
                    pb.directory(context.getCacheDir());
                    process = pb.start();
                    service.registerThread("openvpninstance");

                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(process.getInputStream()));
                    String read;
                    // Reading stdout to the end keeps the child from blocking on a full pipe; the
                    // lines are discarded.
                    while ((read = reader.readLine()) != null) {
                        // deplete the buffer
                    }
                    reader.close();

                    process.waitFor();
                    while (true) {
                        int exitValue;
                        try {
                            exitValue = process.exitValue();
                        } catch (IllegalThreadStateException e) {
                            // process still running
                            Thread.sleep(500);
                            continue;
                        }
                        // The lock keeps stop from changing running between the check and the
                        // relaunch or failure report; if stop already ran, the exit is ignored.
                        synchronized (OpenVpnProcess.this) {
                            if (running) {
                                if ((exitValue == 0) && !nonRetryableReasons.contains(service.getLastReason())) {
                                    // The relaunch starts a fresh thread that registers itself
                                    // again, while this thread unregisters and ends.
                                    launch(configFile);
                                } else {
                                    // abnormal exit...
                                    service.stopTunnel();
                                    service.updateStateWithMessage("EXITING", service.getLastReason());
                                    service.broadcastServiceStatus("FAILED");
                                }
                            }
                        }

                        break;
                    }
                    service.unregisterThread("openvpninstance");
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }, "OpenVPNInstance");
        ovpnInstanceThread.start();
    }

    @Override
    public void start(OvpnConfig config, String socketPath) {
        File configFile = new File(context.getCacheDir() + "/config.ovpn");
        config.writeConfigFile(configFile, socketPath, context);
        running = true;
        launch(configFile.getAbsolutePath());
    }

    @Override
    public boolean isAvailable() {
        return executablePath != null;
    }

    @Override
    public synchronized boolean isRunning() {
        return running;
    }

    protected String selectExecutable(String libDir) {
        // API level 24 and up always uses the primary binary.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return libDir + "/libopenvpnexe.so";
        } else {
            // older releases use the fallback binary when it is bundled
            if (new File(libDir + "/libopenvpnexe_old.so").exists()) {
                return libDir + "/libopenvpnexe_old.so";
            } else {
                return libDir +"/libopenvpnexe.so";
            }
        }
    }

    @Override
    public synchronized void stop() {
        running = false;
    }
}
