/*
 * Returns a random color from a range chosen by getRandomColor: x from 1 to 5 picks a specific
 * helper, and any other value a light mix. Each helper refills the instance's 255-entry COLOR
 * array with fresh colors and returns one entry at random.
 */
package com.telmelio.servermonitor.util;

import android.graphics.Color;

import java.util.Random;

public class RandomColor {

	private int[] COLOR = new int[255];
	 // 使用Random
	Random random = new Random();

	private int getRandomGreenSeries() {
		for (int i = 0; i < 255; i++) {
			COLOR[i] = Color.rgb(random.nextInt(255),255, random.nextInt(255));
		}
		// nextInt(255) yields 0 to 254, which covers every index of the array.
		return COLOR[random.nextInt(255)];
	}
	
	private int getRandomYellowSeries() {
		for (int i = 0; i < 255; i++) {
			COLOR[i] = Color.rgb(random.nextInt(255), random.nextInt(255),
					255);
		}
		return COLOR[random.nextInt(255)];
	}
	private int getRandomColors() {
		for (int i = 0; i < 255; i++) {
			// 255 minus 0 to 127 keeps each channel in 128 to 255, giving light colors.
			COLOR[i] = Color.rgb(255 - random.nextInt(128),
					255 - random.nextInt(128), 255 - random.nextInt(128));
		}
		return COLOR[random.nextInt(255)];
	}

	private int getRandomOrange() {
		for (int i = 0; i < 255; i++) {
			COLOR[i] = Color.rgb(255, 255 - random.nextInt(128),0);
		}
		return COLOR[random.nextInt(255)];
	}

	private int getRandomYellow() {
		for (int i = 0; i < 255; i++) {
			COLOR[i] = Color.rgb(255, 255,
					random.nextInt(128));
		}
		return COLOR[random.nextInt(255)];
	}
	private int getRandomCyan() {
	    for(int i=0;i<255;i++)
	    {
	      // Red is 0 to 127; green and blue are 255 minus 0 to 54, so 201 to 255.
	      COLOR[i]=Color.rgb(random.nextInt(128),//R
	    		  255-random.nextInt(55),//G
	    		  255-random.nextInt(55));//B
	    }

	    return COLOR[random.nextInt(255)];
	  }

	public	int getRandomColor(int x) {
		int color;
		if (x == 1) {
			color =getRandomYellowSeries();
		} else if (x == 2) {
			color =getRandomGreenSeries();
		} else if (x == 3) {
			color =
					getRandomOrange();
		} else if (x == 4) {
			color =getRandomCyan();
		} else if (x == 5) {
			color =getRandomYellow();
		} else {
			color =getRandomColors();
		}
		return color;
	}
}
