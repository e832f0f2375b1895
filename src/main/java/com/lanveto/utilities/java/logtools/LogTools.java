package com.lanveto.utilities.java.logtools;

import java.io.PrintWriter;
import java.io.StringWriter;

public class LogTools
{
   public static String stackTraceToString(StackTraceElement[] stackTrace)
   {
      // Never returns null. A missing or empty trace becomes a placeholder text.
      if (stackTrace == null || stackTrace.length == 0)
      {
         return "empty stack trace";
      }
      else
      {
         StringBuilder sb = new StringBuilder();
         for (StackTraceElement element : stackTrace)
         {
            sb.append(element.toString());
            sb.append(System.lineSeparator());
         }
         return sb.toString();
      }
   }

   public static boolean isNullOrEmpty(String val)
   {
      if (val == null)
      {
         return true;
      }
      else
      {
         // Whitespace-only strings count as empty.
         return "".equals(val.trim());
      }
   }

   /**
    * Returns a stack trace of the given throwable without the trailing line feed. This allows you to add your own if
    * necessary.
    * 
    * @param t
    * @return
    */
   public static String printStackTrace(Throwable t)
   {
      StringWriter sw = new StringWriter();
      PrintWriter pw = new PrintWriter(sw);
      // Includes any cause and suppressed traces, just as printing to the console would.
      t.printStackTrace(pw);
      String stackTrace = sw.toString();
      // Chop off trailing line feed for proper formatting
      String lineSeparator = System.lineSeparator();
      // Only one trailing separator is removed.
      if (stackTrace.endsWith(lineSeparator))
      {
         return stackTrace.substring(0, stackTrace.length() - lineSeparator.length());
      }
      return stackTrace;
   }

   /**
    * To make indeterminate children or multi-threaded calls into the log structured a bit better, add the prefix of
    * your level. This function adds the prefix to the start of the string, AND adds the given prefix after every line
    * break.
    * 
    * @param tag
    * @param s
    * @return
    */
   public static String addFilterToString(String s, String tag)
   {
      // Only CR LF breaks get the tag, so lone "\n" breaks are untouched. For example, "a\r\nb"
      // with tag "> " becomes "> a\r\n> b".
      if (s != null && tag != null)
      {
         // Add first tag
         s = tag.concat(s);

         // Add any following line breaks
         s = s.replaceAll("\r\n", "\r\n" + tag);
      }

      return s;
   }

   public static String getCurrentStackTraceAsString()
   {
      // The top frames are Thread.getStackTrace and this method itself.
      StackTraceElement[] elements = Thread.currentThread().getStackTrace();
      return stackTraceToString(elements);
   }

   /**
    * Null segments are written as "null".
    */
   public static String concatSegments(Object... segments)
   {
      StringBuilder sb = new StringBuilder();
      for (Object segment : segments)
      {
         if (segment == null)
         {
            sb.append("null");
         }
         else
         {
            sb.append(segment.toString());
         }
      }

      return sb.toString();
   }
}
