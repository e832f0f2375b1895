/*
 * Sends log messages from any calling thread through one single-threaded executor, which prints
 * them to standard output or standard error tagged with their enabled filters. Each public call
 * builds a Runnable message that records the time and the caller's stack on the calling thread.
 * When the message runs, the executor updates per-filter counts in a shared LogFilterStates,
 * checks again whether any filter is enabled, truncates if asked and prints the formatted text.
 * Error, stack-trace and unfiltered method-hierarchy calls add the ERROR filter, which counts as
 * enabled whatever the filter settings. Filter settings, a global logging flag pushed to weakly
 * held Logger objects and an optional audit listener are static state shared by every caller, and
 * the queue can be flushed with a marker task or shut down for good.
 */
package com.lanveto.utilities.java.logtools;

import com.lanveto.utilities.java.logtools.audit.AuditEvent;
import com.lanveto.utilities.java.logtools.audit.AuditEventListener;
import com.lanveto.utilities.java.logtools.audit.LogAuditEventType;
import com.lanveto.utilities.java.logtools.filter.DefaultLogFilter;
import com.lanveto.utilities.java.logtools.filter.LogFilter;
import com.lanveto.utilities.java.logtools.filter.state.LogFilterInfo;
import com.lanveto.utilities.java.logtools.filter.state.LogFilterStates;
import com.lanveto.utilities.java.logtools.output.Logger;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Supplier;

public class Log
{
   /**
    * One worker thread runs the queued messages one after another in submission order, so output
    * keeps the order of the calls, and a marker task that has run proves every earlier message is
    * done.
    */
   private static ExecutorService executor = Executors
      .newSingleThreadScheduledExecutor(new NamedThreadFactory("Log Executor"));

   /**
    * Argument 1 is the epoch-millisecond time, shown as ISO date, 24-hour time and three-digit
    * milliseconds; 2 is the bracketed list of enabled tags, 3 the message and 4 the caller's
    * (File:line), passed empty by the multi-line message kinds.
    */
   private static final String OUTPUT_FORMAT_STRING = "%1$TF %1$TT.%1$TL %2$s %3$s %4$s";

   /**
    * Shared by the calling threads, which read enablement and bump line counts, and the executor
    * thread, which records each processed message's length.
    */
   private static final LogFilterStates logFilterStates = new LogFilterStates();

   /**
    * While null, audit events fall back to plain unfiltered log lines.
    */
   private static AuditEventListener auditListener;

   /*
    * Log writers support
    */
   private static final Set<WeakReference<Logger>> loggers = new HashSet<>();

   /*
    * Log state variables
    */
   private static boolean isEnabled = true;

   /**
    * With no filters the message is never suppressed, because shouldWriteToLog treats a null
    * filter array as writable and the executor has no filter counts to update.
    */
   public static void out(String message)
   {
      executor.submit(new LogMessage(System.currentTimeMillis(), null, message));
   }

   public static void out(String message, LogFilter... filters)
   {
      // Only queue the message if it would be written
      if (shouldWriteToLog(filters))
      {
         // Enablement is checked here only to avoid queuing; it is checked again when the message
         // runs, since a filter may be switched off in between.
         executor.submit(new LogMessage(System.currentTimeMillis(), filters, message));
      }
      else
      {
         // Reached only with a non-empty array, because a null or empty one counts as writable;
         // only the line count is bumped, not the fuller state update with the message length that
         // the executor would make.
         updateLineCountsForFilters(filters);
      }
   }

   /**
    * Outputs a message constructed by concatenating the given message segments using String.valueOf(). If given filter
    * is disabled, message is not constructed.
    * 
    * If an object is null, the string value according to String.valueOf() will be added.
    * 
    * @param filter
    * @param messageSegments
    */
   public static void out(LogFilter filter, Object... messageSegments)
   {
      // ERROR always passes this check, so the concatenation is skipped only for other disabled
      // filters.
      if (isFilterEnabled(filter))
      {
         executor.submit(new LogMessage(System.currentTimeMillis(), new LogFilter[] { filter },
            LogTools.concatSegments(messageSegments)));
      }
      else
      {
         logFilterStates.updateJustLogFilterLineCount(filter.getLogTag());
      }
   }

