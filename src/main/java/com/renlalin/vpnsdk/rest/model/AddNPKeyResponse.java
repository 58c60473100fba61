/*
 * Key response that adds a DoH host, a map of paths keyed by kind and a list of addresses.
 * getDohPath returns null when the map is absent or lacks the kind.
 */
package com.renlalin.vpnsdk.rest.model;

import java.util.List;
import java.util.Map;

public class AddNPKeyResponse extends AddKeyResponse {
    String dohHost;
    Map<String, String> dohPath;
    List<Object> dohIP;

    public String getDohHost() {
        return dohHost;
    }

    public String getDohPath(String kind) {
        return dohPath == null ? null : dohPath.get(kind);
    }

    public List<Object> getDohIP() {
        return dohIP;
    }
}
