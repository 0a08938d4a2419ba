/*
 * A TextView that rebuilds only its background according to ConnectActivity.getRunningType and
 * leaves the text color alone. Constructors that receive attributes replace the android:background
 * drawable, except in the layout editor. Later setBackgroundResource calls resolve the same way.
 * Bitmap-like drawables are reloaded by entry name, with names ending in _skin swapped for their
 * _hair counterpart. Selectors are rebuilt from a raw XML resource of the same name, whose text is
 * rewritten and parsed into a StateListDrawable.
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

public class STextViewBg extends TextView {
	public STextViewBg(final Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public STextViewBg(final Context context) {
		// Without an AttributeSet nothing is rebuilt, so this constructor yields a plain TextView
		// background.
		super(context);
	}

	public STextViewBg(final Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}
	/**
	 * Types other than 0, including any unlisted type that falls into default, rebuild the
	 * background; type 0 keeps the inflated one.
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
	 * Type 0 and resId 0 go straight to super, the latter clearing the background. Any other id is
	 * resolved by entry name, so btn_bg_skin displays btn_bg_hair. A lookup failure is not caught
	 * here.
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
	 * Reads the android:background id from attrs, -1 when absent. The superclass drawable decides
	 * the path: a StateListDrawable is rebuilt from raw XML, and every other kind goes to
	 * setBitmapDrawable. Errors are printed and leave the inflated background in place.
	 */
	private void checmImage(final Context context, AttributeSet attrs) {
		int resId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "background", -1);
		
		
		if (resId >= 0) {
			// Used only to choose the branch below.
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
					// The raw resource must share the drawable's entry name, or openRawResource
					// fails and the catch below keeps the old background.
					int id = getResources().getIdentifier(name, "raw", context.getPackageName());
					AssetManager.AssetInputStream is = (AssetManager.AssetInputStream) getResources().openRawResource(id);
					byte[] xmlByte = new byte[is.available()];
					while (is.read(xmlByte) >= 0) {				}
					is.close();
					
					String str = new String(xmlByte);
					String replaceString;
					// Types 1 and 2 turn quoted names ending in _skin into _hair ones, e.g.
					// @drawable/bg_skin" into @drawable/bg_hair"; other types leave the text as it
					// is. The pattern contains no regex metacharacters.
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
					// On API 16 and above setBackground is invoked by reflection, on older
					// versions setBackgroundDrawable; a reflection failure only prints.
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
	 * Adds one state per item tag, in document order, ignoring other tags. The first matching item
	 * is drawn, so an empty-state default should come last. The initial next() skips
	 * START_DOCUMENT.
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
					
					// The drawable attribute supplies the image, and every other attribute
					// supplies a state id from getAttr. That id stays positive for "true" and is
					// negated otherwise, meaning the state must be absent. Items missing either
					// part are skipped.
					if (count != 1) {
						Drawable itemDrawable = null;
						ArrayList<Integer> list = new ArrayList<Integer>();
						for (int loop = 0; loop < count; loop++) {
							String key = xpp.getAttributeName(loop);
							String value = xpp.getAttributeValue(loop);
							if ("drawable".equals(key)) {
								// Assumes the value begins with @drawable/ and keeps only the name
								// after it.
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
						// A single attribute is read as a drawable name for a catch-all entry with
						// an empty state set; an id of 0 is skipped.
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
	 * The _skin to _hair swap here does not depend on the run type; other names are reloaded as
	 * they are. getDrawable throws for unknown names.
	 */
	private void setBitmapDrawable(final Context context, String name) {
		Drawable d;
		if (name.endsWith("_skin")) {
			d = getResourceDrawable(context, name);
		} else {
			d = getResources().getDrawable(getResources().getIdentifier(name, "drawable", getContext().getPackageName()));
		}
		
		// Reflection is used on API 16 and above, setBackgroundDrawable below it; failures are
		// printed and the background stays unchanged.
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
	 * Example: bg_skin loses its five-character suffix and becomes bg_hair; callers only pass
	 * names ending in _skin.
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
	 * Reads the static field of that name on android.R.attr by reflection, e.g. state_pressed;
	 * yields -1 if it cannot be read.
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
