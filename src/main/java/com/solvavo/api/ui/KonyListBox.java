/*
 * Builds a dropdown-style chooser: a compact row with a label and an arrow image that shows the
 * current choice, and this ListView, which is moved into a Dialog when the row is tapped. Items
 * are Item key/text pairs held in the ArrayAdapter that setPopupStyleSpinner creates, and the
 * selection lives in checkedItems. Item clicks and setSelectedItem update checkedItems, then
 * report it to the SelectionListener and the clicked item to the DoneListener. applySkin paints
 * the row from the focus skins, and applyPopupSkin paints every popup row recorded in viewlist.
 * setPopupStyleSpinner must run before data or popup-skin calls, because it creates both the
 * adapter and viewlist.
 */
package com.solvavo.api.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;

import java.util.ArrayList;
import java.util.Iterator;

import uicore.BlurOverlay;
import uicore.ColorResolver;
import uicore.LayoutAware;
import uicore.LayoutUtil;
import uicore.PaddingAware;
import uicore.SelectionListener;
import uicore.Skin;
import uicore.SkinDrawable;
import uicore.TouchGuard;

/*
 * 
 * UI wrapper for AndroidListView
 */
public class KonyListBox extends ListView implements PaddingAware, LayoutAware {
    public final static String TAG = "KonyListBox";
	/* Outer layout for the container */
	private LinearLayout wrapper;
	/**
	 * Size, weight and gravity of the outer wrapper. setWeight, setWidth, setHeight and setAlign
	 * only change this object, so the change shows once applyLayout, refreshLayout or setHExpand
	 * sets it on wrapper again.
	 */
	private LinearLayout.LayoutParams wrapperParams = null;
	/**
	 * Layout of this ListView as the content of the popup dialog; setHExpand and setVExpand change
	 * it, and Listener.onClick passes it to setContentView.
	 */
	private LinearLayout.LayoutParams listParams = null;
	private Skin onFocusSkin = null;
	private Skin offFocusSkin = null;
	private Drawable onFocusDrawable = null;
	private Drawable offFocusDrawable = null;
	private Drawable defaultDrawable = null;
	private Drawable popupIndicatorDrawable = null;
	/**
	 * Left, top, right and bottom margins of wrapper, copied in by setMargins.
	 */
	private int[] margins = { 0, 0, 0, 0 };
	/**
	 * Padding actually applied by applySkin. innerPaddingRect keeps the unscaled values from
	 * setPadding, which determinePadding scales by a percentage into paddingRect.
	 */
	private Rect paddingRect = null;
	private Rect innerPaddingRect = null;
	public final static int KONY_WIDGET_POS_TOP_LEFT = Gravity.TOP | Gravity.LEFT;
	public final static int KONY_WIDGET_POS_TOP_CENTER = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
	public final static int KONY_WIDGET_POS_TOP_RIGHT = Gravity.TOP | Gravity.RIGHT;
	public final static int KONY_WIDGET_POS_MIDDLE_LEFT = Gravity.CENTER_VERTICAL | Gravity.LEFT;
	public final static int KONY_WIDGET_POS_MIDDLE_CENTER = Gravity.CENTER;
	public final static int KONY_WIDGET_POS_MIDDLE_RIGHT = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
	public final static int KONY_WIDGET_POS_BOTTOM_LEFT = Gravity.BOTTOM | Gravity.LEFT;
	public final static int KONY_WIDGET_POS_BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
	public final static int KONY_WIDGET_POS_BOTTOM_RIGHT = Gravity.BOTTOM | Gravity.RIGHT;
	/**
	 * Gravity of the dialog title bar, set through setTitleAlignment and applied each time the
	 * popup is shown.
	 */
	private int titleGravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
	private int dialogFeatureDefault = Window.FEATURE_LEFT_ICON;

	private final int choiceModeSingle = ListView.CHOICE_MODE_SINGLE;
	private final int choiceModeMultiple = ListView.CHOICE_MODE_MULTIPLE;
	private final int choiceModeDefault = 3;
	private final int anchorMode = 2;
	private final int defaultMode = choiceModeSingle;

	/**
	 * Side of the title icon: 2 puts it on the right and any other value on the left, read when
	 * the dialog is created.
	 */
	public int titleAlignment = 1;
	/**
	 * Set when the icon side changes after a dialog already exists, so the next tap builds a new
	 * dialog.
	 */
	public boolean titleIconNeedsRebuild = false;

	// properties for selected list
	public static String ATTR_LIST_SELECTED_KEY_VALUES_MODEL = "selectedKeyValuesModel";

	public static final int TEXT_TRUNCATE_START = 0;
	public static final int TEXT_TRUNCATE_MIDDLE = 1;
	public static final int TEXT_TRUNCATE_END = 2;

	public boolean singleLineText = false;
	public boolean singleLineTextInPopup = false;
	/**
	 * Ellipsize mode used for the label when singleLineText is true; the popup variant is applied
	 * to each row in getDropDownView.
	 */
	public TextUtils.TruncateAt textTruncatePosition = TextUtils.TruncateAt.END;
	public TextUtils.TruncateAt textTruncatePositionInPopup = TextUtils.TruncateAt.END;

	/**
	 * Ellipsize modes the label and the popup rows had before any truncation was set, so turning
	 * single-line off can restore them.
	 */
	public TextUtils.TruncateAt defaultTruncatePosition = null;
	public TextUtils.TruncateAt defaultTruncatePositionInPopup = null;
	/**
	 * set and get selected key value's model
	 */
	private ArrayList<Item> checkedItems = new ArrayList<Item>();
	/**
	 * One selectable entry: key identifies it for setSelectedItem and check marks, displayText is
	 * shown, and contentDescription goes to the row for accessibility.
	 */
	public static class Item {
		public String key;
		public String displayText;
		public String contentDescription = "";
		public Item(String key, String displayText) {
			this.key = key;
			this.displayText = displayText;
		}

		public void setDescription(String description) {
			contentDescription = description;
		}

		/**
		 * ArrayAdapter falls back to toString for row text, so this keeps it equal to displayText.
		 */
		@Override
		public String toString() {
			return displayText.toString();
		}

	}

	/*
	 * Main wrapper layout. Root layout inside this wrapper.
	 */
	private LinearLayout root;
	private PaddingAware paddable;
	private LinearLayout.LayoutParams rootParams;

	/* Child elements of the root layout */
	public TextView labelView;
	public LinearLayout.LayoutParams labelParams;
	public ImageView arrowImage;

	/**
	 * Called after each item click with the item that was clicked, before a single-choice popup
	 * closes.
	 */
	public interface DoneListener {
		public void onDone(KonyListBox view, Item object);
	}

	private Context context;
	private ArrayAdapter<KonyListBox.Item> dataAdapter = null;

