package com.lanveto.utilities.java.securitytools;

import com.lanveto.utilities.java.securitytools.encrypt.XimaEncryption;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Static facade. Overloads without a key read the process-wide service; overloads with a key and
 * algorithm work without one.
 */
public class XimaSecurity {
	
	/**
	 * Shared by all callers in the process. Null until set, and then every service-based overload
	 * throws XimaSecurityException.
	 */
	private static EncryptionKeyService encryptionKeyService;
	
	/**
	 * Replaces the service for every caller at once, with no locking.
	 */
	public static void setEncryptionKeyService(EncryptionKeyService encryptionKeyService) {
		 XimaSecurity.encryptionKeyService = encryptionKeyService;
	}
	
	/**
	 * Plain substring test: any extension containing ".encrypted" counts, and the empty
	 * NOT_ENCRYPTED extension never does.
	 */
	public static boolean isFileEncrypted(String filename) {
		return  (filename != null && filename.contains(".encrypted")); 
	}
	
	/**
	 * Returns the file name for the given EncryptionAlgorithm.
	 */
	public static String toEncryptedFilename(String filename, EncryptionAlgorithm encryptionAlgorithm) {
		return encryptionAlgorithm.toEncryptedFilename(filename);
	}
	
	/***
	 * Converts any expected encrypted filename back to its decrypted form. 
	 */
	public static String toDecryptedFilename(String filename) {
		return EncryptionAlgorithm.toDecryptedFilename(filename);
	}

	/**
	 * The algorithm is not recorded here, so the reader has to pass the same algorithm to
	 * toDecryptingInputStream, for example via fromFilename on a name built by
	 * toEncryptedFilename.
	 */
	public static OutputStream toEncryptingOutputStream(OutputStream outputStream) {
		verifyEncryptionKeyServiceSet();
		EncryptionAlgorithm encryptionAlgorithm = encryptionKeyService.getCurrentEncryptionAlgorithm();
		String key = encryptionKeyService.getEncryptionKey(encryptionAlgorithm);
		return toEncryptingOutputStream(outputStream, key, encryptionAlgorithm);
	}
	
	public static OutputStream toEncryptingOutputStream(OutputStream outputStream, String key, EncryptionAlgorithm encryptionAlgorithm) {

		assertNotNull(outputStream, "outputStream cannot be null!");
		assertNotNull(key, "key cannot be null!");

		XimaEncryption ximaEncryption  = XimaEncryption.getEncryptingInstance(encryptionAlgorithm);
		return ximaEncryption.toEncryptingOutputStream(outputStream, key);
	}
	
	public static InputStream toDecryptingInputStream(InputStream inputStream, EncryptionAlgorithm encryptionAlgorithm) {
		verifyEncryptionKeyServiceSet();
		String key = encryptionKeyService.getEncryptionKey(encryptionAlgorithm);
		return toDecryptingInputStream(inputStream, key, encryptionAlgorithm);
	}

	public static InputStream toDecryptingInputStream(InputStream inputStream, String key, EncryptionAlgorithm encryptionAlgorithm) {

		assertNotNull(encryptionAlgorithm, "encryptionAlgorithm cannot be null!");
		assertNotNull(inputStream, "inputStream cannot be null!");
		assertNotNull(key, "key cannot be null!");

		XimaEncryption ximaEncryption  = XimaEncryption.getDecryptingInstance(encryptionAlgorithm);
		return ximaEncryption.toDecryptingInputStream(inputStream, key);
	}

	/**
	 * Encrypts form inputStream to outputStream using the default EncryptionAlgorithm and key.
	 */
	public static void encrypt(InputStream inputStream, OutputStream outputStream) {
		verifyEncryptionKeyServiceSet();
		EncryptionAlgorithm encryptionAlgorithm = encryptionKeyService.getCurrentEncryptionAlgorithm();
		String key = encryptionKeyService.getEncryptionKey(encryptionAlgorithm);
		encrypt(inputStream, outputStream, key, encryptionAlgorithm);
	}

