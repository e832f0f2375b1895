package com.lanveto.utilities.java.securitytools.encrypt;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class EncryptionTools {

    /**
     * Copies until the end of inputStream. Neither stream is closed here.
     */
    static void copyBytes(InputStream inputStream, OutputStream outputStream) throws IOException {
        inputStream.transferTo(outputStream);
    }
}
