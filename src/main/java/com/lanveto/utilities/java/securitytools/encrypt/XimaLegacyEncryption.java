/*
 * Reads a hex-encoded XOR format, where every two hex digits are parsed into a number and XORed
 * with the next character of the repeating key. decryptIfEncrypted relies on the parse and index
 * errors from malformed input to recognise data that was never encoded.
 */
package com.lanveto.utilities.java.securitytools.encrypt;

import com.lanveto.utilities.java.securitytools.XimaSecurityException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

class XimaLegacyEncryption implements XimaEncryption {
    public XimaLegacyEncryption() {}

    @Override
    public OutputStream toEncryptingOutputStream(OutputStream outputStream, String key) {
        throw new XimaSecurityException("Not implemented");
    }

    @Override
    public InputStream toDecryptingInputStream(InputStream inputStream, String key) {
        throw new XimaSecurityException("Not implemented");
    }

    @Override
    public void encrypt(InputStream inputStream, OutputStream outputStream, String key) throws IOException {
        throw new XimaSecurityException("Not implemented");
    }

    @Override
    public void decrypt(InputStream inputStream, OutputStream outputStream, String key) throws IOException {
        throw new XimaSecurityException("Not implemented");
    }

    @Override
    public byte[] encrypt(byte[] source, String key) {
        throw new XimaSecurityException("Not implemented");
    }

    @Override
    public byte[] decrypt(byte[] source, String key) {
        // Each pair of hex digits is one character XORed with the repeating key.
        StringBuilder sb = new StringBuilder();
        if (source != null) {
            String sourceString = new String(source, StandardCharsets.UTF_8);
            // Example: key "ab" and source "0300" give 0x03 ^ 'a' (97) = 98 ('b'), then 0x00 ^ 'b'
            // = 98, so the result is "bb". An odd-length source fails on its last substring.
            for (int i = 0; i < sourceString.length(); i = i + 2) {
                int value = Integer.parseInt(sourceString.substring(i, i + 2), 16);
                // An empty key makes the modulo divide by zero. A null or empty source yields an
                // empty array without touching the key.
                char decoded = (char) (value ^ key.charAt((i / 2) % key.length()));
                sb.append(decoded);
            }
        }
        // Decoded chars above 127 take more than one UTF-8 byte, so the output can exceed half the
        // input length.
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public byte[] decryptIfEncrypted(byte[] source, String key) {
        try {
            return this.decrypt(source, key);
        } catch (NumberFormatException | IndexOutOfBoundsException ex) {
            // The source wasn't encrypted, so just return the unencrypted source again.
            return source;
        }
    }
}
