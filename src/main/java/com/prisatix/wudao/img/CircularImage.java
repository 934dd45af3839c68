/*
 * Draws its image clipped to the largest circle centred in the view, reusing one Path for every
 * draw.
 */
package com.prisatix.wudao.img;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形显示图片的ImageView(头像)
 */

public class CircularImage extends ImageView {

    private final Path path = new Path();

    public CircularImage(Context context) {
        super(context);
    }

    public CircularImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is half the shorter side, so a 100×60 view gets a circle of radius 30 centred
        // at (50, 30).
        float r = Math.min(getWidth(), getHeight()) / 2f;
        path.reset();
        path.addCircle(getWidth() / 2f, getHeight() / 2f, r, Path.Direction.CW);
        // The save and restore pair limits the clip to this image's own drawing.
        canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restore();
    }
}