	/*
	 * Popup dialog holding the list
	 */
	public Dialog dialogFeature;
	/**
	 * One click listener shared by root, label and arrow; each of them opens the popup.
	 */
	private Listener clickListener;
	public DoneListener doneListener;
	private Drawable popupThumbDrawable;
	private Drawable thumbDrawable;
	private Drawable defaultSelector;
	/**
	 * When true, popup rows get the parent list's measured width and a fixed height from the
	 * theme.
	 */
	private boolean expandItemToParentWidth = false;

	public BlurOverlay blurHelper = null;
	/**
	 * Builds the row views, installs the click handling and records the default selector. The
	 * adapter is not created here; setPopupStyleSpinner must be called before data is added.
	 */
	public KonyListBox(Context context) {
		super(context);
		this.context = context;

		wrapper = new LinearLayout(context);
		wrapperParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		listParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		// itemClickListener is a field initializer, so it has already run when the constructor
		// body starts and is non-null here.
		this.setOnItemClickListener(itemClickListener);
		setChoiceMode(defaultMode);
		this.setOnDoneListener(doneListener);

		initViews();

		root.setFocusable(true);
		// clickListener has to exist before setViewEnabled, which attaches it to root, label and
		// arrow.
		clickListener = new Listener();

		setViewEnabled(true);

		// The ListView's own selector, restored by applyListItemFocusSkin when no item focus skin
		// applies.
		defaultSelector = getSelector();
		if (KonyMain.mSDKVersion >= Build.VERSION_CODES.JELLY_BEAN) {
			labelView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
			wrapper.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
		}
	}

	/**
	 * Creates root, an InnerLinearLayout that handles padding, touch blocking and blur, and puts
	 * the label and arrow image in it, left to right.
	 */
	private void initViews() {
		root = new InnerLinearLayout(context);
		paddable = (PaddingAware) root;

		/* Creating cell layout */
		rootParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		/* Creating Label layout */
		labelView = new TextView(context);
		labelParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// A global switch decides whether the label keeps small fixed left and right margins or
		// none.
		if(KonyMain.isDefaultListboxPaddingEnabled){
			labelParams.setMargins(10, 0, 3, 0);
		}else{
			labelParams.setMargins(0, 0, 0, 0);
		}
		
		labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		labelView.setTypeface(Typeface.SERIF, Typeface.BOLD);
		labelView.setId(1);
		labelView.setClickable(true);
		labelView.setLayoutParams(labelParams);

		// Read before setSingleLine or setEllipsize touch the label, so this is the TextView's own
		// default.
		defaultTruncatePosition = labelView.getEllipsize();
		labelView.setSingleLine(singleLineText);
		if (singleLineText) {
			labelView.setEllipsize(textTruncatePosition);
		}
		
		/* Creating Arrow image layout */
		arrowImage = new ImageView(context);

		arrowImage.setClickable(true);
		arrowImage.setFocusable(true);
		arrowImage.setId(2);

		LinearLayout.LayoutParams arrowlayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		arrowImage.setLayoutParams(arrowlayoutParams);

		// Default icons: the popup one goes in the dialog title bar and the normal one is the
		// arrow in the row.
		popupThumbDrawable = Skin.fromName("ic_popup_list_icon.png");
		thumbDrawable = Skin.fromName("ic_list_normal_icon.png");

		arrowImage.setBackgroundDrawable(thumbDrawable);

		/* Add sub-layouts to cell layout */
		root.addView(labelView);
		root.addView(arrowImage);
		root.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		if (KonyMain.mSDKVersion >= Build.VERSION_CODES.JELLY_BEAN) {
			labelView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
			arrowImage.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
		}
	}

	/**
	 * Accepting the skin in default form, that is Skin of a TextView in selected/unselected form
	 * 
	 * @param selSkin
	 */
	public void setOnFocusSkin(Skin selSkin) {

		// Only stores the skin and its drawable, marked as focused when it is a SkinDrawable. The
		// row changes when applySkin runs.
		onFocusSkin = selSkin;

		if (selSkin != null) {
			onFocusDrawable = selSkin.getDrawable();

			if (onFocusDrawable instanceof SkinDrawable) {
				((SkinDrawable) onFocusDrawable).setFocusState(true);
			}
		}
	}

	private Skin listItemSkin = null;
	private Skin listItemFocusSkin = null;

	/**
	 * Only stores the skin; the popup selector and row colours change when applyPopupSkin or
	 * applyListItemFocusSkin runs next.
	 */
	public void setListItemFocusSkin(Skin focusedSkin) {
		listItemFocusSkin = focusedSkin;

		// no skin for any item state: fall back to the widget's off-focus skin
		if (popupSkinApplied && (listItemSkin == null) && (focusedSkin == null)) {
			listItemSkin = offFocusSkin;
		}
	}

	/**
	 * A null skin gives a transparent SkinDrawable, so applySkin still has an off-state drawable
	 * to pad and put in the state list.
	 */
	public void setOffFocusSkin(Skin unselSkin) {

		offFocusSkin = unselSkin;

		if (null != unselSkin) {
			offFocusDrawable = unselSkin.getDrawable();

			if (offFocusDrawable instanceof SkinDrawable) {
				((SkinDrawable) offFocusDrawable).setFocusState(true);
			}
		} else {
			offFocusDrawable = new SkinDrawable(Color.TRANSPARENT);
		}
	}

	/**
	 * Only stores the skin; popup rows change when applyPopupSkin or applyListItemSkin runs.
	 */
	public void setListItemSkin(Skin skin) {
		listItemSkin = skin;

		// no skin for any item state: fall back to the widget's on-focus skin
		if (popupSkinApplied && (skin == null) && (listItemFocusSkin == null)) {
			listItemFocusSkin = onFocusSkin;
		}
	}

	/**
	 * @return the onFocusSkin
	 */
	public Skin getOnFocusSkin() {
		return onFocusSkin;
	}

	/**
	 * @return the offFocusSkin
	 */
	public Skin getOffFocusSkin() {
		return offFocusSkin;
	}

	/**
	 * A String is resolved by name and always replaces the arrow background. Any other object
	 * replaces it only when Skin.fromObject returns a drawable.
	 */
	public void setListThumbIcon(Object thumbnail) {
		if (thumbnail instanceof String) {
			thumbDrawable = Skin.fromName((String) thumbnail);
			arrowImage.setBackgroundDrawable(thumbDrawable);
		} else {
			Drawable d = Skin.fromObject(thumbnail);
			if (d != null) {
				thumbDrawable = d;
				arrowImage.setBackgroundDrawable(thumbDrawable);
			}
		}
	}

	/**
	 * Stored only; it goes into the dialog's title icon the next time the popup is shown.
	 */
	public void setPopupThumbIcon(Object thumbnail) {
		if (thumbnail instanceof String) {
			popupThumbDrawable = Skin.fromName((String) thumbnail);
		} else {
			Drawable d = Skin.fromObject(thumbnail);
			if (d != null) {
				popupThumbDrawable = d;
			}
		}
	}