   /**
    * Produces a message to the filter from the supplier. This allows the expense of constructing the message (e.g. with
    * toJson()) to only be incurred if the filter is enabled. If the filter is disabled, the message isn't constructed.
    * 
    * @param filter
    * @param messageFunction
    */
   public static void out(LogFilter filter, Supplier<String> messageFunction)
   {
      if (isFilterEnabled(filter))
      {
         // The string overload checks enablement a second time; the extra Log frame it adds does
         // not change the reported caller, because getCallingLine skips every frame of this class.
         out(messageFunction.get(), filter);
      }
      else
      {
         logFilterStates.updateJustLogFilterLineCount(filter.getLogTag());
      }
   }

   public static void info(String message, LogFilter... filters)
   {
      // Unlike out, nothing is checked before queuing, so a disabled filter is only found out on
      // the executor, after its full state update with the message length.
      executor.submit(new LogMessage(System.currentTimeMillis(), filters, message));
   }

   public static void info(LogFilter filter, Object... messageSegments)
   {
      // The text is built the same way as LogTools.concatSegments, whether or not the filter is
      // enabled.
      StringBuilder sb = new StringBuilder();
      for (Object segment : messageSegments)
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

      executor.submit(new LogMessage(System.currentTimeMillis(), new LogFilter[] { filter }, sb.toString()));
   }

   /**
    * Produces a message to the filter from the supplier. The message is always constructed.
    * 
    * @param filter
    * @param messageFunction
    */
   public static void info(LogFilter filter, Supplier<String> messageFunction)
   {
      // The supplier always runs first; only the queuing is then conditional, through out.
      out(messageFunction.get(), filter);
   }

   public static void error(String message)
   {
      // With no caller filters the array is just [ERROR], so the message always prints, on
      // standard output since it is a LogMessage.
      executor.submit(new LogMessage(System.currentTimeMillis(), createFilterArrayWithError(null), message));
   }

   public static void error(String message, LogFilter... otherFilters)
   {
      executor.submit(new LogMessage(System.currentTimeMillis(), createFilterArrayWithError(otherFilters), message));
   }

   public static void error(LogFilter logFilter, String message)
   {
      executor.submit(new LogMessage(System.currentTimeMillis(), createFilterArrayWithError(new LogFilter[] { logFilter }), message));
   }

   public static void printStackTrace(Throwable throwable)
   {
      // Stack traces go through StackTraceMessage to standard error, with ERROR forced in so they
      // are never filtered out.
      executor.submit(new StackTraceMessage(System.currentTimeMillis(), createFilterArrayWithError(null), "", throwable));
   }

   public static void printStackTrace(Throwable throwable, LogFilter... filters)
   {
      executor
         .submit(new StackTraceMessage(System.currentTimeMillis(), createFilterArrayWithError(filters), "", throwable));
   }

   public static void printStackTrace(Throwable throwable, String message)
   {
      executor
         .submit(new StackTraceMessage(System.currentTimeMillis(), createFilterArrayWithError(null), message, throwable));
   }

   public static void printStackTrace(Throwable throwable, String message, LogFilter... filters)
   {
      executor.submit(
         new StackTraceMessage(System.currentTimeMillis(), createFilterArrayWithError(filters), message, throwable));
   }

   public static void printStackTrace(LogFilter logFilter, Throwable throwable, String message)
   {
      executor.submit(new StackTraceMessage(System.currentTimeMillis(),
         createFilterArrayWithError(new LogFilter[] { logFilter }), message, throwable));
   }

   public static void printMethodHierarchy(String message)
   {
      // This overload tags the dump with ERROR so it always prints; the filtered overload below
      // adds no ERROR and can be suppressed.
      executor.submit(new MethodHierarchyMessage(createFilterArrayWithError(null), message));
   }

   public static void printMethodHierarchy(String message, LogFilter... filters)
   {
      if (shouldWriteToLog(filters))
      {
         executor.submit(new MethodHierarchyMessage(filters, message));
      }
      else
      {
         updateLineCountsForFilters(filters);
      }
   }

   /**
    * Builds ERROR followed by the caller's filters in their order, dropping any ERROR among them
    * so it appears once and always first. Example: [NET, ERROR, DB] becomes [ERROR, NET, DB]; null
    * or an empty array gives [ERROR].
    */
   private static LogFilter[] createFilterArrayWithError(LogFilter[] otherFilters)
   {
      List<LogFilter> filterList = new LinkedList<>();
      filterList.add(DefaultLogFilter.ERROR);

      if (otherFilters != null && otherFilters.length > 0)
      {
         // Add all filters except DefaultLogFilter.ERROR (we've already added this)
         for (LogFilter f : otherFilters)
         {
            if (f.equals(DefaultLogFilter.ERROR) == false)
            {
               filterList.add(f);
            }
         }
      }

      LogFilter[] filterArray = new LogFilter[filterList.size()];
      return filterList.toArray(filterArray);
   }

