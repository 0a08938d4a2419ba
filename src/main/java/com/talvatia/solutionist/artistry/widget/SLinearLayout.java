/*
 * A LinearLayout that swaps only its background for a running-type variant when ConnectActivity
 * reports a nonzero running type. At inflation it reads the android:background reference. A
 * selector is rebuilt from a raw XML copy with its "_skin\"" references rewritten, and every other
 * drawable class is reloaded by name. setBackgroundResource takes the same path by entry name.
 * Unlike the image view, running type 3 also rewrites selector references, to _inactive.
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
import android.widget.LinearLayout;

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

public class SLinearLayout extends LinearLayout {

	public SLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public SLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public SLinearLayout(Context context) {
		super(context);
	}

	private void init(Context context, AttributeSet attrs) {

		// Edit mode and running type 0 keep the background that the superclass loaded.
		if (isInEditMode() || ConnectActivity.getRunningType(getContext()) == 0) {
			return;
		}

		checkBackground(context, attrs);
	}

	@Override
	public void setBackgroundResource(int resId) {
		if (isInEditMode()) {
			super.setBackgroundResource(resId);
		} else {

			// A resId of 0 goes to the superclass. Any other id is resolved to its entry name, and
			// exceptions from setBitmapDrawable reach the caller.
			switch (resId == 0 ? 0 : ConnectActivity.getRunningType(getContext())) {
			case 0:
				super.setBackgroundResource(resId);
				break;
			default:
				String name = getContext().getResources().getResourceEntryName(resId);
				setBitmapDrawable(getContext(), name);
				break;
			}
		}
	}

	private void checmImage(Context context, AttributeSet attrs) {
		int value = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "background", -1);

		// -1 means the background attribute is absent or is not a resource reference.
		if (value >= 0) {

			Drawable d = getBackground();

			String name = context.getResources().getResourceEntryName(value);

			// The bitmap, nine-patch and default branches all do the same thing; only selectors
			// are parsed.
			if (d instanceof BitmapDrawable) {

				try {
					setBitmapDrawable(context, name);
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if (d instanceof StateListDrawable) {

				try {

					XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
					factory.setNamespaceAware(true);

					XmlPullParser xrp = factory.newPullParser();

					Log.v("RES", "name : " + name);

					// the selector xml is also shipped as a raw resource of the same name
					int rawId = getResources().getIdentifier(name, "raw", context.getPackageName());

					AssetManager.AssetInputStream inputStream = (AssetManager.AssetInputStream) getResources()
							.openRawResource(rawId);

					// Reads until end of stream into a buffer sized by available().
					byte[] xmlByte = new byte[inputStream.available()];

					while (inputStream.read(xmlByte) >= 0)
						;

					inputStream.close();

					String xml = new String(xmlByte);

					String replaceString;

					// Types 1 and 2 use _hair and type 3 uses _inactive. Type 0 and any other
					// value use "_skin\"", so the text is left unchanged.
					switch (ConnectActivity.getRunningType(getContext())) {
					case 1:
					case 2:
						replaceString = "_hair\"";
						break;
					case 3:
						replaceString = "_inactive\"";
						break;
					case 0:
					default:
						replaceString = "_skin\"";
						break;
					}

					// point the referenced drawables at the variant for the running type
					xml = xml.replaceAll("_skin\"", replaceString);

					xrp.setInput(new StringReader(xml));

					StateListDrawable sld = getStateListDrawable(xrp);

					// setBackground is called by reflection for API 16 and above, and
					// setBackgroundDrawable below that.
					if (Build.VERSION.SDK_INT >= 16) {

						try {

							Method m = this.getClass().getMethod("setBackground", new Class[] { Drawable.class });
							m.invoke(this, sld);

						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						setBackgroundDrawable(sld);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if (d instanceof NinePatchDrawable) {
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
	 * Builds the selector in XML order. The parser is namespace-aware, so attribute names come
	 * without the android: prefix and match android.R.attr field names. A one-attribute item
	 * becomes the default entry with an empty state set.
	 */
	private StateListDrawable getStateListDrawable(XmlPullParser xpp) throws XmlPullParserException, IOException {
		StateListDrawable sld = new StateListDrawable();

		xpp.next();

		int eventType = xpp.getEventType();

		while (eventType != XmlPullParser.END_DOCUMENT) {

			if (eventType == XmlPullParser.START_TAG) {
				String tagName = xpp.getName();

				if ("item".equals(tagName)) {

					int count = xpp.getAttributeCount();

					if (count == 1) { // default

						String value = xpp.getAttributeValue(0);

						int id = getResources().getIdentifier(value, "drawable", getContext().getPackageName());

						if (id > 0) {
							Drawable d = getResources().getDrawable(id);
							sld.addState(new int[] {}, d);
						}

					} else {

						Drawable d = null;

						ArrayList<Integer> state = new ArrayList<Integer>();

						for (int loop = 0; loop < count; loop++) {

							String key = xpp.getAttributeName(loop);
							String value = xpp.getAttributeValue(loop);

							if ("drawable".equals(key)) {
								value = value.substring("@drawable/".length());

								int id = getResources().getIdentifier(value, "drawable", getContext().getPackageName());

								// There is no id check here. An unknown name makes getDrawable
								// throw, which abandons the whole selector in the catch of
								// checmImage.
								d = getResources().getDrawable(id);

							} else {
								boolean isTrue = "true".equals(value);

								int id = getAttr(key);

								// a negative id marks the state as required to be false
								state.add((isTrue ? 1 : -1) * id);
							}
						}

						// The item is kept only when it has both a state and a drawable.
						if (state.size() != 0 && d != null) {
							int[] states = new int[state.size()];

							for (int loop = 0; loop < state.size(); loop++) {
								states[loop] = state.get(loop).intValue();
							}

							sld.addState(states, d);
						}

					}

				}
			}
			eventType = xpp.next();
		}

		return sld;
	}

	@SuppressWarnings("deprecation")
	private void setBitmapDrawable(Context context, String name) {
		Drawable d = null;
		if (name.endsWith("_skin")) {

			d = getResourceDrawable(context, name);

		} else {
			d = getResources().getDrawable(getResources().getIdentifier(name, "drawable", getContext().getPackageName()));
		}

		if (Build.VERSION.SDK_INT >= 16) {

			try {

				Method m = this.getClass().getMethod("setBackground", new Class[] { Drawable.class });
				m.invoke(this, d);

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			setBackgroundDrawable(d);
		}

	}

	@SuppressWarnings("deprecation")
	private Drawable getResourceDrawable(Context context, String name) {
		String newName = name.substring(0, name.length() - "_skin".length());

		switch (ConnectActivity.getRunningType(getContext())) {
		case 0:
			newName += "_skin";
			break;
		case 1:
		case 2:
			newName += "_hair";
			break;
		case 3:
			newName += "_inactive";
			break;
		}

		Log.v("RES", "newName : " + newName);

		int newId = getResources().getIdentifier(newName, "drawable", context.getPackageName());

		return getResources().getDrawable(newId);
	}

	private void checkBackground(Context context, AttributeSet attrs) {
		checmImage(context, attrs);
	}

	/**
	 * Looks up an android.R.attr constant by field name, returning -1 when it is not found.
	 */
	private int getAttr(String name) {
		int id = -1;

		try {
			Class<?> clasz = Class.forName("android.R$attr");

			Field field = clasz.getDeclaredField(name);
			field.setAccessible(true);

			id = (Integer) field.get(null);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return id;
	}

	/**
	 * Reflective read of an int[] field from com.android.internal.R$styleable, giving null on
	 * failure.
	 */
	private int[] getStyleables(String name) {
		int[] sets = null;

		try {
			Class<?> clasz = Class.forName("com.android.internal.R$styleable");

			Field field = clasz.getDeclaredField(name);
			field.setAccessible(true);

			sets = (int[]) field.get(null);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return sets;
	}

	/**
	 * Reflective read of an int field from the same class, giving -1 on failure.
	 */
	private int getStyleable(String name) {
		int id = -1;

		try {
			Class<?> clasz = Class.forName("com.android.internal.R$styleable");

			Field field = clasz.getDeclaredField(name);
			field.setAccessible(true);

			id = (Integer) field.get(null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return id;
	}

}
