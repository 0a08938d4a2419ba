/*
 * Builds a diagnosis report as an HTML file by filling text templates with localized labels,
 * customer details and measurement results, then handing the assembled data to an HtmlGenerator
 * that writes the file. A static entry point keeps one lazily created instance and stores the
 * Context in a static field, which every string and asset lookup here reads. It then dispatches on
 * a running type: 0 for skin, 1 and 2 for two hair layouts. For the chosen layout it copies the
 * template assets into the HTML folder and reads them back, counts the result pages, and builds
 * one cover page followed by one body page per measured mode. Measurement values come from the
 * SharedData singleton. A zero result skips that mode's body page and swaps its cover text for a
 * None label or a default description.
 */
package com.talvatia.solutionist.artistry.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;

import com.talvatia.solutionist.artistry.R;
import com.talvatia.solutionist.artistry.html.HtmlDiagInfo;
import com.talvatia.solutionist.artistry.html.HtmlGenerator;
import com.talvatia.solutionist.artistry.html.HtmlHairCoverInfo;
import com.talvatia.solutionist.artistry.html.HtmlSkinCoverInfo;
import com.talvatia.solutionist.artistry.html.HtmlUtil;
import com.talvatia.solutionist.artistry.ui.Define;
import com.talvatia.solutionist.artistry.ui.SharedData;
import com.talvatia.solutionist.artistry.ui.algorithm.HairConverter;
import com.talvatia.solutionist.artistry.ui.algorithm.ResultStringUtil;
import com.talvatia.solutionist.artistry.ui.algorithm.SkinDefineData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Works as a singleton that holds no per-report state of its own. Everything a report needs is
 * passed in or read from SharedData and from the static Context at call time.
 */
public class CoverPageFactory {

    /**
     * Set on every call of the static exportHtmlFile before any instance method runs. getString
     * and the image and asset helpers all read it, so the instance methods depend on that
     * ordering.
     */
    private static Context mContext = null;
    /**
     * Created on the first export and reused afterwards. The instance keeps no fields, so reuse
     * carries nothing over between reports apart from the Context.
     */
    private static CoverPageFactory mFactory = null;

    /**
     * Private so that the only way in is the static exportHtmlFile, which guarantees mContext is
     * set first.
     */
    private CoverPageFactory() {
    }

    /**
     * Resolves a string resource by its name rather than by its generated id, so template labels
     * can be looked up from plain keys. On any failure it falls back to the key itself. For
     * example, getString("Summary") returns the localized text if a string named Summary exists,
     * and otherwise the literal "Summary".
     */
    private String getString(String key) {
        String result;
        try {
            Resources resources = mContext.getResources();
            Log.v("STRING", "key : " + key);
            // getIdentifier returns 0 when no string has that name, and getString(0) then throws a
            // NotFoundException. That exception lands in the catch below instead of leaking out.
            result = resources.getString(resources.getIdentifier(key, "string", mContext.getPackageName()));
            Log.v("STRING", "key : " + key + ", result : " + result);
        } catch (Exception e) {
            Log.e("STRING", e.toString(), e);
            // The fallback keeps the report readable when a label is missing, because the raw key
            // is shown in place of the translation.
            result = key;
        }
        return result;
    }

    /**
     * The public entry point. It makes sure the singleton exists, records the Context, normalizes
     * the date and delegates to the instance export. runningType picks the layout: 0 for skin, 1
     * for the first hair layout, 2 for the second hair layout.
     */
    public static void exportHtmlFile(Context context, String filePath, JSONObject customerInfo, String diagnosisDate, int runningType) {

        // Lazy creation with no locking. The first call creates the instance and later calls reuse
        // it.
        if (mFactory == null) {
            mFactory = new CoverPageFactory();
        }

        // Must be assigned before the instance call below, because every getString and asset
        // access inside reads this static field.
        mContext = context;
        // Swaps every underscore for a hyphen before the date is printed on the cover, so a value
        // shaped like a_b_c appears as a-b-c. A null diagnosisDate would throw here.
        diagnosisDate = diagnosisDate.replaceAll("_", "-");
        // The HtmlGenerator returned by the instance method is discarded here. The file has
        // already been saved by then.
        mFactory.exportHtmlFile(filePath, customerInfo, diagnosisDate, runningType);
    }

    /**
     * Refreshes the template files on disk, loads the page, style and cover templates for the
     * requested layout, then creates a generator sized to the number of pages. It builds the cover
     * page before the body pages and saves the file last. templatePath is the output path handed
     * to HtmlGenerator.
     */
    private HtmlGenerator exportHtmlFile(String templatePath, JSONObject customerInfo, String diagnosisDate, int hairSkinFlag) {

        // copy template asset files to folder
        new File(Define.HTML_FOLDER).mkdirs();
        // The template sources live under the html/ folder of the app's assets. They are copied
        // out each time so that the later reads find them in Define.HTML_FOLDER.
        AssetManager am = mContext.getAssets();
        // All eight templates are copied regardless of layout. The reads further down select only
        // the detail, image list, style and cover files that the chosen layout needs.
        String names[] = {
                "detail_page.txt",
                "detail_page_ANZ.txt",
                "image_list_page.txt",
                "skin_style.txt",
                "skin_cover.txt",
                "hair_style.txt",
                "hair_cover.txt",
                "hair3_cover.txt"};

        InputStream is = null;
        FileOutputStream fos = null;

        // A failing asset open or copy is only logged, and the loop goes on with the next name.
        // The later read of that file then gets whatever is already in the folder from an earlier
        // copy, or nothing.
        for (String name : names) {
            try {
                is = am.open("html/" + name);
                fos = new FileOutputStream(Define.HTML_FOLDER + name);
                Utils.fileCopy(is, fos);
            } catch (IOException e) {
                // Logging here keeps one broken template from stopping the other copies.
                Log.e("COVER", e.toString(), e);
            }
        }

        String detailPageStr, imageListPageStr;
        String pageStyleStr = null;
        String coverStr = null;

        // Picks the detail page variant from the current device's sub-vendor. An exact,
        // case-sensitive match on "Australia" selects the ANZ file, and any other value selects
        // the default detail page.
        if (LitePreference.getCurrentDevice(mContext).getSubVendor().equals("Australia")) {
            detailPageStr = Utils.readFileAsString(Define.HTML_FOLDER + "detail_page_ANZ.txt");
        } else {
            detailPageStr = Utils.readFileAsString(Define.HTML_FOLDER + "detail_page.txt");
        }

        // Shared by all three layouts, unlike the style and cover templates chosen below.
        imageListPageStr = Utils.readFileAsString(Define.HTML_FOLDER + "image_list_page.txt");

        // Both hair layouts use the same hair style sheet and differ only in their cover template.
        // A flag outside 0 to 2 leaves the style and cover strings null.
        switch (hairSkinFlag) {
            // skin
            case 0:
                // open style
                pageStyleStr = Utils.readFileAsString(Define.HTML_FOLDER + "skin_style.txt");
                coverStr = Utils.readFileAsString(Define.HTML_FOLDER + "skin_cover.txt");
                break;
            // hair
            case 1:
                // open style
                pageStyleStr = Utils.readFileAsString(Define.HTML_FOLDER + "hair_style.txt");
                coverStr = Utils.readFileAsString(Define.HTML_FOLDER + "hair_cover.txt");
                break;
            // Second hair layout, paired with buildHair3CoverPage and buildHair3DiagPage further
            // down.
            case 2:
                pageStyleStr = Utils.readFileAsString(Define.HTML_FOLDER + "hair_style.txt");
                coverStr = Utils.readFileAsString(Define.HTML_FOLDER + "hair3_cover.txt");
                break;
        }

        // Sized from the page count of the selected layout. The count is one more than the number
        // of body pages, and the cover page built next is the only other page this method adds.
        HtmlGenerator generator = null;
        switch (hairSkinFlag) {
            case 0:
                int totalskinPageSize = getSkinTotalPageSize();
                // The page total is computed before any page is built, so the count method and the
                // skip rules in the body loop have to agree on which results count as present.
                generator = new HtmlGenerator(templatePath, pageStyleStr, coverStr, detailPageStr, imageListPageStr, totalskinPageSize + 1);
                buildSkinCoverPage(generator, customerInfo, diagnosisDate);
                buildSkinDiagPage(generator, customerInfo);
                break;
            case 1:
                Log.v("CON", "export hair2");
                int totalhair2PageSize = getHair2TotalPageSize();
                generator = new HtmlGenerator(templatePath, pageStyleStr, coverStr, detailPageStr, imageListPageStr, totalhair2PageSize + 1);
                buildHair2CoverPage(generator, customerInfo, diagnosisDate);
                buildHair2DiagPage(generator, customerInfo);
                break;

            case 2:
                int totalhair3PageSize = getHair3TotalPageSize();
                generator = new HtmlGenerator(templatePath, pageStyleStr, coverStr, detailPageStr, imageListPageStr, totalhair3PageSize + 1);
                buildHair3CoverPage(generator, customerInfo, diagnosisDate);
                buildHair3DiagPage(generator, customerInfo);
                break;
        }
        // Written only after the cover and all body pages have been added to the generator.
        generator.saveFile();
        return generator;
    }

