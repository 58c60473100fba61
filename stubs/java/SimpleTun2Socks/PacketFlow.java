// Stand-in for SimpleTun2Socks (native Go code): where packets going back to the tun device are written.
package SimpleTun2Socks;

public interface PacketFlow {
    void writePacket(byte[] packet);
}
