/*
 * Turns numeric skin and hair analysis results into localized display strings: short titles and
 * longer body texts, all read from the string resources of the Context given to the constructor.
 * Raw scores become levels through SkinDefineData.getSkinLevel for skin (mode 100) or
 * HairConverter for hair. Those levels are then mapped by switch statements to fixed resource ids.
 * Several scalp, pore and cuticle texts are instead found at runtime by building a resource name
 * and resolving it with Resources.getIdentifier. The sebum methods skip the level step and
 * classify directly from two zone scores.
 */
package com.talvatia.solutionist.artistry.ui.algorithm;

import android.content.Context;
import android.content.res.Resources;

import com.talvatia.solutionist.artistry.R;
import com.talvatia.solutionist.artistry.utils.Log;

public class ResultStringUtil {
	
    private static final String TAG = ResultStringUtil.class.getSimpleName();
	
    /**
     * The constant order matches the compareMainIndex cases 0 to 7 that
     * getResultBodyByCompareIndex turns into the words used in resource names.
     */
    public enum CompareStatusTypeNormal{
    	GOOD,
    	OILY,
    	SENSITIVITY,
    	DRY,
    	DANDRUFF,
    	SEBORRHEA,
    	INFLAMMATION,
    	HAIR_LOSS
    }
    
    public enum CompareStatusTypeCuticle{
    	GOOD,
    	SLIGHTLY,
    	DAMAGED,
    	EXTREMELY,
    	TRICHOCLASIA
    }
    
    /**
     * getHairLossTypeString picks a constant by position in values(), so reordering these
     * constants changes which text each typeIndex produces.
     */
    public enum HairLossType{
    	M_TYPE,
    	O_TYPE,
    	U_TYPE,
    	COMPLEX_TYPE,
    	WOMAN_TYPE
    }
	/**
	 * Source of every resource string and of the package name used for identifier lookups; it is
	 * held for the whole lifetime of the instance.
	 */
	private Context mContext;
	public ResultStringUtil(Context context) {
		mContext = context;
	}

	/**
	 * A value of zero or less short-circuits to the before-analysis text without computing a
	 * level; otherwise the score's level is rendered by getResultTitleByLevel.
	 */
	public String getResultTitle(String name, int value, int mode, int skintype){
		String resultString = null;
		 if(value <= 0){
            resultString = mContext.getString(R.string.BeforeAnalysis);
         }
		 else{
			int level;
			// mode 100 is skin analysis, anything else is hair
			if(mode == 100) {
	        	 level = SkinDefineData.getSkinLevel(name, value, skintype);
	        }else{
	        	 level = HairConverter.getLevelFromScore(value);
	        }
	        // Returns null when the computed level falls outside 0 to 5, because
	        // getResultTitleByLevel has no default case.
	        resultString = getResultTitleByLevel(level);
			Log.v("TITLE", "level : " + level
					+ ", title : " + resultString);
		 }
		return resultString;
	}
	
	public String getResultTitleElasticity(int value, int skinType, int age){
		String resultString = null;
		// Age-adjusts the score before levelling: distance is (170 - 2*age)/100, so age 35 gives
		// 1.0 and value 60 becomes (int)(60*1.0*0.85) = 51, while age 20 gives 1.3 and (int)66.3 =
		// 66; ages above 85 make the factor negative.
		double distance = (170 - (age * 2)) / (double)100;
		int newValue = (int)(value * distance * 0.85);
		// The level is computed before the value check, but it is ignored when value is zero or
		// less.
		int level = SkinDefineData.getSkinLevel("MODE_ELASTICITY", newValue, skinType);
		if(value <= 0){
            resultString = mContext.getString(R.string.BeforeAnalysis);
         }
		else{
			// A level outside 1 to 5 leaves the result null.
			switch(level){
			case 1 :
			case 2 :
				resultString = mContext.getString(R.string.ElasticityLow);
				break;
			case 3 :
				resultString = mContext.getString(R.string.Normal);
				break;
			case 4 :
			case 5 :
				resultString = mContext.getString(R.string.ElasticityHigh);
				break;
			}
		}
		
		return resultString;
	}
	
