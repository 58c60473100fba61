/*
 * Drives the SDK's command entry point VPNSDK.CmdProc end to end under Robolectric, against the
 * HTTPS BackEnd running in this JVM. Each check sends a command number with its parameters and
 * then blocks in VpnSdkCommandTest.await until the notification with the expected code arrives.
 * Slot 1 of that {code, error, data} array holds the error code (0 for success) and slot 2 the
 * reply data. setUp starts the back end, registers the notification callback and authorizes the
 * SDK with the partner key before any test runs. Tests that need an account call signUpAndLogIn
 * first. The connect test reads the Intent the SDK hands the tunnel service from Robolectric's
 * record of started services.
 */
package com.renlalin.vpnsdk;

import static com.renlalin.vpnsdk.VpnSdkCommandTest.await;
import static com.renlalin.vpnsdk.VpnSdkCommandTest.init;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;

import com.renlalin.vpnsdk.VPNSDK.OVS_ERROR_CODES;
import com.renlalin.vpnsdk.VPNSDK.OVS_NOTIFY_CODES;
import com.renlalin.vpnsdk.rest.model.ServerInfo;

import java.net.ServerSocket;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import backend.BackEnd;
import host.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVpnService;

@RunWith(RobolectricTestRunner.class)
public class BackEndCommandsTest {
    /**
     * A fresh address for each test, because BackEnd keeps its accounts in a static map for the
     * whole JVM and refuses a second sign-up with the same email.
     */
    private String email;

    @Before
    public void setUp() throws Exception {
        // This must run before the SET_API_DOMAIN command below, which calls the back end; start
        // returns at once when a server is already listening.
        BackEnd.start();
        new Phone(com.lordanor.firevpn.AppStartTest.QUIET); // the phone, with its keystore
        // a phone has a device id, and this user has granted the VPN consent
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f2c9a81d07e4b36");
        ShadowVpnService.setPrepareResult(null);
        // Clears notifications left by an earlier test and registers the callback; without this,
        // await could match a stale notification or never see a new one.
        init();
        // Without this authorization, later commands are answered with OVS_ERR_NOT_AUTHORIZED, as
        // setUp_rejectsAWrongPartnerKeyAndKeepsSettings shows for a wrong key.
        VPNSDK.CmdProc(9, null, "api.service.example", BackEnd.PARTNER_KEY);
        assertEquals(0, await(OVS_NOTIFY_CODES.OVS_NOTIFY_SET_API_DOMAIN)[1]);
        email = UUID.randomUUID() + "@guest.example";
    }

    /**
     * Sends one command and returns the first queued notification with notifyCode, removing it
     * from the list; notifications with other codes stay queued. await throws AssertionError after
     * 20 s without a match.
     */
    private Object[] run(int cmd, int notifyCode, Object... params) throws Exception {
        VPNSDK.CmdProc(cmd, null, params);
        return await(notifyCode);
    }

    /**
     * Registers the random email with password "secret" and the arguments "DE" and "np", then logs
     * in; both steps must report error 0.
     */
    private void signUpAndLogIn() throws Exception {
        assertEquals(0, run(21, OVS_NOTIFY_CODES.OVS_NOTIFY_ADD_CLIENT, email, "secret", "DE", "np")[1]);
        assertEquals(0, run(1, OVS_NOTIFY_CODES.OVS_NOTIFY_LOGIN, email, "secret")[1]);
    }

