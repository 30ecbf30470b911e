/*
 * Pairs a Calendar time with a result value compressed onto a banded scale.
 */
package com.telmelio.servermonitor.fragment;

import java.util.Calendar;

public class TimeResult {

	private double Maxresult;
	
	// result times
	private double result;
	public double getResult()
	{
		return result;
	}
	/**
	 * Example: 250 becomes 25 + 100 = 125, and 5000 becomes 50 + 200 = 250. Values at or below
	 * 100, including negatives, pass unchanged.
	 */
	public void setResult(double value)
	{
		//0-100 1:1
		if(value <= 100)
			result = value;
		//100-1000 10:1
		else if(value > 100 && value <= 1000)
			result = value/10 + 100;
		//1000-10000 100:1
		else if(value > 1000 && value <= 10000)
			result = value/100 + 200;
		else if(value > 10000 && value <= 100000)
			result = value/1000 + 300;
		else if(value > 100000 && value <= 1000000)
			result = value/10000 + 400;
		else
			result = value/100000 + 500;

	}
	
	// time
	private Calendar time;
	
	public Calendar getTime()
	{
		return time;
	}
	public void setTime(Calendar value)
	{
		time = value;
	}
	
	public TimeResult(Calendar t, double r)
	{
		setTime(t);
		setResult(r);
	}
}