	public String getResultTitleHydration(int value, int skinType){
		String resultString = null;
		int level = SkinDefineData.getSkinLevel("MODE_HYDRATION", value, skinType);
		Log.v("TITLE", "level : " + level);
		if(value <= 0){
            resultString = mContext.getString(R.string.BeforeAnalysis);
         }
		else{
			// Levels 1 and 2 read as dry, 3 as normal and 4 and 5 as moist; any other level leaves
			// the result null.
			switch(level){
			case 1 :
			case 2 : 
				resultString = mContext.getString(R.string.HydrationDry);
				break;
			case 3 :
				resultString = mContext.getString(R.string.Normal);
				break;
			case 4 :
			case 5 : 
				resultString = mContext.getString(R.string.HydrationMoist);
				break;
			}
		}
		
		return resultString;
	}
	
	/**
	 * Only an exact sum of zero counts as not yet analysed; a negative total falls through to the
	 * Combination branch.
	 */
	public String getResultTitleSebum(int uZoneScore, int tZoneScore){
		String resultString = null;
		int sum = uZoneScore + tZoneScore;
		if(sum == 0){
			resultString = mContext.getString(R.string.BeforeAnalysis);
		}
		else{
			int diff = Math.abs(tZoneScore - uZoneScore);
			// Low totals (0 to 30) and high totals (70 to 200) are split by how far the two zones
			// differ. For example, u=10 and t=15 give sum 25 and diff 5, so Dry; u=5 and t=80 give
			// sum 85 and diff 75, so Combination. Any total from 31 to 69 or above 200 is always
			// Combination.
			if(sum <= 30 && sum >= 0){
				// 건성 혹은 복합성
				if(diff <= 50){
					// 건성
					resultString = mContext.getString(R.string.Dry);
				}
				else{
					// 복합성
					resultString = mContext.getString(R.string.Combination);
				}
			}
			else if(sum >= 70 && sum <= 200){
				// 지성 혹은 복합성
				if(diff <= 50){
					// 지성
					resultString = mContext.getString(R.string.Oily);
				}
				else{
					// 복합성
					resultString = mContext.getString(R.string.Combination);
				}
			}
			else{
				// 복합성
				resultString = mContext.getString(R.string.Combination);
			}
		}
		
		return resultString;
	}
	
	public String getResultTitleHairLoss(int classIndex){
		String resultString = null;
		// classIndex is shifted down by one before conversion, so callers pass a one-based class
		// number.
		int skinLv = HairConverter.getLevelHairLoss(classIndex-1);
		resultString = getResultTitleByLevel(skinLv);
		Log.v("HL", "classIndex : " + classIndex
				+ ", level : " + skinLv
				+ ", str : " + resultString);
		return resultString;
	}
	/**
	 * Only an exact zero yields the default text; unlike the title method, negative values still
	 * go through the level switch.
	 */
	public String getResultBodyHydration(int value, int skinType){
		String strResult = "";
		int level = SkinDefineData.getSkinLevel("MODE_HYDRATION", value, skinType);
		if(value != 0){
			switch(level){
			case 1:
			case 2:
				strResult = mContext.getString(R.string.HydrationResult1);
				break;
			case 3:
				strResult = mContext.getString(R.string.HydrationResult2);
				break;
			// Every level other than 1, 2 or 3 lands here, including 0 and negative levels, so
			// they all read as the third hydration text.
			default:
				strResult = mContext.getString(R.string.HydrationResult3);
			}
		}
		else{
			strResult = mContext.getString(R.string.ResultMoistureDefault);
		}
		return strResult;
	}
	
