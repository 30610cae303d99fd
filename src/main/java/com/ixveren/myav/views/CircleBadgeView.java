package com.ixveren.myav.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.View;

/**
 * Simple class to draw a solid circle or optional ring for a background, with further optional
 * icon graphic and/or text in the centre and optional text around the circle
 */
public class CircleBadgeView extends View {
    int center;
    int radius;
    String text;
    String pathText;
    private int diameter;
    private Path textPath;
    private Paint fillPaint;
    private Paint textPaint = null;

    private Paint ringPaint = null;//have ring paint to print circle for background and paint to fill (contain) it
    private Paint pathPaint;

    private Bitmap icon = null;
    int strokeWidth;
    int textBaseline;
    private int pathOffset = 0;

    /**
     * The circle is centred at (xy, xy). A strokeWidth of 0 gives a solid disc; otherwise a ring
     * is drawn, with a filled disc behind it when strokeColour differs from fillColour. textColour
     * is used for both text paints.
     */
    public CircleBadgeView(Context context, int xy, int alpha, int fillColour, int strokeColour, int radius, int strokeWidth, String text, int textColour, Typeface typeface, Bitmap icon, String pathText, double offset) {
        super(context);
        //access to variables
        this.center = xy;
        this.textBaseline = xy;
        this.radius = radius;
        this.strokeWidth = strokeWidth;
        this.text = text;
        this.pathText = pathText;
        diameter = this.radius * 2;
        if (icon != null) {
            this.icon = icon;
        }
        if (pathText != null) {
            pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            pathPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            pathPaint.setColor(textColour);
            // The path text height is 0.94 of strokeWidth, tying its size to the ring width.
            pathPaint.setTextSize((float) (strokeWidth * 0.94));
            pathPaint.setTypeface(typeface);
            textPath = new Path();
            float radius2 = (float) (this.radius * 0.96);
            int circumference = (int) (diameter * Math.PI);
            // offset is a fraction of the circumference. Radius 50 gives 314 px, so an offset of
            // 0.25 starts the text 78 px along the path.
            pathOffset = (int) (circumference * offset); //add delta to starting position on circle
            float coord = (float) (this.radius * 1.11);
            textPath.addCircle(coord, coord, radius2, Path.Direction.CW);
        }
        //set color - FILL will fill circle with draw colour (FILL_AND_STROKE would give colour fill and outline of spinner colour)
        fillPaint = new Paint();
        if (strokeWidth == 0) {
            fillPaint.setStyle(Paint.Style.FILL);
        }
        else {
            fillPaint.setStyle(Paint.Style.STROKE);
            fillPaint.setStrokeWidth(strokeWidth);
            if (fillColour != strokeColour) {
                //add second circle for ring
                ringPaint = new Paint();
                ringPaint.setAntiAlias(true);
                ringPaint.setColor(strokeColour);
                ringPaint.setAlpha(alpha);
            }
        }
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(fillColour);
        // setColor also sets alpha, so setAlpha must come after it to take effect.
        fillPaint.setAlpha(alpha);
        // Create ref text on top
        if (this.text != null) {
            // The text size starts at 1.5 × radius and is scaled down when the text plus both
            // strokes is wider than the diameter. Example: radius 40, stroke 4, text 100 px wide
            // at size 60 gives 80/100 × 52 = 41.
            int textSize = (int) (radius * 1.5);
            textPaint = new Paint();
            textPaint.setAntiAlias(true);
            textPaint.setTypeface(typeface);
            textPaint.setTextSize(textSize);
            Rect bounds = new Rect();
            textPaint.getTextBounds(this.text, 0, this.text.length(), bounds);
            int elementWidth = bounds.width();
            int elementHeight = bounds.height();
            if ((strokeWidth * 2 + elementWidth) > diameter) {
                //reduce font size so the text fits within the circle
                int minDisplayFont = (int) ((double) diameter / elementWidth * (textSize - strokeWidth * 2));
                textPaint.setTextSize(minDisplayFont);
                elementHeight = (int) (elementHeight * ((double) minDisplayFont / textSize)); //recalc height
            }
            textPaint.setColor(textColour);
            textPaint.setTextAlign(Paint.Align.CENTER);
            // The baseline is half the text height below radius + strokeWidth/2. Example: height
            // 30, radius 40, stroke 4 gives 57. Without text it stays at xy.
            this.textBaseline = (int) (elementHeight * 0.5 + this.radius + this.strokeWidth / 2);
        }
    }

    //Draw the circle and its contents
    @Override
    protected void onDraw(Canvas canvas) {
        if (strokeWidth > 0 && ringPaint != null) {
            //central disc in the ring colour behind the stroked circle
            canvas.drawCircle(center, center, radius - strokeWidth / 2, ringPaint);
        }
        //print with just the chosen radius and colours provided
        canvas.drawCircle(center, center, radius, fillPaint);

        //paint graphic on top of background if there is one
        if (this.icon != null) {
            // Centres the icon by its height on both axes, so the icon is taken as square.
            // Example: centre 50, height 40 draws it at (30, 30).
            int x = this.icon.getHeight();
            x = (center * 2 - x) / 2;
            canvas.drawBitmap(this.icon, x, x, null);
        }
        if (this.text != null) {
            canvas.drawText(this.text, center, textBaseline, textPaint);
        }
        if (pathText != null) {
            canvas.drawTextOnPath(pathText, textPath, pathOffset, 0, pathPaint);
        }

    }

}