	/**
	 * Encrypts form inputStream to outputStream.
	 */
	public static void encrypt(InputStream inputStream, OutputStream outputStream, String key, EncryptionAlgorithm encryptionAlgorithm) {

		assertNotNull(inputStream, "inputStream cannot be null!");
		assertNotNull(outputStream, "outputStream cannot be null!");
		assertNotNull(key, "key cannot be null!");
		assertNotNull(encryptionAlgorithm, "encryptionAlgorithm cannot be null!");

		XimaEncryption ximaEncryption = XimaEncryption.getEncryptingInstance(encryptionAlgorithm);
		// Any Throwable, Errors included, surfaces as XimaSecurityException with the cause kept.
		try {
			ximaEncryption.encrypt(inputStream, outputStream, key);
		} catch (Throwable t) {
			throw new XimaSecurityException("Failed to encrypt", t);
		}

	}

	/**
	 * Decrypts form inputStream to outputStream using the default key and given EncryptionAlgorithm.
	 */
	public static void decrypt(InputStream inputStream, OutputStream outputStream, EncryptionAlgorithm encryptionAlgorithm) {
		verifyEncryptionKeyServiceSet();
		String key = encryptionKeyService.getEncryptionKey(encryptionAlgorithm);
		decrypt(inputStream, outputStream, key, encryptionAlgorithm);
	}

	/**
	 * Decrypts form inputStream to outputStream using the given key and EncryptionAlgorithm.
	 */
	public static void decrypt(InputStream inputStream, OutputStream outputStream, String key, EncryptionAlgorithm encryptionAlgorithm) {
		
		assertNotNull(inputStream, "inputStream cannot be null!");
		assertNotNull(outputStream, "outputStream cannot be null!");
		assertNotNull(key, "key cannot be null!");
		assertNotNull(encryptionAlgorithm, "encryptionAlgorithm cannot be null!");

		XimaEncryption ximaEncryption = XimaEncryption.getDecryptingInstance(encryptionAlgorithm);

		try {
			ximaEncryption.decrypt(inputStream, outputStream, key);
		} catch (Throwable t) {
			throw new XimaSecurityException("Failed to decrypt", t);
		}

	}

	/**
	 * Encrypts source to a byte array that has the encryption marker on it.
	 * 
	 * @exception XimaSecurityException thrown if unexpected errors occur.
	 */
	public static String encryptAsString(String source) {
		// The result starts with the marker characters, for example "v2 " for AES_256.
		byte[] encryptedBytes = encrypt(source);
		String encryptedString = new String(encryptedBytes, StandardCharsets.UTF_8);
		return encryptedString;
	}

	/**
	 * Encrypts source to a byte array that has the encryption marker on it.
	 * 
	 * @exception XimaSecurityException thrown if unexpected errors occur.
	 */
	public static String encryptAsString(String source, String key, EncryptionAlgorithm encryptionAlgorithm) {
		byte[] encryptedBytes = encrypt(source, key, encryptionAlgorithm);
		String encryptedString = new String(encryptedBytes, StandardCharsets.UTF_8);
		return encryptedString;
	}

	/**
	 * Encrypts source to a byte array that has the encryption marker on it.
	 * 
	 * @exception XimaSecurityException thrown if unexpected errors occur.
	 */
	public static byte[] encrypt(String source) {
		// A null source throws NullPointerException here, before any argument check.
		byte[] bytes = source.getBytes(StandardCharsets.UTF_8);
		return encrypt(bytes);
	}

	/**
	 * Encrypts source to a byte array that has the encryption marker on it.
	 * 
	 * @exception XimaSecurityException thrown if unexpected errors occur.
	 */
	public static byte[] encrypt(String source, String key, EncryptionAlgorithm encryptionAlgorithm) {
		byte[] bytes = source.getBytes(StandardCharsets.UTF_8);
		return encrypt(bytes, key, encryptionAlgorithm);
	}

	/**
	 * Encrypts source to a byte array that has the encryption marker on it.
	 * 
	 * @exception XimaSecurityException thrown if unexpected errors occur.
	 */
	public static byte[] encrypt(byte[] source) {
		verifyEncryptionKeyServiceSet();
		EncryptionAlgorithm encryptionAlgorithm = encryptionKeyService.getCurrentEncryptionAlgorithm();
		String key = encryptionKeyService.getEncryptionKey(encryptionAlgorithm);
		return encrypt(source, key, encryptionAlgorithm);
	}

