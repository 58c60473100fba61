/*
 * Chains asynchronous SDK commands through callbacks: a status query first, then, for a connected
 * state only, a disconnect whose callback issues the encryption, xor and connect commands in that
 * order.
 */
package com.renlalin.vpnsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Map;

/**
 * Restarts the VPN only when the status reports connected. It stops first, then reapplies the cipher and
 * xor settings and reconnects using the intent extras.
 */
public class ReconnectAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Before the SDK is initialized no command is sent.
        if (VPNSDK.isInitialized()) {
            VPNSDK.CmdProc(VPNSDK.OVS_CMD_CODES.OVS_CMD_GET_STATUS, new VPNSDK.CommandNotifyCB() {
                @Override
                public void onNotify(int cmd, int result, Object data) {
                    // A zero result means the query succeeded and data is a status map; a missing
                    // "VPN_Status" key counts as not connected.
                    if (result == 0) {
                        Map<String, Object> s = (Map<String, Object>) data;
                        if (s.containsKey("VPN_Status") && ((int) s.get("VPN_Status")) == VPNSDK.VPN_NOTIFY_STATUS.VPN_NOTIFY_CONNECTED) {
                            // Stop the current session, then start again with the settings from the intent
                            VPNSDK.CmdProc(VPNSDK.OVS_CMD_CODES.OVS_CMD_DISCONNECT, new VPNSDK.CommandNotifyCB() {
                                @Override
                                public void onNotify(int cmd, int result, Object data) {
                                    // Runs whatever the disconnect result is. These three commands
                                    // pass no callback, so their outcomes go unobserved; absent
                                    // extras fall back to xor false and 1 for ipv6_leak and
                                    // killSwitch.
                                    VPNSDK.CmdProc(VPNSDK.OVS_CMD_CODES.OVS_CMD_SET_ENCRYPTION, null, intent.getStringExtra("cipher"));
                                    VPNSDK.CmdProc(VPNSDK.OVS_CMD_CODES.OVS_CMD_ENABLE_XOR, null, intent.getBooleanExtra("xor", false));
                                    VPNSDK.CmdProc(VPNSDK.OVS_CMD_CODES.OVS_CMD_CONNECT, null,
                                            intent.getStringExtra("serverName"),
                                            intent.getStringExtra("serverProtocol"),
                                            intent.getStringExtra("serverPort"),
                                            intent.getIntExtra("ipv6_leak", 1),
                                            intent.getIntExtra("killSwitch", 1));

                                }
                            });
                        }
                    }
                }
            });
        }
    }
}
