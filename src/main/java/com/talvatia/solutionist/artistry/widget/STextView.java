/*
 * A TextView that swaps its text colors and background drawables according to
 * ConnectActivity.getRunningType. The constructors that receive XML attributes first rebuild the
 * background declared as android:background, then every constructor applies a text color state
 * list; both steps are skipped in the layout editor. Later calls to setBackgroundResource go
 * through the same name-based lookup, so a drawable whose entry name ends in _skin is replaced by
 * the resource of the same name ending in _hair. A selector background is rebuilt instead from a
 * raw resource of the same entry name, whose text is rewritten and parsed by hand into a
 * StateListDrawable.
 */
package com.talvatia.solutionist.artistry.widget;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import com.talvatia.solutionist.artistry.R;
import com.talvatia.solutionist.artistry.activity.ConnectActivity;
import com.talvatia.solutionist.artistry.utils.Log;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class STextView extends TextView {
	public STextView(final Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The background from attrs is replaced first, then the text color is set.
		init(context, attrs);
		init();
	}

	public STextView(final Context context) {
		super(context);
		// No AttributeSet here, so only the text color is applied and the background stays as the
		// framework set it.
		init();
	}

	public STextView(final Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
		init();
	}
	/**
	 * Picks the color list by run type: 0 uses the skin list, 1 and 2 the hair list, and any other
	 * value the none list.
	 */
	private void init() {
		if (!isInEditMode()) {
			int resId;
			switch (ConnectActivity.getRunningType(getContext())) {
				case 0:
					resId = R.drawable.skin_main_menu_text_color;
					break;
				case 1:
				case 2:
					resId = R.drawable.hair_main_menu_text_color;
					break;
				default:
					resId = R.drawable.none_main_menu_text_color;
					break;
			}
			setTextColor(getContext().getResources().getColorStateList(resId));
		}
	}
	/**
	 * Only run types other than 0 rebuild the background. Because default sits with cases 1 to 3,
	 * any unlisted type rebuilds it too, while type 0 keeps what the superclass inflated.
	 */
	private void init(final Context context, AttributeSet attrs) {
		if (!isInEditMode()) {
			switch (ConnectActivity.getRunningType(getContext())) {
				case 0:
					break;
				default:
				case 1:
				case 2:
				case 3:
					checkBackground(context, attrs);
					break;
			}
		}
	}
	/**
	 * Type 0 behaves like a plain TextView. For any other type, resId 0 goes to super to clear the
	 * background, and any other id is turned into its entry name and resolved again by
	 * setBitmapDrawable. Example: an id named btn_bg_skin shows btn_bg_hair instead. A name that
	 * cannot be resolved throws out of this method, since nothing here catches it.
	 */
	@Override
	public void setBackgroundResource(int resId) {
		switch (ConnectActivity.getRunningType(getContext())) {
			case 0:
				super.setBackgroundResource(resId);
				break;
			default:
			case 1:
			case 2:
			case 3:
			{
				if (resId == 0) {
					super.setBackgroundResource(resId);
					break;
				}
				String name = getContext().getResources().getResourceEntryName(resId);
				setBitmapDrawable(getContext(), name);
			}
			break;
		}
	}
	/**
	 * Reads the android:background id from attrs (-1 when absent) and branches on the kind of
	 * drawable the framework already inflated from it. Bitmap, nine-patch and any other drawable
	 * are all rebuilt by entry name through setBitmapDrawable; only a StateListDrawable takes the
	 * selector path. Each failure is printed and leaves the inflated background in place.
	 */
	private void checmImage(final Context context, AttributeSet attrs) {
		int resId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "background", -1);
		
		
		if (resId >= 0) {
			// The drawable the superclass constructor inflated from the same attribute; it is used
			// only to choose the branch.
			Drawable drawable = getBackground();
			
			String name = context.getResources().getResourceEntryName(resId); 												// image name
			Log.v("BBB", "name : " + name);
			if (drawable instanceof BitmapDrawable) {
				try {
					setBitmapDrawable(context, name);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (drawable instanceof StateListDrawable) {
				try {
					XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
					factory.setNamespaceAware(true);
					XmlPullParser xrp = factory.newPullParser();
					// The selector XML is read from a raw resource with the same entry name as the
					// drawable, so each selector handled here also needs a copy under res/raw;
					// otherwise openRawResource throws and the catch below keeps the old
					// background.
					int id = getResources().getIdentifier(name, "raw", context.getPackageName());
					AssetManager.AssetInputStream is = (AssetManager.AssetInputStream) getResources().openRawResource(id);
					byte[] xmlByte = new byte[is.available()];
					while (is.read(xmlByte) >= 0) {				}
					is.close();
					
					String str = new String(xmlByte);
					String replaceString;
					// Types 1 and 2 rewrite each quoted value ending in _skin to end in _hair,
					// e.g. @drawable/btn_skin" becomes @drawable/btn_hair". Other types replace
					// the text with itself and keep the skin drawables. The pattern holds no regex
					// metacharacters, so replaceAll acts as a literal replace.
					switch (ConnectActivity.getRunningType(getContext())) {
						case 1:
						case 2:
							replaceString = "_hair\"";
							break;
						default:
							replaceString = "_skin\"";
							break;
					}
					str = str.replaceAll("_skin\"", replaceString);
					xrp.setInput(new StringReader(str));
					
					StateListDrawable drawable2 = getStateListDrawable(xrp);
					// On API 16 and above setBackground is looked up and invoked by reflection;
					// older versions use setBackgroundDrawable. A reflection error is printed and
					// the background is left unchanged.
					if (Build.VERSION.SDK_INT >= 16) {
						try {
							Method method = getClass().getMethod("setBackground", new Class[] { Drawable.class });
							method.invoke(this, new Object[] { drawable2 });
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						setBackgroundDrawable(drawable2);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (drawable instanceof NinePatchDrawable) {
				try {
					setBitmapDrawable(context, name);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				try {
					setBitmapDrawable(context, name);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Walks the parser events and adds one state per item tag, in document order; other tags are
	 * ignored. StateListDrawable draws the first item whose states match, so an item with an empty
	 * state set shadows every item after it. The first next() moves past START_DOCUMENT.
	 */
	private StateListDrawable getStateListDrawable(final XmlPullParser xpp) throws XmlPullParserException, IOException {
		StateListDrawable drawable = new StateListDrawable();
		
		xpp.next();
		int eventType = xpp.getEventType();
		
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_DOCUMENT) {
			} else if (eventType == XmlPullParser.START_TAG) {
				String name = xpp.getName();
				if ("item".equals(name)) {
					int count = xpp.getAttributeCount();
					
					// In an item with several attributes, the drawable attribute names the image
					// and every other attribute becomes a state. With a namespace-aware parser,
					// names arrive without the android: prefix, e.g. state_pressed. A value of
					// "true" keeps the id positive; any other value negates it, which
					// StateListDrawable reads as "state must be absent". An item without a
					// drawable or without any state is dropped.
					if (count != 1) {
						Drawable itemDrawable = null;
						ArrayList<Integer> list = new ArrayList<Integer>();
						for (int loop = 0; loop < count; loop++) {
							String key = xpp.getAttributeName(loop);
							String value = xpp.getAttributeValue(loop);
							if ("drawable".equals(key)) {
								// The value must start with @drawable/, so that only the bare
								// name, e.g. btn_hair, is looked up.
								value = value.substring("@drawable/".length());
								int resId = getResources().getIdentifier(value, "drawable", getContext().getPackageName());
								itemDrawable = getResources().getDrawable(resId);
							} else {
								boolean isTrue = "true".equals(value);
								int attrValue = getAttr(key);
								list.add(attrValue * (isTrue ? 1 : -1));
							}
						}
						if (list.size() != 0 && itemDrawable != null) {
							int[] pressedStateSet = new int[list.size()];
							for (int loop = 0; loop < list.size(); loop++) {
								pressedStateSet[loop] = list.get(loop);
							}
							drawable.addState(pressedStateSet, itemDrawable);
						}
					} else {
						// An item with exactly one attribute is treated as a default: its value is
						// looked up as a drawable name and added with an empty state set, which
						// matches any state. An unknown name (id 0) is skipped.
						String id = xpp.getAttributeValue(0);
						int resId = getResources().getIdentifier(id, "drawable", getContext().getPackageName());
						if (resId != 0) {
							Drawable d = getResources().getDrawable(resId);
							drawable.addState(new int[] {}, d);
						}
					}
				}
			}
			eventType = xpp.next();
		}
		return drawable;
	}
	/**
	 * Names ending in _skin are swapped for their _hair counterpart whatever the run type, whereas
	 * the selector path keeps _skin for type 3. Other names are reloaded unchanged. An unknown
	 * name makes getDrawable throw, which checmImage catches.
	 */
	private void setBitmapDrawable(final Context context, String name) {
		Drawable d;
		if (name.endsWith("_skin")) {
			d = getResourceDrawable(context, name);
		} else {
			d = getResources().getDrawable(getResources().getIdentifier(name, "drawable", getContext().getPackageName()));
		}
		
		if (Build.VERSION.SDK_INT >= 16) {
			try {
				Method method = getClass().getMethod("setBackground", new Class[] { Drawable.class });
				method.invoke(this, new Object[] { d });
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			setBackgroundDrawable(d);
		}
		
	}
	/**
	 * The caller guarantees the _skin ending. Example: btn_bg_skin loses its five-character suffix
	 * and becomes btn_bg_hair.
	 */
	private Drawable getResourceDrawable(final Context context, String name) {
		String newName = name.substring(0, name.length() - "_skin".length());
		newName = newName + "_hair";
		int newId = getResources().getIdentifier(newName, "drawable", context.getPackageName());
		return getResources().getDrawable(newId);
	}
	private void checkBackground(final Context context, AttributeSet attrs) {
		checmImage(context, attrs);
	}
	/**
	 * Maps an attribute name such as state_selected to its framework id by reading the static
	 * field of the same name on android.R.attr by reflection. Returns -1 when the field is missing
	 * or cannot be read.
	 */
	private int getAttr(String name) {
		int attr = -1;
		try {
			Class<?> clasz = Class.forName("android.R$attr");
			Field f = clasz.getDeclaredField(name);
			f.setAccessible(true);
			attr = (Integer) f.get(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return attr;
	}
}
