package com.dalrito.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts and decrypts the data the SDK stores, with AES-GCM under a key made at random
 * for this install and kept in the app's private preferences.
 */
public class AesCrypto
{
    // leads every output so that no caller takes it for plain text, JSON or gzip data
    private static final byte MARKER = 0x01;
    private static final int IV_LENGTH = 12;
    private static final SecureRandom RANDOM = new SecureRandom();
    private static volatile byte[] key;


    /**
     * Loads the key of this install, made on first use.
     */
    public static synchronized void init(Context context)
    {
        if (key != null)
        {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences("aes", Context.MODE_PRIVATE);
        String stored = prefs.getString("key", null);
        if (stored == null)
        {
            byte[] made = new byte[16];
            RANDOM.nextBytes(made);
            stored = Base64.encodeToString(made, Base64.NO_WRAP);
            prefs.edit().putString("key", stored).commit();
        }
        key = Base64.decode(stored, Base64.NO_WRAP);
    }


    public static byte[] encrypt(byte[] data)
    {
        byte[] iv = new byte[IV_LENGTH];
        RANDOM.nextBytes(iv);
        byte[] sealed = run(Cipher.ENCRYPT_MODE, iv, data);
        byte[] marked = new byte[1 + IV_LENGTH + sealed.length];
        marked[0] = MARKER;
        System.arraycopy(iv, 0, marked, 1, IV_LENGTH);
        System.arraycopy(sealed, 0, marked, 1 + IV_LENGTH, sealed.length);
        return marked;
    }


    public static byte[] decrypt(byte[] data)
    {
        return run(Cipher.DECRYPT_MODE, Arrays.copyOfRange(data, 1, 1 + IV_LENGTH),
                   Arrays.copyOfRange(data, 1 + IV_LENGTH, data.length));
    }


    private static byte[] run(int mode, byte[] iv, byte[] data)
    {
        try
        {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
            return cipher.doFinal(data);
        }
        catch(GeneralSecurityException e)
        {
            throw new IllegalArgumentException(e);
        }
    }
}
