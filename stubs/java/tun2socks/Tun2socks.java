// Stand-in for tun2socks (native Go code that moves a tun device's packets through a Shadowsocks
// client). It checks the descriptor and the client and then leaves the packets where they are.
package tun2socks;

import shadowsocks.Client;

public class Tun2socks {
    public static void connectShadowsocksTunnel(int fd, Client client, boolean checkDNS) throws Exception {
        if (fd < 0 || client == null) {
            throw new Exception("invalid tunnel");
        }
    }
}
