/*
 * Contract for widgets that compute their padding, optionally scaled by a percentage.
 */
package uicore;

public interface PaddingAware {
	void determinePadding();

	void determinePadding(int paddingPercent);

	void setIsPaddingInPixels(boolean isInPixels);

	boolean isPaddingInPixels();
}
