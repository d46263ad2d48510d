/*
 * Sets left, top, right and bottom margins on LinearLayout params and attaches them; fewer than
 * four entries throw ArrayIndexOutOfBoundsException.
 */
package uicore;

import android.view.View;
import android.widget.LinearLayout;

public class LayoutUtil {

	/**
	 * margins holds left, top, right and bottom.
	 */
	public static void applyMargins(int[] margins, View view, LinearLayout.LayoutParams params) {
		params.setMargins(margins[0], margins[1], margins[2], margins[3]);
		view.setLayoutParams(params);
	}
}
