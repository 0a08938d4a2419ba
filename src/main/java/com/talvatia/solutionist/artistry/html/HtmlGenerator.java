/*
 * Assembles a multi-page HTML hair or skin diagnosis report from string templates that hold
 * <$...$> placeholders. Each cover or detail call fills its template from the info object's string
 * map and writes the page to its own temporary body file beside the report. CSS values and rules
 * are substituted into one in-memory style string that all pages share. saveFile then writes that
 * style string, appends every body file in creation order, deletes each one and closes the
 * document. Cover methods edit coverStr in place, and page numbers count the files already
 * written, so a cover made first is page 1 and the detail pages follow.
 */
package com.talvatia.solutionist.artistry.html;

import android.os.Environment;

import com.talvatia.solutionist.artistry.utils.Log;
import com.talvatia.solutionist.artistry.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class HtmlGenerator {
	private static final String TAG = HtmlGenerator.class.getSimpleName();
	
	/**
	 * Prefixed to each base64 image string to form a data URI, so every image is embedded in the
	 * page's img src.
	 */
	private static final String INLINE_IMAGE_PREFIX = "data:image/jpg;base64,";
	/**
	 * Style template kept in memory for the whole run. Detail and cover methods substitute CSS
	 * values into it, and some re-append their placeholder so later pages can add rules. saveFile
	 * writes it once, ahead of all pages.
	 */
	private String styleStr = null;
	/**
	 * Cover template edited in place by the cover methods, so its placeholders can be filled only
	 * once; a second cover call finds them already replaced.
	 */
	private String coverStr = null;
	/**
	 * Detail page template, assigned only in the constructor; each body-page call works on its own
	 * copy, so every page starts from the unfilled template.
	 */
	private String detailPageStr = null;
	@SuppressWarnings("unused")
	private String imageListPageStr = null;
	
	/**
	 * Final report path; saveFile overwrites it with the style and then appends the pages.
	 */
	private String saveFilePath = null;
	/**
	 * Directory part of saveFilePath, where the temporary body files are created.
	 */
	private String saveFileDirectory = null;
	/**
	 * Absolute paths of the temporary page files in creation order. saveFile concatenates them in
	 * this order, and the list size gives both the next file's number and the next page number.
	 */
	private ArrayList<String> bodyFileList = new ArrayList<String>();
	
	/**
	 * Denominator of the "n / total" page label; it is used nowhere else.
	 */
	private int totalPageSize;
	
	/**
	 * Mode identifiers compared with HtmlDiagInfo.getModeName() to pick a page layout. The values
	 * also become HTML ids and CSS selectors such as #MODE_HAIR_LOSS, so the generated rule and
	 * the element it targets share the same string.
	 */
	public class ModeName {
		public static final String HAIR_PORE_STATUS = "MODE_HAIR_PORE_STATUS"; 
		public static final String HAIR_CUTICLE_STATUS = "MODE_HAIR_CUTICLE_STATUS"; 
		public static final String HAIR_THICKNESS = "MODE_HAIR_THICKNESS"; 
		public static final String HAIR_KERATIN_OF_SCALP = "MODE_HAIR_KERATIN_OF_SCALP"; 
		public static final String HAIR_EXPOSURE_OF_SCALP = "MODE_HAIR_EXPOSURE_OF_SCALP"; 
		public static final String HAIR_LOSS_FRONT = "MODE_HAIR_LOSS_FRONT"; 
		public static final String HAIR_LOSS_TEMPORAL = "MODE_HAIR_LOSS_TEMPORAL"; 
		public static final String HAIR_LOSS = "MODE_HAIR_LOSS"; 
		public static final String HAIR_SCALP_STATUS = "MODE_HAIR_SCALP_STATUS"; 
		public static final String HAIR_DENSITY = "MODE_HAIR_DENSITY"; 

		public static final String SKIN_SEBUM_U = "MODE_SKIN_SEBUM_U";
		public static final String SKIN_SEBUM_T = "MODE_SKIN_SEBUM_T";
		public static final String SKIN_SEBUM = "MODE_SKIN_SEBUM";
		public static final String SKIN_HYDRATION = "MODE_SKIN_HYDRATION";
		/**
		 * The value string, not the constant name, is what appears in ids and selectors for this
		 * mode.
		 */
		public static final String SKIN_ACNE = "MODE_SKIN_TROUBLE";
		public static final String SKIN_WRINKLE = "MODE_SKIN_WRINKLE";
		public static final String SKIN_ELASTICITY = "MODE_SKIN_ELASTICITY";
		public static final String SKIN_MELANIN = "MODE_SKIN_MELANIN";
		public static final String SKIN_HEMOGLOBIN = "MODE_SKIN_HEMOGLOBIN";
		public static final String SKIN_PORE="MODE_SKIN_PORE";
	}
	
	public HtmlGenerator(String saveFilePath, String styleString, String coverString, String bodyString, 
            String imageListString, int totalPageSize) {
		this.saveFilePath = saveFilePath;
		
		// For /sdcard/report/out.html the directory becomes /sdcard/report. A path with no
		// separator makes lastIndexOf return -1, and substring then throws
		// StringIndexOutOfBoundsException.
		int lastSeperatorIndex = saveFilePath.lastIndexOf(File.separator);
		this.saveFileDirectory = saveFilePath.substring(0, lastSeperatorIndex);
		
		styleStr = styleString;
		coverStr = coverString;
		detailPageStr = bodyString;
		imageListPageStr = imageListString;
		
		this.totalPageSize = totalPageSize;
	}
	
	/**
	 * Creates an empty temporary file bodyN.txt, where N is the number of files already listed, so
	 * the first is body0.txt and the next body1.txt. It registers the file's absolute path and
	 * returns it for the caller to write. A failure to create the file is only printed; the path
	 * is still registered and returned.
	 */
	private String createBodyFile() {
		int pageSize = bodyFileList.size();
		File bodyFile = new File(this.saveFileDirectory + File.separator + "body" + pageSize + ".txt");
		try {
			// createNewFile returns false without an error when the file already exists, for
			// example one left over from an earlier run; that path is then reused.
			bodyFile.createNewFile();
		} catch (IOException e) {
		    e.printStackTrace();
		}

		bodyFileList.add(bodyFile.getAbsolutePath());
		Log.e(TAG,"bodyFile:"+bodyFile.getAbsolutePath());
		return bodyFile.getAbsolutePath();
	}
	
	/**
	 * Fills a copy of the detail template for one hair diagnosis: title, page label, an image
	 * block chosen by mode, the bar graph, the star rating and the result text. It then writes the
	 * page to a new body file. Modes not listed below, such as HAIR_LOSS_FRONT or
	 * HAIR_LOSS_TEMPORAL, get no image block and therefore no file and no page number.
	 */
	public void makeHairBodyPage(HtmlDiagInfo info) {
		String modeName = info.getModeName();
		String copyDetailPageStr = detailPageStr;
		
		HashMap<String, String> strMap = info.getStrMap();
		// A missing title entry makes strMap.get return null, and String.replace throws
		// NullPointerException on a null replacement. Every map lookup passed straight to replace
		// in this class fails the same way.
		copyDetailPageStr = copyDetailPageStr.replace("<$diag-title$>", strMap.get("<$diag-title$>"));
		// The page number is the count of files already written plus one. With a cover and one
		// detail page already written and totalPageSize 5, this page reads "3 / 5".
		copyDetailPageStr = copyDetailPageStr.replace("<$page-number$>", String.format("%d / %d", bodyFileList.size() + 1, totalPageSize));
		
		String imagePart = null;
		// These single-capture modes show original image 0 beside diagnosis image 0. Each list
		// needs at least one entry, or get(0) throws IndexOutOfBoundsException.
		if (modeName.equals(ModeName.HAIR_SCALP_STATUS)) {
			imagePart = getTwoImageTemplate(strMap, info.getOrgImageList().get(0), info.getDiagImageList().get(0));
		} else if (modeName.equals(ModeName.HAIR_DENSITY)) {
            imagePart = getTwoImageTemplate(strMap, info.getOrgImageList().get(0), info.getDiagImageList().get(0));
        } else if (modeName.equals(ModeName.HAIR_THICKNESS)) {
            imagePart = getTwoImageTemplate(strMap, info.getOrgImageList().get(0), info.getDiagImageList().get(0));
        } else if (modeName.equals(ModeName.HAIR_PORE_STATUS)) {
            imagePart = getTwoImageTemplate(strMap, info.getOrgImageList().get(0), info.getDiagImageList().get(0));
        } else if (modeName.equals(ModeName.HAIR_KERATIN_OF_SCALP)
                || modeName.equals(ModeName.HAIR_EXPOSURE_OF_SCALP)) {
            // Keratin and exposure pages add a third comparison image when the diagnosis list
            // holds two or more entries. With one entry they fall back to the two-image layout.
            if (info.getDiagImageList().size() > 1) {
            	imagePart = getThreeImageTemplate(strMap, info.getOrgImageList().get(0), info.getDiagImageList().get(0), 
            			info.getDiagImageList().get(1));
            } else {
            	Log.v("HT", "info.getOrgImageList().get(0) : " + info.getOrgImageList().get(0));
            	imagePart = getTwoImageTemplate(strMap, info.getOrgImageList().get(0), info.getDiagImageList().get(0));
            }
        } else if (modeName.equals(ModeName.HAIR_LOSS)) {
            // Hair loss needs two originals and two diagnosis images, front and temporal, at
            // indexes 0 and 1.
            imagePart = getFourImageTemplate(modeName, strMap, info.getOrgImageList().get(0), info.getOrgImageList().get(1), 
                    info.getDiagImageList().get(0), info.getDiagImageList().get(1));
        } else if (modeName.equals(ModeName.HAIR_CUTICLE_STATUS)) {
            imagePart = getTwoImageTemplate(strMap, info.getOrgImageList().get(0), info.getDiagImageList().get(0));
        }
		
		// The bar graph and stars also push CSS rules into styleStr, so they run only for a
		// recognised mode, and only together with the file write.
		if (imagePart != null) {
			copyDetailPageStr = copyDetailPageStr.replace("<$diag-images$>", imagePart);
			copyDetailPageStr = drawDetailPageBarProgressLayer(info, copyDetailPageStr);
			copyDetailPageStr = drawStar(info, copyDetailPageStr);
			copyDetailPageStr = drawDetailPageResultText(info, copyDetailPageStr);
			
			// The body file is created only now, so the page label computed above from
			// bodyFileList.size() matches this file's position.
			String bodyFilePath = createBodyFile();
			Utils.writeFileString(bodyFilePath, copyDetailPageStr, false);
		}
	}
	
	/**
	 * Skin counterpart of makeHairBodyPage. Hydration and elasticity get one diagnosis image with
	 * no stars or bar. Sebum gets four images and the two-zone bar without stars. Pore, melanin,
	 * hemoglobin, acne and wrinkle get two images, a bar and stars. SKIN_SEBUM_U and SKIN_SEBUM_T
	 * are not handled, so like any unlisted mode they write no page.
	 */
	public void makeSkinBodyPage(HtmlDiagInfo info) {
		String modeName = info.getModeName();
		String copyDetailPageStr = detailPageStr;
		
		HashMap<String, String> strMap = info.getStrMap();
		copyDetailPageStr = copyDetailPageStr.replace("<$diag-title$>", strMap.get("<$diag-title$>"));
		copyDetailPageStr = copyDetailPageStr.replace("<$page-number$>", String.format("%d / %d", bodyFileList.size() + 1, totalPageSize));
		
		String imagePart = null;
		if (modeName.equals(ModeName.SKIN_HYDRATION)) {
			imagePart = getOneImageTemplate(strMap, info.getDiagImageList().get(0));
			// The star markup is removed by exact text match, so this only takes effect while the
			// detail template contains that span with this exact spacing and quoting.
			copyDetailPageStr = copyDetailPageStr.replace("<span class=\"star-off\"><span class=\"star-on\" ></span></span>", "");
			// The bar placeholder is blanked instead of calling drawDetailPageBarProgressLayer, so
			// this page adds no bar rule to styleStr.
			copyDetailPageStr = copyDetailPageStr.replace("<$bar-progress$>", "");
		} else if (modeName.equals(ModeName.SKIN_ELASTICITY)) {
            imagePart = getOneImageTemplate(strMap, info.getDiagImageList().get(0));
            copyDetailPageStr = copyDetailPageStr.replace("<span class=\"star-off\"><span class=\"star-on\" ></span></span>", "");
            copyDetailPageStr = copyDetailPageStr.replace("<$bar-progress$>", "");
        } else if (modeName.equals(ModeName.SKIN_SEBUM)) {
            imagePart = getFourImageTemplate(modeName, strMap, info.getOrgImageList().get(0), info.getOrgImageList().get(1), 
                    info.getDiagImageList().get(0), info.getDiagImageList().get(1));
            copyDetailPageStr = copyDetailPageStr.replace("<span class=\"star-off\"><span class=\"star-on\" ></span></span>", "");
            // Sebum uses its own two-zone bar layer instead of the generic one, and drawStar is
            // skipped because the stars were removed just above.
            copyDetailPageStr = drawDetailPageSebumBarProgressLayer(info, copyDetailPageStr);
        }else if (modeName.equals(ModeName.SKIN_PORE) 
        		|| modeName.equals(ModeName.SKIN_MELANIN) 
        		|| modeName.equals(ModeName.SKIN_HEMOGLOBIN) 
        		|| modeName.equals(ModeName.SKIN_ACNE) 
        		|| modeName.equals(ModeName.SKIN_WRINKLE) ) {
			imagePart = getTwoImageTemplate(strMap, info.getOrgImageList().get(0), info.getDiagImageList().get(0));
			copyDetailPageStr = drawDetailPageBarProgressLayer(info, copyDetailPageStr);
			copyDetailPageStr = drawStar(info, copyDetailPageStr);
		}
		// The pages without stars (hydration, elasticity, sebum) drop the rating id with them.
		copyDetailPageStr = copyDetailPageStr.replace("<$diag-rating-id$>", "");
		
		// As in the hair variant, an unrecognised mode still has its title, page label and rating
		// id filled in the local copy, but nothing is written and no page number is used.
		if (imagePart != null) {
			copyDetailPageStr = copyDetailPageStr.replace("<$diag-images$>", imagePart);
			Log.e(TAG,"modeName:"+modeName);
			copyDetailPageStr = drawDetailPageResultText(info, copyDetailPageStr);
			
			String bodyFilePath = createBodyFile();
			Utils.writeFileString(bodyFilePath, copyDetailPageStr, false);
		}
	}

	/**
	 * Maps a hair-loss class index to a bar width in percent by splitting the bar into seven equal
	 * steps and truncating to two decimals. Index 0 gives 100/7 = 14.28, and index 3 gives 400/7 =
	 * 57.14. Index 6 and every value outside 0 to 5, negatives included, fall through to "100".
	 */
	private String getHairLossProgressValue(int classIndex) {
		String value = "";
		if (classIndex == 0) {
			value = "14.28";
		} else if (classIndex == 1) {
			value = "28.57";
		} else if (classIndex == 2) {
			value = "42.85";
		} else if (classIndex == 3) {
			value = "57.14";
		} else if (classIndex == 4) {
			value = "71.42";
		} else if (classIndex == 5) {
			value = "85.71";
		} else {
			value = "100";
		}
		return value;
	}
	
	/**
	 * Builds the width rules for one bar graph and the HTML that labels it. The rules go into
	 * styleStr under a selector made from the mode name; an average of 40 for pore gives
	 * "#MODE_SKIN_PORE .bar-graph2-top {width:40%;}". The markup replaces <$bar-progress$> in the
	 * page. Hair modes draw only the diagnosis bar; skin modes draw an average bar on top and a
	 * diagnosis bar below.
	 */
	private String drawDetailPageBarProgressLayer(HtmlDiagInfo info, String detailPageString) {
	    HashMap<String, String> skinStrMap = info.getStrMap();
	    
	    StringBuilder progressDiagStyleStr = new StringBuilder();
        progressDiagStyleStr.append("#");
        progressDiagStyleStr.append(info.getModeName());
        // For hair loss the average is a class index, not a percent, so it goes through
        // getHairLossProgressValue; an average of 3 yields width 57.14%.
        if (info.getModeName().equals(ModeName.HAIR_LOSS)) {
            progressDiagStyleStr.append(" .bar-graph3-top {width:");
            progressDiagStyleStr.append(getHairLossProgressValue(info.getAvgValue()));
        } else {
            progressDiagStyleStr.append(" .bar-graph2-top {width:");
            progressDiagStyleStr.append(info.getAvgValue());
        }
        progressDiagStyleStr.append("%;}");
        
        progressDiagStyleStr.append("#");
        progressDiagStyleStr.append(info.getModeName());
        if (info.getModeName().equals(ModeName.HAIR_LOSS)) {
            progressDiagStyleStr.append(" .bar-graph3-bottom {width:");
            Log.e(TAG,"hair loss progress value:"+skinStrMap.get("<$hair-loss-progress-value$>"));
            // The hair-loss diagnosis width comes from the string map, not from getDiagValue1. A
            // map value of "2" gives 42.85%. Integer.valueOf throws NumberFormatException when the
            // entry is missing or is not a whole number.
            int classIndex = Integer.valueOf(skinStrMap.get("<$hair-loss-progress-value$>"));
            progressDiagStyleStr.append(getHairLossProgressValue(classIndex));
                    
        } else {
            progressDiagStyleStr.append(" .bar-graph2-bottom {width:");
            progressDiagStyleStr.append(info.getDiagValue1());
        }
        progressDiagStyleStr.append("%;}");
        progressDiagStyleStr.append("\n");
        // The placeholder is re-appended after the new rules so each later page can add its own;
        // checkNotReplaceStyleId removes the last copy before saving.
        progressDiagStyleStr.append("<$bar-progress-style$>");
        styleStr = styleStr.replace("<$bar-progress-style$>", progressDiagStyleStr.toString());
        
        // Three layouts are possible. Hair loss uses the bar-graph3 classes with only a bottom
        // bar. The other hair modes use the bar-graph2 classes with only a bottom bar, and every
        // other mode gets both bars. The number of %s slots, three or five, must match the format
        // call further down.
        String rbFormat;
        if (info.getModeName().equals(ModeName.HAIR_LOSS)) {
        	rbFormat = "<div class=\"bar-graph3-bg\" id=\"%s\">\n\t\t\t<span class=\"bar-graph3-bottom\"><div class=\"%s\">%s</div></span>\n\t\t</div>";
        } else if (info.getModeName().equals(ModeName.HAIR_SCALP_STATUS)
                || info.getModeName().equals(ModeName.HAIR_DENSITY)
                || info.getModeName().equals(ModeName.HAIR_KERATIN_OF_SCALP)
                || info.getModeName().equals(ModeName.HAIR_EXPOSURE_OF_SCALP)
                || info.getModeName().equals(ModeName.HAIR_THICKNESS)
                || info.getModeName().equals(ModeName.HAIR_PORE_STATUS)
                || info.getModeName().equals(ModeName.HAIR_CUTICLE_STATUS)) {
	        rbFormat = "<div class=\"bar-graph2-bg\" id=\"%s\">\n\t\t\t" +
	                "<span class=\"bar-graph2-bottom\"><div class=\"%s\">%s</div></span>\n\t\t" +
	                "</div>";
        } else {
        	rbFormat = "<div class=\"bar-graph2-bg\" id=\"%s\">\n\t\t\t" +
	                "<span class=\"bar-graph2-top\"><div class=\"%s\">%s</div></span>\n\t\t\t" +
	                "<span class=\"bar-graph2-bottom\"><div class=\"%s\">%s</div></span>\n\t\t" +
	                "</div>";
        }
        
        // Picks the side for the average label: above the midpoint it gets label-top-left,
        // otherwise label-top-right. For hair loss the midpoint is class index 3 instead of 50, so
        // class 4 picks label-top-left.
        String aClassName;
        if (info.getModeName().equals(ModeName.HAIR_LOSS)) {
        	if (info.getAvgValue() > 3){
        		aClassName	= "label-top-left";	
        	} else {
        		aClassName	= "label-top-right";	
        	}		
        } else {
        	if (info.getAvgValue() > 50) {
        		aClassName = "label-top-left";	
        	} else {
        		aClassName = "label-top-right";	
        	}
        }

        String dClassName;
        // The diagnosis label side compares getDiagValue1 with 50 for every mode, hair loss
        // included; a value of exactly 50 goes to the right.
        if (info.getDiagValue1() > 50) {
        	dClassName = "label-bottom-left";
        } else {
        	dClassName = "label-bottom-right";
        }
        
        // The arrow follows the text for a left-placed label and precedes it for a right-placed
        // one, matching the side chosen above.
        String avgLabelValue;
        if (info.getAvgValue() > 50) {
        	// &#8600; and &#8601; are down arrows that point from the label above the bar toward
        	// its end. &#8599; and &#8598; below point up from the label under it.
        	avgLabelValue = skinStrMap.get("bar_progress_avg_label") + " &#8600;";
        } else {
        	avgLabelValue = "&#8601; " + skinStrMap.get("bar_progress_avg_label");
        }
        
        String diagLabelValue;
        if (info.getDiagValue1() > 50) {
        	diagLabelValue = skinStrMap.get("bar_progress_diag_label_1") + " &#8599;";
        } else {
        	diagLabelValue = "&#8598; " + skinStrMap.get("bar_progress_diag_label_1");
        }
        
        // Hair layouts take the id, the diagnosis class and the diagnosis label. Skin layouts also
        // take the average class and label for the top bar.
        if (info.getModeName().equals(ModeName.HAIR_LOSS)
        		|| info.getModeName().equals(ModeName.HAIR_SCALP_STATUS)
                || info.getModeName().equals(ModeName.HAIR_DENSITY)
                || info.getModeName().equals(ModeName.HAIR_KERATIN_OF_SCALP)
                || info.getModeName().equals(ModeName.HAIR_EXPOSURE_OF_SCALP)
                || info.getModeName().equals(ModeName.HAIR_THICKNESS)
                || info.getModeName().equals(ModeName.HAIR_PORE_STATUS)
                || info.getModeName().equals(ModeName.HAIR_CUTICLE_STATUS)){
        	detailPageString = detailPageString.replace("<$bar-progress$>", String.format(rbFormat, info.getModeName(), dClassName, diagLabelValue));
        } else {
        	detailPageString = detailPageString.replace("<$bar-progress$>", String.format(rbFormat, info.getModeName(), aClassName, avgLabelValue, 
        			dClassName, diagLabelValue));
        }
        
        return detailPageString;
	}
	
	/**
	 * Sebum detail bar: two graphs, U-zone with id usebum and T-zone with id tsebum, each with an
	 * average bar on top and a diagnosis bar below. Both use getAvgValue as their average. The
	 * diagnosis widths come from getDiagValue1 for U and getDiagValue2 for T.
	 */
	private String drawDetailPageSebumBarProgressLayer(HtmlDiagInfo info, String detailPageString) {
        HashMap<String, String> skinStrMap = info.getStrMap();
        
        // These placeholders are substituted without being re-appended, so only the first sebum
        // page in a report sets the widths; any still present at save time become 0 in
        // checkNotReplaceStyleId.
        styleStr = styleStr.replace("<$usebum-bar-progress-avg-value$>", String.valueOf(info.getAvgValue()));
        styleStr = styleStr.replace("<$tsebum-bar-progress-avg-value$>", String.valueOf(info.getAvgValue()));
        styleStr = styleStr.replace("<$usebum-bar-progress-diag-value$>", String.valueOf(info.getDiagValue1()));
        styleStr = styleStr.replace("<$tsebum-bar-progress-diag-value$>", String.valueOf(info.getDiagValue2()));
        
        // Eight %s slots, in order: average class and label, then U diagnosis class and label,
        // then the same two pairs for T. The format call passes the average pair twice to fill
        // both graphs.
        String rbFormat = "<div class=\"bar-graph3-bg\" id=\"usebum\">\n\t\t\t<span class=\"bar-graph3-top\"><div class=\"%s\">%s</div></span>\n\t\t\t"
         + "<span class=\"bar-graph3-bottom\"><div class=\"%s\">%s</div></span>\n\t\t"
         + "</div>\n"
         + "        <div class=\"bar-graph3-bg\" id=\"tsebum\">\n\t\t\t<span class=\"bar-graph3-top\"><div class=\"%s\">%s</div></span>\n\t\t\t"
         + "<span class=\"bar-graph3-bottom\"><div class=\"%s\">%s</div></span>\n\t\t"
         + "</div>\n        <div style=\"clear:left;\"></div>";

       // Same midpoint rule as the other bar layer: above 50 the label goes left, 50 or below goes
       // right. A U value of 80 with a T value of 30 puts the U diagnosis label left and the T one
       // right.
       String aClassName;
       if (info.getAvgValue() > 50) {
           aClassName = "label-top-left";
       } else aClassName = "label-top-right";

       String diagClassNameU;
       if (info.getDiagValue1() > 50) {
           diagClassNameU = "label-bottom-left";
       } else {
           diagClassNameU = "label-bottom-right";
       }
       
       String diagClassNameT;
       if (info.getDiagValue2() > 50) {
           diagClassNameT = "label-bottom-left";
       } else {
           diagClassNameT = "label-bottom-right";
       }

       String avgLabelValue;
       if (info.getAvgValue() > 50) avgLabelValue = skinStrMap.get("bar_progress_avg_label") + " &#8600;";
       else avgLabelValue = "&#8601; " + skinStrMap.get("bar_progress_avg_label");
       
       String diagLabelValueU;
       if (info.getDiagValue1() > 50) diagLabelValueU = skinStrMap.get("bar_progress_diag_label_1") + " &#8599;";
       else diagLabelValueU = "&#8598; " + skinStrMap.get("bar_progress_diag_label_1");
       
       String diagLabelValueT;
       if (info.getDiagValue2() > 50) diagLabelValueT = skinStrMap.get("bar_progress_diag_label_2") + " &#8599;";
       else diagLabelValueT = "&#8598; " + skinStrMap.get("bar_progress_diag_label_2");
       
       detailPageString = detailPageString.replace("<$bar-progress$>", String.format(rbFormat, aClassName, avgLabelValue, 
    		   diagClassNameU, diagLabelValueU, aClassName, avgLabelValue, diagClassNameT, diagLabelValueT));
       return detailPageString;
	}
	
    /**
     * Sets the filled width of the star bar and gives the page's rating element its id. Level
     * times 20 gives the percent, so level 3 yields 60% and level 5 a full 100%. A level above 5
     * gives more than 100, since nothing caps it.
     */
    private String drawStar(HtmlDiagInfo info, String tempFileStr) {
        String id = info.getModeName() + "_RATING";
        int rating = info.getLevel() * 20;
        
        StringBuilder ratingStyleStrBuilder = new StringBuilder();
        ratingStyleStrBuilder.append("#");
        ratingStyleStrBuilder.append(id);
        ratingStyleStrBuilder.append(" .star-on {width:");
        ratingStyleStrBuilder.append(rating);
        ratingStyleStrBuilder.append("%;}\n");
        // Re-appending the placeholder lets each rated page add its own #..._RATING rule;
        // checkNotReplaceStyleId clears the final copy.
        ratingStyleStrBuilder.append("<$diag-rating-style$>");
        styleStr = styleStr.replace("<$diag-rating-style$>", ratingStyleStrBuilder.toString());
        
        // The id written here equals the selector built above, for example MODE_SKIN_PORE_RATING,
        // which ties the width rule to this page's stars.
        tempFileStr = tempFileStr.replace("<$diag-rating-id$>", info.getModeName() + "_RATING");
        
        return tempFileStr;
    }
    
	/**
	 * Fills the rating title, level label, description and optional extra value. Hydration and
	 * elasticity take their description from their own keys; other modes take it from
	 * <$diag-rating-desc$>.
	 */
	private String drawDetailPageResultText(HtmlDiagInfo info, String detailPageString) {
		HashMap<String, String> skinStrMap = info.getStrMap();
		detailPageString = detailPageString.replace("<$rating-title$>", skinStrMap.get("<$rating-title$>"));
		Log.v("AK", "strMap : " + skinStrMap);
		Log.v("AK", "HtmlReplaceId.DIAG_RATING_LEVEL_LABEL ; " + "<$diag-rating-level-label$>");
		Log.v("AK", "strMap.get(HtmlReplaceId.DIAG_RATING_LEVEL_LABEL) : " + skinStrMap.get("<$diag-rating-level-label$>"));
		detailPageString = detailPageString.replace("<$diag-rating-level-label$>", skinStrMap.get("<$diag-rating-level-label$>"));
		
		String modeName = info.getModeName();
		if (modeName.equals(ModeName.SKIN_HYDRATION)) {
			String strFormat = skinStrMap.get("hydration_only_desc");
			detailPageString = detailPageString.replace("<$diag-rating-desc$>", strFormat);
		} else if (modeName.equals(ModeName.SKIN_ELASTICITY)) {
		    String strFormat = skinStrMap.get("elasticity_only_desc");
		    detailPageString = detailPageString.replace("<$diag-rating-desc$>", strFormat);
		} else {
		    detailPageString = detailPageString.replace("<$diag-rating-desc$>", skinStrMap.get("<$diag-rating-desc$>"));
		}
		
		// The extra value is the one entry allowed to be absent. A missing entry blanks the
		// placeholder, and a present one is wrapped in a result-text div.
		if (skinStrMap.get("<$diag-ext-value$>") == null) {
			detailPageString = detailPageString.replace("<$diag-ext-value$>", "");
		} else {
			String strFormat = "<div class=\"result-text\">%s</div>";
			detailPageString = detailPageString.replace("<$diag-ext-value$>", String.format(strFormat, skinStrMap.get("<$diag-ext-value$>")));
		}
		
		return detailPageString;
	}
	
	/**
	 * Single 640x480 image captioned with diagnosis_image_text. String.format prints a missing
	 * caption as [null] instead of failing.
	 */
	private String getOneImageTemplate(HashMap<String, String> strMap, String img) {
		String outStr = null;

		String template = "<div class=\"image-view1\"> \n<img src=\"%s\" width=\"640\" height=\"480\"><br/>[%s]\n<hr class=\"seperater-t\">\n</div>";
		outStr = String.format(template, INLINE_IMAGE_PREFIX + img, strMap.get("diagnosis_image_text"));
		return outStr;
	}
	
    /**
     * Two images side by side, the taken one first and then the diagnosis one, each over its
     * bracketed caption from the map.
     */
    private String getTwoImageTemplate(HashMap<String, String> strMap, String img1, String img2) {
		String outStr = null;
		String template = "<div class=\"image-view2\">  \n     \t <ul>\n            <li id=\"taken-image\"><img src=\"%s\"><br/>[%s]</li>\n            " +
				"<li id=\"diagnosis-image\"><img src=\"%s\" ><br/>[%s]</li>\n        </ul>\n        <hr class=\"seperater-t\">\n\t</div>";
		outStr = String.format(template, INLINE_IMAGE_PREFIX + img1, strMap.get("taken_image_text"),
										 INLINE_IMAGE_PREFIX + img2, strMap.get("diagnosis_image_text"));
		return outStr;
	}
    /**
     * Adds a third cell, captioned from compare_image_text, after the taken and diagnosis images.
     */
    private String getThreeImageTemplate(HashMap<String, String> strMap, String img1, String img2, String img3) {
    	String outStr = null;
		String template = "<div class=\"image-view3\">\n    <ul>\n        " +
				"<li id=\"taken-image\"><img src=\"%s\"><br/>[%s]</li>\n        " +
				"<li id=\"diagnosis-image\"><img src=\"%s\" ><br/>[%s]</li>\n        " +
				"<li id=\"compare-image\"><img src=\"%s\" ><br/>[%s]</li>\n    </ul>\n    <hr class=\"seperater-t\">\n</div>";
		outStr = String.format(template, INLINE_IMAGE_PREFIX + img1, strMap.get("taken_image_text"),
				INLINE_IMAGE_PREFIX + img2, strMap.get("diagnosis_image_text"),
				INLINE_IMAGE_PREFIX + img3, strMap.get("compare_image_text"));
		return outStr;
	}
    
    /**
     * Builds two consecutive two-image rows: originals first, then diagnosis images. Hair loss
     * captions them front and temporal and gives the diagnosis row a thin grey border. The other
     * caller, sebum, gets plain rows captioned by image kind and zone.
     */
    private String getFourImageTemplate(String modeName, HashMap<String, String> strMap, String imgOrg1, String imgOrg2,
            String imgDiag1, String imgDiag2) {
    	
        String outStr = null;
        String templateForTwoImg = "<div class=\"image-view2\">  \n     \t <ul>\n            " +
                "<li id=\"taken-image\"><img src=\"%s\"><br/>[%s]</li>\n            " +
                "<li id=\"diagnosis-image\"><img src=\"%s\" ><br/>[%s]</li>\n        " +
                "</ul>\n        <hr class=\"seperater-t\">\n\t" +
                "</div>";
        
        String templateForTwoImgWithBorder = "<div class=\"image-view2\">  \n     \t <ul>\n            " +
                "<li id=\"taken-image\"><img style=\"border: 1px solid #cccccc\" src=\"%s\"><br/>[%s]</li>\n            " +
                "<li id=\"diagnosis-image\"><img style=\"border: 1px solid #cccccc\" src=\"%s\" ><br/>[%s]</li>\n        " +
                "</ul>\n        <hr class=\"seperater-t\">\n\t" +
                "</div>";
        
		if(modeName.equals(ModeName.HAIR_LOSS)){
			outStr  = String.format(templateForTwoImg, INLINE_IMAGE_PREFIX + imgOrg1, strMap.get("front_image_text"),
					INLINE_IMAGE_PREFIX + imgOrg2, strMap.get("temporal_image_text"));
			
			outStr += String.format(templateForTwoImgWithBorder, INLINE_IMAGE_PREFIX + imgDiag1, strMap.get("front_diag_image_text"),
					INLINE_IMAGE_PREFIX + imgDiag2, strMap.get("temporal_diag_image_text"));
		} else {
			// Captions are joined with " / ". With taken_image_text "Taken" and uzone_text
			// "U-zone", the first caption reads "[Taken / U-zone]"; a missing key shows as "null".
			outStr  = String.format(templateForTwoImg, INLINE_IMAGE_PREFIX + imgOrg1, strMap.get("taken_image_text") + " / " + strMap.get("uzone_text"),
					INLINE_IMAGE_PREFIX + imgOrg2, strMap.get("taken_image_text") + " / " + strMap.get("tzone_text"));
			
			outStr += String.format(templateForTwoImg, INLINE_IMAGE_PREFIX + imgDiag1, strMap.get("diagnosis_image_text") + " / " + strMap.get("uzone_text"),
					INLINE_IMAGE_PREFIX + imgDiag2, strMap.get("diagnosis_image_text") + " / " + strMap.get("tzone_text"));
					
		}
		return outStr;
	}
	
	//HairCover Page
	public void makeHair2CoverPage(HtmlHairCoverInfo coverInfo) {
		// Fills the hair cover and writes it as the next body file. The steps are the header
		// labels, the customer fields, the hair-loss type image in the style, then the hair-loss,
		// density and graph sections. Because coverStr itself is edited, this and the other cover
		// methods can fill it only once per generator.
		HashMap<String, String> strMap = coverInfo.getStrMap();
		
		coverStr = coverStr.replace("<$hair-solutionist$>", strMap.get("<$hair-solutionist$>"));
		coverStr = coverStr.replace("<$summary-title$>", strMap.get("<$summary-title$>"));
		coverStr = coverStr.replace("<$profile-image$>", INLINE_IMAGE_PREFIX + coverInfo.getProfileImageBase64());

		coverStr = coverStr.replace("<$name-label$>", strMap.get("<$name-label$>"));
		coverStr = coverStr.replace("<$age-label$>", strMap.get("<$age-label$>"));
		coverStr = coverStr.replace("<$gender-label$>", strMap.get("<$gender-label$>"));
		coverStr = coverStr.replace("<$date-label$>", strMap.get("<$date-label$>"));
		
		coverStr = coverStr.replace("<$customer-name$>", strMap.get("<$customer-name$>"));
        coverStr = coverStr.replace("<$customer-age$>", strMap.get("<$customer-age$>"));
        coverStr = coverStr.replace("<$customer-gender$>", strMap.get("<$customer-gender$>"));
        coverStr = coverStr.replace("<$diagnosis-date$>", strMap.get("<$diagnosis-date$>"));
        
        // This entry is substituted into styleStr, not coverStr.
        styleStr = styleStr.replace("<$hair-loss-type-image$>", strMap.get("<$hair-loss-type-image$>"));
        drawHairLossLayer(coverInfo, strMap);
        
        drawHairDensityLayer(coverInfo, strMap);
        
      // graph
        drawHairPolygonGraphLayer(coverInfo, strMap);
        
      // save cover page
        String bodyFilePath = createBodyFile();
        // The cover becomes a body file like any detail page. If it is made first, saveFile
        // appends it first and the detail pages number from 2.
        Utils.writeFileString(bodyFilePath, coverStr, false); 
	}
	
    /**
     * Same as makeHair2CoverPage without the density section, so density placeholders in the cover
     * are left as they are.
     */
    public void makeHair3CoverPage(HtmlHairCoverInfo coverInfo) {
        HashMap<String, String> strMap = coverInfo.getStrMap();
        
        coverStr = coverStr.replace("<$hair-solutionist$>", strMap.get("<$hair-solutionist$>"));
        coverStr = coverStr.replace("<$summary-title$>", strMap.get("<$summary-title$>"));
        coverStr = coverStr.replace("<$profile-image$>", INLINE_IMAGE_PREFIX + coverInfo.getProfileImageBase64());

        coverStr = coverStr.replace("<$name-label$>", strMap.get("<$name-label$>"));
        coverStr = coverStr.replace("<$age-label$>", strMap.get("<$age-label$>"));
        coverStr = coverStr.replace("<$gender-label$>", strMap.get("<$gender-label$>"));
        coverStr = coverStr.replace("<$date-label$>", strMap.get("<$date-label$>"));
        
        coverStr = coverStr.replace("<$customer-name$>", strMap.get("<$customer-name$>"));
        coverStr = coverStr.replace("<$customer-age$>", strMap.get("<$customer-age$>"));
        coverStr = coverStr.replace("<$customer-gender$>", strMap.get("<$customer-gender$>"));
        coverStr = coverStr.replace("<$diagnosis-date$>", strMap.get("<$diagnosis-date$>"));

        styleStr = styleStr.replace("<$hair-loss-type-image$>", strMap.get("<$hair-loss-type-image$>"));
        drawHairLossLayer(coverInfo, strMap);

        // graph
        drawHairPolygonGraphLayer(coverInfo, strMap);

        // save cover page
        String bodyFilePath = createBodyFile();
        Utils.writeFileString(bodyFilePath, coverStr, false);
    }
	
	//SkinCover Page
	public void makeSkinCoverPage(HtmlSkinCoverInfo coverInfo) {
		// Fills the skin cover and writes it as the next body file. The steps are the header, the
		// title in the style, the customer fields, then the trouble, sensitivity and sebum
		// sections and the graph.
		HashMap<String, String> strMap = coverInfo.getStrMap();
		
		// Before any substitution, the current cover string is written to html.html at the root of
		// external storage. Errors are only printed, and the build continues.
		String sdCardDirectory = Environment.getExternalStorageDirectory() + "/html.html";

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(sdCardDirectory);
            fos.write(coverStr.getBytes());
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
		
		Log.v("TITLE", "styleStr.contain(HTML_TITLE) : " + styleStr.contains("<$html-title$>"));
		Log.v("TITLE", "strMap.get(HtmlReplaceId.HTML_TITLE) : " + strMap.get("<$html-title$>"));
		coverStr = coverStr.replace("<$skin-solutionist$>", strMap.get("<$skin-solutionist$>"));
		// The HTML title placeholder is in the style string, so it is filled there.
		styleStr = styleStr.replace("<$html-title$>", strMap.get("<$html-title$>"));
		coverStr = coverStr.replace("<$summary-title$>", strMap.get("<$summary-title$>"));
		coverStr = coverStr.replace("<$profile-image$>", INLINE_IMAGE_PREFIX + coverInfo.getProfileImageBase64());

		coverStr = coverStr.replace("<$name-label$>", strMap.get("<$name-label$>"));
		coverStr = coverStr.replace("<$age-label$>", strMap.get("<$age-label$>"));
		coverStr = coverStr.replace("<$gender-label$>", strMap.get("<$gender-label$>"));
		coverStr = coverStr.replace("<$date-label$>", strMap.get("<$date-label$>"));
		
		coverStr = coverStr.replace("<$customer-name$>", strMap.get("<$customer-name$>"));
        coverStr = coverStr.replace("<$customer-age$>", strMap.get("<$customer-age$>"));
        coverStr = coverStr.replace("<$customer-gender$>", strMap.get("<$customer-gender$>"));
        coverStr = coverStr.replace("<$diagnosis-date$>", strMap.get("<$diagnosis-date$>"));
        
        // The trouble, sensitivity and sebum helpers replace disjoint placeholder names, so their
        // order does not change the result.
        drawTroubleLayer(coverInfo, strMap);
        
        drawSensitivityLayer(coverInfo, strMap);
        
        drawSebumLayer(coverInfo, strMap);
        
      // graph
        drawSkinPolygonGraphLayer(coverInfo, strMap);
        
      // save cover page
        String bodyFilePath = createBodyFile();
        Utils.writeFileString(bodyFilePath, coverStr, false); 
	}

    /**
     * Trouble section: the label with a trailing space, the result label, the description, a
     * centred circle label and the two halves of the progress ring.
     */
    private void drawTroubleLayer(HtmlSkinCoverInfo coverInfo, HashMap<String, String> strMap) {
    	coverStr = coverStr.replace("<$trouble-label$>", strMap.get("<$trouble-label$>") + " ");
		coverStr = coverStr.replace("<$trouble-result-label$>", strMap.get("<$trouble-result-label$>"));
		String descStr = strMap.get("trouble_only_desc");
		coverStr = coverStr.replace("<$trouble-desc$>", descStr);
		
		
        String value = strMap.get("trouble_text");
        
        String strFormat = "<p class=\"center-result-inner\"><br/><br/><br/><span class=\"center-text\">%s</span></p>";
        coverStr = coverStr.replace("<$trouble-circle-label$>", String.format(strFormat, value));
        
        // The ring angle is the percent times 3.6, truncated, split into a first half capped at
        // 180 and the remainder. 50 gives 180 and 0; 75 gives 270, so 180 and 90. Zero is written
        // directly and ends the same as the formula. Values above 100 push the second half past
        // 180, since only the first half is capped.
        int tValue = coverInfo.getTroubleTvalue();
        if (tValue == 0) {
            styleStr = styleStr.replace("<$trouble-progress-degree1$>", "0");
            styleStr = styleStr.replace("<$trouble-progress-degree2$>", "0");
        } else {
            int degree = (int) (0.01 * tValue * 360);
            styleStr = styleStr.replace("<$trouble-progress-degree1$>", String.valueOf(Math.min(degree, 180)));
            styleStr = styleStr.replace("<$trouble-progress-degree2$>", String.valueOf(Math.max(degree - 180, 0)));
        }
        
	}
    
    /**
     * Sensitivity section, laid out like the trouble section. It fills the labels, description and
     * circle label, and splits a ring from getSensitivityValue at 3.6 degrees per percent.
     */
    private void drawSensitivityLayer(HtmlSkinCoverInfo coverInfo, HashMap<String, String> strMap) {
    	coverStr = coverStr.replace("<$sensitivity-label$>", strMap.get("<$sensitivity-label$>") + " ");
		coverStr = coverStr.replace("<$sensitivity-result-label$>", strMap.get("<$sensitivity-result-label$>"));
		String descStr = strMap.get("sensitivity_only_desc");
		coverStr = coverStr.replace("<$sensitivity-desc$>", descStr);
		
		String value = strMap.get("sensitivity_text");
        String strFormat = "<p class=\"center-result-inner\"><br/><br/><br/><span class=\"center-text\">%s</span></p>";
        coverStr = coverStr.replace("<$sensitivity-circle-label$>", String.format(strFormat, value));
        
        int sensitivityValue = coverInfo.getSensitivityValue();
        if (sensitivityValue == 0) {
            styleStr = styleStr.replace("<$sensitivity-progress-degree1$>", "0");
            styleStr = styleStr.replace("<$sensitivity-progress-degree2$>", "0");
        } else {
            int degree = (int) (0.01 * sensitivityValue * 360);
            styleStr = styleStr.replace("<$sensitivity-progress-degree1$>", String.valueOf(Math.min(degree, 180)));
            styleStr = styleStr.replace("<$sensitivity-progress-degree2$>", String.valueOf(Math.max(degree - 180, 0)));
        }
        
        
	}
    
    /**
     * Sebum section with two zones. Each zone gets an average bar width from the map, a diagnosis
     * width from the cover info, a two-half ring, and labels placed left or right of the bar.
     */
    private void drawSebumLayer(HtmlSkinCoverInfo coverInfo, HashMap<String, String> strMap) {
		int uValue = coverInfo.getSebumUvalue();
        int tValue = coverInfo.getSebumTvalue();
        
        coverStr = coverStr.replace("<$uzone-label$>", strMap.get("<$uzone-label$>"));
		coverStr = coverStr.replace("<$tzone-label$>", strMap.get("<$tzone-label$>"));		
		coverStr = coverStr.replace("<$uzone-result-value$>", strMap.get("<$uzone-result-value$>"));
		coverStr = coverStr.replace("<$tzone-result-value$>", strMap.get("<$tzone-result-value$>"));
		coverStr = coverStr.replace("<$skin-type-label$>", strMap.get("<$skin-type-label$>"));
		coverStr = coverStr.replace("<$skin-type-result-label$>", strMap.get("<$skin-type-result-label$>"));
		coverStr = coverStr.replace("<$sebum-desc$>", strMap.get("<$sebum-desc$>"));
		
		String value = strMap.get("sebum_text");
        String strFormat = "<p class=\"center-result-inner\"><br/><br/><br/><span class=\"center-text\">%s</span></p>";
        coverStr = coverStr.replace("<$sebum-circle-label$>", String.format(strFormat, value));
		
		
		// The average widths are map strings inserted as they are. The same strings are parsed
		// with Integer.valueOf below, so a non-numeric entry fills the style here and then throws
		// NumberFormatException there.
		styleStr = styleStr.replace("<$main-usebum-bar-progress-avg-value$>", strMap.get("<$main-usebum-bar-progress-avg-value$>"));
        styleStr = styleStr.replace("<$main-usebum-bar-progress-diag-value$>", String.valueOf(uValue));
        styleStr = styleStr.replace("<$main-tsebum-bar-progress-avg-value$>", strMap.get("<$main-tsebum-bar-progress-avg-value$>"));
        styleStr = styleStr.replace("<$main-tsebum-bar-progress-diag-value$>", String.valueOf(tValue));
        
        // U-zone ring: a value of 25 gives 90 degrees, all in the first half.
        if (uValue == 0) {
            styleStr = styleStr.replace("<$usebum-progress-degree1$>", "0");
            styleStr = styleStr.replace("<$usebum-progress-degree2$>", "0");
        } else {
            int degree = (int) (0.01 * uValue * 360);
            styleStr = styleStr.replace("<$usebum-progress-degree1$>", String.valueOf(Math.min(degree, 180)));
            styleStr = styleStr.replace("<$usebum-progress-degree2$>", String.valueOf(Math.max(degree - 180, 0)));
        }

        if (tValue == 0) {
            styleStr = styleStr.replace("<$tsebum-progress-degree1$>", "0");
            styleStr = styleStr.replace("<$tsebum-progress-degree2$>", "0");
        } else {
            int degree = (int) (0.01 * tValue * 360);
            styleStr = styleStr.replace("<$tsebum-progress-degree1$>", String.valueOf(Math.min(degree, 180)));
            styleStr = styleStr.replace("<$tsebum-progress-degree2$>", String.valueOf(Math.max(degree - 180, 0)));
        }
        
        // Label side: 50 or below goes right with the arrow first, above 50 goes left with the
        // arrow last. This is the same split as the detail bars.
        if (Integer.valueOf(strMap.get("<$main-usebum-bar-progress-avg-value$>")) <= 50) {
            coverStr = coverStr.replace("<$usebum-avg-progress-direction$>", "label-top-right");
            coverStr = coverStr.replace("<$usebum-avg-progress-value$>", "&#8601; " + strMap.get("<$usebum-avg-progress-value$>"));
        } else {
            coverStr = coverStr.replace("<$usebum-avg-progress-direction$>", "label-top-left");
            coverStr = coverStr.replace("<$usebum-avg-progress-value$>", strMap.get("<$usebum-avg-progress-value$>") + " &#8600;");
        }

        if (uValue <= 50) {
            coverStr = coverStr.replace("<$usebum-diag-progress-direction$>", "label-bottom-right");
            coverStr = coverStr.replace("<$usebum-diag-progress-value$>", "&#8598; " + strMap.get("<$usebum-diag-progress-value$>"));
        } else {
            coverStr = coverStr.replace("<$usebum-diag-progress-direction$>", "label-bottom-left");
            coverStr = coverStr.replace("<$usebum-diag-progress-value$>", strMap.get("<$usebum-diag-progress-value$>") + " &#8599;");
        }

        if (Integer.valueOf(strMap.get("<$main-tsebum-bar-progress-avg-value$>")) <= 50) {
            coverStr = coverStr.replace("<$tsebum-avg-progress-direction$>", "label-top-right");
            coverStr = coverStr.replace("<$tsebum-avg-progress-value$>", "&#8601; " + strMap.get("<$tsebum-avg-progress-value$>"));
        } else {
            coverStr = coverStr.replace("<$tsebum-avg-progress-direction$>", "label-top-left");
            coverStr = coverStr.replace("<$tsebum-avg-progress-value$>", strMap.get("<$tsebum-avg-progress-value$>") + " &#8600;");
        }

        if (tValue <= 50) {
            coverStr = coverStr.replace("<$tsebum-diag-progress-direction$>", "label-bottom-right");
            coverStr = coverStr.replace("<$tsebum-diag-progress-value$>", "&#8598; " + strMap.get("<$tsebum-diag-progress-value$>"));
        } else {
            coverStr = coverStr.replace("<$tsebum-diag-progress-direction$>", "label-bottom-left");
            coverStr = coverStr.replace("<$tsebum-diag-progress-value$>", strMap.get("<$tsebum-diag-progress-value$>") + " &#8599;");
        }
        
        
    }

	/**
	 * Hair-loss cover section. A result of 0 shows the map's "none" text with an empty ring and no
	 * type. Otherwise the ring follows the result percent, and the circle shows the class text
	 * over the word Class. The type then follows " : ", and a pointer is placed along the class
	 * scale.
	 */
	private void drawHairLossLayer(HtmlHairCoverInfo coverInfo, HashMap<String, String> strMap) {
		
		coverStr = coverStr.replace("<$hair-loss-label$>", strMap.get("<$hair-loss-label$>"));
		int resultValue = coverInfo.getHairLossResultValue();
		
		// This branch leaves <$hair-loss-progress-value$> in the style; checkNotReplaceStyleId
		// later sets it to 0.
		if (resultValue == 0) {
			styleStr = styleStr.replace("<$hair-loss-progress-degree1$>", "0");
            styleStr = styleStr.replace("<$hair-loss-progress-degree2$>", "0");
            
            String strFormat = "<p class=\"center-result-one-line\">%s</p>";
            String value = strMap.get("none");
            coverStr = coverStr.replace("<$hair-loss-circle-label$>", String.format(strFormat, value));
            
            coverStr = coverStr.replace("<$hair-loss-type$>", "");
            
            // Both branches end this replacement with </div>: here after a bare line break, below
            // after the pointer and its label.
            coverStr = coverStr.replace("<$hair-loss-pointing-label$>", "<br/></div>");
		} else {
		    // Seven positions indexed by the class from the map; an index outside 0 to 6 throws
		    // ArrayIndexOutOfBoundsException at the lookup below.
		    String[] HAIR_LOSS_PROGRESS_POSITION = {"14.5", "29", "43", "57.1", "71.5", "85.5", "100"};

			// Reads the same map key the detail hair-loss bar uses; a missing or non-numeric entry
			// throws NumberFormatException.
			int resultLevel = Integer.valueOf(strMap.get("<$hair-loss-progress-value$>"));
			
			int hairLossDegree = (int) (0.01 * resultValue * 360);
			styleStr = styleStr.replace("<$hair-loss-progress-degree1$>", String.valueOf(Math.min(hairLossDegree, 180)));
			styleStr = styleStr.replace("<$hair-loss-progress-degree2$>", String.valueOf(Math.max(hairLossDegree - 180, 0)));
			
			String strFormat = "<p class=\"center-result\"><br/><span class=\"center-text\">%s</span><br>Class</p>";
			String value = strMap.get("hair_loss_class");
			coverStr = coverStr.replace("<$hair-loss-circle-label$>", String.format(strFormat, value));
            
            coverStr = coverStr.replace("<$hair-loss-type$>", " : " + strMap.get("<$hair-loss-type$>"));
            styleStr = styleStr.replace("<$hair-loss-progress-value$>", HAIR_LOSS_PROGRESS_POSITION[resultLevel]);
            strFormat = "\u25b2<br/>%s</div>";
			value = strMap.get("<$hair-loss-pointing-label$>");
			coverStr = coverStr.replace("<$hair-loss-pointing-label$>", String.format(strFormat, value));
		}
		
		coverStr = coverStr.replace("<$hair-loss-desc$>", strMap.get("<$hair-loss-desc$>"));
	}
	
	/**
	 * Hair-density cover section: bar widths for average and diagnosis, label sides, a ring, the
	 * extended value with its unit, and the description.
	 */
	private void drawHairDensityLayer(HtmlHairCoverInfo coverInfo, HashMap<String, String> strMap) {
		
        int value = coverInfo.getHairDensityValue();
        int extValue = coverInfo.getHairDensityExtValue();
        Log.e(TAG,"value:"+value);
        coverStr = coverStr.replace("<$density-label$>", strMap.get("<$density-label$>"));
        styleStr = styleStr.replace("<$density-bar-progress-avg-value$>", strMap.get("<$density-bar-progress-avg-value$>"));
        styleStr = styleStr.replace("<$density-bar-progress-diag-value$>", String.valueOf(value));
        
        // The average is parsed after it was already inserted into the style. A missing entry
        // fails earlier at the style replace with NullPointerException; a non-numeric one fails
        // here with NumberFormatException.
        int avgValue = Integer.valueOf(strMap.get("<$density-bar-progress-avg-value$>"));
        if (avgValue <= 50) {
            coverStr = coverStr.replace("<$avg-progress-direction$>", "label-top-right");
            coverStr = coverStr.replace("<$density-avg-progress-value$>", "&#8601; " + strMap.get("<$density-avg-progress-value$>"));
        } else {
            coverStr = coverStr.replace("<$avg-progress-direction$>", "label-top-left");
            coverStr = coverStr.replace("<$density-avg-progress-value$>", strMap.get("<$density-avg-progress-value$>") + " &#8600;");
        }

        if (value <= 50) {
            coverStr = coverStr.replace("<$diag-progress-direction$>", "label-bottom-right");
            coverStr = coverStr.replace("<$density-diag-progress-value$>", "&#8598; " + strMap.get("<$density-diag-progress-value$>"));
        } else {
            coverStr = coverStr.replace("<$diag-progress-direction$>", "label-bottom-left");
            coverStr = coverStr.replace("<$density-diag-progress-value$>", strMap.get("<$density-diag-progress-value$>") + " &#8599;");
        }

        // A density of 0 gives an empty ring and shows 0 in place of the extended value.
        if (value == 0) {
            styleStr = styleStr.replace("<$density-progress-degree1$>", "0");
            styleStr = styleStr.replace("<$density-progress-degree2$>", "0");
            coverStr = coverStr.replace("<$density-ext-value$>", "0");

            coverStr = coverStr.replace("<$density-diag-progress-value$>", "");
            coverStr = coverStr.replace("<$density-unit$>", strMap.get("<$density-unit$>"));
        } else {
        	// The ring is drawn for 101 minus the density, so it shrinks as density rises. Density
        	// 51 gives 50 percent, 180 degrees; density 26 gives 75 percent, 180 and 90; density 1
        	// gives a full 180 and 180.
        	int degreeEnd = (int) (0.01 * (101 - value) * 360);
            styleStr = styleStr.replace("<$density-progress-degree1$>", String.valueOf(Math.min(degreeEnd, 180)));
            styleStr = styleStr.replace("<$density-progress-degree2$>", String.valueOf(Math.max(degreeEnd - 180, 0)));
        
            coverStr = coverStr.replace("<$density-ext-value$>", String.valueOf(extValue));
            coverStr = coverStr.replace("<$density-unit$>", strMap.get("<$density-unit$>"));
        }
        
        coverStr = coverStr.replace("<$density-desc$>", strMap.get("<$density-desc$>"));
	}
	
	/**
	 * Fills the three graph legend labels and embeds the skin graph image as a data URI.
	 */
	private void drawSkinPolygonGraphLayer(HtmlSkinCoverInfo coverInfo, HashMap<String, String> strMap) {
		coverStr = coverStr.replace("<$graph-legend-good$>", strMap.get("<$graph-legend-good$>"));
		coverStr = coverStr.replace("<$graph-legend-care-needed$>", strMap.get("<$graph-legend-care-needed$>"));
		coverStr = coverStr.replace("<$graph-legend-intensive$>", strMap.get("<$graph-legend-intensive$>"));
		coverStr = coverStr.replace("<$graph-img$>", INLINE_IMAGE_PREFIX + coverInfo.getGraphImageBase64());
	}
	
	/**
	 * Same as the skin version, for the hair cover's graph image.
	 */
	private void drawHairPolygonGraphLayer(HtmlHairCoverInfo coverInfo, HashMap<String, String> strMap) {
		coverStr = coverStr.replace("<$graph-legend-good$>", strMap.get("<$graph-legend-good$>"));
		coverStr = coverStr.replace("<$graph-legend-care-needed$>", strMap.get("<$graph-legend-care-needed$>"));
		coverStr = coverStr.replace("<$graph-legend-intensive$>", strMap.get("<$graph-legend-intensive$>"));		
		coverStr = coverStr.replace("<$graph-img$>", INLINE_IMAGE_PREFIX + coverInfo.getGraphImageBase64());
	}
	
	/**
	 * Resolves style placeholders that can remain after all pages are built. The re-appended bar
	 * and rating placeholders become empty. Numeric ones left by skipped sections, such as a
	 * hair-loss cover with result 0 or a report with no sebum detail page, become 0 so the CSS
	 * gets a value.
	 */
	private void checkNotReplaceStyleId() {
	    styleStr = styleStr.replace("<$hair-loss-progress-value$>", "0");
	    styleStr = styleStr.replace("<$diag-rating-style$>", "");
	    styleStr = styleStr.replace("<$hair-loss-bar-progress-avg-value$>", "0");
	    styleStr = styleStr.replace("<$hair-loss-bar-progress-diag-value$>", "0");
	    styleStr = styleStr.replace("<$bar-progress-style$>", "");
	    
	    styleStr = styleStr.replace("<$usebum-bar-progress-avg-value$>", "0");
	    styleStr = styleStr.replace("<$usebum-bar-progress-diag-value$>", "0");
	    styleStr = styleStr.replace("<$tsebum-bar-progress-avg-value$>", "0");
	    styleStr = styleStr.replace("<$tsebum-bar-progress-diag-value$>", "0");
	}
	
	/**
	 * Writes the final report: style first, then each body file in creation order, then the
	 * closing tags. Call it after every page is made, because the page methods keep adding CSS to
	 * styleStr until then.
	 */
	public void saveFile() {
	    checkNotReplaceStyleId();
	    
		Utils.writeFileString(saveFilePath, styleStr, false); // style part, overwriting the file
		// Each temporary file is deleted right after its content is appended, but its path stays
		// in bodyFileList.
		for (int i = 0; i < bodyFileList.size(); i++) {
			String body = Utils.readFileAsString(bodyFileList.get(i));
			Utils.writeFileString(saveFilePath, body, true); 
			File bodyFile = new File(bodyFileList.get(i));
			bodyFile.delete();
		}
		closeTag(saveFilePath);
	}
	
	/**
	 * Appends the closing body and html tags after the last page.
	 */
	private void closeTag(String htmlPath) {
		String strCloseTag = "</body></html>";
		Utils.writeFileString(htmlPath, strCloseTag, true); 
	}
}
