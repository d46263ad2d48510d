/*
 * One process-wide flag; it is volatile, so a change made on any thread is seen by the UI thread's
 * next read.
 */
package uicore;

/*
 * While touches are blocked, widgets take every touch and hand none to their children.
 */
public class TouchGuard {
	private static volatile boolean touchBlocked = false;

	public static boolean isTouchBlocked() {
		return touchBlocked;
	}

	public static void setTouchBlocked(boolean blocked) {
		touchBlocked = blocked;
	}
}
