/*
 * Names the tables and columns of the local database as string constants, one inner class per
 * table, so queries and JSON lookups such as the group-name sort in DBHelper use the same
 * spellings. Several names repeat across tables: user_id appears in the diagnosis, customer and
 * image tables, and group_id appears in the customer and group tables.
 */
package com.talvatia.solutionist.artistry.db;

public class DBNamespace {

    public DBNamespace() {}

    /**
     * Uses diag_id, a different spelling from DiagnosisInfo's diagnosis_id, so the two constants
     * cannot be swapped for each other.
     */
    public class ExportDB {
    	public static final String COLUMN_NAME_DIAG_ID = "diag_id";
    }

    public class DiagnosisInfo {
        public static final String TABLE_NAME = "diagnosisData";
        public static final String COLUMN_NAME_DIAG_ID = "diagnosis_id";
        public static final String COLUMN_NAME_USER_ID = "user_id";
		public static final String COLUMN_NAME_DATETIME = "diagnosis_date";
		public static final String COLUMN_NAME_DIAG_TYPE = "diagnosis_type"; //0: skin, 1: hair2d, 2: hair3d
		public static final String COLUMN_NAME_DIAG_DATA = "diagnosis_data";

    }
    
    /**
     * Shares its simple name with the db.CustomerInfo class in this package; inside DBNamespace
     * the name means this nested class, so code here that needs the data class must qualify it.
     */
    public class CustomerInfo {
        public static final String TABLE_NAME = "userInfo";
        public static final String COLUMN_NAME_ID = "user_id";
		public static final String COLUMN_NAME_PROFILE_IMAGE_PATH = "profile_image_path";
		public static final String COLUMN_NAME_FIRST_NAME = "first_name";
		public static final String COLUMN_NAME_LAST_NAME = "last_name";
		public static final String COLUMN_NAME_NAME = "name";
		public static final String COLUMN_NAME_AGE = "age";
		public static final String COLUMN_NAME_GENDER = "gender";
		public static final String COLUMN_NAME_EMAIL = "email";
		public static final String COLUMN_NAME_MEMO = "memo";
		public static final String COLUMN_NAME_GROUP_ID = "group_id";
		public static final String COLUMN_NAME_REG_DATE = "registered_date";
		/**
		 * Hair, hair3 and general last-diagnosis dates are kept as three separate columns.
		 */
		public static final String COLUMN_NAME_LAST_HAIR_DIAGNOSIS_DATE = "last_hair_diagnosis_date";
        public static final String COLUMN_NAME_LAST_HAIR3_DIAGNOSIS_DATE = "last_hair3_diagnosis_date";
        public static final String COLUMN_NAME_LAST_DIAGNOSIS_DATE = "last_diagnosis_date";
		public static final String COLUMN_NAME_CUSTOMER_DIR_PATH = "customer_dir_path";
		public static final String COLUMN_NAME_SKIN_TYPE = "skin_type";
    }
    
    public class Group {
    	public static final String TABLE_NAME = "groupInfo";    	
    	public static final String COLUMN_NAME_GROUP_ID = "group_id";
    	public static final String COLUMN_NAME_GROUP_NAME = "group_name";    	
    	public static final String COLUMN_NAME_CUSTOMER_COUNT = "customer_count";    	
    }

    public class ImageManagement {
        public static final String TABLE_NAME = "imageManagement";
        public static final String COLUMN_NAME_IMAGE_MANAGEMENT_ID = "imagemanagement_id";
        public static final String COLUMN_NAME_USER_ID = "user_id";
        public static final String COLUMN_NAME_DATE = "date";
        public static final String COLUMN_NAME_IMAGE = "image";
        public static final String COLUMN_NAME_IMAGE_PATH = "image_path";
        public static final String COLUMN_NAME_MODE_NAME = "mode_name";
        public static final String COLUMN_NAME_DIAGNOSIS_TYPE = "diagnosis_type"; //type: 0-skin, 1-hair, 2-hair3
    }    
}