   public static boolean isFilterEnabled(LogFilter f)
   {
      // ERROR short-circuits before any state lookup, so disabling or never enabling its tag has
      // no effect on whether it prints.
      return DefaultLogFilter.ERROR.equals(f) || logFilterStates.isLogFilterEnabled(f.getLogTag());
   }

   public static boolean isFilterAutoTruncate(LogFilter f)
   {
      return logFilterStates.shouldLogMessageBeTruncated(f.getLogTag());
   }

   /**
    * The caller must pass a non-null array; the out paths only reach here after shouldWriteToLog
    * returned false, which rules out null.
    */
   private static void updateLineCountsForFilters(LogFilter[] filters)
   {
      for (LogFilter filter : filters)
      {
         logFilterStates.updateJustLogFilterLineCount(filter.getLogTag());
      }
   }

   /*** Filter setup methods ***/
   public static void setFilters(Set<? extends LogFilter> filters)
   {
      // Both branches start by disabling everything, so the given set replaces the previous one
      // rather than adding to it; null entries are skipped.
      if (filters == null)
      {
         System.out.println("Log filters initialized to empty set");

         logFilterStates.disableAllFilters();
      }
      else
      {
         System.out.println("Log filters initialized (" + filters.size() + "): " + filters);

         logFilterStates.disableAllFilters();
         for (LogFilter filter : filters)
         {
            if (filter != null)
            {
               logFilterStates.enableFilter(filter.getLogTag());
            }
         }
      }
   }

   /**
    * Same replacement rule as setFilters, but keyed by raw tag strings, so a tag can be enabled
    * without a LogFilter object.
    */
   public static void setFiltersFromStrings(Set<String> filters)
   {
      if (filters == null)
      {
         System.out.println("Log filters initialized to empty set");

         logFilterStates.disableAllFilters();
      }
      else
      {
         System.out.println("Log filters initialized from strings (" + filters.size() + "): " + filters);

         logFilterStates.disableAllFilters();
         for (String filter : filters)
         {
            if (filter != null)
            {
               logFilterStates.enableFilter(filter);
            }
         }
      }
   }

   /**
    * Adds to the enabled set without disabling others; a null or empty argument returns before the
    * announcement is printed.
    */
   public static void enableFilters(LogFilter... filters)
   {
      if (filters == null || filters.length == 0)
      {
         return;
      }
      else
      {
         System.out.println("Log filters enabled (" + filters.length + ") " + Arrays.asList(filters));
      }

      for (LogFilter filter : filters)
      {
         if (filter != null)
         {
            logFilterStates.enableFilter(filter.getLogTag());
         }
      }
   }

   public static void disableFilters(LogFilter... filters)
   {
      for (LogFilter filter : filters)
      {
         logFilterStates.disableFilter(filter.getLogTag());
      }
   }

   public static void resetFilterCounts(String filter)
   {
      logFilterStates.resetLogFilterCount(filter);
   }

   /*** Public auditEvent methods (event log) ***/
   public static void setAuditEventListener(AuditEventListener listener)
   {
      auditListener = listener;
   }

   public static void auditEvent(String user, String userAccess, LogAuditEventType eventType, String description)
   {
      // The time is taken on the calling thread at the call, not when a listener handles the
      // event.
      long time = System.currentTimeMillis();

      AuditEvent event = new AuditEvent(user, userAccess, eventType, description);
      event.setTime(time);

      if (auditListener != null)
      {
         auditListener.onEvent(event);
      }
      else
      {
         // Without a listener the description goes through out with no filters, so it is always
         // printed.
         out(description);
      }
   }

   public static void auditMultipleEvents(List<AuditEvent> events)
   {
      // Every event in the batch gets the same timestamp, overwriting any time already set on it.
      long time = System.currentTimeMillis();

      for (AuditEvent event : events)
      {
         event.setTime(time);
      }

      if (auditListener != null)
      {
         // The listener receives the whole list in one call, not one call per event.
         auditListener.onMultipleEvents(events);
      }
      else
      {
         for (AuditEvent event : events)
         {
            out(event.getDescription());
         }
      }
   }

