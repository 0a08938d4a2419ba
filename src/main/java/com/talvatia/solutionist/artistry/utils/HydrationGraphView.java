/*
 * Plugs hydration data into a GraphView. The standard value for an age and skin type comes from
 * SkinDefineData. The customer value is the seed value when positive, otherwise the stored
 * hydration result.
 */
package com.talvatia.solutionist.artistry.utils;

import android.content.Context;
import android.util.AttributeSet;

import com.talvatia.solutionist.artistry.ui.SharedData;
import com.talvatia.solutionist.artistry.ui.algorithm.SkinDefineData;

public class HydrationGraphView extends GraphView
{
	
	public HydrationGraphView(Context context)
	{
		super(context);
	}
	
	public HydrationGraphView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public HydrationGraphView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	@Override
	protected int getStandardValue(int age, int skinType)
	{
		return SkinDefineData.getHydrationStandardValue(age, skinType);
	}
	
	@Override
	protected int getCustomerValue()
	{
		int hydration = getSeedValue();
		// A seed of zero or less counts as unset; for example, seed 0 falls back to the SharedData
		// result.
		if(hydration <= 0)
			hydration = SharedData.getInstance().getHydrationResultValue();
		
		return hydration;
	}
	
}
