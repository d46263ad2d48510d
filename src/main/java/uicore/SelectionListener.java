/*
 * Callback that receives the name of a changed attribute and its new value.
 */
package uicore;

public interface SelectionListener {
	void onSelectionChanged(String attribute, Object value);
}
