package com.talvatia.solutionist.artistry.widget;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

/**
 * A row or column of check boxes, each with its own id. The listener hears every change and,
 * after the last box is unchecked, onCleared().
 */
public class CheckBoxGroup extends LinearLayout implements CompoundButton.OnCheckedChangeListener {
	public interface OnCheckedListener {
		void onChecked(boolean checked, int id);

		void onCleared();
	}

	private OnCheckedListener mListener = null;
	private int mButtonResource = 0;

	public CheckBoxGroup(Context context) {
		super(context);
	}

	/**
	 * Button drawable for the boxes added after this call.
	 */
	public void setButtonResource(int resId) {
		mButtonResource = resId;
	}

	public void addItem(String text, int id) {
		CheckBox box = new CheckBox(getContext());
		if (mButtonResource != 0) {
			box.setButtonDrawable(mButtonResource);
		}
		box.setText(text);
		box.setId(id);
		box.setOnCheckedChangeListener(this);
		addView(box);
	}

	public void setOnCheckedListener(OnCheckedListener listener) {
		mListener = listener;
	}

	@Override
	public void onCheckedChanged(CompoundButton box, boolean checked) {
		if (mListener == null) {
			return;
		}
		mListener.onChecked(checked, box.getId());
		for (int i = 0; i < getChildCount(); i++) {
			if (((CheckBox) getChildAt(i)).isChecked()) {
				return;
			}
		}
		mListener.onCleared();
	}
}
