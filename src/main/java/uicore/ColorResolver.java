/*
 * Reads a colour given as an Integer or a String into an ARGB Integer, and signals failure with
 * null.
 */
package uicore;

import android.graphics.Color;

public class ColorResolver {

	/**
	 * An Integer is a colour as it is; a String is parsed ("#RRGGBB", "#AARRGGBB" or a colour
	 * name). Anything else, or a string that names no colour, gives null.
	 */
	public static Integer resolveColor(Object value) {
		if (value instanceof Integer) {
			return (Integer) value;
		}
		if (value instanceof String) {
			try {
				return Color.parseColor((String) value);
			} catch (IllegalArgumentException e) {
				return null;
			}
		}
		return null;
	}
}