    /**
     * Collects every cover label, customer field and summary text into a placeholder map, using
     * either template markers in the <$name$> form or bare keys. It wraps the map in an
     * HtmlSkinCoverInfo together with the customer photo, the result graph image and the raw acne,
     * hemoglobin and sebum U and T values.
     */
    private void buildSkinCoverPage(HtmlGenerator generator, JSONObject customerInfo, String diagnosisDate) {
        HashMap<String, String> coverStrMap = new HashMap<>();

        // The cover heading differs by app mode: SOLUTIONIST mode shows the app name, and any
        // other mode shows the SkinWizard string.
        if (SharedData.getInstance().getAppMode() == SharedData.AppMode.SOLUTIONIST) {
            coverStrMap.put("<$skin-solutionist$>", getString("app_name"));
        } else {
            coverStrMap.put("<$skin-solutionist$>", getString("SkinWizard"));
        }

        coverStrMap.put("<$html-title$>", getString("app_name"));
        coverStrMap.put("<$summary-title$>", getString("Summary"));
        coverStrMap.put("<$name-label$>", getString("Name") + ":");
        coverStrMap.put("<$age-label$>", getString("Age") + ":");
        coverStrMap.put("<$gender-label$>", getString("Gender") + ":");
        coverStrMap.put("<$date-label$>", getString("Date") + ":");

        // Name defaults to Guest when there is no customerInfo or when it has no name field,
        // because JSONObject.getString throws on a missing key and the catch only logs.
        String customerName = "Guest";
        int customerAge;
        String customerGender = "";

        // Only the name comes from customerInfo here. Age and gender below are read from
        // SharedData, not from the JSON.
        if (customerInfo != null) {
            try {
                customerName = customerInfo.getString("name");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        customerAge = SharedData.getInstance().getAgeValue();
        // Only the exact value gender_male gives the male label. Any other or unexpected value,
        // including an empty string, gets the female label.
        if (SharedData.getInstance().getUserGender().equals("gender_male"))
            customerGender = getString("GenderMale");
        else
            customerGender = getString("GenderFemale");

        coverStrMap.put("<$customer-name$>", customerName);
        // Age is passed through Utils.getAgeUnit for the skin cover. Both hair covers print the
        // bare number instead.
        coverStrMap.put("<$customer-age$>", Utils.getAgeUnit(mContext, customerAge));
        coverStrMap.put("<$customer-gender$>", customerGender);
        coverStrMap.put("<$diagnosis-date$>", diagnosisDate);

        // diag html result
        ResultUtil utils = new ResultUtil(mContext);

        // text_trouble
        coverStrMap.put("trouble_text", getString("Trouble"));
        // The Trouble label is stored under both a bare key and a marker key, so the template can
        // reference it either way.
        coverStrMap.put("<$trouble-label$>", getString("Trouble"));
        // The result label is None for a zero acne result, and otherwise the level string from
        // ResultUtil for the acne level computed with the user's skin type.
        coverStrMap.put("<$trouble-result-label$>", getTroubleResultText());
        // Companion description. A zero acne value gives the AcneResultDefault text instead of a
        // level-based one.
        coverStrMap.put("trouble_only_desc", getTroubleSummaryDescriptionResultText());

        // text_hemoglobin
        coverStrMap.put("sensitivity_text", getString("Hemoglobin"));
        coverStrMap.put("<$sensitivity-label$>", getString("Hemoglobin"));
        coverStrMap.put("<$sensitivity-result-label$>", getSensitivityResultText());
        coverStrMap.put("sensitivity_only_desc", getSensitivitySummaryDescriptionResultText());

        // text_moisture
        coverStrMap.put("hydration_text", getString("Hydration"));
        coverStrMap.put("elasticity_text", getString("Elasticity"));
        coverStrMap.put("none", getString("None"));

        // A HashMap keeps only the last value put for a key, so this version with the trailing
        // colon is the one the cover receives for the sensitivity label.
        coverStrMap.put("<$sensitivity-label$>", getString("Hemoglobin") + " : ");
        coverStrMap.put("<$hydration-result-label$>", getHydrationResultText());
        coverStrMap.put("<$elasticity-result-label$>", getElasticityResultText());

        coverStrMap.put("hydration_only_desc", getHydSummaryDescriptionResultText());
        coverStrMap.put("elasticity_only_desc", getElaSummaryDescriptionResultText());

        // text_sebum
        coverStrMap.put("sebum_text", getString("Sebum"));
        coverStrMap.put("<$uzone-label$>", getString("UZone") + " : ");
        coverStrMap.put("<$tzone-label$>", getString("TZone") + " : ");

        // Raw sebum readings for the T zone and U zone. Zero stands for no reading and is shown as
        // the None label below.
        int skinTypeTValue = SharedData.getInstance().getSebumTResultValue();
        int skinTypeUValue = SharedData.getInstance().getSebumUResultValue();

        // A zero U reading prints the None label instead of the digit 0. The T zone check below
        // follows the same rule.
        if (skinTypeUValue != 0) {
            coverStrMap.put("<$uzone-result-value$>", String.valueOf(skinTypeUValue));
        } else {
            coverStrMap.put("<$uzone-result-value$>", getString("None"));
        }

        if (skinTypeTValue != 0) {
            coverStrMap.put("<$tzone-result-value$>", String.valueOf(skinTypeTValue));
        } else {
            coverStrMap.put("<$tzone-result-value$>", getString("None"));
        }

        coverStrMap.put("<$skin-type-label$>", getString("SkinType") + " : ");
        coverStrMap.put("<$skin-type-result-label$>", getSkinTypeText());
        coverStrMap.put("<$sebum-desc$>", getSebumDescriptionResultText());

        // Average sebum used as the reference mark on both the U and T bars. When customerInfo is
        // present it is derived from that JSON's age and skin type, otherwise from SharedData.
        int sebum_avg;

        // avg value
        if (customerInfo != null) {
            try {
                // Both getInt calls must succeed. A missing or non-numeric age or skin_type drops
                // into the catch and sets the average to 0.
                sebum_avg = SkinDefineData.getSebumStandardValue(customerInfo.getInt("age"), customerInfo.getInt("skin_type"));
            } catch (Exception e) {
                // A zero average still goes into the map below, so the bar marker is placed at 0
                // rather than left out.
                sebum_avg = 0;
                e.printStackTrace();
            }
        } else
            sebum_avg = SkinDefineData.getSebumStandardValue(SharedData.getInstance().getAgeValue(), SharedData.getInstance().getSkinTypeValue(mContext));

        // The same average feeds both zone bars, since getSebumStandardValue is given only age and
        // skin type and no zone.
        coverStrMap.put("<$main-usebum-bar-progress-avg-value$>", String.valueOf(sebum_avg));
        coverStrMap.put("<$main-tsebum-bar-progress-avg-value$>", String.valueOf(sebum_avg));

        coverStrMap.put("<$usebum-avg-progress-value$>", getString("Average"));
        coverStrMap.put("<$usebum-diag-progress-value$>", getString("UZone"));

        coverStrMap.put("<$tsebum-avg-progress-value$>", getString("Average"));
        coverStrMap.put("<$tsebum-diag-progress-value$>", getString("TZone"));

        coverStrMap.put("<$graph-legend-good$>", getString("LevelGood"));
        coverStrMap.put("<$graph-legend-care-needed$>", getString("LevelCareNeeded"));
        coverStrMap.put("<$graph-legend-intensive$>", getString("LevelIntensiveCare"));

        // result image
        FileInputStream fis = null;
        // Stays null if the captured result graph file is missing or unreadable. That null is
        // passed on to the cover info unchanged.
        String polygonImage = null;
        try {
            fis = new FileInputStream(Define.RESULT_GRAPH_CAPTURE_FILE);
            // The whole captured graph file is read and converted to Base64 so it can be embedded
            // in the HTML instead of linked.
            polygonImage = HtmlUtil.getImageToBase64(fis);
        } catch (Exception err) {
            Log.e("COVER", err.toString(), err);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ex) {
                    Log.e("COVER", ex.toString(), ex);
                }
            }
        }

        // These raw values travel to the cover info alongside the text map, separately from the
        // strings already placed in it.
        int acneValue = SharedData.getInstance().getAcneResultValue();
        int hemoglobinValue = SharedData.getInstance().getSensitivityResultValue();
        int sebumUValue = SharedData.getInstance().getSebumUResultValue();
        int sebumTValue = SharedData.getInstance().getSebumTResultValue();

        // The customer photo comes from ResultUtil using the same customerInfo, which may be null
        // here.
        HtmlSkinCoverInfo info = new HtmlSkinCoverInfo(coverStrMap, utils.getUserImageBase64(customerInfo), polygonImage,
                acneValue, hemoglobinValue, sebumUValue, sebumTValue);

        // Adds the cover to the generator. The body pages are added after this by
        // buildSkinDiagPage.
        generator.makeSkinCoverPage(info);
    }

    // sebum
    private String getSebumDescriptionResultText() {
        // Chooses a sebum description from the sum and the absolute difference of the T and U
        // readings. A sum in 0 to 30 with a difference up to 50 is dry, a sum in 70 to 200 with a
        // difference up to 50 is oily, and everything else is combination.
        int skinTypeTValue = SharedData.getInstance().getSebumTResultValue();
        int skinTypeUValue = SharedData.getInstance().getSebumUResultValue();

        // Worked example: T 10 and U 15 give sum 25 and difference 5, so the dry description. T 80
        // and U 10 give sum 90 and difference 70, so combination. T 20 and U 25 give sum 45, which
        // falls in neither range, so combination.
        int sum = skinTypeTValue + skinTypeUValue;
        int sub = Math.abs(skinTypeTValue - skinTypeUValue);

        // Only when both readings are zero is the generic summary text used. A single zero reading
        // still goes through the thresholds, so T 20 with U 0 yields the dry description.
        if (sum == 0) {
            return getString("SummarySebumDescription");
        } else {
            // The sum >= 0 test lets any non-negative sum up to 30 through, and sums from 31 to 69
            // or above 200 drop to the final combination branch.
            if (sum <= 30 && sum >= 0) {
                if (sub <= 50) {
                    return getString("SebumDryDescription");
                } else {
                    return getString("SebumCombinationDescription");
                }
            } else if (sum >= 70 && sum <= 200) {
                if (sub <= 50) {
                    return getString("SebumOilyDescription");
                } else {
                    return getString("SebumCombinationDescription");
                }
            } else {
                return getString("SebumCombinationDescription");
            }
        }
    }

