/*
 * Shows each compare bundle in mItems as a page of a ViewPager on the phone layout. It keeps the
 * mode labels, the mode-name text and the camera keys in step with the pager. A page change clears
 * every label and selects the new page's label, and once scrolling settles only that page's bundle
 * stays resumed. Key down and key up step through the pages with wrap-around. The diagnosis menu
 * jumps straight to a page and reports its visibility to CameraData.
 */
package com.talvatia.solutionist.artistry.activity.phone;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.MyPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvatia.solutionist.artistry.R;
import com.talvatia.solutionist.artistry.activity.CompareActivity;
import com.talvatia.solutionist.artistry.activity.ConnectActivity;
import com.talvatia.solutionist.artistry.pc.LiteCamera;
import com.talvatia.solutionist.artistry.ui.CameraData;
import com.talvatia.solutionist.artistry.ui.bundles.CompareBundle;
import com.talvatia.solutionist.artistry.utils.FixedSpeedScroller;
import com.talvatia.solutionist.artistry.utils.Log;
import com.talvatia.solutionist.artistry.utils.Utils;

import java.lang.reflect.Field;

public class PhoneCompareActivity extends CompareActivity {

	private ViewPager mPager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so any view lookups made while the base class
		// sets up find this layout's views.
		setContentView(R.layout.diagnosis_compare_activity);
		super.onCreate(savedInstanceState);
		usePhoneMenu();
		findViewById(R.id.main_menu_diagnosis).setSelected(true);
		// INVISIBLE hides the button but keeps its space in the layout.
		findViewById(R.id.btn_show_result).setVisibility(View.INVISIBLE);
	}

	@Override
	protected void initSubViews() {
		mPager = (ViewPager) findViewById(R.id.diagnosis_pager);

		try {
			Field mScroller;
			// Replaces ViewPager's private scroller by reflection; if the field is missing or
			// cannot be set, the exception is swallowed and the pager keeps its default scroller.
			mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			FixedSpeedScroller scroller = new FixedSpeedScroller(
					mPager.getContext(), new Interpolator() {
						// Identity interpolation makes scrolling linear in time, so half the
						// duration covers half the distance.
						public float getInterpolation(float input) {
							return input;
						}
					});
			mScroller.set(mPager, scroller);
		} catch (NoSuchFieldException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		}
		if (mItems.length > 0) {
			((TextView) findViewById(R.id.diagnosis_mode_name))
					.setText(mItems[0].getDiagnosisModeName(this));
		}
		mPager.setAdapter(new DiagnosisAdapter());

		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// All labels are cleared first so that only the new page's label ends up selected.
				clearSelection();
				CompareBundle bundle = mItems[arg0];
				setSelection(bundle.getDiagnosisLabel(), true, false);
				((TextView) findViewById(R.id.diagnosis_mode_name))
						.setText(bundle.getDiagnosisModeName(PhoneCompareActivity.this));
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				// Zero offset and zero pixels mean the pager has settled on page arg0; only then
				// is every other bundle paused and the current one resumed, matched by identity.
				if (arg1 == 0 && arg2 == 0) {
					CompareBundle currentBundle = mItems[arg0];
					for (CompareBundle bundle : mItems) {
						if (bundle != currentBundle) {
							bundle.onPause();
						}
					}
					currentBundle.onResume();
				}
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				Log.v("PAGE", "arg0 : " + arg0);

				LiteCamera camera = CameraData.getInstance().getCameraInstance();

				// Camera keys are off while the pager settles onto a page and back on once idle;
				// the dragging state leaves them as they are.
				switch (arg0) {
				case ViewPager.SCROLL_STATE_SETTLING:
					if (camera != null) {
						camera.setKeyEnable(false);
					}
					break;
				case ViewPager.SCROLL_STATE_IDLE:
					if (camera != null) {
						camera.setKeyEnable(true);
					}
					break;
				}
			}
		});
	}

	@Override
	protected int clearSelection() {
		// Returns the index of the last label that was selected before clearing, or -1 if none
		// was; for example, if only item 2 was selected it returns 2.
		int selectedIndex = - 1;
		for (int loop = 0; loop < mItems.length; loop++) {
			LinearLayout item = mItems[loop].getDiagnosisLabel();

			if(setSelection(item, false, false)) {
				selectedIndex = loop;
			}
		}
		return selectedIndex;
	}

	@Override
	protected boolean setSelection(View view, boolean isSelect, Boolean isUp) {
		// Each label carries its bundle as its tag, and its selection image carries the selected
		// flag.
		CompareBundle bundle = (CompareBundle)view.getTag();
		ImageView select = (ImageView) view.findViewById(R.id.selection);
		Object oldSelection = select.getTag();
		// A missing tag counts as false, and the new state is stored as an explicit Boolean. The
		// previous value is what gets returned.
		Boolean isOldSelection = (oldSelection == null) ? false : (Boolean) oldSelection;
		select.setTag(isSelect);
		String prefix = "skin";

		// Running type 0 uses skin icons, 1 and 2 use hair icons, and any other value keeps the
		// skin default.
		switch(ConnectActivity.getRunningType(this)){
		case 0:
			prefix = "skin";
			break;
		case 1:
		case 2:
			prefix = "hair";
			break;
		}

		// For example, selecting a mode named Moisture under running type 0 gives
		// ic_skin_moisture_selected; getIdentifier returns 0 when no drawable has that name.
		String resourceName = "ic_" + prefix + "_" + bundle.getModeName().toLowerCase() + "_" + ((isSelect) ? "selected" : "normal");
		int resourceId = getResources().getIdentifier(resourceName, "drawable",	this.getPackageName());
		select.setImageResource(resourceId);

		TextView name = (TextView) view.findViewById(R.id.name);
		// Types 1 and 2 color a selected name with the hair color, every other type with the skin
		// color, and unselected names are dark gray.
		int selectedColor = 0;
		switch(ConnectActivity.getRunningType(this)){
		case 1:
		case 2:
			selectedColor = getResources().getColor(R.color.color_hair);
			break;
		default:
			selectedColor = getResources().getColor(R.color.color_skin);
			break;
		}
		name.setTextColor((isSelect) ? selectedColor : Color.rgb(51, 51, 51));
		// The completion mark is hidden on every label in this view, whatever the bundle's state.
		view.findViewById(R.id.ic_complete).setVisibility(View.GONE);

		return isOldSelection;
	}

	@Override
	protected void setSelectionDirect(int position) {
		mPager.setCurrentItem(position, false);
	}

	@Override
	protected void onKeyDown() {
		// Steps one page forward and wraps to page 0 without animation; with 3 pages, index 3
		// exceeds 2 and becomes 0.
		int index = mPager.getCurrentItem() + 1;

		if(index > mPager.getAdapter().getCount() - 1) {
			index = 0;
			mPager.setCurrentItem(index, false);
		} else {
			mPager.setCurrentItem(index);
		}
	}

	@Override
	protected void onKeyUp() {
		// Steps one page back and wraps to the last page without animation; with 3 pages, -1
		// becomes 2.
		int index = mPager.getCurrentItem() - 1;
		if(index < 0) {
			index = mPager.getAdapter().getCount() - 1;
			mPager.setCurrentItem(index, false);
		} else {
			mPager.setCurrentItem(index);
		}
	}

	@Override
	protected View.OnClickListener getDiagnosisItemClickListener() {

		return new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				CameraData.getInstance().isPreviewVisible();

				// A menu entry's tag is its bundle, whose index is its page; the jump is not
				// animated, and the menu is toggled afterwards.
				CompareBundle current = (CompareBundle) view.getTag();
				mPager.setCurrentItem(current.getIndex(), false);

				toggleDiagnosisMenu();
			}
		};
	}

	private void toggleDiagnosisMenu() {
		// The arrow is picked from the visibility before the switch: an open menu gets the down
		// arrow and closes, and a closed one gets the up arrow and opens.
		View actionMenuOption = findViewById(R.id.ic_action_diagnosis_menu_toggle);
		View layout = findViewById(R.id.diagnosis_menus);

		((ImageView) actionMenuOption).setImageResource((layout.getVisibility() == View.VISIBLE) ? R.drawable.ic_action_arrow_down
				: R.drawable.ic_action_arrow_up);
		layout.setVisibility((layout.getVisibility() == View.VISIBLE) ? View.GONE : View.VISIBLE);
		CameraData.getInstance().setResultView(layout.getVisibility() == View.VISIBLE);
	}

	@Override
	protected boolean hideDiagnosisMenu() {
		View old = findViewById(R.id.diagnosis_menus);
		// Returns true only when an open menu was closed here, which also sets CameraData's
		// result-view flag to false.
		if (old.getVisibility() == View.VISIBLE) {
			View actionMenuOption = findViewById(R.id.ic_action_diagnosis_menu_toggle);
			old.setVisibility(View.GONE);
			((ImageView) actionMenuOption).setImageResource(R.drawable.ic_action_arrow_down);
			CameraData.getInstance().setResultView(false);
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.ic_action_results_option:
				toggleActionMenu(PhoneCompareActivity.this, view);
				break;
			case R.id.ic_action_diagnosis_menu_toggle:
				toggleDiagnosisMenu();
				break;
			default:
				super.onClick(view);
				break;
		}
	}

	@Override
	protected CompareBundle getCurrentBundle() {
		// The pager's current index selects the bundle directly, so mItems order must match page
		// order.
		return mItems[mPager.getCurrentItem()];
	}

	/**
	 * Each page position indexes mItems, and each page is that bundle's own view.
	 */
	class DiagnosisAdapter extends MyPagerAdapter {

		@Override
		public int getCount() {
			return mItems.length;
		}

		@Override
		public Object instantiateItem(View collection, int position) {
			Utils.setTime(1);
			Log.v("TIME", "instant, position : " + position);
			// A view is built only when the bundle returns none, and onAnimationEnd runs right
			// after that build; otherwise the existing view is reused.
			View view = mItems[position].getView();
			if (view == null) {
				mItems[position].createView(getLayoutInflater());
				Log.v("PR", "call onAnimationEnd, 3");
				mItems[position].onAnimationEnd();
				view = mItems[position].getView();
			}
			((ViewGroup) collection).addView(view);
			Utils.setTime(2);
			return view;
		}

		@Override
		public void onFinishLoading() {
			Utils.dismissDialog();
			Utils.dismissProgressDialog();
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView((View) arg2);
			// The bundle is paused but not told to drop its view, so a later instantiateItem
			// reuses whatever getView returns.
			if (mItems[arg1] != null) {
				mItems[arg1].onPause();
			}
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			boolean is = arg0 == ((View) arg1);
			Utils.setTime(8);
			Log.v("TIME", "is : " + is);
			return is;
		}

		@Override
		public void finishUpdate(View arg0) {
			Utils.setTime(5);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
			Utils.setTime(6);
		}

		@Override
		public Parcelable saveState() {
			Utils.setTime(4);
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
			Utils.setTime(3);
		}

		@Override
		public int getItemPosition(Object object) {
			Utils.setTime(7);
			// POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged
			// and rebuild it.
			return POSITION_NONE;
		}
	}

	/**
	 * Marks no main-menu entry here; onCreate selects the diagnosis entry itself.
	 */
	@Override
	protected void setSelectedMainManu(int resId) {

	}
}
