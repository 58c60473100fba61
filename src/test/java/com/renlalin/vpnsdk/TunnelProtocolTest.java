/*
 * Brings up a tunnel of each VPN type through OpenVPNService under Robolectric, with Phone
 * stepping the app, and takes it down again. logIn gives each test a running back end, an
 * authorized SDK and a freshly registered account. connected logs in (after a paid plan when
 * asked), sets the type, turns byte counting on, sends the JSON connect command and waits for
 * CONNECTED. connect also waits for a byte count and checks the service's foreground notification,
 * and disconnect waits for DISCONNECTED and for the service to be gone. Notifications reach the
 * shared VpnSdkCommandTest.notifications list, but this class's own await polls through
 * phone.runUntil.
 */
package com.renlalin.vpnsdk;

import static com.renlalin.vpnsdk.VpnSdkCommandTest.notifications;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import com.renlalin.vpnsdk.VPNSDK.OVS_NOTIFY_CODES;
import com.renlalin.vpnsdk.VPNSDK.VPN_TYPES;
import com.selsano.openvpn.OpenVPNService;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;

import backend.BackEnd;
import host.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TunnelProtocolTest {
    private static final String GERMANY = "127.0.0.11";
    /**
     * A JSON fragment placed inside the "data" object of connect commands: server, TCP port 443,
     * ipv6_leak 1, kill_switch 0.
     */
    private static final String OPENVPN_GERMANY = "\"ip_addr\": \"" + GERMANY + "\", \"proto\": \"tcp\", \"port\": 443, \"ipv6_leak\": 1, \"kill_switch\": 0";
    /**
     * JUnit builds a new test instance for each test, so every test gets its own Phone before
     * logIn runs.
     */
    private final Phone phone = new Phone(com.lordanor.firevpn.AppStartTest.QUIET);
    private final String email = UUID.randomUUID() + "@guest.example";

    @Before
    public void logIn() throws Exception {
        BackEnd.start();
        VpnSdkCommandTest.init();
        VPNSDK.CmdProc(9, null, "api.service.example", BackEnd.PARTNER_KEY);
        await(OVS_NOTIFY_CODES.OVS_NOTIFY_SET_API_DOMAIN);
        VPNSDK.CmdProc(21, null, email, "secret", "DE", "np");
        await(OVS_NOTIFY_CODES.OVS_NOTIFY_ADD_CLIENT);
    }

    private Object[] await(int code) {
        // A one-slot array, because the lambda below cannot assign a local variable.
        Object[][] found = new Object[1][];
        phone.runUntil("notification " + code, 30_000, () -> {
            for (Object[] n : notifications) {
                if ((int) n[0] == code) {
                    // The matched notification is removed, so a later await for the same code
                    // needs a new one.
                    notifications.remove(n);
                    found[0] = n;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Logs in, sets the VPN type and connects with CONNECT 3 until CONNECTED. */
    private void connected(int type, boolean paid, String connect) {
        if (paid) BackEnd.setPaidPlan(email, true);
        VPNSDK.CmdProc(1, null, email, "secret");
        assertEquals(0, (int) await(OVS_NOTIFY_CODES.OVS_NOTIFY_LOGIN)[1]);
        VPNSDK.CmdProc(51, null, type);
        await(OVS_NOTIFY_CODES.OVS_NOTIFY_SET_VPN_TYPE);
        // Byte counting must be on, or connect would wait for OVS_NOTIFY_VPN_IOCOUNT in vain; its
        // reply is left queued.
        VPNSDK.CmdProc(15, null, true);
        VPNSDK.CmdProc("{\"cmd\": 3, \"data\": {" + connect + "}}");
        await(OVS_NOTIFY_CODES.OVS_NOTIFY_VPN_CONNECTED);
    }

    /**
     * Connects through the service and waits for a byte count (one that moved bytes, where the
     * protocol counts them).
     */
    private void connect(int type, boolean paid, String connect, boolean counted) {
        connected(type, paid, connect);
        Map<?, ?> counts;
        do {
            counts = (Map<?, ?>) await(OVS_NOTIFY_CODES.OVS_NOTIFY_VPN_IOCOUNT)[2];
        } while (counted && ((Number) counts.get("data_in")).longValue() + ((Number) counts.get("data_out")).longValue() == 0);
        Notification shown = shadowOf(phone.service(OpenVPNService.class)).getLastForegroundNotification();
        // A connected tunnel shows a foreground notification whose title begins with "Connected:
        // ".
        assertTrue(shown.extras.getString(Notification.EXTRA_TITLE).startsWith("Connected: "));
    }

    /** Disconnects with DISCONNECT 4 until the service stops. */
    private void disconnect() {
        VPNSDK.CmdProc(4, null);
        await(OVS_NOTIFY_CODES.OVS_NOTIFY_VPN_DISCONNECTED);
        // DISCONNECTED can arrive before the service has stopped, so this waits for the service as
        // well.
        phone.runUntil("the service to stop", 30_000, () -> phone.service(OpenVPNService.class) == null);
    }

    private void tunnel(int type, boolean paid, String connect, boolean counted) {
        connect(type, paid, connect, counted);
        disconnect();
    }

    /** The proxy backends' byte count timer ends with the tunnel. */
    private void timersEnd() {
        // java.util.Timer names its threads "Timer-" followed by a number, so this waits up to 5 s
        // until no such thread is left.
        phone.runUntil("the byte count timer to end", 5_000, () -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("Timer-")));
    }

    /**
     * Returns the first non-loopback IPv4 address in the order the interfaces are enumerated, or
     * fails the test if there is none.
     */
    static String hostAddress() throws Exception {
        for (NetworkInterface network : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress address : Collections.list(network.getInetAddresses())) {
                if (address instanceof Inet4Address && !address.isLoopbackAddress()) return address.getHostAddress();
            }
        }
        throw new AssertionError("this machine has no address but loopback");
    }

    @Test
    public void openVpn() {
        tunnel(VPN_TYPES.OPENVPN, false, OPENVPN_GERMANY, true);
    }

    @Test
    public void wireGuard() {
        // United Kingdom Streaming, with the server list's values
        tunnel(VPN_TYPES.WIREGUARD, true, "\"ip_addr\": \"127.0.0.24\", \"port\": 51820, \"wg_pubkey\": \"d2d1ay1wdWJsaWMta2V5LTAwMDAwMDAwMDAwMDAwMDA=\", \"ipv6_prefix\": \"fd00:c1::\"", true);
    }

    @Test
    public void shadowsocks() throws Exception {
        // a Shadowsocks server answers on this machine's own address (the tunnel takes no loopback routes)
        String server = hostAddress();
        // A listener on port 8388 (backlog 5) at that address gives the tunnel something to reach;
        // counted is false, so no moved bytes are awaited.
        try (ServerSocket listening = new ServerSocket(8388, 5, InetAddress.getByName(server))) {
            tunnel(VPN_TYPES.SHADOWSOCKS, true, "\"ip_addr\": \"" + server + "\", \"port\": 8388", false);
        }
        timersEnd();
    }

    @Test
    public void naiveProxy() throws Exception {
        tunnel(VPN_TYPES.NP, true, "\"ip_addr\": \"" + hostAddress() + "\"", true);
        timersEnd();
    }

    @Test
    public void aTunnelWhoseConfigCannotBeReadStopsTheService() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        app.startService(new Intent(app, OpenVPNService.class).setAction("OPENVPN_SERVICE_CONNECT").putExtra("config", "not a config").putExtra("protocol", "np"));
        phone.step();
        assertTrue(phone.service(OpenVPNService.class) != null);
        phone.runUntil("the service to stop", 10_000, () -> phone.service(OpenVPNService.class) == null);
    }

    @Test
    public void ikev2ThroughThePlatformVpn() {
        // This type connects by server name and does not go through connect, so no byte count or
        // service notification is awaited.
        connected(VPN_TYPES.IKEv2, false, "\"server_name\": \"de1.service.example\"");
        VPNSDK.CmdProc(4, null);
        await(OVS_NOTIFY_CODES.OVS_NOTIFY_VPN_DISCONNECTED);
    }

    @Test
    public void theReconnectAlarmReconnectsAConnectedTunnelWithItsExtras() {
        connect(VPN_TYPES.OPENVPN, false, OPENVPN_GERMANY, true);
        // The receiver gets the new server, protocol and port (the port as a String) and is
        // expected to disconnect and then connect again.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(RuntimeEnvironment.getApplication(), ReconnectAlarmReceiver.class)
                .putExtra("serverName", "127.0.0.12").putExtra("serverProtocol", "tcp").putExtra("serverPort", "443"));
        await(OVS_NOTIFY_CODES.OVS_NOTIFY_VPN_DISCONNECTED);
        await(OVS_NOTIFY_CODES.OVS_NOTIFY_VPN_CONNECTED);
        disconnect();
    }
}
