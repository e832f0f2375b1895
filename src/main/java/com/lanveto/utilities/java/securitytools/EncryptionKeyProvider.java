package com.lanveto.utilities.java.securitytools;

/**
 * <p>Please extend {@link EncryptionKeyService} if you can.</p> 
 */
@FunctionalInterface
public interface EncryptionKeyProvider {

	/**
	 * Return the key for this algorithm; XimaSecurity.decrypt rejects a null result.
	 */
	public String getEncryptionKey(final EncryptionAlgorithm encryptionAlgorithm);

}