    @Test
    public void setUp_rejectsAWrongPartnerKeyAndKeepsSettings() throws Exception {
        // The logging switch accepts "enable", but an unrecognized value such as "maybe" is
        // rejected with OVS_ERR_MISSING_PARAMS.
        assertEquals(0, run(33, OVS_NOTIFY_CODES.OVS_NOTIFY_SET_LOGGING, "enable")[1]);
        assertEquals(OVS_ERROR_CODES.OVS_ERR_MISSING_PARAMS, run(33, OVS_NOTIFY_CODES.OVS_NOTIFY_SET_LOGGING, "maybe")[1]);
        assertEquals(0, run(15, OVS_NOTIFY_CODES.OVS_NOTIFY_SET_IOCOUNT, true)[1]);
        // With counting on but no tunnel up, the count reply carries data_in as a Long 0, so the
        // expected value is written 0L.
        assertEquals(0L, ((Map<?, ?>) run(34, OVS_NOTIFY_CODES.OVS_NOTIFY_IOCOUNT)[2]).get("data_in"));
        assertEquals(0, run(28, OVS_NOTIFY_CODES.OVS_NOTIFY_PAUSE, false)[1]);
        // Sent without run, because the status reply is read from slot 2 rather than slot 1.
        VPNSDK.CmdProc(5, null);
        assertEquals(0, ((Map<?, ?>) await(OVS_NOTIFY_CODES.OVS_NOTIFY_GET_STATUS)[2]).get("VPN_Status"));

        // After a rejected key, the next command (38) is refused with OVS_ERR_NOT_AUTHORIZED and
        // reported under OVS_NOTIFY_UNKNOWN, so the failed attempt leaves the SDK unauthorized.
        assertEquals(OVS_ERROR_CODES.OVS_ERR_NOT_AUTHORIZED, run(9, OVS_NOTIFY_CODES.OVS_NOTIFY_SET_API_DOMAIN, "api.service.example", "WRONG_KEY")[1]);
        assertEquals(OVS_ERROR_CODES.OVS_ERR_NOT_AUTHORIZED, run(38, OVS_NOTIFY_CODES.OVS_NOTIFY_UNKNOWN)[1]);
    }