	/**
	 * Encrypts source to a byte array that is adorned with an encryption marker that signals the encryption algorithm used.
	 * It then can be decrypted without having the caller specify what EncryptionAlgorithm to use.
	 * 
	 * @exception XimaSecurityException thrown if unexpected errors occur.
	 */
	public static byte[] encrypt(byte[] source, String key, EncryptionAlgorithm encryptionAlgorithm) {
		
		// Output is marker followed by ciphertext. For AES_256 and n ciphertext bytes this gives 3
		// + n bytes. LEGACY and NOT_ENCRYPTED add no marker.
		assertNotNull(source, "Source cannot be null!");
		assertNotNull(key, "Key cannot be null!");
		assertNotNull(encryptionAlgorithm, "encryptionAlgorithm cannot be null!");
		
		XimaEncryption ximaEncryption = XimaEncryption.getEncryptingInstance(encryptionAlgorithm);
		byte[] encryptedBytes = ximaEncryption.encrypt(source, key);
		return addVersionBytes(encryptionAlgorithm.getBytes(), encryptedBytes);
	}

	/**
	 * Decrypts bytes that has the proper encryption marker on the begining, returning as a String. 
	 * 
	 * @exception XimaSecurityException thrown if unexpected errors occur.
	 */
	public static String decryptAsString(String source) {
		// Re-encoded as UTF-8 so the marker characters become the leading bytes that fromBytes
		// expects.
		byte[] bytes = source.getBytes(StandardCharsets.UTF_8);
		return decryptAsString(bytes);
	}
	
	/**
	 * Decrypts bytes reather or not they are encrypted or not.
	 *  
	 * @exception XimaSecurityException thrown if unexpected errors occur.
	 */
	public static String decryptAsString(String source, EncryptionKeyProvider encryptionKeyProvider) {
		byte[] bytes = source.getBytes(StandardCharsets.UTF_8);
		return decryptAsString(bytes, encryptionKeyProvider);
	}

	/**
	 * Decrypts bytes that has the proper encryption marker on the begining, returning as a String. 
	 * 
	 * @exception XimaSecurityException thrown if unexpected errors occur.
	 */
	private static String decryptAsString(byte[] source) {
		byte[] decryptedBytes = decrypt(source);
		String decryptedString = new String(decryptedBytes, StandardCharsets.UTF_8);
		return decryptedString;
	}
	
	/**
	 * Decrypts bytes reather or not they are encrypted or not.
	 *  
	 * @exception XimaSecurityException thrown if unexpected errors occur.
	 */
	private static String decryptAsString(byte[] source, EncryptionKeyProvider encryptionKeyProvider) {
		byte[] decryptedBytes = decrypt(source, encryptionKeyProvider);
		String decryptedString = new String(decryptedBytes, StandardCharsets.UTF_8);
		return decryptedString;
	}

	/**
	 * Decrypts bytes that has the proper encryption marker on the begining. 
	 * 
	 * @exception XimaSecurityException thrown if unexpected errors occur.
	 */
	public static byte[] decrypt(String source) {
		// The set service acts as the key provider, so it is consulted only for the algorithm the
		// marker names.
		verifyEncryptionKeyServiceSet();
		return decrypt(source, encryptionKeyService);
	}
	
	/**
	 * Decrypts bytes reather or not they are encrypted or not.
	 *  
	 * @exception XimaSecurityException thrown if unexpected errors occur.
	 */
	public static byte[] decrypt(String source, EncryptionKeyProvider encryptionKeyProvider) {
		byte[] bytes = source.getBytes(StandardCharsets.UTF_8);
		return decrypt(bytes, encryptionKeyProvider);
	}

	/**
	 * Decrypts bytes that is adorned with an encryption marker on the begining. It then can be decrypted without having the caller specify what EncryptionAlgorithm to use.
	 * The key will be gotten from the provided EncryptionKeyService.
	 * 
	 * @param source bytes to decrypt.
	 *  
	 * @exception XimaSecurityException thrown if unexpected errors occur.
	 */
	public static byte[] decrypt(byte[] source) {
		verifyEncryptionKeyServiceSet();
		return decrypt(source, encryptionKeyService);
	}
	
