/*
 * Acts as the public entry point of an Android VPN client library. It accepts numbered commands,
 * either as typed varargs or as a JSON string, and runs each one on a new background thread.
 * Outcomes come back as numbered notifications posted to the main looper. executeCommand
 * dispatches on the command code, pulls named arguments through processCommand and calls into the
 * SDKCore owned by a single static instance. Asynchronous core results return through listener
 * objects that call notify. Connect commands store the target server, port, protocol and cipher in
 * instance fields, then either start the tunnel at once or launch VPNActivity to get the user's
 * VPN consent. InitOVSCore has to run first so that mContext and the core exist.
 */
package com.renlalin.vpnsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.VpnManager;
import android.net.VpnService;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.RequiresApi;

import com.google.gson.Gson;
import com.renlalin.vpnsdk.SDKClasses.CommandProcessor;
import com.renlalin.vpnsdk.SDKClasses.CommandResult;
import com.renlalin.vpnsdk.SDKClasses.SDKCommand;
import com.renlalin.vpnsdk.interfaces.AdblockListener;
import com.renlalin.vpnsdk.interfaces.AddClientListener;
import com.renlalin.vpnsdk.interfaces.AuthResultListener;
import com.renlalin.vpnsdk.interfaces.BandwidthListener;
import com.renlalin.vpnsdk.interfaces.BytesUpdatedListener;
import com.renlalin.vpnsdk.interfaces.ConnectStatusChangedListener;
import com.renlalin.vpnsdk.interfaces.LoginListener;
import com.renlalin.vpnsdk.interfaces.NotificationListener;
import com.renlalin.vpnsdk.interfaces.ProductsListener;
import com.renlalin.vpnsdk.interfaces.ResultListener;
import com.renlalin.vpnsdk.interfaces.ServerListListener;
import com.renlalin.vpnsdk.rest.ApiClient;
import com.renlalin.vpnsdk.rest.model.ProductInfo;
import com.renlalin.vpnsdk.rest.model.RecommendedProtocol;
import com.renlalin.vpnsdk.rest.model.ServerInfo;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;

/**
 * VPNSDK - main class for developers
 */
public class VPNSDK {
    /**
     * Core notification codes
     */
    public static class OVS_NOTIFY_CODES {
        /**
         * Each value here travels as the code of a notification. The values are not in numeric
         * order and no constant holds 0xd. Codes 0x3 to 0x5 are sent both for connect commands and
         * by statusChangedListener whenever the tunnel level changes.
         */
        public final static int OVS_NOTIFY_UNKNOWN = 0x0;
        public final static int OVS_NOTIFY_LOGIN = 0x1;
        public final static int OVS_NOTIFY_GET_SERVLIST = 0x2;

        public final static int OVS_NOTIFY_VPN_CONNECTING = 0x3;
        public final static int OVS_NOTIFY_VPN_CONNECTED = 0x4;
        public final static int OVS_NOTIFY_VPN_DISCONNECTED = 0x5;
        public final static int OVS_NOTIFY_VPN_CONNECT_FAILED = 0x6;
        public final static int OVS_NOTIFY_VPN_ABNOMARLY_DISCONNECTED = 0x7;

        public final static int OVS_NOTIFY_GET_STATUS = 0x8;
        public final static int OVS_NOTIFY_CHECK_INTERNET = 0x9;
        public final static int OVS_NOTIFY_GET_DEVICEID = 0xa;
        public final static int OVS_NOTIFY_CHECK_PORT = 0xb;
        public final static int OVS_NOTIFY_SET_API_DOMAIN = 0xc;
        public final static int OVS_NOTIFY_GET_PING_RESULT = 0xe;
        public final static int OVS_NOTIFY_CHECK_AES = 0xf;
        public final static int OVS_NOTIFY_GET_BANDWIDTH = 0x10;
        public final static int OVS_NOTIFY_SET_ENCRYPTION = 0x11;
        public final static int OVS_NOTIFY_SET_IOCOUNT = 0x12;
        public final static int OVS_NOTIFY_VPN_IOCOUNT = 0x13;
        public final static int OVS_NOTIFY_GET_CONNECTION_SPEED = 0x14;
        public final static int OVS_NOTIFY_GET_CURRENT_PROFILE = 0x15;
        public final static int OVS_NOTIFY_GET_ACCOUNT_TYPE = 0x16;
        public final static int OVS_NOTIFY_GET_ACCOUNT_CREDENTIAL = 0x17;
        public final static int OVS_NOTIFY_GET_ACCOUNT_EXP_DATE = 0x18;

        public final static int OVS_NOTIFY_ADD_CLIENT = 0x19;
        public final static int OVS_NOTIFY_CLOSE_CLIENT = 0x1a;
        public final static int OVS_NOTIFY_RESET_PASSWORD = 0x1b;
        public final static int OVS_NOTIFY_GET_SERVLIST_BYGEO = 0x1d;
        public final static int OVS_NOTIFY_GET_SERVLIST_BYCOUNTRY = 0x1e;
        public final static int OVS_NOTIFY_LOGIN_REQUEST = 0x1c;
        public final static int OVS_NOTIFY_SEND_NOTIFICATION = 0x21;

        public final static int OVS_NOTIFY_WRITE_NOTIFICATION_CONFIG = 0x20;
        public final static int OVS_NOTIFY_START_NOTIFICATIONS = 0x1f;
        public final static int OVS_NOTIFY_WAKEUP = 0x24;
        public final static int OVS_NOTIFY_UNSECURE_WIFI = 0x25;
        public final static int OVS_NOTIFY_SHOW_NOTIFICATION = 0x2b;
        public final static int OVS_NOTIFY_EXPIRED = 0x2d;
        public final static int OVS_NOTIFY_LOGOUT = 0x2e;
        public final static int OVS_NOTIFY_STOP_NOTIFICATIONS = 0x2c;

        public final static int OVS_NOTIFY_GET_LOGS = 0x35;
        public final static int OVS_NOTIFY_IOCOUNT = 0x34;

        public final static int OVS_NOTIFY_CHANGE_PLAN = 0x32;
        public final static int OVS_NOTIFY_SET_LOGGING = 0x23;
        public final static int OVS_NOTIFY_DISALLOW_PACKAGES = 0x37;
        public final static int OVS_NOTIFY_PAUSE = 0x38;
        public final static int OVS_NOTIFY_ENABLE_XOR = 0x22;
        public final static int OVS_NOTIFY_POST_LOGS = 0x36;
        public final static int OVS_NOTIFY_SET_VPN_TYPE = 0x33;
        public final static int OVS_NOTIFY_CANCEL_PLAN = 0x3a;
        public final static int OVS_NOTIFY_NEW_PRODUCT = 0x3b;

        public final static int OVS_NOTIFY_GET_PRODUCTS = 0x39;
        public final static int OVS_NOTIFY_SET_VPN_CREDENTIALS = 0x3e;

        /**
         * 0x51 and 0x52 equal 81 and 82, the same numbers as OVS_CMD_SET_ADBLOCK and
         * OVS_CMD_GET_ADBLOCK, so the assoc entries that list the command codes still match these
         * notifications.
         */
        public final static int OVS_NOTIFY_SET_ADBLOCK       = 0x51;
        public final static int OVS_NOTIFY_GET_ADBLOCK       = 0x52;
    }

    /**
     * Core commands codes
     */
    public static class OVS_CMD_CODES {
        /**
         * These values select a branch in executeCommand. A code with no case there, such as
         * OVS_CMD_GET_CONNECTION_SPEED (16), reaches the empty default and produces no
         * notification. Only codes that are keys in assoc can be sent through the varargs CmdProc.
         */
        public final static int OVS_CMD_UNKNOWN = 0;
        public final static int OVS_CMD_LOGIN = 1;
        public final static int OVS_CMD_GET_SERVLIST = 2;
        public final static int OVS_CMD_CONNECT = 3;
        public final static int OVS_CMD_DISCONNECT = 4;
        public final static int OVS_CMD_GET_STATUS = 5;
        public final static int OVS_CMD_CHECK_INTERNET = 6;
        public final static int OVS_CMD_GET_DEVICEID = 7;
        public final static int OVS_CMD_CHECK_PORT = 8;
        public final static int OVS_CMD_SET_API_DOMAIN = 9;
        public final static int OVS_CMD_GET_PING_RESULT = 11;
        public final static int OVS_CMD_CHECK_AES = 12;
        public final static int OVS_CMD_GET_BANDWIDTH = 13;
        public final static int OVS_CMD_SET_ENCRYPTION = 14;
        public final static int OVS_CMD_SET_IOCOUNT = 15;
        public final static int OVS_CMD_GET_CONNECTION_SPEED = 16;
        public final static int OVS_CMD_GET_CURRENT_PROFILE = 17;
        public final static int OVS_CMD_GET_ACCOUNT_TYPE = 18;
        public final static int OVS_CMD_GET_ACCOUNT_CREDENTIAL = 19;
        public final static int OVS_CMD_GET_ACCOUNT_EXP_DATE = 20;
        public final static int OVS_CMD_ADD_CLIENT = 21;
        public final static int OVS_CMD_CLOSE_CLIENT = 22;
        public final static int OVS_CMD_RESET_PASSWORD = 23;
        public final static int OVS_CMD_GET_SERVLIST_BYGEO = 24;
        public final static int OVS_CMD_GET_SERVLIST_BYCOUNTRY = 25;
        public final static int OVS_CMD_START_NOTIFICATIONS = 26;
        public final static int OVS_CMD_WRITE_NOTIFICATION_CONFIG = 27;
        public final static int OVS_CMD_SET_LOGGING = 33;
        public final static int OVS_CMD_POST_LOGS = 39;
        public final static int OVS_CMD_STOP_NOTIFICATIONS = 37;
        public final static int OVS_CMD_GET_LOGS = 40;
        public final static int OVS_CMD_LOGOUT = 38;
        public final static int OVS_CMD_CHANGE_VPN_SERVER = 41;
        public final static int OVS_CMD_DISALLOW_PACKAGES = 42;
        public final static int OVS_CMD_IOCOUNT = 34;
        public final static int OVS_CMD_PAUSE = 28;
        public final static int OVS_CMD_ENABLE_XOR = 29;
        public final static int OVS_CMD_CHANGE_PLAN = 50;
        public final static int OVS_CMD_SET_VPN_TYPE = 51;

        public final static int OVS_CMD_CANCEL_PLAN = 58;
        public final static int OVS_CMD_NEW_PRODUCT = 59;

        public final static int OVS_CMD_GET_PRODUCTS = 57;

        public final static int OVS_CMD_SET_VPN_CREDENTIALS = 62;
        public final static int OVS_CMD_CONNECT_WITH_CONFIG = 61;

        public final static int OVS_CMD_SET_ADBLOCK          = 81;
        public final static int OVS_CMD_GET_ADBLOCK          = 82;

    }

    /**
     * Error codes
     */
    public static class OVS_ERROR_CODES {
        /**
         * Each value is sent as the err field of a notification. OVS_ERR_OK is 0, and many
         * branches pass a literal 0 in its place.
         */
        public final static int OVS_ERR_OK = 0x0;
        public final static int OVS_ERR_MISSING_PARAMS = 0x1;
        public final static int OVS_ERR_WEB_API = 0x2;
        public final static int OVS_ERR_RESP_INVALID = 0x3;
        public final static int OVS_ERR_LOGIN_FAILED = 0x4;
        public final static int OVS_ERR_INTERNET_DISCONNECTED = 0x5;
        public final static int OVS_ERR_FAILED_GET_DEVICEID = 0x6;
        public final static int OVS_ERR_PORT_CLOSED = 0x7;
        public final static int OVS_ERR_SET_FAILED = 0x8;
        public final static int OVS_ERR_FAILED_ADD_CLIENT = 0x9;
        public final static int OVS_ERR_VPN_DISCONNECTED = 0xa;
        public final static int OVS_ERR_NO_ACTIVE_PLAN = 0xb;
        public final static int OVS_ERR_CAPTCHA_REQUIRED = 0x5a;
        public final static int OVS_ERR_NOT_AUTHORIZED = 0x50;
        public final static int OVS_ERR_NO_PERMISSION = 0x63;
    }

