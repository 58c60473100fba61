/*
 * Gathers a username and password, from either launch intent extras or stored preferences, into
 * one map keyed "USERNAME" and "PASSWORD", which get reads back.
 */
package vpn;

import android.content.Intent;
import android.content.SharedPreferences;

import java.util.HashMap;

public class Credentials {
    private HashMap<String, String> extras;

    public Credentials(Intent intent) {
        extras = new HashMap<String, String>();

        if (intent.hasExtra("username")) {
            extras.put("USERNAME", intent.getStringExtra("username"));
        }

        if (intent.hasExtra("password")) {
            extras.put("PASSWORD", intent.getStringExtra("password"));
        }
    }

    /**
     * Returns null when the source lacked the value, so a caller cannot tell a missing entry from
     * a stored null.
     */
    public String get(String key) {
        if (extras.containsKey(key)) {
            return extras.get(key);
        }
        return null;
    }

    public Credentials(SharedPreferences prefs) {
        extras = new HashMap<String, String>();

        if (prefs.contains("username")) {
            extras.put("USERNAME", prefs.getString("username", null));
        }

        if (prefs.contains("password")) {
            extras.put("PASSWORD", prefs.getString("password", null));
        }
    }
}
