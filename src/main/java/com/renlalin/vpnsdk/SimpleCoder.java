/*
 * Encrypts and decrypts strings with AES in GCM mode, taking key, IV and ciphertext as Base64
 * strings; generate() makes the random Base64 values used as keys and IVs.
 */
package com.renlalin.vpnsdk;

import android.util.Base64;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SimpleCoder {
    public static String decode(String key, String IV, String encrypted) throws Exception {
        byte[] keyBytes = Base64.decode(key, Base64.DEFAULT);
        byte[] ivBytes = Base64.decode(IV, Base64.DEFAULT);
        SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
        IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);

        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
        // doFinal checks the GCM authentication tag and throws if key, IV or data don't match, so
        // callers get an exception rather than wrong text.
        byte[] original = cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT));

        return new String(original);

    }

    public static String encode(String key, String IV, String strToEncrypt) throws Exception {
        byte[] keyBytes = Base64.decode(key, Base64.DEFAULT);
        byte[] ivBytes = Base64.decode(IV, Base64.DEFAULT);
        SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
        IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);

        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
        // The GCM tag is appended, so the output is longer than the input; text uses the platform
        // default charset on both sides.
        byte[] encrypted = cipher.doFinal(strToEncrypt.getBytes());

        return Base64.encodeToString(encrypted, Base64.DEFAULT);

    }

    public static String generate() {
        byte[] randomBytes;

        randomBytes = new byte[16];
        try {
            // 16 bytes become 24 Base64 characters plus the trailing line break that
            // Base64.DEFAULT adds.
            SecureRandom.getInstance("SHA1PRNG").nextBytes(randomBytes);
            return Base64.encodeToString(randomBytes, Base64.DEFAULT);

        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        }

        return "";
    }
}
