/*
 * Pairs a timestamp with a value that setResult compresses onto a stepped scale, so readings
 * spanning several orders of magnitude fit one chart axis.
 */
package com.telmelio.servermonitorplus.fragment;

import java.util.Calendar;

public class TimeResult {

  private Calendar time;
  private double result;
  private double Maxresult;
  
  public TimeResult(Calendar calendar, double result){
    this.setTime(calendar);
    this.setResult(result);
  }

public double getResult() {
		return result;
}

public void setResult(double result) {
	
	// Each decade above 100 adds about 100 units: 500 becomes 150 and 5000 becomes 250. Just above
	// each boundary the value jumps: 100 stays 100, but 100.1 becomes 110.01.
	if(result<=100)
		this.result = result;
	else if(result>100 && result <=1000)
		this.result = 100+ result/10.0;
	else if(result>1000 && result<=10000)
		this.result = 200+ result/100.0;
	else if(result>10000 && result<=100000)
		this.result = 300 + result/1000.0;
	else if(result>100000 && result<=1000000)
		this.result = 400 + result/10000.0;
	else
		this.result = 500+ result/100000.0;
	
}

public Calendar getTime() {
	return time;
}

public void setTime(Calendar time) {
	this.time = time;
}
  
}