    // sebum
    private String getSkinTypeText() {
        // Uses the same sum and difference thresholds as getSebumDescriptionResultText but returns
        // a short type name.
        int skinTypeTValue = SharedData.getInstance().getSebumTResultValue();
        int skinTypeUValue = SharedData.getInstance().getSebumUResultValue();

        // Unlike the description, this returns None as soon as either zone reading is zero. So T
        // 20 with U 0 shows no skin type here while the description says dry.
        if (skinTypeTValue == 0 || skinTypeUValue == 0) {
            return getString("None");
        } else {
            // Reads the values from SharedData again instead of reusing the locals above. The
            // numbers are the same as long as SharedData does not change in between.
            int sum = SharedData.getInstance().getSebumUResultValue() + SharedData.getInstance().getSebumTResultValue();
            int sub = Math.abs(SharedData.getInstance().getSebumTResultValue() - SharedData.getInstance().getSebumUResultValue());

            // Example: U 40 and T 50 give sum 90 and difference 10, which falls in the 70 to 200
            // band with a difference up to 50, so Oily.
            if (sum <= 30 && sum >= 0) {
                if (sub <= 50) {
                    return getString("Dry");
                } else {
                    return getString("Combination");
                }
            } else if (sum >= 70 && sum <= 200) {
                if (sub <= 50) {
                    return getString("Oily");
                } else {
                    return getString("Combination");
                }
            } else {
                return getString("Combination");
            }
        }
    }

    // summary only elasticity (derived from hydration)
    private String getElaSummaryDescriptionResultText() {
        // Elasticity summary text derived from hydration, not from the measured elasticity value
        // that the body page uses.
        int hydrationResult = SharedData.getInstance().getHydrationResultValue();

        // Returns an empty string for zero hydration, whereas the other summary methods return a
        // default description text in that case.
        if (SharedData.getInstance().getHydrationResultValue() == 0) {
            return "";
        }
        SkinDefineData data = new SkinDefineData();
        StringBuilder elasticityDesc = new StringBuilder();

        // Scales hydration by an age factor of (170 - 2 × age) / 100 and then by 0.85. For
        // hydration 50 at age 30: 170 - 60 = 110, so 50 × 1.10 × 0.85 = 46.75. From age 85 the
        // factor is zero or negative.
        double elasticityResult = hydrationResult * ((170 - (SharedData.getInstance().getAgeValue() * 2)) / 100.0) * 0.85;
        // The cast truncates toward zero, so 46.75 becomes 46 before the level lookup.
        int elescticity = (int) elasticityResult;
        // Uses the MODE_ELASTICITY level table together with the user's skin type. The level is
        // expected to fall between 1 and 5.
        int elasticityLevel = data.getSkinLevel("MODE_ELASTICITY", elescticity, SharedData.getInstance().getSkinTypeValue(mContext));
        // Levels 1 and 2 share the first text, level 3 gets the second, and levels 4 and 5 share
        // the third. Any other level leaves the builder empty, so an empty string is returned.
        switch (elasticityLevel) {
            case 1:
            case 2:
                elasticityDesc.append(getString("ElasticityResult1"));
                break;
            case 3:
                elasticityDesc.append(getString("ElasticityResult2"));
                break;
            case 4:
            case 5:
                elasticityDesc.append(getString("ElasticityResult3"));
                break;
        }

        return elasticityDesc.toString();
    }

    // summary only Sensitivity
    private String getSensitivitySummaryDescriptionResultText() {
        // A zero hemoglobin result gives the default text before any level lookup is made.
        int sensitivityResult = SharedData.getInstance().getSensitivityResultValue();
        if (sensitivityResult == 0) {
            return getString("HemoglobinResultDefault");
        }
        SkinDefineData data = new SkinDefineData();
        // Level comes from the sensitivity table for the user's skin type. The same 1-2, 3, 4-5
        // grouping as the other summaries then picks one of three texts.
        int sensitivityLevel = data.getSensitivityLevel(sensitivityResult, SharedData.getInstance().getSkinTypeValue(mContext));

        StringBuilder sensitivityDesc = new StringBuilder();
        // A level outside 1 to 5 matches no case, and the method returns an empty string.
        switch (sensitivityLevel) {
            case 1:
            case 2:
                sensitivityDesc.append(getString("HemoglobinResult1"));
                break;
            case 3:
                sensitivityDesc.append(getString("HemoglobinResult2"));
                break;
            case 4:
            case 5:
                sensitivityDesc.append(getString("HemoglobinResult3"));
                break;
        }
        return sensitivityDesc.toString();
    }

    // summary only Acne
    private String getTroubleSummaryDescriptionResultText() {

        // Zero acne means not measured, so the default acne text is returned instead of a level
        // description.
        int acneResult = SharedData.getInstance().getAcneResultValue();
        if (acneResult == 0) {
            return getString("AcneResultDefault");
        }
        SkinDefineData data = new SkinDefineData();
        // Acne level for the user's skin type. The switch below folds levels 1-2 and 4-5 into
        // single texts.
        int acneLevel = data.getAcneLevel(acneResult, SharedData.getInstance().getSkinTypeValue(mContext));

        StringBuilder acneDesc = new StringBuilder();

        switch (acneLevel) {
            case 1:
            case 2:
                acneDesc.append(getString("AcneResult1"));
                break;
            case 3:
                acneDesc.append(getString("AcneResult2"));
                break;
            case 4:
            case 5:
                acneDesc.append(getString("AcneResult3"));
                break;
        }
        return acneDesc.toString();
    }

    //summary only moisture
    private String getHydSummaryDescriptionResultText() {

        // Hydration summary for the cover. Its zero case returns the general moisture description,
        // not an empty string or None.
        int hydrationResult = SharedData.getInstance().getHydrationResultValue();

        // Checks SharedData again instead of the local. Both hold the same value unless SharedData
        // changes in between.
        if (SharedData.getInstance().getHydrationResultValue() == 0) {
            return getString("SummaryMoistureDescription");
        }
        SkinDefineData data = new SkinDefineData();
        int hydrationLevel = data.getHydrationLevel(hydrationResult, SharedData.getInstance().getSkinTypeValue(mContext));

        StringBuilder hydrationDesc = new StringBuilder();

        // Three texts for five levels. An unmatched level returns an empty string.
        switch (hydrationLevel) {
            case 1:
            case 2:
                hydrationDesc.append(getString("HydrationResult1"));
                break;
            case 3:
                hydrationDesc.append(getString("HydrationResult2"));
                break;
            case 4:
            case 5:
                hydrationDesc.append(getString("HydrationResult3"));
                break;
        }

        return hydrationDesc.toString();
    }

    /**
     * Short elasticity label for the cover. It uses the same hydration-based estimate as
     * getElaSummaryDescriptionResultText, so for example hydration 50 at age 30 is looked up as
     * 46.
     */
    private String getElasticityResultText() {
        int hydrationResult = SharedData.getInstance().getHydrationResultValue();

        //calculate elasticity value
        double elasticityResult = hydrationResult * ((170 - (SharedData.getInstance().getAgeValue() * 2)) / 100.0) * 0.85;

        // The estimate and its truncation happen before the zero check below. With zero hydration
        // the result is simply 0 and is never used.
        SkinDefineData data = new SkinDefineData();
        int elescticity = (int) elasticityResult;
        // Zero hydration short-circuits to None before any level lookup.
        if (hydrationResult == 0)
            return getString("None");

        String tempResultText = null;

        // Same level table and skin type as the summary description, so the label and the
        // description always refer to the same level.
        int elasticityLevel = data.getSkinLevel("MODE_ELASTICITY", elescticity, SharedData.getInstance().getSkinTypeValue(mContext));

        // Levels 1-2 give the low label, 3 the middle label and 4-5 the high label. An unmatched
        // level leaves tempResultText null, and null is returned.
        switch (elasticityLevel) {
            case 1:
            case 2:
                tempResultText = getString("ElasticityLow");
                break;
            case 3:
                tempResultText = getString("ElasticityLevel1");
                break;
            case 4:
            case 5:
                tempResultText = getString("ElasticityHigh");
                break;
        }

        return tempResultText;
    }

    /**
     * Short hydration label for the cover. It returns None for zero, and null for a level outside
     * 1 to 5 through the default branch.
     */
    private String getHydrationResultText() {

        int hydrationResult = SharedData.getInstance().getHydrationResultValue();

        if (hydrationResult == 0) {
            return getString("None");
        }

        SkinDefineData data = new SkinDefineData();
        // Same level lookup as getHydSummaryDescriptionResultText, so the label and its
        // description match.
        int hydrationLevel = data.getHydrationLevel(hydrationResult, SharedData.getInstance().getSkinTypeValue(mContext));

        switch (hydrationLevel) {
            case 1:
            case 2:
                return getString("HydrationDry");
            case 3:
                return getString("HydrationLevel1");
            case 4:
            case 5:
                return getString("HydrationMoist");
            default:
                return null;
        }
    }