   /*** Global log writer support ***/
   public static void registerLogger(Logger logger)
   {
      // The weak reference lets a Logger nobody else holds be garbage-collected; its cleared
      // reference is purged later by forEachLogger or cleanUpOldLoggerReferences.
      synchronized (loggers)
      {
         // Use weak reference so we don't prevent GC of writers
         loggers.add(new WeakReference<>(logger));
      }

      // A new logger is set to the global flag at once, so it matches loggers registered earlier;
      // this call runs outside the lock.
      if (isEnabled)
      {
         logger.enableLogging();
      }
      else
      {
         logger.disableLogging();
      }

      cleanUpOldLoggerReferences();
   }

   protected static void clearLoggers()
   {
      synchronized (loggers)
      {
         loggers.clear();
      }
   }

   /**
    * The flag only governs the registered loggers; none of the message paths in this class read
    * it.
    */
   public static boolean isLoggingEnabled()
   {
      return isEnabled;
   }

   public static void enableLogging()
   {
      isEnabled = true;

      forEachLogger((logger) ->
      {
         // Each logger is guarded on its own so one that throws does not stop the rest; the
         // failure is queued as an ERROR stack trace.
         try
         {
            logger.enableLogging();
         }
         catch (Throwable t)
         {
            printStackTrace(t);
         }
      });
   }

   public static void disableLogging()
   {
      isEnabled = false;

      forEachLogger((logger) ->
      {
         try
         {
            logger.disableLogging();
         }
         catch (Throwable t)
         {
            printStackTrace(t);
         }
      });
   }

   private static void forEachLogger(Consumer<Logger> action)
   {
      // The lock is held for the whole pass, including each action, so registration and clearing
      // from other threads wait until every logger has been handled.
      synchronized (loggers)
      {
         Iterator<WeakReference<Logger>> loggerIterator = loggers.iterator();
         // Removing through the iterator, not the set, lets cleared references be dropped mid-loop
         // without a ConcurrentModificationException.
         while (loggerIterator.hasNext())
         {
            Logger logger = loggerIterator.next().get();

            if (logger != null)
            {
               action.accept(logger);
            }
            else
            {
               // Remove reference to old loggers
               loggerIterator.remove();
            }
         }
      }
   }

   /**
    * Runs after each registration so the set does not keep growing with cleared references when
    * enable or disable is never called.
    */
   private static void cleanUpOldLoggerReferences()
   {
      synchronized (loggers)
      {
         Iterator<WeakReference<Logger>> loggerIterator = loggers.iterator();
         while (loggerIterator.hasNext())
         {
            Logger logger = loggerIterator.next().get();
            if (logger == null)
            {
               // Remove old references to loggers that have been cleaned up
               loggerIterator.remove();
            }
         }
      }
   }

   /*** Inner event classes ***/

   /**
    * Standard log message.
    */
   private static class LogMessage implements Runnable
   {
      private long time;
      private LogFilter[] filters;

      private String message;

      /**
       * Captured in the constructor, on the thread that called Log, because at run time the code
       * is on the executor thread, whose stack holds no sign of the caller.
       */
      private StackTraceElement[] currentStackTrace;

      public LogMessage(long time, LogFilter[] filters, String message)
      {
         this.time = time;
         this.filters = filters;
         this.message = message;

         // Frame 0 is this constructor and frame 1 the Log method that built it, which is why
         // getCallingLine starts at index 2.
         currentStackTrace = new Exception().getStackTrace();
      }

      @Override
      public void run()
      {
         // Counts are updated before the enable check and before truncation, so every processed
         // message is recorded, disabled or not, with its full length (0 for null).
         updateLogFilterStates(filters, message);

         if (shouldWriteToLog(filters))
         {
            // Example: a 1500-character message to an auto-truncating filter prints its first 1000
            // characters plus the 19-character marker, 1019 in all; exactly 1000 characters are
            // left alone.
            if (shouldTruncate(filters) && message != null && message.length() > 1000)
            {
               message = message.substring(0, 1000) + "...(auto-truncated)";
            }

            System.out
               .println(
                  String.format(OUTPUT_FORMAT_STRING, time, getFilterString(filters), message, getCallingLine(currentStackTrace)));
         }
      }
   }

   private static class StackTraceMessage implements Runnable
   {
      private long time;
      private LogFilter[] filters;

