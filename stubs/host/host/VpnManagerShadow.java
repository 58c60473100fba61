// Stand-in for the platform's IKEv2 VPN (a provisioned VpnManager profile), which Robolectric only
// records: starting the profile brings up a VPN network that the app owns, and the connectivity
// callbacks hear of it; stopping it takes the network down.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.VpnManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowVpnManager;

/**
 * Every started session gets the same network here, so a second start adds it again instead of
 * bringing up a new one.
 */
@Implements(value = VpnManager.class, minSdk = 30)
public class VpnManagerShadow extends ShadowVpnManager {
    private static final Network VPN = ShadowNetwork.newInstance(4242);

    private static ConnectivityManager connectivity() {
        return RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
    }

    @Implementation
    @Override
    protected String startProvisionedVpnProfileSession() {
        startProvisionedVpnProfile();
        // The session key is a fixed string, where the platform returns a new key for each
        // session.
        return "ikev2-session";
    }

    @Implementation
    @Override
    protected void startProvisionedVpnProfile() {
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_VPN);
        shadowOf(capabilities).removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN);
        capabilities.setOwnerUid(RuntimeEnvironment.getApplication().getApplicationInfo().uid);
        shadowOf(connectivity()).addNetwork(VPN, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_VPN, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(connectivity()).setNetworkCapabilities(VPN, capabilities);
        // Every registered callback hears this at once on this thread, whatever its request, and
        // gets no onAvailable first, unlike the platform.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity()).getNetworkCallbacks()) {
            callback.onCapabilitiesChanged(VPN, capabilities);
        }
    }

    @Implementation
    @Override
    protected void stopProvisionedVpnProfile() {
        shadowOf(connectivity()).removeNetwork(VPN);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity()).getNetworkCallbacks()) {
            callback.onLost(VPN);
        }
    }
}
