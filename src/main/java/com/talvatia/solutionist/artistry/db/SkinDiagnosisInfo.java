/*
 * Holds one skin diagnosis record: a score, a source image path and a second image path for each
 * metric, plus a checked flag used for selection. The constructor sets every field at once, and
 * plain getters and setters follow. toJSonString turns the non-zero scores into a JSON array of
 * result objects. It resolves display names from string resources through the stored Context, so
 * that Context has to be non-null whenever any score is non-zero.
 */
package com.talvatia.solutionist.artistry.db;

import android.content.Context;

import com.talvatia.solutionist.artistry.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SkinDiagnosisInfo {
	//diagnosis information
	private int diagId;
	private int userId;
	private long diagDate;
	/**
	 * Scores read by toJSonString, where 0 means the metric is left out of the output.
	 */
	private int hydrationValue;
	private int elasticityValue;
	private int sebumUValue;
	private int sebumTValue;
	private int poreValue;
	private int melaninValue;
	private int acneValue;
	private int wrinkleValue;
	private int sensitivityValue;
	/**
	 * Written to JSON as ImagePath; the matching *DiagImagePath field goes into the same entry as
	 * Result_Ext.
	 */
	private String sebumUImagePath;
	private String sebumTImagePath;
	private String poreImagePath;
	private String melaninImagePath;
	private String acneImagePath;
	private String wrinkleImagePath;
	private String hemoglobinImagePath;
	private String sebumUDiagImagePath;
	private String sebumTDiagImagePath;
	private String poreDiagImagePath;
	private String melaninDiagImagePath;
	private String acneDiagImagePath;
	private String wrinkleDiagImagePath;
	private String hemoglobinDiagImagePath;
	/**
	 * Used only by toJSonString to look up display strings; with a null context that method fails
	 * as soon as it reaches a non-zero score.
	 */
	private Context mContext;
	
	/**
	 * Selection state, not set by the constructor, so it starts as false.
	 */
	private boolean checked;
	public boolean isChecked(){
		return checked;
	}
	public void setChecked(boolean check){
		checked = check;
	}
	
	/**
	 * Copies each argument into its field without checks, so paths may be null. Many neighbouring
	 * parameters share a type, so a swapped pair of arguments still compiles and silently lands in
	 * the wrong fields.
	 */
	public SkinDiagnosisInfo(Context context,
									int diagId,
									int userId,
									long diagDate,
									int hydrationValue,
									int elasticityValue,
									int sebumUValue,
									int sebumTValue,
									int poreValue,
									int melaninValue,
									int acneValue,
									int wrinkleValue,
									int hemoglobinValue,
									String sebumUImagePath,
									String sebumTImagePath,
									String poreImagePath,
									String melaninImagePath,
									String acneImagePath,
									String wrinkleImagePath,
									String hemoglobinImagePath,
									String sebumUDiagImagePath,
									String sebumTDiagImagePath,
									String poreDiagImagePath,
									String melaninDiagImagePath,
									String acneDiagImagePath,
									String wrinkleDiagImagePath,
									String hemoglobinDiagImagePath){
		mContext = context;
		this.diagId = diagId;
		this.userId = userId;
		this.diagDate = diagDate;
		this.hydrationValue = hydrationValue;
		this.elasticityValue = elasticityValue;
		this.sebumUValue = sebumUValue;
		this.sebumTValue = sebumTValue;
		this.poreValue = poreValue;
		this.melaninValue = melaninValue;
		this.acneValue = acneValue;
		this.wrinkleValue = wrinkleValue;		
		// The hemoglobin argument is stored as sensitivityValue; the hemoglobin getter and setter
		// and the "Sensitivity" JSON entry all use this one field.
		this.sensitivityValue = hemoglobinValue;
		this.sebumUImagePath = sebumUImagePath;
		this.sebumTImagePath = sebumTImagePath;
		this.poreImagePath = poreImagePath;
		this.melaninImagePath = melaninImagePath;
		this.acneImagePath = acneImagePath;
		this.wrinkleImagePath = wrinkleImagePath;
		this.hemoglobinImagePath = hemoglobinImagePath;
		this.sebumUDiagImagePath = sebumUDiagImagePath;
		this.sebumTDiagImagePath = sebumTDiagImagePath;
		this.poreDiagImagePath = poreDiagImagePath;
		this.melaninDiagImagePath = melaninDiagImagePath;
		this.acneDiagImagePath = acneDiagImagePath;
		this.wrinkleDiagImagePath = wrinkleDiagImagePath;		
		this.hemoglobinDiagImagePath = hemoglobinDiagImagePath;
	}
	
	public int getDiagId() {
		return diagId;
	}
	
	public void setDiagId(int diagId) {
		this.diagId = diagId;
	}
	
	public int getUserId() {
		return userId;
	}
	
	public void setUserId(int userId) {
		this.userId = userId;
	}
	
	public long getDiagDate() {
		return diagDate;
	}
	
	public void setDiagDate(long diagDate) {
		this.diagDate = diagDate;
	}
	
	public int getHydrationValue() {
		return hydrationValue;
	}
	
	public void setHydrationValue(int hydrationValue) {
		this.hydrationValue = hydrationValue;
	}
	
	public int getElasticityValue() {
		return elasticityValue;
	}
	
	public void setElasticityValue(int elasticityValue) {
		this.elasticityValue = elasticityValue;
	}
	
	public int getSebumUValue() {
		return sebumUValue;
	}
	
	public void setSebumUValue(int sebumUValue) {
		this.sebumUValue = sebumUValue;
	}
	
	public int getSebumTValue() {
		return sebumTValue;
	}
	
	public void setSebumTValue(int sebumTValue) {
		this.sebumTValue = sebumTValue;
	}
	
	public int getPoreValue() {
		return poreValue;
	}
	
	public void setPoreValue(int poreValue) {
		this.poreValue = poreValue;
	}
	
	public int getMelaninValue() {
		return melaninValue;
	}
	
	public void setMelaninValue(int melaninValue) {
		this.melaninValue = melaninValue;
	}
	
	public int getAcneValue() {
		return acneValue;
	}
	
	public void setAcneValue(int acneValue) {
		this.acneValue = acneValue;
	}
	
	public int getWrinkleValue() {
		return wrinkleValue;
	}
	
	public void setWrinkleValue(int wrinkleValue) {
		this.wrinkleValue = wrinkleValue;
	}
	
	public int getHemoglobinValue() {
		return sensitivityValue;
	}
	
	/**
	 * Writes sensitivityValue, the same field that the Sensitivity JSON entry reports.
	 */
	public void setHemoglobinValue(int hemoglobinValue) {
		this.sensitivityValue = hemoglobinValue;
	}
	
	public String getSebumUImagePath() {
		return sebumUImagePath;
	}
	
	public void setSebumUImagePath(String sebumUImagePath) {
		this.sebumUImagePath = sebumUImagePath;
	}
	
	public String getSebumTImagePath() {
		return sebumTImagePath;
	}
	
	public void setSebumTImagePath(String sebumTImagePath) {
		this.sebumTImagePath = sebumTImagePath;
	}
	
	public String getPoreImagePath() {
		return poreImagePath;
	}
	
	public void setPoreImagePath(String poreImagePath) {
		this.poreImagePath = poreImagePath;
	}
	
	public String getMelaninImagePath() {
		return melaninImagePath;
	}
	
	public void setMelaninImagePath(String melaninImagePath) {
		this.melaninImagePath = melaninImagePath;
	}
	
	public String getAcneImagePath() {
		return acneImagePath;
	}
	
	public void setAcneImagePath(String acneImagePath) {
		this.acneImagePath = acneImagePath;
	}
	
	public String getWrinkleImagePath() {
		return wrinkleImagePath;
	}
	
	public void setWrinkleImagePath(String wrinkleImagePath) {
		this.wrinkleImagePath = wrinkleImagePath;
	}
	
	public String getHemoglobinImagePath() {
		return hemoglobinImagePath;
	}
	
	public void setHemoglobinImagePath(String hemoglobinImagePath) {
		this.hemoglobinImagePath = hemoglobinImagePath;
	}

	public String getSebumUDiagImagePath() {
		return sebumUDiagImagePath;
	}

	public void setSebumUDiagImagePath(String SebumUDiagImagePath) {
		this.sebumUDiagImagePath = SebumUDiagImagePath;
	}
	
	public String getSebumTDiagImagePath() {
		return sebumTDiagImagePath;
	}
	
	public void setSebumTDiagImagePath(String SebumTDiagImagePath) {
		this.sebumTDiagImagePath = SebumTDiagImagePath;
	}

	public String getPoreDiagImagePath() {
		return poreDiagImagePath;
	}

	public void setPoreDiagImagePath(String poreDiagImagePath) {
		this.poreDiagImagePath = poreDiagImagePath;
	}

	public String getMelaninDiagImagePath() {
		return melaninDiagImagePath;
	}

	public void setMelaninDiagImagePath(
			String melaninDiagImagePath) {
		this.melaninDiagImagePath = melaninDiagImagePath;
	}

	public String getAcneDiagImagePath() {
		return acneDiagImagePath;
	}

	public void setAcneDiagImagePath(String acneDiagImagePath) {
		this.acneDiagImagePath = acneDiagImagePath;
	}

	public String getWrinkleDiagImagePath() {
		return wrinkleDiagImagePath;
	}

	public void setWrinkleDiagImagePath(
			String wrinkleDiagImagePath) {
		this.wrinkleDiagImagePath = wrinkleDiagImagePath;
	}

	public String getHemoglobinDiagImagePath() {
		return hemoglobinDiagImagePath;
	}

	public void setHemoglobinDiagImagePath(
			String hemoglobinDiagImagePath) {
		this.hemoglobinDiagImagePath = hemoglobinDiagImagePath;
	}

	/**
	 * Builds the array in a fixed order: Hydration, Elasticity, Sebum_U, Sebum_T, Pore, Melanin,
	 * Trouble, Wrinkle, Sensitivity. Each entry holds a DisplayName from resources, the integer
	 * Result and the Name. A score of exactly 0 skips its entry, while any other value, including
	 * a negative one, is kept, so a record whose scores are all 0 returns "[]".
	 */
	public String toJSonString()
	{
		JSONArray jsonResult = new JSONArray();
		// Hydration and elasticity entries carry no image keys, only DisplayName, Result and Name.
		if(hydrationValue != 0)
		{
			JSONObject jso = new JSONObject();
			try {
				jso.put("DisplayName", mContext.getString(R.string.Hydration));
				jso.put("Result", (int)hydrationValue);
				jso.put("Name", "Hydration");
				
				jsonResult.put(jso);
				
			} catch (JSONException e) {
				// These first two entries are appended inside the try, so an entry whose put fails
				// is not added to the array.
				e.printStackTrace();
			}	
		}
		
		if(elasticityValue != 0)
		{
			JSONObject jso = new JSONObject();
			try {
				jso.put("DisplayName", mContext.getString(R.string.Elasticity));
				jso.put("Result", (int)elasticityValue);
				jso.put("Name", "Elasticity");
				
				jsonResult.put(jso);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Sebum always produces two entries that share one display string, and either side being
		// non-zero emits both: U=0 and T=40 yields Sebum_U with Result 0, followed by Sebum_T with
		// Result 40.
		if(sebumUValue != 0 || sebumTValue != 0)
		{
			JSONObject jso = new JSONObject();
			try {
				jso.put("DisplayName", mContext.getString(R.string.Sebum));
				jso.put("Result", (int)sebumUValue);
				jso.put("Name", "Sebum_U");
				// org.json removes a key when put is given a null value, so a null path leaves
				// ImagePath or Result_Ext out of the entry instead of writing null.
				jso.put("ImagePath", sebumUImagePath);
				jso.put("Result_Ext", sebumUDiagImagePath);
				// The U entry is appended here; jso is then reassigned, and the T entry is
				// appended after the catch.
				jsonResult.put(jso);
				
				jso = new JSONObject();
				jso.put("DisplayName", mContext.getString(R.string.Sebum));
				jso.put("Result", (int)sebumTValue);
				jso.put("Name", "Sebum_T");
				jso.put("ImagePath", sebumTImagePath);
				jso.put("Result_Ext", sebumTDiagImagePath);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}	
			// From here on each entry is appended after its catch, so if a put throws, the stack
			// trace is printed and whatever object jso holds at that point is still added, partly
			// filled.
			jsonResult.put(jso);
		}
		
		if(poreValue != 0)
		{
			JSONObject jso = new JSONObject();
			try {
				jso.put("DisplayName", mContext.getString(R.string.Pore));
				jso.put("Result", (int)poreValue);
				jso.put("Name", "Pore");
				jso.put("ImagePath", poreImagePath);
				jso.put("Result_Ext", poreDiagImagePath);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			jsonResult.put(jso);
		}
			
		if(melaninValue != 0)
		{
			JSONObject jso = new JSONObject();
			try {
				jso.put("DisplayName", mContext.getString(R.string.Melanin));
				jso.put("Result", (int)melaninValue);
				jso.put("Name", "Melanin");
				jso.put("ImagePath", melaninImagePath);
				jso.put("Result_Ext", melaninDiagImagePath);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			jsonResult.put(jso);
		}
		
		if(acneValue != 0)
		{
			JSONObject jso = new JSONObject();
			try {
				// The acne score goes out under the Trouble display string and the Name "Trouble".
				jso.put("DisplayName", mContext.getString(R.string.Trouble));
				jso.put("Result", (int)acneValue);
				jso.put("Name", "Trouble");
				jso.put("ImagePath", acneImagePath);
				jso.put("Result_Ext", acneDiagImagePath);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			jsonResult.put(jso);
		}
		
		if(wrinkleValue != 0)
		{
			JSONObject jso = new JSONObject();
			try {
				jso.put("DisplayName", mContext.getString(R.string.Wrinkle));
				jso.put("Result", (int)wrinkleValue);
				jso.put("Name", "Wrinkle");
				jso.put("ImagePath", wrinkleImagePath);
				jso.put("Result_Ext", wrinkleDiagImagePath);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			jsonResult.put(jso);
		}
		
		// The hemoglobin score and images go out under the Hemoglobin display string but the Name
		// "Sensitivity", matching the field the constructor stored them in.
		if(sensitivityValue != 0)
		{
			JSONObject jso = new JSONObject();
			try {
				jso.put("DisplayName", mContext.getString(R.string.Hemoglobin));
				jso.put("Result", (int)sensitivityValue);
				jso.put("Name", "Sensitivity");
				jso.put("ImagePath", hemoglobinImagePath);
				jso.put("Result_Ext", hemoglobinDiagImagePath);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			jsonResult.put(jso);
		}
		
		// Returns compact JSON. For example, hydration 55 with every other score 0 gives a
		// one-element array holding DisplayName, Result 55 and Name "Hydration".
		return jsonResult.toString();
	}

}
