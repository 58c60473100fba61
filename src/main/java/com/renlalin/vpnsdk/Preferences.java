/*
 * Persists SDK state in app-private SharedPreferences files named after the package:
 * "_preferences" holds each domain's ciphertext and IV, an EncryptedSharedPreferences file "_keys"
 * holds the domain key, and "_vpngn" holds per-domain tokens. Account entries are keyed by
 * Constants.ACCOUNT_DETAILS, "_", the domain and an optional "_IV" or "_KEY" suffix, so each
 * domain has its own set.
 */
package com.renlalin.vpnsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

/**
 * Stores per-domain account details encrypted with a random key and IV. The IV is kept alongside the
 * data; the key is kept in encrypted preferences, and a key that an earlier version kept beside the
 * data is still read, and moved at the next save.
 */
public class Preferences {
    private static final byte[] K = {
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
    };

    static public void setAccountDetails(Context context, String domain, AccountDetails details) {
        SharedPreferences preferences = Preferences.getDefaultSharedPreferences(context);
        // An existing IV and key are reused; if either is missing both are regenerated, each as 16
        // random bytes in Base64, which gives an AES-128 key.
        String iv = preferences.getString(Constants.ACCOUNT_DETAILS + "_" + domain + "_IV", null);
        String key = getKey(context, domain);

        if (iv == null || key == null) {
            iv = SimpleCoder.generate();
            key = SimpleCoder.generate();
        }

        SharedPreferences.Editor editor = preferences.edit();
        try {
            // Encryption runs before anything is written, so an exception here or while opening
            // the key file leaves the stored data and IV unchanged and is only logged.
            String encryptedDetails = SimpleCoder.encode(key, iv, details.toJSON());
            editor.putString(Constants.ACCOUNT_DETAILS + "_" + domain, encryptedDetails);
            editor.putString(Constants.ACCOUNT_DETAILS + "_" + domain + "_IV", iv);
            editor.remove(Constants.ACCOUNT_DETAILS + "_" + domain + "_KEY");
            getKeyPreferences(context).edit().putString(Constants.ACCOUNT_DETAILS + "_" + domain + "_KEY", key).commit();
            // The IV and data are committed together in one edit, after the key, so a reader never
            // sees a mismatched set.
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("SDK", "Error saving details");
        }

    }

    /**
     * Returns null when data, IV or key is missing, and also when decryption or JSON parsing
     * throws; the GCM tag check fails whenever data and key don't match.
     */
    static public AccountDetails getAccountDetails(Context context, String domain) {
        SharedPreferences preferences = Preferences.getDefaultSharedPreferences(context);
        String details = preferences.getString(Constants.ACCOUNT_DETAILS + "_" + domain, null);
        String iv = preferences.getString(Constants.ACCOUNT_DETAILS + "_" + domain + "_IV", null);
        String key = getKey(context, domain);
        String decryptedDetails;

        if (details == null || iv == null || key == null) {
            return null;
        }

        try {
            decryptedDetails = SimpleCoder.decode(key, iv, details);
            return AccountDetails.fromJSON(decryptedDetails);

        } catch (Exception e2) {
            e2.printStackTrace();
            return null;
        }
    }

    /**
     * Putting null removes a SharedPreferences entry, so data, IV and any legacy key are dropped
     * asynchronously via apply(); the key in the encrypted file is removed separately, and failing
     * to open that file is only logged.
     */
    static public void clearAccountDetails(Context context, String domain) {
        SharedPreferences.Editor editor = Preferences.getDefaultSharedPreferences(context).edit();
        editor.putString(Constants.ACCOUNT_DETAILS + "_" + domain, null);
        editor.putString(Constants.ACCOUNT_DETAILS + "_" + domain + "_IV", null);
        editor.putString(Constants.ACCOUNT_DETAILS + "_" + domain + "_KEY", null);
        editor.apply();
        try {
            getKeyPreferences(context).edit().remove(Constants.ACCOUNT_DETAILS + "_" + domain + "_KEY").apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Throws when the keystore or the encrypted file can't be used; every caller catches that.
     */
    static SharedPreferences getKeyPreferences(Context context) throws Exception {
        return EncryptedSharedPreferences.create(context.getPackageName() + "_keys",
                MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC), context,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
    }

    /** The domain's key from encrypted preferences, or from beside the data; null if there is none. */
    static String getKey(Context context, String domain) {
        // The encrypted file wins, and the plain file is read only when it has no entry for this
        // domain; failure to open the encrypted file yields null even if a plain key exists.
        String name = Constants.ACCOUNT_DETAILS + "_" + domain + "_KEY";
        try {
            String key = getKeyPreferences(context).getString(name, null);
            return key != null ? key : getDefaultSharedPreferences(context).getString(name, null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    static public SharedPreferences getDefaultSharedPreferences(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Here the domain itself is the file name, unlike the other helpers.
     */
    static SharedPreferences getSharedPreferencesMulti(String domain, Context context) {
        return context.getSharedPreferences(domain, Context.MODE_PRIVATE);
    }

    static public String getTokenForDomain(Context context, String domain) {
        SharedPreferences preferences = getVPNGNSharedPreferences(context);
        // Tokens sit in the separate "_vpngn" file under "VPNGN__TOKEN__" plus the domain, exactly
        // as given.
        return preferences.getString("VPNGN__TOKEN__" + domain, null);
    }

    static public SharedPreferences getVPNGNSharedPreferences(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_vpngn", Context.MODE_PRIVATE);
    }

    /**
     * apply() writes asynchronously; a null token removes the entry.
     */
    static public void setTokenForDomain(Context context, String domain, String token) {
        SharedPreferences preferences = Preferences.getVPNGNSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("VPNGN__TOKEN__" + domain, token);
        editor.apply();
    }
}
