/*
 * Parses a device serial into product, model, model type, production date and sequence number, and
 * stores certification state, version, update flag and download URL with it. An instance is built
 * either from a serial plus certification and version, or from a JSON object whose property names
 * come from Key. Both paths call parseSericalInfo, which cuts the serial at fixed offsets and
 * passes each slice to one parse helper. Those helpers also write instance fields as side effects,
 * so the unknown-device flag and the model type depend on the order in which parseSericalInfo
 * calls them. toJSONObject writes the same keys the JSON constructor reads, so an instance can be
 * turned into JSON and rebuilt from it.
 */
package com.talvatia.solutionist.artistry.base;

import android.text.TextUtils;

import com.talvatia.solutionist.artistry.utils.Log;

import java.util.Date;

import org.json.JSONObject;

public class DeviceInfoTemp {
	/**
	 * JSON property names shared by the JSON constructor and toJSONObject, so renaming one changes
	 * both the read side and the write side.
	 */
	public class Key {
		public static final String SERAIL = "Serial";
		public static final String VERSION = "Ver";
		public static final String CERTIFICATION = "Cer";
		public static final String DOWNURL = "DownURL";
		public static final String NEED_UPDATE = "Update";
	}
	
	/**
	 * Integer codes for mCertificationState; Unknown (-1) matches the field's initial value and is
	 * what the single-argument constructor passes.
	 */
	public class CertificationState {
		public static final int Unknown = -1;
		public static final int CertificationFailed = 0;
		public static final int CertificationComplete = 1;
	}
	
	private String mCompany = null;
	private String mProduct = null;
	private String mModel = null;
	private Date mProductDate = null;
	/**
	 * Stays -1 until a serial is parsed, and also when the five sequence characters are not all
	 * digits.
	 */
	private int mSerial = -1;
	private String mCheckStr = null;
	private int mCertificationState = -1;
	
	/**
	 * Fifteen zeros, the same placeholder parseSericalInfo substitutes for an empty or
	 * INVALID_INDEX serial.
	 */
	private String mOrgSerialNumber = "000000000000000";
	/**
	 * Stays -1 until a constructor sets it; the single-argument constructor passes 0, but only
	 * when its serial passes the length check.
	 */
	private int mVersion = -1;
	private boolean mIsNeedUpdate = false;
	private String mDownloadURL = null;
	private boolean mIsUnknownDevice = false;
	/**
	 * Overwritten by parseModel whenever it receives a non-empty model character; FULL covers
	 * codes D, G, K, L and any unrecognised code.
	 */
	private ModelType mModelType = ModelType.FULL;
	private boolean mIsUseSkin = false;	// SKIN 라이브러리 사용 가능 여부
	private boolean mIsUseHair2 = false;
	private boolean mIsUseHair3 = false;
	
	public DeviceInfoTemp(String serial) {
		this(serial, CertificationState.Unknown, 0);
	}
	
	public DeviceInfoTemp(String serial, int certification, int version) {
		// A null, empty or under-15-character serial is ignored entirely, and certification and
		// version are skipped too because their setters sit inside this check, so every field
		// keeps its default.
		if (!TextUtils.isEmpty(serial) && serial.length() >= 15) {
			parseSericalInfo(serial);
			setCertificationState(certification);
			setVersion(version);
		}
	}
	
