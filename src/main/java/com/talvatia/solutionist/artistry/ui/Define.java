/*
 * Constants and small lookups shared by the UI. They cover storage paths and file names, the delay
 * between camera LED steps, and numeric ids for product groups and measurement modes. Nested
 * toArray and toString helpers turn ids into lowercase name strings. Further nested classes hold
 * string keys for mode names, vendors, languages, exported images and JSON fields. The directory
 * paths are built once, when the class loads, from the external storage directory.
 */
package com.talvatia.solutionist.artistry.ui;

import android.os.Environment;

import com.talvatia.solutionist.artistry.R;

public class Define {
	/**
	 * Unlike the directories below, this path has no external-storage prefix.
	 */
	public static final String ROOT_DIR = "/Artistry/Solutionist/";

	public static final String IMAGE_LIST_FILENAME = "image_list_page.txt";
	public static final String DETAIL_PAGE_FILENAME = "detail_page.txt";
	public static final String DETAIL_PAGE_ANZ_FILENAME = "detail_page_ANZ.txt";

	public static final String SKIN_STYLE_FILENAME = "skin_style.txt";
	public static final String SKIN_COVER_FILENAME = "skin_cover.txt";

	public static final String HAIR_COVER_FILENAME = "hair_cover.txt";
	public static final String HAIR3_COVER_FILENAME = "hair3_cover.txt";
	public static final String HAIR_STYLE_FILENAME = "hair_style.txt";

	/**
	 * It ends with a slash, so the file helpers below can append a name directly.
	 */
	public static final String TEMP_DIR = Environment.getExternalStorageDirectory()
			+ "/Artistry/Solutionist/temp/";
	public static final String ALGO_DIR = Environment.getExternalStorageDirectory()
			+ "/Artistry/Solutionist/algo/";

	public static final String RESULT_GRAPH_CAPTURE_FILE = TEMP_DIR + "ResultGraph.jpg";
	public static final String HYDRATION_GRAPH_CAPTURE_FILE = TEMP_DIR + "HydrationGraph.jpg";
	public static final String ELASTICITY_GRAPH_CAPTURE_FILE = TEMP_DIR + "ElasticityGraph.jpg";


	public static final String USER_THUMBNAIL_DIR = Environment.getExternalStorageDirectory()
			+ "/Artistry/Solutionist/CustomerProfile/";
	public static final String USER_IMAGE_DIR = Environment.getExternalStorageDirectory()
			+ "/Artistry/Solutionist/Customer/";
	public static final String VIEW_TAKEN_FOLDER = Environment
			.getExternalStorageDirectory() + "/Artistry/Solutionist/VIEW/";
	public static final String EMAIL_FOLDER = Environment
			.getExternalStorageDirectory() + "/Artistry/Solutionist/email/";
	public static final String HTML_FOLDER = Environment
			.getExternalStorageDirectory() + "/Artistry/Solutionist/html/";

	public static final String EXTRA_SHOW_INSUITABLE_DLG = "extra_show_insuitable_dlg";

	public static final String GENDER_MALE = "gender_male";
	public static final String GENDER_FEMALE = "gender_female";

	public static final String ALGO_FILE_NAME = "algo_wrinkle.dat";
	public static final String WHITECAL_FILE_NAME = "whitecal.jpg";

	public static final String IMAGE_MANAGEMENT_FOLDER_NAME = "ImageManagement";

	/**
	 * Indexed by SkinType: ASIAN 0 gives R.string.Asian and EUROPEAN 1 gives R.string.European, so
	 * the order must match SkinType.
	 */
	public static final Integer[] SkinTypeResource = {R.string.Asian, R.string.European};

	/**
	 * For example, mode "Hydration" gives TEMP_DIR + "Hydration.jpg".
	 */
	public static final String getOrgFile(String mode) {
		return TEMP_DIR + mode + ".jpg";
	}

	/**
	 * For example, mode "Hydration" gives TEMP_DIR + "Hydration_diag.jpg".
	 */
	public static final String getDiagFile(String mode) {
		return TEMP_DIR + mode + "_diag.jpg";
	}

	public static final String get3DFile(String mode) {
		return TEMP_DIR + mode + "_3d.jpg";
	}