	/**
	 * Set the margins
	 * 
	 * @param margins
	 *            an array of integer values with four margin values
	 */
	public void setMargins(int margins[]) {
		// Copies exactly four values, so a shorter array throws and entries past the fourth are
		// ignored.
		for (int i = 0; i < 4; i++) {
			this.margins[i] = margins[i];
		}

		LayoutUtil.applyMargins(this.margins, wrapper, wrapperParams);
	}

	/**
	 * Stores left, top, right and bottom twice: once as the unscaled base for determinePadding and
	 * once as the padding used now. Nothing is applied until applySkin runs.
	 */
	public void setPadding(int padding[]) {
		paddingRect = new Rect();
		paddingRect.left = padding[0];
		paddingRect.top = padding[1];
		paddingRect.right = padding[2];
		paddingRect.bottom = padding[3];

		innerPaddingRect = new Rect();
		innerPaddingRect.left = padding[0];
		innerPaddingRect.top = padding[1];
		innerPaddingRect.right = padding[2];
		innerPaddingRect.bottom = padding[3];
	}

	/**
	 * Called on every state change of the ListView, so the label skin follows its focus state.
	 */
	@Override
	public void drawableStateChanged() {
		super.drawableStateChanged();
		refreshFocusSkin();
	}

	/**
	 * Pads the row, builds its background and a text colour list, then applies the skin that
	 * matches the current focus. paddingRect is created empty on the first call when setPadding
	 * was never used.
	 */
	public void applySkin() {
		if (paddingRect == null) {
			paddingRect = new Rect();
		}

		// a skin drawable takes the padding itself, any other background pads the root
		if ((null != offFocusDrawable) && (offFocusDrawable instanceof SkinDrawable)) {

			// The drawable's current padding minus the skin inset is compared with the wanted
			// padding; on a mismatch root loses its background first, before the new padding is
			// applied to the drawable.
			Rect prevPadding = new Rect();
			offFocusDrawable.getPadding(prevPadding);
			if (offFocusSkin != null)
				prevPadding.set(prevPadding.left - offFocusSkin.getInset(), prevPadding.top - offFocusSkin.getInset(),
						prevPadding.right - offFocusSkin.getInset(), prevPadding.bottom - offFocusSkin.getInset());
			if (!paddingRect.equals(prevPadding)) {
				root.setBackgroundDrawable(null);
			}

			((SkinDrawable) offFocusDrawable).applyPadding(paddingRect);
		} else {
			root.setPadding(paddingRect.left, paddingRect.top, paddingRect.right, paddingRect.bottom);
		}

		if (null != onFocusDrawable) {
			if (onFocusDrawable instanceof SkinDrawable) {
				((SkinDrawable) onFocusDrawable).applyPadding(paddingRect);
			} else {
				root.setPadding(paddingRect.left, paddingRect.top, paddingRect.right, paddingRect.bottom);
			}

			// StateListDrawable uses the first matching entry, so focused and pressed must come
			// before the plain enabled entry that shows the off-focus drawable.
			StateListDrawable stateListDrawable = new StateListDrawable();
			stateListDrawable.addState(FOCUSED_STATE_SET, onFocusDrawable);
			stateListDrawable.addState(PRESSED_ENABLED_STATE_SET, onFocusDrawable);
			stateListDrawable.addState(ENABLED_STATE_SET, offFocusDrawable);
			root.setBackgroundDrawable(stateListDrawable);
			stateBackground = stateListDrawable;

		} else {
			root.setBackgroundDrawable(offFocusDrawable);
		}
		int[][] states = new int[][] { FOCUSED_STATE_SET, PRESSED_ENABLED_STATE_SET, ENABLED_STATE_SET };
		// Focused and pressed text use the on-focus colour, then the off-focus colour, then black;
		// enabled text uses the off-focus colour or black. With only an off-focus skin, all three
		// states get its colour.
		int[] colors = new int[] { (onFocusSkin != null ? onFocusSkin.getColor() : ((offFocusSkin != null) ? offFocusSkin.getColor() : Color.BLACK)),
				(onFocusSkin != null ? onFocusSkin.getColor() : ((offFocusSkin != null) ? offFocusSkin.getColor() : Color.BLACK)),
				((offFocusSkin != null) ? offFocusSkin.getColor() : Color.BLACK) };
		textColors = new ColorStateList(states, colors);

		labelView.setTextColor(textColors);

		refreshFocusSkin();
	}

	private ColorStateList textColors;

	/**
	 * In touch mode a view can only take focus while it is focusable in touch mode, so the flag is
	 * set just for this request and then cleared again.
	 */
	public void requestFocusOnRoot() {
		root.setFocusableInTouchMode(true);
		root.requestFocus();
		root.setFocusableInTouchMode(false);
	}

	/**
	 * Uses the focus of this ListView, not of root. Without an off-focus skin the label's skin is
	 * switched off when unfocused.
	 */
	private void refreshFocusSkin() {
		if (isFocused()) {
			if (onFocusSkin != null) {
				onFocusSkin.applyTo(labelView);
			}
		} else {
			if (offFocusSkin != null) {
				offFocusSkin.applyTo(labelView);
			} else {
				Skin.setSkinEnabled(labelView, false);
			}
		}
	}

	/**
	 * Appends to whatever the adapter already holds and skips null entries. The checked items are
	 * cleared even when the array is null, but the label text and the ListView's checked positions
	 * are left as they were.
	 */
	public void setDataList(KonyListBox.Item[] dataObjectList) {
		if (dataObjectList != null) {
			int len = dataObjectList.length;
			for (int i = 0; i < len; i++) {
				if (dataObjectList[i] != null) {
					this.dataAdapter.add(dataObjectList[i]);
				}
			}
		}
		checkedItems.clear();
	}

	public void setOnDoneListener(DoneListener doneListener) {
		this.doneListener = doneListener;
	}

	/**
	 * Returns the live list, so changes by the caller alter the widget's selection model.
	 */
	public ArrayList<Item> getCheckedDataObjects() {
		return checkedItems;
	}

	public Item getDataObjectAtPosition(int position) {
		return dataAdapter.getItem(position);
	}

	/**
	 * Also empties viewlist, so popup rows created earlier no longer get skin updates.
	 */
	public void clearData() {
		labelView.setText("");
		clearChoices();
		dataAdapter.clear();
		checkedItems.clear();
		viewlist.clear();
	}

