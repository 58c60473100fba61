/*
 * Holds an IPv4 or IPv6 address as an array of byte values, with in-place and, or, negate, bit
 * setting, add with carry, and ordering, which Subnet uses to compute network and broadcast
 * addresses. Octets are stored least significant first, so octets[0] is the last byte of the
 * written address.
 */
package vpn;

public class IpAddress implements Comparable {
    /**
     * Each entry stays in 0..255. The array has 4 entries for IPv4 and 16 for IPv6; and, or and
     * compare index the other array by this one's length, so both lengths must match.
     */
    private int[] octets;

    public IpAddress(String value) {
        if (value.contains(":")) {
            // have to convert from hex...
            octets = new int[16];
            String[] v = value.split(":");

            // Each nonempty group is left-padded to four hex digits and an empty group is filled
            // with zero groups; the loop below reads 16 two-digit pairs from the end, so octets[0]
            // gets the final byte.
            StringBuilder newAddress = new StringBuilder();
            for (String h : v)
            if (h.isEmpty()) {
                for (int i = 0; i < 8 - v.length; i++) {
                    newAddress.append("0000");
                }
            } else {
                newAddress.append("0000".substring(h.length())).append(h);
            }

            String hexString = newAddress.toString();
            for (int i = 0; i < 16; i++) {
                octets[i] = Integer.parseInt(hexString.substring(2*15 - 2*i, 2*15 - 2*i + 2), 16);
            }

        } else {
            // dotted
            String v[] = value.split("\\.");

            StringBuilder hexString = new StringBuilder();
            for (String quad : v) {
                String hexChunk = Integer.toHexString(Integer.parseInt(quad));
                if (hexChunk.length() == 1) {
                    hexString.append("0");
                }
                hexString.append(hexChunk);
            }
            String newAddr = hexString.toString();

            octets = new int[4];
            // Reads the pairs from the end: for "c0a8010a", octets[0]=10, octets[1]=1,
            // octets[2]=168 and octets[3]=192.
            for (int i = 0; i < 4; i++) {
                octets[i] = Integer.parseInt(newAddr.substring(2*3 - 2*i, 2*3 - 2*i + 2), 16);
            }
        }
    }

    public void add(int i) {
        int j = 0;

        while (true) {
            octets[j] += i;
            if (octets[j] > 255) {
                i = octets[j] >> 8;  // carry
                octets[j] = octets[j] & 0xFF; // low octet of old value
                j++;
            } else {
                break;
            }
        }
    }

    public void and(IpAddress other) {
        for (int i = 0; i < octets.length; i++) {
            octets[i] = octets[i] & other.octets[i];
        }
    }

    public int compare(IpAddress other) {
        // Works from the most significant octet down and returns -1, 0 or 1.
        for (int i = octets.length - 1; i >= 0; i--) {
            if (octets[i] > other.octets[i]) {
                return 1;
            } else if (octets[i] < other.octets[i]) {
                return -1;
            }
        }
        return 0;
    }

    @Override
    public int compareTo(Object another) {
        return compare((IpAddress) another);
    }

    public void negate() {
        for (int i = 0; i < octets.length; i++) {
            octets[i] =  ~octets[i] & 255;
        }
    }

    public void or(IpAddress other) {
        for (int i = 0; i < octets.length; i++) {
            octets[i] = octets[i] | other.octets[i];
        }
    }

    public void setBit(int nthBit, boolean bv) {
        int octet = nthBit / 8;

        nthBit = nthBit % 8;
        if (bv) {
            octets[octet] = octets[octet] | (1 << nthBit);
        } else {
            octets[octet] = octets[octet] & (255 - (1 << nthBit));
        }
    }

    public void setBits(int start, int end, boolean bv) {
        for (int i = start; i <= end; i++) {
            setBit(i, bv);
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int i = octets.length - 1; i >= 0; i--) {
            sb.append(Integer.toString(octets[i]));
            if (i > 0) {
                sb.append(".");
            }
        }

        return sb.toString();
    }

    // create an IpAddress at the specified level
    public IpAddress(int level, boolean v4) {
        int numOctets = v4 ? 4 : 16;

        octets = new int[numOctets];
        for (int i = 0; i < numOctets; i++) {
            octets[i] = 0;
        }

        if (level > 0) {
            setBits(8*numOctets - level, 8*numOctets - 1, true);
        }
    }

    // copy constructor
    public IpAddress(IpAddress other) {
        octets = other.octets.clone();
    }
}
