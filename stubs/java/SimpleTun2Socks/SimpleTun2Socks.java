// Stand-in for SimpleTun2Socks (native Go code that sends a tun device's packets to a SOCKS proxy).
// It keeps the proxy it was started with and counts the packets handed to it.
package SimpleTun2Socks;

public class SimpleTun2Socks {
    private static PacketFlow flow;
    private static long packets;

    public static void startSocksWithDoH(PacketFlow packetFlow, String host, long port, String dohUrl, String dohIp, String dohHost) throws Exception {
        if (packetFlow == null || host == null || port <= 0) {
            throw new Exception("invalid proxy");
        }
        flow = packetFlow;
        packets = 0;
    }

    /**
     * Packets are only counted; none reach the proxy.
     */
    public static void inputPacket(byte[] packet) {
        if (flow != null) {
            packets++;
        }
    }
}
