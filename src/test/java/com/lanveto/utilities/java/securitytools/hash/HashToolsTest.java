/*
 * Checks that HashTools gives the same MD5 and SHA3 hex digests of "abc" whether the data arrives
 * as a byte array, a file path or a stream. It also checks that the match helpers compare a given
 * hex string against the right digest, and that a missing file is refused with a RuntimeException.
 */
package com.lanveto.utilities.java.securitytools.hash;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HashToolsTest {

    private static final byte[] ABC = "abc".getBytes(StandardCharsets.UTF_8);
    /**
     * Expected lowercase hex digests of ABC; the SHA3 one has 64 hex digits, that is 256 bits.
     */
    private static final String MD5_ABC = "900150983cd24fb0d6963f7d28e17f72";
    private static final String SHA3_ABC = "3a985da74fe225b2045c172d6bd390bd855f086e3e9d525b46bfe24511431532";

    @TempDir
    Path dir;

    @Test
    void hashesBytesFilesAndStreams() throws Exception {
        Path file = Files.write(dir.resolve("abc.txt"), ABC);

        assertEquals(MD5_ABC, HashTools.computeMD5(ABC));
        assertEquals(MD5_ABC, HashTools.computeMD5(file));
        assertEquals(MD5_ABC, HashTools.computeMD5(new ByteArrayInputStream(ABC)));
        assertEquals(SHA3_ABC, HashTools.computeSha3(ABC));
        assertEquals(SHA3_ABC, HashTools.computeSha3(file));
        assertEquals(SHA3_ABC, HashTools.computeSha3(new ByteArrayInputStream(ABC)));
    }

    @Test
    void matchesCompareWithEitherHash() throws Exception {
        Path file = Files.write(dir.resolve("abc.txt"), ABC);

        assertTrue(HashTools.md5HashMatches(MD5_ABC, new ByteArrayInputStream(ABC)));
        // The MD5 string does not match the SHA3 digest of the same data.
        assertFalse(HashTools.sha3HashMatches(MD5_ABC, new ByteArrayInputStream(ABC)));
        assertTrue(HashTools.md5OrSha3HashMatches(SHA3_ABC, file));
        // Both "either" helpers accept whichever of the two digests the given string is, whatever
        // order their names suggest.
        assertTrue(HashTools.sha35OrMd5HashMatches(MD5_ABC, file));
        // Upper-casing the digest makes it fail, so matching is case-sensitive against the
        // lowercase hex.
        assertFalse(HashTools.md5OrSha3HashMatches(MD5_ABC.toUpperCase(), file));
    }

    @Test
    void aMissingFileIsRefused() {
        RuntimeException error = assertThrows(RuntimeException.class, () -> HashTools.computeMD5(dir.resolve("missing")));

        // The missing file is reported with this fixed message.
        assertEquals("Path not valid", error.getMessage());
    }
}
