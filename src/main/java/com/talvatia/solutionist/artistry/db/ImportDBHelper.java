/*
 * Reads an imported SQLite database file and turns its groups, customers, skin and hair diagnoses
 * and image-management rows into app model objects, and writes the images stored there as blobs
 * out to JPEG files. open() must run first, because it opens the connection and creates the shared
 * ImportDBShareData with four empty maps. The caller then supplies the id map (source user id to
 * new id) and the directory map (new id to user folder). The diagnosis list methods add each
 * diagnosis id's timestamp folder to the diagnosis-folder map, and the blob import methods read
 * all of these maps to decide where each image file goes, skipping rows whose ids are not mapped.
 * Exceptions are printed and swallowed, so each method returns or writes whatever it finished
 * before a failure.
 */
package com.talvatia.solutionist.artistry.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every query method uses the one connection in mDataBase, opens its own cursor and closes that
 * cursor in its finally block.
 */
public class ImportDBHelper extends SQLiteOpenHelper {
 
    /**
     * Null until open() assigns it and closed by close(), so every query and import method needs
     * open() to have run first.
     */
    private SQLiteDatabase mDataBase;
    /**
     * Kept only to pass to the SkinDiagnosisInfo and HairDiagnosisInfo constructors.
     */
    private final Context mContext;
	/**
	 * Created by open() and read by every setter, getter and import method, so calling any of them
	 * before open() dereferences null.
	 */
	private ImportDBShareData importShareData;
	/**
	 * Running count of diagImage rows, raised only in importDiagImageBlobPart9 and reported as
	 * progress by it, importDiagImageBlob and Part1. It is not reset anywhere in this class, so it
	 * keeps growing across repeated imports on the same instance.
	 */
	private int importDiagImageCount = 0;
 
 
    /**
     * The path is given to SQLiteOpenHelper as the database name. Version 2000 is compared with
     * the file's stored version when getWritableDatabase runs, and the empty callbacks below mean
     * this helper never creates or migrates tables.
     */
    public ImportDBHelper(Context context, String dataBasePath){
		super(context, dataBasePath, null, 2000);		        
        this.mContext = context;
    }	
 
    /**
     * Left empty because the tables come from the imported file itself; if no database exists at
     * the path, the new file has no tables and every query ends in its catch, giving empty lists,
     * zero or null.
     */
    @Override
	public void onCreate(SQLiteDatabase db) { 
	}
 
    /**
     * Empty, so opening a file with a lower stored version only raises the stored version number
     * and leaves its tables and rows as they were.
     */
    @Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
	
    /**
     * Opens the writable connection and replaces the shared data with four new empty maps. Calling
     * open() again therefore discards any maps set earlier, so the setters must be called after
     * open(). getWritableDatabase throws on failure rather than returning null.
     */
    public boolean open() throws SQLException
    {
        mDataBase = this.getWritableDatabase();
		
		// share data 생성
		importShareData = new ImportDBShareData();
		importShareData.setDiagDirMap(new HashMap<Integer, String>());
		importShareData.setDiagIdMap(new HashMap<Integer, Integer>());
		importShareData.setDirMap(new HashMap<Integer, String>());
		importShareData.setIdMap(new HashMap<Integer, Integer>());

        return mDataBase != null;
    }
	
	/**
	 * Closes the connection held in mDataBase, then lets SQLiteOpenHelper close its own;
	 * synchronized to match the parent method.
	 */
	@Override
	public synchronized void close() 
	{	    
		if(mDataBase != null)
            mDataBase.close();       	
        super.close();		
	}
	
	/**
	 * Builds one GroupInfo per groupInfo row from its id and name, with 0 as the third argument.
	 * An empty table, a missing table or a failed query gives an empty list.
	 */
	public ArrayList<GroupInfo> getImportDBGroupInfoList() {
        ArrayList<GroupInfo> groupInfoData = new ArrayList<GroupInfo>();

        Cursor cursor = null;
        try {            
            String sqlStr = (String.format(
                    "SELECT * FROM %s;",
                    "groupInfo"));
            cursor = mDataBase.rawQuery(sqlStr, null);

            // moveToFirst is false for an empty result, so the do-while body only runs when there
            // is at least one row.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    int groupId = cursor.getInt(cursor
                            .getColumnIndex("group_id"));

                    String groupName = cursor.getString(cursor
                            .getColumnIndex("group_name"));

                    groupInfoData.add(new GroupInfo(groupId, groupName, 0));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return groupInfoData;
    }
	