	/**
	 * Decrypts bytes reather or not they are encrypted or not.
	 *  
	 * @exception XimaSecurityException thrown if unexpected errors occur.
	 */
	public static byte[] decrypt(byte[] source, EncryptionKeyProvider encryptionKeyProvider) {

		assertNotNull(source, "Source cannot be null!");
		assertNotNull(encryptionKeyProvider, "encryptionKeyProvider cannot be null!");

		// The algorithm comes only from the leading marker bytes, not from the caller.
		EncryptionAlgorithm encryptionAlgorithm = EncryptionAlgorithm.fromBytes(source);
		XimaEncryption ximaEncryption = XimaEncryption.getDecryptingInstance(encryptionAlgorithm);

		// Unmarked input comes back as the same array, not a copy, and no key is requested.
		if(encryptionAlgorithm == EncryptionAlgorithm.NOT_ENCRYPTED) {
			return source; //Nothing to do here.
		}

		// Only consulted after a marker matched, so a provider can lack keys for algorithms it
		// never sees.
		String key = encryptionKeyProvider.getEncryptionKey(encryptionAlgorithm);
		assertNotNull(key, "encryptionKeyProvider cannot return null key for " + encryptionAlgorithm + "!");

		// Strips exactly the marker length. For example, "v2 " plus 10 bytes leaves 10 bytes for
		// the cipher.
		byte[] bytes = removeVersionBytes(source, encryptionAlgorithm.getBytes());
		return ximaEncryption.decrypt(bytes, key);

	}

	/**
	 * Decrypts bytes rather or not they are encrypted. If not encrypted just returns the given string.
	 * 
	 * @exception XimaSecurityException thrown if unexpected errors occur.
	 */
	public static String decryptAsStringIfEncrypted(String source) {
		byte[] bytes = source.getBytes(StandardCharsets.UTF_8);
		return decryptAsStringIfEncrypted(bytes);
	}
	
	/**
	 * Decrypts bytes reather or not they are encrypted or not.
	 *  
	 * @exception XimaSecurityException thrown if unexpected errors occur.
	 */
	public static String decryptAsStringIfEncrypted(String source, EncryptionKeyProvider encryptionKeyProvider) {
		byte[] bytes = source.getBytes(StandardCharsets.UTF_8);
		return decryptAsStringIfEncrypted(bytes, encryptionKeyProvider);
	}

	/**
	 * Decrypts bytes rather or not they are encrypted. If not encrypted just returns the given string.
	 * The key will be gotten from the provided EncryptionKeyService if needed for decryption.
	 * 
	 * @exception XimaSecurityException thrown if unexpected errors occur.
	 */
	private static String decryptAsStringIfEncrypted(byte[] source) {
		byte[] decryptedBytes = decryptIfEncrypted(source);
		String decryptedString = new String(decryptedBytes, StandardCharsets.UTF_8);
		return decryptedString;
	}
	
	/**
	 * Decrypts bytes reather or not they are encrypted or not.
	 *  
	 * @exception XimaSecurityException thrown if unexpected errors occur.
	 */
	private static String decryptAsStringIfEncrypted(byte[] source, EncryptionKeyProvider encryptionKeyProvider) {
		byte[] decryptedBytes = decryptIfEncrypted(source, encryptionKeyProvider);
		String decryptedString = new String(decryptedBytes, StandardCharsets.UTF_8);
		return decryptedString;
	}

	/**
	 * Decrypts bytes rather or not they are encrypted. If not encrypted just returns the given string.
	 * The key will be gotten from the provided EncryptionKeyService if needed for decryption.
	 * 
	 * @exception XimaSecurityException thrown if unexpected errors occur.
	 */
	public static byte[] decryptIfEncrypted(String source) {
		byte[] bytes = source.getBytes(StandardCharsets.UTF_8);
		return decryptIfEncrypted(bytes);
	}
	
