/*
 * Models an IPv4 block flagged as included or excluded, and derives network and broadcast
 * addresses from the stored address and a prefix-length mask. Its ordering (network address first,
 * longer prefix first on ties), along with equals and split, is what SubnetList uses to sort
 * overlapping blocks and break them apart.
 */
package vpn;

public class Subnet implements Comparable {
    /**
     * Kept as given, not masked; getNetworkAddress applies the mask on each call.
     */
    private IpAddress address;
    private int prefixLength;
    private IpAddress mask;
    private boolean included;

    public Subnet(Route route, boolean included) {
        this.included = included;
        prefixLength = route.getPrefixLength();
        this.address = new IpAddress(route.getAddress());
        this.mask = new IpAddress(prefixLength, true);
    }

    public int compare(Subnet other) {
        int result = getNetworkAddress().compare(other.getNetworkAddress());
        if (result != 0) {
            return result;
        }

        // smaller masks are greater, so the more specific
        // subnet is "less than" the broader one
        if (prefixLength > other.prefixLength) {
            return -1;
        } else if (prefixLength < other.prefixLength) {
            return 1;
        } else {
            return 0;
        }
    }

    public boolean contains(Subnet other) {
        IpAddress broadcast = getBroadcastAddress();
        IpAddress networkAddress = getNetworkAddress();
        IpAddress otherNetworkAddress = other.getNetworkAddress();
        IpAddress otherBroadcastAddress = other.getBroadcastAddress();

        // this net address > other net address = no overlap
        if (networkAddress.compare(otherNetworkAddress) == 1) {
            return false;
        }

        // otherBroadcastAddress > broadcast = no overlap
        return !(broadcast.compare(otherBroadcastAddress) == -1);
    }

    public IpAddress getNetworkAddress() {
        IpAddress netAddr = new IpAddress(address);
        netAddr.and(mask);
        return netAddr;
    }

    @Override
    public int compareTo(Object another) {
        return compare((Subnet) another);
    }

    public IpAddress getBroadcastAddress() {
        IpAddress broadcastAddress = getNetworkAddress();
        IpAddress inverseMask = new IpAddress(mask);

        inverseMask.negate();
        broadcastAddress.or(inverseMask);
        return broadcastAddress;
    }

    public int getPrefixLength() {
        return prefixLength;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Subnet)) {
            return false;
        }

        Subnet otherSubnet = (Subnet) obj;
        // Compares the raw stored address and the prefix but not the included flag, so an include
        // and an exclude of the same block are equal.
        if (otherSubnet.address.compare(address) != 0) {
            return false;
        }

        if (prefixLength != otherSubnet.prefixLength) {
            return false;
        } else {
            return true;
        }
    }

    public boolean isIncluded() {
        return included;
    }

    public String describe() {
        return address.toString() + "/" + prefixLength;
    }

    public Subnet [] split() {
        Subnet halves[] = new Subnet[2];

        halves[0] = new Subnet(getNetworkAddress(), prefixLength + 1, included);

        IpAddress newStart = halves[0].getBroadcastAddress();
        newStart.add(1);
        halves[1] = new Subnet(newStart, prefixLength + 1, included);
        return halves;
    }

    public Subnet(IpAddress address, int prefixLength, boolean included) {
        // Keeps the passed object itself, so changing it later changes this subnet.
        this.address = address;
        this.prefixLength = prefixLength;
        this.mask = new IpAddress(prefixLength, true);
        this.included = included;
    }
}
