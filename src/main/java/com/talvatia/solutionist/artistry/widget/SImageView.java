/*
 * An ImageView that, when ConnectActivity reports a nonzero running type, replaces its source and
 * background with drawables chosen by resource-name suffix. At inflation, init reads the
 * android:src and android:background references and checks what the superclass loaded for them.
 * Selectors are rebuilt from a raw XML copy whose "_skin\"" references have been rewritten. Color
 * drawables are reapplied as they are, and anything else is reloaded by name. setImageResource and
 * setBackgroundResource also go through setBitmapDrawable, and getResourceDrawable turns a name
 * ending in _skin into the variant for the running type.
 */
package com.talvatia.solutionist.artistry.widget;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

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

public class SImageView extends ImageView {

	public SImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public SImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	/**
	 * This constructor never calls init, so a view built in code keeps its drawables until one of
	 * the resource setters is called.
	 */
	public SImageView(Context context) {
		super(context);
	}

	private void init(Context context, AttributeSet attrs) {
		// Edit mode and running type 0 keep the drawables that the superclass constructor already
		// loaded from the layout XML.
		if (isInEditMode() || ConnectActivity.getRunningType(getContext()) == 0) {
			return;
		}

		checkSource(context, attrs);
		checkBackground(context, attrs);
	}

	@Override
	public void setImageResource(int resId) {
		if (isInEditMode()) {
			super.setImageResource(resId);
		} else {
			// A resId of 0 always takes case 0, so the superclass clears the image. Otherwise, for
			// example, a drawable named btn_skin gives the entry name "btn_skin", which
			// setBitmapDrawable maps to its variant.
			switch (resId == 0 ? 0 : ConnectActivity.getRunningType(getContext())) {
			case 0:
				super.setImageResource(resId);
				break;
			default:
				String name = getContext().getResources().getResourceEntryName(resId);
				Log.v("RES_IM", "setImageResource, name : " + name);
				setBitmapDrawable(getContext(), name, true);
				break;
			}
		}
	}

	@Override
	public void setBackgroundResource(int resId) {
		if (isInEditMode()) {
			super.setBackgroundResource(resId);
		} else {
			switch (resId == 0 ? 0 : ConnectActivity.getRunningType(getContext())) {
			case 0:
				super.setBackgroundResource(resId);
				break;
			default:
				String name = getContext().getResources().getResourceEntryName(resId);
				setBitmapDrawable(getContext(), name, false);
				break;
			}
		}
	}

	private void checmImage(Context context, AttributeSet attrs, boolean isSrc) {
		// Resource id of the attribute, or -1 when the attribute is absent or is not a resource
		// reference, in which case nothing is changed.
		int value = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", isSrc ? "src"
				: "background", -1);

		// d was loaded by the superclass constructor, so its class shows what kind of resource the
		// attribute names and decides which branch rebuilds it.
		if (value >= 0) {
			Drawable d = null;
			if (isSrc) {
				d = getDrawable();
			} else {
				d = getBackground();
			}
			String name = context.getResources().getResourceEntryName(value);

			if (d instanceof StateListDrawable) {

				try {

					XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
					factory.setNamespaceAware(true);

					XmlPullParser xrp = factory.newPullParser();

					// the selector xml is also shipped as a raw resource of the same name
					int rawId = getResources().getIdentifier(name, "raw", context.getPackageName());

					AssetManager.AssetInputStream inputStream = (AssetManager.AssetInputStream) getResources()
							.openRawResource(rawId);

					// For an asset stream, available() gives the remaining length; the loop keeps
					// reading until read reports end of stream.
					byte[] xmlByte = new byte[inputStream.available()];

					while (inputStream.read(xmlByte) >= 0)
						;

					inputStream.close();

					String xml = new String(xmlByte);

					String replaceString;

					// Types 1 and 2 rewrite to _hair. Every other value, 0 and 3 included, uses
					// "_skin\"", so replaceAll leaves the text unchanged.
					switch (ConnectActivity.getRunningType(getContext())) {
					case 1:
					case 2:
						replaceString = "_hair\"";
						break;
					default:
						replaceString = "_skin\"";
						break;
					}

					// point the referenced drawables at the variant for the running type
					xml = xml.replaceAll("_skin\"", replaceString);

					xrp.setInput(new StringReader(xml));

					StateListDrawable sld = getStateListDrawable(xrp);

					if (isSrc) {
						setImageDrawable(sld);
					} else {
						// setBackground is reached by reflection, so the class still links on API
						// levels below 16, where setBackgroundDrawable is used. A reflection
						// failure is printed and the background stays as it was.
						if (Build.VERSION.SDK_INT >= 16) {

							try {

								Method m = this.getClass().getMethod("setBackground",
										new Class[] { Drawable.class });
								m.invoke(this, sld);

							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							setBackgroundDrawable(sld);
						}
					}

				} catch (Exception e) {
					Log.e("CR", e.toString(), e);
				}

			} else if (d instanceof ColorDrawable) {
				try {
					if (isSrc) {
						super.setImageDrawable(d);
					} else {
						super.setBackgroundDrawable(d);
					}
				} catch (Exception e) {
					Log.e("CR", e.toString(), e);
				}

			} else {

				// Bitmaps, nine-patches and any other class are reloaded by entry name rather than
				// parsed.
				Log.v("WID", "other, d : " + d + ", class : " + d.getClass().getName());

				try {

					setBitmapDrawable(context, name, isSrc);

				} catch (Exception e) {
					Log.e("CR", e.toString(), e);
				}
			}

		}

	}