      private String message;
      private Throwable throwable;

      private StackTraceElement[] currentStackTrace;

      public StackTraceMessage(long time, LogFilter[] filters, String message, Throwable throwable)
      {
         this.time = time;
         this.filters = filters;
         this.message = message;
         this.throwable = throwable;

         currentStackTrace = new Exception().getStackTrace();
      }

      @Override
      public void run()
      {
         updateLogFilterStates(filters, message);

         if (shouldWriteToLog(filters))
         {
            if (shouldTruncate(filters) && message != null && message.length() > 1000)
            {
               message = message.substring(0, 1000) + "...(auto-truncated)";
            }

            // Last bit error message and then stack trace
            String msg = (LogTools.isNullOrEmpty(message) == false ? message : throwable.getMessage()) + " "
               + getCallingLine(currentStackTrace);
            // A blank or whitespace-only message falls back to the throwable's own message, which
            // prints as null if it has none; the caller's location goes on this first line because
            // the format's last slot is passed empty.
            String fullMessage = msg + System.lineSeparator() + LogTools.printStackTrace(throwable);

            // Standard error, unlike the other message kinds, which print to standard output.
            System.err.println(String.format(OUTPUT_FORMAT_STRING, time, getFilterString(filters), fullMessage, ""));
         }
      }
   }

   private static class MethodHierarchyMessage implements Runnable
   {
      private long time;
      private LogFilter[] filters;

      private String message;

      private StackTraceElement[] currentStackTrace;

      public MethodHierarchyMessage(LogFilter[] filters, String message)
      {
         // Unlike the other message kinds, the time is read here rather than passed in; this still
         // happens on the caller's thread.
         this.time = System.currentTimeMillis();
         this.filters = filters;
         this.message = message;

         currentStackTrace = new Exception().getStackTrace();
      }

      @Override
      public void run()
      {
         updateLogFilterStates(filters, message);

         if (shouldWriteToLog(filters))
         {
            if (shouldTruncate(filters) && message != null && message.length() > 1000)
            {
               message = message.substring(0, 1000) + "...(auto-truncated)";
            }

            String msg = (LogTools.isNullOrEmpty(message) == false ? message : "Method Hierarchy") + " "
               + getCallingLine(currentStackTrace);
            // Lists every captured frame from index 2 on that does not belong to Log, so the whole
            // caller chain is printed, not just the first frame.
            String fullMessage = msg + System.lineSeparator() + getCallingTrace(currentStackTrace);

            System.out.println(String.format(OUTPUT_FORMAT_STRING, time, getFilterString(filters), fullMessage, ""));
         }
      }
   }

   private static class WaitUntilCurrentMessagesWrittenMessage implements Runnable
   {
      /**
       * Counted down once, by the executor thread, when this task reaches the front of the queue.
       */
      private final CountDownLatch latch = new CountDownLatch(1);

      public WaitUntilCurrentMessagesWrittenMessage()
      {

      }

      @Override
      public void run()
      {
         // Because the single worker runs tasks in order, reaching this point means every message
         // submitted earlier has already run.
         latch.countDown();
      }

      public void await()
      {
         try
         {
            latch.await();
         }
         catch (InterruptedException e)
         {
            // On interrupt the wait ends early after printing the exception, so the caller returns
            // with messages possibly still queued.
            e.printStackTrace();
         }
      }
   }

   private static void updateLogFilterStates(LogFilter[] filters, String message)
   {
      if (filters != null)
      {
         for (LogFilter filter : filters)
         {
            // Each filter of a multi-filter message gets the same length recorded; a null message
            // counts as 0 characters.
            logFilterStates.updateLogFilterState(filter.getLogTag(), message == null ? 0 : message.length());
         }
      }
   }

   private static boolean shouldWriteToLog(LogFilter[] filters)
   {
      // No filters means the message is unconditional; otherwise one enabled filter is enough,
      // e.g. [ERROR, NET] always passes because of ERROR.
      if (filters == null || filters.length == 0)
      {
         return true;
      }
      else
      {
         for (LogFilter f : filters)
         {
            if (isFilterEnabled(f))
            {
               return true;
            }
         }

         return false;
      }
   }

   public static boolean shouldTruncate(LogFilter[] filters)
   {
      // No filters means no truncation; otherwise a single auto-truncating filter truncates the
      // message for all its tags.
      if (filters == null || filters.length == 0)
      {
         return false;
      }
      else
      {
         for (LogFilter f : filters)
         {
            if (isFilterAutoTruncate(f))
            {
               return true;
            }
         }

         return false;
      }
   }

