/*
 * Holds a count together with a time value as a simple mutable pair; the constructor fills both
 * fields through their setters.
 */
package com.telmelio.servermonitor.activity;

public class CountResultforStatus {
	private int count;
	private double timeLog;
	public CountResultforStatus(int count, double timeLog) {
		super();
		this.setCount(count);
		this.setTimeLog(timeLog);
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
