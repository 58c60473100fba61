// Stand-in for the Shadowsocks client library (native Go code). The connectivity check opens a TCP
// connection to the server: 0 when it answers, 1 when it does not (no UDP or DNS probe is made).
package shadowsocks;

import java.net.InetSocketAddress;
import java.net.Socket;

public class Shadowsocks {
    public static long checkConnectivity(Client client, boolean udp, String url, long timeoutSeconds, long retries) throws Exception {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(client.config.host, (int) client.config.port), (int) timeoutSeconds * 1000);
            return 0;
        } catch (java.io.IOException e) {
            return 1;
        }
    }
}
