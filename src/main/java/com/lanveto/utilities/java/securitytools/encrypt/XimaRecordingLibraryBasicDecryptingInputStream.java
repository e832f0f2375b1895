/*
 * Decrypts a stream made of fixed-length, Jasypt-encrypted chunks, one byte at a time. When the
 * current decrypted chunk runs out, read pulls the next buffer.length bytes, decrypts them as a
 * whole and serves the result. Only the single-byte read is overridden, so bulk reads also pass
 * through it.
 */
package com.lanveto.utilities.java.securitytools.encrypt;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import org.jasypt.util.binary.BasicBinaryEncryptor;

class XimaRecordingLibraryBasicDecryptingInputStream extends InputStream {
    private final InputStream inputStream;
    private final BasicBinaryEncryptor binaryEncryptor;

    private byte[] buffer;
    private ByteBuffer decryptedBytes;
    private ByteArrayOutputStream bytesToDecrypt;

    /**
     * Holds -1 after end of input or close, and otherwise the byte count of the last chunk read.
     */
    int bytesRead = 0;

    public XimaRecordingLibraryBasicDecryptingInputStream(String password, InputStream inputStream) {
        this.inputStream = inputStream;

        this.binaryEncryptor = new BasicBinaryEncryptor();
        binaryEncryptor.setPassword(password);

        this.buffer = new byte[1048576 + 16];
        this.bytesToDecrypt = new ByteArrayOutputStream(buffer.length);
    }

    @Override
    public int read() throws IOException {
        if (bytesRead == -1) {
            return -1;
        } else {
            if (decryptedBytes == null || !decryptedBytes.hasRemaining()) {
                decryptNextChunk();
            }

            if (bytesRead == -1) {
                return -1;
            } else {
                // Masking turns the signed byte into 0 to 255, so data bytes are never confused
                // with the -1 end marker.
                return decryptedBytes.get() & 0xFF;
            }
        }
    }

    private void decryptNextChunk() throws IOException {
        bytesToDecrypt.reset();
        // A whole encrypted chunk is read, even from a stream that returns fewer bytes at a time.
        bytesRead = inputStream.readNBytes(buffer, 0, buffer.length);
        if (bytesRead > 0) {
            bytesToDecrypt.write(buffer, 0, bytesRead);
            decryptedBytes = ByteBuffer.wrap(binaryEncryptor.decrypt(bytesToDecrypt.toByteArray()));
        } else {
            bytesRead = -1;
        }
    }

    @Override
    public void close() throws IOException {
        // Setting the end marker first makes later reads return -1 instead of touching the nulled
        // buffers.
        bytesRead = -1;
        inputStream.close();

        decryptedBytes = null;
        buffer = null;
        bytesToDecrypt = null;

        super.close();
    }
}
