package com.lanveto.jinstallation.tools.filesystem;

/**
 * The file system an installation task works on; the installer hands one to every task.
 */
public class FileSystem {
}
