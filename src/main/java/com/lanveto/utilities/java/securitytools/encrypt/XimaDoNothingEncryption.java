/*
 * Passes data through unchanged for the NOT_ENCRYPTED case. Streams and arrays are returned as
 * given and the key is ignored, so callers can use one code path whether or not data is encrypted.
 */
package com.lanveto.utilities.java.securitytools.encrypt;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class XimaDoNothingEncryption implements XimaEncryption {
    public XimaDoNothingEncryption() {}

    @Override
    public OutputStream toEncryptingOutputStream(OutputStream outputStream, String key) {
        return outputStream;
    }

    @Override
    public InputStream toDecryptingInputStream(InputStream inputStream, String key) {
        return inputStream;
    }

    @Override
    public void encrypt(InputStream inputStream, OutputStream outputStream, String key) throws IOException {
        // Unlike the AES implementation, no try-with-resources is used here, so this method itself
        // closes neither stream.
        EncryptionTools.copyBytes(inputStream, outputStream);
    }

    @Override
    public void decrypt(InputStream inputStream, OutputStream outputStream, String key) throws IOException {
        EncryptionTools.copyBytes(inputStream, outputStream);
    }

    @Override
    public byte[] encrypt(byte[] source, String key) {
        // The same array instance comes back, so later changes to it show through both references.
        return source;
    }

    @Override
    public byte[] decrypt(byte[] source, String key) {
        return source;
    }

    @Override
    public byte[] decryptIfEncrypted(byte[] source, String key) {
        return source;
    }
}