   /**
    * Lists only the filters enabled at print time, e.g. [ERROR, NET] with NET disabled gives
    * [ERROR]; with none enabled, or no filters, the slot is an empty string.
    */
   private static String getFilterString(LogFilter[] filters)
   {
      StringBuilder filterString = new StringBuilder();

      if (filters != null && filters.length > 0)
      {
         boolean isEmpty = true;
         for (LogFilter f : filters)
         {
            if (isFilterEnabled(f))
            {
               if (isEmpty)
               {
                  filterString.append("[");
                  isEmpty = false;
               }
               else
               {
                  filterString.append(",");
               }

               filterString.append(f.getLogTag());
            }
         }

         if (isEmpty == false)
         {
            filterString.append("]");
         }
      }

      return filterString.toString();
   }

   /**
    * Returns the first frame from index 2 on whose class is not Log, so calls that pass through
    * several Log methods still report the outside caller. Example: out(filter, supplier) calling
    * out(message, filter) gives [constructor, out, out, caller], and index 3 is picked.
    */
   private static String getCallingLine(StackTraceElement[] stackTrace)
   {
      try // We don't want to die, come hell or high water
      {
         if (stackTrace == null)
         {
            return "";
         }

         // Skip the message constructor and the Log method that created the message
         StackTraceElement e;
         for (int i = 2; i < stackTrace.length; i++)
         {
            e = stackTrace[i];

            // first non-log should be calling description
            if (e.getClassName().equals(Log.class.getCanonicalName()) == false)
            {
               return "(" + e.getFileName() + ":" + e.getLineNumber() + ")";
            }
         }

         return "";
      }
      catch (Exception e)
      {
         // Any failure still lets the message print, with (?) in place of a location.
         return "(?)";
      }
   }

   /**
    * Builds a header line plus one indented at-line for each non-Log frame from index 2, joined
    * with the platform line separator.
    */
   private static String getCallingTrace(StackTraceElement[] stackTrace)
   {
      try // We don't want to die, come hell or high water
      {
         if (stackTrace == null)
         {
            return "";
         }

         String stacktraceString = "Log StackTrace (DEBUG):";

         int stackTraceLength = stackTrace.length;

         // Skip the message constructor and the Log method that created the message
         StackTraceElement e;
         for (int i = 2; i < stackTraceLength; i++)
         {
            e = stackTrace[i];

            // Log messages are excluded from output
            if (e.getClassName().equals(Log.class.getCanonicalName()) == false)
            {
               stacktraceString += System.lineSeparator() + "\tat " + e.toString();
            }
         }

         return stacktraceString;
      }
      catch (Exception e)
      {
         return "<problem getting stacktrace>: " + LogTools.stackTraceToString(e.getStackTrace());
      }
   }

   public static HashSet<String> getEnabledFilters()
   {
      return logFilterStates.getEnabledFilterLogTags();
   }

   /**
    * Shuts the executor down for good: messages already queued still run, but any later submit is
    * rejected. Waits at most 5 seconds and ignores whether the queue finished.
    */
   public static void waitUntilAllMessagesWritten()
   {
      executor.shutdown();
      try
      {
         executor.awaitTermination(5, TimeUnit.SECONDS);
      }
      catch (InterruptedException e)
      {
         e.printStackTrace();
      }
   }

   /**
    * Flushes without shutting down by queuing a marker behind every pending message and blocking
    * until the worker reaches it; messages other threads submit meanwhile may still be pending.
    */
   public static void waitUntilAllQueuedMessagesWrittenWithoutShuttingDown()
   {
      WaitUntilCurrentMessagesWrittenMessage waitMessage = new WaitUntilCurrentMessagesWrittenMessage();
      executor.submit(waitMessage);
      waitMessage.await();
   }

   /**
    * Returns a snapshot of the current log filter states
    * 
    * @return
    */
   public static Set<LogFilterInfo> getLogFilterInfoCopy()
   {
      return logFilterStates.getLogFilterInfoCopy();
   }

   public static void setLineLimit(int lineLimit)
   {
      logFilterStates.setLineLimit(lineLimit);
   }

   public static void setCharacterLimit(int characterLimit)
   {
      logFilterStates.setCharacterLimit(characterLimit);
   }
}