	/**
	 * Finds the first item whose key equals the given key, case-sensitive, marks its position
	 * checked and shows its text. In single mode a different item replaces the selection;
	 * re-selecting the current one leaves it. If nothing matches, it logs and returns null without
	 * changing anything.
	 */
	public Item setSelectedItem(String key) {
		Item selectedObject = null;
		boolean retVal = false;
		int i = 0;
		for (i = 0; i < dataAdapter.getCount(); i++) {
			selectedObject = dataAdapter.getItem(i);
			if (selectedObject.key.equals(key)) {
				retVal = true;
				break;
			}
		}
		if (retVal) {
			super.setItemChecked(i, true);
			labelView.setText(selectedObject.displayText);
			// Item has no equals of its own, so contains compares references; a new Item with the
			// same key counts as a different object.
			if(getChoiceMode() == choiceModeMultiple) {
				if(!checkedItems.contains(selectedObject)){
					checkedItems.add(selectedObject);
				}
			} else if (!checkedItems.contains(selectedObject)) {
				checkedItems.clear();
				checkedItems.add(selectedObject);
			}
			// Listeners are told even when the checked list did not change.
			if (stateChangeListener != null) {
				stateChangeListener.onSelectionChanged(ATTR_LIST_SELECTED_KEY_VALUES_MODEL, checkedItems);
			}
			return selectedObject;
		}
		KonyApplication.getKonyLoggerInstance().log(3, TAG, "ListBox: key not found - " + key);

		return null;
	}

