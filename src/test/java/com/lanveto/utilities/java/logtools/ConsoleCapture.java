package com.lanveto.utilities.java.logtools;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/**
 * Test helper: what a piece of code, and the Log messages it queued, print to System.out or
 * System.err.
 */
public class ConsoleCapture
{
   public static String out(Runnable action)
   {
      PrintStream original = System.out;
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
      try
      {
         action.run();
         Log.waitUntilAllQueuedMessagesWrittenWithoutShuttingDown();
      }
      finally
      {
         System.setOut(original);
      }
      return buffer.toString(StandardCharsets.UTF_8);
   }

   public static String err(Runnable action)
   {
      PrintStream original = System.err;
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      System.setErr(new PrintStream(buffer, true, StandardCharsets.UTF_8));
      try
      {
         action.run();
         Log.waitUntilAllQueuedMessagesWrittenWithoutShuttingDown();
      }
      finally
      {
         System.setErr(original);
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
