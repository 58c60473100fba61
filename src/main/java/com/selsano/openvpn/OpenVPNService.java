/*
 * Runs an Android VPN service that starts one kind of tunnel, chosen by the config's protocol
 * string, on a background thread. The service reports state, byte counts and service status to the
 * app through broadcasts that require the ACCESS_NETWORK_STATE permission, and keeps a foreground
 * notification showing status and throughput. onStartCommand builds a VpnConfig and calls
 * startTunnel, which dispatches to one start method. The running backend and management server
 * call back into updateState and broadcastByteCount. stopTunnel tears everything down. The
 * backend, management server, GoBackend, WireGuard tunnel and stats timer are static, so every
 * instance of the service sees the same running tunnel.
 */
package com.selsano.openvpn;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.wireguard.android.backend.BackendException;
import com.wireguard.android.backend.GoBackend;
import com.wireguard.android.backend.Statistics;
import com.wireguard.android.backend.Tunnel;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArraySet;

import vpn.Credentials;
import vpn.IkeV2Process;
import vpn.OpenVpnProcess;
import vpn.OvpnConfig;
import vpn.TunnelConfig;
import vpn.ManagementServer;
import vpn.VpnState;
import vpn.NamedThread;
import vpn.VpnBackend;
import vpn.VpnConfig;

import wgconfig.WgConfig;
import wgconfig.WgConfigException;

/**
 * Implements OpenVPNServiceInternal directly, and also hands out the binder field, whose stub
 * forwards the same three calls back to this service.
 */
public class OpenVPNService extends GoBackend.VpnService implements OpenVPNServiceInternal {

    private static final String TAG = "OpenVPN";

