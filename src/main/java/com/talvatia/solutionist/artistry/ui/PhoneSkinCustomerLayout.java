/*
 * Shows one customer's skin diagnosis history as a CustomerLayout and binds each history row from
 * a list of named measurement records. init wires the date-sort header, the info-panel buttons and
 * the customer's name fields. The overridden hooks supply the list data (read through DBHelper by
 * the customer's user_id), the row layout and the per-row binding in decodeItem. onClick and
 * hasHideCustomerInfo share the customer_info panel, toggling or hiding it.
 */
package com.talvatia.solutionist.artistry.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.talvatia.solutionist.artistry.R;
import com.talvatia.solutionist.artistry.db.DBHelper;
import com.talvatia.solutionist.artistry.utils.Log;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhoneSkinCustomerLayout extends CustomerLayout {

    public PhoneSkinCustomerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PhoneSkinCustomerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhoneSkinCustomerLayout(Context context) {
        super(context);
    }

    /**
     * Runs the base setup first, then attaches listeners unless the view is in the layout editor's
     * edit mode. A missing JSON key (for example "first_name") throws and is caught, so every
     * statement after it in the try is skipped and those buttons stay unwired.
     */
    @Override
    public void init(JSONObject customerInfo, HashMap<String, String> groupsInfo) {
        super.init(customerInfo, groupsInfo);

        if (!isInEditMode()) {
            // Tapping the date header flips the sort direction and re-sorts the list at once, so
            // every tap alternates ascending and descending.
            findViewById(R.id.sortdate).setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View v) {
                    reverseSortOption();
                    doSortList();
                }
            });

            try {
                // Passing this routes these clicks to the onClick override below, which switches
                // on the view id.
                findViewById(R.id.btn_user_info).setOnClickListener(this);
                setText(R.id.registcustomer, customerInfo.getString("name"));
                setText(R.id.first_name_view, customerInfo.getString("first_name"));
                setText(R.id.last_name_view, customerInfo.getString("last_name"));
                findViewById(R.id.btn_close).setOnClickListener(this);
                // findViewById on the root returns only the first match, so the customer_info
                // panel's own btn_close is looked up inside that panel and wired as well.
                findViewById(R.id.customer_info).findViewById(R.id.btn_close).setOnClickListener(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true only when the panel was visible and has just been hidden, so a caller can tell
     * whether a visible info panel was closed; a panel that was already hidden or GONE gives
     * false.
     */
    @Override
    public boolean hasHideCustomerInfo() {
        boolean ret = false;
        View v = findViewById(R.id.customer_info);

        if (v.getVisibility() == VISIBLE) {
            v.setVisibility(GONE);
            ret = true;
        }

        return ret;
    }

    /**
     * Any exception, including a customer object without "user_id", is logged and turned into an
     * empty JSONArray, so the list shows no rows instead of failing.
     */
    @Override
    protected JSONArray getDatabaseList() {
        JSONArray ret = null;

        try {
            ret = DBHelper.getSkinDiagList(getContext(),
                    getCustomerInfo().getInt("user_id"));
        } catch (Exception e) {
            e.printStackTrace();
            ret = new JSONArray();
        }

        return ret;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.skin_customer_diagnosis_item;
    }

    /**
     * Both close buttons share the btn_close id and land in the same case; any other id is passed
     * on to the base class handler.
     */
    @Override
    public void onClick(View v) {
        View view = findViewById(R.id.customer_info);

        switch (v.getId()) {
        case R.id.btn_user_info:
            if (view.getVisibility() == VISIBLE) {
                view.setVisibility(GONE);
            } else {
                view.setVisibility(VISIBLE);
            }
            break;
        case R.id.btn_close:
            view.setVisibility(GONE);
            break;
        default:
            super.onClick(v);
        }
    }

    /**
     * Every field is first reset to "-" and every bullet hidden, so a measurement missing from
     * diagList shows as blank instead of keeping what the view held before. Entries are matched on
     * the exact "Name" string and unknown names are ignored; an exception stops the loop and
     * leaves the fields already written.
     */
    @Override
    protected void decodeItem(View v, JSONArray diagList, float height) {
        try {
            int Sebum_U = -1, Sebum_T = -1;

            setText(v, R.id.hydration, "-");
            setText(v, R.id.elasticity, "-");
            setText(v, R.id.uzone, "-");
            setText(v, R.id.tzone, "-");
            setText(v, R.id.utzone, "-");

            v.findViewById(R.id.pore).findViewById(R.id.bullet).setVisibility(View.GONE);
            v.findViewById(R.id.melanin).findViewById(R.id.bullet).setVisibility(View.GONE);
            v.findViewById(R.id.acne).findViewById(R.id.bullet).setVisibility(View.GONE);
            v.findViewById(R.id.wrinkle).findViewById(R.id.bullet).setVisibility(View.GONE);
            v.findViewById(R.id.sensitivity).findViewById(R.id.bullet).setVisibility(View.GONE);

            int gab = 0;

            for (int i = 0; i < diagList.length(); i++) {
                JSONObject diag = diagList.getJSONObject(i);
                int res;
                View bullet;

                if (diag.getString("Name").equals("Hydration")) {
                    res = diag.getInt("Result");
                    setText(v, R.id.hydration, "" + res);
                } else if (diag.getString("Name").equals("Elasticity")) {
                    res = diag.getInt("Result");
                    // The raw elasticity result is passed with the customer's age to
                    // getElasticityValue, and the returned value is truncated to an int before
                    // display.
                    setText(v, R.id.elasticity, ""
                            + (int) getElasticityValue(res,
                                    getCustomerInfo().getInt("age")));
                } else if (diag.getString("Name").equals("Sebum_U")) {
                    res = diag.getInt("Result");
                    Sebum_U = res;
                } else if (diag.getString("Name").equals("Sebum_T")) {
                    res = diag.getInt("Result");
                    Sebum_T = res;
                } else if (diag.getString("Name").equals("Pore")) {
                    res = diag.getInt("Result");
                    bullet = v.findViewById(R.id.pore).findViewById(R.id.bullet);
                    bullet.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bullet.getLayoutParams();
                    // The bullet is placed by percentage of the given height. With height 200 and
                    // res 40, topMargin is 200 / 100 × 40 + gab = 80 px, where gab is 0.
                    params.topMargin = (int) ((height / 100.0f) * res) + gab;
                    Log.v("GRA", "height : " + height + ", res : " + res + ", gab : " + gab + ", margin : " + params.topMargin);
                    bullet.setLayoutParams(params);
                } else if (diag.getString("Name").equals("Melanin")) {
                    res = diag.getInt("Result");
                    bullet = v.findViewById(R.id.melanin).findViewById(R.id.bullet);
                    bullet.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bullet.getLayoutParams();
                    params.topMargin = (int) ((height / 100.0f) * res) + gab;
                    bullet.setLayoutParams(params);
                } else if (diag.getString("Name").equals("Trouble")) { // Acne
                    res = diag.getInt("Result");
                    bullet = v.findViewById(R.id.acne).findViewById(R.id.bullet);
                    bullet.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bullet.getLayoutParams();
                    params.topMargin = (int) ((height / 100.0f) * res) + gab;
                    bullet.setLayoutParams(params);
                } else if (diag.getString("Name").equals("Wrinkle")) {
                    res = diag.getInt("Result");
                    bullet = v.findViewById(R.id.wrinkle).findViewById(R.id.bullet);
                    bullet.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bullet.getLayoutParams();
                    params.topMargin = (int) ((height / 100.0f) * res) + gab;
                    bullet.setLayoutParams(params);
                } else if (diag.getString("Name").equals("Sensitivity")) {
                    res = diag.getInt("Result");
                    bullet = v.findViewById(R.id.sensitivity).findViewById(R.id.bullet);
                    bullet.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bullet.getLayoutParams();
                    params.topMargin = (int) ((height / 100.0f) * res) + gab;
                    bullet.setLayoutParams(params);
                }

                // The sebum labels are written only after both U and T have arrived with values
                // above 0. The check runs on every later iteration as well, so the labels are
                // rewritten with the same values.
                if (Sebum_U > 0 && Sebum_T > 0) {
                    int total = Sebum_U + Sebum_T;
                    int delta = Math.abs(Sebum_T - Sebum_U);

                    setText(v, R.id.uzone, "" + Sebum_U);
                    setText(v, R.id.tzone, "" + Sebum_T);

                    // The skin type comes from the sum and the gap of the two zones. U 10 and T 15
                    // give total 25 and delta 5, which is Dry. U 10 and T 70 give total 80 and
                    // delta 60, which is Combination. A total between 31 and 69 is always
                    // Combination.
                    if (total <= 30 && total >= 0) { // 건성
                        if (delta <= 50) {
                            setText(v, R.id.utzone, getContext().getString(R.string.Dry));
                        } else {
                            setText(v, R.id.utzone, getContext().getString(R.string.Combination)); // 복합성
                        }
                    } else if (total >= 70 && total <= 200) { // 기름지다
                        if (delta <= 50) {
                            setText(v, R.id.utzone, getContext().getString(R.string.Oily)); // 지성
                        } else {
                            setText(v, R.id.utzone, getContext().getString(R.string.Combination)); // 복합성
                        }
                    } else {
                        setText(v, R.id.utzone, getContext().getString(R.string.Combination)); // 복합성
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