    /**
     * Acne label for the cover. None for zero, otherwise the generic level wording from ResultUtil
     * for the computed acne level.
     */
    private String getTroubleResultText() {
        int acneResult = SharedData.getInstance().getAcneResultValue();

        if (acneResult == 0) {
            return getString("None");
        }
        SkinDefineData data = new SkinDefineData();
        int level = data.getAcneLevel(acneResult, SharedData.getInstance().getSkinTypeValue(mContext));


        // A new ResultUtil is created on each call. Only the Context stored in mContext is passed
        // to it.
        ResultUtil util = new ResultUtil(mContext);
        return util.getLevelString(level);
    }

    /**
     * Sensitivity label. It follows the same pattern as getTroubleResultText but uses the
     * sensitivity level table.
     */
    private String getSensitivityResultText() {
        int sensitivityResult = SharedData.getInstance().getSensitivityResultValue();
        if (sensitivityResult == 0) {
            return getString("None");
        }
        SkinDefineData data = new SkinDefineData();
        int sensitivityLevel = data.getSensitivityLevel(sensitivityResult, SharedData.getInstance().getSkinTypeValue(mContext));

        ResultUtil util = new ResultUtil(mContext);
        return util.getLevelString(sensitivityLevel);
    }

    /**
     * Returns the hair loss illustration as Base64 for the cover, or null if an IOException
     * occurs. It opens the image stream twice because the first stream is used up by decoding a
     * Bitmap that only serves to log the image size.
     */
    private String getHairLossImageBase64() {

        String ret = null;

        try {
            // The resource chosen depends on the hair loss result, the user's gender and the hair
            // loss compare index, as decided by getHairLossImageStream.
            InputStream modeImgIS = getHairLossImageStream();

            Bitmap modeImgBitmap = Utils.decodeStream(modeImgIS);

            // Closed right after decoding because its data has been consumed. A fresh stream is
            // needed for the Base64 conversion.
            modeImgIS.close();

            Log.v("LOS", "width : " + modeImgBitmap.getWidth() + ", height : " + modeImgBitmap.getHeight());

            // Reopened from the start so that the Base64 encoder reads the full image.
            modeImgIS = getHairLossImageStream();

            ret = HtmlUtil.getImageToBase64(modeImgIS);

            if (modeImgIS != null) {
                modeImgIS.close();
            }

        } catch (IOException ex) {
            // Only IOException is caught here, so other exceptions from the stream or decode steps
            // propagate to the cover builder.
            Logger.getLogger(HtmlGenerator.class.getName()).log(Level.SEVERE, null, ex);
        }

        return ret;
    }

    /**
     * Picks a drawable for the hair loss cover image. A zero result uses a default image per
     * gender, a female user always gets the general image, and any other user gets an image chosen
     * by the hair loss type saved in the compare index.
     */
    private InputStream getHairLossImageStream() {

        int hairLossResultValue = SharedData.getInstance().getHairLossResultValue();

        InputStream hairLossImgIS = null;

        Log.v("LOS", "resultValue : " + hairLossResultValue + ", SharedData.getInstance().getUserGender().equals(Define.GENDER_FEMALE) : " + SharedData.getInstance().getUserGender().equals("gender_female"));

        // With no result, only the exact value gender_male gets the tm image, and any other gender
        // string gets the general image.
        if (hairLossResultValue == 0) {
            if (SharedData.getInstance().getUserGender().equals("gender_male")) {
                hairLossImgIS = Utils.getStreamFromResource(mContext, R.drawable.hair_loss_tm);
            } else {
                hairLossImgIS = Utils.getStreamFromResource(mContext, R.drawable.hair_loss);
            }
        } else {

            // With a result present the test flips. Only gender_female picks the general image, so
            // any value other than gender_female goes down the type-based male path.
            boolean bFemale = false;
            if (SharedData.getInstance().getUserGender().equals("gender_female")) {
                bFemale = true;
            }

            if (bFemale) {
                hairLossImgIS = Utils.getStreamFromResource(mContext, R.drawable.hair_loss);
            } else {
                // Expected to be a comma-separated string whose first field is an integer. A null
                // value here would throw on split.
                String saveIndex = SharedData.getInstance().getHairLossCompareIndex();

                Log.v("LOS", "saveIndex : " + saveIndex);

                // The first field is taken as an ordinal into HairLossType.values(). For example
                // "1,4" selects values()[1]. A value beyond the enum size throws
                // ArrayIndexOutOfBoundsException.
                int typeIndex = Integer.valueOf(saveIndex.split(",")[0]);
                ResultStringUtil.HairLossType selecType = ResultStringUtil.HairLossType.values()[typeIndex];
                Log.v("LOS", "typeIndex : " + typeIndex + ", selecType : " + selecType);

                // Three types map to their own drawables, and any other type falls through to the
                // tm image at the end.
                if (selecType == ResultStringUtil.HairLossType.COMPLEX_TYPE) {
                    hairLossImgIS = Utils.getStreamFromResource(mContext, R.drawable.hair_loss_tc);
                } else if (selecType == ResultStringUtil.HairLossType.U_TYPE) {
                    hairLossImgIS = Utils.getStreamFromResource(mContext, R.drawable.hair_loss_tu);

                } else if (selecType == ResultStringUtil.HairLossType.O_TYPE) {
                    hairLossImgIS = Utils.getStreamFromResource(mContext, R.drawable.hair_loss_to);

                } else {
                    hairLossImgIS = Utils.getStreamFromResource(mContext, R.drawable.hair_loss_tm);
                }
            }
        }

        return hairLossImgIS;
    }

    /**
     * Builds the placeholder map for the first hair layout's cover: labels, customer fields, hair
     * loss class, type, description and illustration, and hair density text. It wraps the map with
     * the photo, the result graph and raw hair values in an HtmlHairCoverInfo for
     * makeHair2CoverPage.
     */
    private void buildHair2CoverPage(HtmlGenerator generator, JSONObject customerInfo, String diagnosisDate) {
        HashMap<String, String> coverStrMap = new HashMap<>();
        coverStrMap.put("<$hair-solutionist$>", getString("HairSolutionist"));
        coverStrMap.put("<$summary-title$>", getString("Summary"));
        coverStrMap.put("<$name-label$>", getString("Name") + ":");
        coverStrMap.put("<$age-label$>", getString("Age") + ":");
        coverStrMap.put("<$gender-label$>", getString("Gender") + ":");
        coverStrMap.put("<$date-label$>", getString("Date") + ":");

        // The density unit label exists only on this layout. The second hair cover leaves it out.
        coverStrMap.put("<$density-unit$>", getString("DensityUnit"));

        String customerName = "Guest";
        int customerAge;
        String customerGender = "";

        if (customerInfo != null) {
            try {
                customerName = customerInfo.getString("name");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        customerAge = SharedData.getInstance().getAgeValue();

        if (SharedData.getInstance().getUserGender().equals("gender_male"))
            customerGender = getString("GenderMale");
        else
            customerGender = getString("GenderFemale");

        coverStrMap.put("<$customer-name$>", customerName);
        // Age is printed as a bare number here, unlike the skin cover which formats it with
        // Utils.getAgeUnit.
        coverStrMap.put("<$customer-age$>", String.valueOf(customerAge));
        coverStrMap.put("<$customer-gender$>", customerGender);
        coverStrMap.put("<$diagnosis-date$>", diagnosisDate);

        // diag html result
        ResultUtil utils = new ResultUtil(mContext);

        // result page
        coverStrMap.put("hair_loss_class", utils.getHairLossClassTxt());
        coverStrMap.put("none", getString("None"));

        // May be null if the image could not be read, and the null is placed into the map as is.
        String lossImage = getHairLossImageBase64();

        coverStrMap.put("<$hair-loss-type-image$>", lossImage);
        coverStrMap.put("<$hair-loss-label$>", getString("HairLossStatus"));
        coverStrMap.put("<$hair-loss-type$>", utils.getHairLossTypeTxt());
        coverStrMap.put("<$hair-loss-desc$>", utils.getHairLossDescriptionResultText());

        // Hair loss class index printed as a number for the progress marker. It comes from
        // ResultUtil, not from the raw hair loss result value.
        coverStrMap.put("<$hair-loss-progress-value$>", String.valueOf(utils.getHairLossClassIndex()));
        coverStrMap.put("<$hair-loss-pointing-label$>", getString("Customer"));

        // The density figure printed on the cover is the extended value supplied by ResultUtil.
        // The unit label sits under its own key.
        coverStrMap.put("<$density-ext-value$>", utils.getHairDensityExtValue());
        coverStrMap.put("<$density-label$>", getString("HairDensity"));
        coverStrMap.put("<$density-desc$>", utils.getHairDensityDescriptionResultText());
        // Reference density for the customer's age from HairConverter. The age here is the
        // SharedData age, not the one in customerInfo.
        coverStrMap.put("<$density-bar-progress-avg-value$>", String.valueOf(HairConverter.getStandardValue("MODE_HAIR_DENSITY", customerAge)));

        coverStrMap.put("<$density-avg-progress-value$>", getString("Average"));
        coverStrMap.put("<$density-diag-progress-value$>", getString("Customer"));

        coverStrMap.put("<$graph-legend-good$>", getString("LevelGood"));
        coverStrMap.put("<$graph-legend-care-needed$>", getString("LevelCareNeeded"));
        coverStrMap.put("<$graph-legend-intensive$>", getString("LevelIntensiveCare"));

        // result image
        FileInputStream fis = null;
        String polygonImage = null;
        try {
            fis = new FileInputStream(Define.RESULT_GRAPH_CAPTURE_FILE);
            polygonImage = HtmlUtil.getImageToBase64(fis);
        } catch (Exception err) {
            Log.e("COVER", err.toString(), err);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ex) {
                    Log.e("COVER", ex.toString(), ex);
                }
            }
        }

        // The raw hair loss result, density value and extended density value go to the cover info
        // alongside the text map.
        HtmlHairCoverInfo info = new HtmlHairCoverInfo(coverStrMap,
                utils.getUserImageBase64(customerInfo),
                polygonImage,
                SharedData.getInstance().getHairLossResultValue(),
                SharedData.getInstance().getHairDensityValue(),
                SharedData.getInstance().getHairDensityExtResultValue());
        // The cover is added before buildHair2DiagPage appends the body pages.
        generator.makeHair2CoverPage(info);
    }


