/*
 * Stores a route as an address string and a prefix length, either given directly or counted from a
 * dotted netmask.
 */
package vpn;

public class Route {
    private String address;
    private int prefixLength;

    public Route(String address, String netmask) {
        this.address = address;
        this.prefixLength = countNetmaskBits(netmask);
    }

    /**
     * Each part is turned into hex without padding before the whole string is parsed as base 16.
     */
    static public long netmaskToLong(String netmask) {
        String params[] = netmask.split("\\.");

        String v = "";
        for (String param : params) {
            v += Integer.toHexString(Integer.parseInt(param));
        }

        return Long.parseLong(v, 16);
    }

    private int countNetmaskBits(String netmask) {
        long netmaskBits = netmaskToLong(netmask);
        return Long.bitCount(netmaskBits);
    }

    public String getAddress() {
        return address;
    }

    public int getPrefixLength() {
        return prefixLength;
    }

    @Override
    public String toString() {
        return address + "/" + Integer.toString(prefixLength);
    }

    public Route(String address, int prefixLength) {
        this.address = address;
        this.prefixLength = prefixLength;
    }
}
