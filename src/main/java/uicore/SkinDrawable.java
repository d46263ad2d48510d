/*
 * Draws a filled rectangle in its colour and, only while focus state is on, a stroked border in
 * borderColor; getPadding grows the applied padding by borderWidth on every side. Skin sets
 * borderWidth and borderColor through package access right after construction.
 */
package uicore;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/*
 * A skin's background: its colour fills the bounds and, in focus state, the skin's border is drawn
 * inside them. The padding it reports is the one applied plus the border width.
 */
public class SkinDrawable extends Drawable {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int color;
	private final Rect padding = new Rect();
	private boolean focusState = false;
	int borderWidth = 0;
	int borderColor = 0;

	public SkinDrawable(int color) {
		this.color = color;
	}

	public void applyPadding(Rect rect) {
		padding.set(rect);
	}

	public void setFocusState(boolean focused) {
		focusState = focused;
		// Redraws so the border appears or disappears at once.
		invalidateSelf();
	}

	@Override
	public boolean getPadding(Rect rect) {
		// Padding 4, 5, 6, 7 with border 2 reports 6, 7, 8, 9.
		rect.set(padding.left + borderWidth, padding.top + borderWidth, padding.right + borderWidth, padding.bottom + borderWidth);
		// As Drawable's contract asks, true only when some side is nonzero.
		return (rect.left | rect.top | rect.right | rect.bottom) != 0;
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
		canvas.drawRect(bounds, paint);
		if (focusState && borderWidth > 0) {
			// A stroke straddles its path, so insetting by half keeps it inside the bounds: a
			// width of 2 insets by 1.
			float half = borderWidth / 2f;
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(borderWidth);
			paint.setColor(borderColor);
			canvas.drawRect(bounds.left + half, bounds.top + half, bounds.right - half, bounds.bottom - half, paint);
		}
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