    /**
     * Cover for the second hair layout. It matches buildHair2CoverPage except that it adds no
     * density text keys, although the density values are still passed in the cover info, and it
     * ends with makeHair3CoverPage.
     */
    private void buildHair3CoverPage(HtmlGenerator generator, JSONObject customerInfo, String diagnosisDate) {
        HashMap<String, String> coverStrMap = new HashMap<>();
        coverStrMap.put("<$hair-solutionist$>", getString("HairSolutionist"));
        coverStrMap.put("<$summary-title$>", getString("Summary"));
        coverStrMap.put("<$name-label$>", getString("Name") + ":");
        coverStrMap.put("<$age-label$>", getString("Age") + ":");
        coverStrMap.put("<$gender-label$>", getString("Gender") + ":");
        coverStrMap.put("<$date-label$>", getString("Date") + ":");

        String customerName = "Guest";
        int customerAge;
        String customerGender = "";

        if (customerInfo != null) {
            try {
                customerName = customerInfo.getString("name");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        customerAge = SharedData.getInstance().getAgeValue();

        if (SharedData.getInstance().getUserGender().equals("gender_male"))
            customerGender = getString("GenderMale");
        else
            customerGender = getString("GenderFemale");

        // Name falls back to Guest as on the other covers, and age is printed as a bare number.
        coverStrMap.put("<$customer-name$>", customerName);
        coverStrMap.put("<$customer-age$>", String.valueOf(customerAge));
        coverStrMap.put("<$customer-gender$>", customerGender);
        coverStrMap.put("<$diagnosis-date$>", diagnosisDate);

        // diag html result
        ResultUtil utils = new ResultUtil(mContext);

        // result page
        coverStrMap.put("hair_loss_class", utils.getHairLossClassTxt());
        coverStrMap.put("none", getString("None"));

        // Same illustration logic as the first hair layout, including a possible null image.
        String lossImage = getHairLossImageBase64();

        coverStrMap.put("<$hair-loss-type-image$>", lossImage);
        coverStrMap.put("<$hair-loss-label$>", getString("HairLossStatus"));
        coverStrMap.put("<$hair-loss-type$>", utils.getHairLossTypeTxt());
        coverStrMap.put("<$hair-loss-desc$>", utils.getHairLossDescriptionResultText());

        coverStrMap.put("<$hair-loss-progress-value$>", String.valueOf(utils.getHairLossClassIndex()));
        coverStrMap.put("<$hair-loss-pointing-label$>", getString("Customer"));

        coverStrMap.put("<$graph-legend-good$>", getString("LevelGood"));
        coverStrMap.put("<$graph-legend-care-needed$>", getString("LevelCareNeeded"));
        coverStrMap.put("<$graph-legend-intensive$>", getString("LevelIntensiveCare"));

        // result image
        FileInputStream fis = null;
        String polygonImage = null;
        try {
            fis = new FileInputStream(Define.RESULT_GRAPH_CAPTURE_FILE);
            polygonImage = HtmlUtil.getImageToBase64(fis);
        } catch (Exception err) {
            Log.e("COVER", err.toString(), err);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ex) {
                    Log.e("COVER", ex.toString(), ex);
                }
            }
        }


        // The density arguments are passed even though this layout's text map carries no density
        // entries.
        HtmlHairCoverInfo info = new HtmlHairCoverInfo(coverStrMap,
                utils.getUserImageBase64(customerInfo),
                polygonImage,
                SharedData.getInstance().getHairLossResultValue(),
                SharedData.getInstance().getHairDensityValue(),
                SharedData.getInstance().getHairDensityExtResultValue());
        // Adds the cover. buildHair3DiagPage then appends the body pages.
        generator.makeHair3CoverPage(info);
    }

