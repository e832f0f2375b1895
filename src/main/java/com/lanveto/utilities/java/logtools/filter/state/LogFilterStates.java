/*
 * Tracks, per log tag, whether logging is allowed, and counts lines and characters in a concurrent
 * map of LogFilterInfo entries. Callers query isLogFilterEnabled, then report each message through
 * updateLogFilterState, which moves a tag to AUTO_TRUNCATED or AUTO_DISABLED once a nonzero limit
 * is passed. A daemon timer resets all counts at local midnight, which restores automatically
 * restricted tags to ENABLED.
 */
package com.lanveto.utilities.java.logtools.filter.state;

import com.lanveto.utilities.java.logtools.Log;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class LogFilterStates {
	
	private final ConcurrentHashMap<String, LogFilterInfo> logFilterInfos = new ConcurrentHashMap<>();
	private final Timer timer = new Timer("CountResetTimer", true);
	/**
	 * For both limits, zero means unlimited.
	 */
	private int lineLimit;
	private int characterLimit;

	public LogFilterStates() {
		scheduleTaskToResetAllCountsEveryNightAtMidnight();
		lineLimit = 0;
		characterLimit = 0;
	}
	
	private void scheduleTaskToResetAllCountsEveryNightAtMidnight() {
		TimerTask resetTask = new TimerTask() {
			@Override
			public void run() {
				resetAllCounts();
			}
		};
		// Tomorrow's local midnight: a constructor run at 15:00 first resets nine hours later,
		// then every 24 hours.
		LocalDateTime nextMidnight = LocalDateTime.of(LocalDate.now(), LocalTime.MIDNIGHT).plusDays(1);
		Date startTime = Date.from(nextMidnight.atZone(ZoneId.systemDefault()).toInstant());
		long period = Duration.ofHours(24).toMillis();
		timer.scheduleAtFixedRate(resetTask, startTime, period);
	}
	
	/**
	 * AUTO_TRUNCATED still counts as enabled; an unknown tag is registered as DISABLED and so
	 * reports false.
	 */
	public boolean isLogFilterEnabled(String tag) {
		if (tag == null)
			return false;
		ensureLogFilterInfoExists(tag);
		return LogFilterState.ENABLED == logFilterInfos.get(tag).getState()
			|| LogFilterState.AUTO_TRUNCATED == logFilterInfos.get(tag).getState();
	}
	
	public boolean shouldLogMessageBeTruncated(String tag) {
		if (tag == null)
			return false;
		ensureLogFilterInfoExists(tag);
		return LogFilterState.AUTO_TRUNCATED == logFilterInfos.get(tag).getState();
	}
	
	/**
	 * Characters are counted before lines, so one message can trigger truncation and still end
	 * AUTO_DISABLED; the resulting state is returned for the caller to act on.
	 */
	public LogFilterState updateLogFilterState(String tag, int characterLength) {
		if (tag == null)
			return LogFilterState.DISABLED;
		ensureLogFilterInfoExists(tag);
		updateStateFromCharacterLength(tag, characterLength);
		updateStateFromLineCount(tag);
		return logFilterInfos.get(tag).getState();
	}
	
	/**
	 * Adds no characters, so it can disable a tag but never truncate it.
	 */
	public LogFilterState updateJustLogFilterLineCount(String tag) {
		if (tag == null)
			return LogFilterState.DISABLED;
		ensureLogFilterInfoExists(tag);
		updateStateFromLineCount(tag);
		return logFilterInfos.get(tag).getState();
	}
	
	/**
	 * putIfAbsent keeps an entry that another thread created meanwhile, such as an enabled one.
	 */
	private void ensureLogFilterInfoExists(String tag) {
		if (tag == null)
			return;
		LogFilterInfo info = logFilterInfos.get(tag);
		if (info == null) {
			// New entries start DISABLED, so a tag logs only after enableFilter has been called
			// for it.
			info = new LogFilterInfo(tag, LogFilterState.DISABLED);
			logFilterInfos.putIfAbsent(tag, info);
		}
	}
	
	private void updateStateFromCharacterLength(String tag, int characterLength) {
		if (tag == null)
			return;
		LogFilterInfo info = logFilterInfos.get(tag);
		int characterCount = info.incrementCharacterCount(characterLength);
		// Only ENABLED moves to truncation: with a limit of 100, messages of 60 then 50 characters
		// make 110, and the tag becomes AUTO_TRUNCATED.
		if (LogFilterState.ENABLED == info.getState() && characterLimit != 0 && characterLimit < characterCount)
			info.setState(LogFilterState.AUTO_TRUNCATED);
	}
	
	private void updateStateFromLineCount(String tag) {
		if (tag == null)
			return;
		LogFilterInfo info = logFilterInfos.get(tag);
		int count = info.incrementLineCount();
		// Any state but DISABLED can be cut off, including AUTO_TRUNCATED: with a limit of 3, the
		// fourth line makes the count 4. The notice prints only on the first transition.
		if (LogFilterState.DISABLED != info.getState() && lineLimit != 0 && lineLimit < count) {
			if (LogFilterState.AUTO_DISABLED != info.getState())
				Log.out("Log filter [" + tag + "] has been disabled due to reaching the line limit");
			info.setState(LogFilterState.AUTO_DISABLED);
		}
	}
	
	/**
	 * The reset cannot re-enable the tag, since resetCounts only restores automatically set
	 * states.
	 */
	public void disableFilter(String filter) {
		if (filter == null)
			return;
		LogFilterInfo logFilterInfo = logFilterInfos.get(filter);
		if (logFilterInfo != null) {
			logFilterInfo.setState(LogFilterState.DISABLED);
			logFilterInfo.resetCounts();
		}
	}
	
	/**
	 * Registers unseen tags and overrides any automatic restriction without clearing counts.
	 */
	public void enableFilter(String logTag) {
		if (logTag == null)
			return;
		LogFilterInfo logFilterInfo = logFilterInfos.get(logTag);
		if (logFilterInfo != null) {
			logFilterInfo.setState(LogFilterState.ENABLED);
		} else {
			logFilterInfo = new LogFilterInfo(logTag, LogFilterState.ENABLED);
			logFilterInfos.put(logTag, logFilterInfo);
		}
	}
	
	public HashSet<String> getEnabledFilterLogTags() {
		HashSet<String> enabledFilters = new HashSet<String>();
		// AUTO_TRUNCATED tags, though still logging, are left out.
		logFilterInfos.forEach((tag, info) -> {
			if (LogFilterState.ENABLED == info.getState())
				enabledFilters.add(tag);
		});
		return enabledFilters;
	}
	
	public void disableAllFilters() {
		logFilterInfos.forEach((tag, info) -> {
			info.setState(LogFilterState.DISABLED);
		});
	}
	
	public Set<LogFilterInfo> getLogFilterInfoCopy() {
		Set<LogFilterInfo> logFilterInfoCopy = new HashSet<>();
		logFilterInfos.forEach((logTag, info) -> 
			logFilterInfoCopy.add(new LogFilterInfo(info))
		);
		return logFilterInfoCopy;
	}
	
	public void resetLogFilterCount(String filter) {
		if (filter == null)
			return;
		LogFilterInfo filterInfo = logFilterInfos.get(filter);
		if (filterInfo != null)
			filterInfo.resetCounts();
	}
	
	protected void resetAllCounts() {
		logFilterInfos.forEach((logTag, info) -> 
			info.resetCounts()
		);
	}
	
	public void setLineLimit(int lineLimit) {
		this.lineLimit = lineLimit;
	}
	
	public void setCharacterLimit(int characterLimit) {
		this.characterLimit = characterLimit;
	}
}
