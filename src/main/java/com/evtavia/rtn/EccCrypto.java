package com.evtavia.rtn;

import a.c.b.d_2;
import a.c.b.f_2;
import a.c.b.g_2;

import com.ValvoZa.ZainPass.Util.DebugLog;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.security.Security;

/**
 * Singleton class for RTN object.
 */
public class EccCrypto {
	private static final String tag = EccCrypto.class.getSimpleName();
	private static EccCrypto instance;

	private a.c.a.e.b curveParams;

	private a.c.b.g.b domainParams;

	static {
		// Registered once when the class loads, before any instance is used.
		Security.addProvider(new a.c.d.a.a_2());
	}

	private EccCrypto() {

	}

	/**
	 * method to encrypt RTN message before sending.
	 * @param message: RTN message
	 * @param sharedKey: unique shared secret key.
	 * @return encrypted message.
	 */
	static String encrypt(byte[] message, byte[] sharedKey) {
		byte[] result = null;
		byte[] iv;

		// A fresh 16-byte IV for every message; it is prepended to the ciphertext so the receiver
		// can read it back.
		iv = new SecureRandom().generateSeed(16);
		a.c.b.f.b padding = new a.c.b.f.b();
		a.c.b.f.c cipher = new a.c.b.f.c(new a.c.b.e.a_2(new a.c.b.c.a_2()), padding);
		a.c.b.g.g cipheParameter = new a.c.b.g.g(sharedKey);
		a.c.b.g.h cipherParameter = new a.c.b.g.h(cipheParameter, iv);
		cipher.init(true, cipherParameter);

		// getOutputSize includes room for padding, so the buffer holds the whole result of
		// doFinal.
		byte[] encrypted = new byte[cipher.getOutputSize(message.length)];
		int encryptedBytes = 0;
		encryptedBytes += cipher.processBytes(message, 0, message.length,encrypted, 0);
		try {
			cipher.doFinal(encrypted, encryptedBytes);
			// Output layout is IV followed by ciphertext, then hex-encoded, so the string length
			// is twice the combined byte count.
			byte[] rc = new byte[encrypted.length + iv.length];
			System.arraycopy(iv, 0, rc, 0, iv.length);
			System.arraycopy(encrypted, 0, rc, iv.length, encrypted.length);
			result = rc;
			String encryptedData = toHex(result);
			return encryptedData;
		} catch (f_2 exception) {
			DebugLog.error(tag, exception.getMessage());
			// Every failure returns an empty string rather than throwing, so callers must check
			// for "".
			return "";
		} catch (IllegalStateException exception) {
			DebugLog.error(tag, exception.getMessage());
			return "";
		} catch (g_2 exception) {
			DebugLog.error(tag, exception.getMessage());
			return "";
		} catch (Exception exception) {
			DebugLog.error(tag, exception.getMessage());
			return "";
		}
	}

	/**
	 * method to calculate shared secret using public key of CBD Server and ephemeral private key.
	 * @param privateKey: ephemeral private key.
	 * @param publicKey: Cbd server public key.
	 * @return shared secret.
     */
	static byte[] computeSharedSecret(d_2 privateKey, a.c.b.g.f publicKey) {
		byte[] sharedSecret = null;

		try {
			a.c.b.a.a_2 shared = new a.c.b.a.a_2();
			shared.init(privateKey);
			BigInteger bi = shared.calculateAgreement(publicKey);
			// BigInteger.toByteArray is signed and minimal, so its length varies with the value;
			// padTo66Bytes gives a fixed width.
			sharedSecret = bi.toByteArray();
		} catch (Exception exception) {
			DebugLog.error(tag, exception.getMessage());
		}
		// Null on any failure.
		return sharedSecret;
	}

	/**
	 * method to hash the input with the digest.
	 * @param input: bytes to hash
	 * @return the digest of the input.
     */
	static byte[] digest(byte[] input) {
		a.c.b.b.b digest = new a.c.b.b.b();
		byte[] hashed = new byte[digest.getDigestSize()];
		digest.update(input, 0, input.length);

		digest.doFinal(hashed, 0);
		return hashed;
	}