    /**
     * Emits one body page per measured skin mode in the fixed order of skinModeArray. Each page
     * gets a placeholder map, the reference average, the raw value or values, a level and lists of
     * original and diagnosis images packed into an HtmlDiagInfo. Modes with a zero result are
     * skipped, matching getSkinTotalPageSize.
     */
    private void buildSkinDiagPage(HtmlGenerator generator, JSONObject customerInfo) {
        // each mode
        String[] skinModeArray = new String[]{
                "MODE_SKIN_HYDRATION",
                "MODE_SKIN_SEBUM",
                "MODE_SKIN_PORE",
                "MODE_SKIN_MELANIN",
                "MODE_SKIN_ELASTICITY",
                "MODE_SKIN_WRINKLE",
                "MODE_SKIN_TROUBLE",
                "MODE_SKIN_HEMOGLOBIN"
        };

        // Translates the array's MODE_SKIN_* names into the names that SkinDefineData and the
        // level descriptions use. Hemoglobin maps to MODE_SENSITIVITY, and the other seven drop
        // the SKIN part.
        HashMap<String, String> modeNameMap = new HashMap<>();
        modeNameMap.put("MODE_SKIN_HYDRATION", "MODE_HYDRATION");
        modeNameMap.put("MODE_SKIN_SEBUM", "MODE_SEBUM");
        modeNameMap.put("MODE_SKIN_PORE", "MODE_PORE");
        modeNameMap.put("MODE_SKIN_MELANIN", "MODE_MELANIN");
        modeNameMap.put("MODE_SKIN_ELASTICITY", "MODE_ELASTICITY");
        modeNameMap.put("MODE_SKIN_WRINKLE", "MODE_WRINKLE");
        modeNameMap.put("MODE_SKIN_TROUBLE", "MODE_TROUBLE");
        modeNameMap.put("MODE_SKIN_HEMOGLOBIN", "MODE_SENSITIVITY");

        // custom result util
        ResultUtil utils = new ResultUtil(mContext);
        // Used only for the generic level lookup in the last branch. Hydration, elasticity and
        // sebum do not use it.
        SkinDefineData define = new SkinDefineData();

        // Page order follows the array order, so rearranging the array rearranges the report.
        for (String skinMode : skinModeArray) {

            HashMap<String, String> bodyStrMap = new HashMap<>();
            // diag title
            String diag_title = null;
            int avgValue = 0;
            int diag_value = 0;
            int diag_value2 = 0;
            int diag_level = 0;
            ArrayList<String> origList = new ArrayList<>();
            ArrayList<String> diagList = new ArrayList<>();

            // Hydration gets a freshly rendered 640 by 480 graph and a single diagnosis image. It
            // has no original photo, and its level stays 0.
            if (skinMode.equals("MODE_SKIN_HYDRATION")) {
                diag_value = SharedData.getInstance().getHydrationResultValue();
                if (diag_value == 0)
                    continue;
                diag_title = getString("Hydration");

                // The graph is saved to the hydration capture file before the diagnosis image for
                // this mode is fetched on the next step.
                HydrationGraphView hydGraphView = new HydrationGraphView(mContext);
                hydGraphView.saveGraph(diag_title, 640, 480, Define.HYDRATION_GRAPH_CAPTURE_FILE);

                diagList.add(utils.getDiagImageBase64("MODE_SKIN_HYDRATION"));

                // The rating text and description come from ResultUtil's hydration helpers instead
                // of the generic level tables used further down.
                bodyStrMap.put("<$diag-rating-level-label$>", utils.getHydrationRatingText());
                bodyStrMap.put("hydration_only_desc", utils.getHydrationResultDescription());
            } else if (skinMode.equals("MODE_SKIN_ELASTICITY")) {
                // The elasticity page uses the measured idle value, not the hydration-based
                // estimate used on the cover.
                diag_value = SharedData.getInstance().getElasticityIdleValue();
                if (diag_value == 0)
                    continue;
                diag_title = getString("Elasticity");

                // Same pattern as hydration: the graph is saved first, then one diagnosis image is
                // added with no original photo.
                ElasticityGraphView elaGraphView = new ElasticityGraphView(mContext);
                elaGraphView.saveGraph(diag_title, 640, 480, Define.ELASTICITY_GRAPH_CAPTURE_FILE);

                diagList.add(utils.getDiagImageBase64("MODE_SKIN_ELASTICITY"));

                bodyStrMap.put("<$diag-rating-level-label$>", utils.getElasticityRatingText());
                bodyStrMap.put("elasticity_only_desc", utils.getElasticityResultDescription());

            } else if (skinMode.equals("MODE_SKIN_SEBUM")) {
                // Sebum carries both zones: U in diag_value and T in diag_value2. The page is
                // skipped if either zone is zero, which matches the both-positive test in
                // getSkinTotalPageSize.
                diag_value = SharedData.getInstance().getSebumUResultValue();
                diag_value2 = SharedData.getInstance().getSebumTResultValue();
                if (diag_value == 0 || diag_value2 == 0)
                    continue;
                diag_title = getString("Sebum");

                // org result
                origList.add(utils.getOrgImageBase64("MODE_SKIN_SEBUM_U"));
                // Images are added U first and then T in both lists, so the template can pair
                // original and diagnosis images by position.
                origList.add(utils.getOrgImageBase64("MODE_SKIN_SEBUM_T"));
                diagList.add(utils.getDiagImageBase64("MODE_SKIN_SEBUM_U"));
                diagList.add(utils.getDiagImageBase64("MODE_SKIN_SEBUM_T"));

                bodyStrMap.put("uzone_text", getString("UZone"));
                bodyStrMap.put("tzone_text", getString("TZone"));

                // The skin type text is prefixed with the SkinType label. The level stays 0 for
                // sebum.
                bodyStrMap.put("<$diag-rating-level-label$>", getString("SkinType") + " : " + utils.getSebumRatingText());
                bodyStrMap.put("<$diag-rating-desc$>", utils.getSebumResultDescription());

                // Two customer labels, one for each zone's bar.
                bodyStrMap.put("bar_progress_diag_label_1", getString("Customer"));
                bodyStrMap.put("bar_progress_diag_label_2", getString("Customer"));
            } else {
                // The remaining modes share one path: pick the title and value, skip on zero, add
                // one original and one diagnosis image, then derive the level from the mapped name
                // and the skin type.
                if (skinMode.equals("MODE_SKIN_PORE")) {
                    diag_title = getString("Pore");
                    diag_value = SharedData.getInstance().getPoreResultValue();
                } else if (skinMode.equals("MODE_SKIN_MELANIN")) {
                    diag_title = getString("Melanin");
                    diag_value = SharedData.getInstance().getMelaninResultValue();
                } else if (skinMode.equals("MODE_SKIN_TROUBLE")) {
                    diag_title = getString("Trouble");
                    diag_value = SharedData.getInstance().getAcneResultValue();
                } else if (skinMode.equals("MODE_SKIN_WRINKLE")) {
                    diag_title = getString("Wrinkle");
                    diag_value = SharedData.getInstance().getWrinkleResultValue();
                } else if (skinMode.equals("MODE_SKIN_HEMOGLOBIN")) {
                    diag_title = getString("Hemoglobin");
                    diag_value = SharedData.getInstance().getSensitivityResultValue();
                }

                Log.e("COVER", "result1:" + diag_value);

                // Zero means the mode was not measured. Skipping keeps the page count in line with
                // getSkinTotalPageSize.
                if (diag_value == 0) {
                    continue;
                }

                origList.add(utils.getOrgImageBase64(skinMode));
                diagList.add(utils.getDiagImageBase64(skinMode));

                // Level from SkinDefineData using the mapped name, so MODE_SKIN_HEMOGLOBIN is
                // looked up as MODE_SENSITIVITY.
                diag_level = define.getSkinLevel(modeNameMap.get(skinMode), diag_value, SharedData.getInstance().getSkinTypeValue(mContext));
                String levelString = utils.getLevelString(diag_level);

                Log.v("AK", "result1 : " + diag_value + ", level : " + diag_level + ", levelString : " + levelString);

                bodyStrMap.put("<$diag-rating-level-label$>", levelString);
                // Passing -1 for the last two arguments asks for a description by level alone. The
                // hair pore and scalp pages instead pass -1 as the level with a type and subtype.
                bodyStrMap.put("<$diag-rating-desc$>", utils.getLevelDescriptionString(modeNameMap.get(skinMode), diag_level, -1, -1));
                bodyStrMap.put("bar_progress_diag_label_1", getString("Customer"));
            }

            // Title set for every mode that was not skipped. Each branch above assigns diag_title
            // before reaching here.
            bodyStrMap.put("<$diag-title$>", diag_title);

            int ageValue = SharedData.getInstance().getAgeValue();
            bodyStrMap.put("bar_progress_avg_label", getString("Average"));

            // Hydration and elasticity build their result title from fixed labels. The other modes
            // reuse the already resolved diag_title.
            if (skinMode.equals("MODE_SKIN_HYDRATION")) {
                bodyStrMap.put("<$rating-title$>", getString("Hydration") + " " + getString("Results"));
            } else if (skinMode.equals("MODE_SKIN_ELASTICITY")) {
                bodyStrMap.put("<$rating-title$>", getString("Elasticity") + " " + getString("Results"));
            } else {
                bodyStrMap.put("<$rating-title$>", diag_title + " " + getString("Results"));

            }

            bodyStrMap.put("taken_image_text", getString("TakenImage"));

            // Graph-based modes label their diagnosis image as a graph. All other modes use the
            // generic diagnosis image label.
            if (skinMode.equals("MODE_SKIN_HYDRATION"))
                bodyStrMap.put("diagnosis_image_text", getString("Hydration") + " " + getString("Graph"));
            else if (skinMode.equals("MODE_SKIN_ELASTICITY"))
                bodyStrMap.put("diagnosis_image_text", getString("Elasticity") + " " + getString("Graph"));
            else
                bodyStrMap.put("diagnosis_image_text", getString("DiagnosisImage"));

            bodyStrMap.put("compare_image_text", getString("CompareImage"));

            // Age- and skin-type-based reference value from the mapped mode name. It is computed
            // for every page, sebum included.
            avgValue = SkinDefineData.getStandardValue(modeNameMap.get(skinMode), SharedData.getInstance().getAgeValue(), SharedData.getInstance().getSkinTypeValue(mContext));

            // diag_value2 is non-zero only for sebum, and diag_level stays 0 for hydration,
            // elasticity and sebum.
            HtmlDiagInfo info = new HtmlDiagInfo(skinMode, bodyStrMap, avgValue, diag_value, diag_value2, diag_level, origList, diagList);
            generator.makeSkinBodyPage(info);
        }
    }

