/*
 * Pairs a calendar time with a status result that setResult compresses onto a piecewise scale,
 * where each tenfold band above 100 adds 100 to the base.
 */
package com.telmelio.servermonitorplus.activity;

import java.util.Calendar;

public class TimeResultforStatus {

	public TimeResultforStatus(Calendar time, double result) {
		super();
		setTime(time);
		setResult(result);
	}

	public double getResult() {
		return result;
	}

	/**
	 * Example: 250 becomes 100 + 25 = 125 and 5000 becomes 200 + 50 = 250; above 1000000 the value
	 * continues as 500 plus value / 100000, with no upper bound.
	 */
	public void setResult(double value) {
		if (value <= 100) {
			this.result = value;
		} else if (value > 100 && value <= 1000) {
			this.result = 100.0 + (value / 10);
		} else if (value > 1000 && value <= 10000) {
			this.result = 200.0 + (value / 100);
		} else if (value > 10000 && value <= 100000) {
			this.result = 300.0 + (value / 1000);
		} else if (value > 100000 && value <= 1000000) {
			this.result = 400.0 + (value / 10000);
		} else {
			this.result = 500.0 + (value / 100000);
		}
	}

	public Calendar getTime() {
		return time;
	}

	public void setTime(Calendar value) {
		this.time = value;
	}

	private double result;
	private Calendar time;

}