	/**
	 * In milliseconds, as passed to Thread.sleep by CameraData's preview methods.
	 */
	public static final int LED_INTERVAL = 150;

	/**
	 * Group ids 0 to 2. toArray lists them in id order.
	 */
	public static class ProductGroup {
		public static final int SKIN = 0;
		public static final int HAIR2 = 1;
		public static final int HAIR3 = 2;

		public static int[] toArray() {
			return new int[] {SKIN, HAIR2, HAIR3};
		}

		/**
		 * An unknown id falls through the switch and returns null.
		 */
		public static String toString(int productGroupType) {
			String result = null;
			switch (productGroupType) {
				case SKIN :
					result = "skin";
					break;
				case HAIR2 :
					result = "hair2";
					break;
				case HAIR3 :
					result = "hair3";
					break;
			}
			return result;
		}
	}

	/**
	 * Mode ids restart at 0 in each group, so the group decides the meaning. For example, mode 1
	 * gives "elasticity" for SKIN, "scalpstatus" for HAIR2 and "hairporestatus" for HAIR3.
	 */
	public static class ProductMode {
		/**
		 * Returns null for an unknown group, or for a mode id the chosen group does not define.
		 */
		public static String toString(int productGroupType, int productModeType) {
			String result = null;

			switch (productGroupType) {
				case ProductGroup.SKIN :
					result = Skin.toString(productModeType);
					break;
				case ProductGroup.HAIR2 :
					result = Hair2.toString(productModeType);
					break;
				case ProductGroup.HAIR3 :
					result = Hair3.toString(productModeType);
					break;
			}

			return result;
		}

		/**
		 * Returns null for an unknown group. Otherwise it returns that group's mode ids in id
		 * order.
		 */
		public static int[] toArray(int productGroupType) {
			int[] result = null;

			switch (productGroupType) {
				case ProductGroup.SKIN :
					result = Skin.toArray();
					break;
				case ProductGroup.HAIR2 :
					result = Hair2.toArray();
					break;
				case ProductGroup.HAIR3 :
					result = Hair3.toArray();
					break;
			}

			return result;
		}

		public static class Skin {
			public static final int HYDRATION = 0; // 수분
			public static final int ELASTICITY = 1; // 탄력
			public static final int SEBUM = 2; // 유분
			public static final int PORE = 3; // 모공
			public static final int MELANIN = 4; // 멜라닌
			public static final int ACNE = 5; // 트러블
			public static final int WRINKLE = 6; // 주름
			public static final int SENSITIVITY = 7; // 더마

			public static int[] toArray() {
				return new int[] {
						HYDRATION, ELASTICITY, SEBUM, PORE, MELANIN, ACNE, WRINKLE, SENSITIVITY
				};
			}

			/**
			 * Most names are a ModeName value lowercased. SEBUM and ACNE use literals instead:
			 * "sebum", and "acne" where ModeName.ACNE would give "trouble".
			 */
			public static String toString(int id) {
				String result = null;
				switch (id) {
					case HYDRATION :
						result = ModeName.HYDRATION.toLowerCase();
						break;
					case ELASTICITY :
						result = ModeName.ELASTICITY.toLowerCase();
						break;
					case SEBUM :
						result = "sebum";
						break;
					case PORE :
						result = ModeName.PORE.toLowerCase();
						break;
					case MELANIN :
						result = ModeName.MELANIN.toLowerCase();
						break;
					case ACNE :
						result = "acne";
						break;
					case WRINKLE :
						result = ModeName.WRINKLE.toLowerCase();
						break;
					case SENSITIVITY :
						result = ModeName.SENSITIVITY.toLowerCase();
						break;
				}
				return result;
			}
		}

		public static class Hair2 {
			public static final int HAIR_LOSS_STATUS = 0;
			public static final int SCALP_STATUS = 1;
			public static final int HAIR_DENSITY = 2;
			public static final int KERATIN_OF_SCALP = 3;
			public static final int EXPOSURE_OF_SCALP = 4;
			public static final int HAIR_THICKNESS = 5;
			public static final int HAIR_PORE_STATUS = 6;