	/**
	 * method to return singleton object of EccCrypto.
	 * @return a single(one) instance of EccCrypto class.
     */
	public synchronized static EccCrypto getInstance() {
		if (instance == null) {
			instance = new EccCrypto();
		}
		return instance;
	}

	/**
	 * method to left-pad the input with zeros to 66 bytes.
	 * @param src: input byte[]
	 * @return a padded 66bytes.
     */
	public static byte[] padTo66Bytes(byte[] src) {
		byte[] data = new byte[66];
		// Input longer than 66 bytes makes zeros negative and the loop never matches it, ending in
		// an index exception.
		int zeros = 66 - (src.length);
		int pos = 0;
		while (pos != zeros) {
			data[pos++] = 0;
		}
		System.arraycopy(src, 0, data, pos, src.length);
		return data;
	}

	/**
 	 * returns a string which represents the octet string in hexadecimal. 
 	 * source array the octet string.
 	 * @param source the octet string to encode.  May be {@code null}.
 	 * @return hexadecimal string representation of the octet string.
 	 */
	public static String toHex(byte [] source) {
 		char base_16 [] = {'0' , '1' , '2' , '3' , '4' , '5' , '6' , '7' , '8' , '9' , 'A' , 'B' , 'C' , 'D' , 'E' , 'F'}; 
 		if (source == null) {
 			return "";
 		}
 		StringBuffer result = new StringBuffer(2*source.length);
 		for (int i = 0; i < source.length; i++) {
 			// The mask strips the sign extension of negative bytes; byte 0xAB gives "AB".
 			result.append(base_16[(source[i]>>4) & 0x0f]).append(base_16[source[i] & 0x0f]);
 		} 
 		return result.toString();
	} 

	/**
	 * method to construct coordinate of x and y param to ec point.
	 * @param x param of Cbd public key
	 * @param y  param of CBD public key
	 * @return the public key parameters, or null on error
     */
	final a.c.b.g.f decodePublicPoint(String x , String y ) {
    	a.c.b.g.f publicKey = null;
    	a.c.e.a.k point;
    	
		try {
    	    // Needs generateKeyPair to have run first; otherwise domainParams is null and this
    	    // returns null.
    	    a.c.e.a.d fp = (a.c.e.a.d)domainParams.getCurve();
    	    // Coordinates are parsed as base-16 strings.
    	    a.c.e.a.g xElement = new a.c.e.a.g(fp.getQ(),new BigInteger(x, 16));
    	    a.c.e.a.g yElement = new a.c.e.a.g(fp.getQ(),new BigInteger(y, 16));
    	    point = new a.c.e.a.k(curveParams.getCurve(),xElement,yElement);
    	    publicKey = new a.c.b.g.f(point, domainParams) ;		
		} catch (Exception exception) {
			DebugLog.error(tag, exception.getMessage());
			return null;
		}
    	return publicKey;
	}

	/**
	 * method to generate ephemeral key pair.
	 * @param curveName is the name of standardized cryptographic curves.
	 * @return Ephemeral public key and private key.
     */
	public a.c.b.a_2 generateKeyPair(String curveName) {
		// Sets the curve fields used later by decodePublicPoint, so the curve of the last call
		// wins.
		curveParams = a.c.a.b.a_2.getByName(curveName);
		domainParams = new a.c.b.g.b(curveParams.getCurve(),
				curveParams.getG(), curveParams.getN(), curveParams.getH(),
				curveParams.getSeed());
		
		a.c.b.d.a_2 g = new a.c.b.d.a_2();		
		a.c.b.g.c ecGenParams = new a.c.b.g.c(domainParams, new SecureRandom());
		g.init(ecGenParams);
		return g.generateKeyPair();
	}
	
}
