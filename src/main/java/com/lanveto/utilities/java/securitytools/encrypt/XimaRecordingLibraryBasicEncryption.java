/*
 * Connects the chunked Jasypt stream pair to the XimaEncryption contract, using the key as the
 * password. The stream-copy methods wrap one side, copy through it and close both caller streams.
 * The byte-array methods run the same streams over in-memory buffers, so array and stream output
 * share one format.
 */
package com.lanveto.utilities.java.securitytools.encrypt;

import com.lanveto.utilities.java.securitytools.XimaSecurityException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class XimaRecordingLibraryBasicEncryption implements XimaEncryption {

    public XimaRecordingLibraryBasicEncryption() {}

    @Override
    public OutputStream toEncryptingOutputStream(OutputStream outputStream, String password) {
        return new XimaRecordingLibraryBasicEncryptingOutputStream(password, outputStream);
    }

    @Override
    public InputStream toDecryptingInputStream(InputStream inputStream, String password) {
        return new XimaRecordingLibraryBasicDecryptingInputStream(password, inputStream);
    }

    @Override
    public void encrypt(InputStream inputStream, OutputStream outputStream, String key) throws IOException {
        try (
            inputStream;
            OutputStream cipherOut = this.toEncryptingOutputStream(outputStream, key);
        ) {
            // Closing cipherOut, which happens before inputStream because resources close in
            // reverse order, encrypts and writes the final partial chunk.
            EncryptionTools.copyBytes(inputStream, cipherOut);
        }
    }

    @Override
    public void decrypt(InputStream inputStream, OutputStream outputStream, String key) throws IOException {
        try (
            InputStream cipherIn = this.toDecryptingInputStream(inputStream, key);
            outputStream;
        ) {
            EncryptionTools.copyBytes(cipherIn, outputStream);
        }
    }

    @Override
    public byte[] encrypt(byte[] source, String key) {
        // Declared outside the try so that toByteArray runs only after the encrypting stream has
        // closed and written its last chunk. Reading it inside the try would miss that chunk.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try (
            InputStream inputStream = new ByteArrayInputStream(source);
            OutputStream outputStream = 
                toEncryptingOutputStream(byteArrayOutputStream, key);
        ) {
            EncryptionTools.copyBytes(inputStream, outputStream);
        } catch (IOException e) {
            throw new XimaSecurityException("Failed to encrypt bytes", e);
        }
        return byteArrayOutputStream.toByteArray();
    }

    @Override
    public byte[] decrypt(byte[] source, String key) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try (
            InputStream inputStream = 
                toDecryptingInputStream(new ByteArrayInputStream(source), key);
        ) {
            EncryptionTools.copyBytes(inputStream, outputStream);
        } catch (IOException e) {
            // Only IOException is wrapped here. Unchecked exceptions from decryption pass through
            // unchanged, and decryptIfEncrypted catches them along with everything else.
            throw new XimaSecurityException("Failed to encrypt bytes", e);
        }
        return outputStream.toByteArray();
    }

    @Override
    public byte[] decryptIfEncrypted(byte[] source, String key) {
        try {
            return this.decrypt(source, key);
        } catch (Exception ignored) {
            // Really any exception will do here... The source wasn't encrypted, so just return the unencrypted source again.
            return source;
        }
    }
}