	/**
	 * Hides only the wrapper with GONE, which takes it out of the layout; root keeps its own
	 * visibility.
	 */
	public void setVisible(boolean enabled) {
		wrapper.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	public void setWidgetVisibility(int visibility) {
		root.setVisibility(visibility);
		wrapper.setVisibility(visibility);
	}

	/**
	 * A width of 0 lets the LinearLayout weight alone decide the wrapper's width.
	 */
	public void setWeight(float weight) {
		wrapperParams.width = 0;
		wrapperParams.weight = weight;

	}

	/**
	 * When expanding, the label gets weight 1 so it takes the spare width and pushes the arrow to
	 * the right edge; otherwise the row wraps its content.
	 */
	public void setHExpand(boolean isExpandable) {
		wrapperParams.width = isExpandable ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT;
		listParams.width = isExpandable ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT;
		rootParams.width = isExpandable ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT;
		if (isExpandable) {
			labelParams.weight = 1f;
		} else {
			labelParams.weight = 0f;
		}
		labelView.setLayoutParams(labelParams);
		wrapper.setLayoutParams(wrapperParams);
		root.setLayoutParams(rootParams);
	}

	/**
	 * Affects only the ListView inside the popup dialog, not the row.
	 */
	public void setVExpand(boolean isExpandable) {
		listParams.height = isExpandable ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT;
	}

	public void setAlign(int valign) {
		wrapperParams.gravity = valign;
		wrapper.setGravity(valign);
	}

	public boolean layoutApplied = false;

	/**
	 * Runs once per instance, because adding root to wrapper a second time would throw when a view
	 * already has a parent.
	 */
	public void applyLayout() {
		if (layoutApplied) {
			return;
		}

		wrapper.addView(root, rootParams);
		wrapper.setLayoutParams(wrapperParams);
		KonyApplication.getKonyLoggerInstance().log(0, TAG, "ListView child count = " + getChildCount());
		applySkin();

		layoutApplied = true;
	}

	public View getViewObject() {
		return wrapper;
	}

	/**
	 * Forces horizontal expansion and returns root itself rather than the wrapper.
	 */
	public View getView() {
		setHExpand(true);
		return root;
	}

	/**
	 * Reapplies the wrapper's current params and the skin without adding views.
	 */
	public void refreshLayout() {
		wrapper.setLayoutParams(wrapperParams);
		applySkin();
	}

	/**
	 * Dismisses an open popup, detaches the drawables from their views and releases them, and
	 * removes the blur. After this, viewlist is null.
	 */
	public void cleanup() {
		if (viewlist != null) {
			viewlist.clear();
			viewlist = null;
		}

		if (dialogFeature != null) {
			dialogFeature.dismiss();
		}
		if (this.stateBackground != null) {
			this.stateBackground.setCallback(null);
		}
		this.stateBackground = null;

		if (null != offFocusDrawable) {
			offFocusDrawable.setCallback(null);
		}

		Skin.releaseDrawable(offFocusDrawable);

		if (null != popupIndicatorDrawable) {
			popupIndicatorDrawable.setCallback(null);
		}

		Skin.releaseDrawable(popupIndicatorDrawable);

		if (null != onFocusDrawable) {
			onFocusDrawable.setCallback(null);
		}

		Skin.releaseDrawable(onFocusDrawable);

		if (null != defaultDrawable) {
			defaultDrawable.setCallback(null);
		}

		Skin.releaseDrawable(defaultDrawable);

		if (null != tickedDrawable) {
			tickedDrawable.setCallback(null);
		}

		Skin.releaseDrawable(tickedDrawable);

		if (null != untickedDrawable) {
			untickedDrawable.setCallback(null);
		}

		Skin.releaseDrawable(untickedDrawable);
		removeBlurOnWidget();
	}

	private Drawable tickedDrawable = null;
	private Drawable untickedDrawable = null;

	/**
	 * The drawable shown on rows whose key is checked; setUnTickedImage below sets the one shown
	 * on the other rows.
	 */
	public void setTickedImage(Object imgPath) {
		if (imgPath instanceof String) {
			tickedDrawable = Skin.fromName((String) imgPath);
		} else {
			tickedDrawable = Skin.fromObject(imgPath);
		}
	}

	public void setUnTickedImage(Object imgPath) {
		if (imgPath instanceof String) {
			untickedDrawable = Skin.fromName((String) imgPath);
		} else {
			untickedDrawable = Skin.fromObject(imgPath);
		}
	}

	/**
	 * Matches keys ignoring case, e.g. row key "AB" is ticked when "ab" is checked. Without a
	 * ticked drawable no row is ticked; without an unticked drawable an unticked row keeps
	 * whatever mark it already had.
	 */
	public void setCheckMarkImage(CheckedTextView selectTextView, String key) {
		boolean isCheckMarkSet = false;
		Iterator<Item> cItems = checkedItems.iterator();
		while (tickedDrawable != null && cItems.hasNext()) {
			Item cObj = cItems.next();
			if (key.equalsIgnoreCase(cObj.key)) {
				isCheckMarkSet = true;
				selectTextView.setCheckMarkDrawable(tickedDrawable);
				break;
			}
		}
		if (!isCheckMarkSet && untickedDrawable != null) {
			selectTextView.setCheckMarkDrawable(untickedDrawable);
		}
	}

	/**
	 * Disabling only clears focusable and clickable; the click listener stays attached and works
	 * again once enabled.
	 */
	public void setViewEnabled(boolean enabled) {
		arrowImage.setFocusable(enabled);
		labelView.setFocusable(enabled);

		root.setClickable(enabled);
		arrowImage.setClickable(enabled);
		labelView.setClickable(enabled);

		if (enabled) {
			root.setOnClickListener(clickListener);
			arrowImage.setOnClickListener(clickListener);
			labelView.setOnClickListener(clickListener);
		}
	}

	/**
	 * True means popup rows and the selector use the item skins; false gives default colours.
	 */
	private boolean popupSkinApplied = true; // default value

	/**
	 * @param applyPopupSkin
	 *            the popupSkinApplied to set
	 */
	public void applyPopupSkin(boolean applyPopupSkin) {
		popupSkinApplied = applyPopupSkin;

		if (applyPopupSkin && (listItemSkin == null) && (listItemFocusSkin == null)) {
			listItemSkin = offFocusSkin;
			listItemFocusSkin = onFocusSkin;
		}

		applyListItemFocusSkin();
		applyListItemSkin();
	}

	/**
	 * Uses the item focus skin as the list selector, or restores the ListView's own selector, then
	 * refreshes each row's text colours.
	 */
	public void applyListItemFocusSkin() {
		if (popupSkinApplied && (listItemFocusSkin != null)) {
			setSelector(listItemFocusSkin.getDrawable());
		} else {
			setSelector(defaultSelector);
		}

		for (View item : viewlist) {
			applyItemTextColor(item);
		}
	}

	/**
	 * Restyles every row the adapter created so far; rows created later are styled in
	 * getDropDownView.
	 */
	public void applyListItemSkin() {
		for (View item : viewlist) {
			applyItemSkin(item);
		}
	}

	/**
	 * Sets the row background and the text view's skin from the item skins, or falls back to the
	 * spinner or plain default, and always finishes with the text colours.
	 */
	private void applyItemSkin(View rootView) {
		if (popupSkinApplied && (listItemSkin != null)) {
			if (listItemFocusSkin != null) {
				StateListDrawable stateDrawable = new StateListDrawable();
				ColorDrawable selectedColor = new ColorDrawable(Color.TRANSPARENT);
				// Selected and pressed rows are transparent so the list selector, which comes from
				// the item focus skin, shows through.
				stateDrawable.addState(SELECTED_STATE_SET, selectedColor);
				stateDrawable.addState(PRESSED_ENABLED_STATE_SET, selectedColor);
				stateDrawable.addState(ENABLED_STATE_SET, listItemSkin.getDrawable());
				rootView.setBackgroundDrawable(stateDrawable);
			} else {
				rootView.setBackgroundDrawable(listItemSkin.getDrawable());
			}

			listItemSkin.applyTo((CheckedTextView) rootView.findViewById(android.R.id.text1));
		} else {
			// Spinner style keeps a white row that turns transparent when selected or pressed; the
			// plain style drops its background.
			if (popupStyleSpinner) {
				StateListDrawable stateDrawable = new StateListDrawable();
				ColorDrawable enabledColor = new ColorDrawable(Color.WHITE);
				ColorDrawable transColor = new ColorDrawable(Color.TRANSPARENT);
				stateDrawable.addState(SELECTED_STATE_SET, transColor);
				stateDrawable.addState(PRESSED_ENABLED_STATE_SET, transColor);
				stateDrawable.addState(ENABLED_STATE_SET, enabledColor);

				rootView.setBackgroundDrawable(stateDrawable);
			}else {
			/* Restore back to default state */
				rootView.setBackgroundDrawable(null);
			}
			Skin.clearSkin((CheckedTextView) rootView.findViewById(android.R.id.text1));
		}

		applyItemTextColor(rootView);
	}

	/**
	 * Picks the row's text colours from which item skins exist. Without popup skin, or with no
	 * item skin at all, the text is black in spinner style and white otherwise.
	 */
	private void applyItemTextColor(View rootView) {
		if (popupSkinApplied) {
			if (listItemSkin != null) {
				if (listItemFocusSkin != null) { /* Both off and on focus are valid */
					// Selected and pressed use the focus skin colour; the normal state uses the
					// item skin colour.
					int[] listSkinColor = new int[] { listItemFocusSkin.getColor(), listItemFocusSkin.getColor(), listItemSkin.getColor() };

					int[][] states = new int[][] { SELECTED_STATE_SET, PRESSED_ENABLED_STATE_SET, ENABLED_STATE_SET };
					ColorStateList colorList = new ColorStateList(states, listSkinColor);
					((CheckedTextView) rootView.findViewById(android.R.id.text1)).setTextColor(colorList);
				} else { /* Only off focus skin is there */
					listItemSkin.applyTextColor(((CheckedTextView) rootView.findViewById(android.R.id.text1)));
				}
			} else {
				if (listItemFocusSkin != null) { /* Only on focus skin is there */
					CheckedTextView cbView = (CheckedTextView) rootView.findViewById(android.R.id.text1);
					// Only a focus skin exists, so the normal state takes the style default: black
					// for spinner rows, white otherwise.
					int offColor = popupStyleSpinner ?Color.BLACK:Color.WHITE;

					int[] listSkinColor = new int[] { listItemFocusSkin.getColor(), listItemFocusSkin.getColor(), offColor };
					int[][] states = new int[][] { SELECTED_STATE_SET, PRESSED_ENABLED_STATE_SET, ENABLED_STATE_SET };
					ColorStateList colorList = new ColorStateList(states, listSkinColor);
					cbView.setTextColor(colorList);
				} else { /* No skins defined at all */
					CheckedTextView cbView = (CheckedTextView) rootView.findViewById(android.R.id.text1);
					if(popupStyleSpinner){
						cbView.setTextColor(Color.BLACK);
					}else {
						//make the text color white
						cbView.setTextColor(Color.WHITE);
					}
				}
			}
		} else { /*
				 * Popup skin is not applied. Apply default colors
				 */
			CheckedTextView cbView = (CheckedTextView) rootView.findViewById(android.R.id.text1);
			if(popupStyleSpinner){
				cbView.setTextColor(Color.BLACK);
			}else{
				//make the text color white
				cbView.setTextColor(Color.WHITE);
			}
		}
	}

	/**
	 * Title text of the popup dialog, set on every show.
	 */
	private String popupTitle = "Select";
	/**
	 * Gravity of the row text in the popup, read in getDropDownView; the label gets a simplified
	 * form in setContentAlign.
	 */
	private int contentAlign = Gravity.CENTER_VERTICAL | Gravity.LEFT;
	/**
	 * Any value ColorResolver accepts; when it resolves to no colour, the title keeps its default
	 * background.
	 */
	private Object popupTitleBackground;

	public void setPopupTitle(String popupTitle) {
		this.popupTitle = popupTitle;
	}

	public void setPopupTitleBackgroundColor(Object popupTitleBackground) {
		this.popupTitleBackground = popupTitleBackground;
	}

	public void setPlaceHolder(String placeHolder) {
		labelView.setHint(placeHolder);
	}
	
	public void clearThumbText(){
		labelView.setText("");
	}
	
	public void setPlaceHolderColor(int placeHolderColor) {
		labelView.setHintTextColor(placeHolderColor);
	}

	private Drawable checkedBackground = null;
	/**
	 * Chooses the row layout in setPopupStyleSpinner and the default colours used in applyItemSkin
	 * and applyItemTextColor.
	 */
	private boolean popupStyleSpinner = false;

	/**
	 * Builds popup rows from the chosen Android layout and records each new row in viewlist so
	 * later skin changes can reach it.
	 */
	private class PopupAdapter extends ArrayAdapter<KonyListBox.Item> {
		/**
		 * Row height used when rows expand to the parent width, taken from the theme by the first
		 * row created.
		 */
		public int itemHeight = LinearLayout.LayoutParams.WRAP_CONTENT;
		
		public PopupAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
			// Each new adapter starts a fresh viewlist, so rows from the previous adapter are no
			// longer restyled.
			viewlist = new ArrayList<View>();
		}
		
	    /**
	     * Delegating makes the ListView and any dropdown show the same rows.
	     */
	    public View getView(int position, View convertView, ViewGroup parent) {
			return getDropDownView(position, convertView, parent);
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			CheckedTextView selectTextView = null;
			// Skin, default mark and default ellipsize are set only when a row is first inflated;
			// recycled rows keep them and are restyled through viewlist.
			if (convertView == null) {
				convertView = super.getDropDownView(position, convertView, parent);
				selectTextView = (CheckedTextView) convertView.findViewById(android.R.id.text1);

				if (untickedDrawable != null) {
					selectTextView.setCheckMarkDrawable(untickedDrawable);
				}

				applyItemSkin(convertView);
				
				// Read before the single-line settings below change the row, so the default can be
				// restored later.
				defaultTruncatePositionInPopup = selectTextView.getEllipsize();
				if(expandItemToParentWidth && itemHeight == ViewGroup.LayoutParams.WRAP_CONTENT){
					itemHeight = (int) getListPreferredItemHeight();
				}
			} else {
				selectTextView = (CheckedTextView) convertView.findViewById(android.R.id.text1);
			}
			
			// Gravity, truncation, text and check mark are set on every bind, because a recycled
			// row may still show another item.
			selectTextView.setGravity(contentAlign);
			selectTextView.setSingleLine(singleLineTextInPopup);
			if (singleLineTextInPopup) {
				selectTextView.setEllipsize(textTruncatePositionInPopup);
			} else {
				selectTextView.setEllipsize(defaultTruncatePositionInPopup);
			}
			
			Item selectedObject = dataAdapter.getItem(position);
			selectTextView.setText(selectedObject.displayText);
			setCheckMarkImage(selectTextView, selectedObject.key);

			// A row is recorded once, however often it is recycled.
			if (!viewlist.contains(convertView)) {
				viewlist.add(convertView);
			}

			// Items start with an empty description, so the accessibility branch only runs for an
			// item whose description was set to null.
			if (selectedObject.contentDescription != null) {
				convertView.setContentDescription(selectedObject.contentDescription);
			} else if(KonyMain.mSDKVersion >= Build.VERSION_CODES.JELLY_BEAN) {
			convertView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
			}
			if(expandItemToParentWidth){
				convertView.setLayoutParams(new LinearLayout.LayoutParams(parent.getMeasuredWidth(), itemHeight));
			}
			
			return convertView;
		}
		
		/**
		 * Resolves the theme's small list item height and converts it to pixels; for example 48dp
		 * at a display density of 2.0 gives 96.
		 */
		public float getListPreferredItemHeight() {
		    final TypedValue typedValue = new TypedValue();
		 
		    DisplayMetrics displaymetrics = new DisplayMetrics();
		    context.getTheme().resolveAttribute(
		        android.R.attr.listPreferredItemHeightSmall, typedValue, true);
		    ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
		         .getDefaultDisplay()
		         .getMetrics(displaymetrics);
		    return TypedValue.complexToDimension(typedValue.data, displaymetrics);
		}
	}

