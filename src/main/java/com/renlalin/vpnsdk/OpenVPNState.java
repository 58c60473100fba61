package com.renlalin.vpnsdk;

import android.util.Log;

import java.util.HashMap;

/**
 * Container class for VPN states. Objects of this class can be checked for equality
 * using the == operator to identify them. There are a number of defined constants for
 * the standard states.
 */
public class OpenVPNState {

    /**
     * Level to represent a not connected state.
     */
    static public final int LEVEL_NOT_CONNECTED = 0;
    /**
     * Level to represent state where the server has not yet replied.
     */
    static public final int LEVEL_CONNECTING_SERVER_NOT_REPLIED = 1;
    /**
     * Level to represent state where the client is connecting to the server and the server has replied to the connection request.
     */
    static public final int LEVEL_CONNECTING_SERVER_REPLIED = 2;
    /**
     * Level to represent a connected state.
     */
    static public final int LEVEL_CONNECTED = 3;
    /**
     * Level to represent a waiting state.
     */
    static public final int LEVEL_WAITING = 4;

    /**
     * Maps OpenVPN management state names to levels. Names not listed here resolve to
     * NOT_CONNECTED.
     */
    private static Object[][] config = {
            {"CONNECTING", LEVEL_CONNECTING_SERVER_NOT_REPLIED},
            {"WAIT", LEVEL_CONNECTING_SERVER_NOT_REPLIED},
            {"AUTH", LEVEL_CONNECTING_SERVER_NOT_REPLIED},
            {"GET_CONFIG", LEVEL_CONNECTING_SERVER_REPLIED},
            {"TCP_CONNECT", LEVEL_CONNECTING_SERVER_REPLIED},
            {"ASSIGN_IP", LEVEL_CONNECTING_SERVER_REPLIED},
            {"ADD_ROUTES", LEVEL_CONNECTING_SERVER_REPLIED},
            {"CONNECTED", LEVEL_CONNECTED},
            {"RECONNECTING", LEVEL_WAITING},
            {"EXITING", LEVEL_NOT_CONNECTED},
            {"FINISHED", LEVEL_NOT_CONNECTED}
    };
    /**
     * Client state for not connected.
     */
    static final public OpenVPNState NOT_CONNECTED = new OpenVPNState("", LEVEL_NOT_CONNECTED);
    /**
     * Client state when connected.
     */
    static final public OpenVPNState CONNECTED = OpenVPNState.fromString("CONNECTED");
    /**
     * Created lazily in the constructor, because static initializers run in order and
     * NOT_CONNECTED is built before this field is reached.
     */
    static private HashMap<String, OpenVPNState> instances;
    private String value;
    private int level;

    /**
     * Each constructed state is registered by name, so later lookups return the same object and ==
     * comparison works.
     */
    private OpenVPNState(String value, int level) {
        this.value = value;
        this.level = level;
        if (OpenVPNState.instances == null) {
            OpenVPNState.instances = new HashMap<>();
        }
        OpenVPNState.instances.put(value, this);
    }

    /**
     * Create a client state object from its string value.
     *
     * @param state String client state value
     * @return Client state object
     */
    static public OpenVPNState fromString(String state) {
        // This is not synchronized, so concurrent first lookups of a name can create two instances
        // and break the == identity for that name.
        if (!OpenVPNState.instances.containsKey(state)) {
            for (Object[] obj : OpenVPNState.config) {
                String stateString = obj[0].toString();
                Integer stateLevel = (Integer) obj[1];
                if (stateString.equals(state)) {
                    return new OpenVPNState(obj[0].toString(), stateLevel);
                }
            }

            Log.e("VPN State", "Unknown state " + state);
            // An unknown name is logged and mapped to the shared NOT_CONNECTED object, not
            // registered.
            return OpenVPNState.NOT_CONNECTED;

        } else {
            return OpenVPNState.instances.get(state);
        }
    }

    /**
     * Get the State level
     *
     * @return Level of this state
     */
    public int getLevel() {
        return this.level;
    }

    @Override
    public String toString() {
        return this.value;
    }
}
