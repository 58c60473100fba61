/*
 * Holds VPN configuration text and writes it to disk with directives appended that tie the
 * executable to the app's management socket.
 */
package vpn;

import android.content.Context;

import com.selsano.openvpn.ProxyConfig;

import java.io.File;
import java.io.FileOutputStream;

public class OvpnConfig {
    private String config;

    public ProxyConfig toLibraryConfig() {
        return ProxyConfig.parse(config);
    }

    public String getConfig() {
        return config;
    }

    public void writeConfigFile(File flatConfigFile, String socketName, Context cntx) {
        try {
            FileOutputStream fos = new FileOutputStream(flatConfigFile);
            StringBuilder sb = new StringBuilder();
            sb.append(config);
            sb.append("\n");
            // These make the executable connect as a client to the Unix socket named socketName,
            // query for passwords over it and hold until released there; its temporary files go to
            // the app cache dir.
            sb.append("management ");
            sb.append(socketName);
            sb.append(" unix\n");
            sb.append("management-client\n");
            sb.append("management-query-passwords\n");
            sb.append("management-hold\n");
            sb.append("allow-recursive-routing\n");
            sb.append("tmp-dir ").append(cntx.getCacheDir()).append("\n");
            fos.write(sb.toString().getBytes());
            fos.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public OvpnConfig(String configDataString) {
        config = configDataString;
    }


}
