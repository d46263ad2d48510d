/*
 * Immutable skin values that style text views and yield SkinDrawable backgrounds, plus static
 * helpers that load drawables by resource name or from objects and recycle bitmaps the app made. A
 * weak map keeps each text view's typeface from before its first skin, so applyTo always restyles
 * from that base and clearSkin can restore it. The drawable helpers read resources through
 * KonyMain.getActContext, so they need a live activity.
 */
package uicore;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;

import java.util.WeakHashMap;

/*
 * A skin for a widget or a popup row: background colour, text colour, border width and a
 * typeface style (Typeface.NORMAL, BOLD, ITALIC or BOLD_ITALIC).
 */
public class Skin {
	/* The typeface each skinned text view had before a skin styled it */
	private static final WeakHashMap<TextView, Typeface> unskinnedTypefaces = new WeakHashMap<TextView, Typeface>();

	private final int background;
	private final int color;
	private final int borderWidth;
	private final int typefaceStyle;

	public Skin(int background, int color, int borderWidth, int typefaceStyle) {
		this.background = background;
		this.color = color;
		this.borderWidth = borderWidth;
		this.typefaceStyle = typefaceStyle;
	}

	/**
	 * A new drawable each call, so a caller can fetch the skin's drawables anew.
	 */
	public Drawable getDrawable() {
		// The skin's text colour doubles as the border colour.
		SkinDrawable drawable = new SkinDrawable(background);
		drawable.borderWidth = borderWidth;
		drawable.borderColor = color;
		return drawable;
	}

	/**
	 * Equal to the border width, which matches the extra padding SkinDrawable reports on each
	 * side.
	 */
	public int getInset() {
		return borderWidth;
	}

	public int getColor() {
		return color;
	}

	public void applyTextColor(TextView view) {
		view.setTextColor(color);
	}

	public void applyTo(TextView view) {
		// Only the first skin records the base, so a BOLD skin after a NORMAL one builds from the
		// original typeface rather than stacking styles.
		if (!unskinnedTypefaces.containsKey(view)) {
			unskinnedTypefaces.put(view, view.getTypeface());
		}
		// A null base typeface makes Typeface.create use the default family.
		view.setTypeface(Typeface.create(unskinnedTypefaces.get(view), typefaceStyle));
		applyTextColor(view);
	}

	/**
	 * Gives the text view back the typeface it had before a skin styled it. Its text colour stays
	 * with the caller, which sets it anew.
	 */
	public static void clearSkin(TextView view) {
		if (unskinnedTypefaces.containsKey(view)) {
			view.setTypeface(unskinnedTypefaces.remove(view));
		}
	}

	/**
	 * false takes a skin's styling off the view; a skin may style it again through applyTo, so
	 * true leaves it as it is.
	 */
	public static void setSkinEnabled(TextView view, boolean enabled) {
		if (!enabled) {
			clearSkin(view);
		}
	}

	/**
	 * The drawable in res/drawable that an image file name names, its extension dropped.
	 */
	public static Drawable fromName(String fileName) {
		Context context = KonyMain.getActContext();
		int dot = fileName.lastIndexOf('.');
		// dot > 0 keeps a name like ".png" whole; "ic_popup_list_icon.png" becomes
		// "ic_popup_list_icon".
		String name = dot > 0 ? fileName.substring(0, dot) : fileName;
		int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
		// getIdentifier returns 0 when no such resource exists; level 3 logs at Log.WARN.
		if (id == 0) {
			KonyApplication.getKonyLoggerInstance().log(3, "Skin", "no drawable named " + fileName);
			return null;
		}
		return context.getResources().getDrawable(id, context.getTheme());
	}

	public static Drawable fromObject(Object image) {
		if (image instanceof Drawable) {
			return (Drawable) image;
		}
		if (image instanceof Bitmap) {
			return new BitmapDrawable(KonyMain.getActContext().getResources(), (Bitmap) image);
		}
		return null;
	}

	/**
	 * Frees a bitmap that the app made (mutable); bitmaps decoded from resources are shared and
	 * stay.
	 */
	public static void releaseDrawable(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			// Only mutable bitmaps are recycled; one made by Bitmap.createBitmap(width, height,
			// config) is mutable, so it gets freed.
			if (bitmap != null && bitmap.isMutable()) {
				bitmap.recycle();
			}
		}
	}
}
