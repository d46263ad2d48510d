/*
 * Walks through an app's use of the list box and prints the results rather than asserting them.
 * setup starts KonyMain so getActContext is set; the box gets popup style, items red, green and
 * blue and two skins, and is laid out before its view object becomes the content. Clicking the
 * label and draining the main looper shows a popup of three rows; clicking row 1 picks green in
 * the default single choice, so the label prints Green, the checked key prints green, and the
 * popup no longer shows.
 */
package com.solvavo.api.ui;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Looper;

import com.solvavo.android.KonyMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import uicore.Skin;

/*
 * What an app does with a list box: Robolectric starts KonyMain, the list box is put into it, its
 * label is clicked and a row of the popup picked. Run by mvn -B test -Dtest=ListBoxExample.
 */
@RunWith(RobolectricTestRunner.class)
public class ListBoxExample {

	@Test
	public void pickAColour() {
		KonyMain activity = Robolectric.buildActivity(KonyMain.class).setup().get();

		KonyListBox listBox = new KonyListBox(activity);
		listBox.setPopupStyleSpinner(true);
		listBox.setDataList(new KonyListBox.Item[] { new KonyListBox.Item("red", "Red"),
				new KonyListBox.Item("green", "Green"), new KonyListBox.Item("blue", "Blue") });
		listBox.setOffFocusSkin(new Skin(Color.WHITE, Color.BLACK, 2, Typeface.NORMAL));
		listBox.setOnFocusSkin(new Skin(Color.rgb(0x19, 0x76, 0xd2), Color.WHITE, 2, Typeface.BOLD));
		listBox.applyLayout();
		activity.setContentView(listBox.getViewObject());

		listBox.labelView.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("popup showing: " + listBox.dialogFeature.isShowing() + ", rows: " + listBox.getChildCount());

		listBox.performItemClick(listBox.getChildAt(1), 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("label: " + listBox.labelView.getText());
		System.out.println("checked: " + listBox.getCheckedDataObjects().get(0).key);
		System.out.println("popup showing: " + listBox.dialogFeature.isShowing());
	}
}
