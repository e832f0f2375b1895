/*
 * Checks that LogDiag runs a registered DiagnosticsFetcher on a timer thread. While the fetcher's
 * filter is enabled, the timer logs the fetcher's title and text between banner lines. The output
 * is captured from System.out, and the fetch counter tells the test when a message has been
 * written.
 */
package com.lanveto.utilities.java.logtools.diag;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanveto.utilities.java.logtools.ConsoleCapture;
import com.lanveto.utilities.java.logtools.Log;
import com.lanveto.utilities.java.logtools.filter.LogFilter;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class LogDiagTest
{
    @Test
    void theFetchersTextIsLoggedOnTheTimerForAnEnabledFilter()
    {
        LogFilter filter = () -> "DIAG_TEST";
        AtomicInteger fetches = new AtomicInteger();
        // The filter stays enabled for the whole capture and is disabled only afterwards, so the
        // timer's messages are written in the meantime.
        Log.enableFilters(filter);

        String logged = ConsoleCapture.out(() ->
        {
            LogDiag.addDiagFetcher(filter, new DiagnosticsFetcher()
            {
                @Override
                public String fetchDiagInformation()
                {
                    fetches.incrementAndGet();
                    return "42 widgets";
                }

                @Override
                public String getTitle()
                {
                    return "Widgets";
                }
            }, 10, TimeUnit.MILLISECONDS, 50, TimeUnit.MILLISECONDS);
            try
            {
                // The timer logs each message before it fetches again.
                ConsoleCapture.waitUntil(() -> fetches.get() >= 2);
            }
            catch (InterruptedException e)
            {
                // The lambda is a Runnable and can't throw InterruptedException, so the interrupt
                // flag is set again for the caller.
                Thread.currentThread().interrupt();
            }
        });
        Log.disableFilters(filter);

        // The timer thread is named after the filter's tag and is a daemon, so it does not keep
        // the JVM alive.
        assertTrue(Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("Periodic DIAG_TEST Logger") && t.isDaemon()));

        // The banner joins "filter" and the tag with no space, and every line ends with "\r\n".
        assertTrue(logged.contains("-------------- Begin Diagnostic Message for filterDIAG_TEST--------------\r\n"
            + "************* begin: Widgets*************\r\n42 widgets\r\n*************   end: Widgets*************\r\n"), logged);
    }
}
