/*
 * Static registry that keeps one DiagnosticsRunner per log filter and routes fetcher registrations
 * to it. It creates the runner on first use, which starts its timer. It then stores the runner
 * under the filter, so later calls reuse the same schedule.
 */
package com.lanveto.utilities.java.logtools.diag;

import com.lanveto.utilities.java.logtools.filter.LogFilter;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class LogDiag
{
    /**
     * The lookup relies on LogFilter's equals and hashCode. Two equal filters share one runner.
     */
    static Map<LogFilter, DiagnosticsRunner> diagRunners = new HashMap<>();

    public static void addDiagFetcherWithDefaultInterval( LogFilter filter, DiagnosticsFetcher fetcher )
    {
        DiagnosticsRunner runner = getRunnerForFilter( filter );

        runner.addFetcher( fetcher );

        diagRunners.put( filter, runner );
    }

    /**
     * The timing applies to the whole runner, so it also reschedules every fetcher already added
     * for this filter.
     */
    public static void addDiagFetcher( LogFilter filter, DiagnosticsFetcher fetcher, long delay, TimeUnit delayTimeUnit, long period, TimeUnit periodTimeUnit )
    {
        DiagnosticsRunner runner = getRunnerForFilter( filter );

        runner.setTiming( delay, delayTimeUnit, period, periodTimeUnit );

        runner.addFetcher( fetcher );

        diagRunners.put( filter, runner );
    }

    /**
     * A missing runner is created here and its timer starts immediately. The callers then store it
     * with put.
     */
    private static DiagnosticsRunner getRunnerForFilter( LogFilter filter )
    {
        DiagnosticsRunner runner = diagRunners.get( filter );

        if ( runner == null )
        {
            runner = new DiagnosticsRunner( filter );
        }

        return runner;
    }
}
