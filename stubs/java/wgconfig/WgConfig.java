// Stand-in for the WireGuard config library: parses the wg-quick text that the SDK writes
// ([Interface] PrivateKey, Address, DNS; [Peer] PublicKey, AllowedIPs, Endpoint, ...).
package wgconfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WgConfig {
    private final Map<String, String> iface = new LinkedHashMap<>();
    private final Map<String, String> peer = new LinkedHashMap<>();

    public static WgConfig parse(InputStream stream) throws IOException, WgConfigException {
        WgConfig config = new WgConfig();
        Map<String, String> section = null;
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            if ("[Interface]".equalsIgnoreCase(line)) {
                section = config.iface;
            } else if ("[Peer]".equalsIgnoreCase(line)) {
                section = config.peer;
            } else if (section != null && line.contains("=")) {
                int eq = line.indexOf('=');
                section.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            } else {
                throw new WgConfigException("Unexpected line: " + line);
            }
        }
        for (String key : new String[]{"PrivateKey", "Address"}) {
            if (!config.iface.containsKey(key)) throw new WgConfigException("Missing Interface " + key);
        }
        for (String key : new String[]{"PublicKey", "Endpoint"}) {
            if (!config.peer.containsKey(key)) throw new WgConfigException("Missing Peer " + key);
        }
        return config;
    }

    public List<String> getAddresses() {
        return list(iface.get("Address"));
    }

    public List<String> getDnsServers() {
        return list(iface.get("DNS"));
    }

    public String getEndpoint() {
        return peer.get("Endpoint");
    }

    private static List<String> list(String value) {
        List<String> items = new ArrayList<>();
        if (value != null) {
            for (String item : value.split(",")) {
                if (!item.trim().isEmpty() && !"null".equals(item.trim())) items.add(item.trim());
            }
        }
        return items;
    }
}
