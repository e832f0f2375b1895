/*
 * Maps each encryption algorithm to a fixed key string and names AES_256 as the algorithm for new
 * data; BASIC and LEGACY share one key.
 */
package com.lanveto.utilities.java.securitytools;

class DefaultEncryptionKeyService implements EncryptionKeyService {
	
	private final static String basicSecretKey = "BASIC_SECRET_KEY_PLACEHOLDER";
	private static final String aes256SecretKey = "jwuCWQcui9jp8hDh8s3B3gDQjmDpM6B2IwgFTTOvfTc=";
	
	@Override
	public EncryptionAlgorithm getCurrentEncryptionAlgorithm() {
		return EncryptionAlgorithm.AES_256;
	}

	@Override
	public String getEncryptionKey(EncryptionAlgorithm encryptionAlgorithm) {
		switch (encryptionAlgorithm) {
		case AES_256:
			return aes256SecretKey;
		case BASIC:
			return basicSecretKey;
		case LEGACY:
			return basicSecretKey;
		default:
			// RECORDING_LIBRARY_BASIC and NOT_ENCRYPTED reach here, so asking for their key
			// throws.
			throw new RuntimeException("Encryption Algorithm not supported: " + encryptionAlgorithm);
		}
	}

}