    /**
     * Body pages for the first hair layout over seven modes in fixed order. Each mode is skipped
     * on a zero result and otherwise builds its images, level and description before the shared
     * labels are added.
     */
    private void buildHair2DiagPage(HtmlGenerator generator, JSONObject customerInfo) {
        // each mode
        String[] hairModeArray = new String[]{
                "MODE_HAIR_LOSS",
                "MODE_HAIR_SCALP_STATUS",
                "MODE_HAIR_DENSITY",
                "MODE_HAIR_KERATIN_OF_SCALP",
                "MODE_HAIR_EXPOSURE_OF_SCALP",
                "MODE_HAIR_THICKNESS",
                "MODE_HAIR_PORE_STATUS"
        };

        // Every name maps to itself. The map keeps the lookups in the same shape as the skin and
        // second hair loops, where some names differ.
        HashMap<String, String> modeNameMap = new HashMap<>();
        modeNameMap.put("MODE_HAIR_LOSS", "MODE_HAIR_LOSS");
        modeNameMap.put("MODE_HAIR_SCALP_STATUS", "MODE_HAIR_SCALP_STATUS");
        modeNameMap.put("MODE_HAIR_DENSITY", "MODE_HAIR_DENSITY");
        modeNameMap.put("MODE_HAIR_KERATIN_OF_SCALP", "MODE_HAIR_KERATIN_OF_SCALP");
        modeNameMap.put("MODE_HAIR_EXPOSURE_OF_SCALP", "MODE_HAIR_EXPOSURE_OF_SCALP");
        modeNameMap.put("MODE_HAIR_THICKNESS", "MODE_HAIR_THICKNESS");
        modeNameMap.put("MODE_HAIR_PORE_STATUS", "MODE_HAIR_PORE_STATUS");

        // custom result util
        ResultUtil utils = new ResultUtil(mContext);

        // Order of the array is the order of pages in the report.
        for (String hairMode : hairModeArray) {

            Log.v("CON", "mode : " + hairMode);
            HashMap<String, String> bodyStrMap = new HashMap<>();
            // diag title
            String diag_title = null;
            int avgValue;
            int diag_value = 0;
            int diag_value2 = 0;
            int diag_level = 0;
            ArrayList<String> origList = new ArrayList<>();
            ArrayList<String> diagList = new ArrayList<>();

            // Reference value from HairConverter for the mode and the SharedData age. Hair loss
            // replaces it with a fixed 3 further down.
            avgValue = HairConverter.getStandardValue(modeNameMap.get(hairMode), SharedData.getInstance().getAgeValue());

            if (hairMode.equals("MODE_HAIR_LOSS")) {
                // Read through the generic getResultValue, whereas the page count uses
                // getHairLossResultValue.
                diag_value = SharedData.getInstance().getResultValue("MODE_HAIR_LOSS");

                if (diag_value == 0)
                    continue;

                diag_title = getString("HairLossStatus");
                // org result
                origList.add(utils.getOrgImageBase64("MODE_HAIR_LOSS_FRONT"));
                // Front images come before temporal ones in both lists. The front and temporal
                // labels added later follow that order.
                origList.add(utils.getOrgImageBase64("MODE_HAIR_LOSS_TEMPORAL"));
                diagList.add(utils.getDiagImageBase64("MODE_HAIR_LOSS_FRONT"));
                diagList.add(utils.getDiagImageBase64("MODE_HAIR_LOSS_TEMPORAL"));

                HairConverter converter = new HairConverter();
                converter.setMode("MODE_HAIR_LOSS");
                // Only the last three decimal digits of the result feed the class lookup; for
                // example 2003 becomes 3. One is subtracted from the looked-up score before it is
                // passed to getLevelHairLoss.
                int score = HairConverter.getHairLossClassRevertScore(diag_value % 1000) - 1;
                diag_level = converter.getLevelHairLoss(score);

                Log.v("HL", "result : " + diag_value + ", level : " + diag_level);

                bodyStrMap.put("<$diag-rating-desc$>", utils.getHairLossDescriptionResultText());
                bodyStrMap.put("<$diag-ext-value$>", utils.getHairLossTypeTxt());
                bodyStrMap.put("<$hair-loss-progress-value$>", String.valueOf(utils.getHairLossClassIndex()));

                // Fixed average for the hair loss page, replacing the standard value computed
                // before the branch.
                avgValue = 3;
            } else if (hairMode.equals("MODE_HAIR_SCALP_STATUS")) {
                // Scalp status level comes from the score, but its description comes from the
                // compare index type and subtype, with -1 passed as the level.
                diag_value = SharedData.getInstance().getScalpStatus();

                if (diag_value == 0)
                    continue;

                diag_title = getString("ScalpStatus");
                // org result
                origList.add(utils.getOrgImageBase64(hairMode));
                diagList.add(utils.getDiagImageBase64(hairMode));

                diag_level = HairConverter.getLevelFromScore(diag_value);

                String compareIndex = SharedData.getInstance().getScalpStatusCompareIndex();
                // The compare index must hold at least two comma-separated integers, for example
                // "2,1" for type 2 and subtype 1. A null or shorter value throws, and a
                // non-numeric field makes Integer.valueOf throw.
                String type = compareIndex.split(",")[0];
                String subtype = compareIndex.split(",")[1];

                String desc = utils.getLevelDescriptionString(modeNameMap.get(hairMode), -1, Integer.valueOf(type), Integer.valueOf(subtype));

                bodyStrMap.put("<$diag-rating-desc$>", desc);
            } else if (hairMode.equals("MODE_HAIR_DENSITY")) {
                diag_value = SharedData.getInstance().getHairDensityValue();

                if (diag_value == 0)
                    continue;

                diag_title = getString("HairDensity");
                // org result
                origList.add(utils.getOrgImageBase64(hairMode));
                diagList.add(utils.getDiagImageBase64(hairMode));

                // Density level comes from the score, and the description is looked up by that
                // level with no type or subtype.
                diag_level = HairConverter.getLevelFromScore(diag_value);

                String desc = utils.getLevelDescriptionString(modeNameMap.get(hairMode), diag_level, -1, -1);

                bodyStrMap.put("<$diag-rating-desc$>", desc);

                // The extended density value is printed with the density unit label after a space.
                String extResult = SharedData.getInstance().getHairDensityExtResultValue() + " " + getString("DensityUnit");
                bodyStrMap.put("<$diag-ext-value$>", extResult);


            } else if (hairMode.equals("MODE_HAIR_KERATIN_OF_SCALP")) {
                diag_value = SharedData.getInstance().getKeratinOfScalpResultValue();

                Log.v("CON", "result : " + diag_value);

                if (diag_value == 0)
                    continue;

                diag_title = getString("KeratinOfScalp");
                // org result
                origList.add(utils.getOrgImageBase64(hairMode));
                // A non-null keratin compare index switches the diagnosis slot to the compare
                // image. Otherwise the plain diagnosis image is used.
                String compareIndex = SharedData.getInstance().getKeratinOfScalpComapreIndex();

                Log.v("CON", "compareIndex : " + compareIndex);

                if (compareIndex != null)
                    diagList.add(utils.getCompareImageBase64(hairMode));
                else
                    diagList.add(utils.getDiagImageBase64(hairMode));


                diag_level = HairConverter.getLevelFromScore(diag_value);

                String desc = utils.getLevelDescriptionString(modeNameMap.get(hairMode), diag_level, -1, -1);

                bodyStrMap.put("<$diag-rating-desc$>", desc);
            } else if (hairMode.equals("MODE_HAIR_EXPOSURE_OF_SCALP")) {
                diag_value = SharedData.getInstance().getExposureOfScalpResultValue();

                if (diag_value == 0)
                    continue;

                diag_title = getString("ExposureOfScalp");

                // org result
                origList.add(utils.getOrgImageBase64(hairMode));

                // Same rule as keratin: a saved compare index means the compare image replaces the
                // diagnosis image.
                boolean isCompare = SharedData.getInstance().getExposureOfScalpCompareIndex() != null;
                if (isCompare)
                    diagList.add(utils.getCompareImageBase64(hairMode));
                else
                    diagList.add(utils.getDiagImageBase64(hairMode));


                diag_level = HairConverter.getLevelFromScore(diag_value);

                String desc = utils.getLevelDescriptionString(modeNameMap.get(hairMode), diag_level, -1, -1);

                bodyStrMap.put("<$diag-rating-desc$>", desc);
            } else if (hairMode.equals("MODE_HAIR_THICKNESS")) {
                diag_value = SharedData.getInstance().getHairThicknessResultValue();

                if (diag_value == 0)
                    continue;

                diag_title = getString("HairThickness");
                // org result
                origList.add(utils.getOrgImageBase64(hairMode));
                diagList.add(utils.getDiagImageBase64(hairMode));

                diag_level = HairConverter.getLevelFromScore(diag_value);

                String desc = utils.getLevelDescriptionString(modeNameMap.get(hairMode), diag_level, -1, -1);
                bodyStrMap.put("<$diag-rating-desc$>", desc);
                // The thickness figure is formatted to three decimals, for example 0.0734 becomes
                // 0.073, and followed by a fixed unit character. String.format uses the default
                // locale, so the decimal separator follows the device settings.
                bodyStrMap.put("<$diag-ext-value$>", String.format("%.3f", SharedData.getInstance().getHairThicknessExtResultValue()) + " " + "\u339c");
            } else if (hairMode.equals("MODE_HAIR_PORE_STATUS")) {
                diag_value = SharedData.getInstance().getHairPoreStatusResultValue();

                if (diag_value == 0)
                    continue;

                diag_title = getString("HairPoreStatus");

                // org result
                origList.add(utils.getOrgImageBase64(hairMode));
                diagList.add(utils.getDiagImageBase64(hairMode));

                diag_level = HairConverter.getLevelFromScore(diag_value);

                // Pore description uses the type and subtype from this compare index, in the same
                // "type,subtype" form and with the same failure cases as the scalp status index.
                String compareIndex = SharedData.getInstance().getHairPoreCompareIndex();

                String type = compareIndex.split(",")[0];
                String subtype = compareIndex.split(",")[1];

                String desc = utils.getLevelDescriptionString(modeNameMap.get(hairMode), -1, Integer.valueOf(type), Integer.valueOf(subtype));

                bodyStrMap.put("<$diag-rating-desc$>", desc);
            }

            // Reached only by modes that were not skipped, and each of those branches sets
            // diag_title.
            bodyStrMap.put("<$diag-title$>", diag_title);

            int ageValue = SharedData.getInstance().getAgeValue();

            bodyStrMap.put("bar_progress_avg_label", getString("Average"));
            bodyStrMap.put("bar_progress_diag_label_1", getString("Customer"));

            bodyStrMap.put("<$rating-title$>", diag_title + " " + getString("Results"));

            // Level wording for every page, including scalp and pore, whose level comes from
            // getLevelFromScore even though their description is type-based.
            String lavel = utils.getLevelString(diag_level);

            Log.v("AK", "lavel  : " + lavel + ", level : " + diag_level + ", result : " + diag_value);

            bodyStrMap.put("<$diag-rating-level-label$>", lavel);

            // All image caption labels are added to every page, front and temporal included,
            // whichever images the mode actually has.
            bodyStrMap.put("taken_image_text", getString("TakenImage"));
            bodyStrMap.put("diagnosis_image_text", getString("DiagnosisImage"));
            bodyStrMap.put("front_image_text", getString("FrontImage"));
            bodyStrMap.put("temporal_image_text", getString("TemporalImage"));
            bodyStrMap.put("front_diag_image_text", getString("FrontDiagImage"));
            bodyStrMap.put("temporal_diag_image_text", getString("TemporalDiagImage"));
            bodyStrMap.put("compare_image_text", getString("CompareImage"));

            // diag_value2 stays 0 on every hair page. It is passed only to keep the same
            // HtmlDiagInfo shape as the skin pages.
            HtmlDiagInfo info = new HtmlDiagInfo(hairMode, bodyStrMap, avgValue, diag_value, diag_value2, diag_level, origList, diagList);
            generator.makeHairBodyPage(info);
        }
    }

