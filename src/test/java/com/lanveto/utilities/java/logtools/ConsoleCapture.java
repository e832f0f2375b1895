package com.lanveto.utilities.java.logtools;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * Test helper: what a piece of code, and the Log messages it queued, print to System.out or
 * System.err.
 */
public class ConsoleCapture
{
   public static String out(Runnable action)
   {
      return capture(System.out, System::setOut, action);
   }

   public static String err(Runnable action)
   {
      return capture(System.err, System::setErr, action);
   }

   private static String capture(PrintStream original, Consumer<PrintStream> redirect, Runnable action)
   {
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      redirect.accept(new PrintStream(buffer, true, StandardCharsets.UTF_8));
      try
      {
         action.run();
         Log.waitUntilAllQueuedMessagesWrittenWithoutShuttingDown();
      }
      finally
      {
         redirect.accept(original);
      }
      return buffer.toString(StandardCharsets.UTF_8);
   }

   /**
    * Waits up to ten seconds for the condition, then reports whether it holds.
    */
   public static boolean waitUntil(BooleanSupplier condition) throws InterruptedException
   {
      for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
      {
         Thread.sleep(50);
      }
      return condition.getAsBoolean();
   }
}
