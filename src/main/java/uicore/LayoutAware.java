package uicore;

/*
 * Marks a widget that lays itself out through applyLayout.
 */
public interface LayoutAware {
}
