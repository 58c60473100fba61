/*
 * Loads the VPN config text, credentials, protocol and disallowed package list. With an intent it
 * reads them from the intent and persists them; with no intent it reads them from the same
 * encrypted preferences. The preferences are opened with a keystore-backed AES-256 master key, and
 * if that fails every field is null.
 */
package vpn;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

public class VpnConfig {
    private final String config;
    private final Credentials credentials;
    private final String protocol;
    private final String disallowedPackages;

    public VpnConfig(Context context, Intent intent) {
        SharedPreferences sharedPreferences;
        try {
            String masterKeyAlias;

            KeyGenParameterSpec keyGenParameterSpec = MasterKeys.AES256_GCM_SPEC;

            // Creates the master key in the Android Keystore on first use and returns its alias
            // after that.
            masterKeyAlias = MasterKeys.getOrCreate(keyGenParameterSpec);

            // Keys are encrypted deterministically with AES-SIV so that lookups by key still work;
            // values use AES-GCM.
            sharedPreferences =
                    EncryptedSharedPreferences.create("VPNServiceCfgManagerS", masterKeyAlias,
                            context, EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
        } catch (Exception e) {
            e.printStackTrace();
            credentials = null;
            config = null;
            protocol = null;
            disallowedPackages = null;
            return;
        }

        if (intent == null) {
            // A null intent reads back whatever the last intent-based construction stored.
            credentials = new Credentials(sharedPreferences);
            config = sharedPreferences.getString("config", null);
            protocol = sharedPreferences.getString("protocol", null);
            disallowedPackages = sharedPreferences.getString("disallowed_packages", null);
        } else {
            credentials = new Credentials(intent);
            config = intent.getStringExtra("config");
            protocol = intent.getStringExtra("protocol");

            if (intent.hasExtra("disallowed_packages")) {
                disallowedPackages = intent.getStringExtra("disallowed_packages");
            } else {
                disallowedPackages = null;
            }

            // commit writes synchronously before returning, and the lowercase credential keys
            // match the ones Credentials(SharedPreferences) reads.
            sharedPreferences.edit().putString("config", config).putString("protocol", protocol).putString("disallowed_packages", disallowedPackages).putString("username", credentials.get("USERNAME")).putString("password", credentials.get("PASSWORD")).commit();
        }
    }

    public Credentials getCredentials() {
        return credentials;
    }

    public String getConfig() {
        return config;
    }

    public String getDisallowedPackages() { return disallowedPackages; }

    public String getProtocol() {
        return protocol;
    }
}
