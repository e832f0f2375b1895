/*
 * Wraps a password-based text encryptor from the Jasypt library for byte arrays. Bytes are read as
 * UTF-8 text, encrypted or decrypted as a string, and the resulting string is returned as UTF-8
 * bytes. Each call builds its own encryptor, so no state is shared between calls or threads.
 */
package com.lanveto.utilities.java.securitytools.encrypt;

import com.lanveto.utilities.java.securitytools.XimaSecurityException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;

import org.jasypt.util.text.BasicTextEncryptor;

class XimaBasicEncryption implements XimaEncryption {

    public XimaBasicEncryption() {}

    @Override
    public OutputStream toEncryptingOutputStream(OutputStream outputStream, String key) {
        throw new XimaSecurityException("Not implemented");
    }

    @Override
    public InputStream toDecryptingInputStream(InputStream inputStream, String key) {
        throw new XimaSecurityException("Not implemented");
    }

    private static int getSaltLength(Cipher cipher) {
        return cipher.getBlockSize() > 0 ? cipher.getBlockSize() : 8;
    }

    @Override
    public void encrypt(InputStream inputStream, OutputStream outputStream, String key) throws IOException {
        try (
            inputStream;
            OutputStream cipherOut = this.toEncryptingOutputStream(outputStream, key)
        ) {
            EncryptionTools.copyBytes(inputStream, cipherOut);
        }
    }

    @Override
    public void decrypt(InputStream inputStream, OutputStream outputStream, String key) throws IOException {
        try (
            InputStream cipherIn = toDecryptingInputStream(inputStream, key);
            outputStream
        ) {
            EncryptionTools.copyBytes(cipherIn, outputStream);
        }
    }

    @Override
    public byte[] encrypt(byte[] source, String key) {
        // A fresh encryptor is built per call, and its password has to be set before its first
        // encrypt or decrypt.
        BasicTextEncryptor basicTextEncryptor = new BasicTextEncryptor();
        basicTextEncryptor.setPassword(key);

        // Decoding as UTF-8 replaces malformed sequences, so only valid UTF-8 text round-trips
        // byte for byte.
        String sourceString = new String(source, StandardCharsets.UTF_8);
        String encrypted = basicTextEncryptor.encrypt(sourceString);

        return encrypted.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public byte[] decrypt(byte[] source, String key) {
        BasicTextEncryptor basicTextEncryptor = new BasicTextEncryptor();
        basicTextEncryptor.setPassword(key);

        String sourceString = new String(source, StandardCharsets.UTF_8);
        // A wrong password, or input that is not this encryptor's output, makes this call throw.
        // decryptIfEncrypted relies on that to detect plain input.
        String decrypted = basicTextEncryptor.decrypt(sourceString);

        return decrypted.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public byte[] decryptIfEncrypted(byte[] source, String key) {
        try {
            return decrypt(source, key);
        } catch (Exception ignored) {
            // Really any exception will do here... The source wasn't encrypted, so just return the unencrypted source again.
            return source;
        }
    }
}