	/**
	 * Replaces the adapter with one built on the spinner or checked-list row layout and copies the
	 * old items over, keeping the same Item objects. Checked keys are then applied again, only the
	 * first one in single mode, so positions and the label match the new adapter.
	 */
	public void setPopupStyleSpinner(boolean popupStyle) {
		popupStyleSpinner = popupStyle;
		ArrayAdapter<KonyListBox.Item> adapter= null;
		if(popupStyle){
			adapter= new PopupAdapter(context, android.R.layout.simple_spinner_dropdown_item);
		}else {
			adapter = new PopupAdapter(context, android.R.layout.simple_list_item_checked);
		}
		if (dataAdapter != null && !dataAdapter.isEmpty()) {
			int count = dataAdapter.getCount();

			for (int index = 0; index < count; index++) {
				adapter.add(dataAdapter.getItem(index));
			}
		}
		
		dataAdapter = adapter;
		setAdapter(dataAdapter);

		/* Check if any items are pre-selected */
		if ((checkedItems != null) && (checkedItems.size() > 0)) {
			if (getChoiceMode() == choiceModeSingle) {
				setSelectedItem(checkedItems.get(0).key);
			} else {
				int len = checkedItems.size();
				for (int i = 0; i < len; i++) {
					setSelectedItem(checkedItems.get(i).key);
				}
			}
		}
	}

	/**
	 * Rebuilds the drawables from the stored skins, widget skins first because the item skin
	 * fallbacks read them, then repaints the row and the popup rows.
	 */
	public void handleOrientationChange() {
		setOffFocusSkin(offFocusSkin);
		setOnFocusSkin(onFocusSkin);
		setListItemSkin(listItemSkin);
		setListItemFocusSkin(listItemFocusSkin);
		applySkin();
		applyPopupSkin(popupSkinApplied);
	}

	/**
	 * Stores the alignment for popup rows and rebinds them. The label keeps only the horizontal
	 * part, centred vertically: TOP_RIGHT becomes CENTER_VERTICAL|RIGHT and any centred value
	 * becomes CENTER. Other values are used unchanged.
	 */
	public void setContentAlign(int align) {
		contentAlign = align;
		if (dataAdapter != null) {
			dataAdapter.notifyDataSetChanged();
		}
		int gravity = align;
		switch (align) {
			case KONY_WIDGET_POS_TOP_CENTER:
			case KONY_WIDGET_POS_MIDDLE_CENTER:
			case KONY_WIDGET_POS_BOTTOM_CENTER:
				gravity = Gravity.CENTER;
				break;
			case KONY_WIDGET_POS_TOP_RIGHT:
			case KONY_WIDGET_POS_MIDDLE_RIGHT:
			case KONY_WIDGET_POS_BOTTOM_RIGHT:
				gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
				break;
			case KONY_WIDGET_POS_TOP_LEFT:
			case KONY_WIDGET_POS_MIDDLE_LEFT:
			case KONY_WIDGET_POS_BOTTOM_LEFT:
				gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
				break;
			default:
				break;
		}
		labelView.setGravity(gravity);
	}

	public void setWidth(int width) {
		wrapperParams.width = width;
	}

	public void setHeight(int height) {
		wrapperParams.height = height;
	}

