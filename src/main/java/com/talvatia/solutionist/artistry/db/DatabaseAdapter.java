/*
 * Stores and reads customer, group, diagnosis and image records in a SQLite database obtained from
 * DataBaseHelper, using the tables userInfo, groupInfo, diagnosisData and imageManagement, and
 * hands rows back as JSON objects, JSON arrays or lists. Every query and write goes through mDb,
 * so open() must succeed before any other call, and close() ends use of the adapter. Diagnosis
 * rows keep their results as a JSON array string, with diagnosis_type 0, 1 or 2 set by the skin,
 * hair2 and hair3 add methods. importDatabase copies another database file through ImportDBHelper
 * in a fixed sequence: groups, users, diagnoses, diagnosis images, then imageManagement rows and
 * their images. Each import step passes id and directory maps to later steps through
 * importShareData, and reports progress through handler messages 0 to 6 and task.onProgressUpdate.
 */
package com.talvatia.solutionist.artistry.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.text.TextUtils;

import com.talvatia.solutionist.artistry.ui.Define;
import com.talvatia.solutionist.artistry.utils.Log;
import com.talvatia.solutionist.artistry.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseAdapter
{
	
	private static final String TAG = DatabaseAdapter.class.getSimpleName();
	
	/**
	 * Opens the database file and supplies the writable handle that open() stores in mDb.
	 */
	private DataBaseHelper mDbHelper;
	/**
	 * Null until open() succeeds; every query, insert, update and delete in this class goes
	 * through it.
	 */
	private SQLiteDatabase mDb;
	
	private final Context mContext;
	
	/**
	 * Shared by every comparison in getImageList's sort; the import steps write dates with this
	 * same pattern, so imported rows parse when sorted.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	/**
	 * Only builds the helper; no database is opened until open() is called.
	 */
	public DatabaseAdapter(Context context)
	{
		this.mContext = context;
		mDbHelper = new DataBaseHelper(mContext);
	}
	
	/**
	 * Create Database
	 * 
	 * @return this
	 */
	public DatabaseAdapter createDatabase() throws SQLException
	{
		return this;
	}
	
	/**
	 * Open database
	 * 
	 * @return this
	 * @throws SQLException
	 */
	public DatabaseAdapter open() throws SQLException
	{
		try
		{
			// The helper is opened before a writable handle is requested; a failure is logged and
			// rethrown, so mDb keeps its previous value.
			mDbHelper.open();
			mDb = mDbHelper.getWritableDatabase();
		}catch (SQLException mSQLException){
			Log.e(TAG, "open >>"+ mSQLException.toString());
			throw mSQLException;
		}
		
		return this;
	}
	
	/**
	 * Close database
	 */
	public void close()
	{
		// mDb is set only by open(), so calling this first throws a NullPointerException.
		mDb.close();
		mDbHelper.close();
	}
	
	/**
	 * 단일 유저 반환
	 * 
	 * @return jsonobject
	 */
	public JSONObject getUser(int userId)
	{
		// Never returns null: a missing row and any exception both give an empty JSONObject.
		JSONObject obj = null;
		Cursor mCur = null;
		try
		{
			// userId is an int, so the condition is built by concatenation and can only hold a
			// number.
			String where = "user_id = " + userId;
			mCur = mDb.query("userInfo", null, where, null, null, null, null);
			if (mCur != null && mCur.moveToFirst())
			{
				obj = new JSONObject();
				// These columns are copied as strings, including numeric ones such as age and
				// group_id; unlike getUserList, skin_type is not copied.
				String[] strArray = { "user_id", "profile_image_path", "age", "gender", "email", "registered_date", "memo", "last_diagnosis_date",
						"last_hair_diagnosis_date", "last_hair3_diagnosis_date", "customer_dir_path", "group_id"
				};
				for (String str : strArray)
				{
					obj.put(str, mCur.getString(mCur.getColumnIndex(str)));
				}

				// 이름 항목은 URL 인코딩되어 저장됨
				String[] strArray2 = new String[] { "name", "first_name", "last_name" };
				for (String str : strArray2)
				{
					// URLDecoder turns "+" into a space and "%XX" escapes into characters, so a
					// stored "A+B" comes back as "A B".
					obj.put(str, URLDecoder.decode(mCur.getString(mCur.getColumnIndex(str))));
				}
				// Closed here on success; the finally block closes it when an exception leaves it
				// open.
				mCur.close();
			}else{
				obj = new JSONObject();
			}
		}catch (Exception e){
			Log.e(TAG, "getUserList >>" + e.toString());
			obj = new JSONObject();
		}finally{
			if (mCur != null && !mCur.isClosed())
			{
				mCur.close();
			}
		}

		return obj;
	}
	
	// 진단 수 합계가 1000 이상이 될 때마다 userinfo의 아이디 리스트를 나눔
	public ArrayList<ArrayList> getUserIds()
	{
		ArrayList<ArrayList> countList = new ArrayList<ArrayList>();
		ArrayList<Integer> idList = new ArrayList<Integer>();
		Cursor mCur = null;
		try
		{
			// A correlated subquery counts each user's diagnosisData rows, so each result row
			// pairs a user_id with its diag_count, including users with none.
			String queryStr = String.format("SELECT %s, (SELECT count(*) FROM %s where %s.[%s]=%s.[%s]) as diag_count FROM %s;", "user_id",
					"diagnosisData", "diagnosisData", "user_id", "userInfo", "user_id", "userInfo");

			mCur = mDb.rawQuery(queryStr, null);
			if (mCur == null)
			{
				// An empty table or a null cursor gives an empty outer list.
				return countList;
			}
			if (mCur.moveToFirst())
			{
				int count = 0; // sum
				// A list is appended to countList only when a row starts after a reset, so a user
				// who closes a group never leaves an empty list at the end. Example with counts
				// 600, 500, 200: the first list gets users 1 and 2 (sum 1100), the sum resets, and
				// user 3 starts a second list.
				boolean flag = true;
				do
				{
					if (flag)
					{
						countList.add(idList);
					}

					int userId = mCur.getInt(mCur.getColumnIndex("user_id"));
					int diagCount = mCur.getInt(mCur.getColumnIndex("diag_count"));
					Log.e(TAG, "diagCount:" + diagCount);
					idList.add(userId);
					count += diagCount;
					if (count >= 1000)
					{
						count = 0;
						flag = true;
						idList = new ArrayList<Integer>();
					}else{
						flag = false;
					}
				}while (mCur.moveToNext());
			}
			mCur.close();
		}catch (Exception e){
			// On an exception the lists built so far are returned as they are.
			Log.e(TAG, "getDiagCountByUser >>" + e.toString());
		}

		return countList;
	}
	
	/**
	 * 진단 데이터에서 이미지 리스트 가져오기
	 * 
	 * @return jsonarray
	 */
	private JSONArray getImageListFromDiagData(int userId, int diagType, String modeName)
	{
		// Each diagnosisData row holds a JSON array of per-mode objects with Name, ImagePath and
		// ImagePath2; this turns matching entries into image entries marked IsDiagImage true.
		Cursor mCur = null;
		JSONArray array = null;
		try
		{
			String sql = String.format("SELECT * FROM %s WHERE %s=%d and %s=%d", "diagnosisData", "user_id", userId, "diagnosis_type", diagType);
			Log.v("USER", "sql : " + sql);
			mCur = mDb.rawQuery(sql, null);
			array = new JSONArray();

			if (mCur != null)
			{
				if (mCur.moveToFirst())
				{
					do
					{
						String date = mCur.getString(mCur.getColumnIndex("diagnosis_date"));
						String data = mCur.getString(mCur.getColumnIndex("diagnosis_data"));

						String orgModeName = null;
						// Front and temporal hair-loss images are both stored in one "HairLoss"
						// entry, so a request for either name is matched against "HairLoss"; a
						// null modeName keeps every entry.
						if (modeName != null)
						{
							if (modeName.equalsIgnoreCase("HairLossFront") || modeName.equalsIgnoreCase("HairLossTemporal"))
							{
								orgModeName = "HairLoss";
							}else{
								orgModeName = modeName;
							}
						}
						JSONArray array2 = new JSONArray(data);
						// The label lets the non-matching case skip straight to the next entry of
						// the same row.
						FOR: for (int i = 0, len = array2.length(); i < len; i++)
						{
							JSONObject obj = array2.getJSONObject(i);
							JSONObject writeObj = new JSONObject();
							String imagePath = null;
							String imagePath2 = null;
							String name = obj.getString("Name");
							String writeModeName = null;
							// With no filter, each entry keeps its own Name; a missing ImagePath
							// or ImagePath2 makes getString throw, which is logged and leaves that
							// path null.
							if (orgModeName == null)
							{
								writeModeName = obj.getString("Name");
								Exception error = null;
								try
								{
									imagePath = obj.getString("ImagePath");
								}catch (Exception e){
									error = e;
								}
								if (error != null)
								{
									Log.e(TAG, "getImageListFromDiagData >>" + error.toString());
								}
								try
								{
									imagePath2 = obj.getString("ImagePath2");
								}catch (Exception e){
									Log.e(TAG, "getImageListFromDiagData >>" + e.toString());
								}
							}else if (name.equalsIgnoreCase(orgModeName)){
								writeModeName = modeName;
								Exception error = null;
								try
								{
									imagePath = obj.getString("ImagePath");
								}catch (Exception e){
									error = e;
								}
								if (error != null)
								{
									Log.e(TAG, "getImageListFromDiagData >>" + error.toString());
								}

								try
								{
									imagePath2 = obj.getString("ImagePath2");
								}catch (Exception e){
									Log.e(TAG, "getImageListFromDiagData >>" + e.toString());
								}
							}else{
								continue FOR;
							}

							// Filled up front, but added to the array only by the branches that
							// find a usable path.
							writeObj.put("DateTime", date);
							writeObj.put("IsDiagImage", true);

							// 탈모 진단은 정면(ImagePath)과 측면(ImagePath2) 이미지로 나누어 추가
							if (imagePath == null && imagePath2 == null || !writeModeName.equalsIgnoreCase("HairLoss")
									&& !writeModeName.equalsIgnoreCase("HairLossFront")
									&& !writeModeName.equalsIgnoreCase("HairLossTemporal"))
							{
								// Reached by every mode other than the three hair-loss names, and
								// by hair-loss entries with neither path, which add nothing; only
								// ImagePath is used, and Sebum_U and Sebum_T entries are left out.
								if (imagePath != null)
								{
									if (!writeModeName.equalsIgnoreCase("Sebum_U") && !writeModeName.equalsIgnoreCase("Sebum_T"))
									{
										writeObj.put("Name", writeModeName);
										writeObj.put("ImagePath", imagePath);
										array.put(writeObj);
									}
								}
							}else if (writeModeName.equalsIgnoreCase("HairLoss")){
								// One stored HairLoss entry can become two results, a
								// HairLossFront from ImagePath and a HairLossTemporal from
								// ImagePath2, each a new object with the row's date; with both
								// paths present, two entries are added.
								if (imagePath != null)
								{
									JSONObject writeObj2 = new JSONObject();
									writeObj2.put("DateTime", date);
									writeObj2.put("IsDiagImage", true);

									writeObj2.put("Name", "HairLossFront");
									writeObj2.put("ImagePath", imagePath);
									array.put(writeObj2);
								}
								if (imagePath2 != null)
								{
									JSONObject writeObj2 = new JSONObject();
									writeObj2.put("DateTime", date);
									writeObj2.put("IsDiagImage", true);

									writeObj2.put("Name", "HairLossTemporal");
									writeObj2.put("ImagePath", imagePath2);
									array.put(writeObj2);
								}
							}else if (writeModeName.equalsIgnoreCase("HairLossFront")){
								// A front-only request uses just ImagePath from the HairLoss
								// entry.
								if (imagePath != null)
								{
									writeObj.put("Name", "HairLossFront");
									writeObj.put("ImagePath", imagePath);
									array.put(writeObj);
								}
							}else if (writeModeName.equalsIgnoreCase("HairLossTemporal")){
								// A temporal-only request uses ImagePath2, where the temporal
								// image is stored.
								if (imagePath2 != null)
								{
									writeObj.put("Name", "HairLossTemporal");
									writeObj.put("ImagePath", imagePath2);
									array.put(writeObj);
								}
							}
						}
					}while (mCur.moveToNext());
				}
				mCur.close();
			}
		}catch (Exception e){
			Log.e(TAG, "getDiagnosisList >>" + e.toString());
			// Any exception, such as a row whose diagnosis_data is not a JSON array, replaces the
			// whole result with an empty array, dropping entries from earlier rows as well.
			array = new JSONArray();
		}

		return array;
	}
	
	/**
	 * 이미지매니지먼트 테이블에서 이미지리스트 가져오기
	 * 
	 * @return jsonarray
	 */
	private JSONArray getImageListFromImageManagement(int userId, int diagType, final String modeName)
	{
		Cursor mCur = null;
		JSONArray array = null;
		try
		{
			String sql = null;
			String[] selectionArgs = null;
			// With no mode name every mode is returned; otherwise mode_name is bound as a
			// selection argument instead of being written into the SQL text.
			if (modeName == null)
				sql = String.format("SELECT * FROM %s WHERE %s=%d and %s=%d", "imageManagement", "user_id", userId, "diagnosis_type", diagType);
			else
			{
				sql = String.format("SELECT * FROM %s WHERE %s=%d and %s=%d and %s=?", "imageManagement", "user_id", userId, "diagnosis_type",
						diagType, "mode_name");
				selectionArgs = new String[] { modeName };
			}

			Log.v("USER", "sql : " + sql);
			mCur = mDb.rawQuery(sql, selectionArgs);
			array = new JSONArray();

			if (mCur != null)
			{
				if (mCur.moveToFirst())
				{
					do
					{
						int id = mCur.getInt(mCur.getColumnIndex("imagemanagement_id"));
						String date = mCur.getString(mCur.getColumnIndex("date"));
						String imagePath = mCur.getString(mCur.getColumnIndex("image_path"));
						String tmpModeName = mCur.getString(mCur.getColumnIndex("mode_name"));

						// These entries carry Id, the imagemanagement_id that
						// deleteImagemanagement takes, and IsDiagImage false, which sets them
						// apart from diagnosis images that have no Id.
						JSONObject obj = new JSONObject();
						obj.put("Id", id);
						obj.put("DateTime", date);
						obj.put("ImagePath", imagePath);
						obj.put("Name", tmpModeName);
						obj.put("IsDiagImage", false);
						array.put(obj);
					}while (mCur.moveToNext());
				}
				mCur.close();
			}
		}catch (Exception e){
			Log.e(TAG, "getDiagnosisList >>" + e.toString());
			// On failure the result is an empty array, not a partial one.
			array = new JSONArray();
		}

		return array;
	}
	
	private int getImageManagementCount()
	{

		// Counts every imageManagement row for all users by stepping through the cursor; 0 when
		// the table is empty or the query fails.
		int count = 0;
		Cursor mCur = null;
		try
		{
			String sql = String.format("SELECT * FROM %s", "imageManagement");
			Log.v("USER", "sql : " + sql);
			mCur = mDb.rawQuery(sql, null);

			if (mCur != null)
			{
				if (mCur.moveToFirst())
				{
					do
					{
						count++;
					}while (mCur.moveToNext());
				}
				mCur.close();
			}
		}catch (Exception e){
			Log.e(TAG, "getDiagnosisList >>" + e.toString());
		}

		return count;
	}
	
	/**
	 * 진단 데이터와 이미지매니지먼트 테이블에서 이미지리스트 가져오기
	 * 
	 * @return arraylist<jsonobject>
	 */
	public ArrayList<JSONObject> getImageList(int userId, int diagType, String modeName)
	{
		// Diagnosis images are added to the list first and imported images after, then both are
		// sorted together.
		JSONArray diagImage = getImageListFromDiagData(userId, diagType, modeName);
		JSONArray importImage = getImageListFromImageManagement(userId, diagType, modeName);

		ArrayList<JSONObject> list = new ArrayList<JSONObject>();

		try
		{
			for (int i = 0, len = diagImage.length(); i < len; i++)
			{
				JSONObject obj = (JSONObject) diagImage.get(i);
				list.add(obj);
			}
			for (int i = 0, len = importImage.length(); i < len; i++)
			{
				JSONObject obj = (JSONObject) importImage.get(i);
				list.add(obj);
			}
		}catch (Exception e){
			Log.e(TAG, "getImageList >>" + e.toString());
		}

		// 결과 시간순 정렬
		Collections.sort(list, new Comparator<JSONObject>() {

			@Override
			public int compare(JSONObject lhs, JSONObject rhs)
			{
				int result = 0;
				try
				{
					String s1 = lhs.getString("DateTime");
					String s2 = rhs.getString("DateTime");
					Date d1 = dateFormat.parse(s1);
					Date d2 = dateFormat.parse(s2);
					// Dates are parsed with the shared dateFormat, so a DateTime in any other
					// pattern fails and falls to the catch.
					if (d1.getTime() > d2.getTime())
					{
						result = -1;
					}else if (d1.getTime() == d2.getTime()){
						// 동시에 촬영한 이미지는 모드명 순서로 정렬
						String modeName1 = lhs.getString("Name");
						String modeName2 = rhs.getString("Name");
						// Example: two images taken at the same instant are ordered by their mode
						// indices, so the one with the lower index comes first.
						int index1 = Utils.getModeNameIndex(modeName1);
						int index2 = Utils.getModeNameIndex(modeName2);
						if (index1 > index2)
						{
							result = 1;
						}else if (index1 == index2){
							result = 0;
						}else{
							result = -1;
						}
					}else{
						result = 1;
					}
				}catch (Exception e){
					Log.e(TAG, "getImageList sort>>" + e.toString());
				}
				return result;
			}
		});

		return list;
	}
	
	/**
	 * 유저 리스트 반환
	 * 
	 * @return jsonarray
	 */
	public JSONArray getUserList()
	{
		// Returns every user with no filter or order; on any exception the result is an empty
		// array, not a partial one.
		Cursor mCur = null;
		JSONArray array = null;
		try
		{
			String sql = String.format("SELECT * FROM %s", "userInfo");
			mCur = mDb.query("userInfo", null, null, null, null, null, null);
			array = new JSONArray();
			if (mCur != null)
			{
				if (mCur.moveToFirst())
				{
					do
					{
						JSONObject obj = new JSONObject();

						// Unlike getUser, skin_type is included here.
						String[] strArray = { "user_id", "profile_image_path", "age", "gender", "email", "registered_date", "memo",
								"last_diagnosis_date", "last_hair_diagnosis_date", "last_hair3_diagnosis_date", "customer_dir_path", "group_id",
								"skin_type"
						};

						String value = null;
						for (String str : strArray)
						{
							value = mCur.getString(mCur.getColumnIndex(str));
							Log.v("LI", "str : " + str + ", value : " + value);
							obj.put(str, value);
						}
						// 이름 항목은 URL 인코딩되어 저장됨
						String[] strArray2 = new String[] { "name", "first_name", "last_name" };
						for (String str : strArray2)
						{
							// Name fields are decoded the same way as in getUser.
							obj.put(str, URLDecoder.decode(mCur.getString(mCur.getColumnIndex(str))));
						}
						array.put(obj);
					}while (mCur.moveToNext());
				}
				mCur.close();
			}
		}catch (Exception e){
			Log.e(TAG, "getUserList >>" + e.toString());
			array = new JSONArray();
		}finally{
			// Closes the cursor when an exception skipped the close above.
			if (mCur != null && !mCur.isClosed())
			{
				mCur.close();
			}
		}

		return array;
	}
	
	/**
	 * 그룹 정보 반환
	 * 
	 * @return jsonarray
	 */
	public JSONArray getGroupList()
	{
		Cursor mCur = null;
		JSONArray array = null;
		try
		{
			// Returns every group with a customer_count taken from a subquery over userInfo,
			// sorted by group_name ascending, so groups with no users appear with 0.
			String queryStr = String.format(
					"SELECT %s.*, (SELECT COUNT(*) from %s where %s.[%s]=%s.[%s]) as %s FROM %s ORDER BY %s ASC;", "groupInfo", "userInfo", "userInfo",
					"group_id", "groupInfo", "group_id", "customer_count", "groupInfo", "group_name");

			mCur = mDb.rawQuery(queryStr, null);
			array = new JSONArray();

			if (mCur != null)
			{
				if (mCur.moveToFirst())
				{
					do
					{
						JSONObject obj = new JSONObject();
						obj.put("group_id", mCur.getString(mCur.getColumnIndex("group_id")));
						obj.put("group_name", mCur.getString(mCur.getColumnIndex("group_name")));
						int count = mCur.getInt(mCur.getColumnIndex("customer_count"));
						// A negative count is stored as 0.
						if (count >= 0)
						{
							obj.put("customer_count", count);
						}else{
							obj.put("customer_count", 0);
						}

						array.put(obj);
					}while (mCur.moveToNext());
				}
				mCur.close();
			}
		}catch (Exception e){
			e.printStackTrace();
			array = new JSONArray();
		}

		return array;
	}
	
	/**
	 * @return ArrayList<String> 그룹이름리스트
	 */
	public ArrayList<String> getGroupNameList()
	{
		Cursor mCur = null;
		ArrayList<String> list = new ArrayList<String>();
		try
		{
			// Names come in query order; insertGroupInfoTable uses this list to find names that
			// are already taken.
			mCur = mDb.query("groupInfo", null, null, null, null, null, null);
			JSONArray array = new JSONArray();
			if (mCur != null)
			{
				if (mCur.moveToFirst())
				{

					do
					{
						String name = mCur.getString(mCur.getColumnIndex("group_name"));
						list.add(name);
					}while (mCur.moveToNext());
				}
				mCur.close();
			}
		}catch (Exception e){
			e.printStackTrace();
		}

		return list;
	}
	
	/**
	 * 그룹 이름 반환
	 * 
	 * @return string
	 */
	public String getGroupName(int groupId)
	{
		Cursor mCur = null;
		String result = null;
		try
		{
			// Takes the first matching row's name; null when there is no such group or the query
			// fails.
			String where = "group_id = " + groupId;
			mCur = mDb.query("groupInfo", new String[] { "group_name" }, where, null, null, null, null);
			if (mCur != null)
			{
				if (mCur.moveToFirst())
				{
					result = mCur.getString(0);
				}
				mCur.close();
			}
		}catch (Exception e){
			Log.e(TAG, "getGroupList >>" + e.toString());
			result = null;
		}

		return result;
	}
	
	/**
	 * 가장 최근 진단정보 반환
	 * 
	 * @return 진단정보, 없거나 실패 시 null
	 */
	public JSONObject getLastDiagnosis()
	{
		Cursor mCur = null;
		JSONObject obj = null;
		try
		{
			// The newest row is found by sorting diagnosis_date as text; strings in the
			// "yyyy-MM-dd HH:mm:ss" pattern sort in time order, so the text order matches the time
			// order.
			String sql = String.format("SELECT * FROM %s order by %s DESC LIMIT 1;", "diagnosisData", "diagnosis_date");
			Log.v("FKFK", "sql : " + sql);
			mCur = mDb.rawQuery(sql, null);
			Log.v("FKFK", "len : " + mCur.getCount());
			if (mCur != null && mCur.moveToFirst())
			{
				// Returns null when the table is empty or on failure; every column is read as a
				// string.
				obj = new JSONObject();
				Log.v("KFKF", "obj : " + obj);
				obj.put("diagnosis_type", mCur.getString(mCur.getColumnIndex("diagnosis_type")));
				obj.put("diagnosis_date", mCur.getString(mCur.getColumnIndex("diagnosis_date")));
				obj.put("diagnosis_data", mCur.getString(mCur.getColumnIndex("diagnosis_data")));
				obj.put("diagnosis_id", mCur.getString(mCur.getColumnIndex("diagnosis_id")));
				obj.put("user_id", mCur.getString(mCur.getColumnIndex("user_id")));
			}
		}catch (Exception e){
			Log.e(TAG, "getDiagnosisList >>" + e.toString());
			obj = null;
		}finally{
			if (mCur != null)
			{
				mCur.close();
			}
		}

		return obj;
	}
	
	/**
	 * 사용자의 모든 진단정보 반환
	 * 
	 * @return jsonarray
	 */
	public JSONArray getDiagnosisList(int diagType, int userId)
	{
		Cursor mCur = null;
		JSONArray array = null;
		try
		{
			// Returns all rows of one type for one user in query order; the caller sorts if
			// needed. An empty array is returned on failure.
			String sql = String.format("SELECT * FROM %s where diagnosis_type = %d and user_id = %d;", "diagnosisData", diagType, userId);

			Log.v("USER", "sql : " + sql);
			mCur = mDb.rawQuery(sql, null);
			array = new JSONArray();

			if (mCur != null)
			{
				if (mCur.moveToFirst())
				{
					do
					{
						JSONObject obj = new JSONObject();

						obj.put("diagnosis_type", mCur.getString(mCur.getColumnIndex("diagnosis_type")));
						obj.put("diagnosis_date", mCur.getString(mCur.getColumnIndex("diagnosis_date")));
						obj.put("diagnosis_data", mCur.getString(mCur.getColumnIndex("diagnosis_data")));
						obj.put("diagnosis_id", mCur.getString(mCur.getColumnIndex("diagnosis_id")));
						obj.put("user_id", mCur.getString(mCur.getColumnIndex("user_id")));

						array.put(obj);
					}while (mCur.moveToNext());
				}
				mCur.close();
			}
		}catch (Exception e){
			Log.e(TAG, "getDiagnosisList >>" + e.toString());
			array = new JSONArray();
		}

		return array;
	}
	
	/**
	 * 단일 진단정보 반환
	 * 
	 * @return 진단정보, 없거나 실패 시 빈 jsonobject
	 */
	public JSONObject getDiagnosis(int diagType, int userId, int diagId)
	{
		Cursor mCur = null;
		JSONObject obj = null;
		try
		{
			// A missing row, a null cursor and an exception all end in an empty JSONObject, never
			// null.
			String sql = String.format("SELECT * FROM %s where diagnosis_type = %d and user_id = %d  and diagnosis_id = %d;", "diagnosisData", diagType,
					userId, diagId);

			Log.v("USER", "sql : " + sql);
			mCur = mDb.rawQuery(sql, null);
			JSONArray array = new JSONArray();

			if (mCur != null)
			{
				if (mCur.moveToFirst())
				{
					obj = new JSONObject();

					obj.put("diagnosis_type", mCur.getString(mCur.getColumnIndex("diagnosis_type")));
					obj.put("diagnosis_date", mCur.getString(mCur.getColumnIndex("diagnosis_date")));
					obj.put("diagnosis_data", mCur.getString(mCur.getColumnIndex("diagnosis_data")));
					obj.put("diagnosis_id", mCur.getString(mCur.getColumnIndex("diagnosis_id")));
					obj.put("user_id", mCur.getString(mCur.getColumnIndex("user_id")));
				}
				mCur.close();
			}
		}catch (Exception e){
			Log.e(TAG, "getDiagnosisList >>" + e.toString());
			obj = new JSONObject();
		}finally{
			if (mCur != null)
			{
				mCur.close();
			}
		}

		if (obj == null)
		{
			obj = new JSONObject();
		}
		return obj;
	}
	
	/**
	 * 유저 추가
	 * 
	 * @return : rowID or -1
	 */
	public long addUserInfo(String imagePath, String firstName, String lastName, String name, int age, int gender, String email, String memo, int groupId,
			String customerDir, int skinType, String regDate)
	{
		try
		{
			// Name fields are read back through URLDecoder in getUser and getUserList, so what is
			// stored here is decoded on read; SQLiteDatabase.insert returns the new row id, or -1
			// when the insert fails.
			ContentValues args = new ContentValues();
			args.put("profile_image_path", imagePath);
			args.put("first_name", firstName);
			args.put("last_name", lastName);
			args.put("name", name);
			args.put("age", age);
			args.put("gender", gender);
			args.put("email", email);
			args.put("memo", memo);
			args.put("group_id", groupId);
			args.put("customer_dir_path", "");
			args.put("skin_type", skinType);
			args.put("registered_date", regDate);

			long rowID = mDb.insert("userInfo", null, args);
			if (rowID == -1)
			{
				rowID = -1;
			}
			return rowID;
		}catch (SQLException mSQLException){
			Log.e(TAG, "addUser >>" + mSQLException.toString());
			throw mSQLException;
		}
	}
	
	/**
	 * Same insert as the overload above, plus the three last-diagnosis date columns; the import
	 * path uses this form.
	 */
	public long addUserInfo(String imagePath, String firstName, String lastName, String name, int age, int gender, String email, String memo, int groupId,
			String customerDir, int skinType, String regDate, String lastDiagDate, String lastHair2DiagDate, String lastHair3DiagDate)
	{
		try
		{
			ContentValues args = new ContentValues();
			args.put("profile_image_path", imagePath);
			args.put("first_name", firstName);
			args.put("last_name", lastName);
			args.put("name", name);
			args.put("age", age);
			args.put("gender", gender);
			args.put("email", email);
			args.put("memo", memo);
			args.put("group_id", groupId);
			args.put("customer_dir_path", "");
			args.put("skin_type", skinType);
			args.put("registered_date", regDate);
			Log.e("TAG", "regDate:" + regDate);
			Log.e("TAG", "addUserInfo:" + lastDiagDate);
			args.put("last_diagnosis_date", lastDiagDate);
			args.put("last_hair_diagnosis_date", lastHair2DiagDate);
			args.put("last_hair3_diagnosis_date", lastHair3DiagDate);

			long rowID = mDb.insert("userInfo", null, args);
			if (rowID == -1)
			{
				rowID = -1;
			}
			return rowID;
		}catch (SQLException mSQLException){
			Log.e(TAG, "addUser >>" + mSQLException.toString());
			throw mSQLException;
		}
	}
	
	/**
	 * @return : true or false
	 */
	public boolean addImageManagement(int userId, String date, String modeName, String imagePath, int diagType)
	{
		try
		{
			// Returns true once a row is inserted; an SQLException from the database is logged and
			// rethrown rather than turned into false.
			ContentValues args = new ContentValues();
			args.put("user_id", userId);
			args.put("date", date);
			args.put("mode_name", modeName);
			args.put("image_path", imagePath);
			args.put("diagnosis_type", diagType);

			long rowID = mDb.insert("imageManagement", null, args);
			if (rowID == -1)
			{
				return false;
			}
			return true;
		}catch (SQLException mSQLException){
			Log.e(TAG, "addImagemanagement >>" + mSQLException.toString());
			throw mSQLException;
		}
	}
	
	/**
	 * 그룹 추가
	 * 
	 * @return : rowID
	 */
	public long addGroup(String groupName)
	{
		try
		{
			// The returned row id is taken as the new group's id by insertGroupInfoTable.
			ContentValues args = new ContentValues();
			args.put("group_name", groupName);

			long rowID = mDb.insert("groupInfo", null, args);

			return rowID;
		}catch (SQLException mSQLException){
			Log.e(TAG, "addUser >>" + mSQLException.toString());
			throw mSQLException;
		}
	}
	
	/**
	 * 피부 진단 정보 추가
	 * 
	 * @return : true of false
	 */
	public boolean addSkinDiagnosis(int userId, JSONArray skinDiagnosis)
	{
		boolean result = false;
		// Type 0 marks skin rows; diagnosis_date is not set in this overload.
		int diagnosisType = 0;
		try
		{
			ContentValues args = new ContentValues();
			args.put("user_id", userId);
			args.put("diagnosis_type", diagnosisType);
			args.put("diagnosis_data", skinDiagnosis.toString());

			long rowID = mDb.insert("diagnosisData", null, args);
			if (rowID == -1)
			{
				result = false;
			}else{
				result = true;
			}
		}catch (SQLException mSQLException){
			Log.e(TAG, "addSkinDiagnosis >>" + mSQLException.toString());
			throw mSQLException;
		}
		return result;
	}
	
	public boolean addSkinDiagnosis(int userId, JSONArray skinDiagnosis, String date)
	{
		boolean result = false;
		// Same as above, but it also writes the given date string, which should follow the
		// "yyyy-MM-dd HH:mm:ss" pattern for getImageList to sort it.
		int diagnosisType = 0;
		try
		{
			ContentValues args = new ContentValues();
			args.put("user_id", userId);
			args.put("diagnosis_type", diagnosisType);
			args.put("diagnosis_data", skinDiagnosis.toString());
			args.put("diagnosis_date", date);

			long rowID = mDb.insert("diagnosisData", null, args);
			if (rowID == -1)
			{
				result = false;
			}else{
				result = true;
			}
		}catch (SQLException mSQLException){
			Log.e(TAG, "addSkinDiagnosis >>" + mSQLException.toString());
			throw mSQLException;
		}
		return result;
	}
	
	/**
	 * 두피 진단 정보 추가
	 * 
	 * @return : true of false
	 */
	public boolean addHair2Diagnosis(int userId, JSONArray hairDiagnosis)
	{

		boolean result = true;
		// Type 1; getDiagnosisList and getImageList select these rows with the same number.
		int diagnosisType = 1;
		try
		{
			ContentValues args = new ContentValues();
			args.put("user_id", userId);
			args.put("diagnosis_type", diagnosisType);
			args.put("diagnosis_data", hairDiagnosis.toString());

			long rowID = mDb.insert("diagnosisData", null, args);
			Log.v("USER", "add hair2.. id : " + rowID);
			if (rowID == -1)
			{
				result = false;
			}
		}catch (SQLException mSQLException){
			Log.e(TAG, "addHairDiagnosis >>" + mSQLException.toString());
			throw mSQLException;
		}
		return result;
	}
	
	public boolean addHair2Diagnosis(int userId, JSONArray hairDiagnosis, String date)
	{

		boolean result = true;
		// Type 1 with an explicit diagnosis_date, used by insertDiagInfoTable.
		int diagnosisType = 1;
		try
		{
			ContentValues args = new ContentValues();
			args.put("user_id", userId);
			args.put("diagnosis_type", diagnosisType);
			args.put("diagnosis_data", hairDiagnosis.toString());
			args.put("diagnosis_date", date);

			long rowID = mDb.insert("diagnosisData", null, args);
			Log.v("USER", "add hair2.. id : " + rowID);
			if (rowID == -1)
			{
				result = false;
			}
		}catch (SQLException mSQLException){
			Log.e(TAG, "addHairDiagnosis >>" + mSQLException.toString());
			throw mSQLException;
		}
		return result;
	}
	
	/**
	 * 두피 진단 정보 추가
	 * 
	 * @return : true of false
	 */
	public boolean addHair3Diagnosis(int userId, JSONArray hairDiagnosis)
	{
		// Type 2 rows; false only when insert returns -1.
		int diagnosisType = 2;
		try
		{
			ContentValues args = new ContentValues();
			args.put("user_id", userId);
			args.put("diagnosis_type", diagnosisType);
			args.put("diagnosis_data", hairDiagnosis.toString());

			long rowID = mDb.insert("diagnosisData", null, args);
			if (rowID == -1)
			{
				return false;
			}
		}catch (SQLException mSQLException){
			Log.e(TAG, "addHairDiagnosis >>" + mSQLException.toString());
			throw mSQLException;
		}
		return true;
	}
	
	public boolean addHair3Diagnosis(int userId, JSONArray hairDiagnosis, String date)
	{
		// Type 2 with an explicit diagnosis_date, used by insertDiagInfoTable.
		int diagnosisType = 2;
		try
		{
			ContentValues args = new ContentValues();
			args.put("user_id", userId);
			args.put("diagnosis_type", diagnosisType);
			args.put("diagnosis_data", hairDiagnosis.toString());
			args.put("diagnosis_date", date);

			long rowID = mDb.insert("diagnosisData", null, args);
			if (rowID == -1)
			{
				return false;
			}
		}catch (SQLException mSQLException){
			Log.e(TAG, "addHairDiagnosis >>" + mSQLException.toString());
			throw mSQLException;
		}
		return true;
	}
	
	/**
	 * 유저 삭제
	 * 
	 * @return 성공 true , 실패 false
	 */
	public boolean deleteUserInfo(int userId)
	{
		try
		{
			// Only imageManagement and userInfo rows are removed here; diagnosisData rows are not
			// touched by this method.
			String where = "user_id = " + userId;

			// The user's image rows go first; a database created new has no trigger for them.
			mDb.delete("imageManagement", "user_id = ?", new String[] { String.valueOf(userId) });
			long rowID = mDb.delete("userInfo", where, null);
			if (rowID == -1)
			{
				return false;
			}
		}catch (SQLException mSQLException){
			Log.e(TAG, "deleteUser >>" + mSQLException.toString());
			throw mSQLException;
		}

		return true;
	}
	
	/**
	 * 그룹 정보 삭제
	 * 
	 * @return : true or false
	 */
	public boolean deleteGroup(int groupId)
	{
		try
		{
			// Users whose group_id points at this group are not changed by this method.
			String where = "group_id = " + groupId;
			long rowID = mDb.delete("groupInfo", where, null);
			if (rowID == -1)
			{
				return false;
			}
		}catch (SQLException mSQLException){
			Log.e(TAG, "deleteGroups >>" + mSQLException.toString());
			throw mSQLException;
		}

		return true;
	}
	
	/**
	 * 진단 정보 삭제
	 * 
	 * @return : true or false
	 */
	public boolean deleteDiagnosis(int diagnosisId)
	{
		try
		{
			// Removes a single diagnosisData row by its id.
			String where = "diagnosis_id = " + diagnosisId;
			long rowId = mDb.delete("diagnosisData", where, null);
			if (rowId == -1)
			{
				return false;
			}
		}catch (SQLException mSQLException){
			Log.e(TAG, "deleteDiagnosis >>" + mSQLException.toString());
			throw mSQLException;
		}

		return true;
	}
	
	/**
	 * 이미지매니지먼트 데이터 삭제
	 * 
	 * @return ture or false
	 */
	public boolean deleteImagemanagement(int dstId)
	{
		try
		{
			// dstId is the Id carried by imageManagement entries from getImageList.
			String where = "imagemanagement_id = " + dstId;
			long rowId = mDb.delete("imageManagement", where, null);
			if (rowId == -1)
			{
				return false;
			}
		}catch (SQLException mSQLException){
			Log.e(TAG, "deleteImagemanagement >>" + mSQLException.toString());
			throw mSQLException;
		}

		return true;
	}
	
	/**
	 * 유저 정보 업데이트
	 * 
	 * @return : rowID or -1
	 */
	public long updateUserInfo(int userId, String imagePath, String firstName, String lastName, String name, int age, int gender, String email,
			String memo, int groupId, String customerDir, int skinType)
	{
		try
		{
			// registered_date and the last-diagnosis dates are not in args, so an update leaves
			// them as they were; the value returned is the number of rows changed.
			ContentValues args = new ContentValues();
			args.put("profile_image_path", imagePath);
			args.put("first_name", firstName);
			args.put("last_name", lastName);
			args.put("name", name);
			args.put("age", age);
			args.put("gender", gender);
			args.put("email", email);
			args.put("memo", memo);
			args.put("group_id", groupId);
			args.put("customer_dir_path", "");
			args.put("skin_type", skinType);

			String where = "user_id = " + userId;
			long rowID = mDb.update("userInfo", args, where, null);
			if (rowID == -1)
			{
				rowID = -1;
			}
			return rowID;
		}catch (SQLException mSQLException){
			Log.e(TAG, "updateUserInfo >>" + mSQLException.toString());
			throw mSQLException;
		}
	}
	
	/**
	 * 그룹 정보 수정
	 * 
	 * @return : true or false
	 */
	public boolean updateGroupInfo(int groupId, String groupName)
	{
		try
		{
			// Renames one group by id; false only when update returns -1.
			ContentValues args = new ContentValues();
			args.put("group_name", groupName);

			String where = "group_id = " + groupId;
			long rowID = mDb.update("groupInfo", args, where, null);
			if (rowID == -1)
			{
				return false;
			}
		}catch (SQLException mSQLException){
			Log.e(TAG, "updateUserInfo >>" + mSQLException.toString());
			throw mSQLException;
		}

		return true;
	}
	
	public int getVersion(String file)
	{
		SQLiteDatabase db = null;
		int version = -1;
		boolean flag = false;
		try
		{
			db = SQLiteDatabase.openDatabase(file, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			if (db == null)
			{
				return version;
			}
			flag = true;
		}catch (Exception e){
			e.printStackTrace();
		}finally{
			if (flag)
			{
				db.close();
			}
		}
		return version;
	}
	
	/**
	 * Holds the id and directory maps passed between import steps; it is replaced at the start of
	 * each importDatabase, and the import helpers read it, so they must run after the steps that
	 * fill it.
	 */
	ImportDBShareData importShareData;
	
	public int importDatabase(Context context, final String path, ImportTask task, final Handler handler)
	{
		// The order matters: groups first, so user rows get new group ids; users next, so idMap
		// exists for diagnoses and images; diagnosis rows before their image blobs, which use
		// diagDirMap and diagIdMap. An exception stops all later steps, yet message 6 is still
		// sent and 0 returned.
		try
		{
			importShareData = new ImportDBShareData();
			ImportDBHelper importDB = null;
			importDB = new ImportDBHelper(context, path);
			importDB.open();
			ArrayList<GroupInfo> groupList = importDB.getImportDBGroupInfoList();
			HashMap<Integer, Integer> groupIdMap = insertGroupInfoTable(context, groupList, task, handler);
			// Each later step opens its own ImportDBHelper on the same path and closes it when
			// done.
			importDB.close();

			insertUserInfoTable(context, path, groupIdMap, task, handler);
			// Read from the source file before the diagnosis rows are inserted and used as the
			// progress total for every image kind.
			int count = getImportDiagCount(context, path);
			insertDiagInfoTable(context, path, task, handler);
			importDiagImageBlob(context, path, task, handler, count);

			insertImageManagementTable(context, path, task, handler);
			// This counts every imageManagement row in the local table, including rows that were
			// there before the import.
			count = getImageManagementCount();
			importImageManagementBlob(context, path, task, handler, count);
		}catch (Exception e){
			e.printStackTrace();
		}
		handler.sendEmptyMessage(6);

		return 0;
	}
	
	private void importImageManagementBlob(Context context, String path, ImportTask task, Handler handler, int count)
	{
		// Hands all four maps from earlier steps to the helper before it copies the
		// image-management blobs.
		ImportDBHelper importDB = new ImportDBHelper(context, path);
		importDB.open();
		HashMap<Integer, Integer> diagIdMap = importShareData.getDiagIdMap();
		importDB.setDiagIdMap(diagIdMap);
		HashMap<Integer, String> diagDirMap = importShareData.getDiagDirMap();
		importDB.setDiagDirMap(diagDirMap);
		HashMap<Integer, String> dirMap = importShareData.getDirMap();
		importDB.setDirMap(dirMap);
		HashMap<Integer, Integer> idMap = importShareData.getIdMap();
		importDB.setIdMap(idMap);
		importDB.importImageManagementBlob(handler, count, task);

		importDB.close();
	}
	
	private void importDiagImageBlob(Context context, String path, ImportTask task, Handler handler, int count)
	{
		// Copies diagnosis image blobs one image kind per call, with the same progress total for
		// each; unlike the image-management step, no idMap is set here.
		ImportDBHelper importDB = new ImportDBHelper(context, path);
		importDB.open();
		HashMap<Integer, Integer> diagIdMap = importShareData.getDiagIdMap();
		importDB.setDiagIdMap(diagIdMap);
		HashMap<Integer, String> diagDirMap = importShareData.getDiagDirMap();
		importDB.setDiagDirMap(diagDirMap);
		HashMap<Integer, String> dirMap = importShareData.getDirMap();
		importDB.setDirMap(dirMap);

		// Each call passes two source names and the mode name used in the local data; some kinds
		// pass null as the second name.
		importDB.importDiagImageBlob(handler, count, task, "sebum_u", "sebum_u_diag", "Sebum_U");
		importDB.importDiagImageBlob(handler, count, task, "sebum_t", "sebum_t_diag", "Sebum_T");
		importDB.importDiagImageBlob(handler, count, task, "pore", "pore_diag", "Pore");
		importDB.importDiagImageBlob(handler, count, task, "melanin", "melanin_diag", "Melanin");
		importDB.importDiagImageBlob(handler, count, task, "acne", "acne_diag", "Trouble");
		importDB.importDiagImageBlob(handler, count, task, "wrinkle", "wrinkle_diag", "Wrinkle");
		importDB.importDiagImageBlob(handler, count, task, "hemoglobin", "hemoglobin_diag", "Sensitivity");
		importDB.importDiagImageBlob(handler, count, task, "hair_loss_front", null, "HairLossFront");
		importDB.importDiagImageBlob(handler, count, task, "hair_loss_temporal", null, "HairLossTemporal");
		importDB.importDiagImageBlob(handler, count, task, "hair_scalp_status", null, "ScalpStatus");
		importDB.importDiagImageBlob(handler, count, task, "hair_density", "hair_density_diag", "HairDensity");
		importDB.importDiagImageBlob(handler, count, task, "hair_keratin_of_scalp", "hair_keratin_of_scalp_diag", "KeratinOfScalp");
		importDB.importDiagImageBlob(handler, count, task, "hair_exposure_of_scalp", "hair_exposure_of_scalp_diag", "ExposureOfScalp");
		importDB.importDiagImageBlob(handler, count, task, "hair_thickness", "hair_thickness_diag", "HairThickness");
		importDB.importDiagImageBlob(handler, count, task, "hair_pore_status", null, "HairPoreStatus");
		importDB.importDiagImageBlob(handler, count, task, "hair_cuticle_status", null, "Cuticle");
		importDB.close();
	}
	
	private void insertImageManagementTable(Context context, String path, ImportTask task, Handler handler)
	{
		ImportDBHelper importDB = new ImportDBHelper(context, path);
		importDB.open();
		ArrayList<ImageManagementItemInfo> imageInfoList = importDB.getImportImageManagementList();
		// Source times are epoch milliseconds and are written in the pattern getImageList parses.
		SimpleDateFormat dateFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		for (int i = 0; i < imageInfoList.size(); i++)
		{
			// Cancelling stops the remaining rows; rows already inserted stay.
			if (task.isCancelled())
			{
				break;
			}
			ImageManagementItemInfo item = imageInfoList.get(i);
			// Rows whose source user is not in idMap, for example because the user step was
			// cancelled before that user, are skipped.
			if (importShareData.getIdMap().get(item.getUserId()) != null)
				addImageManagement(importShareData.getIdMap().get(item.getUserId()), dateFmt.format(new Date(item.getTime())), item.getModeName(),
						item.getFilePath(), item.getDiagType());
		}
		importDB.close();
	}
	
	private void insertDiagInfoTable(Context context, String path, ImportTask task, Handler handler)
	{
		HashMap<Integer, Integer> diagIdMap = new HashMap<Integer, Integer>();
		ImportDBHelper importDB = new ImportDBHelper(context, path);
		importDB.open();
		// The helper gets the user id map before the diagnosis lists are read.
		importDB.setIdMap(importShareData.getIdMap());
		ArrayList<SkinDiagnosisInfo> skinList = importDB.getImportSkinDiagnosisList();
		ArrayList<HairDiagnosisInfo> hair2List = importDB.getImportHairDiagnosisList(2);
		ArrayList<HairDiagnosisInfo> hair3List = importDB.getImportHairDiagnosisList(3);
		importShareData.setDiagDirMap(importDB.getDiagDirMap());
		SimpleDateFormat dateFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Messages 2, 3 and 4 mark the start of the skin, hair2 and hair3 phases; progress
		// restarts at 1 for each list.
		handler.sendEmptyMessage(2);
		for (int i = 0; i < skinList.size(); i++)
		{
			if (task.isCancelled())
			{
				break;
			}
			task.onProgressUpdate(skinList.size(), i + 1);
			SkinDiagnosisInfo skinInfo = skinList.get(i);
			Log.e("TAG", "skin diag date:" + skinInfo.getDiagDate());
			JSONArray array = null;
			try
			{
				array = new JSONArray(skinInfo.toJSonString());
				// The source date is epoch milliseconds and is turned into the stored text
				// pattern.
				addSkinDiagnosis(skinInfo.getUserId(), array, dateFmt.format(new Date(skinInfo.getDiagDate())));
			}catch (JSONException e){
				e.printStackTrace();
			}
			// Maps each source diagnosis id to the user id carried by the row, for use by the blob
			// steps.
			diagIdMap.put(skinInfo.getDiagId(), skinInfo.getUserId());
		}

		handler.sendEmptyMessage(3);
		for (int i = 0; i < hair2List.size(); i++)
		{
			if (task.isCancelled())
			{
				break;
			}
			task.onProgressUpdate(hair2List.size(), i + 1);
			HairDiagnosisInfo hair2Info = hair2List.get(i);
			JSONArray array = null;
			try
			{
				array = new JSONArray(hair2Info.toJSonString());
				addHair2Diagnosis(hair2Info.getUserId(), array, dateFmt.format(new Date(hair2Info.getDiagDate())));
			}catch (JSONException e){
				e.printStackTrace();
			}
			diagIdMap.put(hair2Info.getDiagId(), hair2Info.getUserId());
		}

		handler.sendEmptyMessage(4);
		for (int i = 0; i < hair3List.size(); i++)
		{
			if (task.isCancelled())
			{
				break;
			}
			task.onProgressUpdate(hair3List.size(), i + 1);
			HairDiagnosisInfo hair3Info = hair3List.get(i);
			JSONArray array = null;
			try
			{
				array = new JSONArray(hair3Info.toJSonString());
				addHair3Diagnosis(hair3Info.getUserId(), array, dateFmt.format(new Date(hair3Info.getDiagDate())));
			}catch (JSONException e){
				e.printStackTrace();
			}
			diagIdMap.put(hair3Info.getDiagId(), hair3Info.getUserId());
		}
		// Stored even after a cancelled loop, holding only the rows reached.
		importShareData.setDiagIdMap(diagIdMap);
		importDB.close();
	}
	
	private int getImportDiagCount(Context context, String path)
	{
		ImportDBHelper importDB = new ImportDBHelper(context, path);
		importDB.open();

		// Opens the source file only to read its diagnosis count, then closes it.
		int count = importDB.getDiagCount();
		importDB.close();
		return count;
	}
	
	private void insertUserInfoTable(Context context, String path, HashMap<Integer, Integer> groupIdMap, ImportTask task, Handler handler)
	{

		ImportDBHelper importDB = new ImportDBHelper(context, path);
		importDB.open();
		ArrayList<CustomerInfo> customerList = importDB.getImportDBCustomerList();
		// Message 1 marks the start of the user phase.
		handler.sendEmptyMessage(1);
		HashMap<Integer, Integer> idMap = new HashMap<Integer, Integer>();
		HashMap<Integer, String> dirMap = new HashMap<Integer, String>();
		for (int i = 0; i < customerList.size(); i++)
		{
			if (task.isCancelled())
			{
				break;
			}
			task.onProgressUpdate(customerList.size(), i + 1);
			CustomerInfo customerInfo = customerList.get(i);
			// A profile image blob, when present, is written to a new file in the thumbnail folder
			// and its path becomes the customer's image path.
			byte[] data = importDB.getProfileImageBlob(customerInfo.getId());

			if (data != null)
			{
				// The file name is the URL-encoded customer name, an underscore and the current
				// time, with a .jpg ending.
				SimpleDateFormat dateFmt = new SimpleDateFormat("yyyyMMdd_HHmmss");
				String dateStr = dateFmt.format(new Date(System.currentTimeMillis()));
				String filePath = Define.USER_THUMBNAIL_DIR + URLEncoder.encode(customerInfo.getName() + "_" + dateStr) + ".jpg";
				// If the name is taken, "(n)" is added before .jpg, counting up from 1: when
				// "x.jpg" exists, "x(1).jpg" is tried next, then "x(2).jpg", until a free name is
				// found.
				int loop = 0;
				File fileDir = null;
				// 같은 이름의 파일이 있으면 "(n)" 을 붙인 이름을 찾음
				do
				{
					if (loop == 0)
					{
						fileDir = new File(filePath);
					}else{
						filePath = filePath.replaceAll(".jpg", "");
						fileDir = new File(filePath + "(" + loop + ").jpg");
					}
					loop++;
				}while (fileDir.exists());

				FileOutputStream fos = null;
				try
				{
					fileDir.createNewFile();
					fos = new FileOutputStream(fileDir);
					fos.write(data);
				}catch (Exception e){
					e.printStackTrace();
				}finally{
					if (fos != null)
					{
						try
						{
							fos.close();
						}catch (IOException e){
							e.printStackTrace();
						}
					}
				}

				// The absolute path of the chosen file is what gets stored as profile_image_path.
				customerInfo.setImagePath(fileDir.getAbsolutePath());

			}
			// Source group ids are remapped to the newly inserted ones; ids with no entry in
			// groupIdMap are kept as they are.
			if (groupIdMap.get(customerInfo.getGroupId()) != null)
				customerInfo.setGroupId(groupIdMap.get(customerInfo.getGroupId()));

			// Empty or null image path, email and memo become "". With skin type 1 the hair
			// diagnosis time goes to last_hair_diagnosis_date, with 2 to
			// last_hair3_diagnosis_date; any other value leaves both null.
			int userId = (int) addUserInfo(TextUtils.isEmpty(customerInfo.getImagePath()) ? "" : customerInfo.getImagePath(),
					customerInfo.getFirstName(), customerInfo.getLastName(), customerInfo.getName(), customerInfo.getAge(), customerInfo.getGender(),
					TextUtils.isEmpty(customerInfo.getEmail()) ? "" : customerInfo.getEmail(),
					TextUtils.isEmpty(customerInfo.getMemo()) ? "" : customerInfo.getMemo(), customerInfo.getGroupId(), null, customerInfo.getSkinType(),
					customerInfo.getRegTime(), customerInfo.getSkinDiagTime(),
					customerInfo.getSkinType() == 1 ? customerInfo.getHairDiagTime() : null,
					customerInfo.getSkinType() == 2 ? customerInfo.getHairDiagTime() : null);
			// idMap goes from source customer id to new user id; dirMap goes from new user id to
			// the customer's directory path.
			idMap.put(customerInfo.getId(), userId);
			dirMap.put(userId, customerInfo.getDirPath(userId));

			// Each imported user gets an image folder named after the new user id.
			File userDir = new File(Define.USER_IMAGE_DIR + userId);
			Log.e(TAG, "userDir:" + userDir);
			if (!userDir.exists())
			{
				userDir.mkdirs();
			}
			Log.e("TAG", "info.getDirPath():" + customerInfo.getDirPath(userId));
		}
		// Stored even after cancellation, holding only the users inserted so far.
		importShareData.setIdMap(idMap);
		importShareData.setDirMap(dirMap);
		importDB.close();
	}
	
	private HashMap<Integer, Integer> insertGroupInfoTable(Context context, ArrayList<GroupInfo> groupList, ImportTask task, Handler handler)
			throws SQLException, IOException
	{
		HashMap<Integer, Integer> diffMap = new HashMap<Integer, Integer>();
		// Existing group names, to which each imported name is added in turn so that duplicates
		// within the import are caught as well.
		ArrayList<String> groupNameList = getGroupNameList();

		handler.sendEmptyMessage(0);

		for (int i = 0; i < groupList.size(); i++)
		{
			GroupInfo groupInfo = groupList.get(i);
			// Suffixes start at 2 and are always built from the original name: if "VIP" exists it
			// becomes "VIP(2)", and if that is taken too, "VIP(3)".
			int index = 2;
			String newGroupName = groupInfo.getGroupName();
			// 이미 있는 그룹 이름이면 "(n)" 을 붙임
			while (groupNameList.contains(newGroupName))
			{
				newGroupName = groupInfo.getGroupName() + "(" + index + ")";
				index++;
			}
			groupInfo.setGroupName(newGroupName);
			groupNameList.add(newGroupName);
			int groupId = (int) addGroup(newGroupName);
			// Maps each source group id to its new id for insertUserInfoTable; unlike the later
			// steps, this loop has no cancellation check.
			diffMap.put(groupInfo.getGroupId(), groupId);
			task.onProgressUpdate(groupList.size(), i + 1);
		}

		return diffMap;

	}
}