	public String getResultBodyElasticity(int value, int skinType, int age){
		String strResult = "";
		double distance = (170 - (age * 2)) / (double)100;
		// Same age adjustment as getResultTitleElasticity: age 40 gives factor 0.9, so value 50
		// becomes (int)38.25 = 38.
		int newValue = (int)(value * distance * 0.85);
		int level = SkinDefineData.getSkinLevel("MODE_HYDRATION", newValue, skinType);
			// There is no value check here and no default case, so a level outside 1 to 5 returns
			// the empty string.
			switch(level){
			case 1:
			case 2:
				strResult = mContext.getString(R.string.ElasticityResult1);
				break;
			case 3:
				strResult = mContext.getString(R.string.ElasticityResult2);
				break;
			case 4:
			case 5:
				strResult = mContext.getString(R.string.ElasticityResult3);
			}
		return strResult;
	}
	
	/**
	 * name both selects the skin level table and picks the description group in
	 * getResultBodyByLevel through substring matching.
	 */
	public String getResultBody(String name, int value, int mode, int skinType){
		int level;
		if(mode == 100) {
        	 level = SkinDefineData.getSkinLevel(name, value, skinType);
        }else{
        	 level = HairConverter.getLevelFromScore(value);
        }
		Log.v("PP", "name : " + name + ", value : " + value 
				+ ", mode : " + mode + ", skinType : " + skinType
				+ ", level : " + level);
		return getResultBodyByLevel(name, level);
	}
	
