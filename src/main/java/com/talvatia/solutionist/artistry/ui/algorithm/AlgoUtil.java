/*
 * Supplies integer tuning values for the skin and hair analysis, keyed by the string constants
 * below. getAlgo picks a built-in default for the key. Then, when existAlgoFile finds the
 * directory and the data file, it parses the whole file through getAlgorithmAcc and takes the
 * key's entry from that JSON object instead. Any read or parse error is logged and leaves the
 * default in place.
 */
package com.talvatia.solutionist.artistry.ui.algorithm;

import com.talvatia.solutionist.artistry.ui.Define;
import com.talvatia.solutionist.artistry.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class AlgoUtil {
	/**
	 * Each constant's string value is the key looked up in the algorithm JSON file; getAlgo's
	 * defaults are matched against these same constants.
	 */
	public static final String SEBUM_R = "SEBUM_R";

	public static final String PORE_H = "PORE_H";
	public static final String PORE_L = "PORE_L";
	public static final String PORE_S = "PORE_S";
	public static final String PORE_W = "PORE_W";

	public static final String MELA_L = "MELA_L";
	public static final String MELA_B1 = "MELA_B1";
	public static final String MELA_A1 = "MELA_A1";
	public static final String MELA_B2 = "MELA_B2";
	public static final String MELA_R1 = "MELA_R1";
	public static final String MELA_R2 = "MELA_R2";
	public static final String MELA_W = "MELA_W";

	public static final String ACNE_W = "ACNE_W";
	public static final String ACNE_R = "ACNE_R";
	public static final String ACNE_S = "ACNE_S";

	public static final String WRINKLE_H = "WRINKLE_H";
	public static final String WRINKLE_L = "WRINKLE_L";
	public static final String WRINKLE_T0 = "WRINKLE_T0";
	public static final String WRINKLE_T1 = "WRINKLE_T1";
	public static final String WRINKLE_T2 = "WRINKLE_T2";
	public static final String WRINKLE_T3 = "WRINKLE_T3";
	public static final String WRINKLE_W1 = "WRINKLE_W1";
	public static final String WRINKLE_W2 = "WRINKLE_W2";
	public static final String WRINKLE_W3 = "WRINKLE_W3";
	public static final String WRINKLE_C0 = "WRINKLE_C0";
	public static final String WRINKLE_C1 = "WRINKLE_C1";
	public static final String WRINKLE_C2 = "WRINKLE_C2";

	public static final String HEMO_L0 = "HEMO_L0";
	public static final String HEMO_A0 = "HEMO_A0";
	public static final String HEMO_A20 = "HEMO_A20";
	public static final String HEMO_W0 = "HEMO_W0";

	public static final String KERATIN_TH1 = "KERATIN_TH1";
	public static final String KERATIN_TH2 = "KERATIN_TH2";
	public static final String KERATIN_TH3 = "KERATIN_TH3";
	public static final String KERATIN_G = "KERATIN_G";
	public static final String KERATIN_W = "KERATIN_W";
	public static final String KERATIN_HL = "KERATIN_HL";
	public static final String KERATIN_HG = "KERATIN_HG";

	/**
	 * The hair variants use different file keys than their names, e.g. HAIR_HEMO_L reads the entry
	 * "HEMO_L1", so they stay apart from the skin keys HEMO_L0 and the rest.
	 */
	public static final String HAIR_HEMO_L = "HEMO_L1";
	public static final String HAIR_HEMO_A = "HEMO_A1";
	public static final String HAIR_HEMO_A2 = "HEMO_A21";
	public static final String HAIR_HEMO_W = "HEMO_W1";
	public static final String HAIR_HEMO_HL = "HEMO_HL1";
	public static final String HAIR_HEMO_HG = "HEMO_HG1";

	/**
	 * The directory check comes first so a missing directory returns false without probing the
	 * file inside it.
	 */
	public static boolean existAlgoFile(){
		if(!new File(Define.ALGO_DIR).exists()){
			return false;
		}

		// The path is built by plain concatenation, so it relies on ALGO_DIR ending in a path
		// separator.
		if(!new File(Define.ALGO_DIR + "algo_wrinkle.dat").exists()){	
			return false;
		}
		return true;
	}

	/**
	 * Returns the built-in default for the given key, overridden by the
	 * value in the algorithm file when that file exists.
	 */
	public static int getAlgo(String gbn){
		JSONObject obj;
		int value = 0;
		// Keys are compared by reference with ==, so these defaults apply to the constants above
		// or equal interned literals; a key string built at run time matches none and stays 0
		// unless the file supplies it.
		if (gbn == SEBUM_R)
		{			
			value = 105;			 
		}else if (gbn == PORE_H)
		{			
			value = 91; 
		}else if (gbn == PORE_L)
		{			
			value = 85;
		}else if (gbn == PORE_S)
		{			
			value = 3;
		}else if (gbn == PORE_W)
		{				
			value = 9;
		}else if (gbn == MELA_L)
		{ 
			value= 82;
		}else if (gbn == MELA_B1)
		{	 
			value = 150;
		}else if (gbn == MELA_A1)
		{		
			value = 19;
		}else if (gbn == MELA_B2)
		{			
			value = 78;
		}else if (gbn == MELA_R1)
		{
			value = 1;
		}else if (gbn == MELA_R2)
		{			
			value = 7;
		}else if (gbn == MELA_W)
		{			
			value = 3;
		}else if (gbn == ACNE_W)
		{ 
			value = 100;
		}else if (gbn == ACNE_R)
		{			 
			value = 180;
		}else if (gbn == ACNE_S)
		{			
			value = 30;
		}else if (gbn == WRINKLE_H)
		{
			value = 1;
		}else if (gbn == WRINKLE_L)
		{		
			value = 1;
		}else if (gbn == WRINKLE_T0)
		{			
			value = 5;
		}else if (gbn == WRINKLE_T1)
		{		
			value = 20;
		}else if (gbn == WRINKLE_T2)
		{			
			value =  20;
		}else if (gbn == WRINKLE_T3)
		{		
			value = 20;
		}else if (gbn == WRINKLE_W1)
		{		
			value = 13;
		}else if (gbn == WRINKLE_W2)
		{			
			value = 90;
		}else if (gbn == WRINKLE_W3)
		{			
			value = 20;
		}else if (gbn == WRINKLE_C0)
		{ 
			value = 90;
		}else if (gbn == WRINKLE_C1)
		{ 
			value = 30; 
		}else if (gbn == WRINKLE_C2)
		{
			value = 300; 
		}else if (gbn == HEMO_L0)
		{
			value = 70;
		}else if (gbn == HEMO_A0)
		{			
			value = 14;
		}else if (gbn == HEMO_A20)
		{		
			value = 25;
		}else if (gbn == HEMO_W0)
		{			
			value = 15;
		}else if (gbn == KERATIN_TH1)
		{
			value = 0;
		}else if (gbn == KERATIN_TH2)
		{
			value = 20;
		}else if (gbn == KERATIN_TH3)
		{		 
			value = 0;
		}else if (gbn == KERATIN_G)
		{		
			value = 200;
		}else if (gbn == KERATIN_W)
		{		
			value = 20;
		}else if (gbn == KERATIN_HL)
		{
			value = 60;
		}else if (gbn == KERATIN_HG)
		{		
			value = 70;
		}else if (gbn == HAIR_HEMO_L)
		{	
			value = 70;
		}else if (gbn == HAIR_HEMO_A)
		{	
			value = 10;
		}else if (gbn == HAIR_HEMO_A2)
		{		
			value = 25;
		}else if (gbn == HAIR_HEMO_W)
		{		
			value = 18;
		}else if (gbn == HAIR_HEMO_HL)
		{	 
			value = 60;
		}else if (gbn == HAIR_HEMO_HG)
		{ 
			value = 70;
		}
		
		 
		// The file is opened and parsed again on every call; nothing is cached between lookups.
		if(existAlgoFile()){
			try {
				obj = getAlgorithmAcc();
				// If the key is absent or not an int, getInt throws before the assignment, so the
				// default survives and the error is only logged.
				value = obj.getInt(gbn);
			} catch (Exception ex) {
				Logger.getLogger(AlgoUtil.class.getName()).log(Level.SEVERE, null, ex);
			}  
		}
		
		return value;
	}
	
	/**
	 * Returns the whole data file parsed as one JSON object and throws if its content is not a
	 * JSON object. A failure to open the file is logged here rather than thrown.
	 */
	public static JSONObject getAlgorithmAcc() throws Exception {

		FileInputStream fis = null;
		try {
			fis = new FileInputStream(Define.ALGO_DIR + "algo_wrinkle.dat");
		} catch (FileNotFoundException ex) {
			Logger.getLogger(AlgoUtil.class.getName()).log(Level.SEVERE, null, ex);
		}

		// The bytes are decoded with the platform default charset before parsing.
		return new JSONObject(new String(Utils.getBytesFromInputStream(fis)));
	}
}
