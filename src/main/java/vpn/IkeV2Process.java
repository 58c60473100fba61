/*
 * Reuses the whole launch, relaunch and stop cycle of OpenVpnProcess and changes only the native
 * binary it runs.
 */
package vpn;

import android.content.Context;

import com.selsano.openvpn.OpenVPNService;

public class IkeV2Process extends OpenVpnProcess {
    public IkeV2Process(Context context, OpenVPNService service) {
        super( context, service);
    }

    @Override
    protected String selectExecutable(String libPath) {
        return libPath + "/libikev2.so";
    }
}
