/*
 * Holds the time of the server list's last update as a long.
 */
package com.renlalin.vpnsdk.rest.model;

public class ServerListStatus {
    public long lastUpdate;
}
