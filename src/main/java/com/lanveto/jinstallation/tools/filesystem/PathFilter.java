package com.lanveto.jinstallation.tools.filesystem;

import java.nio.file.Path;

/**
 * Functional interface used for accepting or rejecting a file.
 */
@FunctionalInterface
public interface PathFilter
{
   /**
    * Accepts or rejects a file.
    * 
    * @param filePath
    * @return
    */
   public boolean accept(Path filePath);
}
