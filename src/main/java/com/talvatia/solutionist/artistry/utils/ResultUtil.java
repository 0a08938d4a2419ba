/*
 * Turns analysis results held in the shared session singleton into localized labels, rating words,
 * descriptions and Base64-encoded images for a result report. Text comes from string resources
 * looked up by name through getString, which falls back to the key itself when no resource
 * matches. Many results are stored as "type,index" strings; the class splits them and uses the
 * parts as enum ordinals, levels or image-name numbers. Images are read from analysis files or
 * bundled resources and passed to HtmlUtil for Base64 encoding. Most methods read SharedData
 * directly, so they reflect whatever the current session holds when called.
 */
package com.talvatia.solutionist.artistry.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.talvatia.solutionist.artistry.R;
import com.talvatia.solutionist.artistry.html.HtmlGenerator;
import com.talvatia.solutionist.artistry.html.HtmlUtil;
import com.talvatia.solutionist.artistry.ui.Define;
import com.talvatia.solutionist.artistry.ui.SharedData;
import com.talvatia.solutionist.artistry.ui.algorithm.HairConverter;
import com.talvatia.solutionist.artistry.ui.algorithm.ResultStringUtil;
import com.talvatia.solutionist.artistry.ui.algorithm.SkinDefineData;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class ResultUtil {

    /**
     * Log tag used by getLevelDescriptionString's trace output.
     */
    private final static String TAG = ResultUtil.class.getSimpleName();

    /**
     * Context supplied at construction; every resource lookup, package name and drawable stream
     * below goes through it, so it must be non-null before any text or image method runs.
     */
    private Context mContext = null;

    public ResultUtil(Context ctx) {
        this.mContext = ctx;
    }

    /**
     * Resolves a string resource by its name rather than by a compiled id. This lets callers build
     * keys at run time, such as "ScalpStatusOily3".
     */
    private String getString(String key) {
        String result = null;
        try {
            Resources res = mContext.getResources();
            Log.v("STRING_UTIL", "key : " + key);
            // getIdentifier returns 0 when no string resource has this name, and getString(0) then
            // throws Resources.NotFoundException, which the catch below handles.
            result = res.getString(res.getIdentifier(key, "string", mContext.getPackageName()));
            Log.v("STRING_UTIL", "result : " + result);
        } catch (Exception e) {
            Log.e("STRING_UTIL", e.toString(), e);
            // On any lookup failure the raw key is returned, so a missing resource shows its key
            // text in the report instead of null.
            return key;
        }
        return result;
    }

    /**
     * The four label getters each look up a fixed resource name through getString, so each
     * inherits its fallback to the key.
     */
    public String getNameLabelTxt() {
        return getString("Name");
    }

    public String getAgeLabelTxt() {
        return getString("Age");
    }

    public String getGenderLabelTxt() {
        return getString("Gender");
    }

    public String getDateLabelTxt() {
        return getString("Date");
    }

    /**
     * Name and age come straight from the session singleton; nothing is cached in this object.
     */
    public String getUserName() {
        return SharedData.getInstance().getName();
    }

    public int getUserAge() {
        return SharedData.getInstance().getAgeValue();
    }

    /**
     * Encodes the profile picture, or a gender-based default drawable, as Base64. Any exception,
     * including a JSON error from the lookup, is logged and leaves the result null.
     */
    public String getUserImageBase64(JSONObject userInfo) {
        String result = null;
        try {
            InputStream streamUserImage = getUserImageStream(userInfo);
            result = HtmlUtil.getImageToBase64(streamUserImage);
            // The stream is closed only after encoding succeeds; if encoding throws, control jumps
            // to the catch and this close is skipped.
            if (streamUserImage != null) {
                streamUserImage.close();
            }
        } catch (Exception ex) {
            Logger.getLogger(HtmlGenerator.class.getName()).log(Level.SEVERE, null, ex);
        }
        return result;
    }

    /**
     * Opens the user's profile image file when a path is given, otherwise a bundled drawable. The
     * order matters: the default is chosen only after the file attempt has left the stream null.
     */
    private InputStream getUserImageStream(JSONObject userInfo) throws Exception {
        InputStream streamUserImage = null;
        if (userInfo != null) {
            // JSONObject.getString throws JSONException when the key is absent; the exception
            // propagates to the caller instead of falling back to the default image.
            String file = userInfo.getString("profile_image_path");
            if (!TextUtils.isEmpty(file)) {
                try {
                    // A failure to open the file, such as a missing file, is only printed, so the
                    // stream stays null and the default below is used.
                    streamUserImage = new FileInputStream(new File(file));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        // Reached when userInfo is null, the path is empty, or the file could not be opened.
        if (streamUserImage == null) {
            // Only the exact value "gender_male" selects the male picture; every other gender
            // value gets the female one.
            if (SharedData.getInstance().getUserGender().equals("gender_male")) {
                streamUserImage
                        = Utils.getStreamFromResource(mContext, R.drawable.user_info_male);
            } else {
                streamUserImage
                        = Utils.getStreamFromResource(mContext, R.drawable.user_info_female);
            }
        }
        return streamUserImage;
    }

    /**
     * Maps a decade age (10 through 60) to its localized label key, for example 30 to "Age30".
     */
    public String getAgeString(int ageValue) {
        String ret;

        switch (ageValue) {
            case 10:
                ret = getString("Age10");

                break;
            case 20:
                ret = getString("Age20");

                break;

            case 30:
                ret = getString("Age30");

                break;

            case 40:
                ret = getString("Age40");

                break;

            case 50:
                ret = getString("Age50");

                break;

            case 60:
                ret = getString("Age60");

                break;
            // Any other value, such as 35 or 70, falls back to the "Age10" label.
            default:
                ret = getString("Age10");
        }

        return ret;
    }

    /**
     * Returns the class part of the stored hair loss "type,class" string, for example 4 for "2,4",
     * and 0 when nothing is stored. A value without a comma throws ArrayIndexOutOfBoundsException,
     * and a non-numeric part throws NumberFormatException; neither is caught here.
     */
    public int getHairLossClassIndex() {
        int retIndex = 0;
        String indexStr = SharedData.getInstance().getHairLossCompareIndex();
        if (TextUtils.isEmpty(indexStr)) {
            return retIndex;
        }

        // Index 0 holds the loss type and index 1 holds the class.
        String[] indexCount = indexStr.split(",");

        retIndex = Integer.valueOf(indexCount[1]);
        return retIndex;
    }

    /**
     * Produces the Roman numeral for the hair loss class, or the localized "None" text when the
     * stored result value is 0.
     */
    public String getHairLossClassTxt() {
        String retClassTxt = null;
        // A zero result value means no hair loss analysis was recorded, so the class index is not
        // read at all.
        if (SharedData.getInstance().getHairLossResultValue() == 0) {
            retClassTxt = getString("None");
        } else {
            int classIdx = getHairLossClassIndex();
            // Class indexes are zero-based: "1,3" gives index 3 and then "IV". An index outside 0
            // to 6 matches no case, and null is returned.
            switch (classIdx) {
                case 0:
                    retClassTxt = "I";
                    break;

                case 1:
                    retClassTxt = "II";
                    break;

                case 2:
                    retClassTxt = "III";
                    break;

                case 3:
                    retClassTxt = "IV";
                    break;

                case 4:
                    retClassTxt = "V";
                    break;

                case 5:
                    retClassTxt = "VI";
                    break;

                case 6:
                    retClassTxt = "VII";
                    break;
            }
        }
        return retClassTxt;
    }

    /**
     * Rating word for the stored hydration value, using a five-level scale that depends on the
     * skin type.
     */
    public String getHydrationRatingText() {
        String ret = null;
        int sValue = SharedData.getInstance().getHydrationResultValue();
        // Zero or a negative value is treated as "not measured yet".
        if (sValue <= 0) {
            ret = getString("BeforeAnalysis");
        } else {
            SkinDefineData sData = new SkinDefineData();
            // Levels come from SkinDefineData's static hydration scale for the skin type; the
            // exact thresholds live there.
            int level = SkinDefineData
                    .getHydrationLevel(sValue, SharedData.getInstance().getSkinTypeValue(mContext));
            StringBuilder sb = new StringBuilder();
            // Levels 1 to 2 read as dry, 3 as normal and 4 to 5 as moist. Any other level leaves
            // the builder empty, so "" is returned.
            switch (level) {
                case 1:
                case 2:
                    sb.append(getString("HydrationDry"));
                    break;
                case 3:
                    sb.append(getString("Normal"));
                    break;
                case 4:
                case 5:
                    sb.append(getString("HydrationMoist"));
                    break;
            }
            ret = sb.toString();
        }
        return ret;
    }


    /**
     * Rating word for the stored idle elasticity value, using the age-adjusted score and the skin
     * type.
     */
    public String getElasticityRatingText() {
        String ret = null;
        int sValue = SharedData.getInstance().getElasticityIdleValue();
        // As with hydration, zero or negative means the elasticity analysis has not been done.
        if (sValue <= 0) {
            ret = getString("BeforeAnalysis");
        } else {
            SkinDefineData sData = new SkinDefineData();
            StringBuilder sb = new StringBuilder();
            // Age-adjusted elasticity score
            int elasticityValue = (int) ((sValue)
                    * ((170.0 - (SharedData.getInstance().getAgeValue() * 2)) / 100)
                    * 0.85);
            // In the score above, the age factor is (170 - 2 * age) / 100 and 0.85 is then
            // applied. For a raw value of 50 at age 30 this gives 50 * 1.1 * 0.85 = 46.75, which
            // is truncated to 46. At age 60 the factor drops to 0.5.
            int level = sData
                    .getSkinLevel("MODE_ELASTICITY", elasticityValue,
                            SharedData.getInstance().getSkinTypeValue(mContext));
            // Levels 1 to 2 read as low and 4 to 5 as high. Any other level yields an empty
            // string.
            switch (level) {
                case 1:
                case 2:
                    sb.append(getString("ElasticityLow"));
                    break;
                case 3:
                    sb.append(getString("Normal"));
                    break;
                case 4:
                case 5:
                    sb.append(getString("ElasticityHigh"));
                    break;
            }
            ret = sb.toString();
        }
        return ret;
    }


    /**
     * Builds "hydration word / elasticity word" for a given value rather than the stored one. Both
     * halves use the same sValue.
     */
    public String getHydrationRatingText(int sValue) {
        String ret = null;
        if (sValue <= 0) {
            ret = getString("BeforeAnalysis");
        } else {
            SkinDefineData sData = new SkinDefineData();
            int level = SkinDefineData
                    .getHydrationLevel(sValue, SharedData.getInstance().getSkinTypeValue(mContext));
            StringBuilder sb = new StringBuilder();
            switch (level) {
                case 1:
                case 2:
                    sb.append(getString("HydrationDry"));
                    break;
                case 3:
                    sb.append(getString("Normal"));
                    break;
                case 4:
                case 5:
                    sb.append(getString("HydrationMoist"));
                    break;
            }
            // The separator is appended even when the hydration level matched no case, so the text
            // may start with " / ".
            sb.append(" / ");

            // The elasticity score here is the same age-adjusted formula, applied to the sValue
            // parameter, with age still taken from the session.
            int elasticityValue = (int) ((sValue)
                    * ((170.0 - (SharedData.getInstance().getAgeValue() * 2)) / 100)
                    * 0.85);
            level = sData
                    .getSkinLevel("MODE_ELASTICITY", elasticityValue,
                            SharedData.getInstance().getSkinTypeValue(mContext));
            switch (level) {
                case 1:
                case 2:
                    sb.append(getString("ElasticityLow"));
                    break;
                case 3:
                    sb.append(getString("Normal"));
                    break;
                case 4:
                case 5:
                    sb.append(getString("ElasticityHigh"));
                    break;
            }
            ret = sb.toString();
        }
        return ret;
    }


    /**
     * Two-line description for the stored hydration value: the hydration sentence, a newline, then
     * the elasticity sentence.
     */
    public String getHydrationElasticityResultDescription() {
        String ret = null;
        int sValue = SharedData.getInstance().getHydrationResultValue();
        SkinDefineData sData = new SkinDefineData();
        // The level is computed before the zero check, so SkinDefineData is consulted even for an
        // unmeasured value.
        int level = SkinDefineData
                .getHydrationLevel(sValue, SharedData.getInstance().getSkinTypeValue(mContext));
        StringBuilder sb = new StringBuilder();
        // Only exactly 0 takes the default text; negative values go through the level mapping.
        if (sValue != 0) {
            switch (level) {
                case 1:
                case 2:
                    sb.append(getString("HydrationResult1"));
                    break;

                case 3:
                    sb.append(getString("HydrationResult2"));
                    break;

                case 4:
                case 5:
                    sb.append(getString("HydrationResult3"));
                    break;
            }

            // The elasticity part is scored from the stored hydration value through the
            // age-adjusted formula.
            int elasticityValue = (int) ((sValue)
                    * ((170.0 - (SharedData.getInstance().getAgeValue() * 2)) / 100)
                    * 0.85);
            level = sData
                    .getSkinLevel("MODE_ELASTICITY", elasticityValue,
                            SharedData.getInstance().getSkinTypeValue(mContext));

            // The newline always separates the two sentences, even if either one is empty.
            sb.append("\n");
            switch (level) {
                case 1:
                case 2:
                    sb.append(getString("ElasticityResult1"));
                    break;

                case 3:
                    sb.append(getString("ElasticityResult2"));
                    break;

                case 4:
                case 5:
                    sb.append(getString("ElasticityResult3"));
                    break;
            }

            ret = sb.toString();
        } else {
            // An unmeasured hydration value produces a single default message in place of both
            // sentences.
            ret = getString("ResultMoistureDefault");
        }

        return ret;
    }


    /**
     * Same two-sentence description as the method above, but for a value supplied by the caller
     * instead of the session's hydration value.
     */
    public String getHydrationElasticityResultDescription(int sValue) {
        String ret = null;
        SkinDefineData sData = new SkinDefineData();
        int level = SkinDefineData
                .getHydrationLevel(sValue, SharedData.getInstance().getSkinTypeValue(mContext));
        StringBuilder sb = new StringBuilder();
        // Exactly 0 selects the default message; any other value, including a negative one, is
        // mapped to levels.
        if (sValue != 0) {
            switch (level) {
                case 1:
                case 2:
                    sb.append(getString("HydrationResult1"));
                    break;

                case 3:
                    sb.append(getString("HydrationResult2"));
                    break;

                case 4:
                case 5:
                    sb.append(getString("HydrationResult3"));
                    break;
            }

            // The age factor still comes from the session even though the value is a parameter.
            int elasticityValue = (int) ((sValue)
                    * ((170.0 - (SharedData.getInstance().getAgeValue() * 2)) / 100)
                    * 0.85);

            level = sData
                    .getSkinLevel("MODE_ELASTICITY", elasticityValue,
                            SharedData.getInstance().getSkinTypeValue(mContext));
            sb.append("\n");
            switch (level) {
                case 1:
                case 2:
                    sb.append(getString("ElasticityResult1"));
                    break;

                case 3:
                    sb.append(getString("ElasticityResult2"));
                    break;

                case 4:
                case 5:
                    sb.append(getString("ElasticityResult3"));
                    break;
            }
            ret = sb.toString();
        } else {
            ret = getString("ResultMoistureDefault");
        }

        return ret;
    }

    /**
     * Hydration sentence only, with the same level bands and the same zero default as the two-line
     * version.
     */
    public String getHydrationResultDescription() {
        String ret = null;
        int sValue = SharedData.getInstance().getHydrationResultValue();
        SkinDefineData sData = new SkinDefineData();
        int level = SkinDefineData
                .getHydrationLevel(sValue, SharedData.getInstance().getSkinTypeValue(mContext));
        StringBuilder sb = new StringBuilder();
        if (sValue != 0) {
            switch (level) {
                case 1:
                case 2:
                    sb.append(getString("HydrationResult1"));
                    break;

                case 3:
                    sb.append(getString("HydrationResult2"));
                    break;

                case 4:
                case 5:
                    sb.append(getString("HydrationResult3"));
                    break;
            }
            ret = sb.toString();
        } else {
            ret = getString("ResultMoistureDefault");
        }

        return ret;
    }


    /**
     * Elasticity sentence for the stored idle elasticity value.
     */
    public String getElasticityResultDescription() {
        String ret = null;
        int sValue = SharedData.getInstance().getElasticityIdleValue();
        // Unlike the rating text, an unmeasured value here gives an empty string instead of a
        // "before analysis" label.
        if (sValue == 0) {
            ret = "";
        } else {
            SkinDefineData sData = new SkinDefineData();
            // Same age adjustment as elsewhere; for example, a raw 80 at age 40 gives 80 * 0.9 *
            // 0.85 = 61.2, which becomes 61 before the level lookup.
            int elasticityValue = (int) ((sValue)
                    * ((170.0 - (SharedData.getInstance().getAgeValue() * 2)) / 100)
                    * 0.85);
            int level = sData
                    .getSkinLevel("MODE_ELASTICITY", elasticityValue,
                            SharedData.getInstance().getSkinTypeValue(mContext));
            StringBuilder sb = new StringBuilder();
            switch (level) {
                case 1:
                case 2:
                    sb.append(getString("ElasticityResult1"));
                    break;

                case 3:
                    sb.append(getString("ElasticityResult2"));
                    break;

                case 4:
                case 5:
                    sb.append(getString("ElasticityResult3"));
                    break;
            }
            ret = sb.toString();
        }

        return ret;
    }

    /**
     * Composes "type | Class numeral (class description)" from the stored "type,class" string. An
     * empty value, or any exception during parsing or lookup, returns "".
     */
    public String getHairLossTypeTxt() {
        StringBuilder sb = new StringBuilder();
        try {
            ResultStringUtil.HairLossType type;
            String typeIndexStr = SharedData.getInstance().getHairLossCompareIndex();
            // Nothing stored means no hair loss comparison was chosen, so no text is built.
            if (TextUtils.isEmpty(typeIndexStr)) {
                return "";
            }

            String[] indexCount = typeIndexStr.split(",");

            // Both parts are zero-based: the first is an enum ordinal and the second a class
            // position.
            int typeIndex = Integer.valueOf(indexCount[0]);
            int classIndex = Integer.valueOf(indexCount[1]);
            // The enum lookup is by ordinal, so an out-of-range type throws
            // ArrayIndexOutOfBoundsException, which the catch turns into "".
            type = ResultStringUtil.HairLossType.values()[typeIndex];

            switch (type) {
                case M_TYPE:
                    sb.append(getString("HairTypeM"));
                    break;

                case O_TYPE:
                    sb.append(getString("HairTypeO"));
                    break;

                case U_TYPE:
                    sb.append(getString("HairTypeU"));
                    break;

                case COMPLEX_TYPE:
                    sb.append(getString("HairTypeComplex"));
                    break;

                case WOMAN_TYPE:
                    sb.append(getString("HairTypeWoman"));
                    break;
            }
            // The Class label is resolved through the Context directly by resource id, not through
            // the name-based getString.
            sb.append(" | ");
            sb.append(mContext.getString(R.string.Class) + " ");
            // This re-reads the session: if the stored result value is 0, the numeral becomes the
            // "None" text even though the class description below is still added.
            sb.append(getHairLossClassTxt());

            sb.append(" (");
            // The description key is one-based: for "0,2", classIndex 2 selects "Class3Desc".
            // Indexes beyond 6 add nothing between the parentheses.
            switch (classIndex + 1) {
                case 1:
                    sb.append(getString("Class1Desc"));
                    break;

                case 2:
                    sb.append(getString("Class2Desc"));
                    break;

                case 3:
                    sb.append(getString("Class3Desc"));
                    break;

                case 4:
                    sb.append(getString("Class4Desc"));
                    break;

                case 5:
                    sb.append(getString("Class5Desc"));
                    break;

                case 6:
                    sb.append(getString("Class6Desc"));
                    break;

                case 7:
                    sb.append(getString("Class7Desc"));
                    break;
            }
            sb.append(")");
        } catch (Exception e) {
            // Parse and lookup failures are logged at verbose level and turn into an empty string.
            Log.v("HR", e.toString(), e);
            return "";
        }

        return sb.toString();
    }

    /**
     * Picks the hair loss sentence from the level derived from the class. A stored result value of
     * 0 gives the default message instead.
     */
    public String getHairLossDescriptionResultText() {
        String returnStr = null;
        int animation = SharedData.getInstance().getHairLossResultValue();
        if (animation == 0) {
            returnStr = getString("HairLossDefault");
        } else {
            StringBuilder sb = new StringBuilder();
            // The level is inverted relative to the class (see getLevelHairLoss). A level of 0
            // matches no case and gives an empty string.
            int level = getLevelHairLoss();
            switch (level) {
                case 1:
                    sb.append(getString("HairLossLevel1"));
                    break;
                case 2:
                    sb.append(getString("HairLossLevel2"));
                    break;
                case 3:
                    sb.append(getString("HairLossLevel3"));
                    break;
                case 4:
                    sb.append(getString("HairLossLevel4"));
                    break;
                case 5:
                    sb.append(getString("HairLossLevel5"));
                    break;
            }
            Log.v("HL", "des, level : " + level + ", sb : " + sb.toString());
            returnStr = sb.toString();
        }

        return returnStr;
    }

    // Maps the hair loss class index to a level; a higher class gives a lower level
    private int getLevelHairLoss() {
        // Returns 0 when nothing is stored, and also when the class falls outside 0 to 6.
        int ret = 0;
        String indexStr = SharedData.getInstance().getHairLossCompareIndex();

        if (!TextUtils.isEmpty(indexStr)) {
            String classStr = indexStr.split(",")[1];

            Log.v("HL", "0 : " + indexStr.split(",")[0] + ", 1 : " + classStr);

            // For example, "1,5" maps class 5 to level 2, and "3,0" maps class 0 to level 5. A
            // non-numeric class throws NumberFormatException to the caller.
            switch (Integer.valueOf(classStr)) {
                case 0:
                    ret = 5;
                    break;
                case 1:
                    ret = 4;
                    break;
                case 2:
                case 3:
                    ret = 3;
                    break;
                case 4:
                case 5:
                    ret = 2;
                    break;
                case 6:
                    ret = 1;
                    break;
            }
        }
        return ret;
    }

    /**
     * Builds the seven icon file names for one hair loss type, numbered 1 to 7 in order, such as
     * "loss_tm_1_icon.png" through "loss_tm_7_icon.png".
     */
    public ArrayList<String> getImageNameArray(ResultStringUtil.HairLossType type) {
        ArrayList<String> retArr = new ArrayList<String>();
        String indexStr = null;
        switch (type) {
            case M_TYPE:
                indexStr = "loss_tm_%d_icon.png";
                break;

            case O_TYPE:
                indexStr = "loss_to_%d_icon.png";
                break;

            case U_TYPE:
                indexStr = "loss_tu_%d_icon.png";
                break;

            case COMPLEX_TYPE:
                indexStr = "loss_tc_%d_icon.png";
                break;

            case WOMAN_TYPE:
                indexStr = "loss_tw_%d_icon.png";
                break;
        }

        // The numbering is one-based to match the class positions shown to the user, where
        // zero-based class index i uses entry i.
        for (int i = 1; i <= 7; i++) {
            retArr.add(String.format(indexStr, i));
        }

        return retArr;
    }

    /**
     * The extended density result is returned as text, for example "42" for 42.
     */
    public String getHairDensityExtValue() {
        int value = SharedData.getInstance().getHairDensityExtResultValue();
        return String.valueOf(value);
    }

    public int getHairDensityValue() {
        int value = SharedData.getInstance().getHairDensityValue();
        return value;
    }

    /**
     * Maps the stored hair density score to a care message. A score of 0 means not measured and
     * gives the default text.
     */
    public String getHairDensityDescriptionResultText() {
        int value = SharedData.getInstance().getHairDensityValue();
        String returnStr = null;
        if (value == 0) {
            returnStr = getString("HairDensityDefault");
        } else {
            // HairConverter turns the raw score into a level from 1 to 5. A level outside that
            // range leaves the result null.
            int level = HairConverter.getLevelFromScore(value);
            switch (level) {
                case 1:
                case 2:
                    returnStr = getString("HairDensityIntensiveCare");
                    break;
                case 3:
                    returnStr = getString("HairDensityCareNeeded");
                    break;
                case 4:
                case 5:
                    returnStr = getString("HairDensityGood");
                    break;
            }
        }

        return returnStr;
    }

    /**
     * Encodes the original captured image for an analysis mode as Base64. Mode names are compared
     * case-insensitively, and each is mapped to a file key for Define.getOrgFile.
     */
    public String getOrgImageBase64(String modeName) {
        InputStream is = null;
        String returnBase64 = null;
        try {
            // Note that the hemoglobin mode uses the "Sensitivity" file key and the hair pore mode
            // uses "HairPore". An unlisted mode leaves the stream null before encoding.
            if (modeName.equalsIgnoreCase("MODE_SKIN_SEBUM_U")) {
                is = new FileInputStream(new File(Define.getOrgFile("Sebum_U")));
            } else if (modeName.equalsIgnoreCase("MODE_SKIN_SEBUM_T")) {
                is = new FileInputStream(new File(Define.getOrgFile("Sebum_T")));
            } else if (modeName.equalsIgnoreCase("MODE_SKIN_MELANIN")) {
                is = new FileInputStream(new File(Define.getOrgFile("Melanin")));
            } else if (modeName.equalsIgnoreCase("MODE_SKIN_TROUBLE")) {
                is = new FileInputStream(new File(Define.getOrgFile("Trouble")));
            } else if (modeName.equalsIgnoreCase("MODE_SKIN_WRINKLE")) {
                is = new FileInputStream(new File(Define.getOrgFile("Wrinkle")));
            } else if (modeName.equalsIgnoreCase("MODE_SKIN_PORE")) {
                is = new FileInputStream(new File(Define.getOrgFile("Pore")));
            } else if (modeName.equalsIgnoreCase("MODE_SKIN_HEMOGLOBIN")) {
                is = new FileInputStream(new File(Define.getOrgFile("Sensitivity")));
            } else if (modeName.equalsIgnoreCase("MODE_HAIR_SCALP_STATUS")) {
                is = new FileInputStream(new File(Define.getOrgFile("ScalpStatus")));
            } else if (modeName.equalsIgnoreCase("MODE_HAIR_DENSITY")) {
                is = new FileInputStream(new File(Define.getOrgFile("Density")));
            } else if (modeName.equalsIgnoreCase("MODE_HAIR_KERATIN_OF_SCALP")) {
                is = new FileInputStream(new File(Define.getOrgFile("KeratinOfScalp")));
            } else if (modeName.equalsIgnoreCase("MODE_HAIR_EXPOSURE_OF_SCALP")) {
                is = new FileInputStream(new File(Define.getOrgFile("ExposureOfScalp")));
            } else if (modeName.equalsIgnoreCase("MODE_HAIR_THICKNESS")) {
                is = new FileInputStream(new File(Define.getOrgFile("Thickness")));
            } else if (modeName.equalsIgnoreCase("MODE_HAIR_PORE_STATUS")) {
                is = new FileInputStream(new File(Define.getOrgFile("HairPore")));
            } else if (modeName.equalsIgnoreCase("MODE_HAIR_LOSS_FRONT")) {
                is = new FileInputStream(new File(Define.getOrgFile("HairLoss_front")));
            } else if (modeName.equalsIgnoreCase("MODE_HAIR_LOSS_TEMPORAL")) {
                is = new FileInputStream(new File(Define.getOrgFile("HairLoss_temporal")));
            } else if (modeName.equalsIgnoreCase("MODE_HAIR_CUTICLE_STATUS")) {
                is = new FileInputStream(new File(Define.getOrgFile("Cuticle")));
            }

            // Encoding reads from the stream; the stream is closed in the finally block, not here.
            returnBase64 = HtmlUtil.getImageToBase64(is);
        } catch (Exception ex) {
            // Any failure, such as a missing capture file, is replaced by the bundled empty image,
            // so the report still has a picture.
            ex.printStackTrace();
            is = Utils.getStreamFromResource(mContext, R.drawable.empty_img);
            try {
                returnBase64 = HtmlUtil.getImageToBase64(is);
            } catch (IOException ex1) {
                Logger.getLogger(ResultUtil.class.getName()).log(Level.SEVERE, null, ex1);
            }
        } finally {
            // Closes whichever stream is held at the end, whether that is the original file or the
            // fallback drawable.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ex) {
                    Logger.getLogger(ResultUtil.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }

        return returnBase64;
    }

    /**
     * Opens the reference sample image matching the comparison the user chose for a mode. Each
     * mode keeps its own "type,index" string in the session, and a null string yields a null
     * stream.
     */
    private InputStream getCompareImage(String modeName) {
        InputStream is = null;
        String compareStr;
        int type = 0;
        int index = 0;
        // The four status modes only parse type and index here; they share the name lookup in
        // getCompareImageName at the end.
        if (modeName.equalsIgnoreCase("MODE_HAIR_SCALP_STATUS")) {
            String typeIndexStr = SharedData.getInstance().getScalpStatusCompareIndex();
            // Only null is checked; an empty or malformed string throws from split or parsing to
            // the caller.
            if (typeIndexStr == null) {
                return is;
            }

            String[] indexes = typeIndexStr.split(",");
            type = Integer.valueOf(indexes[0]);
            index = Integer.valueOf(indexes[1]);
        } else if (modeName.equalsIgnoreCase("MODE_HAIR_PORE_STATUS")) {
            String typeIndexStr = SharedData.getInstance().getHairPoreCompareIndex();
            if (typeIndexStr == null) {
                return is;
            }

            String[] indexes = typeIndexStr.split(",");
            type = Integer.valueOf(indexes[0]);
            index = Integer.valueOf(indexes[1]);
        } else if (modeName.equalsIgnoreCase("MODE_HAIR_KERATIN_OF_SCALP")) {
            String typeIndexStr = SharedData.getInstance().getKeratinOfScalpComapreIndex();
            if (typeIndexStr == null) {
                return is;
            }

            String[] indexes = typeIndexStr.split(",");
            type = Integer.valueOf(indexes[0]);
            index = Integer.valueOf(indexes[1]);
        } else if (modeName.equalsIgnoreCase("MODE_HAIR_EXPOSURE_OF_SCALP")) {
            String typeIndexStr = SharedData.getInstance().getExposureOfScalpCompareIndex();
            if (typeIndexStr == null) {
                return is;
            }

            String[] indexes = typeIndexStr.split(",");
            type = Integer.valueOf(indexes[0]);
            index = Integer.valueOf(indexes[1]);
        } else if (modeName.equalsIgnoreCase("MODE_HAIR_LOSS_FRONT")) {
            // Hair loss modes build their guide image name directly and return early, skipping the
            // shared lookup below.
            String typeIndexStr = SharedData.getInstance().getHairLossCompareIndex();
            if (typeIndexStr != null) {
                String[] indexes = typeIndexStr.split(",");
                type = Integer.valueOf(indexes[0]);
                index = Integer.valueOf(indexes[1]);

                // Guide image names are one-based, so stored class 0 becomes image 1.
                index += 1;

                // The front flag selects "front" rather than "temporal" in the name; the temporal
                // branch below is identical apart from passing false.
                compareStr = getHairLossGuideImageName(ResultStringUtil.HairLossType.values()[type], index, true);
                is = Utils.getStreamFromResourceName(mContext, compareStr);
            }

            return is;
        } else if (modeName.equalsIgnoreCase("MODE_HAIR_LOSS_TEMPORAL")) {
            String typeIndexStr = SharedData.getInstance().getHairLossCompareIndex();
            if (typeIndexStr != null) {
                String[] indexes = typeIndexStr.split(",");
                type = Integer.valueOf(indexes[0]);
                index = Integer.valueOf(indexes[1]);

                index += 1;

                compareStr = getHairLossGuideImageName(ResultStringUtil.HairLossType.values()[type], index, false);
                is = Utils.getStreamFromResourceName(mContext, compareStr);
            }

            return is;
        } else if (modeName.equalsIgnoreCase("MODE_HAIR_CUTICLE_STATUS")) {
            // Cuticle comparisons use their own enum and name pattern; the index is made one-based
            // here, and the name builder uses it as given.
            String typeIndexStr = SharedData.getInstance().getCuticleStatusCompareIndex();
            if (typeIndexStr != null) {
                String[] indexes = typeIndexStr.split(",");
                type = Integer.valueOf(indexes[0]);
                index = Integer.valueOf(indexes[1]);

                index += 1;

                compareStr = getCompareImageNameCuticle(ResultStringUtil.CompareStatusTypeCuticle.values()[type], index);
                is = Utils.getStreamFromResourceName(mContext, compareStr);
            }

            return is;
        }

        // Modes not matched above reach this point with type and index still 0, so they get the
        // first image of the ordinal-0 status type.
        compareStr = getCompareImageName(modeName, type, index);

        is = Utils.getStreamFromResourceName(mContext, compareStr);

        return is;
    }

    /**
     * Encodes the comparison sample image as Base64, but only the keratin and exposure modes open
     * a stream. Any other mode passes null to the encoder.
     */
    public String getCompareImageBase64(String modeName) {
        InputStream is = null;
        String returnBase64 = null;
        try {
            if (modeName.equalsIgnoreCase("MODE_HAIR_KERATIN_OF_SCALP")) {
                is = getCompareImage(modeName);
            } else if (modeName.equalsIgnoreCase("MODE_HAIR_EXPOSURE_OF_SCALP")) {
                is = getCompareImage(modeName);
            }

            // The stream opened by getCompareImage is closed in the finally block below.
            returnBase64 = HtmlUtil.getImageToBase64(is);
        } catch (Exception e) {
            Log.e("CON", e.toString(), e);
            try {
                returnBase64 = HtmlUtil.getImageToBase64(is);
            } catch (IOException ex) {
                Logger.getLogger(ResultUtil.class.getName()).log(Level.SEVERE, null, ex);
            }
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ex) {
                    Logger.getLogger(ResultUtil.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }

        return returnBase64;
    }

    /**
     * Encodes the diagnosis result image for a mode. Hydration and elasticity use fixed
     * graph-capture files, and the other modes use Define.getDiagFile keys.
     */
    public String getDiagImageBase64(String modeName) {
        InputStream is = null;
        String returnBase64 = null;
        try {
            Log.v("CUTI", "modeName : " + modeName);
            // Mode names are compared case-insensitively; an unlisted mode leaves the stream null
            // when encoding starts.
            if (modeName.equalsIgnoreCase("MODE_SKIN_HYDRATION")) {
                is = new FileInputStream(new File(Define.HYDRATION_GRAPH_CAPTURE_FILE));
            } else if (modeName.equalsIgnoreCase("MODE_SKIN_ELASTICITY")) {
                is = new FileInputStream(new File(Define.ELASTICITY_GRAPH_CAPTURE_FILE));
            } else if (modeName.equalsIgnoreCase("MODE_SKIN_SEBUM_U")) {
                is = new FileInputStream(new File(Define.getDiagFile("Sebum_U")));
            } else if (modeName.equalsIgnoreCase("MODE_SKIN_SEBUM_T")) {
                is = new FileInputStream(new File(Define.getDiagFile("Sebum_T")));
            } else if (modeName.equalsIgnoreCase("MODE_SKIN_MELANIN")) {
                is = new FileInputStream(new File(Define.getDiagFile("Melanin")));
            } else if (modeName.equalsIgnoreCase("MODE_SKIN_TROUBLE")) {
                is = new FileInputStream(new File(Define.getDiagFile("Trouble")));
            } else if (modeName.equalsIgnoreCase("MODE_SKIN_WRINKLE")) {
                is = new FileInputStream(new File(Define.getDiagFile("Wrinkle")));
            } else if (modeName.equalsIgnoreCase("MODE_SKIN_PORE")) {
                is = new FileInputStream(new File(Define.getDiagFile("Pore")));
            } else if (modeName.equalsIgnoreCase("MODE_SKIN_HEMOGLOBIN")) {
                is = new FileInputStream(new File(Define.getDiagFile("Sensitivity")));
            } else if (modeName.equalsIgnoreCase("MODE_HAIR_SCALP_STATUS")) {
                is = new FileInputStream(new File(Define.getDiagFile("ScalpStatus")));
            } else if (modeName.equalsIgnoreCase("MODE_HAIR_DENSITY")) {
                is = new FileInputStream(new File(Define.getDiagFile("Density")));
            } else if (modeName.equalsIgnoreCase("MODE_HAIR_KERATIN_OF_SCALP")) {
                is = new FileInputStream(new File(Define.getDiagFile("KeratinOfScalp")));
            } else if (modeName.equalsIgnoreCase("MODE_HAIR_EXPOSURE_OF_SCALP")) {
                is = new FileInputStream(new File(Define.getDiagFile("ExposureOfScalp")));
            } else if (modeName.equalsIgnoreCase("MODE_HAIR_THICKNESS")) {
                is = new FileInputStream(new File(Define.getDiagFile("Thickness")));
            } else if (modeName.equalsIgnoreCase("MODE_HAIR_PORE_STATUS")) {
                is = new FileInputStream(new File(Define.getDiagFile("HairPore")));
            } else if (modeName.equalsIgnoreCase("MODE_HAIR_LOSS_FRONT")) {
                is = new FileInputStream(new File(Define.getDiagFile("HairLoss_front")));
            } else if (modeName.equalsIgnoreCase("MODE_HAIR_LOSS_TEMPORAL")) {
                is = new FileInputStream(new File(Define.getDiagFile("HairLoss_temporal")));
            } else if (modeName.equalsIgnoreCase("MODE_HAIR_CUTICLE_STATUS")) {
                // For the cuticle mode the path and whether the file exists are logged before
                // opening, which helps trace a missing file.
                String dir = Define.getDiagFile("Cuticle");
                Log.v("CUTI", "in curicle, dir : " + dir);
                File curiFile = new File(dir);
                Log.v("CUTI", "curiFil.ex : " + curiFile.exists());
                is = new FileInputStream(curiFile);
            }

            // On any exception the bundled empty image is encoded instead, and the finally block
            // closes whichever stream is open.
            returnBase64 = HtmlUtil.getImageToBase64(is);
        } catch (Exception e) {
            Log.e("CUTI", e.toString(), e);
            is = Utils.getStreamFromResource(mContext, R.drawable.empty_img);
            try {
                returnBase64 = HtmlUtil.getImageToBase64(is);
            } catch (IOException ex) {
                Logger.getLogger(ResultUtil.class.getName()).log(Level.SEVERE, null, ex);
            }
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ex) {
                    Logger.getLogger(ResultUtil.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }

        return returnBase64;
    }

    /**
     * Shared three-way care label for levels: 1 to 2 intensive care, 3 care needed, 4 to 5 good.
     * Any other level gives null.
     */
    public String getLevelString(int level) {
        String ret = null;

        switch (level) {
            case 1:
            case 2:
                ret = getString("LevelIntensiveCare");
                break;
            case 3:
                ret = getString("LevelCareNeeded");
                break;
            case 4:
            case 5:
                ret = getString("LevelGood");
                break;
        }

        return ret;
    }

    /**
     * Chooses a description resource per mode. Most modes use the level bands from getLevelString,
     * while the scalp status, hair pore and cuticle modes use the comparison type and subtype
     * indexes. Unmatched modes or values return null.
     */
    public String getLevelDescriptionString(String mode, int level, int compareTypeIndex, int compreSubTypeIndex) {
        Log.e(TAG, "mode:" + mode);
        Log.e(TAG, "level:" + level);
        Log.e(TAG, "compareTypeIndex:" + compareTypeIndex);


        String descStr = null;

        // The mode strings here are compared with case-sensitive equals and use names such as
        // "MODE_WRINKLE" and "MODE_HAIR_CUTICLE". These differ from the "MODE_SKIN_..." and
        // "MODE_HAIR_CUTICLE_STATUS" names used by the image methods.
        if (mode.equals("MODE_WRINKLE")) {

            switch (level) {
                case 1:
                case 2:
                    descStr = getString("WrinkleResult1");
                    break;
                case 3:
                    descStr = getString("WrinkleResult2");
                    break;
                case 4:
                case 5:
                    descStr = getString("WrinkleResult3");
                    break;
            }
        } else if (mode.equals("MODE_PORE")) {
            switch (level) {
                case 1:
                case 2:
                    descStr = getString("PoreResult1");
                    break;
                case 3:
                    descStr = getString("PoreResult2");
                    break;
                case 4:
                case 5:
                    descStr = getString("PoreResult3");
                    break;
            }
        } else if (mode.equals("MODE_MELANIN")) {
            switch (level) {
                case 1:
                case 2:
                    descStr = getString("MelaninResult1");
                    break;
                case 3:
                    descStr = getString("MelaninResult2");
                    break;
                case 4:
                case 5:
                    descStr = getString("MelaninResult3");
                    break;
            }
        } else if (mode.equals("MODE_TROUBLE")) {
            switch (level) {
                case 1:
                case 2:
                    descStr = getString("AcneResult1");
                    break;
                case 3:
                    descStr = getString("AcneResult2");
                    break;
                case 4:
                case 5:
                    descStr = getString("AcneResult3");
                    break;
            }
        } else if (mode.equals("MODE_SENSITIVITY")) {
            switch (level) {
                case 1:
                case 2:
                    descStr = getString("HemoglobinResult1");
                    break;
                case 3:
                    descStr = getString("HemoglobinResult2");
                    break;
                case 4:
                case 5:
                    descStr = getString("HemoglobinResult3");
                    break;
            }
        } else if (mode.equals("MODE_HAIR_SCALP_STATUS")) {
            Log.v("STRING_UTIL", "compareSubTypeIndex : " + compreSubTypeIndex);
            // Keys are built from the type word plus the one-based subtype: type 1 with subtype 2
            // resolves "ScalpStatusOily3". A missing key falls back to the key text itself through
            // getString.
            switch (compareTypeIndex) {
                case 0:
                    descStr = getString("ScalpStatusGood" + (compreSubTypeIndex + 1));
                    break;
                case 1:
                    descStr = getString("ScalpStatusOily" + (compreSubTypeIndex + 1));
                    break;
                case 2:
                    descStr = getString("ScalpStatusSensitivity" + (compreSubTypeIndex + 1));
                    break;
                case 3:
                    descStr = getString("ScalpStatusDry" + (compreSubTypeIndex + 1));
                    break;
                case 4:
                    descStr = getString("ScalpStatusDandruff" + (compreSubTypeIndex + 1));
                    break;
                case 5:
                    descStr = getString("ScalpStatusSeborrhea" + (compreSubTypeIndex + 1));
                    break;
                case 6:
                    descStr = getString("ScalpStatusInflammation" + (compreSubTypeIndex + 1));
                    break;
                case 7:
                    descStr = getString("ScalpStatusHairLoss" + (compreSubTypeIndex + 1));
                    break;
            }
        } else if (mode.equals("MODE_HAIR_DENSITY")) {
            switch (level) {
                case 1:
                case 2:
                    descStr = getString("HairDensityIntensiveCare");
                    break;
                case 3:
                    descStr = getString("HairDensityCareNeeded");
                    break;
                case 4:
                case 5:
                    descStr = getString("HairDensityGood");
                    break;
            }
        } else if (mode.equals("MODE_HAIR_KERATIN_OF_SCALP")) {
            switch (level) {
                case 1:
                case 2:
                    descStr = getString("KeratinOfScalpIntensiveCare");
                    break;
                case 3:
                    descStr = getString("KeratinOfScalpCareNeeded");
                    break;
                case 4:
                case 5:
                    descStr = getString("KeratinOfScalpGood");
                    break;
            }
        } else if (mode.equals("MODE_HAIR_EXPOSURE_OF_SCALP")) {
            switch (level) {
                case 1:
                case 2:
                    descStr = getString("ExposureOfScalpIntensiveCare");
                    break;
                case 3:
                    descStr = getString("ExposureOfScalpCareNeeded");
                    break;
                case 4:
                case 5:
                    descStr = getString("ExposureOfScalpGood");
                    break;
            }
        } else if (mode.equals("MODE_HAIR_THICKNESS")) {
            switch (level) {
                case 1:
                case 2:
                    descStr = getString("HairThicknessIntensiveCare");
                    break;
                case 3:
                    descStr = getString("HairThicknessCareNeeded");
                    break;
                case 4:
                case 5:
                    descStr = getString("HairThicknessGood");
                    break;
            }
        } else if (mode.equals("MODE_HAIR_PORE_STATUS")) {
            Log.v("MRES", "result util, compreSubTypeIndex : " + compreSubTypeIndex);
            // The hair pore branch uses the same type order and subtype numbering as the scalp
            // status branch, with a "HairPoreStatus" prefix.
            switch (compareTypeIndex) {
                case 0:
                    descStr = getString("HairPoreStatusGood" + (compreSubTypeIndex + 1));
                    break;
                case 1:
                    descStr = getString("HairPoreStatusOily" + (compreSubTypeIndex + 1));
                    break;
                case 2:
                    descStr = getString("HairPoreStatusSensitivity" + (compreSubTypeIndex + 1));
                    break;
                case 3:
                    descStr = getString("HairPoreStatusDry" + (compreSubTypeIndex + 1));
                    break;
                case 4:
                    descStr = getString("HairPoreStatusDandruff" + (compreSubTypeIndex + 1));
                    break;
                case 5:
                    descStr = getString("HairPoreStatusSeborrhea" + (compreSubTypeIndex + 1));
                    break;
                case 6:
                    descStr = getString("HairPoreStatusInflammation" + (compreSubTypeIndex + 1));
                    break;
                case 7:
                    descStr = getString("HairPoreStatusHairLoss" + (compreSubTypeIndex + 1));
                    break;
            }
        } else if (mode.equals("MODE_HAIR_CUTICLE")) {
            // Cuticle type 0 has a single description with no subtype. Every other type needs both
            // indexes.
            switch (compareTypeIndex) {
                case 0:
                    descStr = getString("CuticleStatusResult1");
                    break;
                default:
                    // For example, type 2 with subtype 0 formats to "CuticleStatusResult3_1".
                    descStr = getString(String.format("CuticleStatusResult%d_%d",
                            compareTypeIndex + 1, compreSubTypeIndex + 1));
                    break;
            }
        }
        // The chosen text, or null, is logged before returning.
        Log.e(TAG, "descStr:" + descStr);
        return descStr;
    }

    /**
     * Classifies skin as dry, oily or combination from the T and U sebum readings and returns the
     * matching sentence.
     */
    public String getSebumResultDescription() {
        String ret = null;
        // Only the U value gates the default. A zero T value with a non-zero U value is still
        // classified.
        if (SharedData.getInstance().getSebumUResultValue() == 0) {
            ret = getString("ResultSebumDefault");
        } else {
            int tRegionValue = SharedData.getInstance().getSebumTResultValue();
            int uRegionValue = SharedData.getInstance().getSebumUResultValue();
            // Both the sum and the absolute difference of the two regions drive the
            // classification.
            int totalSebum = tRegionValue + uRegionValue;
            int diff = Math.abs(tRegionValue - uRegionValue);
            // A total of 0 to 30 with a difference of at most 50 is dry; 70 to 200 with a
            // difference of at most 50 is oily. For example, T=20, U=5 gives total 25 and
            // difference 15, so the result is dry. T=60, U=30 gives total 90 and difference 30, so
            // the result is oily.
            if (totalSebum <= 30 && totalSebum >= 0) {
                if (diff <= 50) {
                    ret = getString("SebumDryDescription");
                } else {
                    ret = getString("SebumCombinationDescription");
                }
            } else if (totalSebum >= 70 && totalSebum <= 200) {
                if (diff <= 50) {
                    ret = getString("SebumOilyDescription");
                } else {
                    ret = getString("SebumCombinationDescription");
                }
            } else {
                // Totals from 31 to 69, above 200 or negative all count as combination. So does a
                // large difference, for example T=100, U=20 with a difference of 80.
                ret = getString("SebumCombinationDescription");
            }
        }

        return ret;
    }

    /**
     * Short rating word using exactly the same thresholds as getSebumResultDescription, so changes
     * to one should be mirrored in the other.
     */
    public String getSebumRatingText() {
        String ret = null;
        if (SharedData.getInstance().getSebumUResultValue() == 0) {
            ret = getString("BeforeAnalysis");
        } else {
            int tRegionValue = SharedData.getInstance().getSebumTResultValue();
            int uRegionValue = SharedData.getInstance().getSebumUResultValue();
            int totalSebum = tRegionValue + uRegionValue;
            int diff = Math.abs(tRegionValue - uRegionValue);
            if (totalSebum <= 30 && totalSebum >= 0) {
                if (diff <= 50) {
                    ret = getString("Dry");
                } else {
                    ret = getString("Combination");
                }
            } else if (totalSebum >= 70 && totalSebum <= 200) {
                if (diff <= 50) {
                    ret = getString("Oily");
                } else {
                    ret = getString("Combination");
                }
            } else {
                ret = getString("Combination");
            }
        }
        return ret;
    }

    /**
     * Maps a mode and a zero-based comparison type and index to a sample image resource name. The
     * number in the name is one-based.
     */
    private String getCompareImageName(String modeName, int type, int index) {
        String indexStr = null;
        // The type is used as an ordinal into CompareStatusTypeNormal, so an out-of-range value
        // throws ArrayIndexOutOfBoundsException.
        if (modeName.equalsIgnoreCase("MODE_HAIR_PORE_STATUS")) {
            ResultStringUtil.CompareStatusTypeNormal typeNormal = ResultStringUtil.CompareStatusTypeNormal.values()[type];

            switch (typeNormal) {
                case GOOD:
                    indexStr = "hair_sample_hair_pore_status_good_%d";
                    break;
                case OILY:
                    indexStr = "hair_sample_hair_pore_status_oily_%d";
                    break;
                case SENSITIVITY:
                    indexStr = "hair_sample_hair_pore_status_sensitive_%d";
                    break;
                case DRY:
                    indexStr = "hair_sample_hair_pore_status_dry_%d";
                    break;
                case DANDRUFF:
                    indexStr = "hair_sample_hair_pore_status_dandruff_%d";
                    break;
                case SEBORRHEA:
                    indexStr = "hair_sample_hair_pore_status_seborrhea_%d";
                    break;
                case INFLAMMATION:
                    indexStr = "hair_sample_hair_pore_status_inflammatory_%d";
                    break;
                case HAIR_LOSS:
                    indexStr = "hair_sample_hair_pore_status_hair_sample_loss_%d";
                    break;
            }
        } else if (modeName.equalsIgnoreCase("MODE_HAIR_KERATIN_OF_SCALP")) {
            // Keratin and exposure modes have a single image series, so the type is ignored.
            indexStr = "hair_sample_keratin_of_scalp_dandruff_%d";
        } else if (modeName.equalsIgnoreCase("MODE_HAIR_EXPOSURE_OF_SCALP")) {
            indexStr = "hair_sample_exposure_of_scalps_vessel_sensitivity_%d";
        } else {
            // Every other mode, including scalp status and the default 0,0 case from
            // getCompareImage, uses the scalp status image series.
            ResultStringUtil.CompareStatusTypeNormal typeNormal = ResultStringUtil.CompareStatusTypeNormal.values()[type];

            switch (typeNormal) {
                case GOOD:
                    indexStr = "hair_sample_scalp_status_good_%d";
                    break;
                case OILY:
                    indexStr = "hair_sample_scalp_status_oily_%d";
                    break;
                case SENSITIVITY:
                    indexStr = "hair_sample_scalp_status_sensitive_%d";
                    break;
                case DRY:
                    indexStr = "hair_sample_scalp_status_dry_%d";
                    break;
                case DANDRUFF:
                    indexStr = "hair_sample_scalp_status_dandruff_%d";
                    break;
                case SEBORRHEA:
                    indexStr = "hair_sample_scalp_status_seborrhea_%d";
                    break;
                case INFLAMMATION:
                    indexStr = "hair_sample_scalp_status_inflammatory_%d";
                    break;
                case HAIR_LOSS:
                    indexStr = "hair_sample_scalp_status_hair_loss_%d";
                    break;
            }
        }

        // For example, OILY with index 2 gives "hair_sample_scalp_status_oily_3".
        return String.format(indexStr, index + 1);
    }

    /**
     * Maps a cuticle comparison type to its sample image series. Unlike getCompareImageName, the
     * index is used as given, because getCompareImage has already made it one-based.
     */
    private String getCompareImageNameCuticle(ResultStringUtil.CompareStatusTypeCuticle type, int index) {
        String indexStr = null;

        switch (type) {
            case GOOD:
                indexStr = "hair_sample_cuticle_status_good_%d";
                break;
            case SLIGHTLY:
                indexStr = "hair_sample_cuticle_status_slightly_damaged_%d";
                break;
            case DAMAGED:
                indexStr = "hair_sample_cuticle_status_damaged_%d";
                break;
            case EXTREMELY:
                indexStr = "hair_sample_cuticle_status_extremely_damaged_%d";
                break;
            case TRICHOCLASIA:
                indexStr = "hair_sample_cuticle_status_trchoclasia_split_%d";
                break;
        }

        // For example, DAMAGED with index 2 gives "hair_sample_cuticle_status_damaged_2".
        return String.format(indexStr, index);
    }

    /**
     * Builds a hair loss guide image name from the type code, a one-based class number and the
     * view side.
     */
    public String getHairLossGuideImageName(ResultStringUtil.HairLossType type, int index, boolean isFront) {
        String positionStr;

        if (isFront) {
            positionStr = "front";
        } else {
            positionStr = "temporal";
        }

        String indexStr = "loss_%s_%d_%s.png";
        String middleStr = null;

        switch (type) {
            case M_TYPE:
                middleStr = "tm";
                break;

            case O_TYPE:
                middleStr = "to";
                break;

            case U_TYPE:
                middleStr = "tu";
                break;

            case COMPLEX_TYPE:
                middleStr = "tc";
                break;

            case WOMAN_TYPE:
                middleStr = "tw";
                break;
        }

        // For example, M_TYPE, 3 and isFront true give "loss_tm_3_front.png", and false gives
        // "loss_tm_3_temporal.png".
        return String.format(indexStr, middleStr, index, positionStr);
    }
}
