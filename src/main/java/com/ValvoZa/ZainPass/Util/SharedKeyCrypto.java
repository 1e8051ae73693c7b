package com.ValvoZa.ZainPass.Util;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public final class SharedKeyCrypto
{
    private String 			CLASS_NAME = "OM.SharedKeyCrypto";

    private byte[] 			secretKey;
    private SecretKeySpec 	keySpec;
    private Cipher 			cipher;
   
    public SharedKeyCrypto()
    {
        try
        {
            KeyGenerator keygen = KeyGenerator.getInstance("AES");
            keygen.init(128);
            SecretKey skey = keygen.generateKey();
            secretKey = skey.getEncoded();
            keySpec = new SecretKeySpec(secretKey, "AES");
            cipher = Cipher.getInstance("AES");
        }
        catch (Exception e)
        {
            DebugLog.error(CLASS_NAME, "SharedKeyCryto() failed " + e.getMessage());
            secretKey = null;
        }
    }
    
    public SharedKeyCrypto(byte[] key)
    {
        secretKey = key;
        keySpec = new SecretKeySpec(secretKey, "AES");
        
        try
        {
            cipher = Cipher.getInstance("AES");
        }
        catch (Exception e)
        {
            DebugLog.error(CLASS_NAME, "SharedKeyCryto(byte []) failed " + e.getMessage());
            secretKey = null;
        }
    }
   
    public final String encrypt(String decrypted)
    {
        byte[] encrypted = encrypt(decrypted.getBytes());
        return encrypted != null ? HexCodec.encode(encrypted): null;
    }
   
    public final String decrypt(String encrypted)
    {
        byte[] enc = HexCodec.decode(encrypted);
        byte[] decrypted = decrypt(enc);
        return decrypted != null ? new String(decrypted): null;
    }
   
    public final byte[] encrypt(byte[] decrypted)
    {
        byte[] encrypted = null;
        
        if (secretKey != null)
        {
            try
            {
                cipher.init(Cipher.ENCRYPT_MODE, keySpec);
                encrypted = cipher.doFinal(decrypted);
            }
            catch (Exception e)
            {
                DebugLog.error(CLASS_NAME, e.getMessage());
            }
        }
        
        return encrypted;
    }
   
    public final byte[] decrypt(byte[] encrypted)
    {
        byte[] decrypted = null;
        
        if (secretKey != null)
        {
            try
            {
                cipher.init(Cipher.DECRYPT_MODE, keySpec);
                decrypted = cipher.doFinal(encrypted);
            }
            catch (Exception e)
            {
                DebugLog.error(CLASS_NAME, e.getMessage());
            }
        }
        
        return decrypted;
    }
   
    public final byte[] getSecretKey()
    {
        return secretKey;
    }
}
