/*
 * Exercises the Directory helpers on a small tree that is rebuilt in a fresh temporary directory
 * before each test. The tree holds a.log, a.txt, sub/b.txt, sub/deeper/b.log and skip/c.txt. Three
 * operations are checked by inspecting the file system afterwards: deleting a whole tree, deleting
 * files by name ending, and copying with a path filter. Each helper returns its success as a
 * boolean.
 */
package com.lanveto.jinstallation.tools.filesystem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DirectoryTest {

    @TempDir
    Path root;

    /**
     * Set by createTree. It is a subdirectory of root, so tests can put other entries beside it,
     * such as a symbolic link target or a copy.
     */
    private Path tree;

    @BeforeEach
    void createTree() throws IOException {
        tree = root.resolve("tree");
        Files.createDirectories(tree.resolve("sub/deeper"));
        Files.createDirectories(tree.resolve("skip"));
        Files.writeString(tree.resolve("a.log"), "a");
        Files.writeString(tree.resolve("a.txt"), "a");
        Files.writeString(tree.resolve("sub/deeper/b.log"), "b");
        Files.writeString(tree.resolve("sub/b.txt"), "b");
        Files.writeString(tree.resolve("skip/c.txt"), "c");
    }

    @Test
    void deleteRemovesADirectoryWithAllItsContents() {
        assertTrue(Directory.delete(tree));
        assertFalse(Files.exists(tree));
    }

    @Test
    void deleteMatchingFilesRemovesMatchingFilesAtAnyDepthAndKeepsDirectories() {
        // ".log" matches a.log and the nested sub/deeper/b.log but none of the .txt files, and the
        // directories left behind stay in place.
        assertTrue(Directory.deleteMatchingFiles(tree.toFile(), ".log"));

        assertFalse(Files.exists(tree.resolve("a.log")));
        assertFalse(Files.exists(tree.resolve("sub/deeper/b.log")));
        assertTrue(Files.exists(tree.resolve("a.txt")));
        assertTrue(Files.isDirectory(tree.resolve("sub/deeper")));
    }

    @Test
    void deleteAndDeleteMatchingFilesLeaveTheTargetOfASymbolicLinkAlone() throws IOException {
        Path outside = Files.createDirectory(root.resolve("outside"));
        Files.writeString(outside.resolve("keep.log"), "k");
        // The link inside tree points at a directory outside it. Deleting through the tree removes
        // the link itself, not the files it leads to.
        Files.createSymbolicLink(tree.resolve("link"), outside);

        assertTrue(Directory.deleteMatchingFiles(tree.toFile(), ".log"));
        assertTrue(Files.exists(outside.resolve("keep.log")));
        assertTrue(Directory.delete(tree));
        assertFalse(Files.exists(tree));
        assertTrue(Files.exists(outside.resolve("keep.log")));
    }

    @Test
    void copyWithFilesSkipsADirectoryTheFilterRefuses() throws IOException {
        Path copy = root.resolve("copy");

        // Path.endsWith compares whole name elements, so only the skip directory is refused, and
        // its c.txt is never copied.
        assertTrue(Directory.copyWithFiles(tree, copy, path -> !path.endsWith("skip")));

        assertEquals("b", Files.readString(copy.resolve("sub/b.txt")));
        assertEquals("a", Files.readString(copy.resolve("a.txt")));
        assertFalse(Files.exists(copy.resolve("skip")));
    }

    @Test
    void copyWithFilesCopiesARelativeSourceLikeItsAbsoluteForm() throws IOException {
        // The source is given relative to the working directory, so the helper has to resolve it
        // to reach the same tree.
        Path relativeTree = Path.of("").toAbsolutePath().relativize(tree);
        Path copy = root.resolve("copy");

        assertTrue(Directory.copyWithFiles(relativeTree, copy, path -> true));

        assertEquals("a", Files.readString(copy.resolve("a.txt")));
        assertEquals("b", Files.readString(copy.resolve("sub/b.txt")));
    }
}
