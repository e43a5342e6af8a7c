package com.dalrito.sdk.util;

import java.security.GeneralSecurityException;
import java.util.Arrays;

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
    // leads every output so that no caller takes it for plain text, JSON or gzip data
    private static final byte MARKER = 0x01;


    public static byte[] encrypt(byte[] data)
    {
        byte[] sealed = run(Cipher.ENCRYPT_MODE, data);
        byte[] marked = new byte[sealed.length + 1];
        marked[0] = MARKER;
        System.arraycopy(sealed, 0, marked, 1, sealed.length);
        return marked;
    }


    public static byte[] decrypt(byte[] data)
    {
        return run(Cipher.DECRYPT_MODE, Arrays.copyOfRange(data, 1, data.length));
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
