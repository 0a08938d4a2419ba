/*
 * Shows one of four recommended skin solutions, chosen from the skin measurements held in the
 * SharedData singleton. Each time the screen resumes, initView recomputes the solution type, loads
 * the matching product image from external storage, and writes the solution number and its two
 * category labels. getSolutionType turns five measurements into scores, sortResult ranks them, and
 * the two top indexes pick an entry in a fixed 5x5 table. A KeyListener registered with CameraData
 * while the screen is resumed closes it on the menu mode key, as does the close button.
 */
package com.talvatia.solutionist.artistry.activity;

import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvatia.solutionist.artistry.R;
import com.talvatia.solutionist.artistry.base.KEY_ID;
import com.talvatia.solutionist.artistry.base.KEY_STATE;
import com.talvatia.solutionist.artistry.ui.CameraData;
import com.talvatia.solutionist.artistry.ui.KeyListener;
import com.talvatia.solutionist.artistry.ui.SharedData;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SolutionActivity extends ConnectActivity implements View.OnClickListener {

    private static final String TAG = SolutionActivity.class.getSimpleName();

    /**
     * Created lazily by getKeyListener and then reused, so the instance removed in onPause is the
     * same one added in onResume.
     */
    private KeyListener mKeyListener = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the layout is set here; views are filled in onResume through initView, so they
		// reflect the current SharedData each time the screen returns.
		setContentView(R.layout.solution_activity);
	}

	private void initView(){
	    findViewById(R.id.btn_close).setOnClickListener(this);

	    loadSolutionImage();
	    drawSolutionText();
	}

	private void drawSolutionText(){
	    int solutionType = getSolutionType();
	    TextView tvSolution = (TextView)findViewById(R.id.solution_type_label);
	    tvSolution.setText(String.format("%s %d", getString(R.string.SolutionUpper),solutionType));

        TextView category_label = (TextView) findViewById(R.id.category_label);
        // getSolutionType returns only 1 to 4, since every off-diagonal entry of its table lies in
        // that range, so one case here always matches.
        switch (solutionType){
            case 1:
                category_label.setText(getString(R.string.Hydration) + " | "
                        + getString(R.string.Radiance));
                break;
            case 2:
                category_label.setText(getString(R.string.Sagging) + " | "
                        + getString(R.string.Spot));
                break;
            case 3:
                category_label.setText(getString(R.string.Radiance) + " | "
                        + getString(R.string.Elasticity));
                break;
            case 4:
                category_label.setText(getString(R.string.Wrinkle) + " | "
                        + getString(R.string.Spot));
                break;

        }
    }

	private void loadSolutionImage(){
	    int solutionType = getSolutionType();
        String abPath = null;

	    // Each type maps to a fixed file name in the Product folder on external storage; the names
	    // must match those files exactly, spelling included.
	    switch (solutionType){
            case 1:
                abPath = "hydrating_radiance.png";
                break;
            case 2:
                abPath = "sagging_spot.png";
                break;
            case 3:
                abPath = "radiance_elasticity.png";
                break;
            case 4:
                abPath = "wrikle_spot.png";
                break;
        }

        String imgStr = Environment.getExternalStorageDirectory() + "/Artistry/Solutionist/Product/" + abPath;
        Uri imgUri = Uri.fromFile(new File(imgStr));

	    ImageView mainImgView = (ImageView)findViewById(R.id.solution_img);
	    mainImgView.setImageURI(imgUri);
	}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                finish();
                break;
        }
    }

    /***
     * get recommended skin-solution type(1~4) depending on the two highest results.
     */
    private int getSolutionType(){
        // Rows are indexed by the second-highest measurement and columns by the highest, using
        // mode indexes 0 hydration, 1 elasticity, 2 pore, 3 melanin, 4 wrinkle. The table is not
        // symmetric: pore first and wrinkle second reads [4][2] = 2, while wrinkle first and pore
        // second reads [2][4] = 4. The zero diagonal is never read, because the two top entries
        // always carry different indexes.
        int[][] solutionType = new int[][]{ {0, 3, 2, 1, 4}, //hydration
                {3, 0, 3, 3, 4}, //elasticity
                {2, 2, 0, 2, 4}, //pore
                {1, 3, 2, 0, 4}, //melanin
                {4, 4, 2, 4, 0}}; //wrinkle

        int hydration = 0;
        int elasticity = 0;
        // A hydration result of 0 keeps a score of 0 instead of becoming 100; any other reading is
        // inverted, e.g. 70 gives 30.
        if(SharedData.getInstance().getHydrationResultValue() != 0)
            hydration = 100 - SharedData.getInstance().getHydrationResultValue();
        if(SharedData.getInstance().getElasticityIdleValue() != 0){
            // The idle value is scaled by an age factor and 0.85, capped at 100 and inverted: age
            // 35 gives mag (170 - 70) / 100 = 1.0, and idle 80 gives (int)(80 * 1.0 * 0.85) = 68,
            // so elasticity is 32.
            double mag = (170.0 - SharedData.getInstance().getAgeValue() * 2) / 100.0;
            int highScaleValue =(int) (SharedData.getInstance().getElasticityIdleValue() * mag * 0.85);
            highScaleValue = Math.min(highScaleValue, 100);
            elasticity = 100 - highScaleValue;
        }

        ArrayList<ResultInfo> pairResultList = new ArrayList<>();
        pairResultList.add(new ResultInfo(0, hydration));
        pairResultList.add(new ResultInfo(1, elasticity));
        pairResultList.add(new ResultInfo(2, SharedData.getInstance().getPoreResultValue()));
        pairResultList.add(new ResultInfo(3, SharedData.getInstance().getMelaninResultValue()));
        pairResultList.add(new ResultInfo(4, SharedData.getInstance().getWrinkleResultValue()));

        // The two highest scores now come first; on equal scores the lower mode index wins, so
        // hydration and melanin both at 40 put hydration first.
        pairResultList = sortResult(pairResultList);

        int first = pairResultList.get(0).getModeIndex();
        int second = pairResultList.get(1).getModeIndex();
        Log.e("TAG", "first:" + pairResultList.get(0).getModeIndex() + " ,"
                + "value:" + pairResultList.get(0).getResultValue());
        Log.e("TAG", "second:" + pairResultList.get(1).getModeIndex() + " ,"
                + "value:" + pairResultList.get(1).getResultValue());
        return solutionType[second][first];
    }

    /**
     * Pairs a mode index, which is the table's row or column number, with its score so the index
     * survives sorting.
     */
    private class ResultInfo {
        private int modeIndex = 0;
        private int resultValue = 0;

        public ResultInfo(int mode, int res){
            modeIndex = mode;
            resultValue = res;
        }

        public int getModeIndex(){
            return modeIndex;
        }
        public int getResultValue(){
            return resultValue;
        }
    }

    /**
     * Sort list by result value descending, then by mode index ascending
     *
     * @param pairList
     *            list
     * @return list
     */
    public ArrayList<ResultInfo> sortResult(ArrayList<ResultInfo> pairList) {
        // Returns -1 when info1 scores higher and 1 when lower; on equal scores it returns 1, 0 or
        // -1 as info1's mode index is higher, equal or lower. The sort is in place, so the
        // returned list is the one passed in.
        Collections.sort(pairList, new Comparator<ResultInfo>() {
            @Override
            public int compare(ResultInfo info1, ResultInfo info2) {
                int ret = -1;

                if (info1.getResultValue() > info2.getResultValue()) {
                    ret = -1;
                } else if (info1.getResultValue() == info2.getResultValue()) {
                    if (info1.getModeIndex() > info2.getModeIndex()) {
                        ret = 1;
                    } else if (info1.getModeIndex() == info2.getModeIndex()) {
                        ret = 0;
                    }
                } else {
                    ret = 1;
                }

                return ret;
            }
        });
        return pairList;
    }


	/**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        super.onResume();
        // Registers with CameraData only while the screen is in front; onPause removes the same
        // listener.
        setKeyListener(true);
		initView();

        if (isPhone()) {
            findViewById(R.id.left_dim_view).setVisibility(View.GONE);
            findViewById(R.id.right_dim_view).setVisibility(View.GONE);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onPause() {
        super.onPause();
        setKeyListener(false);
    }

    /**
     * Listen keys
     *
     * @param activate
     *            [true: listen , false: ignore]
     */
    public void setKeyListener(boolean activate) {
        KeyListener keyListener = getKeyListener();

        if (null != keyListener) {
            if (activate) {
                CameraData.getInstance().setKeyListener(keyListener);
            } else {
                CameraData.getInstance().removeKeyListener(keyListener);
            }
        }
    }

    /**
     * Make KeyListener (the mode key closes this screen)
     */
    public KeyListener getKeyListener() {
        if (null == mKeyListener) {
            mKeyListener = new KeyListener() {
                @Override
                public boolean onKey(KEY_ID key, KEY_STATE state) {

                    Log.e(TAG, "onKey:" + key + " ,Key_State:" + state);

                    // The key state is not checked, so the menu mode key finishes the screen on
                    // the first state event for it; every key, handled or not, returns true.
                    switch (key) {

                        case KEY_ID_MENU_MODE:
                            SolutionActivity.this.finish();
                            break;

                        default:
                            break;

                    }

                    return true;
                }

            };
        }
        return mKeyListener;
    }
}
