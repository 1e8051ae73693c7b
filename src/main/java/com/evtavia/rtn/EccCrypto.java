package com.evtavia.rtn;

import org.bouncycastle.asn1.nist.NISTNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.DataLengthException;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.agreement.ECDHBasicAgreement;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECFieldElement;
import org.bouncycastle.math.ec.ECPoint;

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

	private X9ECParameters curveParams;

	private ECDomainParameters domainParams;

	static {
		// Registered once when the class loads, before any instance is used.
		Security.addProvider(new BouncyCastleProvider());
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
		PKCS7Padding padding = new PKCS7Padding();
		PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new AESEngine()), padding);
		KeyParameter cipheParameter = new KeyParameter(sharedKey);
		ParametersWithIV cipherParameter = new ParametersWithIV(cipheParameter, iv);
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
		} catch (DataLengthException exception) {
			DebugLog.error(tag, exception.getMessage());
			// Every failure returns an empty string rather than throwing, so callers must check
			// for "".
			return "";
		} catch (IllegalStateException exception) {
			DebugLog.error(tag, exception.getMessage());
			return "";
		} catch (InvalidCipherTextException exception) {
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
	static byte[] computeSharedSecret(CipherParameters privateKey, ECPublicKeyParameters publicKey) {
		byte[] sharedSecret = null;

		try {
			ECDHBasicAgreement shared = new ECDHBasicAgreement();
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
		SHA256Digest digest = new SHA256Digest();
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
	final ECPublicKeyParameters decodePublicPoint(String x , String y ) {
    	ECPublicKeyParameters publicKey = null;
    	ECPoint.Fp point;
    	
		try {
    	    // Needs generateKeyPair to have run first; otherwise domainParams is null and this
    	    // returns null.
    	    ECCurve.Fp fp = (ECCurve.Fp)domainParams.getCurve();
    	    // Coordinates are parsed as base-16 strings.
    	    ECFieldElement.Fp xElement = new ECFieldElement.Fp(fp.getQ(),new BigInteger(x, 16));
    	    ECFieldElement.Fp yElement = new ECFieldElement.Fp(fp.getQ(),new BigInteger(y, 16));
    	    point = new ECPoint.Fp(curveParams.getCurve(),xElement,yElement);
    	    publicKey = new ECPublicKeyParameters(point, domainParams) ;		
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
	public AsymmetricCipherKeyPair generateKeyPair(String curveName) {
		// Sets the curve fields used later by decodePublicPoint, so the curve of the last call
		// wins.
		curveParams = NISTNamedCurves.getByName(curveName);
		domainParams = new ECDomainParameters(curveParams.getCurve(),
				curveParams.getG(), curveParams.getN(), curveParams.getH(),
				curveParams.getSeed());
		
		ECKeyPairGenerator g = new ECKeyPairGenerator();		
		ECKeyGenerationParameters ecGenParams = new ECKeyGenerationParameters(domainParams, new SecureRandom());
		g.init(ecGenParams);
		return g.generateKeyPair();
	}
	
}
