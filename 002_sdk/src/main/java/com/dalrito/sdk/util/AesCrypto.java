package com.dalrito.sdk.util;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts and decrypts the data the SDK stores, with AES under the SDK's key.
 */
public class AesCrypto
{
    private static final byte[] KEY = {
        0x64, 0x61, 0x6c, 0x72, 0x69, 0x74, 0x6f, 0x2e, 0x73, 0x64, 0x6b, 0x2e, 0x6b, 0x65, 0x79, 0x31
    };


    public static byte[] encrypt(byte[] data)
    {
        return run(Cipher.ENCRYPT_MODE, data);
    }


    public static byte[] decrypt(byte[] data)
    {
        return run(Cipher.DECRYPT_MODE, data);
    }


    private static byte[] run(int mode, byte[] data)
    {
        try
        {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(KEY, "AES"));
            return cipher.doFinal(data);
        }
        catch(GeneralSecurityException e)
        {
            throw new IllegalArgumentException(e);
        }
    }
}