	/**
	 * A non-null hint becomes root's description and root is marked as important for
	 * accessibility. null hides root from accessibility on newer APIs and blanks the description
	 * on older ones.
	 */
	public void setAccessibilityHint(String text) {
		if (text != null) {
			root.setContentDescription(text);
			if (KonyMain.mSDKVersion >= Build.VERSION_CODES.JELLY_BEAN) {
				root.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
			}
		} else { // default case to restore
			if (KonyMain.mSDKVersion >= Build.VERSION_CODES.JELLY_BEAN) {
				root.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
			} else {
				root.setContentDescription("");
			}
		}
	}

	/**
	 * Turning single-line off restores the ellipsize the label had when it was built.
	 */
	public void setSingleLineText(boolean singleLine) {
		singleLineText = singleLine;
		if (labelView != null) {
			labelView.setSingleLine(singleLineText);
			if (singleLineText) {
				labelView.setEllipsize(textTruncatePosition);
			} else {
				labelView.setEllipsize(defaultTruncatePosition);
			}
		}
	}

	public void setSingleLineTextInPopup(boolean singleLine) {
		singleLineTextInPopup = singleLine;
	}

	/**
	 * Maps 0, 1 and 2 to START, MIDDLE and END; any other value gives END.
	 */
	private TextUtils.TruncateAt toTruncateAt(int position) {
		TextUtils.TruncateAt value = TextUtils.TruncateAt.END;
		switch (position) {
			case TEXT_TRUNCATE_START:
				value = TextUtils.TruncateAt.START;
				break;
			case TEXT_TRUNCATE_MIDDLE:
				value = TextUtils.TruncateAt.MIDDLE;
				break;
			case TEXT_TRUNCATE_END:
				value = TextUtils.TruncateAt.END;
				break;
			default:
				break;
		}
		return value;
	}

	/**
	 * Values outside 0..2 are ignored; the label changes at once only while single-line is on.
	 */
	public void setTextTruncatePosition(int position) {
		if ((position >= TEXT_TRUNCATE_START) && (position <= TEXT_TRUNCATE_END)) {
			textTruncatePosition = toTruncateAt(position);
			if (singleLineText && labelView != null) {
				labelView.setEllipsize(textTruncatePosition);
			}
		}
	}

	public void setTextTruncatePositionInPopup(int position) {
		if ((position >= TEXT_TRUNCATE_START) && (position <= TEXT_TRUNCATE_END)) {
			textTruncatePositionInPopup = toTruncateAt(position);
		}
	}

	/**
	 * Updates the selection for a tapped popup row, shows its text, informs both listeners and
	 * closes the popup in single mode.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		/**
		 * Update the checked items and the label with the picked item.
		 */
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			KonyApplication.getKonyLoggerInstance().log(0, TAG, "LuaListBox: item select listener called - position = " + position);
			// The parent is this ListView, so its adapter is dataAdapter.
			Item selectedObject = ((ArrayAdapter<KonyListBox.Item>) parent.getAdapter()).getItem(position);

			if (null == selectedObject) {
				return;
			}

			// Multiple mode toggles: checked [A], tap B gives [A, B], tap A then gives [B]. Single
			// mode replaces: [A], tap B gives [B]; tapping A again changes nothing.
			if (getChoiceMode() == choiceModeMultiple) {
				if (!checkedItems.contains(selectedObject)){
					checkedItems.add(selectedObject);
				}else {
					checkedItems.remove(selectedObject);
				}
			} else if (!checkedItems.contains(selectedObject)) {
					checkedItems.clear();
					checkedItems.add(selectedObject);
			}

			if (stateChangeListener != null) {
				stateChangeListener.onSelectionChanged(ATTR_LIST_SELECTED_KEY_VALUES_MODEL, checkedItems);
			}
			labelView.setText(selectedObject.displayText);

			if (doneListener != null) {
				doneListener.onDone(KonyListBox.this, selectedObject);
			}

