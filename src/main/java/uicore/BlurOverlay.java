/*
 * Holds at most one target and one dim drawable: applyBlur releases any earlier one first,
 * onLayout resizes the dim, drawOverlay re-adds it, and release undoes both and forgets them.
 * Below API 31 only the dimming happens.
 */
package uicore;

import android.graphics.Color;
import android.graphics.RenderEffect;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;

/*
 * Blurs a view (through RenderEffect, from API 31) and dims it with a dark overlay.
 */
public class BlurOverlay {
	private View target;
	private ColorDrawable dim;

	/**
	 * darkFactor is the overlay's alpha, 0 to 255.
	 */
	public void applyBlur(View view, float radius, int darkFactor) {
		release();
		target = view;
		if (Build.VERSION.SDK_INT >= 31 && radius > 0) {
			view.setRenderEffect(RenderEffect.createBlurEffect(radius, radius, Shader.TileMode.CLAMP));
		}
		dim = new ColorDrawable(Color.argb(darkFactor, 0, 0, 0));
		// A view not yet laid out has size 0, so the dim stays invisible until onLayout sizes it.
		dim.setBounds(0, 0, view.getWidth(), view.getHeight());
		view.getOverlay().add(dim);
	}

	public void onLayout(int l, int t, int r, int b) {
		if (dim != null) {
			// For l=10 and r=110 the width is 100; the bounds are local to the view, so they start
			// at 0.
			dim.setBounds(0, 0, r - l, b - t);
		}
	}

	/**
	 * Puts the overlay back over the content should it have been taken off; adding it again while
	 * it is there changes nothing.
	 */
	public void drawOverlay() {
		if (dim != null) {
			target.getOverlay().add(dim);
		}
	}

	public void release() {
		if (target != null) {
			if (Build.VERSION.SDK_INT >= 31) {
				target.setRenderEffect(null);
			}
			target.getOverlay().remove(dim);
			target = null;
			dim = null;
		}
	}
}
