/*
 * Maps OpenVPN state names to numeric codes from STATE_TABLE, keeping one shared instance per name
 * in INSTANCES; names not in the table give UNKNOWN, whose code is 0.
 */
package vpn;

import android.util.Log;

import java.util.HashMap;

public class VpnState {

    /**
     * CONNECTING, WAIT and AUTH share code 1, GET_CONFIG through ADD_ROUTES 2, CONNECTED 3,
     * RECONNECTING 4, and EXITING and FINISHED 0.
     */
    private static Object[][] STATE_TABLE = {
            {"CONNECTING", 1},
            {"WAIT", 1},
            {"AUTH", 1},
            {"GET_CONFIG", 2},
            {"TCP_CONNECT", 2},
            {"ASSIGN_IP", 2},
            {"ADD_ROUTES", 2},
            {"CONNECTED", 3},
            {"RECONNECTING", 4},
            {"EXITING", 0},
            {"FINISHED", 0},
    };

    public static final VpnState UNKNOWN = new VpnState("", 0);

    private int code;
    private String name;
    private static HashMap INSTANCES;

    private VpnState(String name, int code) {
        this.name = name;
        this.code = code;
        // INSTANCES is created here because UNKNOWN is built during static initialization, when
        // the map field is still null.
        if (INSTANCES == null) INSTANCES = new HashMap();
        INSTANCES.put(name, this);
    }

    public static VpnState fromName(String name) {
        if (INSTANCES.containsKey(name)) return (VpnState) INSTANCES.get(name);
        for (Object[] row : STATE_TABLE) {
            if (row[0].toString().equals(name))
                return new VpnState(row[0].toString(), (Integer) row[1]);
        }
        Log.e("VPN State", "Unknown state " + name);
        return UNKNOWN;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return name;
    }

}
