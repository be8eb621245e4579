/*
 * Draws a dashed vertical line down the horizontal centre of the view as its background, and
 * rebuilds it whenever the view's size changes.
 */
package com.norvotix.widgets;

import android.content.Context;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.util.AttributeSet;
import android.view.View;

import com.norvotix.utils.AppUtils;

import androidx.core.content.ContextCompat;

import app.res.R;

public class VerticalDashedLine extends View {

    public VerticalDashedLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public final void init(Context context) {

    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The path needs the final width and height, so nothing is drawn before the first layout.
        drawDashedLine(w, h);
    }

    public final void drawDashedLine(int w, int h) {
        final int strSize = AppUtils.dpToPx(3);
        Path pathHorizontal = new Path();
        pathHorizontal.moveTo(w / 2.0f, 0f);
        pathHorizontal.lineTo(w / 2.0f, (float) h);


        // Using w and h as the shape's standard size keeps the path's coordinates in view pixels
        // at a scale of 1:1.
        ShapeDrawable shapeHorizontal = new ShapeDrawable(new PathShape(pathHorizontal, w, h));
        shapeHorizontal.getPaint().setColor(ContextCompat.getColor(getContext(), R.color.sky_blue));
        shapeHorizontal.getPaint().setStyle(Paint.Style.STROKE);
        shapeHorizontal.getPaint().setStrokeCap(Paint.Cap.ROUND);
        shapeHorizontal.getPaint().setStrokeWidth(strSize);
        // The dash is 1dp on and 7dp off. A round cap on the 3dp stroke adds 1.5dp at each end, so
        // each mark is about 4dp long and looks like a dot.
        shapeHorizontal.getPaint().setPathEffect(new DashPathEffect(new float[]{AppUtils.dpToPx(1), AppUtils.dpToPx(7)}, 0.f));

        setBackground(shapeHorizontal);
    }
}
