// Stand-in for the Telerik chart (not served by any registry here): keeps what it is given, draws nothing.
package com.telerik.android.common;

import android.graphics.RectF;

import com.telerik.android.common.math.RadRect;

public class Util {
    public static RectF convertToRectF(RadRect rect) {
        return new RectF((float) rect.x, (float) rect.y, (float) (rect.x + rect.width), (float) (rect.y + rect.height));
    }
}
