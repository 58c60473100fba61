/*
 * Builds a tunnel configuration string for one of several protocols, then starts OpenVPNService
 * with it or broadcasts a status message when building fails. generateConfigFileForClient stores
 * server name, port, protocol, annex and excluded packages in fields and picks a builder by
 * protocol. Each builder leaves its result in the shared config field, which getIntent then packs
 * with protocol and credentials into the start intent. generateWgConfig fills the same fields but
 * hands the text to a listener instead of starting the service. The default path makes blocking
 * HTTP calls, so it must run off the main thread.
 */
package com.renlalin.vpnsdk;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.selsano.openvpn.OpenVPNService;
import com.selsano.openvpn.ProxyConfig;
import com.renlalin.vpnsdk.interfaces.ConfigListener;
import com.renlalin.vpnsdk.rest.ApiClient;

import java.io.File;
import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

import okhttp3.ResponseBody;

public class VpnConfig {
    private String userName;
    private String password;
    /**
     * Last built configuration text; null until a builder succeeds, and set back to null by
     * getConfig and getSS2Config whenever they fail.
     */
    private String config = null;

    private String mServerName;
    private String mServerPort;
    private String mServerProtocol;
    private String mAnnex;
    private String mDisallowedPackages;
    /**
     * Broadcast action used to report failure, formed as customerKey plus ".VPN_STATUS"; for key
     * "abc" it is "abc.VPN_STATUS".
     */
    private String BROADCAST_STATUS;

    /**
     * Package-private, so instances can only be created from within com.renlalin.vpnsdk.
     */
    VpnConfig(String username, String password, String customerKey) {
        this.userName = username;
        this.password = password;
        this.BROADCAST_STATUS = customerKey + ".VPN_STATUS";
    }