    public static class VPN_NOTIFY_STATUS {
        /**
         * These values are the payload of a GET_STATUS notification under the key VPN_Status. The
         * mapping in statusChangedListener yields DISCONNECTED, CONNECTING, CONNECTED, AUTH,
         * ASSIGNIP and GETCONFIG.
         */
        public final static int VPN_NOTIFY_DISCONNECTED = 0;
        public final static int VPN_NOTIFY_CONNECTING = 1;
        public final static int VPN_NOTIFY_CONNECTED = 2;
        public final static int VPN_NOTIFY_CONN_FAILED = 3;
        public final static int VPN_NOTIFY_ABNORMALLY_DISCONNECTED = 4;
        public final static int VPN_NOTIFY_AUTH = 5;
        public final static int VPN_NOTIFY_ASSIGNIP = 6;
        public final static int VPN_NOTIFY_GETCONFIG = 7;
    }

    public static class VPN_TYPES {
        /**
         * The value stored in vpnType. It picks the CONNECT branch, picks the restart path in
         * CHANGE_VPN_SERVER, and is passed to sdkCore.updateState for GET_STATUS.
         */
        public final static int OPENVPN = 0;
        public final static int IKEv2 = 1;
        public final static int WIREGUARD = 2;
        public final static int SHADOWSOCKS = 3;
        public final static int NP = 4;
    }

    /**
     * These request codes carry the tunnel kind through the consent round trip. They go out as the
     * VPN extra and come back as the requestCode in VPNActivity.onActivityResult.
     */
    private final static int VPN_REQUEST = 999;
    private final static int VPN_IPSEC_REQUEST = 998;
    private final static int VPN_SHADOWSOCKS_REQUEST = 997;
    private final static int VPN_WITH_CONFIG_REQUEST = 996;
    private final static int VPN_WIREGUARD_REQUEST = 995;
    private final static int VPN_NP_REQUEST = 994;

    /**
     * Stays null until InitOVSCore runs. VpnService.prepare, startActivity and
     * provisionIkev2Profile all depend on it, while notify falls back to the main looper when it
     * is null.
     */
    private Context mContext = null;

    /**
     * Created eagerly when the class loads. Every static entry point and VPNActivity reach the
     * shared state through this one object.
     */
    private static VPNSDK instance = new VPNSDK();

    /**
     * Receives every notification as a JSON string. It is set only by the OVSNotifyCB overload of
     * InitOVSCore.
     */
    private OVSNotifyCB callback = null;
    /**
     * Receives every notification as code, error and data. It is set only by the CommandNotifyCB
     * overload, and because the instance is shared, calling both overloads leaves both callbacks
     * active.
     */
    private CommandNotifyCB commandCallback = null;

    private SDKCore sdkCore = new SDKCore();

    /**
     * A one-shot listener registered by CmdProc. It fires on the first notification whose code is
     * in notifications and is then dropped.
     */
    private static class CommandCallback {
        CommandNotifyCB callback;
        Integer[] notifications;

        public CommandCallback(CommandNotifyCB callback, Integer[] notifications) {
            this.callback = callback;
            this.notifications = notifications;
        }
    }

    /**
     * Guarded by its own monitor, because CmdProc adds entries on the caller's thread while notify
     * removes them on the main thread.
     */
    private final List<CommandCallback> commandCallbacks = new ArrayList<CommandCallback>();


    /**
     * Filled by the connect commands and read later by the start methods. Those reads can happen
     * on a thread started from VPNActivity well after the command returned. Every connect path
     * stores the ip_addr argument here.
     */
    private String mServerName;
    private String mServerProtocol;
    private String mServerPort;
    /**
     * Read by startVPN to build the cipher and auth lines. SET_ENCRYPTION replaces it with any
     * string.
     */
    private String mCipher = "AES-256-GCM";


    /**
     * Set by ENABLE_XOR, from either a Boolean or the string enable.
     */
    private boolean mXor = false;
    /**
     * 1 means on. startVPN and startVPNWithConfig pass it to connect as mKillSwitch == 1, so any
     * other number, for example 2, counts as off.
     */
    private int mKillSwitch = 0;
    /**
     * Holds toInt of the ipv6_leak argument. CONNECT_WITH_CONFIG sets it to 1.
     */
    private int mIpv6Leak = 0;
    /**
     * A file path set by CONNECT_WITH_CONFIG. startVPNWithConfig reads the whole file as the
     * tunnel configuration.
     */
    private String mVPNConfigPath;


    /**
     * A one-shot flag. While it is set, the next state change is reported as a GET_STATUS answer
     * instead of a connect notification.
     */
    private boolean updateStateRequested = false;
    /**
     * Starts as OPENVPN. SET_VPN_TYPE changes it without a range check, and CONNECT_WITH_CONFIG
     * forces it back to OPENVPN.
     */
    private int vpnType = VPN_TYPES.OPENVPN;

