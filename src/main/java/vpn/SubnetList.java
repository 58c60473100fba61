/*
 * Collects routes as included or excluded subnets and resolves overlaps between them. merge sorts
 * a copy with a priority queue and walks the blocks pairwise; where two overlapping blocks have
 * different flags, it splits the broader one into halves and requeues them. getIncluded then keeps
 * only the included blocks.
 */
package vpn;

import java.util.List;
import java.util.PriorityQueue;
import java.util.concurrent.CopyOnWriteArrayList;

public class SubnetList {
    private List<Subnet> subnets;

    public SubnetList() {
        subnets = new CopyOnWriteArrayList<>();
    }

    public void add(Route route, boolean include) {
        this.subnets.add(new Subnet(route, include));
    }

    public String describe() {
        StringBuilder r = new StringBuilder();
        for(Subnet s : subnets) {
            r.append(s.describe());
        }
        return r.toString();
    }

    public SubnetList copy() {
        SubnetList c = new SubnetList();
        // Copies the list but shares the Subnet objects.
        c.subnets = new CopyOnWriteArrayList<>();
        for (Subnet s : subnets) {
            c.subnets.add(s);
        }

        return c;
    }

    public List<Subnet> getIncluded() {
        List<Subnet> m = merge();
        List<Subnet> incl = new CopyOnWriteArrayList<>();

        for (Subnet s : m) {
            if (s.isIncluded()) {
                incl.add(s);
            }
        }

        return incl;
    }


    public List<Subnet> merge() {
        List<Subnet> mergedList = new CopyOnWriteArrayList<>();
        // The queue orders by network address, with the more specific block first on ties; the
        // stored list is not changed.
        PriorityQueue<Subnet> pQueue = new PriorityQueue<>(subnets);

        Subnet subnetA = pQueue.poll();
        Subnet subnetB;
        Subnet[] ary = new Subnet[2];
        while (subnetA != null) {
            subnetB = pQueue.poll();

            // B starts no lower than A, so they overlap when A's broadcast reaches B's network
            // address. An overlapping B with a different network and the same flag lies inside A,
            // and no branch keeps it.
            if (subnetB != null
                    && (subnetA.getBroadcastAddress()).compare(subnetB.getNetworkAddress()) != -1) {
                // overlapping subnets: recursively split until we can merge them
                if (subnetB.getNetworkAddress().compare(subnetA.getNetworkAddress()) == 0
                        && subnetA.getPrefixLength() >= subnetB.getPrefixLength()) {
                    // a compare b == 0 means same address
                    if (subnetA.isIncluded() != subnetB.isIncluded()) {
                        // different inclusion: split subnetB and requeue its halves
                        ary = subnetB.split();
                        if (!pQueue.contains(ary[1])) {
                            pQueue.add(ary[1]);
                        }
                        if (ary[0].getBroadcastAddress().compare(
                                subnetA.getBroadcastAddress()) != 0) {
                            if (!pQueue.contains(ary[0])) {
                                pQueue.add(ary[0]);
                            }
                        }
                    } else {
                        // same inclusion: subnetB covers subnetA, continue with subnetB
                        subnetA = subnetB;
                    }
                } else if (subnetA.isIncluded() != subnetB.isIncluded()) {
                    // different inclusion: subnetA is the bigger subnet (smaller prefix)
                    // overlapping subnetB, so split subnetA
                    ary = subnetA.split();
                    // A half[1] with B's prefix covers the same range as B, so only B is requeued,
                    // keeping B's flag.
                    if (ary[1].getPrefixLength() == subnetB.getPrefixLength()) {
                        pQueue.add(subnetB);
                    } else {
                        pQueue.add(ary[1]);
                        pQueue.add(subnetB);
                    }
                    // A continues as its lower half and is checked again against the next queued
                    // block.
                    subnetA = ary[0];
                }
            } else {
                // no overlap, we are ready to merge current with the next
                mergedList.add(subnetA);
                // With no overlap A is final and B becomes current; a null B ends the loop once A
                // is added.
                subnetA = subnetB;
            }
        }

        return mergedList;
    }
}