    @Test
    public void account_signUpLogInAndItsQueries() throws Exception {
        // Before any login, even a read-only account query fails with OVS_ERR_LOGIN_FAILED.
        assertEquals(OVS_ERROR_CODES.OVS_ERR_LOGIN_FAILED, run(18, OVS_NOTIFY_CODES.OVS_NOTIFY_GET_ACCOUNT_TYPE)[1]);
        signUpAndLogIn();
        Object[] again = run(21, OVS_NOTIFY_CODES.OVS_NOTIFY_ADD_CLIENT, email, "other", "DE", "np");
        assertEquals(OVS_ERROR_CODES.OVS_ERR_FAILED_ADD_CLIENT, again[1]);
        // The back end's error message reaches the app unchanged under the "err" key of the data
        // map.
        assertEquals("This email is already registered", ((Map<?, ?>) again[2]).get("err"));
        assertEquals(OVS_ERROR_CODES.OVS_ERR_LOGIN_FAILED, run(1, OVS_NOTIFY_CODES.OVS_NOTIFY_LOGIN, email, "wrong")[1]);

        // A second login is sent here because its data map is needed; the one in signUpAndLogIn is
        // asserted only on its error code.
        Map<?, ?> login = (Map<?, ?>) run(1, OVS_NOTIFY_CODES.OVS_NOTIFY_LOGIN, email, "secret")[2];
        assertEquals("Non-premium", login.get("name"));
        // Every key of the default shared preferences is joined into one string, and none of them
        // may contain "_KEY".
        assertFalse("the key is not kept beside the account details", Preferences.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getAll().keySet().toString().contains("_KEY"));
        // LoginManager reads the stored VPN config, whose user name must be the one the back end
        // issued for this account.
        assertEquals(BackEnd.account(email).vpnUserName, new LoginManager("api.service.example", RuntimeEnvironment.getApplication()).getVPNConfig().getUserName());
        assertEquals(true, login.get("free"));
        assertEquals("Non-premium", ((Map<?, ?>) run(18, OVS_NOTIFY_CODES.OVS_NOTIFY_GET_ACCOUNT_TYPE)[2]).get("account_type"));
        assertEquals(BackEnd.account(email).vpnUserName, ((Map<?, ?>) run(19, OVS_NOTIFY_CODES.OVS_NOTIFY_GET_ACCOUNT_CREDENTIAL)[2]).get("username"));
        // The date "0000-00-00" is the back end's nextDueDate passed through unchanged.
        assertEquals("0000-00-00", ((Map<?, ?>) run(20, OVS_NOTIFY_CODES.OVS_NOTIFY_GET_ACCOUNT_EXP_DATE)[2]).get("exp_date"));
        // Credentials set by command 62 replace the issued user name in later credential queries.
        assertEquals(0, run(62, OVS_NOTIFY_CODES.OVS_NOTIFY_SET_VPN_CREDENTIALS, "u2", "p2")[1]);
        assertEquals("u2", ((Map<?, ?>) run(19, OVS_NOTIFY_CODES.OVS_NOTIFY_GET_ACCOUNT_CREDENTIAL)[2]).get("username"));

        // Closing the client deletes the account on the back end, so account(email) gives null
        // afterwards.
        assertEquals(0, run(22, OVS_NOTIFY_CODES.OVS_NOTIFY_CLOSE_CLIENT)[1]);
        assertEquals(null, BackEnd.account(email));
        assertEquals(0, run(38, OVS_NOTIFY_CODES.OVS_NOTIFY_LOGOUT)[1]);
        // After logout, the credential query fails even though it was answered before.
        assertEquals(OVS_ERROR_CODES.OVS_ERR_LOGIN_FAILED, run(19, OVS_NOTIFY_CODES.OVS_NOTIFY_GET_ACCOUNT_CREDENTIAL)[1]);
        // the app starts again: no account details are left
        assertNull(new LoginManager("api.service.example", RuntimeEnvironment.getApplication()).getVPNConfig());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void servers_listsByPlanAndCountryAndTheirChecks() throws Exception {
        // Each list comes back as ServerInfo objects in slot 2; the sizes follow the back end's
        // split of its server entries by their premium flag.
        List<ServerInfo> premium = (List<ServerInfo>) run(2, OVS_NOTIFY_CODES.OVS_NOTIFY_GET_SERVLIST, true)[2];
        List<ServerInfo> free = (List<ServerInfo>) run(24, OVS_NOTIFY_CODES.OVS_NOTIFY_GET_SERVLIST_BYGEO, false)[2];
        assertEquals(4, premium.size());
        assertEquals(2, free.size());
        assertEquals("443", free.get(0).getTcpPorts().get(0));
        // The per-country reply is a map keyed by server IP address.
        Map<String, ServerInfo> us = (Map<String, ServerInfo>) run(25, OVS_NOTIFY_CODES.OVS_NOTIFY_GET_SERVLIST_BYCOUNTRY, "US", true)[2];
        assertEquals(2, us.size());
        assertTrue(us.containsKey("127.0.0.22"));

        assertNotNull(((Map<?, ?>) run(13, OVS_NOTIFY_CODES.OVS_NOTIFY_GET_BANDWIDTH, "127.0.0.11")[2]).get("bandwidth"));
        // Port 0 binds a free ephemeral port, so the TCP check finds it open; the same port asked
        // for with "udp" is refused as OVS_ERR_MISSING_PARAMS.
        try (ServerSocket open = new ServerSocket(0)) {
            assertEquals(0, run(8, OVS_NOTIFY_CODES.OVS_NOTIFY_CHECK_PORT, "127.0.0.1", "tcp", open.getLocalPort())[1]);
            assertEquals(OVS_ERROR_CODES.OVS_ERR_MISSING_PARAMS, run(8, OVS_NOTIFY_CODES.OVS_NOTIFY_CHECK_PORT, "127.0.0.1", "udp", open.getLocalPort())[1]);
        }
        // This expects nothing to be listening on local port 9.
        assertEquals(OVS_ERROR_CODES.OVS_ERR_PORT_CLOSED, run(8, OVS_NOTIFY_CODES.OVS_NOTIFY_CHECK_PORT, "127.0.0.1", "tcp", 9)[1]);
        // Only the arrival of a result is checked, since the answer depends on the machine's
        // network.
        assertNotNull(run(6, OVS_NOTIFY_CODES.OVS_NOTIFY_CHECK_INTERNET)[1]);
        // The device id is the ANDROID_ID written into Settings.Secure in setUp.
        assertEquals("5f2c9a81d07e4b36", ((Map<?, ?>) run(7, OVS_NOTIFY_CODES.OVS_NOTIFY_GET_DEVICEID)[2]).get("device_id"));
        assertNotNull(((Map<?, ?>) run(12, OVS_NOTIFY_CODES.OVS_NOTIFY_CHECK_AES)[2]).get("AES_Support"));
        assertEquals(OVS_ERROR_CODES.OVS_ERR_WEB_API, run(11, OVS_NOTIFY_CODES.OVS_NOTIFY_GET_PING_RESULT, "127.0.0.1")[1]);
    }

    @Test
    public void plans_adBlockAndLogs() throws Exception {
        // Without a login there is no token, so the product query fails as OVS_ERR_WEB_API.
        assertEquals(OVS_ERROR_CODES.OVS_ERR_WEB_API, run(57, OVS_NOTIFY_CODES.OVS_NOTIFY_GET_PRODUCTS)[1]);
        signUpAndLogIn();
        assertEquals(2, ((List<?>) run(57, OVS_NOTIFY_CODES.OVS_NOTIFY_GET_PRODUCTS)[2]).size());
        // With no pending plan request, the cancel is rejected.
        assertEquals(OVS_ERROR_CODES.OVS_ERR_WEB_API, run(58, OVS_NOTIFY_CODES.OVS_NOTIFY_CANCEL_PLAN, "other")[1]);
        assertEquals(0, run(50, OVS_NOTIFY_CODES.OVS_NOTIFY_CHANGE_PLAN, "Premium")[1]);
        assertEquals(0, run(59, OVS_NOTIFY_CODES.OVS_NOTIFY_NEW_PRODUCT, "2")[1]);
        // Both the plan change and the new-product command add a request, which makes 2; neither
        // changes productType, which stays "0".
        assertEquals(2, BackEnd.account(email).requests.size());
        assertEquals("0", BackEnd.account(email).productType);
        // Now that requests are pending, the same cancel succeeds.
        assertEquals(0, run(58, OVS_NOTIFY_CODES.OVS_NOTIFY_CANCEL_PLAN, "other")[1]);

        assertEquals(0, run(81, OVS_NOTIFY_CODES.OVS_NOTIFY_SET_ADBLOCK, "1")[1]);
        assertEquals("1", ((Map<?, ?>) run(82, OVS_NOTIFY_CODES.OVS_NOTIFY_GET_ADBLOCK)[2]).get("adblock"));
        // Only "0" and "1" are accepted; "yes" is turned down and reported as OVS_ERR_WEB_API.
        assertEquals(OVS_ERROR_CODES.OVS_ERR_WEB_API, run(81, OVS_NOTIFY_CODES.OVS_NOTIFY_SET_ADBLOCK, "yes")[1]);

        assertEquals("", ((Map<?, ?>) run(40, OVS_NOTIFY_CODES.OVS_NOTIFY_GET_LOGS)[2]).get("data"));
        assertEquals(0, run(39, OVS_NOTIFY_CODES.OVS_NOTIFY_POST_LOGS, "a log line")[1]);
    }

    /**
     * Polls for up to 20 s, idling the main looper between tries so work the SDK posted there gets
     * run. Each found Intent is taken off Robolectric's queue, so successive calls see successive
     * service starts. Returns null if nothing was started in time.
     */
    private Intent startedTunnel() throws Exception {
        long end = System.currentTimeMillis() + 20000;
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) == null && System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return intent;
    }