	/**
	 * Decrypts bytes reather or not they are encrypted or not.
	 *  
	 * @exception XimaSecurityException thrown if unexpected errors occur.
	 */
	public static byte[] decryptIfEncrypted(String source, EncryptionKeyProvider encryptionKeyProvider) {
		byte[] bytes = source.getBytes(StandardCharsets.UTF_8);
		return decryptIfEncrypted(bytes, encryptionKeyProvider);
	}

	/**
	 * Decrypts bytes rather or not they are encrypted. If not encrypted just returns the given byte array.
	 * The key will be gotten from the provided EncryptionKeyService if needed for decryption.
	 * 
	 * @exception XimaSecurityException thrown if unexpected errors occur.
	 */
	public static byte[] decryptIfEncrypted(byte[] source) {
		verifyEncryptionKeyServiceSet();
		return decryptIfEncrypted(source, encryptionKeyService);
	}
	
	/**
	 * Decrypts bytes reather or not they are encrypted or not.
	 *  
	 * @exception XimaSecurityException thrown if unexpected errors occur.
	 */
	public static byte[] decryptIfEncrypted(byte[] source, EncryptionKeyProvider encryptionKeyProvider) {

		assertNotNull(source, "Source cannot be null!");
		assertNotNull(encryptionKeyProvider, "encryptionKeyProvider cannot be null!");

		EncryptionAlgorithm encryptionAlgorithm = EncryptionAlgorithm.fromBytes(source);
		XimaEncryption ximaEncryption = XimaEncryption.getDecryptingInstance(encryptionAlgorithm);

		if(encryptionAlgorithm == EncryptionAlgorithm.NOT_ENCRYPTED) {
			return source; //Nothing to do here.
		}

		String key = encryptionKeyProvider.getEncryptionKey(encryptionAlgorithm);
		assertNotNull(key, "encryptionKeyProvider cannot return null key for " + encryptionAlgorithm + "!");

		byte[] bytes = removeVersionBytes(source, encryptionAlgorithm.getBytes());
		// Same steps as decrypt. Only this last call differs, going to
		// XimaEncryption.decryptIfEncrypted.
		return ximaEncryption.decryptIfEncrypted(bytes, key);

	}
	
	/**
	 * Canonical forms resolve ".." and symbolic links before the comparison. The directory itself
	 * passes. IOException from resolving either path propagates.
	 */
	public static void validatePathIsWithinDirectory(Path path, Path directoryPath) throws SecurityException, IOException {
		// Compare path elements so a sibling directory sharing a name prefix is not accepted
		if(!path.toFile().getCanonicalFile().toPath().startsWith(directoryPath.toFile().getCanonicalFile().toPath())) {
			throw new SecurityException("Path is restricted: " + path);
		}
	}
	
	/**
	 * <p>Encrypts source with the built-in default key and prefixes the algorithm's marker bytes.
	 * Prefer the {@link #encrypt(byte[], String, EncryptionAlgorithm)} family of methods.
	 */
	public static String encryptWithDefaultKey(String source, EncryptionAlgorithm encryptionAlgorithm) {
		
		assertNotNull(source, "Source cannot be null!");
		assertNotNull(encryptionAlgorithm, "encryptionAlgorithm cannot be null!");
		
		// Always the built-in keys, ignoring any service set through setEncryptionKeyService.
		EncryptionKeyService defaultEncryptionKeyService = new DefaultEncryptionKeyService();
		
		XimaEncryption ximaEncryption = XimaEncryption.getEncryptingInstance(encryptionAlgorithm);
		byte[] bytes = source.getBytes(StandardCharsets.UTF_8);
		// RECORDING_LIBRARY_BASIC and NOT_ENCRYPTED make the default service throw
		// RuntimeException here.
		byte[] encryptedBytes = ximaEncryption.encrypt(bytes, defaultEncryptionKeyService.getEncryptionKey(encryptionAlgorithm));
		byte[] encryptedBytesWithVersion = addVersionBytes(encryptionAlgorithm.getBytes(), encryptedBytes);
		
		String encryptedString = new String(encryptedBytesWithVersion, StandardCharsets.UTF_8);
		return encryptedString;
		
	}
	
