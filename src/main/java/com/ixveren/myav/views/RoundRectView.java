package com.ixveren.myav.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * Sub-class of view for a simple round-rectangle but will allow fill and border with radii
 */
public class RoundRectView extends View {
    int radiusX;
    int radiusY;
    private RectF bounds;
    private Paint paint;

    //constructor
    public RoundRectView(Context context, int x0, int a, int fillColour,  //a is alpha
                         int Rx, int Ry, int right, int bottom, int stroke) {
        super(context);
        //access to variables
        this.radiusY = Ry;
        this.radiusX = Rx;
        //set colour - style type FILL will fill the shape with draw colour, STROKE draws only its outline

        paint = new Paint();
        if (stroke == 0) {
            paint.setStyle(Paint.Style.FILL);
        }
        else {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(stroke);
        }
        paint.setAntiAlias(true);
        paint.setColor(fillColour);
        // setColor also sets alpha, so a must be applied after it.
        paint.setAlpha(a);

        //Create rectangle bounds (Define position and size of the round rectangle on canvas)

        this.bounds = new RectF(x0, x0, right, bottom);

    }

    //Draw the round rectangle within its bounds
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRoundRect(bounds, radiusX, radiusY, paint);
    }


}
