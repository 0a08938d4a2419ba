/*
 * Gives static, one-call access to the customer database: each public method, directly or through
 * getDiag, opens a fresh DatabaseAdapter via getAdapter, makes one adapter call, closes the
 * adapter and returns the result, so no connection or other state is kept between calls. A few
 * methods add handling around that call. Group lists are sorted by name, and a blank group name
 * becomes a localized placeholder. Name fields are URL-encoded before adding or updating, and the
 * image list takes its diagnosis type from a stored preference. Diagnosis lookups use the type
 * codes 0, 1 and 2 for skin, hair2d and hair3d.
 */
package com.talvatia.solutionist.artistry.db;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.talvatia.solutionist.artistry.R;
import com.talvatia.solutionist.artistry.utils.LitePreference;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DBHelper {
	private DBHelper(){
		
	}
	
	/**
	 * Returns an adapter that is already open; the caller owns it and must close it once its
	 * single call finishes.
	 */
	private static DatabaseAdapter getAdapter(Context context){
    	DatabaseAdapter mDbHelper = new DatabaseAdapter(context);
    	mDbHelper.open();
    	return mDbHelper;			
	}	

    public static int importDatabase(Context context, String importedDBPath, ImportTask importTask, Handler handler){
    	DatabaseAdapter mDbHelper = getAdapter(context);
    	int testdata = mDbHelper.importDatabase(context, importedDBPath, importTask, handler);
    	mDbHelper.close();
    	return testdata;    	
     }

    public static JSONArray getUserList(Context context){
    	DatabaseAdapter mDbHelper = getAdapter(context);
    	JSONArray testdata = mDbHelper.getUserList();
    	mDbHelper.close();
    	return testdata;    	
     }  
    
    public static JSONObject getUser(Context context, int idUser){
    	DatabaseAdapter mDbHelper = getAdapter(context);
    	JSONObject testdata = mDbHelper.getUser(idUser);
    	mDbHelper.close();
    	return testdata;    	
     }
    
    public static ArrayList<JSONObject> getImageList(Context context, int idUser, String modeName){
    	DatabaseAdapter mDbHelper = getAdapter(context);
    	// The diagnosis type comes from the RUNNING_MODE preference, defaulting to 0 when unset,
    	// so the same user and mode name can return different images depending on the current
    	// running mode.
    	int diagType = LitePreference.getInt(context, "RUNNING_MODE", 0);
    	ArrayList<JSONObject> testdata = mDbHelper.getImageList(idUser, diagType, modeName);
    	mDbHelper.close();
    	return testdata;    	
     }
    /**
     * Sorts the adapter's groups by group_name in plain String order, which is case-sensitive:
     * "Zeta" sorts before "alpha" because uppercase letters have lower char values. Returns null
     * if sorting fails.
     */
    @SuppressWarnings("rawtypes")
	public static JSONArray getGroupList(Context context){
        DatabaseAdapter mDbHelper = getAdapter(context);
        JSONArray testdata = mDbHelper.getGroupList();
        mDbHelper.close();

        HashMap<String, Integer> testMap = new HashMap<String, Integer>();
        Comparator comp = new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject lhs, JSONObject rhs) {
                int result = 0;
                try {
                    String t1 = lhs.getString(DBNamespace.Group.COLUMN_NAME_GROUP_NAME);
                    String t2 = rhs.getString(DBNamespace.Group.COLUMN_NAME_GROUP_NAME);
                    result = t1.compareTo(t2);
                }catch (Exception e){
                    e.printStackTrace();
                }
                return result;
            }
        };

        // The adapter is already closed by this point, so sorting works only on the JSON data it
        // returned.
        testdata = sortJSONArray(testdata, comp);

        return testdata;
    }

    /**
     * Copies the array's objects into a Java array and sorts it with Arrays.sort, which is stable
     * for objects, so equal keys keep their original order. It then builds a new JSONArray in that
     * order and leaves the input array as it was.
     */
    private static JSONArray sortJSONArray(JSONArray jsonArr, Comparator<JSONObject> comp) {
        try {
            JSONObject jsonArrBuf[] = new JSONObject[jsonArr.length()];
            for (int i = 0; i < jsonArr.length(); i++)
                jsonArrBuf[i] = jsonArr.getJSONObject(i);

            // Sort user defined object using given comparator
            Arrays.sort(jsonArrBuf, comp);
            JSONArray sortedJsonArray = new JSONArray();
            for (int i = 0; i < jsonArrBuf.length; i++)
                sortedJsonArray.put(jsonArrBuf[i]);

            return sortedJsonArray;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getGroupName(Context context, int group_id){
    	DatabaseAdapter mDbHelper = getAdapter(context);
    	String testdata = mDbHelper.getGroupName(group_id);
    	mDbHelper.close();    	
    	// TextUtils.isEmpty covers both null and a zero-length name, so a group id with no stored
    	// name shows the UnassignedGroup string.
    	if(TextUtils.isEmpty(testdata)){
    		testdata = context.getString(R.string.UnassignedGroup);
    	}
    	return testdata;    	
     }
    
    public static ArrayList<ArrayList> getUserIds(Context context){
    	DatabaseAdapter mDbHelper = getAdapter(context);
    	ArrayList<ArrayList> testdata = mDbHelper.getUserIds();
    	mDbHelper.close();    	
    	return testdata; 
    }

    /**
     * The literal diagnosis type follows the codes in DBNamespace.DiagnosisInfo: 0 for skin here,
     * and 1 and 2 in the two hair variants below.
     */
    public static JSONArray getSkinDiagList(Context context, int user_id){
    	DatabaseAdapter mDbHelper = getAdapter(context);
    	JSONArray testdata = mDbHelper.getDiagnosisList(0, user_id);
    	mDbHelper.close();    	
    	return testdata; 
     }
    
    public static JSONArray getHair2DiagList(Context context, int user_id){
    	DatabaseAdapter mDbHelper = getAdapter(context);
    	JSONArray testdata = mDbHelper.getDiagnosisList(1, user_id);
    	mDbHelper.close();    	
    	return testdata; 	
     }
    
    public static JSONArray getHair3DiagList(Context context, int user_id){
    	DatabaseAdapter mDbHelper = getAdapter(context);
    	JSONArray testdata = mDbHelper.getDiagnosisList(2, user_id);
    	mDbHelper.close();    	
    	return testdata; 
     }
    
    /**
     * These three wrappers fix the diagnosis type and leave the open/close cycle to getDiag.
     */
    public static JSONObject getSkinDiag(Context context, int user_id, int diag_id){
    	return getDiag(context, 0, user_id, diag_id);
     }
    
    public static JSONObject getHair2Diag(Context context, int user_id, int diag_id){
    	return getDiag(context, 1, user_id, diag_id);
     }  
    
    public static JSONObject getHair3Diag(Context context, int user_id, int diag_id){
    	return getDiag(context, 2, user_id, diag_id);
     }
    
    public static JSONObject getDiag(Context context, int diagnosis_type, int user_id, int diag_id){
    	DatabaseAdapter mDbHelper = getAdapter(context);
    	JSONObject testdata = mDbHelper.getDiagnosis(diagnosis_type, user_id, diag_id);
    	mDbHelper.close();    	
    	return testdata; 
     }

    /**
     * URLEncoder.encode turns each name into form-encoded text before storage, so "Mary Ann" is
     * stored as "Mary+Ann", and a null name throws. Email and memo are stored unencoded.
     */
    public static long addUser(Context context, String profileImagePath, String firstName, String lastName, String name, int age,int gender, String email, String memo, int groupId, String customerDirPath, int skinType, String regDate){
    	DatabaseAdapter mDbHelper = getAdapter(context);
    	long testdata = mDbHelper.addUserInfo(profileImagePath, URLEncoder.encode(firstName), URLEncoder.encode(lastName), URLEncoder.encode(name), age, gender, email, memo, groupId, customerDirPath,skinType, regDate);
    	mDbHelper.close();    	
    	return testdata; 
     }    
    
    public static void addGroup(Context context, String name){
    	DatabaseAdapter mDbHelper = getAdapter(context);
    	mDbHelper.addGroup(name);
    	mDbHelper.close();    	
     }    
    
    public static boolean addSkinDiagnosis(Context context, int userId, JSONArray data){
    	DatabaseAdapter mDbHelper = getAdapter(context);
    	boolean testdata = mDbHelper.addSkinDiagnosis(userId, data);
    	mDbHelper.close();    	
    	return testdata; 
     }

    public static boolean addHair2Diagnosis(Context context, int userId, JSONArray data){
    	DatabaseAdapter mDbHelper = getAdapter(context);
    	boolean testdata = mDbHelper.addHair2Diagnosis(userId, data);
    	mDbHelper.close();    	
    	return testdata; 
     }    
    
    public static boolean addHair3Diagnosis(Context context, int userId, JSONArray data){
    	DatabaseAdapter mDbHelper = getAdapter(context);
    	boolean testdata = mDbHelper.addHair3Diagnosis(userId, data);
    	mDbHelper.close();    	
    	return testdata; 
     }       

    public static boolean addImageManagement(Context context, int userId, String date, String modeName, String path, int diagType){
    	DatabaseAdapter mDbHelper = getAdapter(context);
    	boolean testdata = mDbHelper.addImageManagement(userId, date, modeName, path, diagType);
    	mDbHelper.close();    	
    	return testdata; 
     }     


    public static boolean deleteUser(Context context, int idUser){
    	DatabaseAdapter mDbHelper = getAdapter(context);
    	boolean testdata = mDbHelper.deleteUserInfo(idUser);
    	mDbHelper.close();    	
    	return testdata; 
     }    	

    public static boolean deleteImageManagement(Context context, int imageManagementId){
    	DatabaseAdapter mDbHelper = getAdapter(context);
    	boolean testdata = mDbHelper.deleteImagemanagement(imageManagementId);
    	mDbHelper.close();    	
    	return testdata; 
     }    
    
    public static boolean deleteGroup(Context context, int idGroup){
    	DatabaseAdapter mDbHelper = getAdapter(context);
    	boolean testdata = mDbHelper.deleteGroup(idGroup);
    	mDbHelper.close();
    	return testdata; 
     }
    
    /**
     * Passes only the id to the adapter's deleteDiagnosis, which takes no diagnosis type.
     */
    public static boolean deleteSkinDiagnosis(Context context, int idSkinDiagnosis){
    	DatabaseAdapter mDbHelper = getAdapter(context);
    	boolean testdata = mDbHelper.deleteDiagnosis(idSkinDiagnosis);
    	mDbHelper.close();    	
    	return testdata; 
     }    

    /**
     * Encodes the three name fields the same way as addUser, so updated and newly added names are
     * stored in the same form.
     */
    public static long updateUserInfo(Context context, int userId, String profileImagePath, String firstname, String lastname,String name,int age,int gender, String email, String memo, int groupId, String customerDir, int skinType){
    	DatabaseAdapter mDbHelper = getAdapter(context);
    	long testdata = mDbHelper.updateUserInfo(userId, profileImagePath, URLEncoder.encode(firstname), URLEncoder.encode(lastname), URLEncoder.encode(name), age, gender, email, memo, groupId, customerDir,skinType);
    	mDbHelper.close();    	
    	return testdata; 
     }    
    
    public static boolean updateGroupInfo(Context context, int groupId, String groupName){
    	DatabaseAdapter mDbHelper = getAdapter(context);
    	boolean testdata = mDbHelper.updateGroupInfo(groupId, groupName);
    	mDbHelper.close();    	
    	return testdata; 
     }

    /**
     * Takes no user id and returns the single diagnosis the adapter treats as last.
     */
    public static JSONObject getLastDiagnosis(Context context){
    	DatabaseAdapter mDbHelper = getAdapter(context);
    	JSONObject testdata = mDbHelper.getLastDiagnosis();
    	mDbHelper.close();    	
    	return testdata; 
     }  
}
