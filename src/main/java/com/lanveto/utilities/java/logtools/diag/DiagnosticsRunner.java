/*
 * Periodically writes a diagnostic report for one log filter, gathered from registered
 * DiagnosticsFetcher sections. The constructor and setTiming each install a new daemon Timer whose
 * task calls logDiagnostics. That method emits only while the filter is enabled and at least one
 * fetcher exists. The fetcher set is shared between callers of addFetcher and the timer thread.
 */
package com.lanveto.utilities.java.logtools.diag;

import com.lanveto.utilities.java.logtools.Log;
import com.lanveto.utilities.java.logtools.filter.LogFilter;

import java.util.Objects;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class DiagnosticsRunner
{
    /**
     * Defaults: the first report comes 5 minutes after scheduling, then one every 2 hours.
     */
    public static final long DEFAULT_DELAY = 5;
    public static final TimeUnit DEFAULT_DELAY_UNIT = TimeUnit.MINUTES;

    public static final long DEFAULT_PERIOD = 2;
    public static final TimeUnit DEFAULT_PERIOD_UNIT = TimeUnit.HOURS;

    private long delay;
    private TimeUnit delayTimeUnit;

    private long period;
    private TimeUnit periodTimeUnit;

    private LogFilter filter;

    private Set<DiagnosticsFetcher> fetchers;

    private Timer periodicLogger;

    public DiagnosticsRunner(LogFilter filter)
    {
        this( filter, DEFAULT_DELAY, DEFAULT_DELAY_UNIT, DEFAULT_PERIOD, DEFAULT_PERIOD_UNIT );
    }

    /**
     * Scheduling starts right here, so the filter must be non-null, since its tag names the timer
     * thread. The delay must not be negative, and the period must be positive, or Timer.schedule
     * throws.
     */
    public DiagnosticsRunner( LogFilter filter, long delay, TimeUnit delayTimeUnit, long period, TimeUnit periodTimeUnit )
    {
        this.filter = filter;

        this.delay = delay;
        this.delayTimeUnit = delayTimeUnit;
        this.period = period;
        this.periodTimeUnit = periodTimeUnit;

        // A concurrent set, so a fetcher can be added while the timer thread iterates it.
        this.fetchers = ConcurrentHashMap.newKeySet();

        scheduleLogTask();
    }

    /**
     * Rescheduling happens only on an actual change. Otherwise, repeated calls would keep
     * restarting the initial delay and postpone the next report.
     */
    public void setTiming( long delay, TimeUnit delayTimeUnit, long period, TimeUnit periodTimeUnit )
    {
        if ( changeInTimeRequested( delay, delayTimeUnit, period, periodTimeUnit ) )
        {
            this.delay = delay;
            this.delayTimeUnit = delayTimeUnit;
            this.period = period;
            this.periodTimeUnit = periodTimeUnit;
            scheduleLogTask();
        }
    }

    private boolean changeInTimeRequested( long delay, TimeUnit delayTimeUnit, long period, TimeUnit periodTimeUnit )
    {
        // The long arguments are boxed for Objects.equals, which compares their values.
        return ( !Objects.equals( delay, this.delay ) ||
                 !Objects.equals( delayTimeUnit, this.delayTimeUnit ) ||
                 !Objects.equals( period, this.period ) ||
                 !Objects.equals( periodTimeUnit, this.periodTimeUnit ) );
    }

    /**
     * Protected and called from the timer thread. The filter check runs on every tick, so enabling
     * or disabling the filter takes effect without rescheduling.
     */
    protected void logDiagnostics()
    {
        if ( !Log.isFilterEnabled( filter ) || fetchers == null || fetchers.isEmpty() )
        {
            return;
        }

        String message = generateDiagnosticMessage();
        Log.out( message );
    }

    /**
     * Each fetcher becomes a section framed by begin and end lines carrying its title. Every line
     * ends with CRLF.
     */
    private String generateDiagnosticMessage()
    {
        StringBuilder sb = new StringBuilder();

        sb.append( "Diagnostic Message: \r\n" );
        sb.append( "-------------- Begin Diagnostic Message for filter" ).append( filter.getLogTag() ).append( "--------------" ).append( "\r\n" );

        // The set gives no fixed order, so the order of the sections can vary between messages.
        for ( DiagnosticsFetcher fetcher : fetchers )
        {
            sb.append( "************* begin: " ).append( fetcher.getTitle() ).append( "*************" ).append( "\r\n" );
            sb.append( fetcher.fetchDiagInformation() );
            sb.append( "\r\n" );
            sb.append( "*************   end: " ).append( fetcher.getTitle() ).append( "*************" ).append( "\r\n" );
        }

        sb.append( "---------------- End Diagnostic Message for " ).append( filter.getLogTag() ).append( "--------------" ).append( "\r\n" );

        return sb.toString();
    }

    private void scheduleLogTask()
    {
        if ( periodicLogger != null )
        {
            // Cancelling drops the old timer's pending task and ends its thread, so only one
            // schedule runs per runner.
            periodicLogger.cancel();
        }
        // A daemon timer, so it does not keep the JVM alive.
        periodicLogger = new Timer( "Periodic " + filter.getLogTag() + " Logger", true );
        periodicLogger.purge();
        // This is a fixed-delay schedule. With the defaults, the delay is 300000 ms and the period
        // is 7200000 ms.
        periodicLogger.schedule( getTask(), delayTimeUnit.toMillis( delay ), periodTimeUnit.toMillis( period ) );
    }

    public void addFetcher( DiagnosticsFetcher fetcher )
    {
        fetchers.add( fetcher );
    }

    /**
     * A new TimerTask is built on each scheduling, because a TimerTask that was already scheduled
     * cannot be scheduled again.
     */
    private TimerTask getTask()
    {
        TimerTask task = new TimerTask()
        {
            @Override
            public void run()
            {
                logDiagnostics();
            }
        };

        return task;
    }

}
