/*
 * Shows one diagnosis item at a time by placing the focused bundle's view into the contents
 * container, with no pager. mCurrentLayout records the focused label. Focusing a label adds its
 * bundle's view, restarts the bundle and plays a slide whose direction comes from isUp; unfocusing
 * pauses the bundle and removes its view. Keys, clicks and setSelectionDirect first clear every
 * label, then focus the target, wrapping at both ends. getCurrentBundle needs a label to have been
 * focused already.
 */
package com.talvatia.solutionist.artistry.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvatia.solutionist.artistry.R;
import com.talvatia.solutionist.artistry.ui.CameraData;
import com.talvatia.solutionist.artistry.ui.bundles.DiagnosisBundle;
import com.talvatia.solutionist.artistry.ui.bundles.QuestionBundle;
import com.talvatia.solutionist.artistry.utils.LitePreference;
import com.talvatia.solutionist.artistry.utils.Log;

public class DiagnosisLowVersionActivity extends DiagnosisActivity {

	/**
	 * Set only when setSelection focuses a label; unfocusing leaves it unchanged, so it still
	 * names the old item after clearSelection.
	 */
	private View mCurrentLayout = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.diagnosis_low_versionactivity);
		super.onCreate(savedInstanceState);
	}

    /**
     * Nothing is prepared up front; the content views are attached when a label gets focus.
     */
    @Override
    protected void initSubViews() {
    }

    @Override
	protected int clearSelection() {
        // Each unfocus also pauses that bundle and detaches its view. The result is the index of
        // the previously focused item, or -1 if there was none.
        int realIndex = -1;
        for (int loop = 0; loop < mItems.length; loop++) {
            LinearLayout layout = mItems[loop].getDiagnosisLabel();
            boolean isDiagonosis = setSelection(layout, false, false);
            if (isDiagonosis) realIndex = loop;
        }
        return realIndex;
    }
	
	@Override
	protected boolean setSelection(View view, boolean focus, Boolean isUp) {
		if(focus) mCurrentLayout = view;
        DiagnosisBundle bundle = (DiagnosisBundle) view.getTag();
        boolean isDiagnosis = bundle.getResultValue() != 0 ? true : false;

        View focusIcon = (View) view.findViewById(R.id.selection);
        TextView name = (TextView) view.findViewById(R.id.name);
        boolean isDiagnosed_prev = (focusIcon.getVisibility() == View.VISIBLE);

        focusIcon.setVisibility(focus ? View.VISIBLE : View.INVISIBLE);
        int type = ConnectActivity.getRunningType(this);
        int selectColor;
        switch (type) {
            case 1:
            case 2:
                selectColor = getResources().getColor(R.color.color_hair);
                break;
            default:
                selectColor = getResources().getColor(R.color.color_skin);
                break;
        }
        name.setTextColor(focus ? selectColor : (isDiagnosis ? Color.rgb(153, 153, 153) : Color.rgb(51, 51, 51)));
        name.setTextSize(2, focus ? 24 : 14);
        view.findViewById(R.id.ic_complete).setVisibility(isDiagnosis ? View.VISIBLE : View.GONE);

        ViewGroup contents = (ViewGroup) findViewById(R.id.contents);
        if (focus) {
            // A null isUp means there was no previous item. The bundle then gets animation 0, and
            // onAnimationEnd is called directly below.
            if (isUp == null) {
                bundle.setAnimation(0);
            } else {
                // true selects topdownin and false selects downtopin.
                int animId = isUp ? R.anim.topdownin : R.anim.downtopin;
                bundle.setAnimation(animId);
            }
            contents.addView(bundle.getView());
            // Pausing before resuming restarts the bundle even if it was already resumed.
            bundle.onPause();
            bundle.onResume();
            bundle.startAnim();
            if (isUp == null) {
                Log.v("PR", "call onAnimationEnd, 2");
                bundle.onAnimationEnd();
            }
        } else {
            // The view is removed and the bundle paused only if the view is currently in the
            // container.
            for (int loop = 0; loop < contents.getChildCount(); loop++) {
                View child = (View) contents.getChildAt(loop);
                if (child == bundle.getView()) {
                    bundle.onPause();
                    contents.removeView(bundle.getView());
                }
            }
        }

        boolean isVisibleController = LitePreference.getBoolean(getApplicationContext(), "SHOW_REMOTE", true);
        if (bundle instanceof QuestionBundle) {
            getActivity().sendBroadcast(new Intent("REMOTE_CONTROLLER_HIDE"));
            if (bundle instanceof QuestionBundle) ((QuestionBundle) bundle).resetScroll();
        } else {
            if (isVisibleController)
                getActivity().sendBroadcast(new Intent("REMOTE_CONTROLLER_ON"));
            else
                getActivity().sendBroadcast(new Intent("REMOTE_CONTROLLER_OFF"));
        }
        return isDiagnosed_prev;
    }

    @Override
    protected void setSelectionDirect(int index) {
        // For example, with item 3 previously focused and index 1 as the target, 1 < 3 gives isUp
        // true, so the topdownin animation plays.
        int prev_index = clearSelection();
        DiagnosisBundle bundle = mItems[index];
        if (prev_index >= 0)
            setSelection(bundle.getDiagnosisLabel(), true, bundle.getIndex() < prev_index ? true : false);
        else
            setSelection(bundle.getDiagnosisLabel(), true, null);
    }

    @Override
    protected void onKeyDown() {
        clearSelection();
        // mCurrentLayout still names the old item after clearSelection, so the loop finds it and
        // moves down one item, going from the last item back to the first.
        for (int loop = 0; loop < mItems.length; loop++) {
            DiagnosisBundle bundle = mItems[loop];
            LinearLayout item = (LinearLayout) bundle.getDiagnosisLabel();
            if (item != mCurrentLayout) continue;
            if (loop == mItems.length - 1)
                setSelection((View) mItems[0].getDiagnosisLabel(), true, false);
            else
                setSelection((View) mItems[loop + 1].getDiagnosisLabel(), true, false);
            break;
        }
    }

    @Override
    protected void onKeyUp() {
        clearSelection();
        // Moves up one item with isUp true, going from the first item to the last.
        for (int loop = 0; loop < mItems.length; loop++) {
            DiagnosisBundle bundle = mItems[loop];
            LinearLayout item = bundle.getDiagnosisLabel();
            if (item != mCurrentLayout)
                continue;
            if (loop == 0)
                setSelection((View) mItems[mItems.length - 1].getDiagnosisLabel(), true, true);
            else
                setSelection((View) mItems[loop - 1].getDiagnosisLabel(), true, true);
            break;
        }
    }

    @Override
    protected View.OnClickListener getDiagnosisItemClickListener() {

        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CameraData.getInstance().isPreviewVisible())
                    getCurrentBundle().stopPreview(false);
                // The direction is chosen by comparing the clicked bundle's index with the
                // previously focused one, in the same way as setSelectionDirect.
                int prev_Index = clearSelection();
                DiagnosisBundle bundle = (DiagnosisBundle) v.getTag();
                if (prev_Index >= 0)
                    setSelection(v, true, bundle.getIndex() < prev_Index ? true : false);
                else
                    setSelection(v, true, null);
            }
        };
    }

    @Override
    protected DiagnosisBundle getCurrentBundle() {
        // mCurrentLayout is null until some label has been focused, so this needs a prior focusing
        // setSelection.
        DiagnosisBundle bundle = (DiagnosisBundle) mCurrentLayout.getTag();
        return bundle;
    }

}
