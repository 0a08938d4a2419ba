/*
 * Holds diagnosis results and user settings in one shared object that screens reach through
 * getInstance. Integer scores are stored under MODE_ keys in mResultValues, decimal scores in
 * mExternResultValues, and selected-image positions as "a,b" strings in mSelectedIndex. Setters
 * drop the entry for values of 0 or less, or for empty strings, so getters then return 0 or -1.
 * Mode, gender and age are static fields, while the result maps belong to the instance.
 */
package com.talvatia.solutionist.artistry.ui;

import android.content.Context;
import android.text.TextUtils;

import com.talvatia.solutionist.artistry.ui.algorithm.HairConverter;
import com.talvatia.solutionist.artistry.utils.LitePreference;
import com.talvatia.solutionist.artistry.utils.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class SharedData {
    /**
     * Created lazily on the first getInstance call; every later call returns this same object.
     */
    private static SharedData mInstance = null;

    public enum AppMode {
        SOLUTIONIST,
        WIZARD
    }

    private static final String MODE_QUESTION            = "MODE_QUESTION";
    private static final String MODE_ELASTICITY          = "MODE_ELASTICITY";
    private static final String MODE_MELANIN             = "MODE_MELANIN";
    private static final String MODE_PORE                = "MODE_PORE";
    private static final String MODE_TROUBLE             = "MODE_TROUBLE";
    private static final String MODE_WRINKLE             = "MODE_WRINKLE";
    private static final String MODE_SENSITIVITY         = "MODE_SENSITIVITY";
    private static final String MODE_HYDRATION           = "MODE_HYDRATION";
    private static final String MODE_SEBUM_U             = "MODE_SEBUM_U";
    private static final String MODE_SEBUM_T             = "MODE_SEBUM_T";


    // Hair Diagnosis 사이의 결과 값 공유를 위함
    private static final String MODE_HAIR_DENSITY         = "MODE_HAIR_DENSITY";
    private static final String MODE_HAIR_CUTICLE       = "MODE_HAIR_CUTICLE";
    private static final String MODE_HAIR_LOSS         = "MODE_HAIR_LOSS";
    private static final String MODE_HAIR_SCALP_STATUS   = "MODE_HAIR_SCALP_STATUS";
    private static final String MODE_HAIR_THICKNESS      = "MODE_HAIR_THICKNESS";
    private static final String MODE_HAIR_KERATIN_OF_SCALP  = "MODE_HAIR_KERATIN_OF_SCALP";
    private static final String MODE_HAIR_EXPOSURE_OF_SCALP  = "MODE_HAIR_EXPOSURE_OF_SCALP";
    private static final String MODE_HAIR_PORE_STATUS    = "MODE_HAIR_PORE_STATUS";

    /**
     * Static, so like userGender and userAgeValue it holds one value for the whole process rather
     * than per instance.
     */
    private static String currentMode = null;
	private static String userGender = null;
    private HashMap<String, Integer> mResultValues = new HashMap<String, Integer>();
    private HashMap<String, Double> mExternResultValues = new HashMap<String, Double>();
    private HashMap<String, String> mSelectedIndex = new HashMap<String, String>();
	/**
	 * A value of -1 means no skin type has been set in memory, and getSkinTypeValue then falls
	 * back to the stored preference.
	 */
	private int mSkinTypeValue = -1;
    private static Integer userAgeValue = 0;
    private double mThicknessCal = 0;
    private AppMode mAppMode = AppMode.SOLUTIONIST;

    /**
     * Clears only the integer results and resets age to 10, gender to "gender_female" and skin
     * type to -1. The decimal results, selected indices, mode and name keep their values.
     */
    public void resetAllResult() {
        mResultValues.clear();
        userAgeValue = 10;
        SharedData.userGender = "gender_female";
        Log.v("XX", "userGender : " + SharedData.userGender);
        mSkinTypeValue = -1;
    }

    /**
     * True when any integer result is stored, the questionnaire answer included; the loop only
     * logs each key and value.
     */
    public boolean hasDiagnosisData() {
        Log.v("RE", "mResultValues.isEmpty() : " + mResultValues.isEmpty());
        Set<String> keys = mResultValues.keySet();
        Iterator<String> iterator = keys.iterator();

        while (iterator.hasNext()) {
            String key = iterator.next();
            Log.v("RE", "key : " + key + ", value : " + mResultValues.get(key));
        }

        return !mResultValues.isEmpty();
    }

    /**
     * Stops at the first stored key other than MODE_QUESTION, so a session where only the
     * questionnaire was answered gives false.
     */
    public boolean hasDiagnosisDataWithoutQuestion() {
        Log.v("RE", "mResultValues.isEmpty() : " + mResultValues.isEmpty());
        Set<String> keys = mResultValues.keySet();
        Iterator<String> iterator = keys.iterator();
        boolean ret = false;

        while (iterator.hasNext()) {
            String key = iterator.next();
            if (!key.equals(MODE_QUESTION)) {
                Log.v("RE", "key : " + key + ", value : " + mResultValues.get(key));
                ret = true;
                break;
            }
        }

        return ret;
    }

	/**
	 * An absent key gives 0, which cannot be told apart from a score removed by setResultValue.
	 */
	public int getResultValue(String key) {
        Integer val = mResultValues.get(key);
		return val == null ? 0 : val;
	}

    public double getExternResultValue(String key) {
        Double val = mExternResultValues.get(key);
        return val == null ? 0 : val;
    }

    /**
     * As with setResultValue, a value of 0 or less deletes the key, so getExternResultValue then
     * returns 0.
     */
    public void setExternResultValue(String key, double value) {
        Log.v("PK", "setExternResultValue, key : " + key + ", value : " + value);
        if (value <= 0) {
            mExternResultValues.remove(key);
        } else {
            mExternResultValues.put(key, value);
        }
    }

    /**
     * Turns "3,5" into {3, 5} and "4" into {4, -1}, and returns {-1, -1} for null or empty. A bad
     * number after a comma throws NumberFormatException to the caller, because only the
     * single-value parse is inside the try.
     */
    public int[] getSelectedIndex(String key) {
        String val = mSelectedIndex.get(key);
        int[] index = new int[] { -1, -1 };
        Log.v("CU", "value : " + val);

        if (!TextUtils.isEmpty(val)) {
            if (val.contains(",")) {
                String[] tmp = val.split(",");
                index[0] = Integer.parseInt(tmp[0]);
                index[1] = Integer.parseInt(tmp[1]);
            } else {
                try {
                    index[0] = Integer.parseInt(val);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return index;
    }

    public void setSelectedIndex(String key, String value) {
        Log.v("CU", "setSelectedIndex, key : " + key + ", value : " + value);
        if (TextUtils.isEmpty(value)) {
            mSelectedIndex.remove(key);
        } else {
            mSelectedIndex.put(key, value);
        }
    }

	/**
	 * Storing 0 or a negative value removes the key instead, which keeps hasDiagnosisData limited
	 * to real scores.
	 */
	public void setResultValue(String key, int value) {
        Log.v("PK", "setResultValue, key : " + key + ", value : " + value);
		if (value <= 0) {
			mResultValues.remove(key);
		} else {
			mResultValues.put(key, value);
		}
	}

    public int getQuestionResultValue() {
        Integer value = mResultValues.get(MODE_QUESTION);
        return value == null ? 0 : value;
    }

    public void setQuestionResultValue(int value) {
        this.setResultValue(MODE_QUESTION, value);
    }

 // 진단 결과 값 입력부분
    public int getSebumTResultValue() {
        Integer value = mResultValues.get(MODE_SEBUM_T);
        return value == null ? 0 : value;
    }

    public void setSebumTResultValue(int value) {
        this.setResultValue(MODE_SEBUM_T, value);
    }

    public int getSebumUResultValue() {
        Integer value = mResultValues.get(MODE_SEBUM_U);
        return value == null ? 0 : value;
    }

    public void setSebumUResultValue(int value) {
        this.setResultValue(MODE_SEBUM_U, value);
    }

    public int getHydrationResultValue() {
        Integer value = mResultValues.get(MODE_HYDRATION);
        return value == null ? 0 : value;
    }

    public void setHydrationResultValue(int value) {
        this.setResultValue(MODE_HYDRATION, value);
    }

    public int getElasticityIdleValue() {
        Integer value = mResultValues.get(MODE_ELASTICITY);
        return value == null ? 0 : value;
    }

    public void setElasticityIdleValue(int value) {
        this.setResultValue(MODE_ELASTICITY, value);
    }

    public int getPoreResultValue() {
        Integer value = mResultValues.get(MODE_PORE);
        return value == null ? 0 : value;
    }

    public void setPoreResultValue(int value) {
        this.setResultValue(MODE_PORE, value);
    }

    public int getMelaninResultValue() {
        Integer value = mResultValues.get(MODE_MELANIN);
        return value == null ? 0 : value;
    }

    public void setMelaninResultValue(int value) {
        this.setResultValue(MODE_MELANIN, value);
    }

    public int getAcneResultValue() {
        Integer value = mResultValues.get(MODE_TROUBLE);
        return value == null ? 0 : value;
    }

    public void setAcneResultValue(int value) {
        this.setResultValue(MODE_TROUBLE, value);
    }

    public int getWrinkleResultValue() {
        Integer value = mResultValues.get(MODE_WRINKLE);
        return value == null ? 0 : value;
    }

    public void setWrinkleResultValue(int value) {
        this.setResultValue(MODE_WRINKLE, value);
    }

    public int getSensitivityResultValue() {
        Integer value = mResultValues.get(MODE_SENSITIVITY);
        return value == null ? 0 : value;
    }

    public void setSensitivityResultValue(int value) {
        this.setResultValue(MODE_SENSITIVITY, value);
    }

	/**
	 * The first call also sets the static age to 10 and gender to "gender_female", so these
	 * defaults hold before any setter runs.
	 */
	public static SharedData getInstance() {
		if (mInstance == null) {
			mInstance = new SharedData();
            userAgeValue = 10;
            SharedData.userGender = "gender_female";
            Log.v("XX", "userGender : " + SharedData.userGender);
		}
		
		return mInstance;
	}

    public String getCurrentMode() {
        return currentMode;
    }

	public void setCurrentMode(String mode) {
        currentMode = mode;
	}

	public String currentMode() {
        return currentMode;
	}
	
	public String getUserGender() {
		return userGender;
	}
	
	public void setUserGender(String gender) {
        Log.v("XX", "setUserGender, value : " + gender);
        userGender = gender;
	}
	
	/**
	 * An explicitly set type wins. While it is -1, the "SKIN_TYPE" preference is read, with 0 as
	 * its default.
	 */
	public int getSkinTypeValue(Context context) {
        int ret = mSkinTypeValue;
        Log.v("SKIN", "skinType : " + ret + ", ret : " + LitePreference.getInt(context, "SKIN_TYPE", 0));
        return ret == -1 ? LitePreference.getInt(context, "SKIN_TYPE", 0) : ret;
    }

	public void setSkinTypeValue(int skinType) {
        mSkinTypeValue = skinType;
    }

    public int getAgeValue() {
        return userAgeValue;
	}

	public void setAgeValue(int age) {
        userAgeValue = age;
	}

    public Integer ageValue() {
        return userAgeValue;
	}

    public void setThicknessCal(double value) {
        mThicknessCal = (double)value;
    }

    public double getThicknessCal() {
        return mThicknessCal;
    }

    public void setAppMode(AppMode mode) {
        mAppMode = mode;
    }

    public AppMode getAppMode() {
        return mAppMode;
    }

  // 각각의 Diag별 결과값 받아옴
    
    public int getHairLossResultValue() {
        // The stored hair-loss value keeps its class score in the lowest three digits. That part
        // is mapped back to a main type by the converter and then turned into that type's score.
        HairConverter hairConverter = new HairConverter();
        int resultNClass = getResultValue(MODE_HAIR_LOSS) % 1000;
        int selectedMainType = hairConverter.getHairLossClassRevertScore(resultNClass);
        return hairConverter.getHairLossClassScore(selectedMainType);
    }

    public int getHairDensityValue() {
        return getResultValue(MODE_HAIR_DENSITY);
    }

    /**
     * The decimal density value is truncated toward zero, so 12.9 becomes 12.
     */
    public int getHairDensityExtResultValue() {
        return (int)getExternResultValue(MODE_HAIR_DENSITY);
    }

    public int getScalpStatus() {
        return getResultValue(MODE_HAIR_SCALP_STATUS);
    }

    public int getKeratinOfScalpResultValue() {
        return getResultValue(MODE_HAIR_KERATIN_OF_SCALP);
    }

    public int getExposureOfScalpResultValue() {
        return getResultValue(MODE_HAIR_EXPOSURE_OF_SCALP);
    }

    public int getHairThicknessResultValue() {
        return getResultValue(MODE_HAIR_THICKNESS);
    }

    public int getHairPoreStatusResultValue() {
        return getResultValue(MODE_HAIR_PORE_STATUS);
    }

    public Double getHairThicknessExtResultValue() {
        return getExternResultValue(MODE_HAIR_THICKNESS);
    }

    public int getCuticleStatusResultValue() {
        return getResultValue(MODE_HAIR_CUTICLE);
    }

    /**
     * Returns null while no scalp-status selection exists. A single stored index gives "n,-1"
     * because the second slot keeps its default.
     */
    public String getScalpStatusCompareIndex() {
        int[] index = getSelectedIndex(MODE_HAIR_SCALP_STATUS);
        
        return index[0] < 0 ? null : String.format("%d,%d", index[0], index[1]);
    }
    
    public String getExposureOfScalpCompareIndex() {
        int[] index = getSelectedIndex(MODE_HAIR_EXPOSURE_OF_SCALP);
        return index[0] < 0 ? null : String.format("%d,%d", index[0], index[1]);
    }

    public String getKeratinOfScalpComapreIndex() {
        int[] index = getSelectedIndex(MODE_HAIR_KERATIN_OF_SCALP);
        return index[0] < 0 ? null : String.format("%d,%d", index[0], index[1]);
    }
    
    public String getHairPoreCompareIndex() {
        int[] index = getSelectedIndex(MODE_HAIR_PORE_STATUS);
        return index[0] < 0 ? null : String.format("%d,%d", index[0], index[1]);
    }
    
    public String getCuticleStatusCompareIndex() {
        int[] index = getSelectedIndex(MODE_HAIR_CUTICLE);
        return index[0] < 0 ? null : String.format("%d,%d", index[0], index[1]);
    }



    /**
     * For a stored 2005, the thousands give i = 2 − 1 = 1 and the remainder 5 goes through
     * getHairLossClassRevertScore, minus one, for the second part. Both parts are zero-based
     * positions, and with nothing stored the string is built from i = -1.
     */
    public String getHairLossCompareIndex() {
        
        // the stored value keeps the sub type in the thousands and the class score below
        int resultNClass = getResultValue(MODE_HAIR_LOSS) % 1000;
        HairConverter hairConverter = new HairConverter();
        int selectedMainType = hairConverter.getHairLossClassRevertScore(resultNClass) - 1;
        int i = (getResultValue(MODE_HAIR_LOSS) / 1000) - 1;

        String str = String.format("%d,%d", i, selectedMainType);
        Log.v("HL", "format str : " + str);

        return str;
    }
    
    
    private String mName = null;

    /**
     * A null or empty name is shown as "Guest"; setName stores whatever it is given, null
     * included.
     */
    public String getName() {
        if (TextUtils.isEmpty(mName)) {
            return "Guest";
        } else {
            return mName;
        }
    }

    public void setName(String mName) {
        this.mName = mName;
    }
    
}
