/*
 * Graph view that plots elasticity, converting hydration-based figures through
 * HydrateUtil.getElasticy with the customer's age.
 */
package com.talvatia.solutionist.artistry.utils;

import android.content.Context;
import android.util.AttributeSet;

import com.talvatia.solutionist.artistry.base.HydrateUtil;
import com.talvatia.solutionist.artistry.ui.SharedData;
import com.talvatia.solutionist.artistry.ui.algorithm.SkinDefineData;

public class ElasticityGraphView extends GraphView {

    public ElasticityGraphView(Context context) {
        super(context);
    }

    public ElasticityGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ElasticityGraphView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The standard is the hydration standard for this age and skin type, converted into an
     * elasticity figure.
     */
    @Override
    protected int getStandardValue(int age, int skinType) {
        return HydrateUtil.getElasticy(SkinDefineData.getHydrationStandardValue(age, skinType), age);
    }

    /**
     * With a seed value of zero or below, the stored idle elasticity value is converted instead of
     * the seed. Both paths use the age held in SharedData.
     */
    @Override
    protected int getCustomerValue() {
        int value = getSeedValue();
        if (value <= 0)
            return HydrateUtil.getElasticy(SharedData.getInstance().getElasticityIdleValue(), SharedData.getInstance().getAgeValue());
        else
            return HydrateUtil.getElasticy(value, SharedData.getInstance().getAgeValue());
    }
}