			public static int[] toArray() {
				return new int[] {
						HAIR_LOSS_STATUS, SCALP_STATUS, HAIR_DENSITY, KERATIN_OF_SCALP, EXPOSURE_OF_SCALP, HAIR_THICKNESS, HAIR_PORE_STATUS
				};
			}

			/**
			 * HAIR_LOSS_STATUS uses the literal "hairlossstatus" rather than ModeName.HAIR_LOSS
			 * lowercased ("hairloss"). The other names are lowercased ModeName values, e.g.
			 * HAIR_DENSITY gives "hairdensity".
			 */
			public static String toString(int result) {
				String resultStr = null;

				switch (result) {
					case HAIR_LOSS_STATUS :
						resultStr = "hairlossstatus";
						break;
					case SCALP_STATUS :
						resultStr = ModeName.SCALP_STATUS.toLowerCase();
						break;
					case HAIR_DENSITY :
						resultStr = ModeName.HAIR_DENSITY.toLowerCase();
						break;
					case KERATIN_OF_SCALP :
						resultStr = ModeName.KERATIN_OF_SCALP.toLowerCase();
						break;
					case EXPOSURE_OF_SCALP :
						resultStr = ModeName.EXPOSURE_OF_SCALP.toLowerCase();
						break;
					case HAIR_THICKNESS :
						resultStr = ModeName.HAIR_THICKNESS.toLowerCase();
						break;
					case HAIR_PORE_STATUS :
						resultStr = ModeName.HAIR_PORE_STATUS.toLowerCase();
						break;
				}

				return resultStr;
			}
		}

		/**
		 * Shares its names with Hair2 but not its ids: here HAIR_PORE_STATUS is 1, while in Hair2
		 * it is 6.
		 */
		public static class Hair3 {
			public static final int HAIR_LOSS_STATUS = 0;
			public static final int HAIR_PORE_STATUS = 1;
			public static final int HAIR_THICKNESS = 2;
			public static final int CUTICLE_STATUS = 3;

			public static int[] toArray() {
				return new int[] {
						HAIR_LOSS_STATUS, HAIR_PORE_STATUS, HAIR_THICKNESS, CUTICLE_STATUS
				};
			}

			/**
			 * CUTICLE_STATUS gives the literal "cuticlestatus", not ModeName.HAIR_CUTICLE
			 * lowercased ("cuticle"). Unknown ids return null.
			 */
			public static String toString(int result) {
				String resultStr = null;

				switch (result) {
					case HAIR_LOSS_STATUS :
						resultStr = "hairlossstatus";
						break;
					case HAIR_PORE_STATUS :
						resultStr = ModeName.HAIR_PORE_STATUS.toLowerCase();
						break;
					case HAIR_THICKNESS :
						resultStr = ModeName.HAIR_THICKNESS.toLowerCase();
						break;
					case CUTICLE_STATUS :
						resultStr = "cuticlestatus";
						break;
				}

				return resultStr;
			}
		}
	}

	/**
	 * Inner classes can hold these compile-time constants, so callers read them as
	 * Define.ModeName.X without any instance.
	 */
	public class ModeName {
		public static final String HYDRATION = "Hydration";
		public static final String ELASTICITY = "Elasticity";
		public static final String SEBUM_T = "Sebum_T";
		public static final String SEBUM_U = "Sebum_U";
		public static final String MELANIN = "Melanin";
		public static final String PORE = "Pore";
		public static final String ACNE = "Trouble";
		public static final String WRINKLE = "Wrinkle";
		public static final String SENSITIVITY = "Sensitivity";
		public static final String QUESTION = "Question";
		public static final String HAIR_LOSS = "HairLoss";
		public static final String HAIR_DENSITY = "HairDensity";
		public static final String SCALP_STATUS = "ScalpStatus";
		public static final String KERATIN_OF_SCALP = "KeratinOfScalp";
		public static final String EXPOSURE_OF_SCALP = "ExposureOfScalp";
		public static final String HAIR_THICKNESS = "HairThickness";
		public static final String HAIR_PORE_STATUS = "HairPoreStatus";
		public static final String HAIR_CUTICLE = "Cuticle";
		public static final String HAIR_LOSS_FRONT = "HairLossFront";
		public static final String HAIR_LOSS_TEMPORAL = "HairLossTemporal";
	}

	public class CompanyName {
		public static final String ARTISTRY = "Artistry";
	}