	/**
	 * Walks the parser from the document start and adds one StateListDrawable entry per item tag.
	 * Because the factory is namespace-aware, attribute names arrive without the android: prefix,
	 * so "state_pressed" can be looked up directly. StateListDrawable uses the first entry that
	 * matches, so entries keep the order of the XML.
	 */
	private StateListDrawable getStateListDrawable(XmlPullParser xpp) throws XmlPullParserException, IOException {
		StateListDrawable sld = new StateListDrawable();

		// Moves past START_DOCUMENT to the first real event.
		xpp.next();

		int eventType = xpp.getEventType();

		while (eventType != XmlPullParser.END_DOCUMENT) {

			if (eventType == XmlPullParser.START_TAG) {
				String tagName = xpp.getName();

				if ("item".equals(tagName)) {

					int count = xpp.getAttributeCount();

					// A single-attribute item is taken as the default. Its raw value is looked up
					// as a drawable name and added with an empty state set, which matches every
					// state.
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
								// Strips the "@drawable/" prefix, so "@drawable/btn_hair" becomes
								// "btn_hair". A missing drawable leaves d null.
								value = value.substring("@drawable/".length());

								int id = getResources().getIdentifier(value, "drawable", getContext().getPackageName());

								Log.v("RES_IM", "value : " + value + ", id : " + id);

								if (id > 0) {
									d = getResources().getDrawable(id);
								}
							} else {
								boolean isTrue = "true".equals(value);

								// For example, state_pressed="false" gives
								// -android.R.attr.state_pressed, while any value other than "true"
								// also counts as false.
								int id = getAttr(key);

								// a negative id marks the state as required to be false
								state.add((isTrue ? 1 : -1) * id);
							}
						}

						// The item is dropped unless it has at least one state and a drawable that
						// resolved.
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

	/**
	 * Any lookup exception is logged and leaves d null. For the source, a null d keeps the current
	 * image. For the background, d is applied even when null, which clears it.
	 */
	private void setBitmapDrawable(Context context, String name, boolean isSrc) {
		Log.v("RES_IM", "setBitmapDrawable, name : " + name);

		Drawable d = null;
		try {
			if (name.endsWith("_skin")) {
				d = getResourceDrawable(context, name);
			} else {
				int resId = getResources().getIdentifier(name, "drawable", getContext().getPackageName());
				if (resId >= 0) {
					d = getResources().getDrawable(resId);
				}
			}
		} catch (Exception e) {
			Log.e("RES_IM", e.toString(), e);
		}

		if (isSrc) {
			if (d != null) {
				setImageDrawable(d);
			}
		} else {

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
	}

	@SuppressWarnings("deprecation")
	private Drawable getResourceDrawable(Context context, String name) {
		Log.v("RES_IM", "getResourceDrawable, name : " + name);

		String newName = name.substring(0, name.length() - "_skin".length());

		String post = "_hair";
		switch (ConnectActivity.getRunningType(getContext())) {
		case 0:
			post = "_skin";
			break;
		case 1:
		case 2:
			post = "_hair";
			break;
		case 3:
			post = "_inactive";
			break;
		}
		newName += post;

		Log.v("RES_IM", "newName : " + newName);

		int newId = getResources().getIdentifier(newName, "drawable", context.getPackageName());

		// fall back to the original resource when no variant exists
		if (newId <= 0) {
			newId = getResources().getIdentifier(name, "drawable", context.getPackageName());
		}

		return getResources().getDrawable(newId);
	}

	private void checkSource(Context context, AttributeSet attrs) {
		checmImage(context, attrs, true);
	}

	private void checkBackground(Context context, AttributeSet attrs) {
		checmImage(context, attrs, false);
	}

	/**
	 * Reads the public android.R.attr constant with this field name, such as state_checked. It
	 * returns -1 if the lookup fails.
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
	 * Reads an int[] field of com.android.internal.R$styleable by reflection, giving null on any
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
	 * Same reflective lookup, but for a single int field, giving -1 on failure.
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
