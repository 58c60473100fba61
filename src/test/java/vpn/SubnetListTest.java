/*
 * Checks that SubnetList turns included and excluded routes into the included subnets that remain,
 * and checks the address and split arithmetic of IpAddress and Subnet.
 */
package vpn;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class SubnetListTest {
    /**
     * Turns the included subnets into strings of the form "address/prefix", in getIncluded's
     * order.
     */
    private static List<String> included(SubnetList list) {
        List<String> result = new ArrayList<>();
        for (Subnet s : list.getIncluded()) {
            result.add(s.describe());
        }
        return result;
    }

    @Test
    public void excludedRouteInsideAnIncludedOneKeepsTheRestOfIt() {
        SubnetList list = new SubnetList();
        list.add(new Route("10.0.0.0", "255.0.0.0"), true);
        list.add(new Route("10.0.0.0", 16), false);

        List<String> routes = included(list);

        assertEquals(8, routes.size());
        assertEquals("10.1.0.0/16", routes.get(0));
        assertEquals("10.128.0.0/9", routes.get(7));
    }

    @Test
    public void includedRouteInsideAnExcludedOneStays() {
        SubnetList list = new SubnetList();
        list.add(new Route("0.0.0.0", 0), false);
        list.add(new Route("192.168.1.7", 32), true);
        list.add(new Route("8.8.8.8", 32), true);

        List<String> routes = included(list);

        assertEquals(2, routes.size());
        assertEquals("8.8.8.8/32", routes.get(0));
        assertEquals("192.168.1.7/32", routes.get(1));
    }

    @Test
    public void addressArithmeticCarriesAcrossOctets() {
        IpAddress address = new IpAddress("10.0.0.255");
        // Adding 1 to .255 carries into the third octet.
        address.add(1);
        assertEquals("10.0.1.0", address.toString());

        Subnet[] halves = new Subnet(new Route("10.0.0.0", 8), true).split();
        assertEquals("10.0.0.0/9", halves[0].describe());
        assertEquals("10.128.0.0/9", halves[1].describe());
        assertEquals("10.127.255.255", halves[0].getBroadcastAddress().toString());

        IpAddress v6 = new IpAddress("fd00:c1:0:0:0:0:0:1");
        v6.and(new IpAddress(64, false));
        // Masking with IpAddress(64, false) clears the trailing ::1, and toString prints all
        // sixteen bytes in decimal: fd is 253 and c1 is 193.
        assertEquals("253.0.0.193.0.0.0.0.0.0.0.0.0.0.0.0", v6.toString());
    }
}