	public DeviceInfoTemp(JSONObject jsonObj) {
		if (jsonObj != null) {
			try {
				// getString throws when Serial is absent; the catch below swallows it and the
				// object keeps its defaults. No length check runs here, so a serial shorter than
				// 14 characters makes a substring call throw after the unknown flag and the
				// original serial are already stored.
				String serial = jsonObj.getString(Key.SERAIL);
				if (serial != null) {
					parseSericalInfo(serial);
					
					// Each optional key is read only when present, so a missing key leaves that
					// field at its default.
					if (jsonObj.has(Key.CERTIFICATION)) {
						setCertificationState(jsonObj.getInt(Key.CERTIFICATION));
					}
					if (jsonObj.has(Key.VERSION)) {
						setVersion(jsonObj.getInt(Key.VERSION));
					}
					if (jsonObj.has(Key.NEED_UPDATE)) {
						setNeedUpdate(jsonObj.getBoolean(Key.NEED_UPDATE));
					}
					if (jsonObj.has(Key.DOWNURL)) {
						setDownloadURL(jsonObj.getString(Key.DOWNURL));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 시리얼 구성: 회사(2) + 제품(1) + 모델(1) + 생산일(5) + 일련번호(5)
	private void parseSericalInfo(String serial) {
		
		// An empty or INVALID_INDEX serial becomes fifteen zeros, which parse to UNKNOWN company,
		// product and model and a sequence number of 0.
		if (TextUtils.isEmpty(serial) || serial.equals("INVALID_INDEX")) {
			serial = "000000000000000";
			setUnknownDevice(true);
		} else {
			// Reset here, but parseCompany below sets it back to true for the 00 code, so this
			// assignment must run before that call.
			setUnknownDevice(false);
		}
		
		setOrgSerialNumber(serial);
		
		// These offsets need at least 14 characters; the character at index 14 is never read.
		mCompany = parseCompany(serial.substring(0, 2));
		mProduct = parseProductName(serial.substring(2, 3));
		mModel = parseModel(serial.substring(3, 4));
		mProductDate = parseProductDate(serial.substring(4, 9));
		mSerial = parseSerialNumber(serial.substring(9, 14));
		
		Log.v("PARSE", "mCompany : " + mCompany + ", str : " + serial.substring(0, 2));
		Log.v("PARSE", "mProduct : " + mProduct + ", str : " + serial.substring(2, 3));
		Log.v("PARSE", "mModel : " + mModel + ", str : " + serial.substring(3, 4));
		Log.v("PARSE", "mProductDate : " + mProductDate + ", str : " + serial.substring(4, 9));
		Log.v("PARSE", "mSerial : " + mSerial + ", str : " + serial.substring(9, 14));
	}
	
	private String parseCompany(String str) {
		String company = null;
		
		// Matching is case-insensitive, so a1 and A1 map alike. An unrecognised code yields an
		// empty string rather than null, and only 00 marks the device unknown.
		if (!TextUtils.isEmpty(str) && str.length() >= 2) {
			if ("a1".equalsIgnoreCase(str)) {
				company = "TALVATIA(International)";
			} else if ("b1".equalsIgnoreCase(str)) {
				company = "KERASTASE";
			} else if ("c1".equalsIgnoreCase(str)) {
				company = "VICHY";
			} else if ("d1".equalsIgnoreCase(str)) {
				company = "HR";
			} else if ("e1".equalsIgnoreCase(str)) {
				company = "BIOTHERM";
			} else if ("f1".equalsIgnoreCase(str)) {
				company = "DRV SA";
			} else if ("g1".equalsIgnoreCase(str)) {
				company = "SHISEIDO";
			} else if ("h1".equalsIgnoreCase(str)) {
				company = "SKINOSCOPE";
			} else if ("i1".equalsIgnoreCase(str)) {
				company = "Panttene[P&G]";
				
			} else if ("a2".equalsIgnoreCase(str)) {
				company = "TALVATIA(Domestic)";
			} else if ("b2".equalsIgnoreCase(str)) {
				company = "Innisfree";
			} else if ("c2".equalsIgnoreCase(str)) {
				company = "Ayunche";
			} else if ("d2".equalsIgnoreCase(str)) {
				company = "Hi-Tech Korea";
			} else if ("e2".equalsIgnoreCase(str)) {
				company = "Create";
			} else if ("f2".equalsIgnoreCase(str)) {
				company = "Enforet";
			} else if ("g2".equalsIgnoreCase(str)) {
				company = "LG Household & HealthCare";
				
			} else if ("k1".equalsIgnoreCase(str)) {
				company = "Artistry";
				
			} else if ("00".equalsIgnoreCase(str)) {
				company = "UNKNOWN";
				setUnknownDevice(true);
			} else {
				company = "";
			}
		}
		
		return company;
	}
	
	private String parseProductName(String str) {
		String product = null;
		
		if (TextUtils.isEmpty(str)) {
			return product;
		}
		
		// Unlike the company code, these comparisons are case-sensitive, so a lowercase letter
		// falls through to UNKNOWN.
		if (("A").equals(str)) {
			product = "APM";
		} else if (("B").equals(str)) {
			product = "ASNII";
		} else if (("C").equals(str)) {
			product = "APSII";
		} else if (("D").equals(str)) {
			product = "ASL";			
		} else if (("E").equals(str)) {
			product = "ASI";
		} else if (("F").equals(str)) {
			product = "API";
		} else if (("G").equals(str)) {
			product = "ASW";
		} else if (("H").equals(str)) {
			product = "ASG";	
		} else if (("I").equals(str)) {
			product = "AMC";
		} else {
			product = "UNKNOWN";
		}
		
		return product;
	}
	
	private String parseModel(String str) {
		String model = null;
		
		if (TextUtils.isEmpty(str)) {
			return model;
		}
		
		// Reset before matching so a type from an earlier parse never carries over; an empty input
		// returns null above and leaves the type untouched.
		mModelType = ModelType.FULL;
		
		if (("A").equals(str)) {
			mModelType = ModelType.SKIN;
			model = "100";
		} else if (("B").equals(str)) {
			mModelType = ModelType.HAIR2;
			model = "200";
		} else if (("C").equals(str)) {
			mModelType = ModelType.HAIR;
			model = "200F";
		} else if (("D").equals(str)) {
			model = "201";
		} else if (("E").equals(str)) {
			mModelType = ModelType.HAIR2;
			model = "202";
		} else if (("F").equals(str)) {
			mModelType = ModelType.HAIR3;
			model = "203";
		} else if (("G").equals(str)) {
			model = "204";
		} else if (("H").equals(str)) {
			mModelType = ModelType.HAIR;
			model = "223";
		} else if (("I").equals(str)) {
			mModelType = ModelType.HAIR2;
			model = "224";
		} else if (("J").equals(str)) {
			mModelType = ModelType.HAIR3;
			model = "234";
		} else if (("K").equals(str)) {
			model = "300";
		} else if (("L").equals(str)) {
			model = "300F";
		} else {
			mModelType = ModelType.FULL;
			model = "UNKNOWN";
		}
		
		return model;
	}
	
	public enum ModelType {
		SKIN, HAIR, HAIR2, HAIR3, FULL 
	}
	
	/**
	 * Holds the result of the last parseModel call, or FULL when no serial was parsed.
	 */
	public ModelType getModelType() {
		return mModelType;
	}
	
	// 생산일 형식: 연도 십의 자리, 연도 일의 자리, 월, 일 십의 자리, 일 일의 자리 (각 한 글자)
	private Date parseProductDate(String str) {
		Date date = null;
		
		if (TextUtils.isEmpty(str) || str.length() < 5) {
			return null;
		}
		
		// Starts from the current time, so the hour, minute and second of the result come from
		// parse time, not from the serial.
		date = new Date();
		// Moving to day 1 first stops a later month change from rolling over: with a current day
		// of 31 and month index 1, the lenient Date would otherwise spill into the following
		// month.
		date.setDate(1);
		
		int year = 2000;
		
		String str00 = str.substring(0, 1);
		if (("A").equals(str00)) {
			year += 10;
		} else if (("B").equals(str00)) {
			year += 20;
		} else if (("C").equals(str00)) {
			year += 30;
		} else if (("D").equals(str00)) {
			year += 40;
		} else if (("E").equals(str00)) {
			year += 50;
		} else if (("F").equals(str00)) {
			year += 60;
		} else if (("G").equals(str00)) {
			year += 70;
		} else if (("H").equals(str00)) {
			year += 80;
		} else if (("I").equals(str00)) {
			year += 90;
		}
		
		String str01 = str.substring(1, 2);
		if (("A").equals(str01)) {
			year += 1;
		} else if (("B").equals(str01)) {
			year += 2;
		} else if (("C").equals(str01)) {
			year += 3;
		} else if (("D").equals(str01)) {
			year += 4;
		} else if (("E").equals(str01)) {
			year += 5;
		} else if (("F").equals(str01)) {
			year += 6;
		} else if (("G").equals(str01)) {
			year += 7;
		} else if (("H").equals(str01)) {
			year += 8;
		} else if (("I").equals(str01)) {
			year += 9;
		}
		
		// Date.setYear 는 1900 기준 연도를 받음
		date.setYear(year - 1900);
		
		// A to L select month indexes 0 to 11; any other character keeps the current month.
		String str02 = str.substring(2, 3);
		if (("A").equals(str02)) {
			date.setMonth(0);
		} else if (("B").equals(str02)) {
			date.setMonth(1);
		} else if (("C").equals(str02)) {
			date.setMonth(2);
		} else if (("D").equals(str02)) {
			date.setMonth(3);
		} else if (("E").equals(str02)) {
			date.setMonth(4);
		} else if (("F").equals(str02)) {
			date.setMonth(5);
		} else if (("G").equals(str02)) {
			date.setMonth(6);
		} else if (("H").equals(str02)) {
			date.setMonth(7);
		} else if (("I").equals(str02)) {
			date.setMonth(8);
		} else if (("J").equals(str02)) {
			date.setMonth(9);
		} else if (("K").equals(str02)) {
			date.setMonth(10);
		} else if (("L").equals(str02)) {
			date.setMonth(11);
		}

		int day = 0;
		
		String str03 = str.substring(3, 4);
		if (("A").equals(str03)) {
			day += 10;
		} else if (("B").equals(str03)) {
			day += 20;
		} else if (("C").equals(str03)) {
			day += 30;
		}
		
		String str04 = str.substring(4, 5);
		if (("A").equals(str04)) {
			day += 1;
		} else if (("B").equals(str04)) {
			day += 2;
		} else if (("C").equals(str04)) {
			day += 3;
		} else if (("D").equals(str04)) {
			day += 4;
		} else if (("E").equals(str04)) {
			day += 5;
		} else if (("F").equals(str04)) {
			day += 6;
		} else if (("G").equals(str04)) {
			day += 7;
		} else if (("H").equals(str04)) {
			day += 8;
		} else if (("I").equals(str04)) {
			day += 9;
		}
		
		date.setDate(day);
		
		return date;
	}
	
	private int parseSerialNumber(String serial) {
		int serialNum = -1;
		
		// Requires five digits: "00042" parses to 42, while any letter leaves the result at -1.
		if (!TextUtils.isEmpty(serial) && TextUtils.isDigitsOnly(serial) && serial.length() >= 5) {
			serialNum = Integer.parseInt(serial);
		}

		return serialNum;
	}
	
	/**
	 * Checks only that the string is non-null and non-empty; it reads no instance state and does
	 * not apply the 15-character rule the constructor uses.
	 */
	public boolean checkValidSerialNumber(String serialNumber) {
		boolean isValidSerialNumber = true;
		
		if (TextUtils.isEmpty(serialNumber)) {
			isValidSerialNumber = false;
		}
		
		return isValidSerialNumber;
	}
	
	@Override
	public String toString() {
		// Returns the JSON text, which can be fed back through new JSONObject into the JSON
		// constructor.
		return toJSONObject().toString();
	}
	
	/**
	 * Exceptions from put are printed and swallowed, so a partly filled object can be returned. A
	 * null download URL removes the DownURL key instead of storing null, and the JSON
	 * constructor's has check then skips it.
	 */
	public JSONObject toJSONObject() {
		JSONObject jsonObj = new JSONObject();
		
		try {
			jsonObj.put(Key.SERAIL, getOrgSerialNumber());
			jsonObj.put(Key.CERTIFICATION, getCertificationState());
			jsonObj.put(Key.VERSION, getVersion());
			jsonObj.put(Key.NEED_UPDATE, isNeedUpdate());
			jsonObj.put(Key.DOWNURL, getDownloadURL());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObj;
	}
	
	public String getCompany() {
		return "Artistry";
	}

	public String getProduct() {
		return mProduct;
	}
	
	public String getModel() {
		return mModel;
	}
	
	/**
	 * Null when no serial was parsed or the date slice was empty or too short.
	 */
	public Date getProductDate() {
		return mProductDate;
	}
	
	public int getSerial() {
		return mSerial;
	}
	
	public String getCheckStr() {
		return mCheckStr;
	}
	
	public int getCertificationState() {
		return mCertificationState;
	}

	public void setCertificationState(int certificationState) {
		mCertificationState = certificationState;
	}

	public String getOrgSerialNumber() {
		return mOrgSerialNumber;
	}

	public void setOrgSerialNumber(String mOrgSerialNumber) {
		this.mOrgSerialNumber = mOrgSerialNumber;
	}

	public int getVersion() {
		return mVersion;
	}

	public void setVersion(int mVersion) {
		this.mVersion = mVersion;
	}

	public boolean isUnknownDevice() {
		return mIsUnknownDevice;
	}

	public void setUnknownDevice(boolean mIsUnknownDevice) {
		this.mIsUnknownDevice = mIsUnknownDevice;
	}
	
	public boolean isNeedUpdate() {
		return mIsNeedUpdate;
	}

	public void setNeedUpdate(boolean mIsNeedUpdate) {
		this.mIsNeedUpdate = mIsNeedUpdate;
	}
	
	public String getDownloadURL() {
		return mDownloadURL;
	}

	public void setDownloadURL(String mDownloadURL) {
		this.mDownloadURL = mDownloadURL;
	}
}
