/*
 * Exercises XimaSecurity end to end: encrypting bytes, strings and streams, decrypting by the
 * marker each output starts with, naming encrypted files, generating keys, checking paths and
 * reporting errors. Keys come either from an explicit EncryptionKeyProvider or from a key service
 * installed globally through setEncryptionKeyService. Because that service is static state,
 * removeKeyService clears it after each test, and errorsAreReported relies on none being set. The
 * checked markers are "v2 " for AES_256 and "v1 " for BASIC; a "v0 " recording-library value is
 * built by hand from jasypt output.
 */
package com.lanveto.utilities.java.securitytools;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

import com.lanveto.utilities.java.securitytools.encrypt.XimaEncryption;

import org.jasypt.util.binary.BasicBinaryEncryptor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XimaSecurityTest {

    /**
     * Derived from a fixed password and salt, so every run gets the same key;
     * generatedKeysAreUniqueAndPasswordKeysRepeat checks that it decodes from Base64 to 32 bytes.
     */
    private static final String AES_KEY = XimaSecurity.generateAes256EncryptionKeyFromPassword("aes", "salt");
    private static final String BASIC_KEY = "basic password";
    /**
     * Returns the AES key only for AES_256 and the basic password for every other algorithm, which
     * lets one provider decrypt the v2 and v1 outputs as well as the hand-built v0 recording.
     */
    private static final EncryptionKeyProvider KEYS = algorithm -> algorithm == EncryptionAlgorithm.AES_256 ? AES_KEY : BASIC_KEY;

    @TempDir
    Path dir;

    /**
     * A key service whose current algorithm can be switched, with KEYS for its keys.
     */
    private static class SwitchableKeyService implements EncryptionKeyService {
        /**
         * Not final, so a test can switch the algorithm between calls on the service that is
         * already installed.
         */
        EncryptionAlgorithm current;

        @Override
        public EncryptionAlgorithm getCurrentEncryptionAlgorithm() {
            return current;
        }

        @Override
        public String getEncryptionKey(EncryptionAlgorithm encryptionAlgorithm) {
            return KEYS.getEncryptionKey(encryptionAlgorithm);
        }
    }

    private static byte[] utf8(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Installs the service globally; the returned reference lets the caller change current
     * afterwards.
     */
    private static SwitchableKeyService useKeyService(EncryptionAlgorithm current) {
        SwitchableKeyService service = new SwitchableKeyService();
        service.current = current;
        XimaSecurity.setEncryptionKeyService(service);
        return service;
    }

    @AfterEach
    void removeKeyService() {
        // Clears the static service so the next test starts without one.
        XimaSecurity.setEncryptionKeyService(null);
    }

    @Test
    void encryptsWithAGivenKeyAndDecryptsByTheMarker() {
        byte[] aes = XimaSecurity.encrypt(utf8("secret bytes"), AES_KEY, EncryptionAlgorithm.AES_256);
        String basic = XimaSecurity.encryptAsString("secret text", BASIC_KEY, EncryptionAlgorithm.BASIC);

        // AES_256 output comes back as bytes, so it is read as text here only to check the marker.
        assertTrue(new String(aes, StandardCharsets.UTF_8).startsWith("v2 "));
        assertTrue(basic.startsWith("v1 "), basic);
        assertArrayEquals(utf8("secret bytes"), XimaSecurity.decrypt(aes, KEYS));
        assertEquals("secret text", XimaSecurity.decryptAsString(basic, KEYS));
    }

    @Test
    void aKeyServiceEncryptsWithItsCurrentAlgorithmAndDecryptsWithItsKeys() {
        SwitchableKeyService service = useKeyService(EncryptionAlgorithm.BASIC);
        String basic = XimaSecurity.encryptAsString("first");
        // Switching after the first encryption shows that each call reads the algorithm current at
        // that moment. The earlier BASIC value still decrypts because the service supplies a key
        // per algorithm.
        service.current = EncryptionAlgorithm.AES_256;
        byte[] aes = XimaSecurity.encrypt("second");

        assertTrue(basic.startsWith("v1 "), basic);
        assertTrue(new String(aes, StandardCharsets.UTF_8).startsWith("v2 "));
        assertEquals("first", XimaSecurity.decryptAsString(basic));
        assertEquals("second", new String(XimaSecurity.decrypt(aes), StandardCharsets.UTF_8));
    }

    @Test
    void decryptIfEncryptedHandsPlainTextBackUnchanged() {
        useKeyService(EncryptionAlgorithm.AES_256);
        String encrypted = XimaSecurity.encryptAsString("marked");

        assertEquals("marked", XimaSecurity.decryptAsStringIfEncrypted(encrypted));
        // Text without a marker is handed back as is instead of being rejected.
        assertEquals("plain text", XimaSecurity.decryptAsStringIfEncrypted("plain text"));
        assertArrayEquals(utf8("marked"), XimaSecurity.decryptIfEncrypted(encrypted, KEYS));
        assertArrayEquals(utf8("plain text"), XimaSecurity.decryptIfEncrypted("plain text", KEYS));
    }

    @Test
    void decryptsTheOlderRecordingLibraryAndLegacyFormats() {
        BasicBinaryEncryptor jasypt = new BasicBinaryEncryptor();
        jasypt.setPassword(BASIC_KEY);
        // The three bytes "v0 " are placed in front of this jasypt output by hand, building the
        // recording-library format without going through XimaSecurity's encryption.
        byte[] chunk = jasypt.encrypt(utf8("old recording"));
        byte[] recordingLibrary = new byte[chunk.length + 3];
        System.arraycopy(utf8("v0 "), 0, recordingLibrary, 0, 3);
        System.arraycopy(chunk, 0, recordingLibrary, 3, chunk.length);
        // "abc" XORed with the key "key", as hex pairs: 0x61^0x6b, 0x62^0x65, 0x63^0x79.
        String legacy = "0a071a";

        assertEquals("old recording", new String(XimaSecurity.decrypt(recordingLibrary, KEYS), StandardCharsets.UTF_8));
        // The provider returns "key" for every algorithm, so the unprefixed hex string is
        // decrypted with that key.
        assertEquals("abc", XimaSecurity.decryptAsString(legacy, algorithm -> "key"));
    }

    @Test
    void recordingLibraryStreamsCloseTheirFileAndDecryptThroughShortReads() throws Exception {
        Path recording = dir.resolve("call.encrypted.wav");
        OutputStream file = Files.newOutputStream(recording);
        // The file stream is opened outside the try, so only closing the encrypting stream can
        // close it; the assertThrows below checks that this happened.
        try (OutputStream out = XimaEncryption.getDecryptingInstance(EncryptionAlgorithm.RECORDING_LIBRARY_BASIC).toEncryptingOutputStream(file, BASIC_KEY)) {
            out.write(utf8("a recording"));
        }
        assertThrows(IOException.class, () -> file.write(1));

        // Hands out at most ten bytes a read, as network and decompressing streams may.
        InputStream trickle = new FilterInputStream(Files.newInputStream(recording)) {
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                // Capping len at 10 spreads the encrypted recording over several reads, so the
                // decrypting stream has to gather bytes across short reads instead of relying on
                // one read to fill its buffer.
                return super.read(b, off, Math.min(len, 10));
            }
        };
        // The name "call.encrypted.wav" carries no version tag; fromFilename maps such .wav names
        // to RECORDING_LIBRARY_BASIC, as fileNamesCarryTheAlgorithm also asserts.
        try (InputStream in = XimaSecurity.toDecryptingInputStream(trickle, BASIC_KEY, EncryptionAlgorithm.fromFilename(recording.getFileName().toString()))) {
            assertEquals("a recording", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    void streamsAreReadBackWithTheAlgorithmOfTheirFileName() throws Exception {
        useKeyService(EncryptionAlgorithm.AES_256);
        // toEncryptedFilename gives "notes.v2.encrypted.txt", so the algorithm can later be
        // recovered from the name alone.
        Path encryptedFile = dir.resolve(XimaSecurity.toEncryptedFilename("notes.txt", EncryptionAlgorithm.AES_256));
        // This overload takes no key or algorithm, so it uses the AES_256 service installed above.
        try (OutputStream out = XimaSecurity.toEncryptingOutputStream(Files.newOutputStream(encryptedFile))) {
            out.write(utf8("streamed notes"));
        }
        Path plainFile = dir.resolve("plain.txt");
        // With NOT_ENCRYPTED the bytes are written through unchanged, which the readString check
        // below confirms.
        XimaSecurity.encrypt(new ByteArrayInputStream(utf8("plain notes")), Files.newOutputStream(plainFile), AES_KEY, EncryptionAlgorithm.NOT_ENCRYPTED);

        EncryptionAlgorithm algorithm = EncryptionAlgorithm.fromFilename(encryptedFile.getFileName().toString());
        try (InputStream in = XimaSecurity.toDecryptingInputStream(Files.newInputStream(encryptedFile), algorithm)) {
            assertEquals("streamed notes", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream decrypted = new ByteArrayOutputStream();
        XimaSecurity.decrypt(Files.newInputStream(encryptedFile), decrypted, algorithm);
        assertEquals("streamed notes", decrypted.toString(StandardCharsets.UTF_8));
        assertEquals("plain notes", Files.readString(plainFile));
        // The test expects the algorithm taken from "plain.txt" to let the decrypting stream pass
        // the plain contents through unchanged.
        try (InputStream in = XimaSecurity.toDecryptingInputStream(Files.newInputStream(plainFile), EncryptionAlgorithm.fromFilename("plain.txt"))) {
            assertEquals("plain notes", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    void fileNamesCarryTheAlgorithm() {
        // The version tag and ".encrypted" go before the last extension, or at the end when there
        // is none; NOT_ENCRYPTED leaves the name alone.
        assertEquals("notes.v2.encrypted.txt", XimaSecurity.toEncryptedFilename("notes.txt", EncryptionAlgorithm.AES_256));
        assertEquals("notes.v1.encrypted", XimaSecurity.toEncryptedFilename("notes", EncryptionAlgorithm.BASIC));
        assertEquals("notes.txt", XimaSecurity.toEncryptedFilename("notes.txt", EncryptionAlgorithm.NOT_ENCRYPTED));
        // Decrypted names drop both the version tag and ".encrypted", and a name with only
        // ".encrypted" is handled too.
        assertEquals("a.b.txt", XimaSecurity.toDecryptedFilename("a.b.v2.encrypted.txt"));
        assertEquals("a.txt", XimaSecurity.toDecryptedFilename("a.encrypted.txt"));
        assertEquals(EncryptionAlgorithm.BASIC, EncryptionAlgorithm.fromFilename("a.v1.encrypted.txt"));
        assertEquals(EncryptionAlgorithm.RECORDING_LIBRARY_BASIC, EncryptionAlgorithm.fromFilename("a.encrypted.wav"));
        assertEquals(EncryptionAlgorithm.NOT_ENCRYPTED, EncryptionAlgorithm.fromFilename("a.wav"));
        // Going round through toEncryptedFilename checks that LEGACY's name maps back to LEGACY
        // without pinning its exact spelling.
        assertEquals(EncryptionAlgorithm.LEGACY, EncryptionAlgorithm.fromFilename(XimaSecurity.toEncryptedFilename("a.txt", EncryptionAlgorithm.LEGACY)));
        assertTrue(XimaSecurity.isFileEncrypted("a.v2.encrypted.txt"));
        assertFalse(XimaSecurity.isFileEncrypted("a.txt"));
    }

    @Test
    void theDefaultKeyEncryptsAndDecrypts() {
        // No service or provider is installed; the marker still follows the chosen algorithm.
        String encrypted = XimaSecurity.encryptWithDefaultKey("default", EncryptionAlgorithm.AES_256);

        assertTrue(encrypted.startsWith("v2 "), encrypted);
        assertEquals("default", XimaSecurity.decryptWithDefaultKey(encrypted));
    }

    @Test
    void generatedKeysAreUniqueAndPasswordKeysRepeat() {
        String unique = XimaSecurity.generateUniqueAes256EncryptionKey();

        // 32 bytes is the 256-bit length of an AES-256 key.
        assertEquals(32, Base64.getDecoder().decode(unique).length);
        assertNotEquals(unique, XimaSecurity.generateUniqueAes256EncryptionKey());
        assertEquals(32, Base64.getDecoder().decode(AES_KEY).length);
        // The same password and salt give the same key, while another salt gives a different one.
        assertEquals(AES_KEY, XimaSecurity.generateAes256EncryptionKeyFromPassword("aes", "salt"));
        assertNotEquals(AES_KEY, XimaSecurity.generateAes256EncryptionKeyFromPassword("aes", "pepper"));
    }

    @Test
    void aPathMustLieWithinTheDirectory() throws Exception {
        Path home = Files.createDirectory(dir.resolve("home"));
        // A sibling whose name starts with "home" checks that containment is not a plain
        // string-prefix test on the path.
        Files.createDirectory(dir.resolve("home-other"));

        XimaSecurity.validatePathIsWithinDirectory(home.resolve("a/b.txt"), home);
        // A path that climbs out through ".." is refused even though it begins with home's path.
        assertThrows(SecurityException.class, () -> XimaSecurity.validatePathIsWithinDirectory(home.resolve("../secret.txt"), home));
        assertThrows(SecurityException.class, () -> XimaSecurity.validatePathIsWithinDirectory(dir.resolve("home-other/b.txt"), home));
    }

    @Test
    void errorsAreReported() {
        byte[] encrypted = XimaSecurity.encrypt(utf8("secret"), AES_KEY, EncryptionAlgorithm.AES_256);
        String otherKey = XimaSecurity.generateAes256EncryptionKeyFromPassword("other", "salt");

        // A null input is expected to be rejected with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> XimaSecurity.encrypt((byte[]) null, AES_KEY, EncryptionAlgorithm.AES_256));
        // A key from another password makes AES_256 decryption fail, and the failure is reported
        // as XimaSecurityException.
        assertThrows(XimaSecurityException.class, () -> XimaSecurity.decrypt(encrypted, algorithm -> otherKey));
        // No key service is installed here, so the key-less overload has nothing to encrypt with
        // and fails.
        assertThrows(XimaSecurityException.class, () -> XimaSecurity.encrypt(utf8("no service")));
    }
}
