/*
 * Image view that clips everything it draws to a rounded rectangle matching its current size. The
 * corner radius is read once, at construction, from an 8dp dimension resource.
 */
package br.com.zalmetro.passenger.drivermachine.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import br.com.zalmetro.passenger.drivermachine.R;

public class RoundedCornerImageView extends AppCompatImageView {

    /**
     * One path is reused and reset on every draw instead of being allocated each frame.
     */
    private Path path;
    private float radius;

    public RoundedCornerImageView(Context context) {
        super(context);
        init();
    }

    public RoundedCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoundedCornerImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        path = new Path();
        radius = getResources().getDimension(R.dimen.dimen_8dp);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The rectangle is rebuilt on each draw so the clip follows the current width and height.
        RectF rect = new RectF(0, 0, this.getWidth(), this.getHeight());
        // Recorta o desenho num retângulo de cantos arredondados
        path.reset();
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        // The clip must be set before super.onDraw, or the image would be drawn with square
        // corners.
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
}