	public class SubVendorCode {
		public static final String AUSTRALIA = "Australia";
		public static final String NEWZEALAND = "NewZealand";
		public static final String KOREA = "Korea";
		public static final String CHINESE_SIMPLE = "China";
		public static final String INDONESIA = "Indonesia";
		public static final String MALAYSIA = "Malaysia";
		public static final String THAILAND = "Thai";
		public static final String VIETNAM = "Vietnam";
		public static final String PHILIPPINES = "Philippines";
		public static final String SINGAPORE = "Singapore";

		public static final String HONGKONG = "Hongkong";
	}

	public class SkinType {
		public static final int ASIAN = 0;
		public static final int EUROPEAN = 1;
	}

	public class LanguageCode {
		public static final String KOREA = "ko";

		public static final String ENGLISH = "en";
		public static final String ENGLISH_SEA = "za";
		public static final String ENGLISH_ANZ = "en_AU";

		public static final String VIETNAM = "vi";
		public static final String THAILAND = "th";
		public static final String INDONESIA = "in";
		public static final String MALAY = "ms";

		public static final String CHINESE_HONGKONG = "zh_HK";
		public static final String CHINESE_SIMPLE_SEA = "zu";
	}

	/**
	 * Each "_diag" key pairs with a plain key of the same stem. Only the keys listed with a
	 * "_diag" suffix have such a counterpart.
	 */
	public class EXPORT_DB_IMAGE_KEY {
		public static final String WRINKLE = "wrinkle";
		public static final String ACNE = "acne";
		public static final String HEMOGLOBIN = "hemoglobin";
		public static final String MELANIN = "melanin";
		public static final String PORE = "pore";
		public static final String SEBUM_T = "sebum_t";
		public static final String SEBUM_U = "sebum_u";
		public static final String HAIR_LOSS_TEMPORAL = "hair_loss_temporal";
		public static final String HAIR_LOSS_FRONT = "hair_loss_front";
		public static final String HAIR_PORE_STATUS = "hair_pore_status";
		public static final String HAIR_DENSITY = "hair_density";
		public static final String HAIR_SCALP_STATUS = "hair_scalp_status";
		public static final String HAIR_KERATIN_OF_SCALP = "hair_keratin_of_scalp";
		public static final String HAIR_EXPOSURE_OF_SCALP = "hair_exposure_of_scalp";
		public static final String HAIR_THICKNESS = "hair_thickness";
		public static final String HAIR_CUTICLE_STATUS = "hair_cuticle_status";

		public static final String WRINKLE_DIAG = "wrinkle_diag";
		public static final String ACNE_DIAG = "acne_diag";
		public static final String HEMOGLOBIN_DIAG = "hemoglobin_diag";
		public static final String MELANIN_DIAG = "melanin_diag";
		public static final String PORE_DIAG = "pore_diag";
		public static final String SEBUM_T_DIAG = "sebum_t_diag";
		public static final String SEBUM_U_DIAG = "sebum_u_diag";
		public static final String HAIR_DENSITY_DIAG = "hair_density_diag";
		public static final String HAIR_EXPOSURE_OF_SCALP_DIAG = "hair_exposure_of_scalp_diag";
		public static final String HAIR_THICKNESS_DIAG = "hair_thickness_diag";

		public static final String HAIR_KERATIN_OF_SCALP_DIAG = "hair_keratin_of_scalp_diag";
	}

	/**
	 * Field names as they appear in JSON, so their exact spelling and case matter.
	 */
	public class JsonKey {
		public static final String ID = "Id";
		public static final String NAME = "Name";
		public static final String DISPLAY_NAME = "DisplayName";
		public static final String RESULT = "Result";

		public static final String RESULT_EXT = "Result_Ext";
		public static final String RESULT_EXT2 = "Result_Ext2";
		public static final String ExValue = "ExValue";

		public static final String IS_DIAGIMAGE = "IsDiagImage";

		public static final String IMAGE_PATH = "ImagePath";
		public static final String DIAG_IMAGE_PATH = "DiagImagePath";
		public static final String IMAGE_PATH2 = "ImagePath2";

		public static final String INDEX = "Index";

		public static final String DATETIME = "DateTime";
	}
}
