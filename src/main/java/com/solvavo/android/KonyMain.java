/*
 * Activity that records itself in a static field when created and clears it when destroyed, so
 * static code such as Skin can reach the live activity; getActContext returns null between the
 * two.
 */
package com.solvavo.android;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;

/*
 * The app's activity, which hosts the widgets.
 */
public class KonyMain extends Activity {
	public static int mSDKVersion = Build.VERSION.SDK_INT;
	/* Gives the list box label its default side margins */
	public static boolean isDefaultListboxPaddingEnabled = true;

	private static KonyMain actContext = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		actContext = this;
	}

	@Override
	protected void onDestroy() {
		// Cleared only if this is still the recorded instance, so an old instance destroyed late
		// cannot wipe a newer one's record.
		if (actContext == this) {
			actContext = null;
		}
		super.onDestroy();
	}

	/**
	 * The activity now running, which owns the widgets' dialogs.
	 */
	public static KonyMain getActContext() {
		return actContext;
	}

	public void closeVKeyBoard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
	}
}