    /**
     * A short-lived activity that asks the user for VPN consent. It resumes the matching start
     * method once consent is granted and finishes either way.
     */
    public static class VPNActivity extends Activity {
        /**
         * Filled only for a WireGuard request that needs consent. The consent result carries no
         * extras, so the values must be kept here until onActivityResult runs.
         */
        private String pubKey = null;
        private String ipv6Prefix = null;

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Only the six request codes above are handled. A result with any other code leaves
            // the activity open.
            if (requestCode == VPN_REQUEST || requestCode == VPN_IPSEC_REQUEST || requestCode == VPN_SHADOWSOCKS_REQUEST
                    || requestCode == VPN_WITH_CONFIG_REQUEST || requestCode == VPN_WIREGUARD_REQUEST || requestCode == VPN_NP_REQUEST) {
                if (resultCode == RESULT_OK) {
                    // Each start runs on a new thread, because onActivityResult runs on the main
                    // thread and the start methods call into sdkCore.connect.
                    switch (requestCode) {
                        case VPN_REQUEST:
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    instance.startVPN();
                                }
                            }).start();
                            break;
                        case VPN_IPSEC_REQUEST:
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    instance.startIKEv2();
                                }
                            }).start();
                            break;
                        case VPN_SHADOWSOCKS_REQUEST:
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    instance.startShadowsocks();
                                }
                            }).start();
                            break;
                        case VPN_WITH_CONFIG_REQUEST:
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    instance.startVPNWithConfig();
                                }
                            }).start();
                            break;
                        case VPN_WIREGUARD_REQUEST:
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    instance.startWireguard(pubKey, ipv6Prefix);
                                }
                            }).start();
                            break;
                        case VPN_NP_REQUEST:
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    instance.startNP();
                                }
                            }).start();
                            break;
                    }
                } else {
                    // A refusal is reported as DISCONNECTED with OVS_ERR_NO_PERMISSION, which
                    // completes any one-shot callback that a connect command registered.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            instance.notify(OVS_NOTIFY_CODES.OVS_NOTIFY_VPN_DISCONNECTED, OVS_ERROR_CODES.OVS_ERR_NO_PERMISSION, null);
                        }
                    }).start();
                }

                // Finishes after both grant and refusal, so the activity never stays on screen
                // once the consent result arrives.
                finish();
            }
        }

        @Override
        protected void onStart() {
            super.onStart();

            // Falls back to VPN_REQUEST because the OpenVPN connect path launches this activity
            // with no extras.
            int request = getIntent().getIntExtra("VPN", VPN_REQUEST);

            if (request == VPN_IPSEC_REQUEST && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // Provisions the profile again for the current mServerName. VpnManager returns an
                // Intent only when the user still has to approve the profile.
                Intent intent = instance.provisionIkev2Profile();

                if (intent != null) {
                    startActivityForResult(intent, request);
                } else {
                    // No tunnel is started here when no consent intent comes back. The caller
                    // launches this activity only after it has seen that consent was needed.
                    finish();
                }
            } else {
                // VpnService.prepare returns an Intent when the app is not yet the approved VPN
                // app, and null when consent already exists.
                Intent intent = VpnService.prepare(this);

                if (intent != null) {
                    // Copies the key and prefix into fields so that onActivityResult can pass them
                    // to startWireguard.
                    if (request == VPN_WIREGUARD_REQUEST) {
                        pubKey = getIntent().getStringExtra("PUBKEY");
                        ipv6Prefix = getIntent().getStringExtra("IPV6_PREFIX");
                    }

                    startActivityForResult(intent, request);
                } else {
                    finish();
                }
            }
        }
    }

    /**
     * data is the JSON form of a map with the keys code, err and data, for example
     * {"code":4,"err":0,"data":null}.
     */
    public interface OVSNotifyCB {
        void onNotify(String data);
    }

    /**
     * cmd holds an OVS_NOTIFY code rather than the command code, error holds an OVS_ERR code and
     * data holds the raw payload object.
     */
    public interface CommandNotifyCB {
        void onNotify(int cmd, int error, Object data);
    }

    /**
     * codes lists the notifications that complete a command for its one-shot callback. params
     * lists, in order, the names given to the positional varargs of CmdProc.
     */
    private static class AssocParams {
        Integer[] codes;
        String[] params;

        public AssocParams(Integer[] codes, String[] params) {
            this.codes = codes;
            this.params = params;
        }
    }

    /**
     * Built once at class load and only read afterwards.
     */
    private static Map<Integer, AssocParams> assoc = getAssoc();

    /**
     * A command missing from this map cannot be issued through the varargs CmdProc. It can still
     * be issued through the JSON CmdProc, which skips this table.
     */
    private static Map<Integer, AssocParams> getAssoc() {
        Map<Integer, AssocParams> assocMap = new HashMap<Integer, AssocParams>();

        assocMap.put(OVS_CMD_CODES.OVS_CMD_LOGIN, new AssocParams(new Integer[] {OVS_NOTIFY_CODES.OVS_NOTIFY_LOGIN}, new String[] {"username", "password", "hcaptcha"}));
        assocMap.put(OVS_CMD_CODES.OVS_CMD_GET_SERVLIST, new AssocParams(new Integer[] {OVS_NOTIFY_CODES.OVS_NOTIFY_GET_SERVLIST}, new String[] {"premium"}));
        // Connect commands complete on the first connection event of any kind. A callback for
        // CONNECT therefore fires on CONNECTING and does not see the CONNECTED that follows.
        assocMap.put(OVS_CMD_CODES.OVS_CMD_CONNECT_WITH_CONFIG, new AssocParams(new Integer[] {OVS_NOTIFY_CODES.OVS_NOTIFY_VPN_CONNECTING, OVS_NOTIFY_CODES.OVS_NOTIFY_VPN_CONNECTED, OVS_NOTIFY_CODES.OVS_NOTIFY_VPN_CONNECT_FAILED, OVS_NOTIFY_CODES.OVS_NOTIFY_VPN_DISCONNECTED, OVS_NOTIFY_CODES.OVS_NOTIFY_VPN_ABNOMARLY_DISCONNECTED}, new String[] {"config"}));
        assocMap.put(OVS_CMD_CODES.OVS_CMD_CONNECT, new AssocParams(new Integer[] {OVS_NOTIFY_CODES.OVS_NOTIFY_VPN_CONNECTING, OVS_NOTIFY_CODES.OVS_NOTIFY_VPN_CONNECTED, OVS_NOTIFY_CODES.OVS_NOTIFY_VPN_CONNECT_FAILED, OVS_NOTIFY_CODES.OVS_NOTIFY_VPN_DISCONNECTED, OVS_NOTIFY_CODES.OVS_NOTIFY_VPN_ABNOMARLY_DISCONNECTED}, new String[] {"ip_addr", "proto", "port", "ipv6_leak", "kill_switch", "wg_pubkey", "ipv6_prefix"}));
        assocMap.put(OVS_CMD_CODES.OVS_CMD_DISCONNECT, new AssocParams(new Integer[] {OVS_NOTIFY_CODES.OVS_NOTIFY_VPN_DISCONNECTED}, new String[] {}));
        assocMap.put(OVS_CMD_CODES.OVS_CMD_GET_STATUS, new AssocParams(new Integer[] {OVS_NOTIFY_CODES.OVS_NOTIFY_GET_STATUS}, new String[] {}));
        assocMap.put(OVS_CMD_CODES.OVS_CMD_CHECK_INTERNET, new AssocParams(new Integer[] {OVS_NOTIFY_CODES.OVS_NOTIFY_CHECK_INTERNET}, new String[] {}));
        assocMap.put(OVS_CMD_CODES.OVS_CMD_GET_DEVICEID, new AssocParams(new Integer[] {OVS_NOTIFY_CODES.OVS_NOTIFY_GET_DEVICEID}, new String[] {}));
        assocMap.put(OVS_CMD_CODES.OVS_CMD_CHECK_PORT, new AssocParams(new Integer[] {OVS_NOTIFY_CODES.OVS_NOTIFY_CHECK_PORT}, new String[] {"ip_addr", "proto", "port"}));
        assocMap.put(OVS_CMD_CODES.OVS_CMD_SET_API_DOMAIN, new AssocParams(new Integer[] {OVS_NOTIFY_CODES.OVS_NOTIFY_SET_API_DOMAIN}, new String[] {"api_domain", "csid"}));
        assocMap.put(OVS_CMD_CODES.OVS_CMD_GET_PING_RESULT, new AssocParams(new Integer[] {OVS_NOTIFY_CODES.OVS_NOTIFY_GET_PING_RESULT}, new String[] {"ip_addr"}));
        assocMap.put(OVS_CMD_CODES.OVS_CMD_CHECK_AES, new AssocParams(new Integer[] {OVS_NOTIFY_CODES.OVS_NOTIFY_CHECK_AES}, new String[] {}));
        assocMap.put(OVS_CMD_CODES.OVS_CMD_GET_BANDWIDTH, new AssocParams(new Integer[] {OVS_NOTIFY_CODES.OVS_NOTIFY_GET_BANDWIDTH}, new String[] {"ip_addr"}));
        assocMap.put(OVS_CMD_CODES.OVS_CMD_SET_ENCRYPTION, new AssocParams(new Integer[] {OVS_NOTIFY_CODES.OVS_NOTIFY_SET_ENCRYPTION}, new String[] {"cipher"}));
        assocMap.put(OVS_CMD_CODES.OVS_CMD_SET_IOCOUNT, new AssocParams(new Integer[] {OVS_NOTIFY_CODES.OVS_NOTIFY_SET_IOCOUNT}, new String[] {"status"}));
        assocMap.put(OVS_CMD_CODES.OVS_CMD_GET_CURRENT_PROFILE, new AssocParams(new Integer[] {OVS_NOTIFY_CODES.OVS_NOTIFY_GET_CURRENT_PROFILE}, new String[] {}));
        assocMap.put(OVS_CMD_CODES.OVS_CMD_GET_ACCOUNT_TYPE, new AssocParams(new Integer[] {OVS_NOTIFY_CODES.OVS_NOTIFY_GET_ACCOUNT_TYPE}, new String[] {}));
        assocMap.put(OVS_CMD_CODES.OVS_CMD_GET_ACCOUNT_CREDENTIAL, new AssocParams(new Integer[] {OVS_NOTIFY_CODES.OVS_NOTIFY_GET_ACCOUNT_CREDENTIAL}, new String[] {}));
        assocMap.put(OVS_CMD_CODES.OVS_CMD_GET_ACCOUNT_EXP_DATE, new AssocParams(new Integer[] {OVS_NOTIFY_CODES.OVS_NOTIFY_GET_ACCOUNT_EXP_DATE}, new String[] {}));
        assocMap.put(OVS_CMD_CODES.OVS_CMD_ADD_CLIENT, new AssocParams(new Integer[] {OVS_NOTIFY_CODES.OVS_NOTIFY_ADD_CLIENT}, new String[] {"email", "password", "countrycode", "type", "first_name", "last_name", "company_name"}));
        assocMap.put(OVS_CMD_CODES.OVS_CMD_CLOSE_CLIENT, new AssocParams(new Integer[] {OVS_NOTIFY_CODES.OVS_NOTIFY_CLOSE_CLIENT}, new String[] {}));
        assocMap.put(OVS_CMD_CODES.OVS_CMD_RESET_PASSWORD, new AssocParams(new Integer[] {OVS_NOTIFY_CODES.OVS_NOTIFY_RESET_PASSWORD}, new String[] {"email"}));
        assocMap.put(OVS_CMD_CODES.OVS_CMD_GET_SERVLIST_BYGEO, new AssocParams(new Integer[] {OVS_NOTIFY_CODES.OVS_NOTIFY_GET_SERVLIST_BYGEO}, new String[] {"premium"}));
        assocMap.put(OVS_CMD_CODES.OVS_CMD_GET_SERVLIST_BYCOUNTRY, new AssocParams(new Integer[] {OVS_NOTIFY_CODES.OVS_NOTIFY_GET_SERVLIST_BYCOUNTRY}, new String[] {"country", "premium"}));
        assocMap.put(OVS_CMD_CODES.OVS_CMD_SET_LOGGING, new AssocParams(new Integer[] {OVS_NOTIFY_CODES.OVS_NOTIFY_SET_LOGGING}, new String[] {"status"}));
        assocMap.put(OVS_CMD_CODES.OVS_CMD_START_NOTIFICATIONS, new AssocParams(new Integer[] {OVS_NOTIFY_CODES.OVS_NOTIFY_START_NOTIFICATIONS}, new String[] {}));
        assocMap.put(OVS_CMD_CODES.OVS_CMD_WRITE_NOTIFICATION_CONFIG, new AssocParams(new Integer[] {OVS_NOTIFY_CODES.OVS_NOTIFY_WRITE_NOTIFICATION_CONFIG}, new String[] {"next_request_ts", "next_display_ts"}));
        assocMap.put(OVS_CMD_CODES.OVS_CMD_STOP_NOTIFICATIONS, new AssocParams(new Integer[] {OVS_NOTIFY_CODES.OVS_NOTIFY_STOP_NOTIFICATIONS}, new String[] {}));
        assocMap.put(OVS_CMD_CODES.OVS_CMD_IOCOUNT, new AssocParams(new Integer[] {OVS_NOTIFY_CODES.OVS_NOTIFY_IOCOUNT}, new String[]{}));
        assocMap.put(OVS_CMD_CODES.OVS_CMD_GET_LOGS, new AssocParams(new Integer[] {OVS_NOTIFY_CODES.OVS_NOTIFY_GET_LOGS}, new String[]{}));
        assocMap.put(OVS_CMD_CODES.OVS_CMD_POST_LOGS, new AssocParams(new Integer[] {OVS_NOTIFY_CODES.OVS_NOTIFY_POST_LOGS}, new String[]{"data"}));
        assocMap.put(OVS_CMD_CODES.OVS_CMD_LOGOUT, new AssocParams(new Integer[] {OVS_NOTIFY_CODES.OVS_NOTIFY_LOGOUT}, new String[]{}));
        assocMap.put(OVS_CMD_CODES.OVS_CMD_CHANGE_VPN_SERVER, new AssocParams(new Integer[] {OVS_NOTIFY_CODES.OVS_NOTIFY_VPN_CONNECTING, OVS_NOTIFY_CODES.OVS_NOTIFY_VPN_CONNECTED, OVS_NOTIFY_CODES.OVS_NOTIFY_VPN_CONNECT_FAILED, OVS_NOTIFY_CODES.OVS_NOTIFY_VPN_DISCONNECTED, OVS_NOTIFY_CODES.OVS_NOTIFY_VPN_ABNOMARLY_DISCONNECTED}, new String[]{"ip_addr", "server_name"}));
        assocMap.put(OVS_CMD_CODES.OVS_CMD_DISALLOW_PACKAGES, new AssocParams(new Integer[] {OVS_NOTIFY_CODES.OVS_NOTIFY_DISALLOW_PACKAGES}, new String[]{"packages"}));
        assocMap.put(OVS_CMD_CODES.OVS_CMD_PAUSE, new AssocParams(new Integer[] {OVS_NOTIFY_CODES.OVS_NOTIFY_PAUSE}, new String[]{"status"}));
        assocMap.put(OVS_CMD_CODES.OVS_CMD_ENABLE_XOR, new AssocParams(new Integer[] {OVS_NOTIFY_CODES.OVS_NOTIFY_ENABLE_XOR}, new String[]{"status"}));
        assocMap.put(OVS_CMD_CODES.OVS_CMD_CHANGE_PLAN, new AssocParams(new Integer[] {OVS_NOTIFY_CODES.OVS_NOTIFY_CHANGE_PLAN}, new String[]{"type"}));
        assocMap.put(OVS_CMD_CODES.OVS_CMD_SET_VPN_TYPE, new AssocParams(new Integer[] {OVS_NOTIFY_CODES.OVS_NOTIFY_SET_VPN_TYPE}, new String[]{"vpn_type"}));
        assocMap.put(OVS_CMD_CODES.OVS_CMD_SET_VPN_CREDENTIALS, new AssocParams(new Integer[] {OVS_NOTIFY_CODES.OVS_NOTIFY_SET_VPN_CREDENTIALS}, new String[]{"user", "password"}));
        assocMap.put(OVS_CMD_CODES.OVS_CMD_CANCEL_PLAN, new AssocParams(new Integer[] {OVS_NOTIFY_CODES.OVS_NOTIFY_CANCEL_PLAN}, new String[]{"type"}));
        assocMap.put(OVS_CMD_CODES.OVS_CMD_NEW_PRODUCT, new AssocParams(new Integer[] {OVS_NOTIFY_CODES.OVS_NOTIFY_NEW_PRODUCT}, new String[]{"type"}));
        assocMap.put(OVS_CMD_CODES.OVS_CMD_GET_PRODUCTS, new AssocParams(new Integer[] {OVS_NOTIFY_CODES.OVS_NOTIFY_GET_PRODUCTS}, new String[]{}));
        // Uses the command codes as notification codes. They equal OVS_NOTIFY_SET_ADBLOCK and
        // GET_ADBLOCK numerically, so matching still succeeds.
        assocMap.put(OVS_CMD_CODES.OVS_CMD_SET_ADBLOCK,   new AssocParams(new Integer[]{OVS_CMD_CODES.OVS_CMD_SET_ADBLOCK}, new String[]{"adblock"}));
        assocMap.put(OVS_CMD_CODES.OVS_CMD_GET_ADBLOCK,   new AssocParams(new Integer[]{OVS_CMD_CODES.OVS_CMD_GET_ADBLOCK}, new String[]{}));
        return assocMap;
    }

    /**
     * Core initialization
     */
    public static int InitOVSCore(OVSNotifyCB callback, Context context) {
        // Always returns 0. A core setup failure arrives as a notification instead.
        instance.initialize(callback, context);

        return 0;
    }

    /**
     * Core initialization
     */
    public static int InitOVSCore(CommandNotifyCB callback, Context context) {
        instance.initialize(callback, context);

        return 0;
    }

    /**
     * Mandatory initialization
     */
    private void initialize(OVSNotifyCB callback, Context context) {
        // Stores the callback and context before initializing the core, so a setup error can
        // already be delivered through notify.
        this.callback = callback;
        this.mContext = context;

        String error = sdkCore.initializeSDK(context, "");
        // Registered even when initializeSDK returned an error string.
        sdkCore.setStatusChangedListener(statusChangedListener);

        if (error != null) {
            // Uses code 0, the same value as OVS_NOTIFY_UNKNOWN, so no one-shot callback matches
            // it.
            notify(OVS_CMD_CODES.OVS_CMD_UNKNOWN, OVS_ERROR_CODES.OVS_ERR_RESP_INVALID, toMap("error", error));
        }
    }

    private void initialize(CommandNotifyCB callback, Context context) {
        this.commandCallback = callback;
        this.mContext = context;

        String error = sdkCore.initializeSDK(context, "");
        sdkCore.setStatusChangedListener(statusChangedListener);

        if (error != null) {
            notify(OVS_CMD_CODES.OVS_CMD_UNKNOWN, OVS_ERROR_CODES.OVS_ERR_RESP_INVALID, toMap("error", error));
        }
    }

    /**
     * instance is assigned at class load, so this returns true once the class is loaded, whether
     * or not InitOVSCore has run.
     */
    protected static boolean isInitialized() {
        return instance != null;
    }

    /**
     * Turns core notification events into SDK notifications. A request event carries JSON content,
     * a display event carries a URL and an expire event carries nothing. Any other type is
     * ignored.
     */
    private static NotificationListener notificationListener = new NotificationListener() {
        @Override
        public void onNotify(String type, String content) {
            if ("request".equals(type)) {
                // Gson parses the JSON into a Map, with numbers read as Double. Malformed content
                // throws here, inside the caller's thread.
                instance.notify(OVS_NOTIFY_CODES.OVS_NOTIFY_SEND_NOTIFICATION, 0, new Gson().fromJson(content, Map.class));
            } else if ("display".equals(type)) {
                Map<String, Object> data = new HashMap<String, Object>();
                data.put("url", content);
                // window_size is always sent as an empty string.
                data.put("window_size", "");

                instance.notify(OVS_NOTIFY_CODES.OVS_NOTIFY_SHOW_NOTIFICATION, 0, data);
            } else if ("expire".equals(type)) {
                instance.notify(OVS_NOTIFY_CODES.OVS_NOTIFY_EXPIRED, 0, new HashMap<String, Object>());
            }
        }
    };

    /**
     * Shared by every connect call and by GET_STATUS. It either answers a pending status request
     * or reports a connection event.
     */
    private static ConnectStatusChangedListener statusChangedListener = new ConnectStatusChangedListener() {
        @Override
        public void onStatusChanged(OpenVPNState state) {
            if (instance.updateStateRequested) {
                int status = VPN_NOTIFY_STATUS.VPN_NOTIFY_DISCONNECTED;

                // Levels 0 and 3 map directly. Other levels are told apart by the state's string
                // form, and an unrecognised name counts as CONNECTING. For example, a level 1
                // state named AUTH gives VPN_NOTIFY_AUTH (5).
                if (state.getLevel() == 0) {
                    status = VPN_NOTIFY_STATUS.VPN_NOTIFY_DISCONNECTED;
                } else if (state.getLevel() == 3) {
                    status = VPN_NOTIFY_STATUS.VPN_NOTIFY_CONNECTED;
                } else if ("AUTH".equals(state.toString())) {
                    status = VPN_NOTIFY_STATUS.VPN_NOTIFY_AUTH;
                } else if ("ASSIGN_IP".equals(state.toString())) {
                    status = VPN_NOTIFY_STATUS.VPN_NOTIFY_ASSIGNIP;
                } else if ("GET_CONFIG".equals(state.toString())) {
                    status = VPN_NOTIFY_STATUS.VPN_NOTIFY_GETCONFIG;
                } else {
                    status = VPN_NOTIFY_STATUS.VPN_NOTIFY_CONNECTING;
                }

                instance.notify(OVS_NOTIFY_CODES.OVS_NOTIFY_GET_STATUS, 0, instance.toMap("VPN_Status", status));
                // Cleared after reporting, so only the first state change after a GET_STATUS
                // request is reported as its answer.
                instance.updateStateRequested = false;
            } else {
                // Levels 1 and 2 both report CONNECTING. Any level other than 0 to 3 produces no
                // notification.
                switch (state.getLevel()) {
                    case 0:
                        instance.notify(OVS_NOTIFY_CODES.OVS_NOTIFY_VPN_DISCONNECTED, 0, null);
                        break;
                    case 1:
                    case 2:
                        instance.notify(OVS_NOTIFY_CODES.OVS_NOTIFY_VPN_CONNECTING, 0, null);
                        break;
                    case 3:
                        instance.notify(OVS_NOTIFY_CODES.OVS_NOTIFY_VPN_CONNECTED, 0, null);
                        break;
                }
            }
        }
    };

    /**
     * Fans one notification out on the main thread: first to the JSON callback, then to the typed
     * callback, then to every matching one-shot callback.
     */
    private void notify(int code, int err, Object data) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    Map<String, Object> map = new HashMap<String, Object>();

                    // code, err and data are serialized by Gson, so the data object must be
                    // serializable by it.
                    map.put("code", code);
                    map.put("err", err);
                    map.put("data", data);

                    callback.onNotify(new Gson().toJson(map));
                }

                if (commandCallback != null) {
                    commandCallback.onNotify(code, err, data);
                }

                synchronized (commandCallbacks) {
                    List<CommandCallback> forRemove = new ArrayList<CommandCallback>();

                    // Collects matches first and removes them afterwards, because removing from
                    // commandCallbacks while iterating it would throw
                    // ConcurrentModificationException. Two callbacks registered for the same
                    // command both fire on one notification.
                    for (CommandCallback callback : commandCallbacks) {
                        for (Integer c : callback.notifications) {
                            if (c == code) {
                                forRemove.add(callback);
                                break;
                            }
                        }
                    }

                    for (CommandCallback callback : forRemove) {
                        // Runs while the lock is held, so a callback that calls CmdProc blocks on
                        // the monitor only until this block ends, since both run on different
                        // threads.
                        callback.callback.onNotify(code, err, data);
                        commandCallbacks.remove(callback);
                    }
                }
            }
        };

        // Posting means the callbacks always run on the main thread and after notify returns, even
        // when notify is called from a worker thread.
        Handler h = mContext != null ? new Handler(mContext.getMainLooper()) : new Handler(Looper.getMainLooper());
        h.post(r);
    }

    public static boolean isVpnActive()
    {
        // Returns true only when the core exists and reports an active tunnel.
        if(instance == null || instance.sdkCore == null || instance.sdkCore.isVpnActive() == false) {
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * data is positional. Each value is named from assoc for cmd, and the callback is a one-shot
     * that fires on the first notification in that command's code list.
     */
    public static void CmdProc(int cmd, CommandNotifyCB callback, final Object... data) {
        final Map<String, Object> args = new HashMap<String, Object>();

        // Codes absent from assoc are ignored: no callback is registered, no thread starts and no
        // notification is sent.
        if (assoc.containsKey(cmd)) {
            final AssocParams params = assoc.get(cmd);

            // Registered before the worker thread starts, so the completing notification cannot
            // arrive before the callback is in the list.
            if (callback != null) {
                synchronized (instance.commandCallbacks) {
                    instance.commandCallbacks.add(new CommandCallback(callback, params.codes));
                }
            }

            if (params.params != null && data != null) {
                // Extra values beyond the named slots are dropped, and missing ones leave their
                // keys absent. For example, LOGIN with ("u", "p") gives {username:u, password:p},
                // and hcaptcha stays absent, which is allowed because it is optional.
                for (int idx = 0; idx < params.params.length; ++idx) {
                    if (idx < data.length) {
                        args.put(params.params[idx], data[idx]);
                    }
                }
            }

            // Each command gets its own thread, so two commands can run at the same time against
            // the shared fields.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    instance.executeCommand(cmd, args);
                }
            }).start();
        }
    }

    /**
     * The JSON form bypasses assoc, so it registers no one-shot callback and accepts any code that
     * executeCommand handles.
     */
    public static void CmdProc(final String szCmdData) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                instance.executeCommand(szCmdData);
            }
        }).start();
    }

    public static OkHttpClient getHttpClient(){
        return ApiClient.getHttpClient();
    }

    public static String getUrl(String url){
        return ApiClient.getUrl(url);
    }

    private void executeCommand(String data) {
        try {
            // Gson reads numbers in data as Double, which is why the branches below accept both
            // Double and Integer. Malformed JSON or a missing field throws and is reported through
            // the catch.
            SDKCommand cmdData = new Gson().fromJson(data, SDKCommand.class);
            executeCommand(cmdData.cmd, cmdData.data);
        } catch (Exception e) {
            notify(OVS_CMD_CODES.OVS_CMD_UNKNOWN, OVS_ERROR_CODES.OVS_ERR_MISSING_PARAMS, null);
            e.printStackTrace();
        }
    }

    /**
     * Each branch either notifies at once, calls processCommand for argument checks, or calls
     * sdkCore with a listener that notifies later. Synchronous exceptions thrown by processors
     * land in the outer catch.
     */
    private void executeCommand(int cmd, Map<String, Object> params) {
        try {
            // While the core reports that it is not authorized, only SET_API_DOMAIN runs. Every
            // other command gets OVS_NOTIFY_UNKNOWN with OVS_ERR_NOT_AUTHORIZED.
            if(!sdkCore.notAuthorized() || cmd == VPNSDK.OVS_CMD_CODES.OVS_CMD_SET_API_DOMAIN) {
                switch (cmd) {
                    case OVS_CMD_CODES.OVS_CMD_LOGIN:
                        // The star marks hcaptcha as optional, so data[2] is null when it is
                        // absent. onRun returns null because the LoginListener sends the result
                        // itself.
                        processCommand(new String[]{"username", "password", "*hcaptcha"}, OVS_NOTIFY_CODES.OVS_NOTIFY_LOGIN, params, new CommandProcessor() {
                            @Override
                            public CommandResult onRun(final int notifyCode, Object[] data) {
                                sdkCore.login((String) data[0], (String) data[1], (String) data[2], new LoginListener() {
                                    @Override
                                    public void onLoginSuccess(AccountDetails details) {
                                        // A successful login sends the account details converted
                                        // to a map.
                                        VPNSDK.this.notify(notifyCode, 0, details.toMap());
                                    }

                                    @Override
                                    public void onLoginFailed(LoginListener.FailReason reason) {
                                        // Only the three listed reasons produce a notification.
                                        switch (reason) {
                                            case NO_PERMISSION:
                                                VPNSDK.this.notify(notifyCode, OVS_ERROR_CODES.OVS_ERR_NO_PERMISSION, null);
                                                break;
                                            case LOGIN_FAILED:
                                                VPNSDK.this.notify(notifyCode, OVS_ERROR_CODES.OVS_ERR_LOGIN_FAILED, null);
                                                break;
                                            case NO_ACTIVE_PLAN:
                                                VPNSDK.this.notify(notifyCode, OVS_ERROR_CODES.OVS_ERR_NO_ACTIVE_PLAN, null);
                                                break;
                                            default:
                                                break;
                                        }
                                    }

                                    @Override
                                    public void onCaptchaRequired(String captcha) {
                                        // Carries the captcha value under hcaptcha, with error
                                        // OVS_ERR_CAPTCHA_REQUIRED, so the caller can retry LOGIN
                                        // with that key filled in.
                                        VPNSDK.this.notify(notifyCode, OVS_ERROR_CODES.OVS_ERR_CAPTCHA_REQUIRED, toMap("hcaptcha", captcha));
                                    }

                                    @Override
                                    public void onShortToken(String token) {
                                        // Reported as success (error 0) with the token as data, on
                                        // the same LOGIN notification code.
                                        VPNSDK.this.notify(notifyCode, 0, toMap("token", token));
                                    }
                                });

                                return null;
                            }
                        });
                        break;
                    case OVS_CMD_CODES.OVS_CMD_ADD_CLIENT:
                        // The name order here fixes the argument order for createAccount: email,
                        // password, type, countrycode, then the three optional names. The
                        // positional CmdProc order differs, so the third positional value becomes
                        // countrycode and the fourth becomes type.
                        processCommand(new String[]{"email", "password", "type", "countrycode", "*first_name", "*last_name", "*company_name"}, OVS_NOTIFY_CODES.OVS_NOTIFY_ADD_CLIENT, params, new CommandProcessor() {
                            @Override
                            public CommandResult onRun(final int notifyCode, Object[] data) {
                                sdkCore.createAccount((String) data[0], (String) data[1], (String) data[2], (String) data[3], (String) data[4], (String) data[5], (String) data[6], new AddClientListener() {
                                    @Override
                                    public void onSuccess() {
                                        VPNSDK.this.notify(notifyCode, 0, null);
                                    }

                                    @Override
                                    public void onFailed(String error) {
                                        // Failures in this branch and in CLOSE_CLIENT,
                                        // RESET_PASSWORD and CANCEL_PLAN put the core's text under
                                        // the key err.
                                        VPNSDK.this.notify(notifyCode, OVS_ERROR_CODES.OVS_ERR_FAILED_ADD_CLIENT, toMap("err", error));
                                    }
                                });

                                return null;
                            }
                        });
                        break;
                    case OVS_CMD_CODES.OVS_CMD_CANCEL_PLAN:
                        processCommand(new String[]{"type"}, OVS_NOTIFY_CODES.OVS_NOTIFY_CANCEL_PLAN, params, new CommandProcessor() {
                            @Override
                            public CommandResult onRun(final int notifyCode, Object[] data) {
                                sdkCore.cancelPlan((String) data[0], new AddClientListener() {
                                    @Override
                                    public void onSuccess() {
                                        VPNSDK.this.notify(notifyCode, 0, null);
                                    }

                                    @Override
                                    public void onFailed(String error) {
                                        VPNSDK.this.notify(notifyCode, OVS_ERROR_CODES.OVS_ERR_WEB_API, toMap("err", error));
                                    }
                                });

                                return null;
                            }
                        });
                        break;
                    case OVS_CMD_CODES.OVS_CMD_NEW_PRODUCT:
                        processCommand(new String[]{"type"}, OVS_NOTIFY_CODES.OVS_NOTIFY_NEW_PRODUCT, params, new CommandProcessor() {
                            @Override
                            public CommandResult onRun(final int notifyCode, Object[] data) {
                                sdkCore.newProduct((String) data[0], new AddClientListener() {
                                    @Override
                                    public void onSuccess() {
                                        VPNSDK.this.notify(notifyCode, 0, null);
                                    }

                                    @Override
                                    public void onFailed(String error) {
                                        // NEW_PRODUCT, GET_PRODUCTS, CHANGE_PLAN and both adblock
                                        // branches put the failure text under the key message
                                        // instead.
                                        Map<String, Object> err = new HashMap<String, Object>();
                                        err.put("message", error);

                                        VPNSDK.this.notify(notifyCode, OVS_ERROR_CODES.OVS_ERR_WEB_API, err);
                                    }
                                });

                                return null;
                            }
                        });
                        break;
                    case OVS_CMD_CODES.OVS_CMD_GET_PRODUCTS:
                        processCommand(new String[]{}, OVS_NOTIFY_CODES.OVS_NOTIFY_GET_PRODUCTS, params, new CommandProcessor() {
                            @Override
                            public CommandResult onRun(final int notifyCode, Object[] data) {
                                sdkCore.getProducts(new ProductsListener() {
                                    @Override
                                    public void onSuccess(List<ProductInfo> products) {
                                        // The ProductInfo list is sent as it is, so with the JSON
                                        // callback it reaches the caller as a Gson serialization
                                        // of the objects.
                                        VPNSDK.this.notify(notifyCode, 0, products);
                                    }

                                    @Override
                                    public void onFailed(String error) {
                                        Map<String, Object> err = new HashMap<String, Object>();
                                        err.put("message", error);
                                        VPNSDK.this.notify(notifyCode, OVS_ERROR_CODES.OVS_ERR_WEB_API, err);
                                    }
                                });

                                return null;
                            }
                        });
                        break;
                    case OVS_CMD_CODES.OVS_CMD_GET_ACCOUNT_CREDENTIAL:
                        // The three account queries below answer from the core only after a login.
                        // Otherwise they send OVS_ERR_LOGIN_FAILED with no data.
                        if (sdkCore.isLoggedIn()) {
                            AccountDetails credentials = sdkCore.getAccountDetails();

                            Map<String, Object> data = new HashMap<String, Object>();

                            data.put("username", credentials.getUserName());
                            data.put("password", credentials.getPassword());

                            notify(OVS_NOTIFY_CODES.OVS_NOTIFY_GET_ACCOUNT_CREDENTIAL, 0, data);
                        } else {
                            notify(OVS_NOTIFY_CODES.OVS_NOTIFY_GET_ACCOUNT_CREDENTIAL, OVS_ERROR_CODES.OVS_ERR_LOGIN_FAILED, null);
                        }
                        break;
                    case OVS_CMD_CODES.OVS_CMD_GET_ACCOUNT_EXP_DATE:
                        if (sdkCore.isLoggedIn()) {
                            notify(OVS_NOTIFY_CODES.OVS_NOTIFY_GET_ACCOUNT_EXP_DATE, 0, toMap("exp_date", sdkCore.getAccountExpDate()));
                        } else {
                            notify(OVS_NOTIFY_CODES.OVS_NOTIFY_GET_ACCOUNT_EXP_DATE, OVS_ERROR_CODES.OVS_ERR_LOGIN_FAILED, null);
                        }
                        break;
                    case OVS_CMD_CODES.OVS_CMD_GET_ACCOUNT_TYPE:
                        if (sdkCore.isLoggedIn()) {
                            notify(OVS_NOTIFY_CODES.OVS_NOTIFY_GET_ACCOUNT_TYPE, 0, toMap("account_type", sdkCore.getAccountType()));
                        } else {
                            notify(OVS_NOTIFY_CODES.OVS_NOTIFY_GET_ACCOUNT_TYPE, OVS_ERROR_CODES.OVS_ERR_LOGIN_FAILED, null);
                        }
                        break;
                    case OVS_CMD_CODES.OVS_CMD_GET_CURRENT_PROFILE:
                        // Reports the stored server values only while a tunnel is up. WireGuard,
                        // Shadowsocks and NP connects do not set mServerProtocol, so after those
                        // it keeps its earlier value.
                        if (sdkCore.isVpnActive()) {
                            Map<String, Object> profile = new HashMap<String, Object>();

                            profile.put("server_ip", mServerName);
                            profile.put("protocol", mServerProtocol);
                            profile.put("server_port", mServerPort);

                            notify(OVS_NOTIFY_CODES.OVS_NOTIFY_GET_CURRENT_PROFILE, 0, profile);
                        } else {
                            notify(OVS_NOTIFY_CODES.OVS_NOTIFY_GET_CURRENT_PROFILE, OVS_ERROR_CODES.OVS_ERR_VPN_DISCONNECTED, null);
                        }
                        break;
                    case OVS_CMD_CODES.OVS_CMD_SET_IOCOUNT:
                        processCommand(new String[]{"status"}, OVS_NOTIFY_CODES.OVS_NOTIFY_SET_IOCOUNT, params, new CommandProcessor() {
                            @Override
                            public CommandResult onRun(int notifyCode, Object[] data) {
                                // status must be a Boolean. A string such as enable throws
                                // ClassCastException here and is reported as UNKNOWN with
                                // MISSING_PARAMS.
                                boolean status = (Boolean) data[0];

                                if (status) {
                                    // Each byte-count update becomes a VPN_IOCOUNT notification,
                                    // with totals under data_in and data_out and the deltas under
                                    // speed_in and speed_out.
                                    sdkCore.setBytesUpdatedListener(new BytesUpdatedListener() {
                                        @Override
                                        public void updateByteCount(long bytesIn, long bytesOut, long diffIn, long diffOut) {
                                            Map<String, Object> data = new HashMap<String, Object>();
                                            data.put("data_in", bytesIn);
                                            data.put("speed_in", diffIn);
                                            data.put("data_out", bytesOut);
                                            data.put("speed_out", diffOut);
                                            VPNSDK.this.notify(OVS_NOTIFY_CODES.OVS_NOTIFY_VPN_IOCOUNT, 0, data);
                                        }
                                    });
                                } else {
                                    sdkCore.setBytesUpdatedListener(null);
                                }
                                // The SET_IOCOUNT answer is sent at once by processCommand,
                                // separate from the stream of VPN_IOCOUNT notifications.
                                return new CommandResult(0);
                            }
                        });
                        break;
                    case OVS_CMD_CODES.OVS_CMD_SET_ENCRYPTION:
                        processCommand(new String[]{"cipher"}, OVS_NOTIFY_CODES.OVS_NOTIFY_SET_ENCRYPTION, params, new CommandProcessor() {
                            @Override
                            public CommandResult onRun(int notifyCode, Object[] data) {
                                // The value is not checked here. It takes effect on the next
                                // OpenVPN start, not on a running tunnel.
                                mCipher = (String) data[0];
                                return new CommandResult(0);
                            }
                        });
                        break;
                    case OVS_CMD_CODES.OVS_CMD_GET_BANDWIDTH:
                        processCommand(new String[]{"ip_addr"}, OVS_NOTIFY_CODES.OVS_NOTIFY_GET_BANDWIDTH, params, new CommandProcessor() {
                            @Override
                            public CommandResult onRun(final int notifyCode, Object[] data) {
                                sdkCore.getBandwidth((String) data[0], new BandwidthListener() {
                                    @Override
                                    public void onSuccess(String bandwidth) {
                                        VPNSDK.this.notify(notifyCode, 0, toMap("bandwidth", bandwidth));
                                    }

                                    @Override
                                    public void onFailed() {
                                        VPNSDK.this.notify(notifyCode, OVS_ERROR_CODES.OVS_ERR_WEB_API, null);
                                    }
                                });

                                return null;
                            }
                        });
                        break;
                    case OVS_CMD_CODES.OVS_CMD_CHECK_AES:
                        // Answers synchronously with a boolean under AES_Support.
                        notify(OVS_NOTIFY_CODES.OVS_NOTIFY_CHECK_AES, 0, toMap("AES_Support", sdkCore.isAESSupproted()));
                        break;
                    case OVS_CMD_CODES.OVS_CMD_SET_API_DOMAIN:
                        // Allowed through the authorization gate, so it can run before
                        // authorization. A failure reports OVS_ERR_NOT_AUTHORIZED.
                        processCommand(new String[]{"api_domain", "csid"}, OVS_NOTIFY_CODES.OVS_NOTIFY_SET_API_DOMAIN, params, new CommandProcessor() {
                            @Override
                            public CommandResult onRun(final int notifyCode, Object[] data) {
                                sdkCore.setAPIDomain((String) data[0], (String) data[1], new AuthResultListener() {
                                    @Override
                                    public void onSuccess(List<RecommendedProtocol> protocols) {
                                        // An empty protocol list is sent as null data, not as an
                                        // empty list.
                                        if (protocols.size() == 0) {
                                            VPNSDK.this.notify(notifyCode, 0, null);
                                        } else {
                                            VPNSDK.this.notify(notifyCode, 0, protocols);
                                        }
                                    }

                                    @Override
                                    public void onFailed() {
                                        VPNSDK.this.notify(notifyCode, OVS_ERROR_CODES.OVS_ERR_NOT_AUTHORIZED, null);
                                        return;
                                    }
                                });

                                return null;
                            }
                        });
                        break;
                    case OVS_CMD_CODES.OVS_CMD_GET_LOGS:
                        processCommand(new String[]{}, OVS_NOTIFY_CODES.OVS_NOTIFY_GET_LOGS, params, new CommandProcessor() {
                            @Override
                            public CommandResult onRun(final int notifyCode, Object[] data) {
                                // Returns a result, so processCommand sends the log under the key
                                // data on the GET_LOGS code.
                                return new CommandResult(0, toMap("data", sdkCore.getVPNLog()));
                            }
                        });
                        break;
                    case OVS_CMD_CODES.OVS_CMD_POST_LOGS:
                        processCommand(new String[]{"data"}, OVS_NOTIFY_CODES.OVS_NOTIFY_POST_LOGS, params, new CommandProcessor() {
                            @Override
                            public CommandResult onRun(final int notifyCode, Object[] data) {
                                ResultListener callback = new ResultListener() {
                                    @Override
                                    public void onSuccess() {
                                        VPNSDK.this.notify(notifyCode, 0, null);
                                    }

                                    @Override
                                    public void onFailed() {
                                        VPNSDK.this.notify(notifyCode, OVS_ERROR_CODES.OVS_ERR_WEB_API, null);
                                        return;
                                    }
                                };

                                // The data key must be present, but its value may be null. A null
                                // value selects the postLogs overload that takes no text.
                                if (data[0] == null) {
                                    sdkCore.postLogs(callback);
                                } else {
                                    sdkCore.postLogs((String) data[0], callback);
                                }

                                return null;
                            }
                        });
                        break;
                    case OVS_CMD_CODES.OVS_CMD_DISALLOW_PACKAGES:
                        processCommand(new String[]{"packages"}, OVS_NOTIFY_CODES.OVS_NOTIFY_DISALLOW_PACKAGES, params, new CommandProcessor() {
                            @Override
                            public CommandResult onRun(final int notifyCode, Object[] data) {
                                // The packages value is passed through as one string without
                                // parsing.
                                sdkCore.setDisallowedPackages((String) data[0]);
                                return new CommandResult(0);
                            }
                        });
                        break;
                    case OVS_CMD_CODES.OVS_CMD_ENABLE_XOR:
                        processCommand(new String[]{"status"}, OVS_NOTIFY_CODES.OVS_NOTIFY_ENABLE_XOR, params, new CommandProcessor() {
                            @Override
                            public CommandResult onRun(int notifyCode, Object[] data) {
                                // Accepts a Boolean, or else compares against the string enable,
                                // so any other value, disable included, turns the option off.
                                if (data[0] instanceof Boolean) {
                                    mXor = (Boolean) data[0];
                                } else {
                                    mXor = "enable".equals(data[0]);
                                }

                                return new CommandResult(0);
                            }
                        });
                        break;
                    case OVS_CMD_CODES.OVS_CMD_SET_LOGGING:
                        processCommand(new String[]{"status"}, OVS_NOTIFY_CODES.OVS_NOTIFY_SET_LOGGING, params, new CommandProcessor() {
                            @Override
                            public CommandResult onRun(int notifyCode, Object[] data) {
                                String status = (String) data[0];

                                // Only the strings enable and disable are accepted. Anything else
                                // gets MISSING_PARAMS, and a non-string value throws at the cast
                                // above.
                                if (!"enable".equals(status) && !"disable".equals(status)) {
                                    return new CommandResult(OVS_ERROR_CODES.OVS_ERR_MISSING_PARAMS);
                                }

                                sdkCore.setLogging("enable".equals(status));

                                return new CommandResult(0);
                            }
                        });
                        break;
                    case OVS_CMD_CODES.OVS_CMD_LOGOUT:
                        processCommand(new String[]{}, OVS_NOTIFY_CODES.OVS_NOTIFY_LOGOUT, params, new CommandProcessor() {
                            @Override
                            public CommandResult onRun(final int notifyCode, Object[] data) {
                                sdkCore.logout(new ResultListener() {
                                    @Override
                                    public void onSuccess() {
                                        VPNSDK.this.notify(notifyCode, 0, null);
                                    }

                                    @Override
                                    public void onFailed() {
                                        VPNSDK.this.notify(notifyCode, OVS_ERROR_CODES.OVS_ERR_WEB_API, null);
                                        return;
                                    }
                                });

                                return null;
                            }
                        });
                        break;
                    case OVS_CMD_CODES.OVS_CMD_IOCOUNT:
                        processCommand(new String[]{}, OVS_NOTIFY_CODES.OVS_NOTIFY_IOCOUNT, params, new CommandProcessor() {
                            @Override
                            public CommandResult onRun(int notifyCode, Object[] data) {
                                // Reads the current totals synchronously from the core.
                                Map<String, Object> result = new HashMap<String, Object>();

                                result.put("data_in", instance.sdkCore.getBytesIn());
                                result.put("data_out", instance.sdkCore.getBytesOut());

                                // Sends the counts directly and returns null, so processCommand
                                // does not send a second IOCOUNT notification.
                                VPNSDK.this.notify(OVS_NOTIFY_CODES.OVS_NOTIFY_IOCOUNT, 0, result);

                                return null;
                            }
                        });
                        break;
                    case OVS_CMD_CODES.OVS_CMD_PAUSE:
                        processCommand(new String[]{"status"}, OVS_NOTIFY_CODES.OVS_NOTIFY_PAUSE, params, new CommandProcessor() {
                            @Override
                            public CommandResult onRun(int notifyCode, Object[] data) {
                                // A null or non-Boolean status throws here and is reported as
                                // UNKNOWN with MISSING_PARAMS.
                                if ((Boolean) data[0]) {
                                    sdkCore.pauseSDK();
                                } else {
                                    sdkCore.resumeSDK();
                                }

                                return new CommandResult(0);
                            }
                        });
                        break;
                    case OVS_CMD_CODES.OVS_CMD_CHANGE_PLAN:
                        processCommand(new String[]{"type"}, OVS_NOTIFY_CODES.OVS_NOTIFY_CHANGE_PLAN, params, new CommandProcessor() {
                            @Override
                            public CommandResult onRun(final int notifyCode, Object[] data) {
                                sdkCore.changePlan((String) data[0], new AddClientListener() {
                                    @Override
                                    public void onSuccess() {
                                        VPNSDK.this.notify(notifyCode, 0, null);
                                    }

                                    @Override
                                    public void onFailed(String error) {
                                        Map<String, Object> err = new HashMap<String, Object>();
                                        err.put("message", error);
                                        VPNSDK.this.notify(notifyCode, OVS_ERROR_CODES.OVS_ERR_WEB_API, err);
                                    }
                                });

                                return null;
                            }
                        });
                        break;
                    case OVS_CMD_CODES.OVS_CMD_SET_ADBLOCK:
                        processCommand(new String[]{"adblock"}, OVS_NOTIFY_CODES.OVS_NOTIFY_SET_ADBLOCK, params, new CommandProcessor() {
                            @Override
                            public CommandResult onRun(final int notifyCode, Object[] data) {
                                // A success notification carries no data. Only GET_ADBLOCK reports
                                // the value back.
                                sdkCore.setAdblock((String) data[0], new AdblockListener() {
                                    @Override
                                    public void onSuccess(String adblock) {
                                        VPNSDK.this.notify(notifyCode, 0, null);
                                    }

                                    @Override
                                    public void onFailed(String error) {
                                        Map<String, Object> err = new HashMap<String, Object>();
                                        err.put("message", error);
                                        VPNSDK.this.notify(notifyCode, OVS_ERROR_CODES.OVS_ERR_WEB_API, err);
                                    }
                                });

                                return null;
                            }
                        });
                        break;
                    case OVS_CMD_CODES.OVS_CMD_GET_ADBLOCK:
                        processCommand(new String[]{}, OVS_NOTIFY_CODES.OVS_NOTIFY_GET_ADBLOCK, params, new CommandProcessor() {
                            @Override
                            public CommandResult onRun(final int notifyCode, Object[] data) {
                                sdkCore.getAdblock(new AdblockListener() {
                                    @Override
                                    public void onSuccess(String adblock) {
                                        Map<String, Object> result = new HashMap<String, Object>();
                                        result.put("adblock", adblock);
                                        VPNSDK.this.notify(notifyCode, 0, result);
                                    }

                                    @Override
                                    public void onFailed(String error) {
                                        Map<String, Object> err = new HashMap<String, Object>();
                                        err.put("message", error);
                                        VPNSDK.this.notify(notifyCode, OVS_ERROR_CODES.OVS_ERR_WEB_API, err);
                                    }
                                });

                                return null;
                            }
                        });
                        break;
                    case OVS_CMD_CODES.OVS_CMD_CHECK_INTERNET:
                        // Answers synchronously with only an error code: OVS_ERR_OK or
                        // OVS_ERR_INTERNET_DISCONNECTED.
                        if (sdkCore.isNetworkAvailable()) {
                            notify(OVS_NOTIFY_CODES.OVS_NOTIFY_CHECK_INTERNET, OVS_ERROR_CODES.OVS_ERR_OK, null);
                        } else {
                            notify(OVS_NOTIFY_CODES.OVS_NOTIFY_CHECK_INTERNET, OVS_ERROR_CODES.OVS_ERR_INTERNET_DISCONNECTED, null);
                        }
                        break;
                    case OVS_CMD_CODES.OVS_CMD_GET_DEVICEID:
                        notify(OVS_NOTIFY_CODES.OVS_NOTIFY_GET_DEVICEID, 0, toMap("device_id", sdkCore.getUUID()));
                        break;
                    case OVS_CMD_CODES.OVS_CMD_DISCONNECT:
                        // Sends no notification itself. Any DISCONNECTED event has to come through
                        // statusChangedListener.
                        sdkCore.disconnect();
                        break;
                    case OVS_CMD_CODES.OVS_CMD_CONNECT:
                        // The same command reads different argument names for each tunnel type,
                        // and every argument error is reported on VPN_CONNECT_FAILED.
                        switch (vpnType) {
                            case VPN_TYPES.OPENVPN:
                                processCommand(new String[]{"ip_addr", "proto", "port", "ipv6_leak", "kill_switch"}, OVS_NOTIFY_CODES.OVS_NOTIFY_VPN_CONNECT_FAILED, params, new CommandProcessor() {
                                    @Override
                                    public CommandResult onRun(int notifyCode, Object[] data) {
                                        String port;

                                        // Handles the three forms a port can arrive in: 1194.0
                                        // from JSON gives "1194", 1194 from varargs gives "1194",
                                        // and a string such as "1194" is kept as it is.
                                        if (data[2] instanceof Double) {
                                            port = Integer.toString(((Double)data[2]).intValue());
                                        } else if (data[2] instanceof Integer) {
                                            port = Integer.toString(((Integer)data[2]).intValue());
                                        } else {
                                            port = data[2].toString();
                                        }

                                        mServerName = (String) data[0];
                                        mServerPort = port;
                                        mServerProtocol = (String) data[1];
                                        // toInt applies the same conversions. A non-numeric string
                                        // throws NumberFormatException, which is caught as
                                        // MISSING_PARAMS.
                                        mKillSwitch = toInt(data[4]);
                                        mIpv6Leak = toInt(data[3]);

                                        // Asks the user for consent only when the app is not yet
                                        // the approved VPN app. Otherwise the tunnel starts on
                                        // this worker thread.
                                        Intent intent = VpnService.prepare(mContext);

                                        if (intent != null) {
                                            // Launched without extras, so VPNActivity falls back
                                            // to VPN_REQUEST and then calls startVPN.
                                            startActivity(VPNActivity.class);
                                        } else {
                                            startVPN();
                                        }

                                        return null;
                                    }
                                });
                                break;
                            case VPN_TYPES.IKEv2:
                                processCommand(new String[]{"server_name"}, OVS_NOTIFY_CODES.OVS_NOTIFY_VPN_CONNECT_FAILED, params, new CommandProcessor() {
                                    @Override
                                    public CommandResult onRun(int notifyCode, Object[] data) {
                                        // This check catches a server_name key that is present
                                        // with a null value. A missing key was already rejected by
                                        // processCommand. CONNECT's positional names do not
                                        // include server_name, so this path is reached through the
                                        // JSON CmdProc.
                                        if (data[0] == null) {
                                            return new CommandResult(OVS_ERROR_CODES.OVS_ERR_MISSING_PARAMS);
                                        }

                                        // The port and protocol fields are left unchanged, since
                                        // startIKEv2 passes fixed values.
                                        mServerName = (String) data[0];

                                        // Android 11+ uses the platform IKEv2 profile instead of VpnService
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                            if (provisionIkev2Profile() != null) {
                                                startActivity(VPNActivity.class, "VPN", VPN_IPSEC_REQUEST);
                                            } else {
                                                startIKEv2();
                                            }
                                        } else if (VpnService.prepare(mContext) != null) {
                                            startActivity(VPNActivity.class, "VPN", VPN_IPSEC_REQUEST);
                                        } else {
                                            startIKEv2();
                                        }

                                        return null;
                                    }
                                });
                                break;
                            case VPN_TYPES.WIREGUARD:
                                // wg_pubkey is required and ipv6_prefix is optional, so data[3]
                                // can be null and startWireguard then leaves the prefix out.
                                processCommand(new String[]{"ip_addr", "port", "wg_pubkey", "*ipv6_prefix"}, OVS_NOTIFY_CODES.OVS_NOTIFY_VPN_CONNECT_FAILED, params, new CommandProcessor() {
                                    @Override
                                    public CommandResult onRun(int notifyCode, Object[] data) {
                                        mServerName = (String) data[0];

                                        String port;

                                        if (data[1] instanceof Double) {
                                            port = Integer.toString(((Double)data[1]).intValue());
                                        } else if (data[1] instanceof Integer) {
                                            port = Integer.toString(((Integer)data[1]).intValue());
                                        } else {
                                            port = data[1].toString();
                                        }

                                        mServerPort = port;

                                        if (VpnService.prepare(mContext) != null) {
                                            // The key and prefix travel as extras because the
                                            // consent round trip otherwise keeps nothing from this
                                            // call.
                                            startActivity(VPNActivity.class, "VPN", VPN_WIREGUARD_REQUEST, "PUBKEY", (String) data[2], "IPV6_PREFIX", (String) data[3]);
                                        } else {
                                            startWireguard((String) data[2], (String) data[3]);
                                        }

                                        return null;
                                    }
                                });
                                break;
                            case VPN_TYPES.SHADOWSOCKS:
                                // Only the address and port are read. The protocol is fixed as ss2
                                // in startShadowsocks.
                                processCommand(new String[]{"ip_addr", "port"}, OVS_NOTIFY_CODES.OVS_NOTIFY_VPN_CONNECT_FAILED, params, new CommandProcessor() {
                                    @Override
                                    public CommandResult onRun(int notifyCode, Object[] data) {
                                        mServerName = (String) data[0];

                                        String port;

                                        if (data[1] instanceof Double) {
                                            port = Integer.toString(((Double)data[1]).intValue());
                                        } else if (data[1] instanceof Integer) {
                                            port = Integer.toString(((Integer)data[1]).intValue());
                                        } else {
                                            port = data[1].toString();
                                        }

                                        mServerPort = port;

                                        if (VpnService.prepare(mContext) != null) {
                                            startActivity(VPNActivity.class, "VPN", VPN_SHADOWSOCKS_REQUEST);
                                        } else {
                                            startShadowsocks();
                                        }

                                        return null;
                                    }
                                });
                                break;
                            case VPN_TYPES.NP:
                                processCommand(new String[]{"ip_addr"}, OVS_NOTIFY_CODES.OVS_NOTIFY_VPN_CONNECT_FAILED, params, new CommandProcessor() {
                                    @Override
                                    public CommandResult onRun(int notifyCode, Object[] data) {
                                        mServerName = (String) data[0];
                                        // The NP tunnel always uses port 443 and ignores any port
                                        // argument.
                                        mServerPort = "443";

                                        if (VpnService.prepare(mContext) != null) {
                                            startActivity(VPNActivity.class, "VPN", VPN_NP_REQUEST);
                                        } else {
                                            startNP();
                                        }

                                        return null;
                                    }
                                });
                                break;
                            default:
                                // Reached when SET_VPN_TYPE stored a value outside 0 to 4, for
                                // example 7.
                                notify(OVS_NOTIFY_CODES.OVS_NOTIFY_VPN_CONNECT_FAILED, OVS_ERROR_CODES.OVS_ERR_MISSING_PARAMS, toMap("error", "Unknown VPN type"));
                                break;
                        }
                        break;
                    case OVS_CMD_CODES.OVS_CMD_GET_STATUS:
                        // Set before updateState so that a state callback raised during the call
                        // is taken as the status answer. On error it is cleared again so the next
                        // state change reports normally.
                        updateStateRequested = true;
                        String err = sdkCore.updateState(vpnType);

                        if (err != null) {
                            updateStateRequested = false;

                            notify(OVS_NOTIFY_CODES.OVS_NOTIFY_GET_STATUS, OVS_ERROR_CODES.OVS_ERR_RESP_INVALID, toMap("error", err));
                        }

                        break;
                    case OVS_CMD_CODES.OVS_CMD_CHECK_PORT:
                        processCommand(new String[]{"ip_addr", "port", "proto"}, OVS_NOTIFY_CODES.OVS_NOTIFY_CHECK_PORT, params, new CommandProcessor() {
                            @Override
                            public CommandResult onRun(int notifyCode, Object[] data) {
                                // Only tcp can be checked. udp or any other value gets
                                // MISSING_PARAMS without a probe.
                                if (!"tcp".equals(data[2])) {
                                    return new CommandResult(OVS_ERROR_CODES.OVS_ERR_MISSING_PARAMS);
                                }

                                int port;

                                // The same port conversion as for CONNECT, but as an int, so "abc"
                                // throws NumberFormatException and is reported as MISSING_PARAMS.
                                if (data[1] instanceof Double) {
                                    port = ((Double)data[1]).intValue();
                                } else if (data[1] instanceof Integer) {
                                    port = ((Integer)data[1]).intValue();
                                } else {
                                    port = Integer.parseInt(data[1].toString());
                                }

                                // The answer is only the error code: OVS_ERR_OK when the port
                                // accepts a connection, OVS_ERR_PORT_CLOSED otherwise.
                                if (sdkCore.isPortOpened((String) data[0], port)) {
                                    return new CommandResult(OVS_ERROR_CODES.OVS_ERR_OK);
                                }

                                return new CommandResult(OVS_ERROR_CODES.OVS_ERR_PORT_CLOSED);
                            }
                        });
                        break;
                    case OVS_CMD_CODES.OVS_CMD_GET_PING_RESULT:
                        processCommand(new String[]{"ip_addr"}, OVS_NOTIFY_CODES.OVS_NOTIFY_GET_PING_RESULT, params, new CommandProcessor() {
                            @Override
                            public CommandResult onRun(int notifyCode, Object[] data) {
                                // A null first element means the measurement failed. Only that
                                // element is reported, under time, along with the ip_addr that was
                                // probed.
                                String[] result = sdkCore.getLatencyAndPacketLost((String) data[0]);

                                if (result[0] == null) {
                                    return new CommandResult(OVS_ERROR_CODES.OVS_ERR_WEB_API);
                                }

                                Map<String, Object> tmp = new HashMap<String, Object>();
                                tmp.put("ip_addr", data[0]);
                                tmp.put("time", result[0]);

                                return new CommandResult(OVS_ERROR_CODES.OVS_ERR_OK, tmp);
                            }
                        });
                        break;
                    case OVS_CMD_CODES.OVS_CMD_GET_SERVLIST:
                        try {
                            // premium defaults to true when params is null or has no such key. A
                            // null or non-Boolean value throws at the cast and lands in the catch
                            // below.
                            final boolean premium = params != null && params.containsKey("premium") ? (Boolean) params.get("premium") : true;

                            sdkCore.getServerList(premium, new ServerListListener() {
                                @Override
                                public void onSuccess(List<ServerInfo> servers) {
                                    Map<String, Object> result = new LinkedHashMap<String, Object>();

                                    for (ServerInfo server : servers) {
                                        List<Object> inner = new ArrayList<Object>();

                                        inner.add(toMap("ip", server.getServerIP()));
                                        inner.add(toMap("tcp_ports", server.getTcpPorts()));
                                        inner.add(toMap("upd_ports", server.getUdpPorts()));
                                        inner.add(toMap("flag", server.getFlag()));

                                        result.put(server.getServerName(), inner);
                                    }

                                    // The data is the ServerInfo list itself.
                                    VPNSDK.this.notify(OVS_NOTIFY_CODES.OVS_NOTIFY_GET_SERVLIST, OVS_ERROR_CODES.OVS_ERR_OK, servers);
                                }

                                @Override
                                public void onFailed() {
                                    VPNSDK.this.notify(OVS_NOTIFY_CODES.OVS_NOTIFY_GET_SERVLIST, OVS_ERROR_CODES.OVS_ERR_WEB_API, null);
                                }
                            });
                        } catch (Exception e) {
                            // Only a synchronous failure reaches here, reported on
                            // OVS_NOTIFY_UNKNOWN, which no one-shot callback waits for.
                            notify(OVS_NOTIFY_CODES.OVS_NOTIFY_UNKNOWN, OVS_ERROR_CODES.OVS_ERR_MISSING_PARAMS, null);
                            e.printStackTrace();
                        }

                        break;
                    case OVS_CMD_CODES.OVS_CMD_SET_VPN_CREDENTIALS:
                        processCommand(new String[]{"user", "password"}, OVS_NOTIFY_CODES.OVS_NOTIFY_SET_VPN_CREDENTIALS, params, new CommandProcessor() {
                            @Override
                            public CommandResult onRun(final int notifyCode, Object[] data) {
                                String user = (String) data[0];
                                String password = (String) data[1];

                                // The listener reports success, or OVS_ERR_LOGIN_FAILED if the
                                // core rejects the credentials.
                                sdkCore.setAccountDetails(user, password, new ResultListener() {
                                    @Override
                                    public void onSuccess() {
                                        VPNSDK.this.notify(notifyCode, 0, null);
                                    }

                                    @Override
                                    public void onFailed() {
                                        VPNSDK.this.notify(notifyCode, OVS_ERROR_CODES.OVS_ERR_LOGIN_FAILED, null);
                                    }
                                });

                                return null;
                            }
                        });
                        break;
                    case OVS_CMD_CODES.OVS_CMD_SET_VPN_TYPE:
                        processCommand(new String[]{"vpn_type"}, OVS_NOTIFY_CODES.OVS_NOTIFY_SET_VPN_TYPE, params, new CommandProcessor() {
                            @Override
                            public CommandResult onRun(int notifyCode, Object[] data) {
                                // JSON sends 2 as 2.0, which becomes 2. Other values must be an
                                // Integer, since a string throws at the cast.
                                if (data[0] instanceof Double) {
                                    vpnType = ((Double)data[0]).intValue();
                                } else {
                                    vpnType = (Integer)data[0];
                                }

                                return new CommandResult(0);
                            }
                        });
                        break;
                    case OVS_CMD_CODES.OVS_CMD_CONNECT_WITH_CONFIG:
                        // Forced before the argument check, so vpnType becomes OPENVPN even when
                        // the config key is missing.
                        vpnType = VPN_TYPES.OPENVPN;
                        processCommand(new String[]{"config"}, OVS_NOTIFY_CODES.OVS_NOTIFY_VPN_CONNECT_FAILED, params, new CommandProcessor() {
                            @Override
                            public CommandResult onRun(int notifyCode, Object[] data) {
                                // Server, port and protocol are blanked and the kill switch is
                                // turned on, because the connection details come from the config
                                // file.
                                mServerName = "";
                                mServerPort = "";
                                mServerProtocol = "";
                                mKillSwitch = 1;
                                mIpv6Leak = 1;

                                mVPNConfigPath = (String) data[0];

                                Intent intent = VpnService.prepare(mContext);

                                if (intent != null) {
                                    startActivity(VPNActivity.class, "VPN", VPN_WITH_CONFIG_REQUEST);
                                } else {
                                    startVPNWithConfig();
                                }

                                return null;
                            }
                        });
                        break;
                    case OVS_CMD_CODES.OVS_CMD_GET_SERVLIST_BYGEO:
                        try {
                            final boolean premium = params != null && params.containsKey("premium") ? (Boolean) params.get("premium") : true;

                            sdkCore.getServerList(premium, new ServerListListener() {
                                @Override
                                public void onSuccess(List<ServerInfo> servers) {
                                    VPNSDK.this.notify(OVS_NOTIFY_CODES.OVS_NOTIFY_GET_SERVLIST_BYGEO, 0, servers);
                                }

                                @Override
                                public void onFailed() {
                                    VPNSDK.this.notify(OVS_NOTIFY_CODES.OVS_NOTIFY_GET_SERVLIST_BYGEO, OVS_ERROR_CODES.OVS_ERR_WEB_API, null);
                                }
                            });
                        } catch (Exception e) {
                            notify(OVS_NOTIFY_CODES.OVS_NOTIFY_UNKNOWN, OVS_ERROR_CODES.OVS_ERR_MISSING_PARAMS, null);
                            e.printStackTrace();
                        }

                        break;
                    case OVS_CMD_CODES.OVS_CMD_GET_SERVLIST_BYCOUNTRY:
                        try {
                            final boolean premium = params != null && params.containsKey("premium") ? (Boolean) params.get("premium") : true;
                            // premium is read as for GET_SERVLIST. The country filter comes from
                            // the required country key.
                            processCommand(new String[]{"country"}, OVS_NOTIFY_CODES.OVS_NOTIFY_GET_SERVLIST_BYCOUNTRY, params, new CommandProcessor() {
                                @Override
                                public CommandResult onRun(int notifyCode, final Object[] filter) {
                                    sdkCore.getServerList(premium, new ServerListListener() {
                                        @Override
                                        public void onSuccess(List<ServerInfo> servers) {
                                            Map<String, Object> result = new LinkedHashMap<String, Object>();

                                            for (ServerInfo server : servers) {
                                                // Keeps servers whose country equals the filter
                                                // exactly, keyed by server IP in list order. Two
                                                // servers with the same IP keep only the later one.
                                                if (server.getCountry().equals(filter[0])) {
                                                    result.put(server.getServerIP(), server);
                                                }
                                            }

                                            VPNSDK.this.notify(notifyCode, 0, result);
                                        }

                                        @Override
                                        public void onFailed() {
                                            VPNSDK.this.notify(notifyCode, OVS_ERROR_CODES.OVS_ERR_WEB_API, null);
                                        }
                                    });

                                    return null;
                                }
                            });
                        } catch (Exception e) {
                            notify(OVS_NOTIFY_CODES.OVS_NOTIFY_UNKNOWN, OVS_ERROR_CODES.OVS_ERR_MISSING_PARAMS, null);
                            e.printStackTrace();
                        }

                        break;
                    case OVS_CMD_CODES.OVS_CMD_CLOSE_CLIENT:
                        processCommand(new String[]{}, OVS_NOTIFY_CODES.OVS_NOTIFY_CLOSE_CLIENT, params, new CommandProcessor() {
                            @Override
                            public CommandResult onRun(final int notifyCode, Object[] data) {
                                // Failures carry the core's text under err with OVS_ERR_WEB_API.
                                sdkCore.closeAccount(new AddClientListener() {
                                    @Override
                                    public void onSuccess() {
                                        VPNSDK.this.notify(notifyCode, 0, null);
                                    }

                                    @Override
                                    public void onFailed(String error) {
                                        VPNSDK.this.notify(notifyCode, OVS_ERROR_CODES.OVS_ERR_WEB_API, toMap("err", error));
                                    }
                                });

                                return null;
                            }
                        });
                        break;
                    case OVS_CMD_CODES.OVS_CMD_RESET_PASSWORD:
                        processCommand(new String[]{"email"}, OVS_NOTIFY_CODES.OVS_NOTIFY_RESET_PASSWORD, params, new CommandProcessor() {
                            @Override
                            public CommandResult onRun(int notifyCode, Object[] data) {
                                // Failures carry the core's text under err with OVS_ERR_WEB_API.
                                sdkCore.resetPassword((String) data[0], new AddClientListener() {
                                    @Override
                                    public void onSuccess() {
                                        VPNSDK.this.notify(notifyCode, 0, null);
                                    }

                                    @Override
                                    public void onFailed(String error) {
                                        VPNSDK.this.notify(notifyCode, OVS_ERROR_CODES.OVS_ERR_WEB_API, toMap("err", error));
                                    }
                                });

                                return null;
                            }
                        });
                        break;
                    case OVS_CMD_CODES.OVS_CMD_CHANGE_VPN_SERVER:
                        // Both keys are required, even though only ip_addr is stored.
                        processCommand(new String[]{"ip_addr", "server_name"}, OVS_NOTIFY_CODES.OVS_NOTIFY_VPN_CONNECT_FAILED, params, new CommandProcessor() {
                            @Override
                            public CommandResult onRun(int notifyCode, Object[] data) {
                                // Only the server name changes. Tunnel type, protocol, port and
                                // cipher are reused from the previous connect.
                                mServerName = (String) data[0];
                                // The restart waits on a separate thread, so this command's thread
                                // returns while the old tunnel shuts down.
                                sdkCore.disconnect();

                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Polls every 100 ms until the core reports the tunnel
                                        // down. An interrupt is only logged, and polling
                                        // continues.
                                        while (sdkCore.isVpnActive()) {
                                            try {
                                                Thread.sleep(100);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        // The tunnel type stays the selected one. WireGuard
                                        // needs the new server's key, which this command does
                                        // not carry, so it reconnects over OpenVPN.
                                        if (vpnType == VPN_TYPES.SHADOWSOCKS) {
                                            startShadowsocks();
                                        } else if (vpnType == VPN_TYPES.NP) {
                                            startNP();
                                        } else if (vpnType == VPN_TYPES.IKEv2) {
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                                // On Android 11 and later the profile is provisioned
                                                // for the new server first. The returned consent
                                                // intent is not acted on here.
                                                provisionIkev2Profile();
                                            }
                                            startIKEv2();
                                        } else {
                                            startVPN();
                                        }
                                    }
                                }).start();

                                return null;
                            }
                        });
                        break;
                    case OVS_CMD_CODES.OVS_CMD_UNKNOWN:
                    default:
                }
            }
            else {
                // The unauthorized notification uses code 0, which no assoc list contains, so a
                // one-shot callback from CmdProc stays registered.
                notify(OVS_NOTIFY_CODES.OVS_NOTIFY_UNKNOWN, OVS_ERROR_CODES.OVS_ERR_NOT_AUTHORIZED, null);
            }
        } catch (Exception e) {
            // Catches synchronous failures from every branch, such as bad casts, failed number
            // parsing or null unboxing, and reports them all the same way.
            notify(OVS_NOTIFY_CODES.OVS_NOTIFY_UNKNOWN, OVS_ERROR_CODES.OVS_ERR_MISSING_PARAMS, null);
            e.printStackTrace();
        }
    }

    /**
     * Converts a number from JSON (Double, truncated), from varargs (Integer) or from a string. A
     * null argument throws NullPointerException and a non-numeric string throws
     * NumberFormatException.
     */
    private static int toInt(Object num) {
        if (num instanceof Double) {
            return ((Double)num).intValue();
        } else if (num instanceof Integer) {
            return ((Integer)num).intValue();
        } else {
            return Integer.parseInt(num.toString());
        }
    }

    protected void startVPN() {
        // Builds OpenVPN directives from the cipher. The default gives "cipher AES-256-GCM\nauth
        // SHA512\n", while BF-CBC pairs with SHA1.
        String config = "cipher " + mCipher + "\n";

        if ("BF-CBC".equals(mCipher)) {
            config += "auth SHA1\n";
        } else {
            config += "auth SHA512\n";
        }

        // Uses the server fields stored by the last connect command. These must already be set
        // when this runs on a consent thread.
        sdkCore.connect(mServerName, mServerProtocol, mServerPort, config, mKillSwitch == 1, statusChangedListener);
    }

    protected void startWireguard(String pubKey, String ipv6Prefix) {
        // The config passed to connect is the public key, followed by a space and the prefix when
        // one is given, for example "KEY fd00::/64". A null key throws from the StringBuilder
        // constructor.
        StringBuilder configBuilder = new StringBuilder(pubKey);

        if (ipv6Prefix != null) {
            configBuilder.append(" ").append(ipv6Prefix);
        }

        // The kill switch is always off for this tunnel type.
        sdkCore.connect(mServerName, "wg", mServerPort, configBuilder.toString(), false, statusChangedListener);
    }

    protected void startVPNWithConfig() {
        try {
            FileInputStream fis = new FileInputStream(mVPNConfigPath);

            // Sizes the buffer from available() and reads it with one call. The bytes are decoded
            // with the platform default charset.
            byte[] data = new byte[fis.available()];
            fis.read(data);

            fis.close();

            String config = new String(data);

            // The server fields are the blanks set by CONNECT_WITH_CONFIG, so the file supplies
            // the connection details.
            sdkCore.connect(mServerName, mServerProtocol, mServerPort, config, mKillSwitch == 1, statusChangedListener);
        } catch (IOException e) {
            e.printStackTrace();
            // A file that cannot be read is reported as CONNECT_FAILED with OVS_ERR_LOGIN_FAILED.
            notify(OVS_NOTIFY_CODES.OVS_NOTIFY_VPN_CONNECT_FAILED, OVS_ERROR_CODES.OVS_ERR_LOGIN_FAILED, null);
        }
    }

    /**
     * Called on Android 11 and later. Returns the consent Intent from VpnManager, or null once the
     * profile is approved. Both the connect path and VPNActivity call it.
     */
    @RequiresApi(api = Build.VERSION_CODES.R)
    protected Intent provisionIkev2Profile() {
        VpnManager vpnManager = (VpnManager) mContext.getSystemService(Context.VPN_MANAGEMENT_SERVICE);

        return vpnManager.provisionVpnProfile(sdkCore.generateIkev2Profile(mServerName));
    }

    protected void startIKEv2() {
        // IKEv2 passes port 0 and an empty config, so only mServerName matters for this tunnel.
        sdkCore.connect(mServerName, "ipsec", "0", "", false, statusChangedListener);
    }

    protected void startShadowsocks() {
        // Takes the address and port from the last connect, with an empty config.
        sdkCore.connect(mServerName, "ss2", mServerPort, "", false, statusChangedListener);
    }

    protected void startNP() {
        // Port comes from mServerPort, which NP connects always set to 443.
        sdkCore.connect(mServerName, "np", mServerPort, "", false, statusChangedListener);
    }

    /**
     * Builds an explicit Intent for class c. The varargs hold alternating keys and values, and an
     * odd count throws on the last key.
     */
    private void startActivity(Class c, Object... data) {
        Intent intent = new Intent(mContext, c);

        // extras are given as key/value pairs
        for (int idx = 0; idx < data.length; idx += 2) {
            String key = data[idx].toString();
            Object value = data[idx + 1];

            // Only Integer and String values become extras. A null value, or one of any other
            // type, is skipped without an error.
            if (value instanceof Integer) {
                intent.putExtra(key, (Integer)value);
            } else if (value instanceof String) {
                intent.putExtra(key, (String)value);
            }
        }

        // Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a non-activity
        // context such as an application context. Excluding it from recents keeps the consent
        // activity out of the task list.
        if (!(mContext instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        }

        mContext.startActivity(intent);
    }

    /**
     * Builds a single-entry HashMap used as notification data.
     */
    private Map<String, Object> toMap(String key, Object data) {
        Map<String, Object> tmp = new HashMap<String, Object>();
        tmp.put(key, data);

        return tmp;
    }

    public static void FinalizeOVSCore() {
        // Shuts down the core but leaves the callbacks and stored fields on the shared instance.
        instance.sdkCore.finalizeSDK();
    }

    /**
     * Resolves the named keys from args into an array in key order and runs the processor. A
     * non-null result is notified on notificationCode, and a null result means the processor
     * notifies on its own.
     */
    private void processCommand(String[] keys, int notificationCode, Map<String, Object> args, CommandProcessor processor) {
        // A null args map fails only when keys are needed. A command with no keys runs even with
        // null args.
        if (args == null && keys.length > 0){
            notify(notificationCode, OVS_ERROR_CODES.OVS_ERR_MISSING_PARAMS, null);
        } else {
            Object[] data = new Object[keys.length];

            for (int i = 0; i < keys.length; i++) {
                // keys prefixed with '*' are optional
                boolean isOptional = keys[i].startsWith("*");
                String key = isOptional ? keys[i].substring(1) : keys[i];

                // containsKey is checked rather than a null value, so a present key with a null
                // value is passed as null. A missing required key stops the command with
                // MISSING_PARAMS before the processor runs.
                if (args.containsKey(key)) {
                    data[i] = args.get(key);
                } else if(isOptional){
                    data[i] = null;
                } else {
                    notify(notificationCode, OVS_ERROR_CODES.OVS_ERR_MISSING_PARAMS, null);
                    return;
                }
            }

            // Runs on the caller's worker thread. Exceptions thrown here propagate to the catch in
            // executeCommand.
            CommandResult result = processor.onRun(notificationCode, data);

            if (result != null) {
                notify(notificationCode, result.getResult(), result.getData());
            }
        }
    }
}