	/**
	 * mode is matched exactly against three names, and any other mode returns null.
	 * compareMainIndex chooses a status word and compareSubIndex is appended one-based. For
	 * example, main 1 and sub 0 build "ScalpStatusOily1".
	 */
	public String getResultBodyByCompareIndex(String mode, int value, int compareMainIndex, int compareSubIndex){
		Log.v("INDEX", "mode : " + mode
				+ ", value : " + value
				+ ", main : " + compareMainIndex
				+ ", sub : " + compareSubIndex);
		String desc = null;
		if(mode.equals("MODE_HAIR_SCALP_STATUS")) {
			if(value <= 0){
	            desc = mContext.getString(R.string.ScalpStatusDefault);
	         }
			else{
				String statusType = "";
				// A compareMainIndex outside 0 to 7 leaves statusType empty, producing a name such
				// as "ScalpStatus1".
				switch(compareMainIndex){
				case 0 :
					statusType = "Good";
					break;
				case 1 :
					statusType = "Oily";
					break;
				case 2 :
					statusType = "Sensitivity";
					break;
				case 3 :
					statusType = "Dry";
					break;
				case 4 :
					statusType = "Dandruff";
					break;
				case 5 :
					statusType = "Seborrhea";
					break;
				case 6 :
					statusType = "Inflammation";
					break;
				case 7 :
					statusType = "HairLoss";
					break;
				}
				Resources resource = mContext.getResources();
				String title = "ScalpStatus"
						+ (statusType)
						+ (compareSubIndex+1);
				// A name with no matching string resource gives identifier 0, and getString then
				// throws Resources.NotFoundException.
				int identifier = resource .getIdentifier(title, "string",  mContext.getPackageName());
				desc = mContext.getString(identifier);
				Log.v("MRES", "stringId : " + title
						+ ", resId : " + identifier
						+ ", string : " + desc);
			}
        }else if(mode.equals("MODE_HAIR_PORE_STATUS")) {
        	Log.v("INDEX", "find hair pore.. value : " + value);
        	if(value <= 0){
	            desc = mContext.getString(R.string.HairPoreStatusDefault);
	         }
			else{
				String statusType = "";
				switch(compareMainIndex){
				case 0 :
					statusType = "Good";
					break;
				case 1 :
					statusType = "Oily";
					break;
				case 2 :
					statusType = "Sensitivity";
					break;
				case 3 :
					statusType = "Dry";
					break;
				case 4 :
					statusType = "Dandruff";
					break;
				case 5 :
					statusType = "Seborrhea";
					break;
				case 6 :
					statusType = "Inflammation";
					break;
				case 7 :
					statusType = "HairLoss";
					break;
				}
				Resources resource = mContext.getResources();
				// Same naming scheme as the scalp branch with a different prefix: main 3 and sub 2
				// build "HairPoreStatusDry3".
				String title = "HairPoreStatus"
						+ (statusType)
						+ (compareSubIndex + 1);
				int identifier = resource .getIdentifier(title, "string",  mContext.getPackageName());
				desc = mContext.getString(identifier);
				Log.v("MRES", "stringId : " + title
						+ ", resId : " + identifier
						+ ", string : " + desc);
			}
        }else if(mode.equals("MODE_HAIR_CUTICLE")){
        	if(value <= 0){
	            desc = mContext.getString(R.string.CuticleStatusDefault);
	         }
			else{
				Resources resource = mContext.getResources();
				// Main index 0 always uses the first cuticle text whatever the sub index. Other
				// indices build "CuticleStatusResult<main+1>_<sub+1>", so main 2 and sub 1 resolve
				// "CuticleStatusResult3_2".
				switch(compareMainIndex){
				case 0:
					desc = mContext.getString(R.string.CuticleStatusResult1);
					break;
				default:
					Log.v("CU", "compareMainIndex : " + compareMainIndex
							+ ", compareSubIndex : " + compareSubIndex);
					int id = resource.getIdentifier(String.format("CuticleStatusResult%d_%d", 
							compareMainIndex+1, compareSubIndex+1),
							"string",
							mContext.getPackageName());
					desc = mContext.getString(id);
					break;
				}
			}
        }
        else {
			// desc is still null here, so the method returns null for an unrecognised mode.
			System.out.println("desc: "+desc);
		}
		return desc;
	}
	/**
	 * Produces "<type> | <Class> <roman numeral> (<class description>)", where classLv is
	 * zero-based. For example, typeIndex 0 and classLv 2 combine the M-type text, "III" and
	 * Class3Desc.
	 */
	public String getHairLossTypeString(int typeIndex, int classLv){
		// A typeIndex outside 0 to 4 throws ArrayIndexOutOfBoundsException.
		HairLossType type = HairLossType.values()[typeIndex];
		StringBuilder builder = new StringBuilder();
		switch (type) {
		case M_TYPE:
			builder.append(mContext.getString(R.string.HairTypeM));
			break;
		case O_TYPE:
			builder.append(mContext.getString(R.string.HairTypeO));
			break;
		case U_TYPE:
			builder.append(mContext.getString(R.string.HairTypeU));
			break;
		case COMPLEX_TYPE:
			builder.append(mContext.getString(R.string.HairTypeComplex));
			break;
		case WOMAN_TYPE:
			builder.append(mContext.getString(R.string.HairTypeWoman));
			break;
		}
		builder.append(" | ");
		builder.append(mContext.getString(R.string.Class) + " ");
		// For classLv below 0 this appends "None". Above 6 getHairLossClassTxt returns null, which
		// StringBuilder appends as the text "null".
		builder.append(getHairLossClassTxt(classLv));
		builder.append(" (");
		
		// Shifting to one-based lines the description up with the numeral; classLv -1 or above 6
		// matches no case and leaves empty parentheses.
		switch(classLv+1){
		case 1:
			builder.append(mContext.getString(R.string.Class1Desc));
			break;
		case 2:
			builder.append(mContext.getString(R.string.Class2Desc));
			break;
		case 3:
			builder.append(mContext.getString(R.string.Class3Desc));
			break;
		case 4:
			builder.append(mContext.getString(R.string.Class4Desc));
			break;
		case 5:
			builder.append(mContext.getString(R.string.Class5Desc));
			break;
		case 6:
			builder.append(mContext.getString(R.string.Class6Desc));
			break;
		case 7:
			builder.append(mContext.getString(R.string.Class7Desc));
			break;
		}
		
		builder.append(")");
		
		return builder.toString();
	}
	/**
	 * Same thresholds as getResultTitleSebum but without the zero check, so two zero scores give
	 * sum 0 and diff 0 and return the dry description.
	 */
	public String getResultBodySebum(int uZoneScore, int tZoneScore){
		String resultString = null;
		int sum = uZoneScore + tZoneScore;
		int diff = Math.abs(tZoneScore - uZoneScore);
		if(sum <= 30 && sum >= 0){
			// 건성 혹은 복합성
			if(diff <= 50){
				// 건성
				resultString = mContext.getString(R.string.SebumDryDescription);
			}
			else{
				// 복합성
				resultString = mContext.getString(R.string.SebumCombinationDescription);
			}
		}
		else if(sum >= 70 && sum <= 200){
			// 지성 혹은 복합성
			if(diff <= 50){
				// 지성
				resultString = mContext.getString(R.string.SebumOilyDescription);
			}
			else{
				// 복합성
				resultString = mContext.getString(R.string.SebumCombinationDescription);
			}
		}
		else{
			// 복합성
			resultString = mContext.getString(R.string.SebumCombinationDescription);
		}
		
		return resultString;
	}
	/**
	 * Branches test with contains, so any name holding one of these keys matches, and the first
	 * match in this order wins. Most groups map levels 1 and 2, 3, and 4 and 5 to three texts and
	 * anything else to a default. An unmatched mode returns null.
	 */
	public String getResultBodyByLevel(String mode, int level){
		String desc = null;
        if(mode.contains("MODE_WRINKLE")){
         switch(level){
         case 1 : 
         case 2:
            desc = mContext.getString(R.string.WrinkleResult1);
            break;
         case 3:
            desc = mContext.getString(R.string.WrinkleResult2);
            break;
         case 4 :
         case 5:
            desc = mContext.getString(R.string.WrinkleResult3);
            break ;
         default:
            desc = mContext.getString(R.string.WrinkleResultDefault);
            break;
         }
        }else if(mode.contains("MODE_PORE")){
            switch(level){
            case 1 : 
            case 2:
               desc = mContext.getString(R.string.PoreResult1);
               break;
            case 3:
               desc = mContext.getString(R.string.PoreResult2);
               break;
            case 4 :
            case 5:
               desc = mContext.getString(R.string.PoreResult3);
               break ;
            default:
               desc = mContext.getString(R.string.ResultPoreDefault);
               break;
            }
        }else if(mode.contains("MODE_MELANIN")){
            switch(level){
            case 1 : 
            case 2:
               desc = mContext.getString(R.string.MelaninResult1);
               break;
            case 3:
               desc = mContext.getString(R.string.MelaninResult2);
               break;
            case 4 :
            case 5:
               desc = mContext.getString(R.string.MelaninResult3);
               break ;
            default:
               desc = mContext.getString(R.string.MelaninResultDefault);
               break;
            }
        }else if(mode.contains("MODE_TROUBLE")){
            switch(level){
            case 1 : 
            case 2:
                desc = mContext.getString(R.string.AcneResult1);
                break;
            case 3:
                desc = mContext.getString(R.string.AcneResult2);
                break;
            case 4 :
            case 5:
                desc = mContext.getString(R.string.AcneResult3);
                break ;
            default:
                desc = mContext.getString(R.string.AcneResultDefault);
            }
        }else if(mode.contains("MODE_SENSITIVITY")){
            switch(level){
            case 1 : 
            case 2:
                desc = mContext.getString(R.string.HemoglobinResult1);
                break;
            case 3:
                desc = mContext.getString(R.string.HemoglobinResult2);
                break;
            case 4 :
            case 5:
                desc = mContext.getString(R.string.HemoglobinResult3);
                break ;
            default:
                desc = mContext.getString(R.string.HemoglobinResultDefault);
                break;
            }
        }else if(mode.contains("MODE_HAIR_DENSITY")){
            switch(level){
            case 1 : 
            case 2:
                desc = mContext.getString(R.string.HairDensityIntensiveCare);
                break;
            case 3:
                desc = mContext.getString(R.string.HairDensityCareNeeded);
               break;
            case 4 :
            case 5:
                desc = mContext.getString(R.string.HairDensityGood);
               break ;
            default:
               desc = mContext.getString(R.string.HairDensityDefault);
               break;
            }
        }else if(mode.contains("MODE_HAIR_KERATIN_OF_SCALP")){
            switch(level){
            case 1 : 
            case 2:
               desc = mContext.getString(R.string.KeratinOfScalpIntensiveCare);
               break;
            case 3:
               desc = mContext.getString(R.string.KeratinOfScalpCareNeeded);
               break;
            case 4 :
            case 5:
               desc = mContext.getString(R.string.KeratinOfScalpGood);
               break ;
            default:
               desc = mContext.getString(R.string.KeratinOfScalpDefault);
               break;
            }
         }else if(mode.contains("MODE_HAIR_EXPOSURE_OF_SCALP")){
            switch(level){
            case 1 : 
            case 2:
               desc = mContext.getString(R.string.ExposureOfScalpIntensiveCare);
               break;
            case 3:
               desc = mContext.getString(R.string.ExposureOfScalpCareNeeded);
               break;
            case 4 :
            case 5:
               desc = mContext.getString(R.string.ExposureOfScalpGood);
               break ;
            default:
               desc = mContext.getString(R.string.ExposureOfScalpDefault);
               break;
            }
         }else if(mode.contains("MODE_HAIR_THICKNESS")){
            switch(level){
            case 1 : 
            case 2:
               desc = mContext.getString(R.string.HairThicknessIntensiveCare);
               break;
            case 3:
               desc = mContext.getString(R.string.HairThicknessCareNeeded);
               break;
            case 4 :
            case 5:
               desc = mContext.getString(R.string.HairThicknessGood);
               break ;
            default:
               desc = mContext.getString(R.string.HairThicknessDefault);
               break;
            }
         }else if(mode.contains("MODE_HAIR_LOSS")){
        	 // Unlike the other groups, each hair-loss level from 1 to 5 has its own text.
        	 switch(level){
        	 case 1:
        		 desc = mContext.getString(R.string.HairLossLevel1);
        		 break;
        	 case 2:
        		 desc = mContext.getString(R.string.HairLossLevel2);
        		 break;
        	 case 3:
        		 desc = mContext.getString(R.string.HairLossLevel3);
        		 break;
        	 case 4:
        		 desc = mContext.getString(R.string.HairLossLevel4);
        		 break;
        	 case 5:
        		 desc = mContext.getString(R.string.HairLossLevel5);
        		 break;
        	 default:
        		 desc = mContext.getString(R.string.HairLossDefault);
        	 }
         }  

        else {
         System.out.println("desc: "+desc);
        }

        return desc;
     }
	/**
	 * Level 0 is the not-analysed state; levels 1 and 2, 3, and 4 and 5 share three titles, and
	 * any other level returns null.
	 */
	public String getResultTitleByLevel(int level){
		String resultString = null;
		switch(level){
		case 0 :
			resultString = mContext.getString(R.string.BeforeAnalysis);
			break;
		case 1 :
		case 2 :
			resultString = mContext.getString(R.string.LevelIntensiveCare);
			break;
		case 3 :
			resultString = mContext.getString(R.string.LevelCareNeeded);
			break;
		case 4 :
		case 5 :
			resultString = mContext.getString(R.string.LevelGood);
			break;
		}
		
		return resultString;
	}
	/**
	 * Converts a zero-based class to a Roman numeral, so 0 gives "I" and 6 gives "VII". Negative
	 * input gives "None" and values above 6 give null.
	 */
	private String getHairLossClassTxt(int classLv){
		if(classLv < 0) return "None";
		String classString = null;
		switch(classLv){
		case 0:
			classString = "I";
			break;
		case 1:
			classString = "II";
			break;
		case 2:
			classString = "III";
			break;
		case 3:
			classString = "IV";
			break;
		case 4:
			classString = "V";
			break;
		case 5:
			classString = "VI";
			break;
		case 6:
			classString = "VII";
			break;
		}
		return classString;
	}
}