    public void generateConfigFileForClient(Context context, String serverName, String serverProtocol, String serverPort, boolean attempting_fix, String annex, String disallowedPackages) {
        mServerName = serverName;
        mServerPort = serverPort;
        mServerProtocol = serverProtocol;
        mAnnex = annex;
        mDisallowedPackages = disallowedPackages;
        boolean configSuccess;

        // Order matters: ss2 and np are checked first, then the case where protocol, name and port
        // are all empty strings, which treats annex as a complete config; only after that is wg
        // matched, and anything else, including a null protocol, goes to the template fetch in
        // getConfig.
        if ("ss2".equals(mServerProtocol) || "np".equals(mServerProtocol)) {
            configSuccess = getSS2Config(context);
        } else if ("".equals(mServerProtocol) && "".equals(mServerName) && "".equals(mServerPort)) {
            configSuccess = getConfigFromAnnex(annex);
        } else if ("wg".equals(mServerProtocol)) {
            // For wg the annex already is the full config text and is passed on verbatim.
            config = annex;
            configSuccess = true;
        } else {
            configSuccess = getConfig(context, attempting_fix, annex);
        }

        Log.d("Vpn Config", "Config success: " + configSuccess);

        if (configSuccess) {
            Intent startVPN = getIntent(context);
            // From API 26 (O) the service must be started with startForegroundService, and it then
            // has to call startForeground promptly or the system stops it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(startVPN);
            } else {
                context.startService(startVPN);
            }
        } else {
            // Failure is reported only through this broadcast carrying message "FINISHED"; no
            // service is started.
            Intent intent = new Intent();
            intent.setAction(BROADCAST_STATUS);
            intent.putExtra("message", "FINISHED");
            context.sendBroadcast(intent);
        }
    }

    public void generateWgConfig(Context context, String server, String port, String server_public_key, String private_key, String address, KeyManager.DnsConfig dnsConfig, ConfigListener listener) {
        this.config = "[Interface]\nPrivateKey = " + private_key + "\nAddress = " + address + "\nDNS = " + dnsConfig.getDns1() + ", " + dnsConfig.getDns2() + "\n[Peer]\nPublicKey = " + server_public_key + "\nAllowedIPs = 0.0.0.0/0, ::/0\nEndpoint = " + server + ":" + port + "\nPersistentKeepalive = 25\n";
        this.mServerProtocol = "wg";
        this.mServerName = server;
        this.mServerPort = port;
        this.mAnnex = "";
        this.mDisallowedPackages = "";

        listener.onConfigReceived(config);
    }

    /**
     * Fetches the template synchronously, also fetches certificate text when the port is 443, then
     * assembles the config; a thrown or unsuccessful request, or an IOException while reading a
     * body, leaves config null and returns false.
     */
    private boolean getConfig(Context context, boolean attempting_fix, String annex) {
        Call<ResponseBody> tempConfiguration = ApiClient.getApiInteface().getTempConfiguration();
        Response<ResponseBody> response;

        try {
            response = tempConfiguration.execute();
        } catch (IOException e) {
            config = null;
            return false;
        }

        if (response.isSuccessful()) {
            String cert = "";

            // Only the exact string "443" triggers the extra request; tcp_tls2 and udp_tls2 use
            // the server-independent v2 endpoint, every other protocol the endpoint keyed by
            // server name.
            if ("443".equals(mServerPort)) {
                Call<ResponseBody> encryptDataCall;
                if ("tcp_tls2".equals(mServerProtocol) || "udp_tls2".equals(mServerProtocol)) {
                    encryptDataCall = ApiClient.getApiInteface().getTLS2Cert();
                } else {
                    encryptDataCall = ApiClient.getApiInteface().getTLSCert(mServerName);
                }

                try {
                    Response<ResponseBody> response_cert = encryptDataCall.execute();
                    if (response_cert.isSuccessful()) {
                        cert = response_cert.body().string();
                    } else {
                        config = null;
                        return false;
                    }
                } catch (IOException e) {
                    config = null;
                    return false;
                }

            }
            try {
                String statusFileTemp = context.getCacheDir().getAbsolutePath() + File.separator + "openvpn_status.log";
                String logFileTemp = context.getCacheDir().getAbsolutePath() + File.separator + "openvpn.log";

                String data = "";

                // These four directives are placed before the template text, so they come ahead of
                // everything the server sends.
                data += "machine-readable-output" + "\n";
                data += "allow-recursive-routing" + "\n";
                data += "ifconfig-nowarn" + "\n";
                data += "tun-ipv6" + "\n";

                data = data + response.body().string();

                // Every occurrence is replaced: block-outside-dns is commented out with '#', the
                // _tls2 suffix is stripped for the protocol placeholder (so "udp_tls2" becomes
                // "udp" while "tcp" stays "tcp"), and status and log paths point into the app
                // cache directory.
                data = data.replace("setenv opt block-outside-dns", "#setenv opt block-outside-dns")
                        .replace("%%server-proto%%", mServerProtocol.replace("_tls2", ""))
                        .replace("%%server-ip%%", mServerName)
                        .replace("%%server-port%%", mServerPort)
                        .replace("%%server-status%%", statusFileTemp)
                        .replace("%%server-log%%", logFileTemp);

                // Inserts persist-tun, infinite connect retries and preresolve right after each
                // "comp-lzo" line; if the template has no such line, nothing is added.
                if (attempting_fix) {
                    data = data.replace("comp-lzo\n", "comp-lzo\npersist-tun\nconnect-retry-max infinite\npreresolve\n");
                }

                // Append order is fixed: template, then annex (skipped when null), then
                // certificate text, which stays empty unless the port is 443.
                if (annex != null) {
                    data = data + annex;
                }

                data = data + cert;
                config = data;

                Log.d("OPENVPN", "Attempting to start openvpn for architecture " + System.getProperty("os.arch"));
                Log.d("OPENVPN", "Android version " + Integer.toString(android.os.Build.VERSION.SDK_INT));

                return true;
            } catch (IOException e) {
                // Falls through to the null/false result below.
                e.printStackTrace();
            }

        }
        config = null;
        return false;
    }

    /**
     * Uses the annex as the whole config and appends the machine-readable-output directive unless
     * the annex already contains it followed by a newline; e.g. "client\nremote h 1194\n" gets
     * "machine-readable-output\n" added at the end. It returns true in every case, and annex must
     * be non-null or contains throws.
     */
    private boolean getConfigFromAnnex(String annex) {
        StringBuilder config = new StringBuilder();
        config.append(annex);
        if (!annex.contains("machine-readable-output\n")) config.append("machine-readable-output\n");
        this.config = config.toString();
        Log.d("OPENVPN", "Attempting to start openvpn for architecture " + System.getProperty("os.arch"));
        Log.d("OPENVPN", "Android version " + Integer.toString(android.os.Build.VERSION.SDK_INT));
        return true;
    }

    /**
     * Fails only when the stored annex equals the empty string; otherwise it serialises server,
     * port, the fixed chacha20-ietf-poly1305 cipher and the annex into JSON through ProxyConfig.
     */
    private boolean getSS2Config(Context context) {
        if ("".equals(mAnnex)) {
            config = null;
            return false;
        }

        ProxyConfig proxyConfig = new ProxyConfig(mServerName, mServerPort, "chacha20-ietf-poly1305", mAnnex);
        config = proxyConfig.toJson();
        return true;
    }

    public String getServerName() {
        return this.mServerName;
    }

    public String getServerPort() {
        return mServerPort;
    }

    public String getUserName() {
        return this.userName;
    }

    public String getPassword() {
        return this.password;
    }

    /**
     * Reads the shared fields, so the intent reflects whichever builder ran last; config is null
     * if no builder has succeeded yet.
     */
    public Intent getIntent(Context context) {
        Intent startVPN = new Intent(context, OpenVPNService.class);
        startVPN.setAction("OPENVPN_SERVICE_CONNECT");
        startVPN.putExtra("protocol", mServerProtocol);
        startVPN.putExtra("config", this.config);
        startVPN.putExtra("username", this.userName);
        startVPN.putExtra("password", this.password);
        startVPN.putExtra("disallowed_packages", mDisallowedPackages);
        Log.d("onCreateNotification ", "Attempt to connect to protocol: " + mServerProtocol);
        return startVPN;
    }
}
