/*
 * Unbounded FIFO of pending write operations: add never stores null and puts the string "null" in
 * its place, and take blocks until an element is available.
 */
package com.lanveto.utilities.java.logtools.output;

import java.util.concurrent.LinkedBlockingQueue;

class LogBlockingQueue {
	
	private final LinkedBlockingQueue<Object> writeOperations;
	
	public LogBlockingQueue() {
		writeOperations = new LinkedBlockingQueue<Object>();
	}
	
	public boolean add(Object obj) {
		if (obj != null) {
			return writeOperations.add(obj);
		}
		// The queue does not accept null elements
		return writeOperations.add("null");
	}
	
	public Object take() throws InterruptedException {
		return  writeOperations.take();
	}
}
