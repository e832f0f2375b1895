/*
 * Encrypts and decrypts with AES in CBC mode with PKCS5 padding, and carries the ciphertext as
 * Base64 text. Every public method gets a fresh Cipher from one of the two private factories,
 * which decode the key from Base64. Because of this, the stream and byte-array forms produce the
 * same format for the same key. A stream wrapper must be closed to emit the final padded block and
 * the Base64 tail.
 */
package com.lanveto.utilities.java.securitytools.encrypt;

import com.lanveto.utilities.java.securitytools.XimaSecurityException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class XimaAes256Encryption implements XimaEncryption {

    public XimaAes256Encryption() {}

    @Override
    public OutputStream toEncryptingOutputStream(OutputStream outputStream, String key) {
        // Bytes written are encrypted, then Base64-encoded, then passed to the caller's stream.
        // Closing the returned stream finishes both layers and also closes the caller's stream.
        OutputStream base64Out = Base64.getEncoder().wrap(outputStream);
        Cipher cipher = XimaAes256Encryption.createEncryptingCipher(key);
        return new CipherOutputStream(base64Out, cipher);
    }

    @Override
    public InputStream toDecryptingInputStream(InputStream inputStream, String key) {
        // Decoding runs before decryption, the reverse of the encrypting chain, so the input must
        // be exactly that chain's output.
        InputStream base64In = Base64.getDecoder().wrap(inputStream);
        Cipher cipher = XimaAes256Encryption.createDecryptingCipher(key);
        return new CipherInputStream(base64In, cipher);
    }

    @Override
    public void encrypt(InputStream inputStream, OutputStream outputStream, String key) throws IOException {
        // Both caller streams end closed. Resources close in reverse order, so cipherOut closes
        // before inputStream, and that close writes the last block.
        try (
            inputStream;
            OutputStream cipherOut = this.toEncryptingOutputStream(outputStream, key);
        ) {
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
        try {
            Cipher cipher = XimaAes256Encryption.createEncryptingCipher(key);
            // Padding rounds up to the next 16-byte block and adds a whole block when the input is
            // already aligned. For example, 5 bytes give 16 bytes of ciphertext and 24 Base64
            // characters, while 16 bytes give 32 and 44.
            byte[] encrypted = cipher.doFinal(source);
            return Base64.getEncoder().encode(encrypted);
        } catch (IllegalBlockSizeException | BadPaddingException e) {
            throw new XimaSecurityException("Failed to apply AES 256 encryption", e);
        }
    }

    @Override
    public byte[] decrypt(byte[] source, String key) {
        try {
            Cipher cipher = XimaAes256Encryption.createDecryptingCipher(key);
            byte[] decoded = Base64.getDecoder().decode(source);
            return cipher.doFinal(decoded);
        } catch (IllegalBlockSizeException | BadPaddingException e) {
            throw new XimaSecurityException("Failed to apply AES 256 encryption", e);
        }
    }

    @Override
    public byte[] decryptIfEncrypted(byte[] source, String key) {
        try {
            // A key or cipher failure thrown from the factory is caught here too, and the fallback
            // returns the same array instance, not a copy.
            return this.decrypt(source, key);
        } catch (Exception ignored) {
            // Really any exception will do here... In this case IllegalArgumentException: Last unit does not have enough
            // valid bits. The source wasn't encrypted, so just return the unencrypted source again.
            return source;
        }
    }

    private static Cipher createEncryptingCipher(String key) {
        try {
            // The decoded length must be a valid AES key size (16, 24 or 32 bytes), otherwise init
            // throws InvalidKeyException, which is reported as "Invalid Key". A key that is not
            // Base64 throws IllegalArgumentException here, and nothing catches it.
            byte[] decoded = Base64.getDecoder().decode(key);
            SecretKey secretKey = new SecretKeySpec(decoded, 0, decoded.length, "AES");

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The IV is a fixed value shared with createDecryptingCipher, and the two must match
            // for decryption to recover the data.
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(new byte[16]));

            return cipher;
        } catch (InvalidAlgorithmParameterException e) {
            throw new XimaSecurityException("Invalid parameter", e);
        } catch (NoSuchPaddingException | NoSuchAlgorithmException e) {
            throw new XimaSecurityException("Failed to create cipher", e);
        } catch (InvalidKeyException e) {
            throw new XimaSecurityException("Invalid Key", e);
        }
    }

    private static Cipher createDecryptingCipher(String key) {
        try {
            byte[] decoded = Base64.getDecoder().decode(key);
            SecretKey secretKey = new SecretKeySpec(decoded, 0, decoded.length, "AES");

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(new byte[16]));

            return cipher;
        } catch (InvalidAlgorithmParameterException e) {
            throw new XimaSecurityException("Invalid parameter", e);
        } catch (NoSuchPaddingException | NoSuchAlgorithmException e) {
            throw new XimaSecurityException("Failed to create cipher", e);
        } catch (InvalidKeyException e) {
            throw new XimaSecurityException("Invalid Key", e);
        }
    }
}