	/**
	 * Counts every diagImage row, including rows whose diag_id is later skipped for lacking a
	 * mapping. Returns 0 when the table is missing or the query fails.
	 */
	public int getDiagCount() {
		Cursor cursor = null;
        int retCount = 0;
        try {            
            String sqlStr = (String.format(
                    "SELECT COUNT(*) FROM %s;",
                    "diagImage"));

            cursor = mDataBase.rawQuery(sqlStr, null);

            // COUNT(*) always yields exactly one row; the moveToFirst check only guards the read.
            if (cursor.moveToFirst()) {                
                retCount = cursor.getInt(0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return retCount;
	}
	
	/**
	 * Same counting as getDiagCount for imageManagement. importImageManagementBlob advances its
	 * progress once per row of this table, so this count equals the number of steps it reports.
	 */
	public int getImageManagementCount() {
		Cursor cursor = null;
        int retCount = 0;
        try {            
            String sqlStr = (String.format(
                    "SELECT COUNT(*) FROM %s;",
                    "imageManagement"));

            cursor = mDataBase.rawQuery(sqlStr, null);

            if (cursor.moveToFirst()) {
                retCount = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return retCount;
	}
	
    /**
     * Looks up the row by the source database's user id, not a mapped id, and returns its
     * profile_image_data blob. Returns null when no row matches, when the column is null or when
     * the query fails; if several rows share the id, only the first is read.
     */
    public byte[] getProfileImageBlob(int id){
	    Cursor cursor = null;
		byte[] retData = null;
        try {            
            String sqlStr = (String.format(
                    "SELECT * FROM %s where %s=%d;",
                    "userInfo", 
					"user_id", id));

            cursor = mDataBase.rawQuery(sqlStr, null);

            if (cursor != null && cursor.moveToFirst()) {				
				retData = cursor.getBlob(cursor
						.getColumnIndex("profile_image_data"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
		
		return retData;
	}

	// 이미지 메니지먼트 리스트 반환 (blob을 제외한 모든 데이터)
	public ArrayList<ImageManagementItemInfo> getImportImageManagementList() 
	{	
		// Builds one ImageManagementItemInfo per imageManagement row without reading the image
		// blob. The id is -1 and the user id is still the source database's id, unmapped. The
		// relative path built here must stay identical to the one importImageManagementBlob
		// writes, or the records will name files that do not exist.
		ArrayList<ImageManagementItemInfo> infoList = new ArrayList<ImageManagementItemInfo>();

        Cursor cursor = null;
        try {            
            String sqlStr = (String.format(
                    "SELECT * FROM %s;",
                    "imageManagement"));
            cursor = mDataBase.rawQuery(sqlStr, null);
			// Formats the stored millisecond date in the device's default time zone.
			// importImageManagementBlob uses the same pattern, so the same date always yields the
			// same file name in both methods.
			SimpleDateFormat convertFormat =
			        new SimpleDateFormat("yyyyMMdd_HHmmss");

            if (cursor != null && cursor.moveToFirst()) {
                do {					
					// 스킨 & 헤어 이미지메니지먼트 데이터 가져오기
					int userId = cursor.getInt(cursor
						.getColumnIndex("user_id"));
					long date =	cursor.getLong(cursor
						.getColumnIndex("date"));
					// The stored type is shifted down by one, so a stored 1 becomes 0 and a stored
					// 2 becomes 1.
					int diagType = cursor.getInt(cursor
						.getColumnIndex("diagnosis_type")) - 1;
					String modeName = cursor.getString(cursor
						.getColumnIndex("mode_name"));
					// Example: mode_name "M" gives "ImageManagement/M_<yyyyMMdd_HHmmss>.jpg", with
					// the timestamp taken from the row's date. Two rows with the same mode saved
					// in the same second give the same path.
					String imagePath = String.format("%s%s%s_%s.jpg",	
									"ImageManagement",
									File.separator, modeName, 
									convertFormat.format(new Date(date)));	
					
					ImageManagementItemInfo info = new ImageManagementItemInfo(-1, userId,
						imagePath, date, modeName, diagType);														
					infoList.add(info);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return infoList;		
	}

	// 이미지 메니지먼트 blob 데이터 파일로 저장 (id매핑이 적용된 데이터)
	public void importImageManagementBlob(Handler handler, final int countMax, 
		final ImportTask task) 
	{
		// Writes each imageManagement blob to <user
		// folder>/ImageManagement/<mode>_<timestamp>.jpg, where the user folder comes from the
		// directory map keyed by the mapped user id. countMax is only passed through to the
		// progress updates. The count rises once per row, skipped or not, so it ends at the number
		// of rows visited.
		Cursor cursor = null;
		
		String querySkinAll = null;
		int count = 0;

		// Sends an empty message with code 5 before the query and again when a first row exists;
		// what the code means is up to the handler.
		handler.sendEmptyMessage(5);
		// Reports 0 of countMax before any row is read, so progress starts from zero.
		task.onProgressUpdate(countMax, 0);		

		try {            
	        querySkinAll = String.format("SELECT * FROM %s;",
                    "imageManagement");
						
			cursor = mDataBase.rawQuery(querySkinAll, null);
			
			SimpleDateFormat convertFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");

			if (cursor != null && cursor.moveToFirst()) {
				handler.sendEmptyMessage(5);					
				// The loop also stops after the current row once the thread is interrupted. The
				// interrupt flag is only read here, not cleared.
				do {						
					count++;
					task.onProgressUpdate(countMax, count);
					int userId = cursor.getInt(cursor
							.getColumnIndex("user_id"));
					String modeName = cursor.getString(cursor
							.getColumnIndex("mode_name"));
					long date = cursor.getLong(cursor
							.getColumnIndex("date"));	

					// Rows whose source user id is not in the id map are skipped. The mapped id
					// then replaces userId, so the directory map must be keyed by the new ids.
					if(importShareData.getIdMap().get(userId) != null){
						userId = importShareData.getIdMap().get(userId);
						if(importShareData.getDirMap().get(userId) != null){
							String userDirPath = importShareData.getDirMap().get(userId);

							File imageManagementDir = new 
								File(userDirPath + File.separator + "ImageManagement");
							// Creates the folder and any missing parents. The boolean result is
							// ignored, and an existing folder is left as it is.
							imageManagementDir.mkdirs();

							String savePath = String.format("%s" + File.separator + "%s_%s.jpg",
								"ImageManagement", 
								modeName, convertFormat.format(new Date(date)));	
                            
							// 이미지 이름이 겹칠경우 덮어 씌워짐.
							String imageFilePath = userDirPath + File.separator + savePath;
							// Canonical paths resolve "..", symbolic links and repeated
							// separators. A mode name whose file would resolve outside the
							// ImageManagement folder makes the row be skipped rather than written.
							if (isInsideDir(imageManagementDir, new File(imageFilePath))) {
								// The blob is read only after the path check, so a skipped row
								// never loads its image.
								byte[] imageData = cursor.getBlob(cursor
										.getColumnIndex("image"));
								// An IOException from the write leaves the do-while through the
								// outer catch, so no later rows are written in this call.
								bytesToFile(imageData, imageFilePath);
							}
						}
					}                    
                } while (cursor.moveToNext() && !Thread.currentThread().isInterrupted());
			}			
		} catch (Exception e) {
            e.printStackTrace();
			
        } finally {
            if (cursor != null)
                cursor.close();
        }	
	}


	/**
	 * Reads every diagnosisData row with diagnosis_type 1 and turns its JSON results into a
	 * SkinDiagnosisInfo whose image paths are relative to the user folder. As a side effect, each
	 * diagnosis id's timestamp folder is stored in the shared diagnosis-folder map. The diag blob
	 * import methods look up that map, so this must run before them.
	 */
	public ArrayList<SkinDiagnosisInfo> getImportSkinDiagnosisList(){
		ArrayList<SkinDiagnosisInfo> diagnosisInfoData = new ArrayList<SkinDiagnosisInfo>();

        Cursor cursor = null;
        try {            
            String sqlStr = (String.format(
                    "SELECT * FROM %s where %s=%d;",
                    "diagnosisData",
                    "diagnosis_type", 1));

            cursor = mDataBase.rawQuery(sqlStr, null);
			SimpleDateFormat convertFormat =
			        new SimpleDateFormat("yyyyMMdd_HHmmss");

            if (cursor != null && cursor.moveToFirst()) {
                do {					
                    int diagId = cursor.getInt(cursor.getColumnIndex("diagnosis_id"));
					int userId = cursor.getInt(cursor.getColumnIndex("user_id"));
                    long date =	cursor.getLong(cursor.getColumnIndex("diagnosis_date"));
					Log.e("TAG", "getImportSkinDiagnosisList date:" + date );

					String data = cursor.getString(cursor.getColumnIndex("diagnosis_data"));                    
                    
					Date parseDate = new Date(date);
					// Example: diagnosis id 7 whose date formats to T gets folder T in the map,
					// and its Pore image path becomes "T/Pore.jpg". Two diagnoses in the same
					// second share one folder.
					String pathPrefix = convertFormat.format(parseDate);	

					// 맵에 대입
					importShareData.getDiagDirMap().put(diagId, pathPrefix);				

					pathPrefix += File.separator;
                    // Values default to 0 and paths to null, so a result missing from the JSON
                    // leaves its value at 0 and its image paths null.
                    int hydrationValue = 0, elasticyValue = 0, sebumUValue = 0, sebumTValue = 0;
                    int poreValue = 0, melaninValue = 0, acneValue = 0;
                    int wrinkleValue = 0, hemoglobinValue = 0;
                    String sebumUImagePath = null, sebumTImagePath = null;
                    String poreImagePath = null, melaninImagePath = null;
                    String acneImagePath = null;
                    String wrinkleImagePath = null, hemoglobinImagePath = null;
                    String sebumUDiagImagePath = null, sebumTDiagImagePath = null;
                    String poreDiagImagePath = null, melaninDiagImagePath = null;
                    String acneDiagImagePath = null;
                    String wrinkleDiagImagePath = null, hemoglobinDiagImagePath = null;
					
                    try {
                        // The data is a JSON array of objects with "Name" and "Result". Names are
                        // matched ignoring case, a repeated name overwrites the earlier entry, and
                        // unknown names are ignored.
                        JSONArray jsonArray = new JSONArray(data);
                        int size = jsonArray.length();
                        for (int i = 0; i < size; i++) {
                            JSONObject jsonObj = jsonArray.getJSONObject(i);
                            String name = jsonObj.getString("Name");
                            // Hydration and Elasticity carry only a value; no image path is built
                            // for them.
                            if(name.equalsIgnoreCase("Hydration")){
                                hydrationValue = jsonObj.getInt("Result");
                            }
                            else if(name.equalsIgnoreCase("Elasticity")){
                                elasticyValue = jsonObj.getInt("Result");
                            }
                            else if(name.equalsIgnoreCase("Sebum_U")){
                                sebumUValue = jsonObj.getInt("Result");
                                sebumUImagePath = pathPrefix + "Sebum_U" + ".jpg";
                                sebumUDiagImagePath = pathPrefix + "Sebum_U" + "_diag.jpg";
                            }
                            else if(name.equalsIgnoreCase("Sebum_T")){
                                sebumTValue = jsonObj.getInt("Result");
                                sebumTImagePath = pathPrefix + "Sebum_T" + ".jpg";
                                sebumTDiagImagePath = pathPrefix + "Sebum_T" + "_diag.jpg";
                            }
                            else if(name.equalsIgnoreCase("Pore")){
                                poreValue = jsonObj.getInt("Result");                                
                                poreImagePath = pathPrefix + "Pore" + ".jpg";
                                poreDiagImagePath = pathPrefix + "Pore" + "_diag.jpg";
                            }
                            else if(name.equalsIgnoreCase("Melanin")){
                                melaninValue = jsonObj.getInt("Result");
                                melaninImagePath = pathPrefix + "Melanin" + ".jpg";
                                melaninDiagImagePath = pathPrefix + "Melanin" + "_diag.jpg";
                            }
                            else if(name.equalsIgnoreCase("Trouble")){
                                acneValue = jsonObj.getInt("Result");
                                acneImagePath = pathPrefix + "Trouble" + ".jpg";
                                acneDiagImagePath = pathPrefix + "Trouble" + "_diag.jpg";
                            }
                            else if(name.equalsIgnoreCase("Wrinkle")){
                                wrinkleValue = jsonObj.getInt("Result");
                                wrinkleImagePath = pathPrefix + "Wrinkle" + ".jpg";
                                wrinkleDiagImagePath = pathPrefix + "Wrinkle" + "_diag.jpg";
                            }
                            else if(name.equalsIgnoreCase("Hemoglobin")){
                                // Hemoglobin results use the Sensitivity file names, which match
                                // the files Part5 writes from the hemoglobin columns.
                                hemoglobinValue = jsonObj.getInt("Result");
                                hemoglobinImagePath = pathPrefix + "Sensitivity" + ".jpg";
                                hemoglobinDiagImagePath = pathPrefix + "Sensitivity" + "_diag.jpg";
                            }
                        }
                    } catch (JSONException ex) {
                        // On a JSON error, entries read before it keep their values and the rest
                        // stay at their defaults; the row is still added below.
                        Logger.getLogger(DBUtils.class.getName()).log(Level.SEVERE, null, ex);
                    }
					if(importShareData == null) {
						Log.e("TAG", "import share data is null");						
					}
					if(importShareData.getIdMap() == null) {
						Log.e("TAG", "import share id map is null");						
					}
					Log.e("TAG", "userID:" + userId);
                    // The user id is translated through the map given to setIdMap, so that map
                    // must be set before this call.
                    diagnosisInfoData.add(new SkinDiagnosisInfo(
						mContext, diagId, importShareData.getIdMap().get(userId), 
						date, hydrationValue, elasticyValue, sebumUValue, sebumTValue,
                        poreValue, melaninValue, acneValue, wrinkleValue, hemoglobinValue,
                        sebumUImagePath, sebumTImagePath, poreImagePath, melaninImagePath,
                        acneImagePath, wrinkleImagePath, hemoglobinImagePath, sebumUDiagImagePath,
                        sebumTDiagImagePath, poreDiagImagePath, melaninDiagImagePath, acneDiagImagePath,
                        wrinkleDiagImagePath, hemoglobinDiagImagePath));
                } while (cursor.moveToNext());
			}
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return diagnosisInfoData;
	}	
	
	/**
	 * Each of these four setters hands one map to the shared data. open() must have run first, and
	 * a later open() resets all four.
	 */
	public void setIdMap(HashMap<Integer, Integer> idMap){
		importShareData.setIdMap	(idMap);
	}	

	public void setDirMap(HashMap<Integer, String> dirMap){
		importShareData.setDirMap(dirMap);
	}	

	public void setDiagIdMap(HashMap<Integer, Integer> diagIdMap){
		importShareData.setDiagIdMap(diagIdMap);		
	}
	
	public void setDiagDirMap(HashMap<Integer, String> diagDirMap){
		importShareData.setDiagDirMap(diagDirMap);
	}
	
	/**
	 * Returns the shared diagnosis-folder map, which the diagnosis list methods fill with
	 * diagnosis id to timestamp folder.
	 */
	public HashMap<Integer, String> getDiagDirMap(){
		return importShareData.getDiagDirMap();
	}

	/**
	 * Single-image form of the diag blob import. For each mapped diag_id it writes the
	 * diagOriginalName column to <user folder>/<diag folder>/<diagName>.jpg. When diagDiagName is
	 * given, it also writes that column to <diagName>_diag.jpg. Both column names go into the SQL
	 * text as they are, so they must name existing diagImage columns.
	 */
	public void importDiagImageBlob(Handler handler, int diagCount, 
		ImportTask task, String diagOriginalName, String diagDiagName, String diagName) 
	{
		Cursor cursor = null;		

		try{			
			// A null or empty diagDiagName selects only diag_id and the original-image column.
			if(TextUtils.isEmpty(diagDiagName)) {					
				cursor = mDataBase.rawQuery("SELECT diag_id, " + 
							diagOriginalName + " FROM diagImage;", null);				
			}
			else {					
				cursor = mDataBase.rawQuery("SELECT diag_id, " + 
							diagOriginalName + ", " +
							diagDiagName + " FROM diagImage;", null);
			}			
			
			handler.sendEmptyMessage(5);							
			// Reports the current shared count, which only Part9 advances, so progress here stays
			// where the last Part9 left it.
			task.onProgressUpdate(diagCount, importDiagImageCount);			
			
			Log.e("TAG", "cursor column count :" + cursor.getColumnCount());
			Log.e("TAG", "cursor count :" + cursor.getCount());
			
			
			if (cursor != null && cursor.moveToFirst()) {
	            do {					
	                int diagId = cursor.getInt(cursor
                        .getColumnIndex("diag_id"));
                    
					// The diag id map gives the user id for a diagnosis; that id keys the
					// directory map. The diagnosis id keys the folder map filled by the list
					// methods. Rows without an entry in the diag id map are skipped.
					if(importShareData.getDiagIdMap().get(diagId) != null){
						int userId = importShareData.getDiagIdMap().get(diagId);
						String dirPath = importShareData.getDirMap().get(userId);

						File diagDir = 
							new File (dirPath + File.separator 
							+ importShareData.getDiagDirMap().get(diagId));
						// An existing folder is reused, so every part for one diagnosis writes
						// into the same folder.
						if(!diagDir.exists()){
							diagDir.mkdirs();
						}

						byte[] imageData = cursor.getBlob(cursor
							.getColumnIndex(diagOriginalName));

						// No null check is needed for the original image because bytesToFile
						// writes nothing for a null blob.
						bytesToFile(imageData, diagDir + File.separator + diagName + ".jpg");		
	        
						if(!TextUtils.isEmpty(diagDiagName)) {
							imageData = cursor.getBlob(cursor
								.getColumnIndex(diagDiagName));
							if (imageData != null)
								bytesToFile(imageData, diagDir + File.separator + diagName + "_diag.jpg");
						}
					}
	            } while (cursor.moveToNext());
	        }
		}
		catch(Exception e){
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }			
	}
	
	// diagImage 테이블의 이미지를 컬럼 묶음별로 나누어 파일로 저장
	public void importDiagImageBlobPart1(Handler handler, int diagCount, 
		ImportTask task) 
	{
		// Parts 1 to 9 each select diag_id plus three image columns of diagImage and write them
		// under the same folder rule as importDiagImageBlob, so a full import needs all nine. This
		// part writes Sebum_U, Sebum_T and Sebum_U_diag. Like importDiagImageBlob, it sends code 5
		// and reports the shared count before its loop.
		Cursor cursor = null;
		
		try{			
			cursor = mDataBase.rawQuery("SELECT diag_id, sebum_u, sebum_t, sebum_u_diag FROM diagImage;", null);			
			
			handler.sendEmptyMessage(5);			
			task.onProgressUpdate(diagCount, importDiagImageCount);			
			
			Log.e("TAG", "cursor column count :" + cursor.getColumnCount());
			Log.e("TAG", "cursor count :" + cursor.getCount());
			
			if (cursor != null && cursor.moveToFirst()) {
	            do {
	                int diagId = cursor.getInt(cursor
                        .getColumnIndex("diag_id"));	
                    
					if(importShareData.getDiagIdMap().get(diagId) != null){
						int userId = importShareData.getDiagIdMap().get(diagId);
						String dirPath = importShareData.getDirMap().get(userId);
						File diagDir = 
							new File (dirPath + File.separator 
							+ importShareData.getDiagDirMap().get(diagId));	
						if(!diagDir.exists()){
							diagDir.mkdirs();
						}
						
						byte[] imageData = cursor.getBlob(cursor
							.getColumnIndex("sebum_u"));
						bytesToFile(imageData, diagDir + File.separator + "Sebum_U.jpg");
						
						imageData = cursor.getBlob(cursor
							.getColumnIndex("sebum_t"));
						bytesToFile(imageData, diagDir + File.separator + "Sebum_T.jpg");
						
						imageData = cursor.getBlob(cursor
							.getColumnIndex("sebum_u_diag"));
						bytesToFile(imageData, diagDir + File.separator + "Sebum_U_diag.jpg");							
					}
	            } while (cursor.moveToNext());
	        }
		}
		catch(Exception e){
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }			
	}

	/**
	 * Writes Sebum_T_diag, Pore and Pore_diag for each mapped diagnosis. Unlike Part1, it sends no
	 * handler message and reports no progress.
	 */
	public void importDiagImageBlobPart2(Handler handler, int diagCount, 
		ImportTask task) 
	{
		Cursor cursor = null;

		try{			
			cursor = mDataBase.rawQuery("SELECT diag_id, sebum_t_diag, pore, pore_diag FROM diagImage;", null);
			
			if (cursor != null && cursor.moveToFirst()) {
	            do {					
	                int diagId = cursor.getInt(cursor
                        .getColumnIndex("diag_id"));                        
					
					if(importShareData.getDiagIdMap().get(diagId) != null){
						int userId = importShareData.getDiagIdMap().get(diagId);
						String dirPath = importShareData.getDirMap().get(userId);
						File diagDir = 
							new File (dirPath + File.separator 
							+ importShareData.getDiagDirMap().get(diagId));	
						if(!diagDir.exists()){
							diagDir.mkdirs();
						}
						
						byte[] imageData = cursor.getBlob(cursor
							.getColumnIndex("sebum_t_diag"));
						bytesToFile(imageData, diagDir + File.separator + "Sebum_T_diag.jpg");

						imageData = cursor.getBlob(cursor
							.getColumnIndex("pore"));
						bytesToFile(imageData, diagDir + File.separator + "Pore.jpg");

						imageData = cursor.getBlob(cursor
							.getColumnIndex("pore_diag"));
						bytesToFile(imageData, diagDir + File.separator + "Pore_diag.jpg");
					}
	            } while (cursor.moveToNext());
	        }
		}
		catch(Exception e){
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }			
	}
	
	/**
	 * Writes Melanin and Melanin_diag, and saves the acne column as Trouble.jpg, the name the skin
	 * list method builds for the Trouble result.
	 */
	public void importDiagImageBlobPart3(Handler handler, int diagCount, 
		ImportTask task) 
	{
		Cursor cursor = null;

		try{			
			cursor = mDataBase.rawQuery("SELECT diag_id, melanin, melanin_diag, acne FROM diagImage;", null);
			
			if (cursor != null && cursor.moveToFirst()) {
	            do {					
	                int diagId = cursor.getInt(cursor
                        .getColumnIndex("diag_id"));                        
					
					if(importShareData.getDiagIdMap().get(diagId) != null){
						int userId = importShareData.getDiagIdMap().get(diagId);
						String dirPath = importShareData.getDirMap().get(userId);
						File diagDir = 
							new File (dirPath + File.separator 
							+ importShareData.getDiagDirMap().get(diagId));	
						if(!diagDir.exists()){
							diagDir.mkdirs();
						}
						
						byte[] imageData = cursor.getBlob(cursor
							.getColumnIndex("melanin"));
						bytesToFile(imageData, diagDir + File.separator + "Melanin.jpg");

						imageData = cursor.getBlob(cursor
							.getColumnIndex("melanin_diag"));
						bytesToFile(imageData, diagDir + File.separator + "Melanin_diag.jpg");

						imageData = cursor.getBlob(cursor
							.getColumnIndex("acne"));
						bytesToFile(imageData, diagDir + File.separator + "Trouble.jpg");
					}
	            } while (cursor.moveToNext());
	        }
		}
		catch(Exception e){
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }			
	}
	
	/**
	 * Saves acne_diag as Trouble_diag.jpg, then writes Wrinkle and Wrinkle_diag.
	 */
	public void importDiagImageBlobPart4(Handler handler, int diagCount, 
		ImportTask task) 
	{
		Cursor cursor = null;

		try{			
			cursor = mDataBase.rawQuery("SELECT diag_id, acne_diag, wrinkle, wrinkle_diag FROM diagImage;", null);
			
			Log.e("TAG", "cursor column count :" + cursor.getColumnCount());
			Log.e("TAG", "cursor count :" + cursor.getCount());
			
			if (cursor != null && cursor.moveToFirst()) {
	            do {					
	                int diagId = cursor.getInt(cursor
                        .getColumnIndex("diag_id"));                        
					
					if(importShareData.getDiagIdMap().get(diagId) != null){						
						int userId = importShareData.getDiagIdMap().get(diagId);
						String dirPath = importShareData.getDirMap().get(userId);
						File diagDir = 
							new File (dirPath + File.separator 
							+ importShareData.getDiagDirMap().get(diagId));	
						if(!diagDir.exists()){
							diagDir.mkdirs();
						}
						
							
						byte[] imageData = cursor.getBlob(cursor
							.getColumnIndex("acne_diag"));
						bytesToFile(imageData, diagDir + File.separator + "Trouble_diag.jpg");

						imageData = cursor.getBlob(cursor
							.getColumnIndex("wrinkle"));
						bytesToFile(imageData, diagDir + File.separator + "Wrinkle.jpg");

						imageData = cursor.getBlob(cursor
							.getColumnIndex("wrinkle_diag"));
						bytesToFile(imageData, diagDir + File.separator + "Wrinkle_diag.jpg");
					}
	            } while (cursor.moveToNext());
	        }
		}
		catch(Exception e){
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }			
	}
	/**
	 * Saves the hemoglobin columns under the Sensitivity names the skin list method uses.
	 * hair_loss_front goes to HairLossFront.jpg, the front image path the hair list method builds
	 * for HairLoss.
	 */
	public void importDiagImageBlobPart5(Handler handler, int diagCount, 
		ImportTask task) 
	{
		Cursor cursor = null;

		try{			
			cursor = mDataBase.rawQuery("SELECT diag_id, hemoglobin, hemoglobin_diag, hair_loss_front FROM diagImage;", null);
			
			Log.e("TAG", "cursor column count :" + cursor.getColumnCount());
			Log.e("TAG", "cursor count :" + cursor.getCount());
			
			if (cursor != null && cursor.moveToFirst()) {
	            do {					
	                int diagId = cursor.getInt(cursor
                        .getColumnIndex("diag_id"));                        
					
					if(importShareData.getDiagIdMap().get(diagId) != null){
						int userId = importShareData.getDiagIdMap().get(diagId);
						String dirPath = importShareData.getDirMap().get(userId);
						File diagDir = 
							new File (dirPath + File.separator 
							+ importShareData.getDiagDirMap().get(diagId));	
						if(!diagDir.exists()){
							diagDir.mkdirs();
						}
						
						byte[] imageData = cursor.getBlob(cursor
							.getColumnIndex("hemoglobin"));
						bytesToFile(imageData, diagDir + File.separator + "Sensitivity.jpg");

						imageData = cursor.getBlob(cursor
							.getColumnIndex("hemoglobin_diag"));
						bytesToFile(imageData, diagDir + File.separator + "Sensitivity_diag.jpg");

						imageData = cursor.getBlob(cursor
							.getColumnIndex("hair_loss_front"));
						bytesToFile(imageData, diagDir + File.separator + "HairLossFront.jpg");
						
					}
	            } while (cursor.moveToNext());
	        }
		}
		catch(Exception e){
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }			
	}
	/**
	 * Writes HairLossTemporal, ScalpStatus and HairDensity, the file names the hair list method
	 * builds for those results.
	 */
	public void importDiagImageBlobPart6(Handler handler, int diagCount, 
		ImportTask task) 
	{
		Cursor cursor = null;

		try{			
			cursor = mDataBase.rawQuery("SELECT diag_id, hair_loss_temporal, hair_scalp_status, hair_density FROM diagImage;", null);
			
			if (cursor != null && cursor.moveToFirst()) {
	            do {					
	                int diagId = cursor.getInt(cursor
                        .getColumnIndex("diag_id"));                        
					
					if(importShareData.getDiagIdMap().get(diagId) != null){
						int userId = importShareData.getDiagIdMap().get(diagId);
						String dirPath = importShareData.getDirMap().get(userId);
						File diagDir = 
							new File (dirPath + File.separator 
							+ importShareData.getDiagDirMap().get(diagId));	
						if(!diagDir.exists()){
							diagDir.mkdirs();
						}
						
						byte[] imageData = cursor.getBlob(cursor
							.getColumnIndex("hair_loss_temporal"));
						bytesToFile(imageData, diagDir + File.separator + "HairLossTemporal.jpg");

						imageData = cursor.getBlob(cursor
							.getColumnIndex("hair_scalp_status"));
						bytesToFile(imageData, diagDir + File.separator + "ScalpStatus.jpg");

						imageData = cursor.getBlob(cursor
							.getColumnIndex("hair_density"));
						bytesToFile(imageData, diagDir + File.separator + "HairDensity.jpg");
						
					}
	            } while (cursor.moveToNext());
	        }
		}
		catch(Exception e){
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }			
	}	
	/**
	 * Writes HairDensity_diag and the two KeratinOfScalp images.
	 */
	public void importDiagImageBlobPart7(Handler handler, int diagCount, 
		ImportTask task) 
	{
		Cursor cursor = null;

		try{			
			cursor = mDataBase.rawQuery("SELECT diag_id, hair_density_diag, hair_keratin_of_scalp, hair_keratin_of_scalp_diag FROM diagImage;", null);
			
			if (cursor != null && cursor.moveToFirst()) {
	            do {					
	                int diagId = cursor.getInt(cursor
                        .getColumnIndex("diag_id"));                        
					
					if(importShareData.getDiagIdMap().get(diagId) != null){
						int userId = importShareData.getDiagIdMap().get(diagId);
						String dirPath = importShareData.getDirMap().get(userId);
						File diagDir = 
							new File (dirPath + File.separator 
							+ importShareData.getDiagDirMap().get(diagId));	
						if(!diagDir.exists()){
							diagDir.mkdirs();
						}
						
						byte[] imageData = cursor.getBlob(cursor
							.getColumnIndex("hair_density_diag"));
						bytesToFile(imageData, diagDir + File.separator + "HairDensity_diag.jpg");

						imageData = cursor.getBlob(cursor
							.getColumnIndex("hair_keratin_of_scalp"));
						bytesToFile(imageData, diagDir + File.separator + "KeratinOfScalp.jpg");

						imageData = cursor.getBlob(cursor
							.getColumnIndex("hair_keratin_of_scalp_diag"));
						bytesToFile(imageData, diagDir + File.separator + "KeratinOfScalp_diag.jpg");
						
					}
	            } while (cursor.moveToNext());
	        }
		}
		catch(Exception e){
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }			
	}
	/**
	 * Writes the two ExposureOfScalp images and HairThickness.
	 */
	public void importDiagImageBlobPart8(Handler handler, int diagCount, 
		ImportTask task) 
	{
		Cursor cursor = null;

		try{			
			cursor = mDataBase.rawQuery("SELECT diag_id, hair_exposure_of_scalp, hair_exposure_of_scalp_diag, hair_thickness FROM diagImage;", null);
			
			if (cursor != null && cursor.moveToFirst()) {
	            do {					
	                int diagId = cursor.getInt(cursor
                        .getColumnIndex("diag_id"));                        
					
					if(importShareData.getDiagIdMap().get(diagId) != null){
						int userId = importShareData.getDiagIdMap().get(diagId);
						String dirPath = importShareData.getDirMap().get(userId);
						File diagDir = 
							new File (dirPath + File.separator 
							+ importShareData.getDiagDirMap().get(diagId));	
						if(!diagDir.exists()){
							diagDir.mkdirs();
						}
						
						byte[] imageData = cursor.getBlob(cursor
							.getColumnIndex("hair_exposure_of_scalp"));
						bytesToFile(imageData, diagDir + File.separator + "ExposureOfScalp.jpg");

						imageData = cursor.getBlob(cursor
							.getColumnIndex("hair_exposure_of_scalp_diag"));
						bytesToFile(imageData, diagDir + File.separator + "ExposureOfScalp_diag.jpg");

						imageData = cursor.getBlob(cursor
							.getColumnIndex("hair_thickness"));
						bytesToFile(imageData, diagDir + File.separator + "HairThickness.jpg");
						
					}
	            } while (cursor.moveToNext());
	        }
		}
		catch(Exception e){
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }			
	}
	/**
	 * The last part and the only one that advances the shared counter. Every row adds one, mapped
	 * or not, but progress is reported only for mapped rows. Example: with 10 rows of which 8 are
	 * mapped, the counter ends 10 higher, and the last value reported is the one at the last
	 * mapped row.
	 */
	public void importDiagImageBlobPart9(Handler handler, int diagCount, 
		ImportTask task) 
	{
		Cursor cursor = null;

		try{			
			cursor = mDataBase.rawQuery("SELECT diag_id, hair_thickness_diag, hair_pore_status, hair_cuticle_status FROM diagImage;", null);
			
			if (cursor != null && cursor.moveToFirst()) {
	            do {				
					importDiagImageCount++;
	                int diagId = cursor.getInt(cursor
                        .getColumnIndex("diag_id"));                        
					
					if(importShareData.getDiagIdMap().get(diagId) != null){
						task.onProgressUpdate(diagCount, importDiagImageCount);
						int userId = importShareData.getDiagIdMap().get(diagId);
						String dirPath = importShareData.getDirMap().get(userId);
						File diagDir = 
							new File (dirPath + File.separator 
							+ importShareData.getDiagDirMap().get(diagId));	
						if(!diagDir.exists()){
							diagDir.mkdirs();
						}
						
						byte[] imageData = cursor.getBlob(cursor
							.getColumnIndex("hair_thickness_diag"));
						bytesToFile(imageData, diagDir + File.separator + "HairThickness_diag.jpg");

						imageData = cursor.getBlob(cursor
							.getColumnIndex("hair_pore_status"));
						bytesToFile(imageData, diagDir + File.separator + "HairPoreStatus.jpg");

						imageData = cursor.getBlob(cursor
							.getColumnIndex("hair_cuticle_status"));
						// hair_cuticle_status is saved as Cuticle.jpg, the name the hair list
						// method builds for CuticleStatus.
						bytesToFile(imageData, diagDir + File.separator + "Cuticle.jpg");
						
					}
	            } while (cursor.moveToNext());
	        }
		}
		catch(Exception e){
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }			
	}	

	/**
	 * Adds a trailing separator to the folder's canonical path before the prefix test. That way a
	 * sibling such as "/a/ImageManagementX/f.jpg" does not count as inside "/a/ImageManagement".
	 * getCanonicalPath can throw IOException, which goes to the caller's catch.
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String basePath = dir.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(basePath);
	}

	/**
	 * Writes the whole array to filePath, replacing any existing content. A null array writes
	 * nothing and creates no file. The parent folder must already exist. Any IOException goes to
	 * the caller, whose catch sits outside its row loop, so the rest of that pass is abandoned.
	 */
	private void bytesToFile(byte[] imageData, String filePath) 
		throws IOException {
		FileOutputStream out = null;

		if(imageData != null) {
			File file = new File(filePath);
			// createNewFile returns false for an existing file. The stream opened next truncates
			// the file either way, so the result is not needed.
			file.createNewFile();
			out = new FileOutputStream(file);
			try {
				out.write(imageData);
			} finally {
				if (out != null)
					out.close();
			}
		}
	}

	/**
	 * Same flow as the skin list for rows whose diagnosis_type equals type, building
	 * HairDiagnosisInfo objects and filling the diagnosis-folder map. Missing paths default to ""
	 * rather than null. If any row's source user id is not in the id map, the method returns null
	 * instead of a list, so callers must handle a null result.
	 */
	public ArrayList<HairDiagnosisInfo> getImportHairDiagnosisList(int type){
		ArrayList<HairDiagnosisInfo> diagnosisInfoData = new ArrayList<HairDiagnosisInfo>();

        Cursor cursor = null;
        try {            
            String sqlStr = (String.format(
                    "SELECT * FROM %s where %s=%d;",
                    "diagnosisData",
                    "diagnosis_type", type));

            cursor = mDataBase.rawQuery(sqlStr, null);
			SimpleDateFormat convertFormat =
			        new SimpleDateFormat("yyyyMMdd_HHmmss");

            if (cursor != null && cursor.moveToFirst()) {
                do {                    
                    int diagId = cursor.getInt(cursor.getColumnIndex("diagnosis_id"));
					int userId = cursor.getInt(cursor.getColumnIndex("user_id"));
                    long date = cursor
                        .getLong(cursor.getColumnIndex("diagnosis_date"));
                    
                    String data = cursor.getString(cursor
                            .getColumnIndex("diagnosis_data"));                    
                    
					Date parseDate = new Date(date);
					String pathPrefix = convertFormat.format(parseDate);					

					// 맵에 대입
					importShareData.getDiagDirMap().put(diagId, pathPrefix);

                    pathPrefix += File.separator;
                    int hairLossValue = 0, scalpValue = 0, hairDensityValue = 0,
                        hairDensityExtValue = 0;
                    int keratinValue = 0, exposureValue = 0, thicknessValue = 0;
                    double thicknessExtValue = 0;
                    int hairPoreValue = 0, cuticleStatusValue = 0;
                    
                    String hairLossFrontImagePath = "";
                    String hairLossTemporalImagePath = "";
                    String scalpImagePath = "";
                    String hairDensityImagePath = "";
                    String keratinImagePath = "";
                    String exposureImagePath = "";
                    String thicknessImagePath = "";
                    String hairPoreImagePath = "";
                    String cuticleStatusImagePath = "";

                    String hairDensityDiagImagePath = "";
                    String keratinDiagImagePath = "";
                    String exposureDiagImagePath = "";
                    String thicknessDiagImagePath = "";
                    
                    String hairLossCompareIndex = "";
                    String scalpCompareIndex = "";
                    String keratinCompareIndex = "";
                    String exposureCompareIndex = "";
                    String hairPoreCompareIndex = "";
                    String cuticleStatusCompareIndex = "";
                    try {
                        JSONArray jsonArray = new JSONArray(data);
                        int size = jsonArray.length();
                        for (int i = 0; i < size; i++) {
                            JSONObject jsonObj = jsonArray.getJSONObject(i);

                            String name = jsonObj.getString("Name");

                            if (name.equalsIgnoreCase("HairLoss")) {
                                hairLossValue = jsonObj.getInt("Result");

                                // One HairLoss result yields two images, front and temporal. They
                                // match HairLossFront.jpg from Part5 and HairLossTemporal.jpg from
                                // Part6.
                                hairLossFrontImagePath = pathPrefix
                                        + "HairLossFront" + ".jpg";
                                hairLossTemporalImagePath = pathPrefix
                                        + "HairLossTemporal"
                                        + ".jpg";

                                // getString throws when "Index" is absent. For HairLoss,
                                // ScalpStatus and HairPoreStatus, that exits the JSON loop through
                                // the outer catch and leaves all later entries at their defaults.
                                hairLossCompareIndex = jsonObj
                                        .getString("Index");
                            } else if (name
                                    .equalsIgnoreCase("ScalpStatus")) {
                                scalpValue = jsonObj.getInt("Result");
                                scalpImagePath = pathPrefix
                                        + "ScalpStatus" + ".jpg";
                                scalpCompareIndex = jsonObj
                                        .getString("Index");
                            } else if (name
                                    .equalsIgnoreCase("HairDensity")) {
                                hairDensityValue = jsonObj.getInt("Result");
                                hairDensityImagePath = pathPrefix
                                        + "HairDensity" + ".jpg";
                                hairDensityDiagImagePath = pathPrefix
                                        + "HairDensity" + "_diag.jpg";
                                // ExValue is read as an int for HairDensity but as a double for
                                // HairThickness.
                                hairDensityExtValue = jsonObj.getInt("ExValue");
                            } else if (name
                                    .equalsIgnoreCase("KeratinOfScalp")) {
                                keratinValue = jsonObj.getInt("Result");
                                keratinImagePath = pathPrefix
                                        + "KeratinOfScalp"
                                        + ".jpg";
                                keratinDiagImagePath = pathPrefix
                                        + "KeratinOfScalp"
                                        + "_diag.jpg";
                                // For KeratinOfScalp, ExposureOfScalp and CuticleStatus, a missing
                                // "Index" is caught here, leaving "" and letting the JSON loop
                                // continue.
                                try {
                                    keratinCompareIndex = jsonObj
                                            .getString("Index");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (name
                                    .equalsIgnoreCase("ExposureOfScalp")) {
                                exposureValue = jsonObj.getInt("Result");
                                exposureImagePath = pathPrefix
                                        + "ExposureOfScalp"
                                        + ".jpg";
                                exposureDiagImagePath = pathPrefix
                                        + "ExposureOfScalp"
                                        + "_diag.jpg";
                                try {
                                    exposureCompareIndex = jsonObj
                                            .getString("Index");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (name
                                    .equalsIgnoreCase("HairThickness")) {
                                thicknessValue = jsonObj.getInt("Result");
                                thicknessImagePath = pathPrefix
                                        + "HairThickness"
                                        + ".jpg";
                                thicknessDiagImagePath = pathPrefix
                                        + "HairThickness"
                                        + "_diag.jpg";
                                thicknessExtValue = jsonObj.getDouble("ExValue");
                            } else if (name
                                    .equalsIgnoreCase("HairPoreStatus")) {
                                hairPoreValue = jsonObj.getInt("Result");
                                hairPoreImagePath = pathPrefix
                                        + "HairPoreStatus"
                                        + ".jpg";
                                hairPoreCompareIndex = jsonObj.getString("Index");
                            } else if (name
                                    .equalsIgnoreCase("CuticleStatus")) {
                                cuticleStatusValue = jsonObj.getInt("Result");
                                cuticleStatusImagePath = pathPrefix
                                        + "Cuticle"
                                        + ".jpg";
                                try {
                                    cuticleStatusCompareIndex = jsonObj.getString("Index");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

																
					// A row whose source user id is not in the id map ends the whole call with
					// null.
					if(importShareData.getIdMap().get(userId) == null){
						return null;
					}					
					
                    // The user id stored is the mapped one, the same id used as the key in the
                    // directory map.
                    HairDiagnosisInfo hairDiagnosisInfo = new HairDiagnosisInfo(
                    		mContext, diagId, importShareData.getIdMap().get(userId), date,
                            hairLossValue, scalpValue, hairDensityValue, hairDensityExtValue,
                            keratinValue, exposureValue, thicknessValue, thicknessExtValue, 
                            hairPoreValue, cuticleStatusValue, hairLossFrontImagePath,
                            hairLossTemporalImagePath, scalpImagePath, hairDensityImagePath,
                            keratinImagePath, exposureImagePath, thicknessImagePath,
                            hairPoreImagePath, cuticleStatusImagePath,
                            hairDensityDiagImagePath, keratinDiagImagePath,
                            exposureDiagImagePath, thicknessDiagImagePath,
                            hairLossCompareIndex, scalpCompareIndex, keratinCompareIndex,
                            exposureCompareIndex, hairPoreCompareIndex, cuticleStatusCompareIndex);
                            
                    diagnosisInfoData.add(hairDiagnosisInfo);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return diagnosisInfoData;
	}

    /**
     * Reads every userInfo row into a CustomerInfo carrying the source user id, without the
     * profile blob (getProfileImageBlob fetches that) and with a null directory path. Empty text
     * columns become null, and dates become "yyyy-MM-dd HH:mm:ss" strings in the default time
     * zone.
     */
    public ArrayList<CustomerInfo> getImportDBCustomerList() {
        ArrayList<CustomerInfo> customerInfoData = new ArrayList<CustomerInfo>();
		
        Cursor cursor = null;
        try {
			SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
				
            String sqlStr = (String.format(
                    "SELECT * FROM %s;",
                    "userInfo"));
            cursor = mDataBase.rawQuery(sqlStr, null);			

            if (cursor != null && cursor.moveToFirst()) {
                do {                    
                    int id = cursor.getInt(cursor.getColumnIndex("user_id"));
                    
                    String name = cursor
                            .getString(cursor.getColumnIndex("name"));
                    // TextUtils.isEmpty treats null and "" alike, so both end up stored as null.
                    if (TextUtils.isEmpty(name)) // String Null Check
                        name = null;
     
                    String imagePath = cursor.getString(cursor
                            .getColumnIndex("profile_image_path"));
                    if (TextUtils.isEmpty(imagePath))
                        imagePath = null;                        

                    String firstName = cursor.getString(cursor
                            .getColumnIndex("first_name"));
                    if (TextUtils.isEmpty(firstName))
                        firstName = null;

                    String lastName = cursor.getString(cursor
                            .getColumnIndex("last_name"));
                    if (TextUtils.isEmpty(lastName))
                        lastName = null;

                    int age = cursor.getInt(cursor
                            .getColumnIndex("age"));

                    int gender = cursor.getInt(cursor
                            .getColumnIndex("gender"));

                    String email = cursor.getString(cursor
                            .getColumnIndex("email"));
                    if (TextUtils.isEmpty(email))
                        email = null;

                    long regDate = cursor.getLong(cursor
                            .getColumnIndex("registered_date"));

                    String memo = cursor.getString(cursor
                            .getColumnIndex("memo"));
                    if (TextUtils.isEmpty(memo))
                        memo = null;
                    
                    // skin_type defaults to 0. Only SQLException is caught around this read; any
                    // other exception reaches the outer catch and ends the list.
                    int skinType = 0;
                    try {
                        skinType = cursor.getInt(cursor
                                .getColumnIndex("skin_type"));
                    } catch (SQLException e) {
                        e.printStackTrace();
                        
                    }

                    long lastSkinDiagDate = cursor.getLong(cursor
                            .getColumnIndex("last_diagnosis_date"));
					
					long lastHairDiagDate;
					// Skin type 2 selects last_hair_diagnosis_date. Any other value, including the
					// default 0, selects last_hair3_diagnosis_date.
					if(skinType == 2){
						lastHairDiagDate = cursor.getLong(cursor 
							.getColumnIndex("last_hair_diagnosis_date"));
					}
					else {
						lastHairDiagDate = cursor.getLong(cursor
							.getColumnIndex("last_hair3_diagnosis_date"));
					}

					// registered_date is always formatted, even when it is 0.
					String regDateStr = dateFormat.format(new Date(regDate));
					
					String lastSkinDiagDateStr = null;
					String lastHairDiagDateStr = null;					

					Log.e("TAG", "lastSkinDiagDate:" + lastSkinDiagDate);					
                    
					// A last-diagnosis date of 0 means none, so the string stays null instead of a
					// formatted zero time.
					if(lastSkinDiagDate != 0){						
						lastSkinDiagDateStr = dateFormat.format(new Date(lastSkinDiagDate));
					}
					Log.e("TAG", "lastSkinDiagDateStr:" + lastSkinDiagDateStr);

					if(lastHairDiagDate != 0){
						lastHairDiagDateStr = dateFormat.format(new Date(lastHairDiagDate));
					}									
                                        

					int groudId = cursor.getInt(cursor
						.getColumnIndex("group_id"));
					// Always null here, so every imported CustomerInfo starts without a folder
					// path.
					String dirPath = null;

					customerInfoData.add(new CustomerInfo(id, imagePath, firstName,
						lastName, name, age, gender, email, regDateStr, memo, 
						lastSkinDiagDateStr, lastHairDiagDateStr, groudId, 
						dirPath, skinType));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return customerInfoData;
    }
}
