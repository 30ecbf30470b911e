/*
 * Draws each bar of a Telerik bar series in a colour taken in turn from a supplied array, with
 * rounded corners when the series asks for them. renderPointCore fills the bar's layout slot and
 * then strokes its outline in the same colour, reading the stroke width and rounding settings from
 * the series.
 */
package com.telmelio.servermonitorplus.activity;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.telerik.android.common.Util;
import com.telerik.android.common.math.RadRect;
import com.telerik.widget.chart.engine.dataPoints.DataPoint;
import com.telerik.widget.chart.visualization.cartesianChart.series.categorical.BarSeries;
import com.telerik.widget.chart.visualization.cartesianChart.series.pointrenderers.BarPointRenderer;

public class CustomBarRenderer extends BarPointRenderer {

	/**
	 * Palette cycled by point index; it must be non-empty, or the modulo in renderPointCore
	 * divides by zero.
	 */
	int[] colors;
	
	    public CustomBarRenderer(BarSeries series, int[] colors) {
	        super(series);
	        this.colors = colors;
	    }

	    @Override
	    protected void renderPointCore(Canvas canvas, DataPoint point) {

	        RadRect slot = point.getLayoutSlot ();
	        // Bars with no height or no width are skipped entirely.
	        if(slot.getHeight() == 0 || slot.getWidth() == 0){
	            return;
	        }

	        BarSeries series = (BarSeries)this.getSeries();
	        // With 3 colours, point 4 uses colour 1, because 4 % 3 is 1.
	        int colorIndex = point.collectionIndex() % this.colors.length;
	        
	        Paint borderPaint = new Paint();
	        borderPaint.setStyle(Paint.Style.STROKE);
	        borderPaint.setColor(this.colors[colorIndex]);

	        Paint fillPaint = new Paint();
	        fillPaint.setColor(this.colors[colorIndex]);

	        float thickness = this.getSeries().getStrokeWidth();
	        borderPaint.setStrokeWidth(thickness);
	        RectF placement = Util.convertToRectF(slot);
	        // Moving each edge in by half the stroke keeps the outline inside the slot; a stroke
	        // of 4 moves every edge in by 2.
	        placement.left += thickness/2;
	        placement.right -= thickness/2;
	        placement.top += thickness/2;
	        placement.bottom -= thickness/2;
	        
	        float radius = series.getRoundBarsRadius();
	        if (series.getAreBarsRounded()){
	        	// The fill is drawn before the border so that the stroke lies on top.
	        	canvas.drawRoundRect(placement, radius, radius, fillPaint);
	        	canvas.drawRoundRect(placement, radius, radius, borderPaint);
	        }
	        else{
	        	canvas.drawRect(placement, fillPaint);
		        canvas.drawRect(placement, borderPaint);
	        }
	    }
	
}
