/*
 * Copies the owner activity's full-screen flag onto a dialog's window; a dialog without an owner
 * activity, or whose owner is not full-screen, gets nothing added.
 */
package com.solvavo.api.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.WindowManager;

public class CommonUtil {

	/**
	 * Fits a dialog's window to its owner activity before it is shown, so a full-screen app stays
	 * full-screen while the dialog is up.
	 */
	public static void prepareDialog(Dialog dialog) {
		Activity owner = dialog.getOwnerActivity();
		if (owner != null && (owner.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0) {
			dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}
}
