/*
 * Splits written bytes into fixed-size plaintext chunks. Each chunk is encrypted with Jasypt,
 * written and flushed as soon as it fills, and close encrypts whatever partial chunk is left. The
 * matching decrypting stream finds chunk boundaries from these sizes.
 */
package com.lanveto.utilities.java.securitytools.encrypt;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.jasypt.util.binary.BasicBinaryEncryptor;

class XimaRecordingLibraryBasicEncryptingOutputStream extends OutputStream {
    private final OutputStream outputStream;
    private final BasicBinaryEncryptor binaryEncryptor;

    private byte[] buffer;
    private ByteArrayOutputStream bytesToEncrypt;

    int bytesWritten = 0;
    boolean closed = false;

    public XimaRecordingLibraryBasicEncryptingOutputStream(String password, OutputStream outputStream) {
        this.outputStream = outputStream;

        this.binaryEncryptor = new BasicBinaryEncryptor();
        binaryEncryptor.setPassword(password);

        this.buffer = new byte[1048576];
        this.bytesToEncrypt = new ByteArrayOutputStream(buffer.length);
    }

    @Override
    public void write(int b) throws IOException {
        buffer[bytesWritten] = (byte) b;
        bytesWritten++;
        // With the 1048576-byte buffer, writing 2,500,000 bytes yields plaintext chunks of
        // 1048576, 1048576 and 402848 bytes, and the last of these is written on close.
        if (bytesWritten == buffer.length) {
            encryptNextChunk();
        }
    }

    private void encryptNextChunk() throws IOException {
        bytesToEncrypt.reset();
        // When nothing is buffered, no chunk is written, so empty input yields empty output.
        if (bytesWritten > 0) {
            bytesToEncrypt.write(buffer, 0, bytesWritten);
            bytesWritten = 0;
            outputStream.write(binaryEncryptor.encrypt(bytesToEncrypt.toByteArray()));
            outputStream.flush();
        }
    }

    @Override
    public void close() throws IOException {
        // The flag makes a second close a no-op, so it does not encrypt again with nulled buffers.
        if(!closed) {
            closed = true;
            encryptNextChunk();
            outputStream.close();

            buffer = null;
            bytesToEncrypt = null;

            super.close();
        }
    }
}
