/*
 * Static helpers for RSA and AES work on Base64 text. init generates a fresh 1024-bit RSA key pair
 * and keeps both halves as Base64 strings exposed through the getters. decryptAESKey parses a
 * Base64 PKCS#8 private key to unwrap RSA-encrypted bytes, which decryptDataUsingAES can then use
 * as an AES key for Base64 ciphertext. Failures are logged or printed and reach callers as a null
 * result.
 */
package com.ValvoZa.ZainPass.Util;

import android.util.Base64;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class EncryptionUtil 
{
	/**
	 * Both fields stay null until init succeeds, and each init call replaces them with a new pair.
	 */
	private static String privateKey;
	private static String publicKey;

	public static void init()
	{
		KeyPairGenerator keyGen;
		try 
		{
			keyGen = KeyPairGenerator.getInstance("RSA");
			keyGen.initialize(1024);
			KeyPair key = keyGen.generateKeyPair();
			PrivateKey privKey = key.getPrivate();
			PublicKey pubKey = key.getPublic();
			
			// getEncoded yields PKCS#8 bytes for the RSA private key and X.509 bytes for the
			// public key; the PKCS#8 form is what decryptAESKey parses.
			byte encodedPrivateKey[] = privKey.getEncoded();
			byte encodedPublicKey[] = pubKey.getEncoded();
			
			// Base64.DEFAULT inserts line breaks, which Base64.decode in decryptAESKey accepts.
			privateKey = Base64.encodeToString(encodedPrivateKey, Base64.DEFAULT);			
			publicKey =Base64.encodeToString(encodedPublicKey,Base64.DEFAULT);
	
		} 
		catch (NoSuchAlgorithmException e1) 
		{
			DebugLog.e("", "NoSuchAlgorithmException: " + e1.getMessage());
		}
	}
	
	public static byte[] decryptAESKey(String data,String privateKeyBase64) 
	{
	     Cipher cipher;
	     byte[] cipherData = null;
	     RSAPrivateKey privateKey = null;
	     
	     try 
	     {
	    	 KeyFactory kf =KeyFactory.getInstance("RSA");
	    	 
	    	
	    	 byte encodedPrivateKey[] = Base64.decode(privateKeyBase64.getBytes(),Base64.DEFAULT);
	 	     // Any failure, from bad Base64 to a wrong key or a padding error, is caught and
	 	     // leaves the result null.
	 	     privateKey = (RSAPrivateKey) kf.generatePrivate(new PKCS8EncodedKeySpec(encodedPrivateKey));
	    	 
	    	 byte[] encryptByte = Base64.decode(data, Base64.DEFAULT);
	    	 cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
	    	 cipher.init(Cipher.DECRYPT_MODE, privateKey);	    	 
	    	 cipherData = cipher.doFinal(encryptByte);
	     } 
	     catch (Exception e) 
	     {
	    	 e.printStackTrace();
	     }
	     return cipherData;
	    }
	
	public static String decryptDataUsingAES(byte[] key, String encryptData)
	{
		SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");		
		Cipher cipher;
		String ret = null;
		try 
		{
			// With no padding, the ciphertext must be a multiple of 16 bytes long, and every
			// decrypted byte, including trailing fill, becomes the string through the platform
			// default charset.
			cipher = Cipher.getInstance("AES/ECB/NOPADDING");
			cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
			byte[] encryptByte = Base64.decode(encryptData, Base64.DEFAULT);
			byte[] cipherData = cipher.doFinal(encryptByte);
			ret = new String(cipherData);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}

		return ret;
	}
	

	/**
	 * Encrypts the string's default-charset bytes with AES-CBC and PKCS5 padding under a fixed
	 * 16-byte IV, returning Base64 text, or null if any step throws.
	 */
	public static String encryptDataUsingAESWithPasswordIV(String encryptData)
	{
		// placeholder key (16 bytes)
		byte keyStr[] = new byte[16];

		SecretKeySpec keySpec = new SecretKeySpec(keyStr,"AES");
		
		byte[] ivKeyStr = {122, -16, -95, -33, -18, 115, -22, -85, 103, 78, -77, 74, 73, -28, -28, 127};
		 
		IvParameterSpec ivSpec = new IvParameterSpec(ivKeyStr);

		String cipherText = null;

		try 
		{
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, keySpec,ivSpec);
			byte[] cipherTextBytes = cipher.doFinal(encryptData.getBytes());
			cipherText=Base64.encodeToString(cipherTextBytes,Base64.DEFAULT);
		} 
		catch (NoSuchAlgorithmException e) 
		{
			DebugLog.i("EncryptionUtil", e.getMessage());
		} 
		catch (NoSuchPaddingException e) 
		{
			DebugLog.i("EncryptionUtil", e.getMessage());
		} 
		catch (InvalidKeyException e) 
		{
			DebugLog.i("EncryptionUtil", e.getMessage());
		} catch (IllegalBlockSizeException e) 
		{
			DebugLog.i("EncryptionUtil", e.getMessage());
		} catch (BadPaddingException e)
		{
			DebugLog.i("EncryptionUtil", e.getMessage());
		} 
		catch (InvalidAlgorithmParameterException e) 
		{
			DebugLog.i("EncryptionUtil", e.getMessage());
		}
		catch (Exception e)
		{
			DebugLog.i("EncryptionUtil",e.getMessage());
		}
		return cipherText;
	}

	public static String getPrivateKey() {
		return privateKey;
	}

	public static String getPublicKey() {
		return publicKey;
	}
}