    @Test
    public void connect_buildsEachProtocolsConfigForTheService() throws Exception {
        signUpAndLogIn();
        // These three settings must be made before connecting, because they show up in the config
        // and extras of the Intent checked below.
        assertEquals(0, run(14, OVS_NOTIFY_CODES.OVS_NOTIFY_SET_ENCRYPTION, "AES-128-GCM")[1]);
        assertEquals(0, run(29, OVS_NOTIFY_CODES.OVS_NOTIFY_ENABLE_XOR, false)[1]);
        assertEquals(0, run(42, OVS_NOTIFY_CODES.OVS_NOTIFY_DISALLOW_PACKAGES, "-P@com.other.app")[1]);
        assertEquals(0, run(51, OVS_NOTIFY_CODES.OVS_NOTIFY_SET_VPN_TYPE, VPNSDK.VPN_TYPES.OPENVPN)[1]);
        // A positional connect: IP, protocol, port and two numeric flags.
        VPNSDK.CmdProc(3, null, "127.0.0.11", "tcp", 443, 1, 1);
        Intent openvpn = startedTunnel();
        assertEquals("tcp", openvpn.getStringExtra("protocol"));
        String config = openvpn.getStringExtra("config");
        // The built config must carry the remote, the chosen cipher and a <tls-crypt> block.
        assertTrue(config.contains("remote 127.0.0.11 443") && config.contains("cipher AES-128-GCM") && config.contains("<tls-crypt>"));
        assertEquals("-P@com.other.app", openvpn.getStringExtra("disallowed_packages"));
        // Consumes the CONNECTING notification so it cannot satisfy a later await.
        await(OVS_NOTIFY_CODES.OVS_NOTIFY_VPN_CONNECTING);
        assertEquals("127.0.0.11", ((Map<?, ?>) run(17, OVS_NOTIFY_CODES.OVS_NOTIFY_GET_CURRENT_PROFILE)[2]).get("server_ip"));

        // Command 41 takes a new IP and a country name; the tunnel is started again with the new
        // remote and the same port.
        VPNSDK.CmdProc(41, null, "127.0.0.12", "France");
        assertTrue(startedTunnel().getStringExtra("config").contains("remote 127.0.0.12 443"));
        // A path to a config file that does not exist ends in CONNECT_FAILED carrying
        // OVS_ERR_LOGIN_FAILED.
        VPNSDK.CmdProc(61, null, "/no/such/config.ovpn");
        assertEquals(OVS_ERROR_CODES.OVS_ERR_LOGIN_FAILED, await(OVS_NOTIFY_CODES.OVS_NOTIFY_VPN_CONNECT_FAILED)[1]);

        // the connect commands of the other protocols come as JSON, by parameter name; the free plan
        // gets no WireGuard, Shadowsocks or NaiveProxy tunnel
        assertEquals(0, run(51, OVS_NOTIFY_CODES.OVS_NOTIFY_SET_VPN_TYPE, VPNSDK.VPN_TYPES.WIREGUARD)[1]);
        VPNSDK.CmdProc("{\"cmd\":3,\"data\":{\"ip_addr\":\"127.0.0.21\",\"port\":51820,\"wg_pubkey\":\"cHVibGlj\",\"ipv6_prefix\":\"fd00::\"}}");
        // The refusal arrives as DISCONNECTED with error 0, not as an error code.
        assertEquals(0, await(OVS_NOTIFY_CODES.OVS_NOTIFY_VPN_DISCONNECTED)[1]);

        BackEnd.setPaidPlan(email, true);
        // Logging in again after the plan change lets the SDK see the paid plan.
        assertEquals(0, run(1, OVS_NOTIFY_CODES.OVS_NOTIFY_LOGIN, email, "secret")[1]);
        // The positional form for this type adds the public key and the IPv6 prefix after the two
        // flags.
        VPNSDK.CmdProc(3, null, "127.0.0.21", "udp", 51820, 1, 0, "cHVibGlj", "fd00::");
        String wg = startedTunnel().getStringExtra("config");
        // The WireGuard-style config must name the peer key, the endpoint as ip:port and the IPv6
        // prefix.
        assertTrue(wg.contains("[Peer]\nPublicKey = cHVibGlj") && wg.contains("Endpoint = 127.0.0.21:51820") && wg.contains("fd00::"));
        assertEquals(0, run(51, OVS_NOTIFY_CODES.OVS_NOTIFY_SET_VPN_TYPE, VPNSDK.VPN_TYPES.SHADOWSOCKS)[1]);
        // The JSON form needs only ip_addr and port for this type; the service gets protocol
        // "ss2".
        VPNSDK.CmdProc("{\"cmd\":3,\"data\":{\"ip_addr\":\"127.0.0.21\",\"port\":443}}");
        Intent ss = startedTunnel();
        assertEquals("ss2", ss.getStringExtra("protocol"));
        assertTrue(ss.getStringExtra("config").contains("\"host\":\"127.0.0.21\""));
        await(OVS_NOTIFY_CODES.OVS_NOTIFY_VPN_CONNECTING);
        // Moving to another server keeps the selected VPN type, so protocol stays "ss2".
        VPNSDK.CmdProc(41, null, "127.0.0.22", "United States");
        Intent moved = startedTunnel();
        assertEquals("ss2", moved.getStringExtra("protocol"));
        assertTrue(moved.getStringExtra("config").contains("\"host\":\"127.0.0.22\""));
        assertEquals(0, run(51, OVS_NOTIFY_CODES.OVS_NOTIFY_SET_VPN_TYPE, VPNSDK.VPN_TYPES.NP)[1]);
        // For type NP the server IP alone is enough; the config names the DoH host
        // dns.service.example.
        VPNSDK.CmdProc(3, null, "127.0.0.21");
        Intent np = startedTunnel();
        assertEquals("np", np.getStringExtra("protocol"));
        assertTrue(np.getStringExtra("config").contains("dns.service.example"));

        // Waits up to 10 s for the tunnel to count as active; if it never does, the loop just ends
        // and the assertion after disconnecting decides.
        long until = System.currentTimeMillis() + 10000;
        while (!VPNSDK.isVpnActive() && System.currentTimeMillis() < until) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        // the other tunnel's CONNECTING may still be on its way
        Thread.sleep(1000);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Emptying the list means the await below can only match a DISCONNECTED sent from here on.
        VpnSdkCommandTest.notifications.clear();
        assertEquals(0, run(4, OVS_NOTIFY_CODES.OVS_NOTIFY_VPN_DISCONNECTED)[1]);
        assertFalse(VPNSDK.isVpnActive());
    }
}
