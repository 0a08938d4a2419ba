/*
 * Runs a form that either creates a customer record or edits one passed in as a JSON string under
 * the "CUSTOMER_INFO" extra, and the presence of that JSON decides between update and insert when
 * saving. onCreate fills the form, onClick opens the selection dialogs and the photo menu, and
 * saveUserInfo checks the input, writes the thumbnail JPEG and stores the row through DBHelper. A
 * picture comes from the camera or the gallery into onActivityResult, goes through a crop activity
 * when either side is over 100 pixels, and ends in setNewThumbnail, which keeps it in
 * mUserThumbnail. mImageCaptureUri and mImageCaptureFile carry the camera output location from the
 * launched intent to its result. On non-phone screens a timer polls the root view's screen
 * position to switch between two save-button layouts.
 */
package com.talvatia.solutionist.artistry.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talvatia.solutionist.artistry.R;
import com.talvatia.solutionist.artistry.db.DBHelper;
import com.talvatia.solutionist.artistry.ui.Define;
import com.talvatia.solutionist.artistry.ui.SharedData;
import com.talvatia.solutionist.artistry.utils.AramDialog;
import com.talvatia.solutionist.artistry.utils.FileManager;
import com.talvatia.solutionist.artistry.utils.Log;
import com.talvatia.solutionist.artistry.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewCustomerActivity extends ConnectActivity {
	
	private static final String TAG = "TEST";
	/**
	 * Request codes that onActivityResult switches on; capture and gallery results share one
	 * branch, crop has its own.
	 */
	private static final int REQUEST_IMAGE_CAPTURE = 0;
	private static final int REQUEST_IMAGE_FROM_GALLERY = 1;
	private static final int REQUEST_IMAGE_CROP = 2;
	/**
	 * Compared with Build.VERSION.SDK_INT: at 24 and above images travel as FileProvider content
	 * URIs read through the ContentResolver, below that as file paths.
	 */
	private static final int ANDROID_NOUGA = 24;
	/**
	 * File behind the last URI made by getCaptureFileUri; getBitmapFromData decodes it as its last
	 * fallback, and it is reset to null when making the URI fails.
	 */
	private File mImageCaptureFile = null;
	/**
	 * Maps group_id to group_name, rebuilt by getGroupList; the group dialog shows the names and
	 * maps the picked name back to its id.
	 */
	private HashMap<String, String> mGroupNames = new HashMap<String, String>();
	/**
	 * Group id as a string; null means no group and is saved as 0.
	 */
	private String mSelectedGroup = null;
	/**
	 * Six age labels in order; index i is saved as age (i+1)*10, so index 0 gives 10 and index 5
	 * gives 60.
	 */
	private String[] mAgeList = null;
	
	/**
	 * Index into Define.SkinTypeResource, stored unchanged as skin_type.
	 */
	private int mSelectedSkinType = 0;
	/**
	 * True means female: saved as gender 1, and it picks the default avatar and the toggle
	 * background.
	 */
	private boolean mIsFemailSelected = true;
	/**
	 * Bitmap shown in the picture view; null means the default avatar and a three-entry picture
	 * menu without the remove option.
	 */
	private Bitmap mUserThumbnail = null;
	/**
	 * Non-null only in edit mode, where saveUserInfo updates instead of inserting.
	 */
	private JSONObject mCustomerInfo = null;

	private Timer mCheckTimer = null;
	/**
	 * Screen position of the root view taken on the first timer tick after the memo view has a
	 * height; -1 in the y slot means not yet taken.
	 */
	private int[] mViewPositionsInit = {-1, -1};
	/**
	 * Root view position read on every tick and compared with the first one.
	 */
	private int[] mViewPositions = {-1, -1};
	private View mRootView = null;
	private View mMemoView = null;
	/**
	 * True while the root view sits at a different y than its first reading, for example 120 first
	 * and 40 now.
	 */
	private boolean mIsAdded = false;
	
	/**
	 * Content URI the camera writes to on API 24 and above; moveSelectPhoto clears it so a gallery
	 * result uses data.getData() instead.
	 */
	private Uri mImageCaptureUri;
	
	private String blockCharacterSet = "*/?\\:\"<>|";
	protected InputFilter filter = new InputFilter() { 
        // The whole inserted text must be a substring of blockCharacterSet to be dropped: a typed
        // "?" becomes "", "<>" is dropped too, but "a*" is kept; returning null keeps the input as
        // typed.
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) { 
            if(source != null && blockCharacterSet.contains(""+source)) {
                return ""; 
            } 
            return null; 
        }
    };
	
	/**
	 * Builds the age labels and the group map first, because edit mode looks up the group name by
	 * id while filling the form.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.v("PN", "New!");

		setContentView(R.layout.new_customer_activity);
		
		mAgeList = new String[]{
				getString(R.string.Age10),
				getString(R.string.Age20),
				getString(R.string.Age30),
				getString(R.string.Age40),
				getString(R.string.Age50),
				getString(R.string.Age60)
		};
		
		getGroupList();
		
		if (getIntent().hasExtra("CUSTOMER_INFO")) {
			try {
				// Any missing key or bad JSON jumps to the catch, so the fields after it keep
				// their defaults; skin type then stays 0.
				mCustomerInfo = new JSONObject(getIntent().getStringExtra("CUSTOMER_INFO"));
				
				findViewById(R.id.btn_delete_user).setVisibility(View.VISIBLE);
				findViewById(R.id.registered_date).setVisibility(View.VISIBLE);
				
				setText(R.id.registcustomer, R.string.EditCustomerInfo);
				// Keeps the part before the first space, so a stored "D T" shows only D.
				setText(R.id.registered_date, getString(R.string.RegDate) + " : " + mCustomerInfo.getString("registered_date").split(" ")[0]);
				setText(R.id.first_name_view, mCustomerInfo.getString("first_name"));
				setText(R.id.last_name_view, mCustomerInfo.getString("last_name"));
				
				String ageString = mCustomerInfo.getString("age");
				// A stored age such as "30" becomes the resource name "Age30", so it must match
				// one of the Age string resources.
				ageString = getString(getResources().getIdentifier("Age" + ageString, "string", getPackageName()));
				setText(R.id.age_selector, ageString);
				mSelectedGroup = mCustomerInfo.getString("group_id");
				
				Log.v("MOD", "groupId : " + mSelectedGroup);
				if (!TextUtils.isEmpty(mSelectedGroup)) {
					String groupName = mGroupNames.get(mSelectedGroup);
					Log.v("MOD", "mSelectedGroup : " + mSelectedGroup);
					((TextView)findViewById(R.id.group_selector)).setText(groupName);
				}

				// The photo is kept only when the file exists and decodes; otherwise the gender's
				// default avatar is shown.
				String thumb = mCustomerInfo.getString("profile_image_path");
				if (!TextUtils.isEmpty(thumb)) {
					File f = new File(thumb);
					if (f.exists()) {
						Bitmap bm = Utils.decodeFile(thumb);
						if (bm != null) {
							mUserThumbnail = bm;
						}
					}
				}
				mIsFemailSelected = "1".equals(mCustomerInfo.getString("gender"));
				findViewById(R.id.select_gender).setBackgroundResource(mIsFemailSelected ? R.drawable.toggle_right_on_skin : R.drawable.toggle_left_on_skin);

				if (mUserThumbnail == null) {
					((ImageView)findViewById(R.id.user_info_picture)).setImageResource(mIsFemailSelected ? R.drawable.user_info_female : R.drawable.user_info_male);
				}
				else {
					((ImageView)findViewById(R.id.user_info_picture)).setImageBitmap(mUserThumbnail);
				}
				
				setText(R.id.email, mCustomerInfo.getString("email"));
				setText(R.id.memo, mCustomerInfo.getString("memo"));

				// Used as an index into Define.SkinTypeResource a few lines below, so it must lie
				// within that array.
				mSelectedSkinType = mCustomerInfo.getInt("skin_type");
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else {
			// With no groups the selector shows the AllGroup label and mSelectedGroup stays null.
			if (mGroupNames.size() <= 0) {
				((TextView)findViewById(R.id.group_selector)).setText(R.string.AllGroup);
			}
			
			// New customers start with the skin type held in SharedData.
			mSelectedSkinType = SharedData.getInstance().getSkinTypeValue(this);
		}
		
		setText(R.id.skintype_selector, Define.SkinTypeResource[mSelectedSkinType]);

		//사용자 이름 입력창에 특수문자 입력을 막기위한 필터를 적용함
		((EditText)findViewById(R.id.first_name_view)).setFilters(new InputFilter[] {filter});
		((EditText)findViewById(R.id.last_name_view)).setFilters(new InputFilter[] {filter});
		// Gives the initial focus to the title view instead of one of the text fields.
		findViewById(R.id.registcustomer).requestFocus();
	}
	
	
	/**
	 * Clears and refills mGroupNames; a malformed entry is skipped while the others stay, and a
	 * repeated group_id keeps the last name read.
	 */
	protected void getGroupList() {
		JSONArray groupArray = DBHelper.getGroupList(this);
		
		mGroupNames.clear();
		for(int loop = 0; loop < groupArray.length(); loop++) {
			try {
				JSONObject group = groupArray.getJSONObject(loop);
				mGroupNames.put(group.getString("group_id"), group.getString("group_name"));
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Empty or null input gives false; otherwise the whole text must match the platform
	 * EMAIL_ADDRESS pattern.
	 */
	public final static boolean isValidEmail(CharSequence target) {
		if (TextUtils.isEmpty(target)) {
			return false;
		} else {
			return Patterns.EMAIL_ADDRESS.matcher(target).matches();
		}
	}
	
	/**
	 * Does nothing when the id is not in the current layout.
	 */
	protected void setText(int resId, String text) {
		TextView tv = (TextView)findViewById(resId);
		if (tv != null) {
			tv.setText(text);
		}
	}
	protected void setText(int resId, int strId) {
		setText(resId, getString(strId));
	}
	
	/**
	 * Handles taps by view id; any id not listed here is ignored.
	 */
	public void onClick(final View view) {
		switch (view.getId()) {
		case R.id.btn_close:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.btn_ok:
			saveUserInfo();
			break;
		case R.id.user_info_picture:
			// The remove entry is offered only when a photo is set, so the menu has three or four
			// entries.
			final String[] items = 
				mUserThumbnail == null ?
				new String[]{getString(R.string.TakePicture), getString(R.string.SelectPicture), getString(R.string.Cancel)}:
				new String[]{getString(R.string.RemovePicture), getString(R.string.TakePicture), getString(R.string.SelectPicture), getString(R.string.Cancel)};
			
			AramDialog.getInstance().showDialog(new AlertDialog.Builder(this)
			.setItems(items, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Shifts positions of the three-entry menu by one so both menus share case
					// numbers: take is 1, select is 2, and cancel lands on 3, which matches no
					// case and only closes.
					if (items.length == 3) {
						which += 1;
					}
					switch (which) {
					case 0:
						mUserThumbnail = null;
						ImageView iv = (ImageView)findViewById(R.id.user_info_picture);
						iv.setImageResource(mIsFemailSelected ? R.drawable.user_info_female : R.drawable.user_info_male);
						break;
					case 1:
						Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// On API 24 and above the camera writes the full image to a FileProvider
						// URI; below that it gets no output extra and returns a small bitmap in
						// the "data" extra.
						if (Build.VERSION.SDK_INT >= ANDROID_NOUGA) {
							mImageCaptureUri = getCaptureFileUri();
							takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
						}

						// The camera is started only when some activity can handle the intent;
						// otherwise the tap has no effect.
						if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
							startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
						}
						break;
					case 2:
						// Gallery picking goes through the permission check first.
						checkExternalStorage();
						break;
					}
				}
			}).create());
			break;
		case R.id.select_gender:
			mIsFemailSelected = !mIsFemailSelected ? true : false;
			view.setBackgroundResource(mIsFemailSelected ? R.drawable.toggle_right_on_skin : R.drawable.toggle_left_on_skin);

			// The avatar is swapped only while no photo is set, so a chosen picture stays.
			if (mUserThumbnail == null) {
				((ImageView)findViewById(R.id.user_info_picture)).setImageResource(mIsFemailSelected ? R.drawable.user_info_female : R.drawable.user_info_male);
			}
			break;
			
		case R.id.btn_delete_user:
			Log.v("PN", "deletE?");
			// On OK deletes by user_id and finishes with RESULT_OK even when the delete throws.
			AramDialog.getInstance().showDialog(new AlertDialog.Builder(getActivity()).setMessage(R.string.DeleteProcess)
					.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								DBHelper.deleteUser(NewCustomerActivity.this, mCustomerInfo.getInt("user_id"));
							} catch (Exception e) {
								e.printStackTrace();
							}
							setResult(RESULT_OK);
							finish();
						}
					}).setNegativeButton(R.string.Cancel, null).create());
			break;
		case R.id.age_selector:
			// Writes the chosen label into the selector; saveUserInfo later turns that label back
			// into a number.
			AramDialog.getInstance().showDialog(new AlertDialog.Builder(this)
			.setItems(mAgeList, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					((TextView)findViewById(R.id.age_selector)).setText(mAgeList[which]);
				}
			}).create());
			break;
		case R.id.group_selector:
			// With no groups the tap does nothing.
			if (mGroupNames.size() > 0) {
				Collection<String> values = mGroupNames.values();
				String[] lists = values.toArray(new String[]{});
				
				// Sorts the names with String.compareTo, so uppercase letters come before
				// lowercase ones.
				Arrays.sort(lists, new Comparator<String>() {

					@Override
					public int compare(String lhs, String rhs) {
						int compareTo = 0;
						try {
							compareTo = lhs.compareTo(rhs);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return compareTo;
					}
				});
				
				AramDialog.getInstance().showDialog(new AlertDialog.Builder(this)
				.setItems(lists, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Reads the tapped name from the dialog's adapter, because the list was
						// sorted and its order no longer matches the map.
						AlertDialog d = (AlertDialog)dialog;
						Adapter adapter = d.getListView().getAdapter();
						String name = (String)adapter.getItem(which);
						Map<String, String> invert = invertMap(mGroupNames);
						mSelectedGroup = invert.get(name);
						((TextView)findViewById(R.id.group_selector)).setText(name);
					}
				}).create());
			}
			break;
		case R.id.skintype_selector:
			// Labels come from the resource ids in array order, so the tapped position is the
			// stored skin type.
			String[] skinType = new String[Define.SkinTypeResource.length];
			for (int loop = 0; loop < Define.SkinTypeResource.length; loop++) {
				skinType[loop] = getString(Define.SkinTypeResource[loop]);
			}
			
			AramDialog.getInstance().showDialog(new AlertDialog.Builder(this)
			.setItems(skinType, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mSelectedSkinType = which;
					((TextView)findViewById(R.id.skintype_selector)).setText(skinType[mSelectedSkinType]);
				}
			}).create());
			break;
		}
	}
	
	/**
	 * Makes a new capture file and wraps it as a content URI under the authority package name plus
	 * ".provider"; returns null and clears mImageCaptureFile when an IOException is thrown.
	 */
	private Uri getCaptureFileUri() {
		Uri uri = null;

		try {
			mImageCaptureFile = createCaptureFile();
			uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", mImageCaptureFile);

		} catch (IOException e) {
			e.printStackTrace();
			mImageCaptureFile = null;
		}
		Log.v("USER", "getCaptureFileUri:" + uri);
		return uri;
	}

	/**
	 * Only builds a path such as the current millis plus ".jpg" at the external storage root;
	 * nothing is created on disk here.
	 */
	private File createCaptureFile() throws IOException {

		String imageFileName = String.valueOf(System.currentTimeMillis()) + ".jpg";
		File image = new File(Environment.getExternalStorageDirectory(), imageFileName);

		return image;
	}

	/**
	 * Pre-24 crop: sends a file URI and asks for a square 100x100 result returned as a bitmap in
	 * the intent extras.
	 */
	private void cropImage(String path) {
		Uri contentUri = Uri.fromFile(new File(path));

		Intent takePictureIntent = new Intent("com.android.camera.action.CROP");
		takePictureIntent.setDataAndType(contentUri, "image/*");
		takePictureIntent.putExtra("crop", "true");
		takePictureIntent.putExtra("aspectX", 1);
		takePictureIntent.putExtra("aspectY", 1);
		takePictureIntent.putExtra("outputX", 100);
		takePictureIntent.putExtra("outputY", 100);
		takePictureIntent.putExtra("return-data", true);
		startActivityForResult(takePictureIntent, REQUEST_IMAGE_CROP);
	}

	/**
	 * Crop for API 24 and above: grants read and write on the source URI and on a fresh output URI
	 * to the first activity that handles the crop action, then starts it by explicit component; if
	 * none is found the picture stays unchanged.
	 */
	public void cropImage(Uri uri) {

		grantUriPermission("com.android.camera", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");

		List<ResolveInfo> list = getPackageManager().queryIntentActivities( intent, 0 );

		int size = list.size();
		if (size != 0) {
			grantUriPermission(list.get(0).activityInfo.packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 100);
			intent.putExtra("outputY", 100);
			intent.putExtra("scale", true);

			// Replaces mImageCaptureFile, so getBitmapFromData's last fallback reads the crop
			// output rather than the camera file.
			Uri captureFileUri = getCaptureFileUri();

			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			intent.putExtra("return-data", true);

			intent.putExtra(MediaStore.EXTRA_OUTPUT, captureFileUri);
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

			Intent i = new Intent(intent);
			ResolveInfo res = list.get(0);
			i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

			// The output URI needs its own grant, because the grant for the source URI does not
			// cover it.
			grantUriPermission(res.activityInfo.packageName, captureFileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

			i.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
			startActivityForResult(i, REQUEST_IMAGE_CROP);
		}
	}

	/**
	 * For "Ann Lee" the path is USER_THUMBNAIL_DIR plus "Ann+Lee_" and a yyyyMMdd_HHmmss stamp
	 * plus ".jpg", since URL encoding turns the space into "+".
	 */
	private String createImageFile(String userName) {
		
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String timeStr = dateFormat.format(new Date(System.currentTimeMillis()));
		
		String thumbPath = Define.USER_THUMBNAIL_DIR + URLEncoder.encode(userName + "_" + timeStr)+".jpg";
		return thumbPath;
	}
	
	private final int PERMISSION_REQ = 1000;

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case PERMISSION_REQ:
				// Only the first result, the read-storage permission, is checked before opening
				// the picker.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					moveSelectPhoto();
				}
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Uri uri;
		switch (resultCode) {
			case Activity.RESULT_OK:
				switch (requestCode) {
					case REQUEST_IMAGE_CAPTURE:
					case REQUEST_IMAGE_FROM_GALLERY:
						Log.v("USER", "onActivityResult");
						// On API 24 and above a camera result uses the stored URI, which is
						// cleared right away, and a gallery result uses data.getData().
						if (Build.VERSION.SDK_INT >= ANDROID_NOUGA) {
							if (mImageCaptureUri != null) {
								uri = mImageCaptureUri;
								mImageCaptureUri = null;
							} else {
								uri = data.getData();
							}
						} else {
							// Pre-24 camera results carry no URI, so the returned bitmap is
							// written to a TEMP_DIR JPEG and used through its file URI.
							uri = (uri = data.getData()) == null ? null : uri;
							if (uri == null) {

								Bitmap bmp = (Bitmap) data.getExtras().get("data");
								FileOutputStream fo = null;
								try {
									File f = new File(Define.TEMP_DIR + String.valueOf(System.currentTimeMillis()) + ".jpg");
									fo = new FileOutputStream(f);
									fo.write(Utils.getBitmapToByteArray(bmp));
									fo.flush();
									fo.close();
									uri = Uri.fromFile(f);
								} catch (IOException e) {
									e.printStackTrace();
								} finally {
									closeQuietly(fo);
								}
							}
						}

						if (uri == null) {
							Toast.makeText(this, "uri 없는 참조", Toast.LENGTH_SHORT).show();
						} else {

							// Tries the media store path first and the Utils lookup as the second
							// source.
							String path = getPath(uri);
							if (path == null) {
								try {
									path = Utils.getUriToPath(this, uri);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							if (Build.VERSION.SDK_INT >= ANDROID_NOUGA) {
								// Either side above 100 means crop: 120x80 is cropped, while
								// 100x100 is used directly.
								boolean result = getImageWidthAndHeight(uri, DIRECTION.WIDTH) > 100 ||
								getImageWidthAndHeight(uri, DIRECTION.HEIGHT) > 100;

								if (result) {
									cropImage(uri);
								} else {
									setNewThumbnail(uri);
								}

							} else {
								// Pre-24 needs a file path; an empty path leaves the picture
								// unchanged.
								if (!TextUtils.isEmpty(path)) {
									BitmapFactory.Options o = new BitmapFactory.Options();
									o.inJustDecodeBounds = true;
									Utils.decodeFile(path, o);

									// 너비나 높이 중 하나라도 100이 넘으면 크롭한다
									if (o.outHeight > 100 || o.outWidth > 100) {
										cropImage(path);
									} else {
										setNewThumbnail(path);
									}
								}
							}
						}
						break;
					// A crop result gives either a URI, used first, or a bitmap in the extras.
					case REQUEST_IMAGE_CROP:
						Log.v("USER", "REQUEST_IMAGE_CROP data : " + data);
						if (data != null) {
							Bundle extras = data.getExtras();
							if (data.getData() != null) {
								Uri crop_uri = data.getData();
								setNewThumbnail(crop_uri);
							} else if (extras != null) {
								Bitmap bm = getBitmapFromData(data);
								if (bm != null) {
									setNewThumbnail(bm);
								}
							}
						}
						break;
				}
				break;
			case Activity.RESULT_CANCELED:
				break;
		}
	}

	private enum DIRECTION {
		WIDTH,
		HEIGHT
	}

	/**
	 * Decodes only the bounds; when the stream cannot be opened the size is never above 100, so
	 * the caller takes the no-crop path.
	 */
	private int getImageWidthAndHeight(final Uri uri, final DIRECTION direction) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		InputStream in = null;
		try {
			in = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(in);
		}

		return direction == DIRECTION.WIDTH ? options.outWidth : options.outHeight;
	}

	/**
	 * Closes and only logs an IOException, so cleanup in finally blocks never throws; null is
	 * ignored.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Tries the intent's URI or "data" bitmap first, then the "data" extra again, then
	 * mImageCaptureFile, and returns null when all of them fail.
	 */
	private Bitmap getBitmapFromData(final Intent data) {
		Bitmap photo = null;

		if (Build.VERSION.SDK_INT >= ANDROID_NOUGA) {
			try {
				if (data.getData() != null) {
					photo = BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()));
				} else {
					photo = (Bitmap) data.getExtras().get("data");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			if (data.getData() != null) {
				Uri photoUri = data.getData();
				if (photoUri != null) {
					photo = BitmapFactory.decodeFile(photoUri.getPath());
				}
			}
		}

		if (photo == null) {

			Bundle extra = data.getExtras();
			if (extra != null && extra.get("data") != null) {
				try {
					photo = (Bitmap) extra.get("data");

					if (photo != null) {
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);
					}
				} catch (Exception e) {

				}
			}
		}

		// Last fallback: the file written by the crop output URI.
		if (photo == null && mImageCaptureFile != null) {
			photo = BitmapFactory.decodeFile(mImageCaptureFile.getAbsolutePath());
		}

		return photo;
	}

	/**
	 * Clears any old bitmap, then shows whatever Utils.decodeFile returns for the path.
	 */
	private void setNewThumbnail(final String path) {

		ImageView iv = (ImageView) findViewById(R.id.user_info_picture);

		if (mUserThumbnail != null) {
			iv.setImageDrawable(null);
			iv.setImageResource(mIsFemailSelected ? R.drawable.user_info_female : R.drawable.user_info_male);

			mUserThumbnail = null;
		}

		mUserThumbnail = Utils.decodeFile(path);
		iv.setImageBitmap(mUserThumbnail);
	}

	/**
	 * Keeps the default avatar when decoding the URI fails, since only a non-null bitmap replaces
	 * it.
	 */
	private void setNewThumbnail(final Uri uri) {

		ImageView iv = (ImageView) findViewById(R.id.user_info_picture);

		if (mUserThumbnail != null) {
			iv.setImageDrawable(null);
			iv.setImageResource(mIsFemailSelected ? R.drawable.user_info_female : R.drawable.user_info_male);

			mUserThumbnail = null;
		}

		Bitmap photo = null;
		if (Build.VERSION.SDK_INT >= ANDROID_NOUGA) {
			InputStream in = null;
			try {
				in = getContentResolver().openInputStream(uri);
				photo = BitmapFactory.decodeStream(in);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				closeQuietly(in);
			}

		} else {
			if (uri != null) {
				photo = BitmapFactory.decodeFile(uri.getPath());
			}
		}

		if (photo != null) {
			mUserThumbnail = photo;
			iv.setImageBitmap(photo);
		}
	}
	/**
	 * Shows the given bitmap directly, without decoding.
	 */
	private void setNewThumbnail(final Bitmap bitmap) {

		ImageView iv = (ImageView) findViewById(R.id.user_info_picture);

		if (mUserThumbnail != null) {
			iv.setImageDrawable(null);
			iv.setImageResource(mIsFemailSelected ? R.drawable.user_info_female : R.drawable.user_info_male);

			mUserThumbnail = null;
		}
		mUserThumbnail = bitmap;
		iv.setImageBitmap(mUserThumbnail);
	}

	/**
	 * Asks the media store for the DATA column and returns the first row; returns null when there
	 * is no cursor, no row, or an exception.
	 */
	public String getPath(Uri uri) {

		String path = null;
		try {
			// try to retrieve the image from the media store first
			// this will only work for images selected from gallery
			String[] projection = { MediaStore.Images.Media.DATA };
			Cursor cursor = managedQuery(uri, projection, null, null, null);
			if( cursor == null ){
				path = null;
			} else {
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				if(cursor.moveToFirst()) {
					path = cursor.getString(column_index);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return path;
	}
	
	/**
	 * Checks names and email, writes the thumbnail if there is one, then updates or inserts, and
	 * finishes only when the database id is not negative.
	 */
	private void saveUserInfo() {
		EditText firstNameView = (EditText)findViewById(R.id.first_name_view);
		EditText lastNameView = (EditText)findViewById(R.id.last_name_view);
		EditText emailView = (EditText)findViewById(R.id.email);
		EditText memoView = (EditText)findViewById(R.id.memo);
		TextView ageSelector = (TextView)findViewById(R.id.age_selector);
		String firstName = firstNameView.getText().toString();
		String lastName = lastNameView.getText().toString();
		String email = emailView.getText().toString();
		String memo = memoView.getText().toString();
		String ageString = ageSelector.getText().toString();
		
		// Stays 10 when the label matches no entry; the label at index 3 gives 40.
		int age = 10;
		
		for (int loop = 0; loop < mAgeList.length; loop++) {
			if (ageString.equals(mAgeList[loop])) {
				age = (loop+1) * 10;
			}
		}
		
		boolean isFemale = mIsFemailSelected;
		
		// Both names are required; the email is checked only when one was entered.
		if (TextUtils.isEmpty(firstName) || TextUtils.isEmpty(lastName)) {
			AramDialog.getInstance().showDialog(
					new AlertDialog.Builder(this)
					.setMessage(R.string.PleaseInputInfo)
					.setNeutralButton(R.string.OK, null).create()
					);
		}
		else if (!TextUtils.isEmpty(email) && !isValidEmail(email)) {
			AramDialog.getInstance().showDialog(new AlertDialog.Builder(this)
			.setMessage(R.string.InvalidEmailAddr)
			.setNeutralButton(R.string.OK, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					EditText emailView = (EditText)findViewById(R.id.email);
					emailView.requestFocus();
				}
			}).create());
			return;
		}
		else {
			int groupId = 0;
			
			// 그룹정보는 필수 사항이 아닙니다.
			if (mSelectedGroup != null) {
				// A group id that is not numeric would throw here.
				groupId = Integer.parseInt(mSelectedGroup);
			}
			long id = -1;
			String name = firstName + " " + lastName;
			
			String imagePath = null;
			
			// The thumbnail file is written only when a picture is set. Otherwise, or when the write
			// fails, an empty string is stored as the path.
			if (mUserThumbnail != null) {
				imagePath = createImageFile(name);

				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(imagePath);
					mUserThumbnail.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					fos.flush();
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
					imagePath = null;
				} finally {
					closeQuietly(fos);
				}
			}
			// Registration time stored on insert.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String regDate = dateFormat.format(new Date(System.currentTimeMillis()));
			if (mCustomerInfo != null) {
				// update
				String prevCustomerName = null;
				String customerDirPath = null;

				try {
					prevCustomerName = mCustomerInfo.getString("name");
					// Customer images sit in a folder named by user_id.
					customerDirPath = Define.USER_IMAGE_DIR + mCustomerInfo.getInt("user_id");
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (!prevCustomerName.equals(name)) {
					try {
						String timeStr = regDate.replaceAll("-", "").replaceAll(":", "").replace(' ', '_');
						File customerDir = new File(Define.USER_IMAGE_DIR + mCustomerInfo.getInt("user_id"));
						// The folder is named by user_id, so a new name keeps it: copying it onto itself would empty it.
						if (!customerDir.equals(new File(customerDirPath))) {
							FileManager.copyFolder(new File(customerDirPath), customerDir);
							FileManager.deleteDir(new File(customerDirPath), true);
						}

						customerDirPath = customerDir.getAbsolutePath();

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				
				try {
					Log.v("MEMO", "memo : " + memo);
				// An exception leaves id at -1, so the screen stays open.
				id = DBHelper.updateUserInfo(
						this,
						mCustomerInfo.getInt("user_id"),
						TextUtils.isEmpty(imagePath) ? "" : imagePath,
						firstName,
						lastName,
						name,
						age,
						isFemale ? 1 : 0,
						TextUtils.isEmpty(email) ? "" : email,
						TextUtils.isEmpty(memo) ? "" : memo,
						groupId,
						"",
						mSelectedSkinType
				);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else {
				// insert
				id = DBHelper.addUser(
						this,
						TextUtils.isEmpty(imagePath) ? "" : imagePath,
						firstName,
						lastName,
						name,
						age,
						isFemale ? 1 : 0,
						TextUtils.isEmpty(email) ? "" : email,
						TextUtils.isEmpty(memo) ? "" : memo,
						groupId,
						"",
						mSelectedSkinType
						, regDate
				);

				JSONObject userInfo = DBHelper.getUser(this, (int)id);
				Log.e("TAG","userInfo:" + userInfo);

				DBHelper.updateUserInfo(
							this,
							(int)id,
							TextUtils.isEmpty(imagePath) ? "" : imagePath,
							firstName,
							lastName,
							name,
							age,
							isFemale ? 1 : 0,
							TextUtils.isEmpty(email) ? "" : email,
							TextUtils.isEmpty(memo) ? "" : memo,
							groupId,
							"",
							mSelectedSkinType
					);
			}
			
			// A negative id keeps the form open without a message.
			if (id >= 0) {
				setResult(RESULT_OK);
				finish();
			}
			
		}
	}
	
	/**
	 * Cancels the polling timer so its background thread stops reading views after destruction.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mCheckTimer != null) {
			mCheckTimer.cancel();
			mCheckTimer = null;
		}
	}

	/**
	 * Hides the keyboard before leaving and plays the downtopout exit animation.
	 */
	@Override
	public void finish() {
		hideKeyboard();
		super.finish();
		overridePendingTransition(-1, R.anim.downtopout);
	}
	
	/**
	 * On non-phones sizes the window to 70% by 60% of the display at the top: 1280x800 gives
	 * 896x480.
	 */
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		if (!isPhone()) {
			Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	        int width = (int)(display.getWidth() * 0.7);  //Display 사이즈의 70%
	        int height = (int)(display.getHeight() * 0.6);  //Display 사이즈의 60%
	        
	        View view = getWindow().getDecorView();
	        WindowManager.LayoutParams lp = (WindowManager.LayoutParams)view.getLayoutParams();
	        lp.gravity = Gravity.TOP;
	        lp.width = width;
	        lp.height = height;
	        this.getWindowManager().updateViewLayout(view, lp);
	        
	        if (mCheckTimer == null) {
				mRootView = findViewById(R.id.new_customer_activity);
				mMemoView = findViewById(R.id.memo);
				mCheckTimer = new Timer();
				// Runs every 10 ms on the timer's thread; view changes are posted to the UI thread
				// through onAddedRunner.
				mCheckTimer.schedule(new TimerTask() {
					
					@Override
					public void run() {
						// Waits until the memo view has been laid out; the first such reading
						// becomes the baseline.
						if (mMemoView.getHeight() > 0) {
							if (mViewPositionsInit[1] == -1) {
								mRootView.getLocationOnScreen(mViewPositionsInit);
							}
							mRootView.getLocationOnScreen(mViewPositions);
							boolean currentIsAdded = (mViewPositionsInit[1] - mViewPositions[1]) != 0;
							if (currentIsAdded) {
								if (mIsAdded == false) {
									mIsAdded = true;
								}
							} else {
								if (mIsAdded == true) {
									mIsAdded = false;
								}
							}

							onAddedRunner();
						}
					}
				}, 10, 10);
			}
		}
	}

	/**
	 * Shows the temp save layout while the root view is moved and the original one otherwise.
	 */
	protected void onAddedRunner() {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (mIsAdded) {
					findViewById(R.id.btn_save_temp_layout).setVisibility(View.VISIBLE);
					findViewById(R.id.btn_save_original_layout).setVisibility(View.INVISIBLE);
				} else {
					findViewById(R.id.btn_save_temp_layout).setVisibility(View.INVISIBLE);
					findViewById(R.id.btn_save_original_layout).setVisibility(View.VISIBLE);
				}
			}
		});
	}
	/**
	 * On Marshmallow and above, asks for all four permissions when any is missing; the answer
	 * comes back in onRequestPermissionsResult.
	 */
	public void checkExternalStorage() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if(checkExternalStoragePermission()) {
				moveSelectPhoto();
			} else {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
						Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
						Manifest.permission.CAMERA}, PERMISSION_REQ);
			}
		} else {
			moveSelectPhoto();
		}
	}

	/**
	 * True only when all four permissions are granted.
	 */
	public boolean checkExternalStoragePermission() {

		int result1 = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
		int result2 = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
		int result3 = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
		int result4 = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA);

		return result1 == PackageManager.PERMISSION_GRANTED
				&& result2 == PackageManager.PERMISSION_GRANTED
				&& result3 == PackageManager.PERMISSION_GRANTED
				&& result4 == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Uses ACTION_OPEN_DOCUMENT from API 19 and ACTION_GET_CONTENT below it; the result arrives as
	 * REQUEST_IMAGE_FROM_GALLERY.
	 */
	public void moveSelectPhoto() {
		Intent takePictureIntent = null;
		if (Build.VERSION.SDK_INT >= 19) {
			takePictureIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			takePictureIntent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
		} else {
			takePictureIntent = new Intent(Intent.ACTION_GET_CONTENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		mImageCaptureUri = null;

		if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
			startActivityForResult(takePictureIntent, REQUEST_IMAGE_FROM_GALLERY);
		}


	}
	
}
