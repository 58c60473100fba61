/*
 * Wraps a ServerInfo with a selected flag that cannot change, and its toString returns the
 * server's name so plain text rendering shows that name.
 */
package com.lordanor.firevpn

import com.renlalin.vpnsdk.rest.model.ServerInfo

class ServerSelection(private val serverInfo: ServerInfo, private val selected: Boolean) {

    fun getServer(): ServerInfo {
        return serverInfo
    }

    val isSelected: Boolean
        get() = selected

    override fun toString(): String {
        return serverInfo.serverName
    }
}
