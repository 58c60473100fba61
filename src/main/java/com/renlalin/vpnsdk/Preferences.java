package com.renlalin.vpnsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Stores per-domain account details encrypted with a random key and IV, kept alongside the data in
 * the same preference file.
 */
public class Preferences {
    private static final byte[] K = {
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
    };

    static public void setAccountDetails(Context context, String domain, AccountDetails details) {
        SharedPreferences preferences = Preferences.getDefaultSharedPreferences(context);
        String iv = preferences.getString(Constants.ACCOUNT_DETAILS + "_" + domain + "_IV", null);
        String key = preferences.getString(Constants.ACCOUNT_DETAILS + "_" + domain + "_KEY", null);

        // A new key and IV are generated only when either one is missing; otherwise the existing
        // pair is reused for every save.
        if (iv == null || key == null) {
            iv = SimpleCoder.generate();
            key = SimpleCoder.generate();
        }

        SharedPreferences.Editor editor = preferences.edit();
        try {
            String encryptedDetails = SimpleCoder.encode(key, iv, details.toJSON());
            editor.putString(Constants.ACCOUNT_DETAILS + "_" + domain, encryptedDetails);
            editor.putString(Constants.ACCOUNT_DETAILS + "_" + domain + "_IV", iv);
            editor.putString(Constants.ACCOUNT_DETAILS + "_" + domain + "_KEY", key);
            // The key, IV and data are committed together in one edit, so a reader never sees a
            // mismatched set.
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("SDK", "Error saving details");
        }

    }

    static public AccountDetails getAccountDetails(Context context, String domain) {
        SharedPreferences preferences = Preferences.getDefaultSharedPreferences(context);
        String details = preferences.getString(Constants.ACCOUNT_DETAILS + "_" + domain, null);
        String iv = preferences.getString(Constants.ACCOUNT_DETAILS + "_" + domain + "_IV", null);
        String key = preferences.getString(Constants.ACCOUNT_DETAILS + "_" + domain + "_KEY", null);
        String decryptedDetails;

        // A missing piece or a failed decryption both yield null, which callers treat as "no
        // account".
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

    static public void clearAccountDetails(Context context, String domain) {
        SharedPreferences.Editor editor = Preferences.getDefaultSharedPreferences(context).edit();
        // A null value passed to putString removes the key.
        editor.putString(Constants.ACCOUNT_DETAILS + "_" + domain, null);
        editor.putString(Constants.ACCOUNT_DETAILS + "_" + domain + "_IV", null);
        editor.putString(Constants.ACCOUNT_DETAILS + "_" + domain + "_KEY", null);
        editor.apply();
    }

    static public SharedPreferences getDefaultSharedPreferences(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    static SharedPreferences getSharedPreferencesMulti(String domain, Context context) {
        return context.getSharedPreferences(domain, Context.MODE_PRIVATE);
    }

    static public String getTokenForDomain(Context context, String domain) {
        SharedPreferences preferences = getVPNGNSharedPreferences(context);
        return preferences.getString("VPNGN__TOKEN__" + domain, null);
    }

    static public SharedPreferences getVPNGNSharedPreferences(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_vpngn", Context.MODE_PRIVATE);
    }

    static public void setTokenForDomain(Context context, String domain, String token) {
        SharedPreferences preferences = Preferences.getVPNGNSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("VPNGN__TOKEN__" + domain, token);
        editor.apply();
    }
}