			// Sends a synthetic Back to the dialog key listener, which resets the label from
			// checkedItems and dismisses the popup. Multiple mode leaves it open for more taps.
			if (getChoiceMode() == choiceModeSingle) {
				dialogKeyListener.onKey(dialogFeature, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			}
		}
	};

	public ArrayAdapter<KonyListBox.Item> getDataAdapter() {
		return dataAdapter;
	}

	public Listener getOnClickListener() {
		return clickListener;
	}

	/**
	 * State list from the last applySkin that had an on-focus drawable; cleanup detaches its
	 * callback.
	 */
	private StateListDrawable stateBackground;

	/**
	 * The title bar's original background, kept so a show without a title colour restores it.
	 */
	private Drawable defaultTitleBackground;

	/**
	 * Every row view the current adapter has created, used to apply skin and colour changes to
	 * rows already built.
	 */
	public ArrayList<View> viewlist;

	/**
	 * Row container that does the percent padding, blocks touches for its children while
	 * TouchGuard says so, and draws the blur overlay.
	 */
	public class InnerLinearLayout extends LinearLayout implements PaddingAware {

		/**
		 * Last percentage given; determinePadding() with no argument reuses it, and it starts at
		 * 0, so a base padding would then scale to 0 on every side.
		 */
		private int paddingPercent;
		private boolean paddingInPixels=false;

		public InnerLinearLayout(Context context) {
			super(context);
		}

		@Override
		public void determinePadding() {

			determinePadding(paddingPercent);
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {
			// Intercepting sends the whole gesture to this layout, so label and arrow get no touch
			// events while touches are blocked.
			if (TouchGuard.isTouchBlocked()) {
				return true;
			} else {
				return super.onInterceptTouchEvent(ev);
			}
		}

		// percent padding

		@Override
		public void determinePadding(int paddingPercent) {

			this.paddingPercent = paddingPercent;
			if (innerPaddingRect != null) {
				int l = innerPaddingRect.left;
				int t = innerPaddingRect.top;
				int r = innerPaddingRect.right;
				int b = innerPaddingRect.bottom;

				// Integer math truncates: a base left of 15 at 50 percent gives 7.
				paddingRect.left = l * paddingPercent / 100;
				paddingRect.top = t * paddingPercent / 100;
				paddingRect.right = r * paddingPercent / 100;
				paddingRect.bottom = b * paddingPercent / 100;
			}
			applySkin();

		}

		@Override
		public void setIsPaddingInPixels(boolean isInPixels) {
			this.paddingInPixels = isInPixels;
		}

		@Override
		public boolean isPaddingInPixels() {
			return paddingInPixels;
		}
		
		/**
		 * Keeps the blur overlay in step with the row's bounds.
		 */
		@Override
		public void onLayout(boolean changed, int l, int t, int r, int b) {
			super.onLayout(changed, l, t, r, b);
			if (blurHelper != null) {
				blurHelper.onLayout(l, t, r, b);
			}
		}
		
		/**
		 * Drawn after the children so the overlay covers them.
		 */
		@Override
		public void dispatchDraw(Canvas canvas) {
			super.dispatchDraw(canvas);
			if (blurHelper != null) {
				blurHelper.drawOverlay();
			}
		}

		public void setOffFocusSkin(Skin value) {
			KonyListBox.this.setOffFocusSkin(value);
		}

		public void setOnFocusSkin(Skin value) {
			KonyListBox.this.setOnFocusSkin(value);
		}

		public void applySkin() {
			KonyListBox.this.applySkin();
		}

		public String getKonyWidgetType() {
			return KonyListBox.this.getKonyWidgetType();
		}

	}

	/**
	 * The dark factor is cast to int, dropping any fraction, e.g. 2.9 becomes 2. The overlay is
	 * created once and reused.
	 */
	public void setBlurOnWidget(float radius, float darkFactor) {
        if (blurHelper == null) {
            blurHelper = new BlurOverlay();
        }
        blurHelper.applyBlur(root, radius, (int) darkFactor);
    }

	public void removeBlurOnWidget() {
        if (blurHelper != null) {
            blurHelper.release();
            blurHelper = null;
        }
    }	

	/**
	 * Consumes every Back key event: restores the label to the first checked item's text and
	 * dismisses. For example, checked [A, B] with "B" last shown turns the label back to "A".
	 * Other keys are left to the dialog.
	 */
	private DialogInterface.OnKeyListener dialogKeyListener = new DialogInterface.OnKeyListener() {

		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			KonyApplication.getKonyLoggerInstance().log(0, TAG, "Dialog on key invoked");
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (checkedItems.size() > 0) {
					labelView.setText(checkedItems.get(0).displayText);
				}
				if(dialog != null) {
					dialog.dismiss();
				}
				return true;
			}
			return false;
		}
	};

	/**
	 * Opens the popup with this ListView as the dialog content, creating the dialog on first use
	 * or after the title icon side changed.
	 */
	private class Listener implements View.OnClickListener {

		public void onClick(View v) {

			// Does nothing while the adapter holds no items; the adapter must already exist.
			if (!dataAdapter.isEmpty()) {
			// A window feature can only be requested before content is set, so the icon side is
			// fixed when the dialog is built.
			int feature = Window.FEATURE_LEFT_ICON;
			if (titleAlignment == 2) {
				feature = Window.FEATURE_RIGHT_ICON;
				}
				// Dropping the dialog forces a new one that can request the other icon side.
				if (titleIconNeedsRebuild) {
					dialogFeature = null;
					titleIconNeedsRebuild = false;
				}
				if (dialogFeature == null) {
					// Uses a style named DeviceDefaultDialog from the app's package when one
					// exists; an id of 0 means none was found and the default dialog theme is
					// used.
					int resId = context.getResources().getIdentifier("DeviceDefaultDialog", "style",
							context.getPackageName());
					if (resId != 0x0) {
						dialogFeature = new Dialog(context, resId);
					} else {
						dialogFeature = new Dialog(context);
					}

					dialogFeature.getWindow().requestFeature(feature);
					/* Keep the title's default background for later restoring */
					LinearLayout titleParent = (LinearLayout) dialogFeature.findViewById(android.R.id.title).getParent();
					defaultTitleBackground = titleParent.getBackground();

					// Relayouts the row after the popup closes.
					dialogFeature.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							root.requestLayout();
						}
					});
				}

				if (!dialogFeature.isShowing()) {
					// A view can have only one parent, so the ListView is detached from wherever
					// it is before it becomes the dialog content.
					if (getParent() != null) {
						((ViewGroup) getParent()).removeView(KonyListBox.this);
					}
					dialogFeature.setContentView(KonyListBox.this, listParams);
					// The popup icon is preferred and the list thumb icon is the fallback.
					if (popupThumbDrawable != null) {
						dialogFeature.getWindow().setFeatureDrawable(feature, popupThumbDrawable);
					} else {
						dialogFeature.getWindow().setFeatureDrawable(feature, thumbDrawable);
					}
					dialogFeature.setCancelable(true);
					dialogFeature.setTitle(popupTitle);
					View titleView = dialogFeature.findViewById(android.R.id.title);
					if (titleView != null) {
						LinearLayout titleParent = (LinearLayout) titleView.getParent();
						titleParent.setGravity(titleGravity);
						Integer popupTitleColor = null;
						// A configured title background wins; when it is missing or does not
						// resolve, the default captured at creation is put back.
						if(popupTitleBackground != null) {
							popupTitleColor = ColorResolver.resolveColor(popupTitleBackground);
						}
						if (popupTitleColor != null) {
							titleParent.setBackgroundColor(popupTitleColor);
						} else {
							titleParent.setBackgroundDrawable(defaultTitleBackground);
						}
					}

					// Keys go to dialogKeyListener, so Back also restores the label. The host
					// activity's keyboard is closed before showing.
					dialogFeature.setOnKeyListener(dialogKeyListener);
					dialogFeature.setOwnerActivity(KonyMain.getActContext());
					KonyMain.getActContext().closeVKeyBoard();
					CommonUtil.prepareDialog(dialogFeature);
					dialogFeature.show();
				}
			}
		}
	}

	/**
	 * The widget type string reported by this widget and by its inner row layout.
	 */
	public String getKonyWidgetType() {
        return TAG;
    }
	
	/**
	 * Receives the whole checked list after each click or setSelectedItem.
	 */
	private SelectionListener stateChangeListener;

    public void setStateChangeListener(SelectionListener stateChangeListener) {
        this.stateChangeListener = stateChangeListener;

    }

	/**
	 * The padding methods delegate to root, which holds the percentage and the pixel flag.
	 */
	@Override
	public void determinePadding() {
		paddable.determinePadding();

	}

	@Override
	public void determinePadding(int paddingPercent) {
		paddable.determinePadding(paddingPercent);
	}

	@Override
	public void setIsPaddingInPixels(boolean isInPixels) {
		paddable.setIsPaddingInPixels(isInPixels);
	}

	@Override
	public boolean isPaddingInPixels() {
		return paddable.isPaddingInPixels();
	}

	/**
	 * Only flags a rebuild when the side really changed and a dialog exists; otherwise the next
	 * dialog reads titleAlignment directly.
	 */
	public void setTitleIconAlignment(int align)
	{
		if(titleAlignment != align) {
			titleAlignment = align;
			if(dialogFeature != null) {
				titleIconNeedsRebuild = true;
			}
		}
	}

	/**
	 * 1 is left, 2 centre and 3 right; any other value falls back to left.
	 */
	public void setTitleAlignment(int align)
	{
		switch(align)
		{
		case 1:
			titleGravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
			break;

		case 2:
			titleGravity = Gravity.CENTER;
			break;

		case 3:
			titleGravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
			break;

		default:
			titleGravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
			break;
		}
	}

	/**
	 * Read in getDropDownView, so it affects rows bound after this call.
	 */
	public void setExpandListItemToParentWidth(boolean isExpand){
		expandItemToParentWidth = isExpand;
	}
}