	/**
	 * <p>Decrypts source with the built-in default key, assuming it was encrypted with the default service's current
	 * EncryptionAlgorithm. The marker bytes of that algorithm are removed before decrypting.
	 */
	public static String decryptWithDefaultKey(String source) {
		
		assertNotNull(source, "Source cannot be null!");
		
		EncryptionKeyService defaultEncryptionKeyService = new DefaultEncryptionKeyService();
		// Always the default service's current algorithm (AES_256), whatever algorithm the text
		// was encrypted with.
		EncryptionAlgorithm encryptionAlgorithm = defaultEncryptionKeyService.getCurrentEncryptionAlgorithm();
		assertNotNull(encryptionAlgorithm, "encryptionAlgorithm cannot be null!");
		
		XimaEncryption ximaEncryption = XimaEncryption.getDecryptingInstance(encryptionAlgorithm);
		
		byte[] bytes = source.getBytes(StandardCharsets.UTF_8);
		// Drops as many leading bytes as that algorithm's marker has (3 for AES_256) without
		// checking what they are.
		byte[] noVersionBytes = removeVersionBytes(bytes, encryptionAlgorithm.getBytes());
		byte[] decryptedBytes = ximaEncryption.decrypt(noVersionBytes, defaultEncryptionKeyService.getEncryptionKey(encryptionAlgorithm));

		String decryptedString = new String(decryptedBytes, StandardCharsets.UTF_8);
		return decryptedString;
		
	}
	
	/**
	 * 256 random bits are 32 bytes, which Base64-encode to 44 characters. Returns null, after
	 * printing the stack trace, if the AES generator is unavailable.
	 */
	public static String generateUniqueAes256EncryptionKey() {
		
		try {
			KeyGenerator keyGen = KeyGenerator.getInstance("AES");
			keyGen.init(256);
			SecretKey secretKey = keyGen.generateKey();
			return Base64.getEncoder().encodeToString(secretKey.getEncoded());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Deterministic: the same password and salt always give the same key. 1000 PBKDF2 iterations
	 * produce 256 bits, Base64 as 44 characters. A null password or salt throws
	 * NullPointerException.
	 */
	public static String generateAes256EncryptionKeyFromPassword(String password, String salt) {
		
		int iterationCount = 1000;
		int keyLength = 256;
		
		try {
			
			SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
			// The salt bytes are UTF-8, so every machine derives the same key.
			KeySpec spec = new PBEKeySpec(password.toCharArray(), salt.getBytes(StandardCharsets.UTF_8), iterationCount, keyLength);
			SecretKey secretKey = factory.generateSecret(spec);
			SecretKeySpec secretKeySpec = new SecretKeySpec(secretKey.getEncoded(), "AES");
			return Base64.getEncoder().encodeToString(secretKeySpec.getEncoded());
			
			
		} catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
			e.printStackTrace();
		}
		
		// Reached only when the factory is unavailable or the spec is rejected.
		return null;
	}

	/**
	 * Throws IllegalArgumentException, not XimaSecurityException, so handlers for the latter do
	 * not see null-argument errors.
	 */
	private static void assertNotNull(Object object, String message) {
		if(object == null) {
			throw new IllegalArgumentException(message);
		}
	}

	private static void verifyEncryptionKeyServiceSet() {
		if(encryptionKeyService == null) {
			throw new XimaSecurityException("Either specify an encryption key and algorithm or setup an encryption key service");
		}
	}
	
	/**
	 * Marker first, then ciphertext. For example, [v,2,space] plus 5 bytes gives an 8-byte array.
	 */
	private static byte[] addVersionBytes(byte[] versionBytes, byte[] encrypted) {

		byte[] result = new byte[versionBytes.length + encrypted.length];

		int index = 0;
		for (byte b : versionBytes) {
			result[index++] = b;
		}
		for (byte b : encrypted) {
			result[index++] = b;
		}

		return result;
	}

	/**
	 * Precondition: bytes start with the marker, which decrypt ensures through fromBytes. If bytes
	 * are shorter than the marker, copyOfRange throws. For example, 8 bytes with a 3-byte marker
	 * leave 5.
	 */
	private static byte[] removeVersionBytes(byte[] bytes, byte[] versionBytes) {
		return Arrays.copyOfRange(bytes, versionBytes.length, bytes.length);
	}

}
