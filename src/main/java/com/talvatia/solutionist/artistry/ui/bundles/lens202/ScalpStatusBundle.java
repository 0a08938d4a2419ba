/*
 * Runs the scalp status test for lens 202 only as a pick-from-samples comparison. runDiagnosis
 * offers eight models of five levels each, and the selected main and sub index decide both the
 * result text and the image stored as the diagnosis file. After the base handles setExtras or
 * notifyDiagnosis, copyDiagFile turns the selection into a sample drawable name and writes that
 * image as a JPEG to the diagnosis file path. showDiagImage displays the image returned by
 * getDiagFile, which falls back to the sample drawable in history mode when the file is missing.
 * isDiagnosised counts a history record with a positive result and an original image as done.
 */
package com.talvatia.solutionist.artistry.ui.bundles.lens202;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.View;

import com.talvatia.solutionist.artistry.R;
import com.talvatia.solutionist.artistry.ui.CameraData;
import com.talvatia.solutionist.artistry.ui.algorithm.ResultStringUtil;
import com.talvatia.solutionist.artistry.ui.bundles.DiagnosisBundle;
import com.talvatia.solutionist.artistry.ui.bundles.HairDiagnosisBundle;
import com.talvatia.solutionist.artistry.utils.Log;
import com.talvatia.solutionist.artistry.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScalpStatusBundle extends HairDiagnosisBundle {
	
	public ScalpStatusBundle(Activity activity, JSONObject customerInfo) {
		super(activity, customerInfo);
	}

	@Override
	public void setExtras(JSONArray extra) {
		super.setExtras(extra);
		// Runs after super.setExtras, so copyDiagFile sees whatever selection and result the base
		// holds once the extras are applied.
		copyDiagFile();
	}

	@Override
	public void notifyDiagnosis() {
		super.notifyDiagnosis();
		// Likewise runs after the base notification, so the diagnosis file is rewritten from the
		// current selection.
		copyDiagFile();
	}

	
	@Override
	public String getLenseType() {
		return "202";
	}

	@Override
	protected int getLED() {
		return 10;
	}


	@Override
	public String get3DFileName() {
		return null;
	}

	@Override
	protected void initView(View v) {
		super.initView(v);
		
		notUseCompare();
	}

	@Override
	public String getDiagnosisModeName(Context context) {
		return context.getString(R.string.ScalpStatus);
	}
	
	protected String getConstModeName() {
		return "MODE_HAIR_SCALP_STATUS";
	}


	
	@Override
	protected String getResultStringByStar(int starCount) {
		
		ResultStringUtil rsu = new ResultStringUtil(getActivity());
		
		
		// The main index is the sample group, in the model order of runDiagnosis, and the sub
		// index is its level. Both go to the compare-index lookup instead of a lens number and
		// skin type.
		int mainIndex = getSelectedIndex()[0];
		int subIndex = getSelectedIndex()[1];
		
		return rsu.getResultBodyByCompareIndex("MODE_HAIR_SCALP_STATUS",getResultValue(), mainIndex, subIndex);
		
	}
	
	
	@Override
	public String getJSONKeyName() {
		return "ScalpStatus";
	}
	
	@Override
	protected int getGuideBgId() {
    	boolean isF = isFemail();
    	Log.v("ZZ", "isFemail : "+isF);
    	return isFemail() ? R.drawable.guide_hair_female : R.drawable.guide_hair_male;
	}
	
	


	@Override
	protected void runDiagnosis() {
		
		// Eight models in this order: good, oily, sensitive, dry, dandruff, seborrhea,
		// inflammatory, hair_loss, each with 5 levels. The switches in copyDiagFile and
		// getDiagFile map main indices 0 to 7 to the same keys, so any reordering here needs the
		// same change there.
		DiagnosisBundle.CompareAnalysisView ca = new DiagnosisBundle.CompareAnalysisView(new DiagnosisBundle.Models(new DiagnosisBundle.Model[]{new DiagnosisBundle.Model(getString(R.string.Good), "good", 5)
																				, new DiagnosisBundle.Model(getString(R.string.Oily), "oily", 5)
																				, new DiagnosisBundle.Model(getString(R.string.Sensitivity), "sensitive", 5)
																				, new DiagnosisBundle.Model(getString(R.string.Dry), "dry", 5)
																				, new DiagnosisBundle.Model(getString(R.string.Dandruff), "dandruff", 5)
																				, new DiagnosisBundle.Model(getString(R.string.Seborrhea), "seborrhea", 5)
																				, new DiagnosisBundle.Model(getString(R.string.Inflammation), "inflammatory", 5)
																				, new DiagnosisBundle.Model(getString(R.string.HairLoss), "hair_loss", 5)
																				}, "hair_sample_"+"scalp_status_%s_%d"),
																				getActivity().getString(R.string.ScalpStatus));
		
		runCompareDiagnosis(getDiagnosisModeName(getActivity()), getMode(), ca);
		
		alwaysUseAnalysis();
	}
	
	@Override
	public String getMode() {
		return "MODE_HAIR_SCALP_STATUS";
	}

	@Override
	public String getModeName() {
		return "ScalpStatus";
	}
	
	@Override
	protected void showDiagImage() {
		// The flag is cleared before the refresh calls, marking that the diagnosis image, not the
		// original, is the one being shown.
		isOrgImageShow = false;
		
		refreshImageToggleBtn(false);
		refreshTitle();
		// In history mode, getDiagFile can return a sample drawable when the diagnosis file is
		// absent.
		refreshCaptureImage(getView(), getDiagFile());
	}
	
	
	
	/**
	 * Writes the sample image for the current selection over the diagnosis file. Nothing happens
	 * when the result value is 0 or less or when there is no selection.
	 */
	private void copyDiagFile() {
		
		if ( getResultValue() > 0 ) {
		
			int[] index = getSelectedIndex();
			if ( index != null ) {
				String str = "hair_sample_scalp_status_";
				
				// The main index picks the key in runDiagnosis order. A value outside 0 to 7 adds
				// no key, and the name goes straight to the number.
				switch (index[0]) {
				case 0 :
					str = str + "good_";
					break;
					
				case 1 :
					str = str + "oily_";
					break;
					
				case 2 :
					str = str + "sensitive_";
					break;
					
				case 3 :
					str = str + "dry_";
					break;
	
				case 4 :
					str = str + "dandruff_";
					break;
	
				case 5 :
					str = str + "seborrhea_";
					break;
	
				case 6 :
					str = str + "inflammatory_";
					break;
	
				case 7 :
					str = str + "hair_loss_";
					break;
					
				}
			
				// The sub index is zero-based but sample names count from 1, so selection {1, 2}
				// gives hair_sample_scalp_status_oily_3.
				str = str + (index[1]+1);
				
				Log.v("SEQ", "str : "+str);
				
				Resources resource = getActivity().getResources();
				// Android's getIdentifier returns 0 when the package has no drawable with that
				// name.
				int resid = resource.getIdentifier(str, "drawable", getActivity().getPackageName());
									
				Bitmap bm = Utils.decodeResource(resource, resid);
		        
		        
		        FileOutputStream fos;
				try {
					// Opening the stream truncates any earlier diagnosis image at this path before
					// the new one is written.
					fos = new FileOutputStream(getDiagFileName());
					
			        try {
			        	// Quality 100 asks for the least lossy JPEG compression.
			        	bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			        	fos.flush();
			        } finally {
			        	// Closed in finally so the file handle is released even if compress or
			        	// flush throws.
			        	fos.close();
			        }
			        
			        // The bitmap is recycled only after a successful write. Any exception on the
			        // way is logged and not rethrown.
			        bm.recycle();
			        
				} catch (Exception e) {
					Log.e("FILE", e.toString(), e);
				}
			}
			
		}
	}
	
	
	/**
	 * Prefers the saved diagnosis file. Only in history mode, with a selection and no file on
	 * disk, does it rebuild the sample name exactly as copyDiagFile does and decode that drawable
	 * instead.
	 */
	private Bitmap getDiagFile() {

		Bitmap bm = null;
		
		File f = new File(getDiagFileName());
		if ( f.exists() ) {
			bm = Utils.decodeFile(getDiagFileName());
			
		} else {
			if ( CameraData.getInstance().isHistoryMode() ) {
				int[] index = getSelectedIndex();
				if ( index != null ) {
					String str = "hair_sample_scalp_status_";
					
					switch (index[0]) {
					case 0 :
						str = str + "good_";
						break;
						
					case 1 :
						str = str + "oily_";
						break;
						
					case 2 :
						str = str + "sensitive_";
						break;
						
					case 3 :
						str = str + "dry_";
						break;
		
					case 4 :
						str = str + "dandruff_";
						break;
		
					case 5 :
						str = str + "seborrhea_";
						break;
		
					case 6 :
						str = str + "inflammatory_";
						break;
		
					case 7 :
						str = str + "hair_loss_";
						break;
						
					}
				
					str = str + (index[1]+1);
					
					Log.v("SEQ", "str : "+str);
					
					Resources resource = getActivity().getResources();
					// Same name-to-id lookup as in copyDiagFile; a name with no matching drawable
					// yields id 0.
					int resid = resource.getIdentifier(str, "drawable", getActivity().getPackageName());
					bm = Utils.decodeResource(resource, resid);
					
				} else  {
					bm = Utils.decodeFile(getDiagFileName());
				}
				
			} else {
				 bm = Utils.decodeFile(getDiagFileName());
			}
			
		}
		
		return bm;
		
	}
	
	
	@Override
	public boolean isDiagnosised() {
		// In history mode, a positive result together with an existing original image counts as
		// diagnosed without consulting the base. In every other case the base decides.
		if ( CameraData.getInstance().isHistoryMode() && getResultValue() > 0 && isOrgImageExist() ) {
			return true;
		}
		return super.isDiagnosised();
	}
}
