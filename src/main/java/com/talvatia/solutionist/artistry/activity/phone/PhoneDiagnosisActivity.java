/*
 * Shows each diagnosis bundle in mItems as a page of a ViewPager on the phone layout. It keeps the
 * mode labels, the mode-name text and the camera keys in step with the pager. Each label also
 * shows whether its bundle has a result: a non-zero result value grays the unselected name and
 * shows the completion mark. Settling on a page leaves only that bundle resumed. Choosing a mode
 * from the menu first stops a visible preview, then jumps to the page and toggles the menu.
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
import com.talvatia.solutionist.artistry.activity.ConnectActivity;
import com.talvatia.solutionist.artistry.activity.DiagnosisActivity;
import com.talvatia.solutionist.artistry.pc.LiteCamera;
import com.talvatia.solutionist.artistry.ui.CameraData;
import com.talvatia.solutionist.artistry.ui.bundles.DiagnosisBundle;
import com.talvatia.solutionist.artistry.utils.FixedSpeedScroller;
import com.talvatia.solutionist.artistry.utils.Log;

import java.lang.reflect.Field;

public class PhoneDiagnosisActivity extends DiagnosisActivity {

	private ViewPager mPager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so any view lookups made while the base class
		// sets up find this layout's views.
		setContentView(R.layout.diagnosis_activity);
		super.onCreate(savedInstanceState);
		usePhoneMenu();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void initSubViews() {
		mPager = (ViewPager) findViewById(R.id.diagnosis_pager);

		try {
			Field mScroller;
			mScroller = ViewPager.class.getDeclaredField("mScroller");
			// Replaces ViewPager's private scroller by reflection; if the field is missing or
			// cannot be set, the exception is swallowed and the pager keeps its default scroller.
			mScroller.setAccessible(true);
			FixedSpeedScroller scroller = new FixedSpeedScroller(
					mPager.getContext(), new Interpolator() {
						@Override
						public float getInterpolation(float input) {
							// Identity interpolation makes scrolling linear in time, so half the
							// duration covers half the distance.
							return input;
						}
					});
			mScroller.set(mPager, scroller);
		} catch (NoSuchFieldException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		}
		((TextView) findViewById(R.id.diagnosis_mode_name)).setText(mItems[0].getDiagnosisModeName(this));
		// The first item's mode name is shown before any page is selected, so at least one item is
		// required.
		mPager.setAdapter(new DiagnosisAdapter());

		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// All labels are cleared first so that only the new page's label ends up selected.
				clearSelection();
				DiagnosisBundle bundle = mItems[arg0];
				setSelection(bundle.getDiagnosisLabel(), true, false);
				((TextView) findViewById(R.id.diagnosis_mode_name)).setText(bundle.getDiagnosisModeName(PhoneDiagnosisActivity.this));
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				/* Once the page has settled, only the current item stays resumed. */
				if (arg1 == 0 && arg2 == 0) {
					DiagnosisBundle currentBundle = mItems[arg0];
					for (DiagnosisBundle bundle : mItems) {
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

	/**
	 * @return the index of the selected indicator
	 */
	@Override
	protected int clearSelection() {
		// For example, if only item 2 was selected before clearing, this returns 2; with none
		// selected it returns -1.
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
		// Each label carries its bundle as its tag.
		DiagnosisBundle bundle = (DiagnosisBundle) view.getTag();
		// Any non-zero result value, negative included, counts as diagnosed.
		boolean isDiagnosed = (bundle.getResultValue() != 0) ? true : false;

		ImageView select = (ImageView) view.findViewById(R.id.selection);
		Object oldSelection = select.getTag();
		// A missing tag counts as false. The new value is stored and the previous one returned.
		Boolean isOldSelection = (oldSelection == null) ? false : (Boolean) oldSelection;
		select.setTag(isSelect);
		String prefix = "skin";

		// Running type 0 uses skin icons, 1 and 2 use hair icons, and any other value keeps the
		// skin default.
		switch (ConnectActivity.getRunningType(this)) {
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
		int resourceId = getResources().getIdentifier(resourceName, "drawable", this.getPackageName());
		select.setImageResource(resourceId);

		TextView name = (TextView) view.findViewById(R.id.name);
		int selectedColor = 0;
		switch (ConnectActivity.getRunningType(this)) {
			case 1:
			case 2:
				selectedColor = getResources().getColor(R.color.color_hair);
				break;
			default:
				selectedColor = getResources().getColor(R.color.color_skin);
				break;
		}
		// A selected name takes the hair color for types 1 and 2 and the skin color otherwise; an
		// unselected name is light gray (153) if diagnosed and dark gray (51) if not.
		name.setTextColor((isSelect) ? selectedColor : ((isDiagnosed) ? Color.rgb(153, 153, 153) : Color.rgb(51, 51, 51)));
		// The completion mark follows the diagnosed state, whether or not the label is selected.
		view.findViewById(R.id.ic_complete).setVisibility((isDiagnosed) ? View.VISIBLE : View.GONE);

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

		if (index > mPager.getAdapter().getCount() - 1) {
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
		if (index < 0) {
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
				// A running preview is stopped on the page being left, because the current bundle
				// is read before the pager moves.
				if (CameraData.getInstance().isPreviewVisible()) {
					getCurrentBundle().stopPreview(false);
				}

				DiagnosisBundle current = (DiagnosisBundle) view.getTag();
				// A menu entry's tag is its bundle, whose index is its page; the jump is not
				// animated.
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
		// CameraData is told whether the menu is shown, read after the switch.
		CameraData.getInstance().setResultView(layout.getVisibility() == View.VISIBLE);
	}

	@Override
	protected boolean hideDiagnosisMenu() {
		View old = findViewById(R.id.diagnosis_menus);
		// Returns true only when an open menu was closed here.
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
				toggleActionMenu(PhoneDiagnosisActivity.this, view);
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
	protected DiagnosisBundle getCurrentBundle() {
		// The pager's current index selects the bundle directly, so mItems order must match page
		// order.
		return mItems[mPager.getCurrentItem()];
	}

	class DiagnosisAdapter extends MyPagerAdapter {

		@Override
		public int getCount() {
			return mItems.length;
		}

		@Override
		public Object instantiateItem(View collection, int position) {
			// A view is built only when the bundle returns none, and onAnimationEnd runs right
			// after that build; otherwise the existing view is reused.
			View view = mItems[position].getView();
			if (view == null) {
				mItems[position].createView(getLayoutInflater());
				Log.v("PR", "call onAnimationEnd, 3");
				mItems[position].onAnimationEnd();
				view = mItems[position].getView();
			}

			// The remote-controller toggle, if the page has one, is hidden each time the page is
			// added.
			View remote = ((View)view.findViewById(R.id.toggle_remote_controller));
			if(remote != null) {
				remote.setVisibility(View.GONE);
			}
			((ViewGroup) collection).addView(view);
			return view;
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
			return arg0 == ((View) arg1);
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, so restoreState has nothing to read.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position,
								   Object object) {
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged
			// and rebuild it.
			return POSITION_NONE;
		}
	}

	@Override
	protected void setSelectedMainManu(int resId) {
        // Marks the given main-menu entry as selected; this does not clear any other entry.
        findViewById(resId).setSelected(true);
	}
}
