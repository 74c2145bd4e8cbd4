/*
 * Symmetric encrypt/decrypt helper. The constructor derives a 128-bit AES key from a SHA1PRNG
 * seeded with a fixed number, so instances on the same provider derive the same key. encrypt and
 * decrypt re-initialise one shared Cipher with that key before each doFinal, so one instance
 * should not be used by two threads at once.
 */
package com.syvavio.common;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/*
	seed : both sides use the same seed to generate the key
*/
public class AES {
    
	private SecretKeySpec skeySpec;
	private Cipher cipher;
	private final int seed = 23641580;
	/**
	 * Round-trips "Hi" as a smoke test; any failure prints only the exception message.
	 */
	public static void main(String[] args){
		try {
			AES aes = new AES();
			byte[] test = aes.encrypt("Hi".getBytes());
			aes.decrypt(test);
		} catch(Exception e){
			System.out.println(e.getMessage());
		}
	}
	
	public AES() throws NoSuchAlgorithmException, NoSuchPaddingException{
		// Generate the key from the fixed seed
		KeyGenerator kgen = KeyGenerator.getInstance("AES");
		// Seeding before first use makes the generator's output follow the seed rather than system
		// entropy.
		SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
		sr.setSeed(seed);
		kgen.init(128, sr);
		SecretKey skey = kgen.generateKey();
		// Prints the key's encoding format on every construction.
		System.out.println(skey.getFormat());
		byte[] raw = skey.getEncoded();
		skeySpec = new SecretKeySpec(raw, "AES");
		// Instantiate the cipher
		cipher = Cipher.getInstance("AES");
	}
	
	/**
	 * Uses the provider's default mode and padding for "AES", so output is padded to whole 16-byte
	 * blocks, e.g. 2 input bytes give 16.
	 */
	public byte[] encrypt(byte[] original) throws Exception{
		this.getCipher().init(Cipher.ENCRYPT_MODE, skeySpec);
		byte[] encrypted = cipher.doFinal(original);
		return encrypted;
	}
	
	/**
	 * Input must be encrypt output under the same key; other data fails with a padding or
	 * block-size exception.
	 */
	public byte[] decrypt(byte[] original) throws Exception{
		this.getCipher().init(Cipher.DECRYPT_MODE, skeySpec);
		byte[] decrypted = cipher.doFinal(original);
		return decrypted;
	}
	
	public SecretKeySpec getSkeySpec() {
		return skeySpec;
	}

	/**
	 * Replaces the key used by later encrypt and decrypt calls.
	 */
	public void setSkeySpec(SecretKeySpec skeySpec) {
		this.skeySpec = skeySpec;
	}

	public Cipher getCipher() {
		return cipher;
	}

	public void setCipher(Cipher cipher) {
		this.cipher = cipher;
	}
}
