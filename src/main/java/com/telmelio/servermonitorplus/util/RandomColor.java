/*
 * Returns random colours for a numbered palette.
 */
package com.telmelio.servermonitorplus.util;

import android.graphics.Color;

import java.util.Random;

public class RandomColor {
    /**
     * Each helper refills all 255 slots and returns one random slot, so the result equals a single
     * random colour. nextInt(255) gives 0 to 254.
     */
    private int[] COLOR = new int[255];
    Random random = new Random();

    private int getRandomGreenSeries() {
        for (int i = 0; i < 255; i++) {
            // Green is fixed at 255; red and blue are random.
            COLOR[i] = Color.rgb(random.nextInt(255), 255, random.nextInt(255));
        }
        return COLOR[random.nextInt(255)];
    }

    private int getRandomYellowSeries() {
        for (int i = 0; i < 255; i++) {
            // Blue is fixed at 255; red and green are random.
            COLOR[i] = Color.rgb(random.nextInt(255), random.nextInt(255), 255);
        }
        return COLOR[random.nextInt(255)];
    }

    private int getRandomColors() {
        for (int i = 0; i < 255; i++) {
            // Each channel falls between 128 and 255, which gives light colours.
            COLOR[i] = Color.rgb(255 - random.nextInt(128), 255 - random.nextInt(128), 255 - random.nextInt(128));
        }
        return COLOR[random.nextInt(255)];
    }

    private int getRandomOrange() {
        for (int i = 0; i < 255; i++) {
            COLOR[i] = Color.rgb(255, 255 - random.nextInt(128), 0);
        }
        return COLOR[random.nextInt(255)];

    }

    private int getRandomYellow() {
        for (int i = 0; i < 255; i++) {
            COLOR[i] = Color.rgb(255, 255, random.nextInt(128));
        }
        return COLOR[random.nextInt(255)];
    }

    private int getRandomCyan() {
        for (int i = 0; i < 255; i++) {
            // Red stays below 128; green and blue stay between 201 and 255.
            COLOR[i] = Color.rgb(random.nextInt(128), 255 - random.nextInt(55), 255 - random.nextInt(55));
        }
        return COLOR[random.nextInt(255)];
    }

    /**
     * Values 1 to 5 pick a palette. Any other value falls back to the light mixed colours.
     */
    public int getRandomColor(int i) {
        int backColor;
        if (i == 1) {
            backColor = getRandomYellowSeries();
        } else if (i == 2) {
            backColor = getRandomGreenSeries();
        } else if (i == 3) {
            backColor = getRandomOrange();
        } else if (i == 4) {
            backColor = getRandomCyan();
        } else if (i == 5) {
            backColor = getRandomYellow();
        } else {
            backColor = getRandomColors();
        }
        return backColor;
    }
}
