/*
 * Extends the key lookup with a choice of which algorithm encrypts new data.
 */
package com.lanveto.utilities.java.securitytools;

public interface EncryptionKeyService extends EncryptionKeyProvider {

	public EncryptionAlgorithm getCurrentEncryptionAlgorithm();

	@Override
	String getEncryptionKey(EncryptionAlgorithm encryptionAlgorithm);

}
