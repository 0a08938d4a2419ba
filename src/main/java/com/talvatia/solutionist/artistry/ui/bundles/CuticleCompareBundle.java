/*
 * Cuticle variant of the hair compare screen. It supplies the cuticle mode keys and label, a lens
 * code based on the connection's running type, and the diagnosis image. In history mode with a
 * stored selection, that image is a bundled sample drawable chosen by the selected category and
 * sample number; otherwise it is decoded from the saved diagnosis file. Result text comes from
 * ResultStringUtil, using the stored score and the selected index pair.
 */
package com.talvatia.solutionist.artistry.ui.bundles;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import com.talvatia.solutionist.artistry.R;
import com.talvatia.solutionist.artistry.activity.ConnectActivity;
import com.talvatia.solutionist.artistry.ui.CameraData;
import com.talvatia.solutionist.artistry.ui.algorithm.ResultStringUtil;
import com.talvatia.solutionist.artistry.utils.Log;
import com.talvatia.solutionist.artistry.utils.Utils;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONObject;

public class CuticleCompareBundle extends HairCompareBundle {
	private final String TAG = this.getClass().getSimpleName();
	
	public CuticleCompareBundle(Activity activity, JSONObject customerInfo) {
		super(activity, customerInfo);
	}

	@Override
	public String getLenseType() {
		// Defaults to 202, so running type 1 and any type other than 2 yield "202"; only type 2
		// yields "203".
		int retCode = 202;
		switch( ConnectActivity.getRunningType(getActivity()) ) {
		case 1:
			retCode = 202;
			break;
		case 2:
			retCode = 203;
			break;
		}
		return retCode+"";
	}

	@Override
	public String getDiagnosisModeName(Context context) {
		return context.getString(R.string.CuticleStatus);
	}

	@Override
	protected void showDiagImage() {
		// Marks the diagnosis image as the one shown before the toggle, title and capture view are
		// redrawn.
		isOrgImageShow = false;
		refreshImageToggleBtn(false);
		refreshTitle();
		refreshCaptureImage(getView(), getDiagFile());
	}
	
	private Bitmap getDiagFile() {
		Bitmap bm;
		if( CameraData.getInstance().isHistoryMode() ) {
			int[] index = getSelectedIndex();
			if( index != null ) {
				// Builds a drawable name from the category and a 1-based sample number. For
				// example, index {1, 0} gives "hair_sample_cuticle_status_slightly_damaged_1". A
				// category outside 0 to 4 adds no category part.
				String str = "hair_sample_cuticle_status_";
				switch(index[0]) {
				case 0:  //Good
					str += "good_";
					break;
				case 1:  //Slightly Damage
					str += "slightly_damaged_";
					break;
				case 2:  //Damage
					str += "damaged_";
					break;
				case 3:  //Extremely Damage
					str += "extremely_damaged_";
					break;
				case 4:  //Trchoclasia Split
					str += "trchoclasia_split_";
					break;
				}			
				str += (index[1]+1);
				Resources resource = getActivity().getResources();
				int resid = resource.getIdentifier(str, "drawable", getActivity().getPackageName());
				bm = Utils.decodeResource(resource, resid);		
			}else {
				bm = Utils.decodeFile(getDiagFileName());		
			}
		}else {
			bm = Utils.decodeFile(getDiagFileName());		
		}
		return bm;
	}
	
	@Override
	public boolean isDiagnosised() {
		// A history record counts as diagnosed when it has a positive score and its original image
		// exists, without consulting the parent check.
		if( CameraData.getInstance().isHistoryMode() && getResultValue() > 0 && isOrgImageExist() ) return true;
		return super.isDiagnosised();
	}

	@Override
	protected Method getCurrentModelLevelMethod() {
		return null;
	}

	@Override
	public String getJSONKeyName() {
		return "Cuticle";
	}
	

	@Override
	public String getMode() {
		return "MODE_HAIR_CUTICLE";
	}
	
	@Override
	public String getModeName() {
		return "Cuticle";
	}


	protected String getConstModeName() {
		return "MODE_HAIR_CUTICLE";
	}


	@Override
	protected String getResultStringByStar(int selectedResult) {
		ResultStringUtil rsu = new ResultStringUtil(getActivity());
		// The result text depends on the stored score and the selected category and sample pair,
		// not on the selectedResult argument.
		int[] selected = getSelectedIndex();
		Log.v( "CU", "selected[0] : "+selected[0]+", selected[1] : "+selected[1]);
		String result = rsu.getResultBodyByCompareIndex("MODE_HAIR_CUTICLE", getResultValue(), selected[0], selected[1]);
		return result;
	}


	@Override
	public ArrayList<String> getOrgFileNames() {
		return null;
	}


	@Override
	public ArrayList<String> getDIagFileNames() {
		return null;
	}

	@Override
	public String get3DFileName() {
		return null;
	}


}
