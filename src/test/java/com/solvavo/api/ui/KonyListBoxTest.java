/*
 * Robolectric tests for KonyListBox, each starting from the box setUp builds: popup style, items
 * a, b and c shown as A, B and C, laid out and set as the activity's content. Helpers act like a
 * user: open clicks a view, drains the main looper and returns the newest dialog, and pick clicks
 * a popup row the same way. root, the layout holding labelView, is where skins, padding, focus and
 * touch interception show.
 */
package com.solvavo.api.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solvavo.android.KonyMain;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import uicore.Skin;
import uicore.SkinDrawable;
import uicore.TouchGuard;

/*
 * One test a feature, then the rules the features rest on. Each runs the list box
 * inside KonyMain, as an app would.
 */
@RunWith(RobolectricTestRunner.class)
public class KonyListBoxTest {
	/**
	 * State sets for getColorForState: the colour a ColorStateList gives a focused, a selected or
	 * a plain enabled view.
	 */
	private static final int[] FOCUSED = { android.R.attr.state_focused, android.R.attr.state_enabled };
	private static final int[] SELECTED = { android.R.attr.state_selected, android.R.attr.state_enabled };
	private static final int[] ENABLED = { android.R.attr.state_enabled };

	/**
	 * Both skins have border 2, which is why the padding expectations below add 2 to each side.
	 */
	private final Skin off = new Skin(Color.WHITE, Color.BLACK, 2, Typeface.NORMAL);
	private final Skin on = new Skin(Color.BLUE, Color.YELLOW, 2, Typeface.BOLD);
	private KonyMain activity;
	private KonyListBox listBox;
	private LinearLayout root;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(KonyMain.class).setup().get();
		listBox = new KonyListBox(activity);
		listBox.setPopupStyleSpinner(true);
		listBox.setDataList(new KonyListBox.Item[] { item("a"), item("b"), item("c") });
		listBox.applyLayout();
		activity.setContentView(listBox.getViewObject());
		// The label's parent is the inner layout that carries the skin background and the padding.
		root = (LinearLayout) listBox.labelView.getParent();
	}

	@After
	public void tearDown() {
		// TouchGuard's flag is static and outlives a test, so it is reset here.
		TouchGuard.setTouchBlocked(false);
	}

	private static KonyListBox.Item item(String key) {
		// Keys are lower case and texts upper case, so "A" is always a text, never a key.
		return new KonyListBox.Item(key, key.toUpperCase());
	}

	private static void idle() {
		// Runs everything posted to the main looper, so work a click schedules has finished before
		// the test reads state.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Dialog open(View clicked) {
		clicked.performClick();
		idle();
		return ShadowDialog.getLatestDialog();
	}

	private void pick(int position) {
		listBox.performItemClick(listBox.getChildAt(position), position, position);
		idle();
	}

	private CheckedTextView row(int position) {
		return (CheckedTextView) listBox.getChildAt(position);
	}

	private List<String> checkedKeys() {
		List<String> keys = new ArrayList<String>();
		for (KonyListBox.Item item : listBox.getCheckedDataObjects()) {
			keys.add(item.key);
		}
		return keys;
	}

	private ImageView featureIcon(Dialog dialog, String name) {
		// left_icon and right_icon are framework ids, so they are looked up in the android
		// package.
		return (ImageView) dialog.findViewById(activity.getResources().getIdentifier(name, "id", "android"));
	}

	private static boolean sameImage(Drawable drawable, Context context, String name) {
		int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
		// Each getDrawable gives a new object, but drawables from one resource share a constant
		// state, so that is compared.
		return drawable.getConstantState() == context.getDrawable(id).getConstantState();
	}

	@Test
	public void itemsAreAppendedKeptAcrossStylesAndCleared() {
		// Appends rather than replaces: the null is skipped, so 3 + 1 = 4 items with "d" at index
		// 3.
		listBox.setDataList(new KonyListBox.Item[] { null, item("d") });
		assertEquals(4, listBox.getDataAdapter().getCount());
		assertEquals("d", listBox.getDataObjectAtPosition(3).key);

		listBox.setSelectedItem("b");
		listBox.setPopupStyleSpinner(false);
		assertEquals(4, listBox.getDataAdapter().getCount());
		assertEquals(List.of("b"), checkedKeys());

		// Opened first, so clearData runs with the popup built and viewlist must come back empty
		// too.
		open(listBox.labelView);
		listBox.clearData();
		assertEquals("", listBox.labelView.getText().toString());
		assertTrue(listBox.getDataAdapter().isEmpty());
		assertTrue(listBox.getCheckedDataObjects().isEmpty());
		assertTrue(listBox.viewlist.isEmpty());
	}

	@Test
	public void selectingByKeyReplacesInSingleAndAddsInMultipleChoice() {
		List<Object> told = new ArrayList<Object>();
		listBox.setStateChangeListener((attribute, value) -> told.add(attribute));

		// setSelectedItem returns the item it checked, the same object the data list holds.
		assertSame(listBox.getDataObjectAtPosition(1), listBox.setSelectedItem("b"));
		listBox.setSelectedItem("c");
		assertEquals(List.of("c"), checkedKeys());
		assertEquals("C", listBox.labelView.getText().toString());

		listBox.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listBox.setSelectedItem("a");
		// Multiple choice adds, keeping the order in which keys were checked.
		assertEquals(List.of("c", "a"), checkedKeys());
		// One notification per setSelectedItem call, for b, c and a; changing the choice mode
		// sends none.
		assertEquals(3, told.size());
		assertEquals(KonyListBox.ATTR_LIST_SELECTED_KEY_VALUES_MODEL, told.get(0));
	}

	@Test
	public void unknownKeyReturnsNullLogsAndChangesNothing() {
		listBox.setSelectedItem("a");
		// Cleared so that index 0 is the warning from the call below.
		ShadowLog.clear();
		// "A" is a's display text, not a key, so nothing matches.
		assertNull(listBox.setSelectedItem("A"));
		assertEquals(List.of("a"), checkedKeys());
		assertEquals("A", listBox.labelView.getText().toString());
		assertEquals(Log.WARN, ShadowLog.getLogsForTag(KonyListBox.TAG).get(0).type);
	}

	@Test
	public void clickOpensThePopupAsSet() {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is shown first, so the check below proves that opening the popup hides it.
		imm.showSoftInput(listBox.labelView, 0);
		// A full-screen activity, so the dialog's window is expected to carry the flag too.
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		listBox.setPopupTitle("Colours");
		listBox.setTitleAlignment(2);
		listBox.setPopupTitleBackgroundColor("#FF0000");

		Dialog dialog = open(listBox.arrowImage);
		assertTrue(dialog.isShowing());
		assertSame(activity, dialog.getOwnerActivity());
		assertEquals(3, listBox.getChildCount());
		TextView title = (TextView) dialog.findViewById(android.R.id.title);
		assertEquals("Colours", title.getText().toString());
		LinearLayout titleBar = (LinearLayout) title.getParent();
		assertEquals(Gravity.CENTER, titleBar.getGravity());
		assertEquals(Color.RED, ((ColorDrawable) titleBar.getBackground()).getColor());
		// With no popup thumb icon set, the left feature icon shows ic_popup_list_icon.
		assertTrue(sameImage(featureIcon(dialog, "left_icon").getDrawable(), activity, "ic_popup_list_icon"));
		assertFalse(shadowOf(imm).isSoftInputVisible());
		assertTrue((dialog.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

		dialog.dismiss();
		// Moving the icon while the popup is closed must build a new dialog, with the icon now on
		// the right.
		listBox.setTitleIconAlignment(2);
		Dialog rebuilt = open(root);
		assertNotSame(dialog, rebuilt);
		assertTrue(sameImage(featureIcon(rebuilt, "right_icon").getDrawable(), activity, "ic_popup_list_icon"));
	}

	@Test
	public void titleColourNoneOrUnreadableRestoresTheSavedBackground() {
		Dialog dialog = open(listBox.labelView);
		View titleBar = (View) dialog.findViewById(android.R.id.title).getParent();
		Drawable saved = titleBar.getBackground();

		dialog.dismiss();
		listBox.setPopupTitleBackgroundColor(Color.GREEN);
		// Later opens are checked on this same title bar, so reopening after a colour change must
		// reuse it.
		open(listBox.labelView);
		assertEquals(Color.GREEN, ((ColorDrawable) titleBar.getBackground()).getColor());

		dialog.dismiss();
		// An unreadable string must bring back the saved drawable itself, not merely a similar
		// one.
		listBox.setPopupTitleBackgroundColor("not a colour");
		open(listBox.labelView);
		assertSame(saved, titleBar.getBackground());
	}

	@Test
	public void emptyListOpensNoPopup() {
		// With no items a click opens nothing, and dialogFeature is never created.
		listBox.clearData();
		listBox.labelView.performClick();
		idle();
		assertNull(listBox.dialogFeature);
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void pickingARowInSingleChoiceUpdatesTellsAndCloses() {
		List<KonyListBox.Item> done = new ArrayList<KonyListBox.Item>();
		List<Object> told = new ArrayList<Object>();
		// The state listener's last value must be the checked list object itself.
		listBox.setOnDoneListener((view, item) -> done.add(item));
		listBox.setStateChangeListener((attribute, value) -> told.add(value));
		listBox.setSelectedItem("a");

		Dialog dialog = open(listBox.labelView);
		// Picking b in single choice replaces a, updates the label and closes the popup.
		pick(1);
		assertEquals(List.of("b"), checkedKeys());
		assertEquals("B", listBox.labelView.getText().toString());
		assertEquals("b", done.get(0).key);
		assertSame(listBox.getCheckedDataObjects(), told.get(told.size() - 1));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void multipleChoiceTogglesRowsAndKeepsThePopupOpen() {
		listBox.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		Dialog dialog = open(listBox.labelView);
		// Row 0 on, row 2 on, then row 0 off again, which leaves only c; the popup stays open.
		pick(0);
		pick(2);
		pick(0);
		assertEquals(List.of("c"), checkedKeys());
		assertTrue(dialog.isShowing());
	}

	@Test
	public void backShowsTheFirstCheckedItemAndDismisses() {
		listBox.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listBox.setSelectedItem("c");
		// Checked c then a, so the first checked is c although a comes earlier in the list.
		listBox.setSelectedItem("a");
		Dialog dialog = open(listBox.labelView);
		// Reset so that only a layout request made after back counts.
		shadowOf(root).setDidRequestLayout(false);

		assertTrue(dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		idle();
		assertEquals("C", listBox.labelView.getText().toString());
		assertFalse(dialog.isShowing());
		assertTrue(shadowOf(root).didRequestLayout());
	}

	@Test
	public void widgetSkinsFollowFocusAndCarryThePadding() {
		listBox.setOffFocusSkin(off);
		listBox.setOnFocusSkin(on);
		// Padding 4, 5, 6, 7 plus the skin's border 2 gives left 6 and bottom 9.
		listBox.setPadding(new int[] { 4, 5, 6, 7 });
		listBox.applySkin();
		assertEquals(4 + 2, root.getPaddingLeft());
		assertEquals(7 + 2, root.getPaddingBottom());
		assertEquals(Color.BLACK, listBox.labelView.getCurrentTextColor());
		assertEquals(Typeface.NORMAL, listBox.labelView.getTypeface().getStyle());
		// The background is a state drawable; getCurrent picks the piece for the present state.
		Drawable unfocused = root.getBackground().getCurrent();

		// Focusing root must switch to another piece, the on-focus skin.
		listBox.requestFocusOnRoot();
		assertTrue(root.isFocused());
		assertNotSame(unfocused, root.getBackground().getCurrent());

		open(listBox.labelView);
		// With the popup open, focus must still give the label the on-focus skin's yellow bold
		// text.
		listBox.requestFocus();
		assertEquals(Color.YELLOW, listBox.labelView.getCurrentTextColor());
		assertEquals(Typeface.BOLD, listBox.labelView.getTypeface().getStyle());
	}

	@Test
	public void onFocusSkinAloneGivesTheLabelStateColours() {
		listBox.setOffFocusSkin(null);
		// Only the focused state takes the on-focus colour; the plain enabled state falls back to
		// black.
		listBox.setOnFocusSkin(on);
		listBox.applySkin();
		assertEquals(Color.YELLOW, listBox.labelView.getTextColors().getColorForState(FOCUSED, 0));
		assertEquals(Color.BLACK, listBox.labelView.getTextColors().getColorForState(ENABLED, 0));
	}

	@Test
	public void popupRowSkinsAndTheirDefaults() {
		listBox.setListItemSkin(off);
		listBox.setListItemFocusSkin(on);
		// true applies the row skins; false, further down, puts the defaults back.
		listBox.applyPopupSkin(true);
		open(listBox.labelView);
		// With skinned rows the selector is a SkinDrawable, and each row gets a StateListDrawable
		// whose text is yellow when selected and black otherwise.
		assertTrue(listBox.getSelector() instanceof SkinDrawable);
		assertTrue(row(0).getBackground() instanceof StateListDrawable);
		assertEquals(Color.YELLOW, row(0).getTextColors().getColorForState(SELECTED, 0));
		assertEquals(Color.BLACK, row(0).getTextColors().getColorForState(ENABLED, 0));

		Drawable skinnedSelector = listBox.getSelector();
		listBox.applyPopupSkin(false);
		// Turning the row skins off must replace the selector with a default one.
		assertNotSame(skinnedSelector, listBox.getSelector());
		assertFalse(listBox.getSelector() instanceof SkinDrawable);
		assertEquals(Color.BLACK, row(0).getCurrentTextColor());

		listBox.setPopupStyleSpinner(false);
		open(listBox.labelView);
		assertNull(row(0).getBackground());
		assertEquals(Color.WHITE, row(0).getCurrentTextColor());
	}

	@Test
	public void checkedRowsShowTheTickedImage() {
		ColorDrawable ticked = new ColorDrawable(Color.GREEN);
		// The ticked image is taken as given; the unticked one is found by its file name.
		listBox.setTickedImage(ticked);
		listBox.setUnTickedImage("ic_list_normal_icon.png");
		listBox.setSelectedItem("b");
		open(listBox.labelView);
		assertSame(ticked, row(1).getCheckMarkDrawable());
		assertTrue(sameImage(row(0).getCheckMarkDrawable(), activity, "ic_list_normal_icon"));
	}

	@Test
	public void thumbIconsByNameOrObject() {
		assertTrue(sameImage(listBox.arrowImage.getBackground(), activity, "ic_list_normal_icon"));
		listBox.setListThumbIcon("ic_popup_list_icon.png");
		assertTrue(sameImage(listBox.arrowImage.getBackground(), activity, "ic_popup_list_icon"));
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		listBox.setListThumbIcon(bitmap);
		// A bitmap is wrapped, and the same bitmap is kept.
		assertSame(bitmap, ((BitmapDrawable) listBox.arrowImage.getBackground()).getBitmap());
		listBox.setListThumbIcon("no_such_icon.png");
		// An unknown name clears the arrow's background instead of keeping the old icon.
		assertNull(listBox.arrowImage.getBackground());

		ColorDrawable popupIcon = new ColorDrawable(Color.MAGENTA);
		listBox.setPopupThumbIcon(popupIcon);
		assertSame(popupIcon, featureIcon(open(listBox.labelView), "left_icon").getDrawable());
	}

	@Test
	public void layoutIsAppliedAsAsked() {
		listBox.setMargins(new int[] { 1, 2, 3, 4 });
		listBox.setWeight(2f);
		listBox.setHeight(50);
		listBox.setAlign(Gravity.RIGHT);
		listBox.setVExpand(true);
		// refreshLayout pushes the margins, weight, height and alignment onto the wrapper's
		// params.
		listBox.refreshLayout();
		LinearLayout wrapper = (LinearLayout) listBox.getViewObject();
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) wrapper.getLayoutParams();
		assertEquals(2, params.topMargin);
		assertEquals(4, params.bottomMargin);
		// A weight of 2 comes with width 0, LinearLayout's way of sharing the leftover width.
		assertEquals(0, params.width);
		assertEquals(2f, params.weight, 0f);
		assertEquals(50, params.height);
		assertEquals(Gravity.RIGHT, params.gravity);
		root.performClick();
		assertEquals(LinearLayout.LayoutParams.MATCH_PARENT, listBox.getLayoutParams().height);

		// getView is the inner layout, which fills its wrapper's width while the label takes
		// weight 1.
		assertSame(root, listBox.getView());
		assertEquals(LinearLayout.LayoutParams.MATCH_PARENT, root.getLayoutParams().width);
		assertEquals(1f, listBox.labelParams.weight, 0f);

		// setVisible hides the wrapper with GONE; setWidgetVisibility sets both root and wrapper.
		listBox.setVisible(false);
		assertEquals(View.GONE, wrapper.getVisibility());
		listBox.setWidgetVisibility(View.INVISIBLE);
		assertEquals(View.INVISIBLE, root.getVisibility());
		assertEquals(View.INVISIBLE, wrapper.getVisibility());
	}

	@Test
	public void layoutRules() {
		// A second applyLayout must not add the box to its wrapper twice.
		listBox.applyLayout();
		assertEquals(1, ((LinearLayout) listBox.getViewObject()).getChildCount());
		try {
			// Fewer than four margins throw ArrayIndexOutOfBoundsException.
			listBox.setMargins(new int[] { 1, 2 });
			fail("fewer than four margins");
		} catch (ArrayIndexOutOfBoundsException expected) {
		}
	}

	@Test
	public void paddingIsScaledFromTheBase() {
		listBox.setOffFocusSkin(off);
		listBox.setPadding(new int[] { 10, 20, 30, 40 });
		// 50 percent of the base 10, 20, 30, 40 gives 5, 10, 15, 20; the call with no argument
		// keeps that, and the border adds 2, giving left 7 and bottom 22.
		listBox.determinePadding(50);
		listBox.determinePadding();
		assertEquals(5 + 2, root.getPaddingLeft());
		assertEquals(20 + 2, root.getPaddingBottom());
	}

	@Test
	public void textShowsAsAsked() {
		listBox.setSingleLineText(true);
		listBox.setTextTruncatePosition(KonyListBox.TEXT_TRUNCATE_START);
		// An unknown position such as 7 leaves START in place.
		listBox.setTextTruncatePosition(7);
		assertEquals(1, listBox.labelView.getMaxLines());
		assertEquals(TextUtils.TruncateAt.START, listBox.labelView.getEllipsize());
		listBox.setSingleLineText(false);
		assertNull(listBox.labelView.getEllipsize());

		listBox.setPlaceHolder("Pick one");
		listBox.setPlaceHolderColor(Color.GRAY);
		listBox.setSelectedItem("a");
		// clearThumbText empties the label, leaving the placeholder shown as a grey hint.
		listBox.clearThumbText();
		assertEquals("", listBox.labelView.getText().toString());
		assertEquals("Pick one", listBox.labelView.getHint().toString());
		assertEquals(Color.GRAY, listBox.labelView.getCurrentHintTextColor());

		listBox.setContentAlign(KonyListBox.KONY_WIDGET_POS_TOP_CENTER);
		// TOP_CENTER gives the label Gravity.CENTER, while popup rows get the constant's own value
		// as their gravity.
		assertEquals(Gravity.CENTER, listBox.labelView.getGravity());
		listBox.setSingleLineTextInPopup(true);
		listBox.setTextTruncatePositionInPopup(KonyListBox.TEXT_TRUNCATE_MIDDLE);
		listBox.setTextTruncatePositionInPopup(-1);
		listBox.setExpandListItemToParentWidth(true);
		open(listBox.labelView);
		assertEquals(KonyListBox.KONY_WIDGET_POS_TOP_CENTER, row(0).getGravity());
		assertEquals(TextUtils.TruncateAt.MIDDLE, row(0).getEllipsize());
		// Expanded rows take the list's width and a positive fixed height.
		assertEquals(listBox.getWidth(), row(0).getLayoutParams().width);
		assertTrue(row(0).getLayoutParams().height > 0);
	}

	@Test
	public void blurDimsTheWidgetUntilRemoved() {
		listBox.setOffFocusSkin(off);
		listBox.applySkin();
		root.measure(100, 40);
		root.layout(0, 0, 100, 40);
		// The dark overlay must pull the white skin's red channel, 255, below 200.
		listBox.setBlurOnWidget(10f, 128f);
		assertTrue(Color.red(pixel()) < 200);

		listBox.removeBlurOnWidget();
		assertEquals(Color.WHITE, pixel());
	}

	private int pixel() {
		Bitmap bitmap = Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		return bitmap.getPixel(50, 2);
	}

	@Test
	public void accessibilityDescriptions() {
		listBox.setAccessibilityHint("Colour");
		// A hint becomes root's content description and makes it important for accessibility; null
		// makes it not important.
		assertEquals("Colour", root.getContentDescription().toString());
		assertEquals(View.IMPORTANT_FOR_ACCESSIBILITY_YES, root.getImportantForAccessibility());
		listBox.setAccessibilityHint(null);
		assertEquals(View.IMPORTANT_FOR_ACCESSIBILITY_NO, root.getImportantForAccessibility());

		// Item descriptions reach the popup rows; a row with a null description is not important.
		listBox.getDataObjectAtPosition(0).setDescription("first colour");
		listBox.getDataObjectAtPosition(1).setDescription(null);
		open(listBox.labelView);
		assertEquals("first colour", row(0).getContentDescription().toString());
		assertEquals(View.IMPORTANT_FOR_ACCESSIBILITY_NO, row(1).getImportantForAccessibility());
	}

	@Test
	public void touchGuardMakesTheInnerLayoutTakeEveryTouch() {
		long now = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0);
		// Normally root lets touches through to its children; with the flag set it intercepts
		// them.
		assertFalse(root.onInterceptTouchEvent(down));
		TouchGuard.setTouchBlocked(true);
		assertTrue(root.onInterceptTouchEvent(down));
	}

	@Test
	public void orientationChangeFetchesSkinsAnew() {
		listBox.setOffFocusSkin(off);
		listBox.setListItemSkin(off);
		listBox.applySkin();
		open(listBox.labelView);
		Drawable widgetBackground = root.getBackground();
		Drawable rowBackground = row(0).getBackground();

		// Skin.getDrawable makes a new drawable each call, so new backgrounds show the skins were
		// fetched again.
		listBox.handleOrientationChange();
		assertNotSame(widgetBackground, root.getBackground());
		assertTrue(root.getBackground() instanceof SkinDrawable);
		assertNotSame(rowBackground, row(0).getBackground());
	}

	@Test
	public void cleanupDismissesReleasesAndUnblurs() {
		Bitmap ticked = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		listBox.setTickedImage(ticked);
		// Blur is set before opening, so cleanup has both a popup and a blur to undo.
		listBox.setBlurOnWidget(5f, 100f);
		Dialog dialog = open(listBox.labelView);

		listBox.cleanup();
		assertFalse(dialog.isShowing());
		assertNull(listBox.viewlist);
		assertTrue(ticked.isRecycled());
		assertNull(listBox.blurHelper);
	}
}
