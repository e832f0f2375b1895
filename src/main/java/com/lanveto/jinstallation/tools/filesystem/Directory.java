package com.lanveto.jinstallation.tools.filesystem;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Static helpers that delete, prune or copy directory trees, using java.io.File for deleting and
 * NIO for copying.
 */
public class Directory
{
   /**
    * @see delete(File file)
    */
   public static boolean delete(Path directory)
   {
      return delete(directory.toFile());
   }
   
   /**
    * @see delete(File file)
    */
   public static boolean delete(String directory)
   {
      return delete(new File(directory));
   }
   
   /**
    * Deletes the given file, or the given directory with all of its contents.
    */
   public static boolean delete(File file)
   {
      // Children are removed before their directory because File.delete only removes an empty
      // directory. A symbolic link is removed itself, never the directory it points to.
      if (file.isDirectory() && !Files.isSymbolicLink(file.toPath()))
      {
         boolean success = true;
         File[] listFiles = file.listFiles();
         // An unreadable directory gives null and cannot be emptied.
         if (listFiles == null)
         {
            return false;
         }
         for (File f : listFiles)
         {
            // The non-short-circuit &= still attempts every sibling after a failure, so the result
            // is false if any single delete failed.
            success &= delete(f);
         }
         
         // Delete current file, which should be an empty folder.
         success &= file.delete();
         return success;
      }

      return file.delete();
   }
   
   /**
    * Deletes all files whose names end with any of the given suffixes.
    * 
    * @param file
    * @param endsWith
    * @return
    */
   public static boolean deleteMatchingFiles(File file, String... endsWith)
   {
      // A null suffix array deletes nothing and returns false. An empty array also deletes
      // nothing, but returns true.
      if (endsWith == null)
      {
         return false;
      }
      
      boolean success = true;
      // Only files inside a directory are matched. A plain file passed as the argument is left
      // alone, and directories are never removed, even once emptied.
      if (file.isDirectory())
      {
         File[] listFiles = file.listFiles();
         // An unreadable directory gives null; the pruning goes on in the rest of the tree.
         if (listFiles == null)
         {
            return false;
         }
         for (File f : listFiles)
         {
            // A symbolic link to a directory is not followed out of the tree.
            if (f.isDirectory() && !Files.isSymbolicLink(f.toPath()))
            {
               success &= deleteMatchingFiles(f, endsWith);
            }
            else
            {
               for (String end : endsWith)
               {
                  if (f.getName().endsWith(end))
                  {
                     success &= f.delete();
                  }
               }
            }
         }
      }
      
      return success;
   }
   
   /**
    * @see copyWithFiles(Path, Path, PathFilter)
    */
   public static boolean copyWithFiles(Path source, Path destination) throws IOException
   {
      // Accept-everything filter, so the whole tree is copied.
      return copyWithFiles(source, destination, (path) ->
      {
         return true;
      });
   }
   
   /**
    * This method does a simple copy by traversing the directory structure and manually moving files one-by-one with
    * Files.copy().
    * 
    * @param source
    * @param destination
    * @param filter - a PathFilter that can be given to allow or deny specific paths.  This can either disallow entire
    * directory structures or individual files.
    * @return true if any files were copied, false otherwise.
    * @throws IOException
    */
   public static boolean copyWithFiles(Path source, Path destination, PathFilter filter)
      throws IOException
   {
      // These cases return false without creating the destination or throwing.
      if (source == null || destination == null || Files.isDirectory(source) == false)
      {
         return false;
      }
      
      // A mutable holder, because the anonymous visitor cannot assign a captured local variable.
      AtomicBoolean copiedSomething = new AtomicBoolean(false);
      
      // Creates the destination and any missing parents first, so the root's preVisitDirectory
      // finds it already present.
      Files.createDirectories(destination);
      
      final Path destinationAbsolutePath = destination.toAbsolutePath();
      final Path sourceAbsolutePath = source.toAbsolutePath();
      
      Files.walkFileTree(sourceAbsolutePath, new SimpleFileVisitor<Path>()
      {

         @Override
         public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException
         {
            if (filter.accept(file))
            {
               Path newPath = replaceStartOfPath(file, sourceAbsolutePath, destinationAbsolutePath);
               // Overwrites existing destination files. File attributes are not requested to be
               // copied.
               Files.copy(file, newPath, StandardCopyOption.REPLACE_EXISTING);
               
               // Only copied files count. A tree holding only directories yields false even though
               // those directories were created.
               copiedSomething.set(true);
            }

            return FileVisitResult.CONTINUE;
         }

         @Override
         public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException
         {
            // The filter also sees the source root. Rejecting it skips the whole walk, and the
            // method returns false.
            if (filter.accept(dir))
            {
               Path newPath = replaceStartOfPath(dir, sourceAbsolutePath, destinationAbsolutePath);
               if (Files.exists(newPath) == false)
               {
                  Files.createDirectory(newPath);
               }
               
               return FileVisitResult.CONTINUE;
            }
            else
            {
               // Nothing under a rejected directory is visited, whatever the filter would say
               // about its descendants.
               return FileVisitResult.SKIP_SUBTREE;
            }
         }

         /**
          * 
          * @param path - path that is going to have it's beginning replaced with newStart.  This assumes that the
          * beginning matches currentStart.
          * @param currentStart
          * @param newStart
          * @return
          */
         private Path replaceStartOfPath(Path path, Path currentStart, Path newStart)
         {
            // The same name count means the path is the root itself, which maps straight onto
            // newStart.
            if (currentStart.getNameCount() == path.getNameCount())
            {
               return newStart;
            }
            else
            {
               // Get path after current start
               Path subpath = path.subpath(currentStart.getNameCount(), path.getNameCount());
               // For example, start /a/b (2 names) and path /a/b/c/d.txt (4 names) give subpath
               // c/d.txt, resolved under newStart.
               return newStart.resolve(subpath);
            }
         }
      });

      return copiedSomething.get();
   }
}
