/*
 * Writes log lines to timestamped files in a folder, starting a new file after a set number of
 * lines and deleting matching logs older than seven days. Callers only enqueue lines. A thread
 * started in the constructor takes them, opens a file on first write and rolls at the limit, and
 * it alone touches the stream and line count. close signals that thread to drain the queue and
 * stop.
 */
package com.lanveto.utilities.java.logtools.output;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class RollingLogFile implements AutoCloseable {

	private final String logTitle;
	private final int lineLimit;
	private final LinkedBlockingQueue<OutputRequest> linesToWrite;
	private FileOutputStream fos;
	private int lineCount;
	private final AtomicBoolean closed;
	private final DateTimeFormatter dtf;
	private final String logPath;


	private static final String LOG_FORMAT = "yyyy_MM_dd_HH_mm_ss";

	
	
	public RollingLogFile(String logTitle, int lineLimit, String logPath) {
		linesToWrite = new LinkedBlockingQueue<OutputRequest>();
		closed = new AtomicBoolean(false);
		lineCount = 0;
		dtf = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");
		this.logTitle = logTitle;
		this.lineLimit = lineLimit;
		this.logPath = logPath;
		
		// writerTask is a field initializer, so it is already set when the constructor body starts
		// the thread here.
		Thread t = new Thread(writerTask, "Rolling Log File - " + logTitle);
		t.start();
	}
	
	public void queueOutput(String line) {
		// The timestamp is taken at enqueue time, not when the line is written.
		linesToWrite.add( new OutputRequest(line, LocalDateTime.now()) );
	}

	private void writeLine(OutputRequest req) {
		// If no file can be opened, the line is dropped; lineCount stays 0, so no roll follows.
		if (makeSureWeHaveAFile())
			write(req);
		
		checkFileLength();	
	}

	
	private boolean makeSureWeHaveAFile() {
		if(fos != null)
			return true;
		createNewFile(System.currentTimeMillis(), true);
		return (fos != null);
	}
	

	private void write(OutputRequest req) {
		String message = formatMessage(req);
		try {
			// getBytes uses the platform default charset.
			fos.write(message.getBytes());
			lineCount++;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Produces the timestamp as yyyy-MM-dd HH:mm:ss.SSS, then ":~~~", the line and a CRLF.
	 */
	protected String formatMessage(OutputRequest req) {
		StringBuilder sb = new StringBuilder();
		sb.append(req.time.format(dtf));
		sb.append(":~~~");
		sb.append(req.line);
		sb.append("\r\n");
		return sb.toString();
	}

	private void checkFileLength() {
		// With a limit of 1000, the 1000th successful write triggers a roll to a new _roll file.
		if(lineCount >= lineLimit) {
			createNewFile(System.currentTimeMillis(), false);
		}
	}

	private void createNewFile(long time, boolean isStart) {
		lineCount = 0;
		closeCurrentFile();
		try {
			fos = new FileOutputStream(logPath + "/" + getFileName(time, isStart));
			// Runs after every open; the new file is fresh, so it survives the seven-day age
			// check.
			deleteOldLogs();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void deleteOldLogs() {
		long oldestTimeAllowed = System.currentTimeMillis() - TimeUnit.MILLISECONDS.convert(7, TimeUnit.DAYS);
		File folder = new File(logPath);
		if(!folder.isDirectory()) return;
		for(File f : folder.listFiles(oldFiles)) {
			if(f.lastModified() < oldestTimeAllowed)
				f.delete();
		}		
	}
	
	private final FilenameFilter oldFiles = new FilenameFilter() {
		@Override
		public boolean accept(File dir, String name) {
			return name.startsWith(logTitle) && name.endsWith(".log");
		}
	};

	private void closeCurrentFile() {
		if(fos != null) {
			try { fos.close(); } catch (IOException e) {}
			// makeSureWeHaveAFile opens a new file when this one cannot be replaced.
			fos = null;
		}
	}

	public String getFileName(long time, boolean isStart) {
		return logTitle + formatLogTime(time) + (isStart ? "_start" : "_roll") + ".log";
	}

	public static String formatLogTime(long time) {
		// A fresh formatter per call, so no instance is shared between threads; the default time
		// zone applies.
		SimpleDateFormat logFormat = new SimpleDateFormat(LOG_FORMAT);
		return logFormat.format(time);
	}

	private final Runnable writerTask = new Runnable() {
		@Override
		public void run() {
			// Exits once closed, after writing the lines queued before; an exception closes it
			// too. An idle thread sees close within a second, and the file is closed on exit.
			while(!closed.get() || !linesToWrite.isEmpty()) {
				try {
					OutputRequest req = linesToWrite.poll(1, TimeUnit.SECONDS);	//null if no line arrived within a second
					if(req != null)
						writeLine(req);
				} catch (Exception e) {
					e.printStackTrace();
					closed.set(true);
				}
			}
			closeCurrentFile();
		}
	};

	/**
	 * Returns at once without waiting for the writer thread, which finishes the queue and closes
	 * the file.
	 */
	@Override public void close() throws Exception {
		closed.set(true);
	}

}
