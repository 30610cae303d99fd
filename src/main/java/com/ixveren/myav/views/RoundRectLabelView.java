package com.ixveren.myav.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;

/**
 * Simple class to draw a rounded rectangle for a background label or banner frame, with optional
 * text with automatic size selection to fit within the given bounds
 */
public class RoundRectLabelView extends View {
    int textX;
    int textY;
    int width;
    int height;
    int radius;
    String text;
    private Paint fillPaint;
    private Paint textPaint = null;

    private Paint ringPaint = null;//have ring paint to print background and paint to fill (contain) it

    private RectF ringBounds;
    private RectF fillBounds;
    int strokeWidth;

    //Constructor
    public RoundRectLabelView(Context context, int x0, int a, int fillColour, int strokeColour,
                              int radius, int width, int height, int strokeWidth, String text,
                              int colour, Typeface typeface) {
        super(context);
        //access variables
        this.textX = x0;
        this.textY = x0;
        this.width = width;
        this.height = height;
        this.radius = radius;
        this.strokeWidth = strokeWidth;
        this.text = text;
        //set color - FILL will fill the shape with draw colour, STROKE draws only its outline
        fillPaint = new Paint();
        if (strokeWidth == 0) {
            fillPaint.setStyle(Paint.Style.FILL);
        }
        else {
            fillPaint.setStyle(Paint.Style.STROKE);
            fillPaint.setStrokeWidth(strokeWidth);
            if (fillColour != strokeColour) {
                //add second roundrect for ring
                this.ringPaint = new Paint();
                this.ringPaint.setAntiAlias(true);
                this.ringPaint.setColor(strokeColour);
                this.ringPaint.setAlpha(a);
            }
        }
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(fillColour);
        // setAlpha follows setColor because setColor also sets alpha.
        fillPaint.setAlpha(a);
        // Create ref text on top
        if (this.text != null) {
            // The text size starts at the label width in pixels.
            int textSize = this.width;
            this.textPaint = new Paint();
            this.textPaint.setAntiAlias(true);
            this.textPaint.setTypeface(typeface);
            this.textPaint.setTextSize(textSize);
            Rect bounds = new Rect();
            this.textPaint.getTextBounds(this.text, 0, this.text.length(), bounds);
            int elementWidth = bounds.width();
            int elementHeight = bounds.height();
            // Example: width 200, height 50, stroke 2, text 600 px wide at size 200 gives 200/600
            // × 196 = 65. That is capped at 47 (0.95 × 50), and the text is then centred
            // vertically.
            // Text that fits is centred as well.
            this.textY = height / 2 + elementHeight / 2;
            this.textX = (int) (width / 2 + strokeWidth * 0.2);
            if (strokeWidth * 2 + elementWidth > width) {
                //reduce font size to fit the width, but no larger than the label height allows
                int minDisplayFont = (int) ((double) width / elementWidth * (textSize - strokeWidth * 2));
                if (minDisplayFont >= (int) (height * 0.95)) {
                    minDisplayFont = (int) (height * 0.95);
                }
                this.textPaint.setTextSize(minDisplayFont);
                elementHeight = (int) (elementHeight * ((double) minDisplayFont / textSize)); //recalc height
                this.textY = height / 2 + elementHeight / 2;
                this.textX = (int) (width / 2 + strokeWidth * 0.2);
            }
            //recalculate size if text exceeds height
            if ((int) (this.textPaint.getTextSize()) >= height) {
                int minDisplayFont = (int) (((double) height / elementHeight * textSize) - height / 2);
                this.textPaint.setTextSize(minDisplayFont);
                int strippedText = (int) (elementHeight * ((double) minDisplayFont / textSize)); //recalc height
                this.textY = strippedText - strokeWidth * 2; //adjust position and x acccordingly
                this.textX = (int) (width / 2 + strokeWidth * 0.2);
            }
            this.textPaint.setColor(colour);
            this.textPaint.setTextAlign(Paint.Align.CENTER);
        }

        //Create rectangle bounds (Define position and size of the round rectangle on canvas)
        this.fillBounds = new RectF(x0, x0, (this.width), (this.height));
        // Both bounds are equal. With a ring colour, the filled shape is drawn first and the
        // stroked outline over it.
        this.ringBounds = new RectF(x0, x0, (this.width), (this.height));
    }

    //Draw the round rectangle and its text
    @Override
    protected void onDraw(Canvas canvas) {
        if (strokeWidth > 0 && ringPaint != null) {
            //draw the ring colour behind the stroked rectangle
            canvas.drawRoundRect(this.ringBounds, this.radius, this.radius, this.ringPaint);
        }
        //print with just the chosen fill colours provided
        canvas.drawRoundRect(this.fillBounds, this.radius, this.radius, this.fillPaint);

        if (this.text != null) {
            canvas.drawText(this.text, this.textX, this.textY, this.textPaint);
        }
    }

}
