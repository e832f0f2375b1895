/*
 * Defines one encryption contract in three forms (stream wrapping, stream copying and byte
 * arrays), plus two factories that pick an implementation from an EncryptionAlgorithm value. The
 * encrypting factory accepts fewer algorithms than the decrypting one, so two formats can be read
 * but not chosen for new output. Each factory call returns a new instance.
 */
package com.lanveto.utilities.java.securitytools.encrypt;

import com.lanveto.utilities.java.securitytools.EncryptionAlgorithm;
import com.lanveto.utilities.java.securitytools.XimaSecurityException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface XimaEncryption {
    OutputStream toEncryptingOutputStream(OutputStream outputStream, String key);

    InputStream toDecryptingInputStream(InputStream inputStream, String key);

    void encrypt(InputStream inputStream, OutputStream outputStream, String key) throws IOException;

    void decrypt(InputStream inputStream, OutputStream outputStream, String key) throws IOException;

    byte[] encrypt(byte[] source, String key);

    byte[] decrypt(byte[] source, String key);

    /**
     * Returns the source itself when decryption fails, and each implementation decides which
     * failures count.
     */
    byte[] decryptIfEncrypted(byte[] source, String key);

    static XimaEncryption getEncryptingInstance(EncryptionAlgorithm encryptionAlgorithm) {
        if(encryptionAlgorithm == EncryptionAlgorithm.AES_256) {
            return new XimaAes256Encryption();
        } else if(encryptionAlgorithm == EncryptionAlgorithm.BASIC) {
            return new XimaBasicEncryption();
        } else if (encryptionAlgorithm == EncryptionAlgorithm.NOT_ENCRYPTED) {
            return new XimaDoNothingEncryption();
        } else {
            // A null algorithm also ends here, with "null" in the message, because the == checks
            // never dereference it.
            throw new XimaSecurityException("Encryption Algorithm not supported: " + encryptionAlgorithm);
        }
    }

    static XimaEncryption getDecryptingInstance(EncryptionAlgorithm encryptionAlgorithm) {
        if(encryptionAlgorithm == EncryptionAlgorithm.AES_256) {
            return new XimaAes256Encryption();
        } else if(encryptionAlgorithm == EncryptionAlgorithm.BASIC) {
            return new XimaBasicEncryption();
        } else if(encryptionAlgorithm == EncryptionAlgorithm.RECORDING_LIBRARY_BASIC) {
            // RECORDING_LIBRARY_BASIC and LEGACY can only be reached through this factory.
            return new XimaRecordingLibraryBasicEncryption();
        } else if(encryptionAlgorithm == EncryptionAlgorithm.LEGACY) {
            return new XimaLegacyEncryption();
        } else if (encryptionAlgorithm == EncryptionAlgorithm.NOT_ENCRYPTED) {
            return new XimaDoNothingEncryption();
        } else {
            throw new XimaSecurityException("Encryption Algorithm not supported: " + encryptionAlgorithm);
        }
    }
}