    /**
     * Body pages for the second hair layout over four modes: hair loss, pore status, thickness and
     * cuticle. It follows the same per-mode steps as buildHair2DiagPage.
     */
    private void buildHair3DiagPage(HtmlGenerator generator, JSONObject customerInfo) {
        // each mode
        String[] hairModeArray = new String[]{
                "MODE_HAIR_LOSS",
                "MODE_HAIR_PORE_STATUS",
                "MODE_HAIR_THICKNESS",
                // 모표피
                "MODE_HAIR_CUTICLE_STATUS"
        };

        HashMap<String, String> modeNameMap = new HashMap<>();
        modeNameMap.put("MODE_HAIR_LOSS", "MODE_HAIR_LOSS");
        modeNameMap.put("MODE_HAIR_PORE_STATUS", "MODE_HAIR_PORE_STATUS");
        modeNameMap.put("MODE_HAIR_THICKNESS", "MODE_HAIR_THICKNESS");
        // The cuticle entry is the only one whose mapped name differs. MODE_HAIR_CUTICLE is used
        // for the standard value and the description lookups.
        modeNameMap.put("MODE_HAIR_CUTICLE_STATUS", "MODE_HAIR_CUTICLE");

        // custom result util
        ResultUtil utils = new ResultUtil(mContext);

        for (String hairMode : hairModeArray) {

            Log.v("CUTI", "mode : " + hairMode);
            HashMap<String, String> bodyStrMap = new HashMap<>();
            // diag title
            String diag_title = null;
            int avgValue;
            int diag_value = 0;
            int diag_value2 = 0;
            int diag_level = 0;
            ArrayList<String> origList = new ArrayList<>();
            ArrayList<String> diagList = new ArrayList<>();

            // Computed before the branch for every mode. For hair loss it is replaced by the fixed
            // 3 below.
            avgValue = HairConverter.getStandardValue(modeNameMap.get(hairMode), SharedData.getInstance().getAgeValue());

            if (hairMode.equals("MODE_HAIR_LOSS")) {
                diag_value = SharedData.getInstance().getResultValue("MODE_HAIR_LOSS");

                if (diag_value == 0)
                    continue;

                diag_title = getString("HairLossStatus");
                // org result
                origList.add(utils.getOrgImageBase64("MODE_HAIR_LOSS_FRONT"));
                origList.add(utils.getOrgImageBase64("MODE_HAIR_LOSS_TEMPORAL"));
                diagList.add(utils.getDiagImageBase64("MODE_HAIR_LOSS_FRONT"));
                diagList.add(utils.getDiagImageBase64("MODE_HAIR_LOSS_TEMPORAL"));

                HairConverter converter = new HairConverter();
                converter.setMode("MODE_HAIR_LOSS");
                int score = HairConverter.getHairLossClassRevertScore(diag_value % 1000) - 1;
                diag_level = converter.getLevelHairLoss(score);

                Log.v("HL", "result : " + diag_value + ", level : " + diag_level);

                bodyStrMap.put("<$diag-rating-desc$>", utils.getHairLossDescriptionResultText());
                bodyStrMap.put("<$diag-ext-value$>", utils.getHairLossTypeTxt());
                bodyStrMap.put("<$hair-loss-progress-value$>", String.valueOf(utils.getHairLossClassIndex()));

                // Same fixed hair loss average as the first hair layout.
                avgValue = 3;
            } else if (hairMode.equals("MODE_HAIR_THICKNESS")) {
                diag_value = SharedData.getInstance().getHairThicknessResultValue();

                if (diag_value == 0)
                    continue;

                diag_title = getString("HairThickness");
                // org result
                origList.add(utils.getOrgImageBase64(hairMode));
                diagList.add(utils.getDiagImageBase64(hairMode));

                diag_level = HairConverter.getLevelFromScore(diag_value);

                String desc = utils.getLevelDescriptionString(modeNameMap.get(hairMode), diag_level, -1, -1);
                bodyStrMap.put("<$diag-rating-desc$>", desc);
                bodyStrMap.put("<$diag-ext-value$>", String.format("%.3f", SharedData.getInstance().getHairThicknessExtResultValue()) + " " + "\u339c");
            } else if (hairMode.equals("MODE_HAIR_PORE_STATUS")) {
                diag_value = SharedData.getInstance().getHairPoreStatusResultValue();

                if (diag_value == 0)
                    continue;

                diag_title = getString("HairPoreStatus");

                // org result
                origList.add(utils.getOrgImageBase64(hairMode));
                diagList.add(utils.getDiagImageBase64(hairMode));

                diag_level = HairConverter.getLevelFromScore(diag_value);

                String compareIndex = SharedData.getInstance().getHairPoreCompareIndex();

                String type = compareIndex.split(",")[0];
                String subtype = compareIndex.split(",")[1];

                String desc = utils.getLevelDescriptionString(modeNameMap.get(hairMode), -1, Integer.valueOf(type), Integer.valueOf(subtype));

                bodyStrMap.put("<$diag-rating-desc$>", desc);
            } else if (hairMode.equals("MODE_HAIR_CUTICLE_STATUS")) {
                diag_value = SharedData.getInstance().getCuticleStatusResultValue();

                if (diag_value == 0)
                    continue;

                diag_title = getString("CuticleStatus");

                // org result
                origList.add(utils.getOrgImageBase64(hairMode));
                diagList.add(utils.getDiagImageBase64(hairMode));

                // Cuticle level comes from the score. Like pore status, its description is keyed
                // by the compare index type and subtype with -1 as the level.
                diag_level = HairConverter.getLevelFromScore(diag_value);

                // Must contain at least two comma-separated integers, or the split and parse below
                // throw.
                String compareIndex = SharedData.getInstance().getCuticleStatusCompareIndex();

                String type = compareIndex.split(",")[0];
                String subtype = compareIndex.split(",")[1];

                // The type and subtype are parsed from the compare index fields, for example "3,0"
                // gives type 3 and subtype 0.
                String desc = utils.getLevelDescriptionString(modeNameMap.get(hairMode), -1, Integer.valueOf(type), Integer.valueOf(subtype));

                bodyStrMap.put("<$diag-rating-desc$>", desc);
            }

            bodyStrMap.put("<$diag-title$>", diag_title);

            int ageValue = SharedData.getInstance().getAgeValue();

            bodyStrMap.put("bar_progress_avg_label", getString("Average"));
            bodyStrMap.put("bar_progress_diag_label_1", getString("Customer"));

            bodyStrMap.put("<$rating-title$>", diag_title + " " + getString("Results"));

            // Level wording is added directly from diag_level for each page that was not skipped.
            bodyStrMap.put("<$diag-rating-level-label$>", utils.getLevelString(diag_level));

            bodyStrMap.put("taken_image_text", getString("TakenImage"));
            bodyStrMap.put("diagnosis_image_text", getString("DiagnosisImage"));
            bodyStrMap.put("front_image_text", getString("FrontImage"));
            bodyStrMap.put("temporal_image_text", getString("TemporalImage"));
            bodyStrMap.put("front_diag_image_text", getString("FrontDiagImage"));
            bodyStrMap.put("temporal_diag_image_text", getString("TemporalDiagImage"));
            bodyStrMap.put("compare_image_text", getString("CompareImage"));

            // Added in array order, after the cover built by buildHair3CoverPage.
            HtmlDiagInfo info = new HtmlDiagInfo(hairMode, bodyStrMap, avgValue, diag_value, diag_value2, diag_level, origList, diagList);
            generator.makeHairBodyPage(info);
        }
    }

    /**
     * Counts the skin results that are greater than zero, giving one page each. The generator is
     * sized from this count plus one.
     */
    private int getSkinTotalPageSize() {
        int totalPageSize = 0;

        if (SharedData.getInstance().getHydrationResultValue() > 0)
            totalPageSize++;
        // Sebum counts as one page only when both zones are positive, matching the body loop,
        // which skips the page if either zone is zero.
        if (SharedData.getInstance().getSebumUResultValue() > 0 && SharedData.getInstance().getSebumTResultValue() > 0)
            totalPageSize++;
        if (SharedData.getInstance().getPoreResultValue() > 0)
            totalPageSize++;
        if (SharedData.getInstance().getMelaninResultValue() > 0)
            totalPageSize++;
        if (SharedData.getInstance().getElasticityIdleValue() > 0)
            totalPageSize++;
        if (SharedData.getInstance().getWrinkleResultValue() > 0)
            totalPageSize++;
        if (SharedData.getInstance().getAcneResultValue() > 0)
            totalPageSize++;
        if (SharedData.getInstance().getSensitivityResultValue() > 0)
            totalPageSize++;

        return totalPageSize;
    }

    /**
     * Counts the seven hair results that are greater than zero, one page each. The same seven
     * modes appear in buildHair2DiagPage.
     */
    private int getHair2TotalPageSize() {
        int totalPageSize = 0;
        if (SharedData.getInstance().getHairLossResultValue() > 0)
            totalPageSize++;
        if (SharedData.getInstance().getScalpStatus() > 0)
            totalPageSize++;
        if (SharedData.getInstance().getHairDensityValue() > 0)
            totalPageSize++;
        if (SharedData.getInstance().getKeratinOfScalpResultValue() > 0)
            totalPageSize++;
        if (SharedData.getInstance().getExposureOfScalpResultValue() > 0)
            totalPageSize++;
        if (SharedData.getInstance().getHairThicknessResultValue() > 0)
            totalPageSize++;
        if (SharedData.getInstance().getHairPoreStatusResultValue() > 0)
            totalPageSize++;

        return totalPageSize;
    }

    /**
     * Counts eight hair results that are greater than zero. It is the same set as
     * getHair2TotalPageSize plus the cuticle result.
     */
    private int getHair3TotalPageSize() {
        int totalPageSize = 0;
        if (SharedData.getInstance().getHairLossResultValue() > 0)
            totalPageSize++;
        if (SharedData.getInstance().getScalpStatus() > 0)
            totalPageSize++;
        if (SharedData.getInstance().getHairDensityValue() > 0)
            totalPageSize++;
        if (SharedData.getInstance().getKeratinOfScalpResultValue() > 0)
            totalPageSize++;
        if (SharedData.getInstance().getExposureOfScalpResultValue() > 0)
            totalPageSize++;
        if (SharedData.getInstance().getHairThicknessResultValue() > 0)
            totalPageSize++;
        if (SharedData.getInstance().getHairPoreStatusResultValue() > 0)
            totalPageSize++;
        // The cuticle result adds one page when positive, matching the cuticle mode in the second
        // hair layout's body loop.
        if (SharedData.getInstance().getCuticleStatusResultValue() > 0)
            totalPageSize++;

        return totalPageSize;
    }
}
