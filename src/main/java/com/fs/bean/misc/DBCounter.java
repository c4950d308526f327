package com.fs.bean.misc;

import com.fs.dev.version.VersionAdapter;

import java.io.Serializable;

/**
 * A plain mutable int counter with no bounds or locking.
 */
public class DBCounter extends VersionAdapter implements Serializable {
	private int counter = 0;
	
	/**
	 * Constructor
	 */
	public DBCounter() {
	}
	
	/**
	 * Constructor
	 * @param counter number for counting
	 */
	public DBCounter(int counter) {
		setCounter(counter);
	}
	
	/**
	 * Decrease counter by one
	 */
	public void decrease() {
		// It can go below zero. Updates are not atomic, so sharing across threads needs outside
		// synchronization.
		counter--;
	}
	
	public String fetchVersion() {
		return super.fetchVersion() +
			DBCounter.class + "=$Revision: 1.1 $\n";
	}
	
	/**
	 * Get current counter number
	 * @return number current number
	 */
	public int getCounter() {
		return counter;
	}
	
	/**
	 * Increase counter
	 */
	public void increase() {
		counter++;
	}
	
	/**
	 * Set counter number
	 * @param counter New number about to be set as counter number
	 */
	public void setCounter(int counter) {
		this.counter = counter;
	}
	
	public String toString() {
		return super.toString() + 
			"{counter=" + counter + "}";
	}
}
