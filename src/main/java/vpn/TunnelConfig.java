/*
 * Collects the tunnel settings reported during connection setup: address, MTU, routes, custom
 * routes and DNS servers. configure applies them, together with per-app and per-address rules, to
 * a VpnService.Builder. The add and set methods fill the fields, so configure must come after
 * setIfconfig or it returns null.
 */
package vpn;

import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.Build;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TunnelConfig {

	private SubnetList routes = new SubnetList();
	private List dnsServers = new CopyOnWriteArrayList<String>();
	private List customRoutes = new CopyOnWriteArrayList<String>();
	private List appRules = new CopyOnWriteArrayList<String>();
	private Route address;
	private int mtu;

	public TunnelConfig() {}

	public TunnelConfig(List appRules) {
		this.appRules.addAll(appRules);
	}

	public void addDnsServer(String route) {
		dnsServers.add(route);
	}

	public void addRoute(String ip, int prefix) {
		routes.add(new Route(ip, prefix), false);
	}

	public void addRouteSpec(String route) {
		if ("".equals(route))
			return;
		String[] parts = route.split(" ");
		routes.add(new Route(parts[0], parts[1]), true);
	}

	/**
	 * Keeps only the first field, which configure later splits on '/' into address and prefix
	 * length, e.g. "fd00::/64".
	 */
	public void addCustomRoute(String route) {
		if ("".equals(route))
			return;
		String[] parts = route.split(" ");
		customRoutes.add(parts[0]);
	}

	public String describe() {
		StringBuilder result = new StringBuilder();
		result.append("mtu ").append(mtu);
		if (address != null)
			result.append("ip ").append(address.toString());
		if (dnsServers != null) {
			for (String dns : (List<String>) dnsServers) {
				result.append("dns ").append(dns);
			}
		}
		if (routes != null) {
			result.append("routes ").append(routes.describe());
		}
		return result.toString();
	}

	public VpnService.Builder configure(VpnService.Builder builder) {
		if (address == null)
			return null;
		builder.addAddress(address.getAddress(), address.getPrefixLength());

		builder.setMtu(mtu);
		SubnetList userList = routes.copy();
		for (String rs : (List<String>) appRules) {
			try {
				// Rules have the form op@value. -P and +P disallow or allow an app package, and +A
				// and -A include or exclude a single /32 address; other ops are ignored.
				String[] parts = rs.split("@");
				switch (parts[0]) {
					case "-P":
						builder.addDisallowedApplication(parts[1]);
						break;
					case "+P":
						builder.addAllowedApplication(parts[1]);
						break;
					case "+A":
						userList.add(new Route(parts[1], 32), true);
						break;
					case "-A":
						userList.add(new Route(parts[1], 32), false);
						break;

				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		List includes = userList.getIncluded();

		for (String dns : (List<String>) dnsServers) {
			// On Samsung-branded devices, each DNS server is also routed as a /32 unless an
			// included subnet already contains it.
			if ("samsung".equals(Build.BRAND)) {
				Subnet s = new Subnet(new Route(dns, 32), true);
				boolean fail = false;
				for (Subnet ss : (List<Subnet>) includes) {
					if (ss.contains(s))
						fail = true;
				}
				if (!fail)
					includes.add(s);

			}
			builder.addDnsServer(dns);
		}

		Subnet local = new Subnet(new Route("224.0.0.0", 3), false);

		for (Subnet s : (List<Subnet>) includes) {
			if (!local.contains(s)) {
				builder.addRoute(s.getNetworkAddress().toString(), s.getPrefixLength());
			}
		}


		for (String route : (List<String>) customRoutes) {
			String[] parts = route.split("/");
			builder.addRoute(parts[0], Integer.parseInt(parts[1]));
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
			builder.setUnderlyingNetworks(null);
		}
		return builder;
	}

	public void setIfconfig(String ifconfig) {
		String[] parts = ifconfig.split(" ");
		address = new Route(parts[0], parts[1]);
		mtu = Integer.parseInt(parts[2]);
	}
}
