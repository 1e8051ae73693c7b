package com.ValvoZa.ZainPass.Util;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class CryptoUtil 
{
	public static byte [] toByte(String hexString) 
    {
	    int len = hexString.length()/2;
	    byte [] result = new byte[len];

	    for (int i = 0; i < len; i++)
	    	result[i] = Integer.valueOf(hexString.substring(2*i, 2*i+2), 16).byteValue();

	    return result;
    }

    public static String unObfuscateData(String input) 
    {   
        byte [] KeyVal = new byte [] 
        {
        	0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
        };
    
        byte [] initvector = new byte [] 
        {
       		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
       	};
		
        SecretKeySpec skeySpec = new SecretKeySpec(KeyVal, "AES");	    
        IvParameterSpec iv = new IvParameterSpec(initvector);
        String strData = null;
        
        try
        {
            Cipher decipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            decipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
            
            byte[] decrypted = decipher.doFinal(toByte(input));			
            strData = new String(decrypted);	              
       }	        
        catch (NoSuchAlgorithmException e1) 
        {
			e1.printStackTrace();
			strData = null;
        } 
        catch (NoSuchPaddingException e2) 
        {
			e2.printStackTrace();
			strData = null;
        } 
        catch (InvalidKeyException e3) 
        {
			e3.printStackTrace();
			strData = null;
        } 
        catch (IllegalBlockSizeException e4) 
        {
			e4.printStackTrace();
			strData = null;
        } 
        catch (BadPaddingException e5) 
        {
			e5.printStackTrace();
			strData = null;
        } 
        catch (InvalidAlgorithmParameterException e6)
        {
			e6.printStackTrace();
			strData = null;
        }
        catch (Exception e7) 
        {
			e7.printStackTrace();
			strData = null;
        }
        
        return strData;
    }
}
