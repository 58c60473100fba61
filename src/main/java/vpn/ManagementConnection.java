/*
 * Speaks the OpenVPN management protocol over one local socket. readLoop splits incoming text into
 * lines, sends lines starting with '>' to handleCommand and every other line to handleState, and
 * the handlers answer by writing commands back through sendCommand. The running flag is shared
 * between the read thread and callers of sendSigint and waitForStop. onHold, reconnectCount and
 * wasConnected drive the reconnect policy, and queryState and handleState share stateRequested so
 * that an unanswered state query is reported as EXITING.
 */
package vpn;

import android.net.LocalSocket;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.selsano.openvpn.OpenVPNService;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Management connection to OpenVPN
 */
public class ManagementConnection {

    /**
     * For debug
     */
    private static String TAG = "VPNManagementConnection";
    /**
     * Possible states
     */
    private static String STATES = ":CONNECTING::WAIT::GET_CONFIG::TCP_CONNECT::ASSIGN_IP::ADD_ROUTES::CONNECTED::RECONNECTING::EXITING::FINISHED:";
    /**
     * Main handler service
     */
    private Handler handler;
    /**
     * Main connection socket
     */
    private LocalSocket socket;
    /**
     * Service to manipulate with externals
     */
    private OpenVPNService service;
    /**
     * Credentials object
     */
    private Credentials credentials;
    /**
     * Read loop running flag
     */
    private volatile Boolean running;
    /**
     * Counter for reconnect
     */
    private int reconnectCount;
    /**
     * Flag for connection state
     */
    private boolean wasConnected;
    /**
     * Hold flag
     */
    private boolean onHold;

    /**
     * Set by queryState and cleared by the first line that reaches handleState; if it is still set
     * 1500 ms after the query, the watchdog thread reports EXITING.
     */
    private boolean stateRequested;