    /**
     * Set to true by setupNotificationChannel and to false by stopService; while it is false,
     * updateNotification posts nothing, so byte counts or state changes that arrive after a stop
     * do not put the foreground notification back.
     */
    private static boolean foregroundActive = true;
    /**
     * Receives commands from the broadcast registered in onCreate: a "CMD" extra of 1 stops the
     * tunnel, 2 refreshes state, and a missing extra reads as -1 and is ignored.
     */
    private BroadcastReceiver commandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final int command = intent.getIntExtra("CMD", -1);
            switch (command) {
                case 1:
                    OpenVPNService.this.stopTunnel();
                    return;
                case 2:
                    OpenVPNService.this.refreshState();
                    return;
                default:
                    return;
            }
        }
    };
    private Credentials authInfo;
    private String lastReason;
    /**
     * Package names split from the ";"-separated disallowed list; null when none were given, and
     * only the OpenVPN start path uses it.
     */
    private List routeList;
    private OvpnConfig tunnelConfig;
    /**
     * Replaced by each start method and read by establish to configure the VpnService.Builder, so
     * establish needs a start method to have run first.
     */
    public TunnelConfig vpnConfig;
    /**
     * The static fields from here to the stats timer hold the single active tunnel; the start
     * methods replace them and stopTunnel or the WireGuard DOWN callback clears them.
     */
    private static ManagementServer socketHelper = null;
    private static VpnBackend vpnBackend = null;
    private static GoBackend backend;
    private static WireGuardBackend tunnel;
    private static Tunnel.State backendState;
    private static Timer statsTimer;

    /**
     * Below Android O this does nothing; otherwise it turns foreground posting back on, creates
     * the "openvpn_notify" channel at IMPORTANCE_NONE (creating an existing channel again is
     * harmless), and posts the notification at once.
     */
    private void setupNotificationChannel() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        foregroundActive = true;
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = new NotificationChannel("openvpn_notify", "openvpn", NotificationManager.IMPORTANCE_NONE);
        channel.setLightColor(Color.RED);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        manager.createNotificationChannel(channel);
        updateNotification();
    }

    /**
     * Names of the running tunnel workers; a set, so registering "WG" twice needs only one
     * unregister, and emptying it stops the service. It is changed from the starter and WG_UP
     * threads as well as from callbacks.
     */
    private final Set activeThreads = new CopyOnWriteArraySet();

    /**
     * The last state name sent out; updateNotification maps it to the notification title.
     */
    private String status = "DISCONNECTED";
    private String protocolName = "OpenVPN";

    private long bytesIn = 0;
    private long bytesOut = 0;
    /**
     * The counters and sample time from the previous notification update; the next update measures
     * speed from these values, and startTunnel resets all of them.
     */
    private long lastBytesIn = 0;
    private long lastBytesOut = 0;
    private long lastSampleTime = 0;

    /**
     * Filled in onCreate from the package name, so each app gets its own broadcast action names.
     */
    private static String statusAction;
    private static String serviceStatusAction;
    private static String byteCountAction;

    /**
     * Renders a drawable into a bitmap of its intrinsic size.
     */
    private Bitmap toBitmap(final Drawable deviceIcon) {
        final Bitmap returnValue = Bitmap.createBitmap(deviceIcon.getIntrinsicWidth(), deviceIcon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        final Canvas returnCanvas = new Canvas(returnValue);
        // The bounds cover the whole canvas, so the drawable fills the bitmap made at its
        // intrinsic size.
        deviceIcon.setBounds(0, 0, returnCanvas.getWidth(), returnCanvas.getHeight());
        deviceIcon.draw(returnCanvas);
        return returnValue;
    }

    /**
     * Returns defaultValue when the bundle is null or when the key is absent or holds no text; the
     * lookup uses "" as its own default so that both of those cases reach the same check.
     */
    private String getMetaDataString(Bundle metaData, String key, String defaultValue) {
        if (metaData == null) {
            return defaultValue;
        }
        String value = metaData.getString(key, "");
        if ("".equals(value)) {
            return defaultValue;
        } else {
            return value;
        }
    }

    /**
     * UP maps to CONNECTED, DOWN to FINISHED and TOGGLE to CONNECTING; no other state is handled.
     */
    private void handleBackendState(Tunnel.State newState) {
        switch (newState) {
            case UP:
                updateState("CONNECTED");
                break;
            case DOWN:
                updateState("FINISHED");
                break;
            case TOGGLE:
                updateState("CONNECTING");
                break;
        }
    }

    private String formatBytes(long bytes) {
        String[] suffixes = new String[]{"KB", "MB", "GB", "TB"};
        return formatValue(bytes, "B", suffixes);
    }

    /**
     * Divides by 1024 with integer division while the value is above 1024 and suffixes remain. For
     * example, 1024 stays "1024 B", 1536 becomes "1 KB", and 3,000,000 becomes 2929 and then "2
     * MB"; anything larger stays in the last suffix.
     */
    private String formatValue(long value, String current, String[] suffixes) {
        // Looking for the correct denominator (1K 1M whatever)
        long normal = value;
        String currentScale = current;
        for (String scale : suffixes) {
            if (normal <= 1024) {
                break;
            } else {
                normal = normal / 1024;
                currentScale = scale;
            }
        }
        return normal + " " + currentScale;
    }

    /**
     * Builds and posts the foreground notification on every state change and byte-count update,
     * and returns null below Android O or after stopService. Each call reads the app's meta-data
     * for the icon, the activity and the action, measures speed since the previous call, and calls
     * startForeground again with id 101, so each call replaces the one notification.
     */
    private Notification updateNotification() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return null;
        }
        if (!foregroundActive) {
            return null;
        }
        Resources resources = getApplicationContext().getResources();
        String packageName = getApplicationContext().getPackageName();
        String iconName = "ic_stat_name";
        String pendingIntent = Intent.ACTION_MAIN;
        String pendingIntentActivity = ".MainActivity";
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            iconName = getMetaDataString(meta, "VPN_NOTIFICATION_ICON", "ic_stat_name");
            pendingIntentActivity = getMetaDataString(meta, "VPN_PENDING_INTENT_ACTIVITY", ".MainActivity");
            pendingIntent = getMetaDataString(meta, "VPN_PENDING_INTENT", Intent.ACTION_MAIN);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The icon is looked up by its resource name and used both as the small-icon id and, drawn
        // to a bitmap, alongside the app icon.
        int resourceId = resources.getIdentifier(iconName, "drawable", packageName);
        Drawable icon = resources.getDrawable(resourceId);
        ApplicationInfo appInfo = getApplicationInfo();
        Drawable applicationIcon = getPackageManager().getApplicationIcon(appInfo);
        Bitmap appIcon = toBitmap(applicationIcon);
        Bitmap smallIcon = toBitmap(icon);
        Intent resultIntent = new Intent(pendingIntent);
        StringBuilder activityName = new StringBuilder();
        // A leading dot means the class name is relative to the app package, so ".MainActivity"
        // becomes packageName + ".MainActivity"; a fully qualified name is used as it is.
        if (pendingIntentActivity.startsWith(".")) {
            activityName.append(packageName);
        }
        activityName.append(pendingIntentActivity);
        resultIntent.setComponent(new ComponentName(packageName, activityName.toString()));
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntentWithParentStack(resultIntent);
        // Android 12 and later require a mutability flag on pending intents; FLAG_UPDATE_CURRENT
        // keeps reusing request code 0 for the same intent.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager notiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "openvpn_notify");
        // State codes 1 and 2 show "Connecting", code 3 shows the protocol name picked in
        // startTunnel, and every other code shows "Disconnected".
        switch (VpnState.fromName(status).getCode()) {
            case 1:
            case 2:
                mBuilder.setContentTitle("Connecting");
                break;
            case 3:
                mBuilder.setContentTitle("Connected: " + protocolName);
                break;
            default:
                mBuilder.setContentTitle("Disconnected");
                break;
        }
        long bytesDeltaIn = (bytesIn - lastBytesIn);
        long bytesDeltaOut = (bytesOut - lastBytesOut);
        long speedIn = 0;
        long speedOut = 0;

        double speedInExact = 0;
        double speedOutExact = 0;
        long currentTimestamp = new Date().getTime();
        // lastSampleTime moves on with every call, including state-only updates that change no
        // counters, so the next byte sample is measured over the shorter interval.
        long timeEllapsed = currentTimestamp - lastSampleTime;
        lastSampleTime = currentTimestamp;
        if (timeEllapsed > 0) {
            // Bytes times 8 gives bits, and times 1000 divided by the elapsed milliseconds gives
            // bits per second. For example, 125,000 bytes over 1000 ms is 1,000,000 bit/s, which
            // formatValue shows as "976 kbit/s"; an elapsed time of zero leaves the speed at 0.
            speedInExact = ((double) bytesDeltaIn * 8 * 1000) / ((double) timeEllapsed);
            speedOutExact = ((double) bytesDeltaOut * 8 * 1000) / ((double) timeEllapsed);
        }
        // Saved only after the deltas are taken, so the next call measures from this sample.
        lastBytesOut = bytesOut;
        lastBytesIn = bytesIn;
        String[] suffixes = new String[]{"kbit/s", "Mbit/s", "Gbit/s", "Tbit/s"};
        speedIn = Math.round(speedInExact);
        speedOut = Math.round(speedOutExact);
        String speedInFriendly = formatValue(speedIn, "bit/s", suffixes);
        String speedOutFriendly = formatValue(speedOut, "bit/s", suffixes);
        String trafficData = "\u2193 " + speedInFriendly + " " + formatBytes(bytesIn) + " - \u2191 " + speedOutFriendly + " " + formatBytes(bytesOut);
        mBuilder.setContentText(trafficData);
        mBuilder.setOnlyAlertOnce(true);
        mBuilder.setOngoing(true);
        mBuilder.setLargeIcon(appIcon);
        mBuilder.setSmallIcon(resourceId);
        mBuilder.setPriority(Notification.PRIORITY_MIN);
        mBuilder.setContentIntent(resultPendingIntent);
        Notification notification = mBuilder.build();
        // Android 14 and later need a foreground service type passed with startForeground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            startForeground(101, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_SYSTEM_EXEMPTED);
        } else {
            startForeground(101, notification);
        }
        return notification;
    }

    /**
     * Runs on its own thread so config parsing and backend start-up stay off the main thread; the
     * notification is posted afterwards, unless an exception stopped the start.
     */
    private void startTunnel(final VpnConfig config) {
        Runnable startRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    tunnelConfig = new OvpnConfig(config.getConfig());
                    authInfo = config.getCredentials();
                    String blockedPacks = config.getDisallowedPackages();
                    if (blockedPacks == null) {
                        routeList = null;
                    } else {
                        // For example, "a;b" gives the list [a, b].
                        routeList = Arrays.asList(blockedPacks.split(";"));
                    }
                    String configuredTunnelMode = config.getProtocol();
                    bytesIn = 0;
                    bytesOut = 0;
                    lastBytesIn = 0;
                    lastBytesOut = 0;
                    // Starting the sample clock here means the first speed is measured from the
                    // start of the tunnel.
                    lastSampleTime = new Date().getTime();
                    // "ipsec" starts IKEv2, "ss2" Stealth Mode, "np" StealthUP Mode and "wg"
                    // WireGuard; any other value, null included, starts OpenVPN, because equals is
                    // called on the literal.
                    if (!"ipsec".equals(configuredTunnelMode)) {
                        if (!"ss2".equals(configuredTunnelMode)) {
                            if (!"np".equals(configuredTunnelMode)) {
                                if (!"wg".equals(configuredTunnelMode)) {
                                    protocolName = "OpenVPN";
                                    startOpenVpnTunnel(tunnelConfig, authInfo, routeList);
                                } else {
                                    protocolName = "WireGuard";
                                    startWireGuardTunnel(tunnelConfig);
                                }

                            } else {
                                protocolName = "StealthUP Mode";
                                startStealthUpTunnel(tunnelConfig);
                            }
                        } else {
                            protocolName = "Stealth Mode";
                            startStealthTunnel(tunnelConfig);
                        }
                    } else {
                        protocolName = "IKEv2";
                        startIpsecTunnel(tunnelConfig, authInfo);
                    }
                } catch (Exception e) {
                    // the tunnel could not start: it is torn down and the service stops
                    e.printStackTrace();
                    stopTunnel();
                    stopService();
                    return;
                }
                setupNotificationChannel();
            }
        };
        NamedThread starter = new NamedThread(startRunnable, "VPN Starter");
        starter.start();
    }

    /**
     * Runs on the WG_UP thread, so the sleep between tries does not block the main thread. On
     * UNABLE_TO_START_VPN it waits 2 s and calls itself with one fewer retry, so a starting value
     * of 5 allows up to 6 attempts. Any other failure unregisters "WG", which stops the service if
     * nothing else is running, and reports FINISHED.
     */
    private void startWireGuardWithRetry(WgConfig config, int retries) {
        try {
            backend.setState(tunnel, Tunnel.State.UP, config);
            // A timer left from an earlier start is cancelled first, so only one poller broadcasts
            // byte counts.
            if (statsTimer != null) {
                statsTimer.cancel();
                statsTimer = null;
            }
            statsTimer = new Timer();
            // After a 1 s delay this polls the tunnel's totals every second, and the broadcast
            // also refreshes the notification's speed.
            statsTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    try {
                        Statistics stats = backend.getStatistics(tunnel);
                        broadcastByteCount(stats.totalRx(), stats.totalTx());
                    } catch (Exception e) {
                        statsTimer.cancel();
                    }
                }
            }, 1000, 1000);
        } catch (BackendException e) {
            /** Retry while the VPN could not be started **/
            if (e.getReason().equals(BackendException.Reason.UNABLE_TO_START_VPN) && retries > 0) {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                startWireGuardWithRetry(config, retries - 1);
            } else {
                unregisterThread("WG");
                updateState("FINISHED");
            }
        } catch (Exception e) {
            unregisterThread("WG");
            updateState("FINISHED");
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        String rootAction = getApplicationContext().getPackageName();

        statusAction = rootAction + ".VPN_STATUS";
        serviceStatusAction = rootAction + ".SERVICE_STATUS";
        byteCountAction = rootAction + ".BYTECOUNT";

        // Android 13 and later take the export flag directly; on older versions ContextCompat
        // applies the same not-exported registration, so only this app can send commands.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(commandReceiver, new IntentFilter(rootAction + ".VPNSERVICE"), RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(this, commandReceiver, new IntentFilter(rootAction + ".VPNSERVICE"), ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The channel and the notification are set up before the intent is examined, including for
        // intents that start nothing.
        setupNotificationChannel();
        /** Intents without a component or from another package start without intent data **/
        if (intent == null || intent.getComponent() == null || !intent.getComponent().getPackageName().equals(getPackageName())) {
            VpnConfig config = new VpnConfig(this, null);
            startTunnel(config);
            return Service.START_NOT_STICKY;
        } else if ("OPENVPN_SERVICE_CONNECT".equals(intent.getAction())) {
            VpnConfig config = new VpnConfig(this, intent);
            startTunnel(config);
        }
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Matches the registration in onCreate.
        unregisterReceiver(commandReceiver);
        super.onDestroy();
    }

    @Override
    public void onRevoke() {
        // When the system revokes VPN permission, the tunnel is torn down before the base class
        // handles the revoke.
        stopTunnel();
        super.onRevoke();
    }

    @Override
    public IBinder asBinder() {
        return binder;
    }

    @Override
    public IBinder onBind(Intent intent) {
        String action = intent != null ? intent.getAction() : null;
        // Binds with the system VpnService action go to the base class; all other binds get the
        // command binder.
        return "android.net.VpnService".equals(action) ? super.onBind(intent) : binder;
    }

    private IBinder binder = new OpenVPNServiceInternal.Stub() {
        @Override
        public void refreshState() {
            OpenVPNService.this.refreshState();
        }

        @Override
        public void stopTunnel() {
            OpenVPNService.this.stopTunnel();
        }

        @Override
        public void onRevoke() {
            OpenVPNService.this.onRevoke();
        }
    };

    private void addLocalAddresses() throws SocketException {
        Enumeration nwInterfaces = NetworkInterface.getNetworkInterfaces();
        while (nwInterfaces.hasMoreElements()) {
            NetworkInterface nwInterface = (NetworkInterface) nwInterfaces.nextElement();
            for (InterfaceAddress ifAddress : nwInterface.getInterfaceAddresses()) {
                if ((ifAddress.getAddress() instanceof Inet4Address) && !((ifAddress.getAddress().getHostAddress().startsWith("127.")))) {
                    vpnConfig.addRoute(ifAddress.getAddress().getHostAddress(), ifAddress.getNetworkPrefixLength());
                }
            }
        }
    }

    public String getVpnMode() {
        if (vpnConfig.describe().equals(tunnelConfig)) {
            return "NOACTION";
        } else {
            return "OPEN_BEFORE_CLOSE";
        }
    }

    public ParcelFileDescriptor establish() {
        return establishBlocking(false);
    }

    /**
     * Local routes are added first; if the interfaces cannot be listed, the error is logged and
     * configuration goes on without them. Returns null when vpnConfig gives no builder or when
     * establish throws, so callers must treat null as no tunnel.
     */
    public ParcelFileDescriptor establishBlocking(boolean blocking) {
        try {
            addLocalAddresses();
        } catch (SocketException e) {
            e.printStackTrace();
        }
        VpnService.Builder builder = vpnConfig.configure(new VpnService.Builder());
        if (blocking && builder != null) {
            builder = builder.setBlocking(blocking);
        }
        if (builder == null) {
            /** Remain disconnected **/
            return null;
        }
        // The session name is the label the system shows for this VPN.
        builder.setSession("OpenVPNSession");
        try {
            return builder.establish();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("OPENTUN", e.getMessage());
            return null;
        }
    }

    public void registerThread(String name) {
        activeThreads.add(name);
    }

    /**
     * Stores the totals first, so the notification refresh computes speed from them, and then
     * broadcasts both values.
     */
    public void broadcastByteCount(long bytesIn, long bytesOut) {
        this.bytesIn = bytesIn;
        this.bytesOut = bytesOut;
        updateNotification();
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(byteCountAction);
        broadcastIntent.putExtra("bytesIn", bytesIn);
        broadcastIntent.putExtra("bytesOut", bytesOut);
        sendBroadcast(broadcastIntent, "android.permission.ACCESS_NETWORK_STATE");
    }

    @Override
    public void refreshState() {
        /** Reports the state of whichever tunnel is active, EXITING if none is **/
        if (socketHelper != null) {
            if (socketHelper.requestState()) {
                return;
            }
        }
        if (vpnBackend != null && vpnBackend instanceof ShadowsocksBackend || vpnBackend instanceof NaiveProxyBackend) {
            if (vpnBackend != null && vpnBackend.isAvailable()) {
                if (vpnBackend.isRunning()) {
                    updateState("CONNECTED");
                } else {
                    updateState("CONNECTING");
                }
                return;
            }
        }
        if (backend != null && tunnel != null) {
            backendState = backend.getState(tunnel);
            handleBackendState(backendState);
            return;
        }
        updateState("EXITING");
    }

    /**
     * Updates status for the next notification but does not redraw the notification itself.
     */
    public void broadcastServiceStatus(String status) {
        this.status = status;
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(serviceStatusAction);
        broadcastIntent.putExtra("status", status);
        sendBroadcast(broadcastIntent, "android.permission.ACCESS_NETWORK_STATE");
    }

    public void updateState(String status) {
        updateStateWithMessage(status, null);
    }

    /**
     * The message extra is added only when a message is given; the notification is redrawn after
     * the broadcast so that its title follows the new status.
     */
    public void updateStateWithMessage(String status, String message) {
        this.status = status;
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(statusAction);
        if (message != null) {
            broadcastIntent.putExtra("message", message);
        }
        broadcastIntent.putExtra("status", status);
        sendBroadcast(broadcastIntent, "android.permission.ACCESS_NETWORK_STATE");
        updateNotification();
    }

    public void setLastReason(String reason) {
        this.lastReason = reason;
    }

    /**
     * The reason of the last EXITING state, which the management connection records.
     */
    public String getLastReason() {
        return lastReason;
    }

    /**
     * Replaces any management server with one named "isocket" and stops any running backend. It
     * starts the IKEv2 process only if that process is available and the new server is running,
     * and otherwise reports EXITING.
     */
    public void startIpsecTunnel(OvpnConfig ipsecConfig, Credentials authInfo) {
        /** Destroy the previous socket first **/
        if (socketHelper == null) {
            socketHelper = new ManagementServer(getApplicationContext().getCacheDir().getAbsolutePath(), this, authInfo, "isocket");
        } else {
            socketHelper.stop();
            socketHelper = new ManagementServer(getApplicationContext().getCacheDir().getAbsolutePath(), this, authInfo, "isocket");
        }
        /** Do not forget to stop an old process before starting a new one **/
        if (vpnBackend != null && vpnBackend.isRunning()) {
            vpnBackend.stop();
        }
        vpnBackend = new IkeV2Process(getApplicationContext(), this);
        if (!vpnBackend.isAvailable()) {
            updateState("EXITING");
        } else {
            socketHelper.start();
            if (socketHelper.isRunning()) {
                vpnConfig = new TunnelConfig();
                vpnBackend.start(ipsecConfig, socketHelper.getSocketPath());
            } else {
                updateState("EXITING");
            }
        }
    }

    /**
     * Runs no management server. The tunnel gets the backend's address, a default route spec, a
     * /32 route for the proxy host, and the config's userName and extraOption fields as its two
     * DNS servers; state changes are left to the backend.
     */
    public void startStealthUpTunnel(OvpnConfig config) {
        if (socketHelper != null) {
            socketHelper.stop();
            socketHelper = null;
        }
        if (vpnBackend != null && vpnBackend.isRunning()) {
            vpnBackend.stop();
        }
        vpnBackend = new NaiveProxyBackend(getApplicationContext(), this);
        vpnConfig = new TunnelConfig();
        ProxyConfig npConfig = config.toLibraryConfig();
        vpnConfig.setIfconfig(((NaiveProxyBackend) vpnBackend).getVpnAddress());
        vpnConfig.addRouteSpec("0.0.0.0 0.0.0.0");
        vpnConfig.addRoute(npConfig.host, 32);
        vpnConfig.addDnsServer(npConfig.userName);
        vpnConfig.addDnsServer(npConfig.extraOption);
        vpnBackend.start(config, null);
    }

    /**
     * Built the same way as the StealthUP tunnel, but with ShadowsocksBackend as the backend.
     */
    public void startStealthTunnel(OvpnConfig config) {
        if (socketHelper != null) {
            socketHelper.stop();
            socketHelper = null;
        }
        if (vpnBackend != null && vpnBackend.isRunning()) {
            vpnBackend.stop();
        }
        vpnBackend = new ShadowsocksBackend(getApplicationContext(), this);
        vpnConfig = new TunnelConfig();
        ProxyConfig ssConfig = config.toLibraryConfig();
        vpnConfig.setIfconfig(((ShadowsocksBackend) vpnBackend).getVpnAddress());
        vpnConfig.addRouteSpec("0.0.0.0 0.0.0.0");
        vpnConfig.addRoute(ssConfig.host, 32);
        vpnConfig.addDnsServer(ssConfig.userName);
        vpnConfig.addDnsServer(ssConfig.extraOption);
        vpnBackend.start(config, null);
    }

    /**
     * Works the same way as the IKEv2 path, but with a management server that uses the default
     * socket name. When disallowed packages were given, they go into the TunnelConfig.
     */
    public void startOpenVpnTunnel(OvpnConfig ovpnConfig, Credentials authInfo, List routeList) {
        /** Destroy the previous socket first **/
        if (socketHelper == null) {
            socketHelper = new ManagementServer(getApplicationContext().getCacheDir().getAbsolutePath(), this, authInfo);
        } else {
            socketHelper.stop();
            socketHelper = new ManagementServer(getApplicationContext().getCacheDir().getAbsolutePath(), this, authInfo);
        }
        /** Do not forget to stop an old process before starting a new one **/
        if (vpnBackend != null && vpnBackend.isRunning()) {
            vpnBackend.stop();
        }
        vpnBackend = new OpenVpnProcess(getApplicationContext(), this);
        if (!vpnBackend.isAvailable()) {
            updateState("EXITING");
        } else {
            socketHelper.start();
            if (socketHelper.isRunning()) {
                if (routeList == null) {
                    vpnConfig = new TunnelConfig();
                } else {
                    vpnConfig = new TunnelConfig(routeList);
                }
                vpnBackend.start(ovpnConfig, socketHelper.getSocketPath());
            } else {
                updateState("EXITING");
            }
        }
    }

    /**
     * Registers "WG" first, so that a failed parse or a failed bring-up can unregister it and stop
     * the service. The config text is parsed as UTF-8 WireGuard config, and the bring-up runs on
     * its own thread with 5 retries.
     */
    public void startWireGuardTunnel(OvpnConfig ovpnConfig) {
        registerThread("WG");
        updateState("CONNECTING");
        backendState = Tunnel.State.DOWN;
        tunnel = new WireGuardBackend(new WireGuardBackend.StatusCallback() {
            @Override
            public void onStateChanged(Tunnel.State state) {
                backendState = state;
                handleBackendState(state);
                // On DOWN the shared tunnel, backend and stats timer are cleared, so refreshState
                // and stopTunnel no longer see a WireGuard tunnel.
                if (state == Tunnel.State.DOWN) {
                    unregisterThread("WG");
                    if (statsTimer != null) {
                        statsTimer.cancel();
                        statsTimer = null;
                    }
                    tunnel = null;
                    backend = null;
                }
            }
        });
        backend = new GoBackend(this);
        GoBackend.setAlwaysOnCallback(new GoBackend.AlwaysOnCallback() {
            @Override
            public void alwaysOnTriggered() {
            }
        });
        super.onStartCommand(null, 0, 0);
        ByteArrayInputStream backInputStream = new ByteArrayInputStream(ovpnConfig.getConfig().getBytes(StandardCharsets.UTF_8));
        WgConfig wgConfig;
        try {
            wgConfig = WgConfig.parse(backInputStream);
        } catch (WgConfigException | IOException e) {
            updateState("FINISHED");
            unregisterThread("WG");
            return;
        }
        Runnable upRunnable = new Runnable() {
            @Override
            public void run() {
                startWireGuardWithRetry(wgConfig, 5);
            }
        };
        NamedThread upThread = new NamedThread(upRunnable, "WG_UP");
        upThread.start();
    }

    /**
     * Stops the backend and the management server and brings WireGuard down, clearing the
     * WireGuard fields only if that succeeds. It always reports FINISHED but leaves the service
     * running; stopService is a separate call.
     */
    @Override
    public void stopTunnel() {
        Log.e(TAG, "Trying to stop");
        if (vpnBackend != null) {
            vpnBackend.stop();
            vpnBackend = null;
        }
        if (socketHelper != null) {
            socketHelper.stop();
        }
        if (backend != null && tunnel != null) {
            try {
                backend.setState(tunnel, Tunnel.State.DOWN, null);
                backend = null;
                tunnel = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        updateState("FINISHED");
    }

    public void stopService() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Turning off foreground posting before stopForeground stops later notification
            // updates from promoting the service again; stopForeground(true) also removes the
            // notification.
            foregroundActive = false;
            stopForeground(true);
        }
        stopSelf();
    }

    /**
     * Stops the service whenever the set ends up empty, even if the name was not in it.
     */
    public void unregisterThread(String name) {
        activeThreads.remove(name);
        if (activeThreads.size() == 0) {
            stopService();
        }
    }
}
