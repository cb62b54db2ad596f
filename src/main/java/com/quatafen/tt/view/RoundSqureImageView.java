/*
 * Keeps the corner radius at zero until applyRoundCorners reads it from resources and requests a
 * redraw; onDraw then clips to a rounded rectangle the size of the view.
 */
package com.quatafen.tt.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.quatafen.tt.R;

/**
 * An ImageView that draws with rounded corners once applyRoundCorners() is called; square until
 * then.
 */
public class RoundSqureImageView extends ImageView {
    private final Path clip = new Path();
    private final RectF bounds = new RectF();
    private float radius;

    public RoundSqureImageView(Context context) {
        super(context);
    }

    public RoundSqureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void applyRoundCorners() {
        radius = getResources().getDimension(R.dimen.round_square_radius);
        // Without this, the new radius would only show on the next redraw that something else
        // triggers.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (radius == 0) {
            super.onDraw(canvas);
            return;
        }
        clip.reset();
        // Bounds come from the current size on every draw, so after a resize the corners stay on
        // the view's edges.
        bounds.set(0, 0, getWidth(), getHeight());
        clip.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
