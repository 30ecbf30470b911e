/*
 * Mutable holder that pairs an integer count with a double time value; the constructor stores both
 * through the setters.
 */
package com.telmelio.servermonitorplus.activity;

public class CountResultforStatus {

	private int count;
	private double timeLog;

	public CountResultforStatus(int count, double timeLog) {
		setCount(count);
		setTimeLog(timeLog);
	}

	public double getTimeLog() {
		return timeLog;
	}

	public void setTimeLog(double timeLog) {
		this.timeLog = timeLog;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
