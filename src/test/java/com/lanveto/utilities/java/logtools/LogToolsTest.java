/*
 * Checks LogTools' text helpers. They turn stack trace elements and throwables into strings, put a
 * prefix before lines, and concatenate segments of any type.
 */
package com.lanveto.utilities.java.logtools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class LogToolsTest
{
   @Test
   void stackTracesBecomeText()
   {
      StackTraceElement[] elements = { new StackTraceElement("a.B", "c", "B.java", 1), new StackTraceElement("d.E", "f", "E.java", 2) };
      String trace = LogTools.printStackTrace(new IllegalStateException("outer", new IllegalArgumentException("inner")));

      // Each element is written in its standard form, followed by the platform line separator,
      // including after the last element. A null array gives a fixed placeholder text.
      assertEquals("a.B.c(B.java:1)" + System.lineSeparator() + "d.E.f(E.java:2)" + System.lineSeparator(), LogTools.stackTraceToString(elements));
      assertEquals("empty stack trace", LogTools.stackTraceToString(null));
      // A throwable reads as it would be printed, cause included, but without the final line
      // separator.
      assertTrue(trace.startsWith("java.lang.IllegalStateException: outer" + System.lineSeparator()), trace);
      assertTrue(trace.contains("Caused by: java.lang.IllegalArgumentException: inner"), trace);
      assertFalse(trace.endsWith(System.lineSeparator()), trace);
   }

   @Test
   void stringsAreTaggedAndJoined()
   {
      // Only a line that follows "\r\n" gets the prefix; the bare "\n" before c does not start a
      // new prefixed line.
      assertEquals("> a\r\n> b\nc", LogTools.addFilterToString("a\r\nb\nc", "> "));
      assertNull(LogTools.addFilterToString(null, "> "));
      // Segments join by their string forms, and a null segment becomes "null".
      assertEquals("a1null", LogTools.concatSegments("a", 1, null));
   }
}
