package com.lanveto.utilities.java.logtools.output;

import com.lanveto.utilities.java.logtools.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Every print, println, write, append and format call only enqueues; one daemon thread writes
 * them in order to the current file and rolls it, so callers never touch the file.
 */
public class RollingPrintStream extends PrintStream implements Logger {
    	
	private static final String ROLL_SUFFIX="_roll";
	private static final String START_SUFFIX = "_start";
	private static final String LOG_WRITER_THREAD_NAME = "Log Writer/Roller"; 
	
	private PrintStream currentPrintStream;
	private File currentLogFile;
	private final String logBase;
	private final String logPrefix;
	private final LogBlockingQueue logQueue;
	private long characterCount = 0;
	private long sessionStartTime;
	
	/*
	 * Variables to configure rolling and cleanup
	 */
	private static long maxBytesPerSession = 100*1000*1000; //caution, do not allow maxBytesPerSession to exceed maxBytesTotal-maxFileSize
	/**
	 * The kept log total can exceed this. For example, with the defaults it can reach 474 MB plus
	 * one more file of up to 25 MB.
	 */
	private static long maxBytesTotal = 500*1000*1000; //caution, do not allow maxBytesTotal to be less than maxFileSize
	private static final long maxFileSize = 25*1000*1000;//25MB approx
	
