/*
 * Holds one hair and scalp diagnosis record: ids, a long date value, ten measurement values,
 * source and result image paths, per-item compare index strings, and a checked flag. The
 * constructor and setters store values without any checks, and toJSonString is the only method
 * with logic. It walks eight measurement items in a fixed order and, for each non-zero value,
 * emits a JSON object with a localized DisplayName resolved through the stored Context, a fixed
 * Name literal, a Result, image paths and sometimes an Index. Some items take their result image
 * path from a stored field, while others derive it from the source image path.
 */
package com.talvatia.solutionist.artistry.db;

import android.content.Context;
import android.util.Log;

import com.talvatia.solutionist.artistry.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HairDiagnosisInfo {
	/**
	 * Used only by toJSonString to resolve DisplayName strings, so it must be non-null whenever
	 * any measurement value is non-zero, or getString throws NullPointerException.
	 */
	private Context mContext;
	
	private int diagId;
	private int userId;
	private long diagDate;
	
	/**
	 * A value of 0 in any of these measurement fields makes toJSonString leave that item out of
	 * the array entirely.
	 */
	private int hairLossValue;
	private int scalpStatusValue;
	private int hairDensityValue;
	/**
	 * Not checked on its own; it is emitted as ExValue only when hairDensityValue is non-zero.
	 */
	private int hairDensityExtValue;
	private int keratinOfScalpValue;
	private int exposureOfScalpValue;
	private int hairThicknessValue;
	/**
	 * Serialized as a JSON double under ExValue, and only when hairThicknessValue is non-zero.
	 */
	private double hairThicknessExtValue;
	private int hairPoreValue;
	private int cuticleStatusValue;
	
	/**
	 * Both hair loss paths must be non-null and contain a "/" when hairLossValue is non-zero,
	 * because toJSonString cuts each one at its last "/" to build the result image paths.
	 */
	private String hairLossFrontImagePath;
	private String hairLossTemporalImagePath;
	/**
	 * Its result image path is not stored; toJSonString derives it by inserting "_diag" before
	 * ".jpg".
	 */
	private String scalpStatusImagePath;
    private String hairDensityImagePath;
    private String keratinOfScalpImagePath;
    private String exposureOfScalpImagePath;
    private String hairThicknessImagePath;
    private String hairPoreImagePath;
    private String cuticleImagePath;
    
    /**
     * Only these four items carry an explicit result image path; the other items have theirs
     * derived from the source path.
     */
    private String hairDensityDiagImagePath;
    private String keratinOfScalpDiagImagePath;
    private String exposureOfScalpDiagImagePath;
    private String hairThicknessDiagImagePath;

	/**
	 * The expected format differs per item: the hair loss index must start with a digit, the
	 * keratin and exposure indexes are comma-separated with an integer second field, and the
	 * others are passed through unchanged.
	 */
	private String hairLossCompareIndex;
	private String scalpStatusCompareIndex;
	private String keratinOfScalpCompareIndex;
	private String exposureOfScalpCompareIndex;
	private String hairPoreStatusCompareIndex;
	private String cuticleStatusCompareIndex;

	/**
	 * Not read by toJSonString or by any other logic in this class; it is only stored and
	 * returned.
	 */
	private boolean checked;
	
	public boolean isChecked() {
		return checked;
	}
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	
	/**
	 * Stores every argument as given, with no null or range checks. The argument order must match
	 * the field groups exactly; cuticleValue fills cuticleStatusValue and keratinOnScalpImagePath
	 * fills keratinOfScalpImagePath.
	 */
	public HairDiagnosisInfo(Context context, int diagId, int userId, long diagDate, int hairLossValue, int scalpStatusValue, int hairDensityValue, int hairDensityExtValue, 
			int keratinOfScalpValue, int exposureOfScalpValue, int hairThicknessValue, double hairThicknessExtValue, int hairPoreValue, int cuticleValue,
			String hairLossFrontImagePath, String hairLossTemporalImagePath, String scalpStatusImagePath,
			String hairDensityImagePath, String keratinOnScalpImagePath, String exposureOfScalpImagePath, String hairThicknessImagePath,
			String hairPoreImagePath, String cuticleImagePath,
			String hairDensityDiagImagePath, String keratinOfScalpDiagImagePath, String exposureOfScalpDiagImagePath, String hairThicknessDiagImagePath,
			String hairLossCompareIndex, String scalpStatusCompareIndex, String keratinOfScalpCompareIndex, String exposureOfScalpCompareIndex,
			String hairPoreStatusCompareIndex, String cuticleStatusCompareIndex) {
		
		mContext = context;
		this.diagId = diagId;
		this.userId = userId;
		this.diagDate = diagDate;
		
		this.hairLossValue = hairLossValue;
		this.scalpStatusValue=scalpStatusValue;
		this.hairDensityValue = hairDensityValue;
		this.hairDensityExtValue = hairDensityExtValue;
		this.keratinOfScalpValue = keratinOfScalpValue;
		this.exposureOfScalpValue = exposureOfScalpValue;
		this.hairThicknessValue = hairThicknessValue;
		this.hairThicknessExtValue = hairThicknessExtValue;
		this.hairPoreValue = hairPoreValue;
		this.cuticleStatusValue = cuticleValue;
		
		this.hairLossFrontImagePath = hairLossFrontImagePath;
		this.hairLossTemporalImagePath = hairLossTemporalImagePath;
		this.scalpStatusImagePath = scalpStatusImagePath;
		this.hairDensityImagePath = hairDensityImagePath;
		this.keratinOfScalpImagePath = keratinOnScalpImagePath;
		this.exposureOfScalpImagePath = exposureOfScalpImagePath;
		this.hairThicknessImagePath = hairThicknessImagePath;
		this.hairPoreImagePath = hairPoreImagePath;
		this.cuticleImagePath = cuticleImagePath;
		
		this.hairDensityDiagImagePath = hairDensityDiagImagePath;
		this.keratinOfScalpDiagImagePath = keratinOfScalpDiagImagePath;
		this.exposureOfScalpDiagImagePath = exposureOfScalpDiagImagePath;
		this.hairThicknessDiagImagePath = hairThicknessDiagImagePath;

		this.hairLossCompareIndex = hairLossCompareIndex;
		this.scalpStatusCompareIndex = scalpStatusCompareIndex;
		this.keratinOfScalpCompareIndex = keratinOfScalpCompareIndex;
		this.exposureOfScalpCompareIndex = exposureOfScalpCompareIndex;
		this.hairPoreStatusCompareIndex = hairPoreStatusCompareIndex;
		this.cuticleStatusCompareIndex = cuticleStatusCompareIndex;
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
	
	public int getHairLossValue() {
		return hairLossValue;
	}
	
	public void setHairLossValue(int hairLossValue) {
		this.hairLossValue = hairLossValue;
	}
	
	public int getScalpStatusValue() {
		return scalpStatusValue;
	}
	
	public void setScalpStatusValue(int scalpStatusValue) {
		this.scalpStatusValue = scalpStatusValue;
	}
	
	public int getHairDensityValue() {
		return hairDensityValue;
	}

	
	public void setHairDensityValue(int hairDensityValue) {
		this.hairDensityValue = hairDensityValue;
	}
	
	public int getKeratinOfScalpValue() {
		return keratinOfScalpValue;
	}
	
	public void setKeratinOfScalpValue(int keratinOfScalpValue) {
		this.keratinOfScalpValue = keratinOfScalpValue;
	}
	
	public int getExposureOfScalpValue() {
		return exposureOfScalpValue;
	}
	
	public void setExposureOfScalpValue(int exposureOfScalpValue) {
		this.exposureOfScalpValue = exposureOfScalpValue;
	}
	
	public int getHairThicknessValue() {
		return hairThicknessValue;
	}
	
	public void setHairThicknessValue(int hairThicknessValue) {
		this.hairThicknessValue = hairThicknessValue;
	}
	
	public int getHairPoreValue() {
		return hairPoreValue;
	}
	
	public void setHairPoreValue(int hairPoreValue) {
		this.hairPoreValue = hairPoreValue;
	}
	
	public int getCuticleStatusValue() {
		return cuticleStatusValue;
	}
	
	public void setCuticleStatusValue(int cuticleStatusValue) {
		this.cuticleStatusValue = cuticleStatusValue;
	}
	
	public String getHairLossFrontImagePath() {
		return hairLossFrontImagePath;
	}
	
	public void setHairLossFrontImagePath(String hairLossFrontImagePath) {
		this.hairLossFrontImagePath = hairLossFrontImagePath;
	}
	
	public String getHairLossTemporalImagePath() {
		return hairLossTemporalImagePath;
	}
	
	public void setHairLossTemporalImagePath(String hairLossTemporalImagePath) {
		this.hairLossTemporalImagePath = hairLossTemporalImagePath;
	}
	
	public String getScalpStatusImagePath() {
		return scalpStatusImagePath;
	}
	
	public void setScalpStatusImagePath(String scalpStatusImagePath) {
		this.scalpStatusImagePath = scalpStatusImagePath;
	}
	
	public String getHairDensityImagePath() {
		return hairDensityImagePath;
	}
	
	public void setHairDensityImagePath(String hairDensityImagePath) {
		this.hairDensityImagePath = hairDensityImagePath;
	}
	
	public String getKeratinOfScalpImagePath() {
		return keratinOfScalpImagePath;
	}
	
	public void setKeratinOfScalpImagePath(String keratinOfScalpImagePath) {
		this.keratinOfScalpImagePath = keratinOfScalpImagePath;
	}
	
	public String getExposureOfScalpImagePath() {
		return exposureOfScalpImagePath;
	}
	
	public void setExposureOfScalpImagePath(String exposureOfScalpImagePath) {
		this.exposureOfScalpImagePath = exposureOfScalpImagePath;
	}
	
	public String getHairThicknessImagePath() {
		return hairThicknessImagePath;
	}

	
	public void setHairThicknessImagePath(String hairThicknessImagePath) {
		this.hairThicknessImagePath = hairThicknessImagePath;
	}
	
	public String getHairPoreImagePath() {
		return hairPoreImagePath;
	}
	
	public void setHairPoreImagePath(String hairPoreImagePath) {
		this.hairPoreImagePath = hairPoreImagePath;
	}
	
	public String getCuticleImagePath() {
		return cuticleImagePath;
	}
	
	public void setCuticleImagePath(String cuticleImagePath) {
		this.cuticleImagePath = cuticleImagePath;
	}

	public String getHairDensityDiagImagePath() {
		return hairDensityDiagImagePath;
	}

	public void setHairDensityDiagImagePath(String hairDensityDiagImagePath) {
		this.hairDensityDiagImagePath = hairDensityDiagImagePath;
	}

	public String getKeratinOfScalpDiagImagePath() {
		return keratinOfScalpDiagImagePath;
	}

	public void setKeratinOfScalpDiagImagePath(String keratinOfScalpDiagImagePath) {
		this.keratinOfScalpDiagImagePath = keratinOfScalpDiagImagePath;
	}

	public String getExposureOfScalpDiagImagePath() {
		return exposureOfScalpDiagImagePath;
	}

	public void setExposureOfScalpDiagImagePath(String exposureOfScalpDiagImagePath) {
		this.exposureOfScalpDiagImagePath = exposureOfScalpDiagImagePath;
	}

	public String getHairThicknessDiagImagePath() {
		return hairThicknessDiagImagePath;
	}

	public void setHairThicknessDiagImagePath(String hairThicknessDiagImagePath) {
		this.hairThicknessDiagImagePath = hairThicknessDiagImagePath;
	}

	public int getHairDensityExtValue() {
		return hairDensityExtValue;
	}

	public void setHairDensityExtValue(int hairDensityExtValue) {
		this.hairDensityExtValue = hairDensityExtValue;
	}

	public double getHairThicknessExtValue() {
		return hairThicknessExtValue;
	}

	public void setHairThicknessExtValue(int hairThicknessExtValue) {
		this.hairThicknessExtValue = hairThicknessExtValue;
	}
	
	public String getHairLossCompareIndex() {
		return hairLossCompareIndex;
	}
	
	public void setHairLossCompareIndex(String hairLossCompareIndex) {
		this.hairLossCompareIndex = hairLossCompareIndex;
	}
	
	public String getScalpStatusCompareIndex() {
		return scalpStatusCompareIndex;
	}
	
	public void setScalpStatusCompareIndex(String scapStatusCompareIndex) {
		this.scalpStatusCompareIndex = scapStatusCompareIndex;
	}
	
	public String getKeratinOfScalpCompareIndex() {
		return keratinOfScalpCompareIndex;
	}
	
	public void setKeratinOfScalpCompareIndex(String keratinOfScalpCompareIndex) {
		this.keratinOfScalpCompareIndex = keratinOfScalpCompareIndex;
	}
	
	public String getExposureOfScalpCompareIndex() {
		return exposureOfScalpCompareIndex;
	}
	
	public void setExposureOfScalpCompareIndex(String exposureOfScalpCompareIndex) {
		this.exposureOfScalpCompareIndex = exposureOfScalpCompareIndex;
	}
	
	public String getHairPoreStatusCompareIndex() {
		return hairPoreStatusCompareIndex;
	}
	
	public void setHairPoreStatusCompareIndex(String hairPoreStatusCompareIndex) {
		this.hairPoreStatusCompareIndex = hairPoreStatusCompareIndex;
	}
	
	public String getCuticleStatusCompareIndex() {
		return cuticleStatusCompareIndex;
	}
	
	public void setCuticleStatusCompareIndex(String cuticleStatusCompareIndex) {
		this.cuticleStatusCompareIndex = cuticleStatusCompareIndex;
	}
	
	/**
	 * Items are appended in a fixed order: hair loss, scalp status, density, keratin, exposure,
	 * thickness, pore, cuticle. If every value is 0 the result is "[]". A JSONException inside a
	 * block is printed, and the partly filled object is still appended. Other exceptions, such as
	 * NullPointerException or NumberFormatException, are not caught and propagate to the caller.
	 */
	public String toJSonString() {
	    JSONArray jsonArray = new JSONArray();
		
	    JSONObject jsonObj;
		if (hairLossValue != 0) {
			jsonObj = new JSONObject();
			try {
			    jsonObj.put("DisplayName", mContext.getString(R.string.HairLossStatus));
			    jsonObj.put("ImagePath", hairLossFrontImagePath);

			    jsonObj.put("ImagePath2", hairLossTemporalImagePath);
			    jsonObj.put("Name", "HairLoss");
			    
				// Keeps the front image's directory and swaps the file name. For example,
				// "/d/s/front.jpg" becomes "/d/s/HairLoss_front_diag.jpg". A path with no "/"
				// makes substring(0, -1) throw StringIndexOutOfBoundsException.
				String hairLossFrontDiagPath = hairLossFrontImagePath.substring(0, hairLossFrontImagePath.lastIndexOf("/")) + "/" + "HairLoss" + "_front_diag.jpg";

				// Builds the temporal path the same way. "/d/s/side.jpg" becomes
				// "/d/s/HairLoss_temporal_diag.jpg", and it fails on the same inputs as the front
				// path.
				String hairLossTemporalDiagPath = hairLossTemporalImagePath.substring(0, hairLossTemporalImagePath.lastIndexOf("/")) + "/" + "HairLoss" + "_temporal_diag.jpg";
				jsonObj.put("Result_Ext", hairLossFrontDiagPath);
				jsonObj.put("Result_Ext2", hairLossTemporalDiagPath);

				// Result carries the compare index type as leading digit(s), followed by the value padded to three digits.
				// Without a compare index (null or empty), Result is the plain value.
				int typefiedHairLossValue = getHairLossValue();
				if (hairLossCompareIndex != null && hairLossCompareIndex.length() > 0) {
					int indexTypeValue = Integer.valueOf(getHairLossCompareIndex().substring(0, 1));
					// The first character of the compare index, plus one, becomes the leading digit.
					// A present index must start with a digit.
					indexTypeValue++;
					// Worked example: an index starting with "2" gives a leading digit of 3, and
					// value 45 is padded to "045", so the result is 3045. A value of 1234 is not
					// truncated and gives 31234.
					typefiedHairLossValue = Integer.valueOf(String.format("%d%03d", indexTypeValue, getHairLossValue()));
				}
			    jsonObj.put("Result", typefiedHairLossValue);
			    // Index is added for any non-null string, including an empty one, even though an
			    // empty index leaves Result as the plain value.
			    if (hairLossCompareIndex != null) {
			        jsonObj.put("Index", hairLossCompareIndex);
			    }

			} catch (JSONException e) {
				e.printStackTrace();
			}
			jsonArray.put(jsonObj);
		}
		if (scalpStatusValue != 0) {
			jsonObj = new JSONObject();
			try {
				jsonObj.put("DisplayName", mContext.getString(R.string.ScalpStatus));
				jsonObj.put("ImagePath", scalpStatusImagePath);
				// String.replace changes every ".jpg" occurrence, not just the suffix.
				// "/x/scalp.jpg" becomes "/x/scalp_diag.jpg", and a path without ".jpg" is
				// returned unchanged. A null path throws NullPointerException here.
				jsonObj.put("Result_Ext", scalpStatusImagePath.replace(".jpg", "_diag.jpg"));
			    jsonObj.put("Name", "ScalpStatus");
			    jsonObj.put("Result", getScalpStatusValue());

			    if (scalpStatusCompareIndex != null) {
			        jsonObj.put("Index", scalpStatusCompareIndex);
			    }

			} catch (JSONException e) {
				e.printStackTrace();
			}
			jsonArray.put(jsonObj);
		}
		if (hairDensityValue != 0) {
			jsonObj = new JSONObject();
			try {
				jsonObj.put("DisplayName", mContext.getString(R.string.HairDensity));
			    jsonObj.put("Result", hairDensityValue);
			    // Density sends both the main value and the extra value; Result_Ext comes from the
			    // stored diag path, not from a derived one.
			    jsonObj.put("ExValue", hairDensityExtValue);
			    jsonObj.put("Name", "HairDensity");
			    
			    jsonObj.put("ImagePath", hairDensityImagePath);
			    jsonObj.put("Result_Ext", hairDensityDiagImagePath);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			jsonArray.put(jsonObj);
		}
		if (keratinOfScalpValue != 0) {
			jsonObj = new JSONObject();
			try {
				jsonObj.put("DisplayName", mContext.getString(R.string.KeratinOfScalp));
			    jsonObj.put("Result", keratinOfScalpValue);
			    jsonObj.put("Name", "KeratinOfScalp");

			    jsonObj.put("ImagePath", keratinOfScalpImagePath);
			    jsonObj.put("Result_Ext", keratinOfScalpDiagImagePath);

			    if (keratinOfScalpCompareIndex != null) {
			    	// Index is added only when the trimmed string splits into at least two fields
			    	// and the second field parses to an int of 0 or more. "3,2" is included, while
			    	// "3,-1" and "3" are omitted. The second field is not trimmed, so "3, 2"
			    	// throws NumberFormatException, which is not caught here.
			    	String[] indexs = keratinOfScalpCompareIndex.trim().split(",");
			    	if (indexs.length >= 2) {
			    		int indexTypeValue = Integer.valueOf(indexs[1]);
			    		if (indexTypeValue >= 0) {
			    			jsonObj.put("Index", keratinOfScalpCompareIndex);
			    		}
			    	}
			    }
			} catch (JSONException e) {
				e.printStackTrace();
			}
			jsonArray.put(jsonObj);
		}
		if (exposureOfScalpValue != 0) {
			jsonObj = new JSONObject();
			try {
				jsonObj.put("DisplayName", mContext.getString(R.string.ExposureOfScalp));
			    jsonObj.put("Result", exposureOfScalpValue);
			    jsonObj.put("Name", "ExposureOfScalp");

			    jsonObj.put("ImagePath", exposureOfScalpImagePath);
			    jsonObj.put("Result_Ext", exposureOfScalpDiagImagePath);

			    if (exposureOfScalpCompareIndex != null) {
			    	// Uses the same rule as keratin: at least two comma-separated fields, with a
			    	// second field that parses to a non-negative int.
			    	String[] indexs = exposureOfScalpCompareIndex.trim().split(",");
			    	if (indexs.length >= 2) {
			    		int indexTypeValue = Integer.valueOf(indexs[1]);
			    		if (indexTypeValue >= 0) {
			    			jsonObj.put("Index", exposureOfScalpCompareIndex);
			    		}
			    	}
			    }
			} catch (JSONException e) {
				e.printStackTrace();
			}
			jsonArray.put(jsonObj);
		}
		if (hairThicknessValue != 0) {
			jsonObj = new JSONObject();
			try {
				jsonObj.put("DisplayName", mContext.getString(R.string.HairThickness));
			    jsonObj.put("Result", hairThicknessValue);
			    // ExValue is written as a double here, whereas density writes an int.
			    jsonObj.put("ExValue", hairThicknessExtValue);
			    jsonObj.put("Name", "HairThickness");
			    
			    jsonObj.put("ImagePath", hairThicknessImagePath);
			    jsonObj.put("Result_Ext", hairThicknessDiagImagePath);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			jsonArray.put(jsonObj);
		}
		if (hairPoreValue != 0) {
			jsonObj = new JSONObject();
			try {
				jsonObj.put("DisplayName", mContext.getString(R.string.HairPoreStatus));
			    jsonObj.put("Result", hairPoreValue);
			    jsonObj.put("Name", "HairPoreStatus");
			    
			    jsonObj.put("ImagePath", hairPoreImagePath);
			    // Derived the same way as the scalp status path, so hairPoreImagePath must be
			    // non-null when hairPoreValue is non-zero.
			    jsonObj.put("Result_Ext", hairPoreImagePath.replace(".jpg", "_diag.jpg"));
			    if (hairPoreStatusCompareIndex != null) {
			        jsonObj.put("Index", hairPoreStatusCompareIndex);
			    }
			} catch (JSONException e) {
				e.printStackTrace();
			}
			jsonArray.put(jsonObj);
		}
		if (cuticleStatusValue != 0) {
			jsonObj = new JSONObject();
			try {
				jsonObj.put("DisplayName", mContext.getString(R.string.CuticleStatus));
			    jsonObj.put("Result", cuticleStatusValue);
			    // The Name literal here is "Cuticle", not "CuticleStatus", so anything matching on
			    // Name must use this exact string.
			    jsonObj.put("Name", "Cuticle");

			    jsonObj.put("ImagePath", cuticleImagePath);
			    jsonObj.put("Result_Ext", cuticleImagePath.replace(".jpg", "_diag.jpg"));
			    if (cuticleStatusCompareIndex != null) {
			        jsonObj.put("Index", cuticleStatusCompareIndex);
			    }
			} catch (JSONException e) {
				e.printStackTrace();
			}
			jsonArray.put(jsonObj);
		}
		
        // Logs the whole array at error level under the tag "TAG" on every call.
        Log.e("TAG", "Hair toJson:" + jsonArray.toString());		

		// The returned string is the same compact serialization that was just logged.
		return jsonArray.toString();
	}
}