    /**
     * Posted with a delay by a >HOLD message or by the reconnect limit. It first removes any other
     * pending post of itself so the release happens once, then turns on state notifications and
     * byte counts every second. Clearing onHold lets the next >HOLD schedule it again.
     */
    private final Runnable holdRunnable = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(holdRunnable);
            sendCommand("hold release");
            sendCommand("state on");
            sendCommand("bytecount 1");
            onHold = false;
        }
    };

    public ManagementConnection(LocalSocket socket, OpenVPNService service, Credentials credentials) {
        this.socket = socket;
        this.handler = new Handler(service.getMainLooper());
        this.service = service;
        this.credentials = credentials;
        this.running = false;
        this.reconnectCount = 0;
        this.wasConnected = false;
        this.onHold = false;
        this.stateRequested = false;
    }

    /**
     * Gets the integer descriptor by calling the hidden FileDescriptor method getInt$ through
     * reflection; any reflection failure is swallowed and yields null, which protectFd treats as
     * invalid.
     */
    private Integer fileDescriptorInt(FileDescriptor fd) {
        Integer fdInt = null;
        try {
            Method getInt = FileDescriptor.class.getDeclaredMethod("getInt$");
            fdInt = (Integer) getInt.invoke(fd);
        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
        }
        return fdInt;
    }

    /**
     * Get byte statistics
     * @param line line from console
     */
    private void handleByteCount(String line) {
        // Expects two comma-separated counters, e.g. "1024,2048" gives broadcastByteCount(1024,
        // 2048); a missing or non-numeric field throws, and nothing in this class catches it.
        String[] parts = line.split(",");
        service.broadcastByteCount(Long.parseLong(parts[0]), Long.parseLong(parts[1]));
    }

    /**
     * Handle command from OpenVPN
     * @param msg ">command:params"
     */
    private void handleCommand(String[] msg) {
        // msg comes from splitting a line on ':' at most twice, so ">HOLD:Waiting for hold
        // release:10" gives msg[1] "Waiting for hold release" and msg[2] "10".
        switch (msg[0]) {
            case ">PASSWORD":
                // Only the 'Auth' username/password request is answered, using the USERNAME and
                // PASSWORD values from credentials; other password prompts get no reply.
                if ("Need 'Auth' username/password".equals(msg[1])) {
                    sendCommand("username \"Auth\" " + credentials.get("USERNAME"));
                    sendCommand("password \"Auth\" " + credentials.get("PASSWORD"));
                }
                break;
            case ">STATE":
                handleState(msg[1]);
                break;
            case ">HOLD":
                // When onHold is set, the reconnect path has already posted holdRunnable, so it is
                // not posted twice. Otherwise msg[2] must hold the delay in seconds, e.g. 10 posts
                // the release 10000 ms later.
                if (!onHold) {
                    int timeout = Integer.parseInt(msg[2]);
                    handler.postDelayed(holdRunnable, timeout * 1000L);
                }
                break;
            case ">NEED-OK":
                handleNeedOk(msg[1], msg[2]);
                break;
            case ">BYTECOUNT":
                handleByteCount(msg[1]);
                break;
            default:
                Log.e(TAG, "Unknown command: " + msg[0]);
                break;
        }
    }

    /**
     * Handle >NEED-OK message
     * @param msg Message part to define need of
     * @param argument Argument for need
     */
    private void handleNeedOk(String msg, String argument) {
        // Pulls the quoted request name out of the text, e.g. "Need 'ROUTE' confirmation MSG"
        // yields ROUTE; at least one character must come before and after the quotes, or the line
        // is only logged.
        Pattern pattern = Pattern.compile(".+'(.+)'.+");
        Matcher matcher = pattern.matcher(msg);
        if (!matcher.matches()) {
            Log.e(TAG, "Error match " + msg);
            return;
        }
        // Known requests get "needok <name> ok". A failed protectFd answers cancel,
        // PERSIST_TUN_ACTION answers with the service's VPN mode, OPENTUN is answered inside
        // sendTunFd, and unknown requests get no reply.
        boolean sendNeedOk = true;
        String requested = matcher.group(1);
        String answer = "ok";
        switch (requested) {
            case "PROTECTFD":
                if (!protectFd()) {
                    answer = "cancel";
                }
                break;
            case "ROUTE":
                service.vpnConfig.addRouteSpec(argument);
                break;
            case "ROUTE6":
                service.vpnConfig.addCustomRoute(argument);
                break;
            case "IFCONFIG":
                service.vpnConfig.setIfconfig(argument);
                break;
            case "OPENTUN":
                sendTunFd();
                sendNeedOk = false;
                break;
            case "DNSSERVER":
                service.vpnConfig.addDnsServer(argument);
                break;
            case "PERSIST_TUN_ACTION":
                answer = service.getVpnMode();
                break;
            default:
                Log.e(TAG, "Unknown request: " + msg + " ---- " + argument);
                sendNeedOk = false;
                break;
        }
        if (sendNeedOk) {
            sendCommand("needok " + requested + " " + answer);
        }
    }

    /**
     * Handle state from socket or from command
     * @param line Line with state description
     */
    private void handleState(String line) {
        // stateRequested is cleared before any check, so any line reaching here, even one without
        // a comma, counts as an answer to queryState.
        String[] parts = line.split(",");
        stateRequested = false;
        if (parts.length < 2) {
            return;
        }
        // Wrapping the name in colons stops partial names from matching, e.g. CONNECT is not found
        // although TCP_CONNECT contains it; AUTH is not in STATES, so AUTH lines stop here.
        if (!STATES.contains(":" + parts[1] + ":")) {
            return;
        }
        switch (parts[1]) {
            case "RECONNECTING":
                // On the sixth RECONNECTING, a session that once reached CONNECTED is put on hold
                // and released by holdRunnable after 10 s, while one that never connected is
                // stopped with SIGINT. The count is cleared only on the hold path.
                reconnectCount++;
                if (reconnectCount > 5) {
                    if (wasConnected) {
                        onHold = true;
                        sendCommand("hold on");
                        reconnectCount = 0;
                        handler.postDelayed(holdRunnable, 10000);
                    } else {
                        sendSigint();
                    }
                }
                break;
            case "CONNECTED":
                wasConnected = true;
                break;
            case "EXITING":
                // Ends the read loop; the third field, if present, is kept as the last reason.
                running = false;
                if (parts.length >= 3)
                    service.setLastReason(parts[2]);
                else
                    service.setLastReason("SIGTERM");
                break;
        }
        service.updateState(parts[1]);
    }

    /**
     * Protect the socket passed by OpenVPN from being routed through the VPN
     */
    private boolean protectFd() {
        try {
            // The socket to protect arrives as ancillary data with the management message, and
            // only the first descriptor is used; a false result makes handleNeedOk answer cancel.
            FileDescriptor[] fds = socket.getAncillaryFileDescriptors();
            Integer fdInt = fileDescriptorInt(fds[0]);
            if (fdInt != null) {
                return service.protect(fdInt);
            } else
                Log.e(TAG, "File descriptor is invalid");
        } catch (IOException e) {
            Log.e(TAG, "Error while protecting file descriptor");
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Send command to socket
     * @param command Command to send
     */
    private void sendCommand(String command) {
        // Once readLoop has closed and nulled the socket, later commands are dropped without
        // error; each command is written as one newline-terminated line in the default charset.
        if (socket != null) {
            try {
                OutputStream out = socket.getOutputStream();
                out.write((command + "\n").getBytes());
                out.flush();
            } catch (IOException e) {
                Log.e(TAG, "Sending command " + command + " failure");
                e.printStackTrace();
            }
        }
    }

    /**
     * Get descriptor for tun and send it to OpenVPN
     */
    private void sendTunFd() {
        try {
            // A null result means the tunnel could not be created, so the reason is recorded and
            // OpenVPN is told to stop instead of getting a reply.
            ParcelFileDescriptor pfdTun = service.establish();
            if (pfdTun == null) {
                service.setLastReason("Failed to create TUN interface");
                Log.e(TAG, "Failed to create TUN interface");
                sendSigint();
                return;
            }
            FileDescriptor[] fds = new FileDescriptor[1];
            fds[0] = pfdTun.getFileDescriptor();
            // The descriptor is attached only to the needok write and cleared right after, so
            // later commands carry no descriptor; the local ParcelFileDescriptor is then closed.
            socket.setFileDescriptorsForSend(fds);
            sendCommand("needok OPENTUN ok");
            socket.setFileDescriptorsForSend(null);
            pfdTun.close();
        } catch (IOException e) {
            Log.e(TAG, "Failed to send file descriptor");
            e.printStackTrace();
        }
    }

    /**
     * Loop for socket management
     */
    public void readLoop() throws IOException {
        // Holds this object's monitor for the whole loop, so waitForStop cannot enter until the
        // loop ends. Bytes are appended to managementCommand and only complete lines are handled.
        // For example, after ">STATE:1,CONNECTED", a newline and ">BYTE" are read, the STATE line
        // is handled and ">BYTE" waits for the rest of its line.
        synchronized (this) {
            String managementCommand = "";
            int response = 0;
            byte[] buffer = new byte[2048];
            InputStream in = socket.getInputStream();
            running = true;
            String threadName = "VPNManagement_" + new Date().getTime();
            // The thread name stays registered with the service for the loop's lifetime; the
            // finally block unregisters it and clears running even if a read or a handler throws.
            service.registerThread(threadName);
            try {
                while (true) {
                    // running is checked only between reads, so sendSigint or an EXITING state
                    // ends the loop after the next read returns, or at end of stream.
                    if (!this.running) break;
                    response = in.read(buffer);
                    if (response == -1) break; // if end of stream is reached
                    managementCommand += new String(buffer, 0, response, "UTF-8");
                    while (managementCommand.contains("\n")) {
                        String[] split = managementCommand.split("\r?\n", 2);
                        if (split[0].startsWith(">")) {
                            handleCommand(split[0].split(":", 3));
                        } else {
                            handleState(split[0]);
                        }
                        if (split.length == 1) {
                            managementCommand = "";
                        } else {
                            managementCommand = split[1];
                        }
                    }
                }
            } finally {
                service.unregisterThread(threadName);
                running = false;
            }
        }
        // Reached only when the loop ends without an exception; nulling the socket makes
        // sendCommand ignore later calls.
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    /**
     * Send SIGINT
     */
    public void sendSigint() {
        running = false;
        sendCommand("signal SIGINT");
    }

    /**
     * Query OpenVPN for state
     */
    public void queryState() {
        // Sends a state query and starts a watchdog that reports EXITING if no line has reached
        // handleState within 1500 ms.
        stateRequested = true;
        sendCommand("state");
        Thread tr = new NamedThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    Log.e(TAG, "Interrupted exception happened while updating state");
                    e.printStackTrace();
                }
                if (stateRequested) {
                    stateRequested = false;
                    service.updateState("EXITING");
                }
            }
        }, "UpdateState");
        tr.start();
    }

    /**
     * Just wait for stop OpenVPN
     */
    public void waitForStop() {
        // Polls running every 100 ms. Because readLoop holds the same monitor, this returns only
        // after the read loop has ended. An interrupt is logged and the wait goes on.
        synchronized (this) {
            while (running) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    Log.e(TAG, "Interrupted exception happened while waiting for stop");
                }
            }
        }
    }

}