	/**
	 * Demo that redirects System.out and System.err into rolling files under ./logs and prints
	 * without end.
	 */
	public static void main(String[] args) throws InterruptedException {
		String logDir = System.getProperty("user.dir") + File.separator + "logs";
		File f = new File(logDir);
		f.mkdirs();
		
		RollingPrintStream printStream = null;
		try {
			printStream = new RollingPrintStream(logDir, "testing");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
		if(printStream != null) {
			System.setOut(printStream);
			System.setErr(printStream);
		}
	
		long i = 0;
		while(i < 100000000000000L) {
			System.out.println("Testing again: "+i);
			Thread.sleep(1);
			i++;
		}
		Thread.sleep(10000000);
	}
	
	/**
	 * A distinct String instance compared by identity, so a caller printing the text "NEWLINE" is
	 * written as text, not treated as a line break.
	 */
	private final Object NEWLINE = new String("NEWLINE");//enqueue a newline
	
	
	private static class ThrowAwayInitialOutputStream extends OutputStream {

		/*
		 * This method does nothing to prevent unnecessary storage of initial output
		 */
		@Override
		public void write(int b) throws IOException {
			// do nothing to prevent unnecessary storage of initial output				
		}
		
	}
	
	public RollingPrintStream(final String logBase, final String logPrefix) throws FileNotFoundException {
		
		// PrintStream needs a non-null stream. Output never reaches it because the print and write
		// methods here are overridden.
		super(new ThrowAwayInitialOutputStream(), true);

		this.sessionStartTime = System.currentTimeMillis();
		this.logBase = logBase;
		this.logPrefix = logPrefix;
		
		logQueue = new LogBlockingQueue();
		
		Thread queuePoller = new Thread(logItemConsumer);
		queuePoller.setName(LOG_WRITER_THREAD_NAME);
		queuePoller.setDaemon(true);//allow VM to shutdown when all other user (non-daemon) threads terminate, this thread just keeps going...
		queuePoller.start();
		
		setupLoggingEnablement();
		// When logging starts disabled, no file is created until enableLogging is called.
		if(isEnabled.get()) 
			rollLog(true);
	}

	private AtomicBoolean isEnabled; 
	private void setupLoggingEnablement() {
		isEnabled = new AtomicBoolean(Log.isLoggingEnabled());
		// Registration hands this instance to Log.
		Log.registerLogger(this);
	}
	
	
	/*
	 * This runnable is started on construction of this RollingPrintStream to handle the writes to the file from all threads 
	 * consuming how ever much they want and doing their work in the background.
	 */
	private final Runnable logItemConsumer = new Runnable() {
		public void run() {
			while(true) {
				try{
					Object o = take();//blocks until available
					// Items taken while disabled are dropped, not held for later.
					if(isEnabled.get()) { 
						doPrint(o);
						rollIfNeeded(false);
					}
				} catch(InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};
	/**
	 * Rolls to a new log file when there is no current file, the current file is full, or a roll is forced.
	 */
	void rollIfNeeded(boolean force) {
		// characterCount counts characters or bytes, not encoded bytes. The check runs after each
		// item, so a file can exceed maxFileSize by one item's length.
		if (currentLogFile == null || characterCount > maxFileSize || force) {
			rollLog(false);
		}
		
	}
	
	private static String generateLogFileName(final String logBase, final String logPrefix, boolean isStart) {
		// The name has one-second resolution. A second roll in the same second with the same
		// suffix reuses the name, and FileOutputStream truncates that file.
		SimpleDateFormat format = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
		String logName =  format.format(new Date());
		return logBase + File.separator + logPrefix+"_"+logName+(isStart ? START_SUFFIX : ROLL_SUFFIX)+".log";
	}
	
	private void rollLog(boolean isStart) {
		try { 
			// The new file is opened first, so when it cannot be opened the current file stays in
			// use and is not left closed.
			File newLogFile = new File(generateLogFileName(logBase, logPrefix, isStart));
			PrintStream newPrintStream = new PrintStream(new FileOutputStream(newLogFile),true);
			if (currentPrintStream != null) {
				currentPrintStream.close();
			}
			currentLogFile = newLogFile;
			currentPrintStream = newPrintStream;
			characterCount = 0;
			// Runs after the new file exists, so it is the newest file and is included in the
			// cleanup.
			deleteOldLogs();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	private File[] getSortedLogFiles() {
		File folder = new File(logBase);
		if (folder.isDirectory()) {
		    File[] files = getExistingLogFiles(folder);
			sortFilesMostRecentFirst(files);
			return files;
		}
		return new File[0];
	}

	private File[] getExistingLogFiles(File folder) {
		
		File[] files = folder.listFiles( new FilenameFilter() { 
	        public boolean accept( File f, String s ) {
	            // Any name that starts with logPrefix matches, including files of a longer prefix
	            // that begins with this one.
	            return s.startsWith( logPrefix ) && s.endsWith(".log");
	        }
    	});
		
		return files;
	}

	private void sortFilesMostRecentFirst(File[] files) {
		
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File f1, File f2) {
				// Sorts in descending order of lastModified, so the newest file comes first.
				return Long.valueOf(f2.lastModified()).compareTo(f1.lastModified());
			}
		});
	}
	
	/*
	 * 
	 * The most recent log files are kept and all that are not the current session are limited to maxBytesTotal.
	 * For all of these, only logs starting with logPrefix and ending with ".log" are checked for deletion.
	 * Files of the current session are limited by maxBytesPerSession, except start files which are kept.
	 * 
	 */
	private void deleteOldLogs() {
		File[] files = getSortedLogFiles();
		long bytesSoFar = 0;
		boolean currentSession = true;
		for(File f : files) { 
			if(currentSession) {
				// Files are newest first, so once a file older than the session start is seen, no
				// later file counts as this session.
				if(f.lastModified() < sessionStartTime) { 
					currentSession = false;
				} else {
					if(shouldDeleteForCurentSession(bytesSoFar, f.getName())) {
						f.delete();
						// A deleted file adds nothing to bytesSoFar.
						continue;
					}
				}
			}
			// The check is made before adding f, so the kept total stays below maxBytesTotal. With
			// the defaults, 475,000,000 minus one byte plus 25,000,000 stays under 500,000,000.
			if(bytesSoFar > maxBytesTotal - maxFileSize) {
				f.delete();//out of space, always delete
			} else {
				bytesSoFar += f.length();
			}
		}
	}
	/**
	 * Whether a file of the current session should be deleted, given the bytes already kept.
	 */
	public static boolean shouldDeleteForCurentSession(long bytesSoFar, String filename) {
		// With the defaults, 100,000,000 - 2*25,000,000 = 50,000,000 bytes may be kept before
		// newer-session roll files go.
		return bytesSoFar > maxBytesPerSession - 2*maxFileSize && !filename.contains(START_SUFFIX);// start files are always kept
	}

	/**
	 * Return next object on the blocking queue. This will block until an object is available.
	 * 
	 * @throws InterruptedException
	 */
	public Object take() throws InterruptedException {
		
		return logQueue.take();
	}
	
	
	
	///////////////////////////////////////////////////////////////////////////////////////
	//
	//Functions relegated to the queue (add to LogBlockingQueue, consume from printer thread)
	//
	///////////////////////////////////////////////////////////////////////////////////////
	
	// No file is open while logging has been disabled since construction.
	@Override
	public void flush() {
		if (currentPrintStream != null)
			currentPrintStream.flush();
	}

	@Override
	public void close() {
		if (currentPrintStream != null)
			currentPrintStream.close();
	}

	@Override
	public boolean checkError() {
		return currentPrintStream != null && currentPrintStream.checkError();
	}
	
	@Override
	public void write(int b) {
		logQueue.add(new Integer(b));
	}
	
	@Override
	public void write(byte[] b, int off, int len) {
		if ((off < 0) || (off > b.length) || (len < 0) ||
	            ((off + len) > b.length) || ((off + len) < 0)) {
			throw new IndexOutOfBoundsException();
		} else if (len == 0) {
			return;
		}
		for(int i=0; i< len; i++) {
			// Each byte becomes its own queue item and adds one to characterCount.
			write(b[off+i]);
		}
	}

	@Override
	public void print(boolean b) {
		logQueue.add(b);		
	}

	@Override
	public void print(char c) {
		logQueue.add(c);		
	}
	
	@Override
	public void print(int i) {
		logQueue.add(String.valueOf(i));
	}
	
	@Override
	public void print(long l) {
		logQueue.add(l);
	}
	
	@Override
	public void print(float f) {
		logQueue.add(f);
	}
	
	@Override
	public void print(double d) {
		logQueue.add(d);
	}

	@Override
	public void print(char[] s) {
		logQueue.add(String.valueOf(s));
	}

	@Override
	public void print(String s) {
		logQueue.add(s);
	}

	@Override
	public void print(Object obj) {
		logQueue.add(obj);
	}

	@Override
	public void println() {
		logQueue.add(NEWLINE);
	}


	@Override
	public void println(boolean x) {
		logQueue.add(x);
		logQueue.add(NEWLINE);
	}

	@Override
	public void println(char x) {
		logQueue.add(x);
		logQueue.add(NEWLINE);
	}

	@Override
	public void println(int x) {
		logQueue.add(String.valueOf(x));
		logQueue.add(NEWLINE);
	}

	@Override
	public void println(long x) {
		logQueue.add(x);
		logQueue.add(NEWLINE);
	}

	@Override
	public void println(float x) {
		logQueue.add(x);
		logQueue.add(NEWLINE);
	}

	@Override
	public void println(double x) {
		logQueue.add(x);
		logQueue.add(NEWLINE);
	}

	@Override
	public void println(char[] x) {
		logQueue.add(String.valueOf(x));
		logQueue.add(NEWLINE);
	}

	@Override
	public void println(String x) {
		logQueue.add(x);
		logQueue.add(NEWLINE);
	}

	@Override
	public void println(Object x) {
		logQueue.add(x);
		logQueue.add(NEWLINE);
	}

	@Override
	public PrintStream printf(String format, Object... args) {
		String formattedString = String.format(format, args);
		logQueue.add(formattedString);
		return this;
	}

	@Override
	public PrintStream printf(Locale l, String format, Object... args) {
		String formattedString = String.format(l, format, args);
		logQueue.add(formattedString);
		return this;
	}

	@Override
	public PrintStream format(String format, Object... args) {
		String formattedString = String.format(format, args);
		logQueue.add(formattedString);
		return this;
	}

	@Override
	public PrintStream format(Locale l, String format, Object... args) {
		String formattedString = String.format(l, format, args);
		logQueue.add(formattedString);
		return this;
	}

	@Override
	public PrintStream append(CharSequence csq) {
		logQueue.add(csq.toString());
		return this;
	}

	@Override
	public PrintStream append(CharSequence csq, int start, int end) {
		return append((csq == null ? "null" : csq).subSequence(start, end));
	}

	@Override
	public PrintStream append(char c) {
		logQueue.add(c);		
		return this;
	}

	///////////////////////////////////////////////////////////////////////////////////////
	//
	//Functions relegated to the queue (add above, consume from printer thread, here)
	//
	///////////////////////////////////////////////////////////////////////////////////////
	
	public void doPrint(Object c) {
		if(c == NEWLINE) {
			currentPrintStream.println();
		} else if (c instanceof Integer) {
			characterCount++;
			currentPrintStream.write(((Integer)c).intValue());
		} else {
			String s = String.valueOf(c);
			characterCount += s.length();
			currentPrintStream.print(s);
		}
	}
	
	@Override
	public void enableLogging() {
		if(!isEnabled.get()) { 
			// The roll happens before the flag is set, so the writer thread never prints to the
			// stream closed by disableLogging.
			rollLog(true);
			isEnabled.getAndSet(true);
		}
	}

	@Override
	public void disableLogging() {
		if(isEnabled.getAndSet(false)) { 
			// A null file makes the next rollIfNeeded roll.
			currentLogFile = null;
			if(currentPrintStream != null) {
				currentPrintStream.close();
			}
		}
	}
	
	protected File getCurrentFile() {
		return currentLogFile;
	}
	
	public static void setMaxBytesPerSession_MB(long maxBytesPerSession_MB) {
		// One MB here is 1,000,000 bytes, so 200 gives 200,000,000. The caution on the field is
		// not enforced.
		RollingPrintStream.maxBytesPerSession = maxBytesPerSession_MB*1000*1000;
	}

	public static void setMaxBytesTotal_MB(long maxBytesTotal_MB) {
		RollingPrintStream.maxBytesTotal = maxBytesTotal_MB*1000*1000;
	}

}
