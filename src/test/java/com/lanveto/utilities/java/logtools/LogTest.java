/*
 * Drives the static Log facade: tagged output, filter sets, per-filter limits, stack traces, audit
 * events and registered loggers. Log keeps its state in statics shared by every test, so each test
 * uses its own filter tags and switches back what it enabled, limits included. Output is written
 * from a queue. ConsoleCapture waits for that queue to drain before restoring System.out or
 * System.err, which is why captured text can be checked right away.
 */
package com.lanveto.utilities.java.logtools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanveto.utilities.java.logtools.audit.AuditEvent;
import com.lanveto.utilities.java.logtools.audit.AuditEventListener;
import com.lanveto.utilities.java.logtools.filter.LogFilter;
import com.lanveto.utilities.java.logtools.filter.state.LogFilterInfo;
import com.lanveto.utilities.java.logtools.filter.state.LogFilterState;
import com.lanveto.utilities.java.logtools.output.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class LogTest
{
   /**
    * Matches the date and time, down to milliseconds, that begins each written line.
    */
   private static final String TIME = "\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}\\.\\d{3}";

   private static LogFilterInfo info(String tag)
   {
      // Looks the filter up by tag in a copy of Log's filter table; orElseThrow fails the test if
      // the tag is unknown.
      return Log.getLogFilterInfoCopy().stream().filter(i -> i.getLogTag().equals(tag)).findFirst().orElseThrow();
   }

   private static int count(String text, String part)
   {
      // The -1 limit keeps trailing empty pieces, so the number of pieces minus one counts every
      // occurrence. For example, "aXbX" split on X gives a, b and an empty string, and 3 - 1 = 2.
      return text.split(Pattern.quote(part), -1).length - 1;
   }

   @Test
   void outWritesTheDateTheEnabledTagsTheMessageAndTheCallingLine()
   {
      LogFilter shown = () -> "LOG_SHOWN";
      LogFilter unknown = () -> "LOG_UNKNOWN";

      String out = ConsoleCapture.out(() ->
      {
         // Only shown is enabled; unknown is used in the calls below but never enabled.
         Log.enableFilters(shown);
         Log.out("plain");
         Log.out("tagged", shown, unknown);
         Log.out("suppressed", unknown);
         Log.info(unknown, "not ", "written");
         Log.error("failure", unknown);
      });

      // An untagged line has an empty tag list, which leaves two spaces after the time. Every line
      // ends with the calling file and line number.
      assertTrue(Pattern.compile(TIME + "  plain \\(LogTest\\.java:\\d+\\)").matcher(out).find(), out);
      // A message tagged with one enabled and one unknown filter is written, but it shows only the
      // enabled tag.
      assertTrue(Pattern.compile(TIME + " \\[LOG_SHOWN\\] tagged \\(LogTest\\.java:\\d+\\)").matcher(out).find(), out);
      // An error is written even though its only filter is disabled, and it is tagged ERROR
      // instead.
      assertTrue(Pattern.compile(TIME + " \\[ERROR\\] failure \\(LogTest\\.java:\\d+\\)").matcher(out).find(), out);
      assertFalse(out.contains("suppressed") || out.contains("not written"), out);
      // Logging with a filter does not enable that filter.
      assertFalse(Log.isFilterEnabled(unknown));
      Log.disableFilters(shown);
   }

   @Test
   void filtersAreSwitchedAsAWholeOrOneByOne()
   {
      LogFilter first = () -> "LOG_FIRST";
      LogFilter second = () -> "LOG_SECOND";

      // setFilters replaces the whole enabled set. setFiltersFromStrings does the same by tag
      // names, and null empties the set.
      Log.setFilters(Set.of(first, second));
      assertEquals(Set.of("LOG_FIRST", "LOG_SECOND"), Log.getEnabledFilters());
      Log.disableFilters(first);
      assertEquals(Set.of("LOG_SECOND"), Log.getEnabledFilters());
      Log.setFiltersFromStrings(Set.of("LOG_FIRST"));
      assertEquals(Set.of("LOG_FIRST"), Log.getEnabledFilters());
      Log.setFilters(null);
      assertEquals(Set.of(), Log.getEnabledFilters());
   }

   @Test
   void limitsTruncateThenDisableAFilterUntilItsCountsAreReset()
   {
      LogFilter limited = () -> "LOG_LIMITED";
      Log.enableFilters(limited);
      Log.setCharacterLimit(1500);
      Log.setLineLimit(3);
      try
      {
         String truncated = ConsoleCapture.out(() ->
         {
            Log.out("short", limited);
            Log.out("x".repeat(2000), limited);
         });
         // The 2000-character message is cut to its first 1000 characters, followed by the
         // truncation marker.
         assertTrue(truncated.contains(" " + "x".repeat(1000) + "...(auto-truncated) "), truncated);
         assertFalse(truncated.contains("x".repeat(1001)));
         LogFilterInfo afterTwo = info("LOG_LIMITED");
         assertEquals(LogFilterState.AUTO_TRUNCATED, afterTwo.getState());
         assertEquals(2, afterTwo.getLineCount());
         // The count includes all 2000 characters even though only 1000 were written: 5 for
         // "short" plus 2000 gives 2005.
         assertEquals(2005, afterTwo.getCharacterCount());

         String disabled = ConsoleCapture.out(() ->
         {
            // With a line limit of 3, "third" is the last line written. "fourth" reaches the limit
            // and disables the filter, so "fourth" and "fifth" are dropped and the notice appears
            // once.
            Log.out("third", limited);
            Log.out("fourth", limited);
            Log.out("fifth", limited);
            // The message that the filter was disabled is queued while "fourth" is written.
            Log.waitUntilAllQueuedMessagesWrittenWithoutShuttingDown();
         });
         assertTrue(disabled.contains("third"), disabled);
         assertFalse(disabled.contains("fourth") || disabled.contains("fifth"), disabled);
         assertEquals(1, count(disabled, "Log filter [LOG_LIMITED] has been disabled due to reaching the line limit"));
         assertEquals(LogFilterState.AUTO_DISABLED, info("LOG_LIMITED").getState());

         // Resetting the counts by tag re-enables an auto-disabled filter, and its messages are
         // written again.
         Log.resetFilterCounts("LOG_LIMITED");
         assertEquals(LogFilterState.ENABLED, info("LOG_LIMITED").getState());
         assertTrue(ConsoleCapture.out(() -> Log.out("back again", limited)).contains("[LOG_LIMITED] back again"));

         // Truncated again, a stack trace without a message is still written.
         ConsoleCapture.out(() -> Log.out("x".repeat(2000), limited));
         // The cast selects the overload that takes a String message, which is null here.
         String trace = ConsoleCapture.err(() -> Log.printStackTrace(new IllegalStateException("no message given"), (String) null, limited));
         assertTrue(trace.contains("java.lang.IllegalStateException: no message given"), trace);
      }
      finally
      {
         // Runs even when an assertion failed: it sets both limits back to 0 and disables the
         // filter, since the other tests share Log's state.
         Log.setCharacterLimit(0);
         Log.setLineLimit(0);
         Log.disableFilters(limited);
      }
   }

   @Test
   void stackTracesGoToErrAndMethodHierarchiesToOut()
   {
      // printStackTrace writes a headed ERROR line and the exception to System.err, while
      // printMethodHierarchy writes to System.out.
      String err = ConsoleCapture.err(() -> Log.printStackTrace(new IllegalStateException("boom"), "while testing"));
      String out = ConsoleCapture.out(() -> Log.printMethodHierarchy("where am I"));

      assertTrue(Pattern.compile(TIME + " \\[ERROR\\] while testing \\(LogTest\\.java:\\d+\\)").matcher(err).find(), err);
      assertTrue(err.contains("java.lang.IllegalStateException: boom"), err);
      assertTrue(out.contains("[ERROR] where am I (LogTest.java:"), out);
      // The printed hierarchy starts at the caller, LogTest, with no frames of Log above it.
      assertTrue(out.contains("Log StackTrace (DEBUG):" + System.lineSeparator() + "\tat " + LogTest.class.getName()), out);
   }

   @Test
   void auditEventsGoToTheListenerOrAreWrittenAsTheirDescription()
   {
      List<AuditEvent> heard = new ArrayList<>();
      // The listener collects every event it receives into heard, both single events and lists.
      Log.setAuditEventListener(new AuditEventListener()
      {
         @Override
         public void onEvent(AuditEvent event)
         {
            heard.add(event);
         }

         @Override
         public void onMultipleEvents(List<AuditEvent> eventList)
         {
            heard.addAll(eventList);
         }
      });
      Log.auditEvent("ann", "admin", () -> "Login", "ann logged in");
      Log.auditMultipleEvents(List.of(new AuditEvent("bob", "user", () -> "Edit", "first"), new AuditEvent("bob", "user", () -> "Edit", "second")));
      // With no listener set, the same calls write each event's description to System.out instead.
      Log.setAuditEventListener(null);

      String out = ConsoleCapture.out(() ->
      {
         Log.auditEvent("ann", "admin", () -> "Login", "written as description");
         Log.auditMultipleEvents(List.of(new AuditEvent("bob", "user", () -> "Edit", "written too")));
      });

      assertEquals(List.of("ann logged in", "first", "second"), heard.stream().map(AuditEvent::getDescription).toList());
      assertTrue(heard.get(0).getTime() > 0);
      // The two events audited together as one list carry the same time.
      assertEquals(heard.get(1).getTime(), heard.get(2).getTime());
      assertTrue(out.contains("written as description") && out.contains("written too"), out);
   }

   /**
    * A Logger whose only state is the flag that Log switches, so the test can see which loggers
    * were reached.
    */
   private static class Switchable implements Logger
   {
      boolean enabled;

      @Override
      public void enableLogging()
      {
         enabled = true;
      }

      @Override
      public void disableLogging()
      {
         enabled = false;
      }
   }

   @Test
   void enablingAndDisablingReachesEveryRegisteredLogger()
   {
      Switchable first = new Switchable();
      Switchable second = new Switchable();
      Switchable late = new Switchable();
      Log.registerLogger(first);
      Log.registerLogger(second);
      // Registering while logging is enabled enables the logger at once.
      assertTrue(first.enabled && second.enabled);

      Log.disableLogging();
      // late is registered while logging is disabled, so it stays disabled, but the next
      // enableLogging still reaches it.
      Log.registerLogger(late);
      assertFalse(first.enabled || second.enabled || late.enabled || Log.isLoggingEnabled());

      Log.enableLogging();
      assertTrue(first.enabled && second.enabled && late.enabled && Log.isLoggingEnabled());
   }
}
