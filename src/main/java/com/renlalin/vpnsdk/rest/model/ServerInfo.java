/*
 * Describes one server: its name, IP, host name, country and flag, plus lists of TCP and UDP ports
 * held as strings. A public key and an IPv6 prefix are kept under snake_case names, which their
 * getters repeat. The class has getters only and does nothing with the values.
 */
package com.renlalin.vpnsdk.rest.model;

import java.util.List;

public class ServerInfo {
    String serverName;
    String serverIP;
    String hostName;
    String country;
    String flag;
    List<String> tcpPorts;
    List<String> udpPorts;
    String wg_public;
    String ipv6_prefix;

    public String getServerName() {
        return serverName;
    }

    public String getServerIP() {
        return serverIP;
    }

    public String getHostName() {
        return hostName;
    }

    public String getCountry() {
        return country;
    }

    public String getFlag() {
        return flag;
    }

    public List<String> getTcpPorts() {
        return tcpPorts;
    }

    public List<String> getUdpPorts() {
        return udpPorts;
    }

    public String getWg_public() {
        return wg_public;
    }

    public String getIpv6_prefix() {
        return ipv6_prefix;
    }
}
