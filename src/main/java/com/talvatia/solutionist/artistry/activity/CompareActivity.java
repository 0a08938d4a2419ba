/*
 * Shows two of a customer's diagnoses side by side, one CompareBundle per LEFT/RIGHT pair, and
 * offers a result screen and an e-mailed HTML report. onCreate parses the USER_INFO and DIAGNOSIS
 * intent extras on a worker thread, then posts to the UI thread to build the bundle list, fill the
 * customer header and call the subclass's initSubViews. Hardware keys come in through a
 * KeyListener registered with CameraData, and taps come in through onClick. Both can open the
 * result screen, which goes out as a broadcast that mReceiver handles. Subclasses supply
 * selection, up/down navigation and the item click listener.
 */
package com.talvatia.solutionist.artistry.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MyPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvatia.solutionist.artistry.R;
import com.talvatia.solutionist.artistry.base.CONNECTION_STATE;
import com.talvatia.solutionist.artistry.base.KEY_ID;
import com.talvatia.solutionist.artistry.base.KEY_STATE;
import com.talvatia.solutionist.artistry.ui.CameraData;
import com.talvatia.solutionist.artistry.ui.CameraListener;
import com.talvatia.solutionist.artistry.ui.Define;
import com.talvatia.solutionist.artistry.ui.KeyListener;
import com.talvatia.solutionist.artistry.ui.SharedData;
import com.talvatia.solutionist.artistry.ui.bundles.CompareBundle;
import com.talvatia.solutionist.artistry.utils.AramDialog;
import com.talvatia.solutionist.artistry.utils.CoverPageFactory;
import com.talvatia.solutionist.artistry.utils.Log;
import com.talvatia.solutionist.artistry.utils.ResultLayout;
import com.talvatia.solutionist.artistry.utils.SoundManager;
import com.talvatia.solutionist.artistry.utils.Utils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for compare screens; subclasses must implement the abstract selection, navigation and view
 * hooks, which the shared code calls during setup and key handling.
 */
public abstract class CompareActivity extends ConnectActivity {
	public static final String KEY_COMPARE_NAMES = "COMPARE_NAMES";
	public static final String KEY_COMPARE_FILES = "COMPARE_FILES";
	public static final String KEY_ORG_FILE = "ORG_FILE";
	public static final String KEY_MODE_NAME = "MODE_NAME";
	public static final String CONNECT_ALLOW_BY_OTHER_DEVICE = "CONNECT_ALLOW_BY_OTHER_DEVICE";

	private static final String TAG = "TEST";

	/**
	 * Paged by MyAdapter by position: getCount uses the resource array's length, so the names
	 * array must be at least as long.
	 */
	private int[] mCompareResources = null;
	private String[] mCompareNames = null;
	
	/**
	 * One bundle per LEFT/RIGHT entry pair, built by initItemList on the UI thread; stays null
	 * until then, which is why setGender and onDestroy check it.
	 */
	protected CompareBundle[] mItems = null;
	
	/**
	 * Each of these three stays null when its extra is missing or fails to parse, and the code
	 * branches on the first two being null.
	 */
	private JSONObject mCustomerInfo = null;
	private JSONArray mDiagnosisInfo = null;
	/**
	 * Holds "LEFT" and "RIGHT" date strings, read by getNewerDate and passed to every bundle.
	 */
	private JSONObject mDiagnosisDate = null;
	
	/**
	 * Replaced each time the result screen opens; the e-mail export takes its date from it.
	 */
	private ResultLayout mCurrentResultLayout = null; 
	
	/**
	 * True means female; setGender only acts on a change, so calling it with the current value
	 * does nothing.
	 */
	private boolean mIsFemailSelected = true;
	/**
	 * Both label arrays are filled lazily on the first onClick; the age entry at index i stands
	 * for age (i+1)*10.
	 */
	private String[] mAges = null;
	private String[] mSkinTypes = null;

	/**
	 * Created while the activity is constructed on the main thread, so runnables posted to it run
	 * on the UI thread.
	 */
	private Handler mHandler = new Handler();
	protected KeyListener mKeyListener = null;

	/**
	 * The result screen (ACTION_SHOW_RESULT, which showDiagnosisResult sends): the running type's
	 * result layout over the pages with the newer diagnosis, whose date the e-mail report takes; a
	 * second broadcast closes it.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final RelativeLayout rl = (RelativeLayout) findViewById(R.id.result_layout);
			if(rl.getVisibility() == View.VISIBLE) {
				rl.setVisibility(View.GONE);
				CameraData.getInstance().setResultView(false);
				return;
			}
			// Running type 1 inflates hair_result2_layout, type 2 inflates hair_result3_layout,
			// and any other value inflates skin_result_layout.
			switch(getRunningType(CompareActivity.this)) {
			case 1 :
				mCurrentResultLayout = (ResultLayout) getLayoutInflater().inflate(R.layout.hair_result2_layout, null);
				break;
			case 2 :
				mCurrentResultLayout = (ResultLayout) getLayoutInflater().inflate(R.layout.hair_result3_layout, null);
				break;
			default :
				mCurrentResultLayout = (ResultLayout) getLayoutInflater().inflate(R.layout.skin_result_layout, null);
				break;
			}
			// Data is set before the layout is attached and made visible, so it is in place when
			// showing the layout fills it.
			mCurrentResultLayout.setUserData(getCustomerInfo(), getDiagnosisInfo(), getNewerDate());
			// Clearing first keeps a single result layout in the container across repeated
			// openings.
			rl.removeAllViews();
			rl.addView(mCurrentResultLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			// Showing the layout fills it (and on phones its pager).
			mCurrentResultLayout.setVisibility(View.VISIBLE);
			mCurrentResultLayout.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					rl.setVisibility(View.GONE);
					CameraData.getInstance().setResultView(false);
				}
			});
			rl.setVisibility(View.VISIBLE);
			// The CameraData flag is kept in step with the container's visibility; every path that
			// hides the container also clears it.
			CameraData.getInstance().setResultView(true);

			// -1, which showDiagnosisResult() sends, leaves the current selection unchanged.
			int position = intent.getIntExtra("POSITION", -1);
			if(position >= 0) {
				setSelectionDirect(position);
			}
		}
	};

	/**
	 * The later of the two diagnosis dates ("yyyy-MM-dd HH:mm:ss" order as text); null without
	 * them.
	 */
	private String getNewerDate() {
		try {
			String left = mDiagnosisDate.getString("LEFT");
			String right = mDiagnosisDate.getString("RIGHT");
			// Plain string order; on equal strings the LEFT date is returned, and a missing key or
			// null object falls to the catch.
			return right.compareTo(left) > 0 ? right : left;
		} catch (Exception e) {
			return null;
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * One row of check-box ids per type index: row 0 has seven ids, row 1 has seven "_202" ids,
	 * row 2 has four "_203" ids.
	 */
	private int[][] mAnalysisMenus = {
		{ R.id.check_hydration, R.id.check_sebum, R.id.check_pore, R.id.check_melanin, R.id.check_acne, R.id.check_wrinkle, R.id.check_sensitivity },
		{ R.id.check_hair_loss_status_202, R.id.check_scalp_status_202, R.id.check_hair_density_202, R.id.check_keratin_of_scalp_202, R.id.check_exposure_of_scalps_vessel_202, R.id.check_hair_thickness_202, R.id.check_hair_pore_status_202 },
		{ R.id.check_hair_loss_status_203, R.id.check_hair_pore_status_203, R.id.check_hair_thickness_203, R.id.check_cuticle_status_203 }, 
	};
	
	private CompoundButton.OnCheckedChangeListener mAnalysisListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Each check box must carry an Integer tag from 0 to 2 naming its row; the match only
			// identifies the index for logging.
			int typeIndex = (Integer) buttonView.getTag();
			for(int index = 0; index < mAnalysisMenus[typeIndex].length; index++) {
				if(buttonView.getId() == mAnalysisMenus[typeIndex][index]) {
					Log.i(TAG, "onCheckChanged, typeIndex : " + typeIndex + ", index : " + index + ", isChecked : " + isChecked);
					break;
				}
			}
		}
	};
	
	/**
	 * Checked first by the key listener; when a subclass returns true, the key is consumed with
	 * only a click sound.
	 */
	protected boolean hideDiagnosisMenu() {
		return false;
	}
	
	public void onClick(View v) {
		if(mAges == null) {
			mAges = new String[] {
					getString(R.string.Age10), getString(R.string.Age20), 
					getString(R.string.Age30), getString(R.string.Age40), 
					getString(R.string.Age50), getString(R.string.Age60)
					};
		}
		if(mSkinTypes == null) {
			mSkinTypes = new String[Define.SkinTypeResource.length];
			for(int loop = 0; loop < Define.SkinTypeResource.length; loop++) {
				mSkinTypes[loop] = getString(Define.SkinTypeResource[loop]);
			}
		}
		
		switch(v.getId()) {
		case R.id.select_gender :
			// Flips between female and male.
			setGender(mIsFemailSelected ? false : true);
			break;
			
		case R.id.select_age :
			AramDialog.getInstance().showDialog(new AlertDialog.Builder(this)
				.setItems(mAges, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Index 0..5 becomes age 10..60, e.g. choosing index 3 stores 40.
						SharedData.getInstance().setAgeValue((which + 1) * 10);
						((TextView) findViewById(R.id.select_age)).setText(mAges[which]);
						
						// Only bundles currently resumed refresh; others are expected to read
						// SharedData when they resume.
						for(CompareBundle bundle : mItems) {
							if(bundle.isResumed()) {
								Log.v("PR", "call refreshProgress, 1");
								bundle.refreshAgeSkinType();
							}
						}
					}
				})
				.create());
			break;
		case R.id.select_skintype :
			AramDialog.getInstance().showDialog(new AlertDialog.Builder(this)
				.setItems(mSkinTypes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The index is stored as is; decodeUserInfo uses the same index into
						// Define.SkinTypeResource.
						SharedData.getInstance().setSkinTypeValue(which);
						((TextView) findViewById(R.id.select_skintype)).setText(mSkinTypes[which]);

						for(CompareBundle bundle : mItems) {
							if(bundle.isResumed()) {
								bundle.refreshAgeSkinType();
							}
						}
					}
				})
				.create());
			break;
			
		case R.id.btn_show_result :
			// The result screen opens only once SharedData reports diagnosis data.
			boolean showResult = SharedData.getInstance().hasDiagnosisData();
			if(showResult) {
				showDiagnosisResult();
			}
			break;
			
			
		case R.id.send_email :
			// The report file is written off the UI thread, with a progress dialog shown before
			// and dismissed after.
			new AsyncTask<Object, Object, String[]>() {
				@Override
				protected void onPreExecute() {
					Utils.showProgressDialog(CompareActivity.this, getString(R.string.Waiting));
				}
				
				@Override
				protected String[] doInBackground(Object... params) {
					File root = new File(Define.EMAIL_FOLDER);
					
					root.mkdirs();
					
					String receiver = null;
					// A date shaped like "yyyy-MM-dd HH:mm:ss" becomes "yyyy_MM_dd HH:mm:ss" and
					// is then cut to its first 10 characters, "yyyy_MM_dd".
					String date = mCurrentResultLayout.getCurrentDate().replace('-', '_');
					if(date.length() > 10) {
						date = date.substring(0, 10);
					}
					String userName = "Guest";
			
					if(getCustomerInfo() != null) {
						// Name is read before e-mail, so a missing name leaves both at their
						// defaults, while a missing e-mail keeps the name and leaves the receiver
						// null.
						try {
							userName = getCustomerInfo().getString("name");
							receiver = getCustomerInfo().getString("email");
						} catch (Exception e) {
							Log.e("NAME", e.toString(), e);
						}
					}
					
					// No separator is inserted, so the folder constant supplies the path
					// separator; the same name and date give the same path.
					String fileName = String.format("%s%s_%s.html", Define.EMAIL_FOLDER, userName, date);
					
					CoverPageFactory.exportHtmlFile(CompareActivity.this, fileName, mCustomerInfo, date, CompareActivity.getRunningType(CompareActivity.this));
					
					return new String[] { fileName, receiver };
				}
				
				@Override
				protected void onPostExecute(String[] result) {
					Utils.dismissProgressDialog();
					String fileName = result[0];
					String receiver = result[1];
					
					Intent emailIntent = new Intent(Intent.ACTION_SEND);
					// With no usable address the mail app opens with an empty recipient.
					if(!TextUtils.isEmpty(receiver)) {
						emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { receiver });
					}
					emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
					emailIntent.putExtra(Intent.EXTRA_TEXT, "");
					emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(fileName)));
					// message/rfc822 steers the chooser toward e-mail clients.
					emailIntent.setType("message/rfc822");
					
					startActivity(emailIntent);
				}
			}.execute(new Object());
			break;
			
		default :
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back closes layers in order: the sliding menu, the compare layout, the result layout,
		// the open diagnosis menu, and only then finishes the activity.
		if(!backUsedFromSlidingMenu()) {
			View compare = findViewById(R.id.compare_layout);
			View result = findViewById(R.id.result_layout);
			View diagnosisMenus = findViewById(R.id.diagnosis_menus);
			
			if(compare != null && compare.getVisibility() == View.VISIBLE) {
				compare.setVisibility(View.GONE);
				CameraData.getInstance().setResultView(false);
			} else if(result != null && result.getVisibility() == View.VISIBLE) {
				result.setVisibility(View.GONE);
				CameraData.getInstance().setResultView(false);
			} else {
				if(diagnosisMenus != null && diagnosisMenus.getVisibility() == View.VISIBLE) {
					// The menu is hidden only when its toggle icon exists; without the icon, Back
					// finishes the activity.
					ImageView iv = (ImageView) findViewById(R.id.ic_action_diagnosis_menu_toggle);
					if(iv != null) {
						iv.setImageResource(R.drawable.ic_action_arrow_down);
						diagnosisMenus.setVisibility(View.GONE);
						CameraData.getInstance().setResultView(false);
						return;
					}
				}
				finish();
			}
		}
	}

	protected abstract CompareBundle getCurrentBundle();
	
	protected JSONObject getCustomerInfo() {
		return mCustomerInfo;
	}
	
	protected JSONArray getDiagnosisInfo() {
		return mDiagnosisInfo;
	}
	
	protected void finishToClient() {
		// Needs mCustomerInfo to be non-null; the customer JSON is handed back as USER_INFO so the
		// list screen can reopen on it.
		startActivity(new Intent(CompareActivity.this, getMyClass(this, "CustomerListActivity")).putExtra("USER_INFO", mCustomerInfo.toString()));
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		finish();
	}
	
	/**
	 * Skips ids absent from the current layout.
	 */
	private void setText(int id, String text) {
		TextView tv = (TextView) findViewById(id);
		if(tv != null) {
			tv.setText(text);
		}
	}
	
	/**
	 * true selects female; SharedData, the toggle background, the default picture and every bundle
	 * with a created view are updated together.
	 */
	private void setGender(boolean show) {
		if(mIsFemailSelected != show) {
			mIsFemailSelected = show;
			
			SharedData.getInstance().setUserGender(mIsFemailSelected ? "gender_female" : "gender_male");
			
			findViewById(R.id.select_gender).setBackgroundResource(mIsFemailSelected ? R.drawable.toggle_right_on_skin : R.drawable.toggle_left_on_skin);
			((ImageView) findViewById(R.id.user_info_picture)).setImageResource(mIsFemailSelected ? R.drawable.user_info_female : R.drawable.user_info_male);
			
			if(mItems != null) {
				for(CompareBundle bundle : mItems) {
					if(bundle.getView() != null) {
						bundle.refreshGender();
					}
				}
			}
		}
	}
	
	/**
	 * Copies the customer JSON into SharedData and the header views, then locks the inputs. Any
	 * missing key throws to the outer catch, which skips the remaining steps but keeps those
	 * already applied.
	 */
	private void decodeUserInfo() {
		try {
			String gender = getCustomerInfo().getString("gender");
			// Gender "1" means female; any other value selects male.
			setGender("1".equals(gender));
			
			
			int age = 10;
			if(getCustomerInfo() != null) {
				try {
					age = getCustomerInfo().getInt("age");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			SharedData.getInstance().setName(getCustomerInfo().getString("name"));
			SharedData.getInstance().setAgeValue(age);
			SharedData.getInstance().setSkinTypeValue(getCustomerInfo().getInt("skin_type"));
			
			findViewById(R.id.select_gender).setEnabled(false);
			
			setText(R.id.user_info_name, getCustomerInfo().getString("name"));
			
			String ageString = getCustomerInfo().getString("age");
			// The age text picks a string resource by name, e.g. age "30" resolves R.string.Age30
			// through getIdentifier.
			ageString = getString(getResources().getIdentifier("Age" + ageString, "string", getPackageName()));
			setText(R.id.select_age, ageString);
			
			setText(R.id.select_skintype, getString(Define.SkinTypeResource[getCustomerInfo().getInt("skin_type")]));
			
			findViewById(R.id.select_age).setEnabled(false);
			View v = findViewById(R.id.select_skintype);
			if(v != null) {
				v.setEnabled(false);
			}
			
			
			String img = getCustomerInfo().getString("profile_image_path");
			if(!TextUtils.isEmpty(img)) {
				((ImageView) findViewById(R.id.user_info_picture)).setImageBitmap(Utils.decodeFile(img));
			} else {
				// Without a profile image, gender "0" gets the male picture and anything else the
				// female one.
				if("0".equals(gender)) {
					((ImageView) findViewById(R.id.user_info_picture)).setImageResource(R.drawable.user_info_male);
				} else {
					((ImageView) findViewById(R.id.user_info_picture)).setImageResource(R.drawable.user_info_female);
				}
			}
			
			Log.v("GF", "hide setting..");
			findViewById(R.id.ic_settings_small).setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected void setSelectedMainManu(int id) {
		findViewById(id).setSelected(true);
	}
	
	/**
	 * The receiver registered here is unregistered in onDestroy; the progress dialog is shown
	 * before the loading thread starts.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerReceiver(mReceiver, new IntentFilter("ACTION_SHOW_RESULT"));
		
		Utils.showProgressDialog(getActivity(), getString(R.string.Waiting));
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				Log.v("AC", "1");
				try {
					// Waits briefly before the background work starts.
					Thread.sleep(100);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				// Clears earlier results from SharedData before this customer's data is loaded.
				SharedData.getInstance().resetAllResult();
				
				// get user info
				try {
					mCustomerInfo = new JSONObject(getIntent().getStringExtra("USER_INFO"));
					Log.v("REVIEW", "getCustomerInfo() : " + getCustomerInfo());
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// get diagnosis info
				try {
					JSONObject diagnosis = new JSONObject(getIntent().getStringExtra("DIAGNOSIS"));
					// "diagnosis_data" and "diagnosis_date" hold JSON as text, so each is parsed a
					// second time.
					mDiagnosisInfo = new JSONArray(diagnosis.getString("diagnosis_data"));
					mDiagnosisDate = new JSONObject(diagnosis.getString("diagnosis_date"));
					Log.v("REVIEW", "diagnosis : " + diagnosis.toString(4));
					Log.v("REVIEW", "getDiagnosisInfo() : " + getDiagnosisInfo());
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// The temp directory is created if needed and then emptied of its files.
				File f = new File(Define.TEMP_DIR);
				mkdirs(f, true);
				for(File ff : f.listFiles()) {
					ff.delete();
	        	}

				// Registers the cached key listener so hardware keys reach this screen.
				setKeyListener(true);
			
				// get age
				int age = 10;
				if(getCustomerInfo() != null) {
					try {
						age = getCustomerInfo().getInt("age");
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					try {
						SharedData.getInstance().setName(getCustomerInfo().getString("name"));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				SharedData.getInstance().setAgeValue(age);
				
				setListener();
				
				// The view work runs on the UI thread in this order: mark the CRM menu, build the
				// items, fill the user header, run the subclass's initSubViews, then enable the
				// buttons.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						setSelectedMainManu(R.id.main_menu_crm);
						
						// 아이템 정보 만들기
						if(mItems == null) {
							initItemList(getLayoutInflater());
						}
						
						if(getCustomerInfo() != null) {
							decodeUserInfo();
						}
						
						initSubViews();
						
						if(getCustomerInfo() != null) {
						findViewById(R.id.btn_show_result).setEnabled(true);
							
							// The back-to-list button appears only when diagnosis data was loaded;
							// it acts like Back.
							if(getDiagnosisInfo() != null) {
								View v = findViewById(R.id.btn_back_to_diagnosis_list);
								v.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										onBackPressed();
									}
								});
								v.setVisibility(View.VISIBLE);
							}
						}
						
					}
				});
			}
		}).start();
		Log.v("AC", "call onCreate");
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();

		findViewById(R.id.main_menu_diagnosis).setSelected(false);
		findViewById(R.id.main_menu_crm).setSelected(true);
	}
	
	@Override
	public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
		super.onWindowAttributesChanged(params);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onPause() {
		// An open camera preview is closed through the remote down button before pausing.
		if(CameraData.getInstance().isPreviewVisible()) {
			onRemoteClick(R.id.remote_btn_down);
		}
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// Undoes onCreate: unregisters the receiver, pauses every bundle, removes the key listener
		// and clears the result-view flag.
		super.onDestroy();
		unregisterReceiver(mReceiver);
		
		if(mItems != null) {
			for(CompareBundle bundle : mItems) {
				bundle.onPause();
			}
		}
		
		setKeyListener(false);
		CameraData.getInstance().setResultView(false);
	}
	
	/**
	 * The cached instance is used for both adding and removing, so removal matches what was
	 * registered.
	 */
	public void setKeyListener(boolean listen) {
		KeyListener listener = getKeyListener();
		Log.v("CKEY", "listener : " + listener + ", listen : " + listen);
		if(listener != null) {
			if(listen) CameraData.getInstance().setKeyListener(listener);
			else CameraData.getInstance().removeKeyListener(listener);
		}
	}
	
	@Override
	public void onMainMenuClick(View v) {
		// With diagnosis data loaded, the CRM entry does nothing and the diagnosis entry opens
		// DiagnosisActivity and closes this screen; other entries go to the base class.
		if(getDiagnosisInfo() != null) {
			switch(v.getId()) {
			case R.id.main_menu_crm :
				break;
			case R.id.main_menu_diagnosis :
				Class<?> clazz = getMyClass(this, "DiagnosisActivity");
				startActivity(new Intent(this, clazz));
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				finish();
				break;
			default :
				super.onMainMenuClick(v);
				break;
			}
		} else {
			super.onMainMenuClick(v);
		}
	}

	@Override
	protected void
	onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Created once and cached so that setKeyListener(false) removes the same object it added.
	 */
	public KeyListener getKeyListener() {
		if(mKeyListener == null) {
			mKeyListener = new KeyListener() {
				@Override
				public boolean onKey(KEY_ID keyId, KEY_STATE KeyState) {
					Log.v("CKEY", "onKey diagnosis activity\n" +
							"CameraData.getInstance().isDialog() : " + CameraData.getInstance().isDialog() + "\n" +
							"(CameraData.getInstance().isResultView() && keyId == KEY_ID.KEY_ID_MENU_MODE) : " + (CameraData.getInstance().isResultView() && keyId == KEY_ID.KEY_ID_MENU_MODE) + "\n" +
							"CameraData.getInstance().isKeyEnable() : " + CameraData.getInstance().isKeyEnable());
					// Decision order: an open dialog takes the key with a click; then
					// hideDiagnosisMenu; then the mode key opens results; disabled keys are not
					// consumed; then up/down go to the subclass; any other key is not consumed.
					boolean processed = true;
					
					if(CameraData.getInstance().isDialog()) {
						SoundManager.playClick();
					} else {
						final boolean hasDiagnosisData = SharedData.getInstance().hasDiagnosisData();
						Log.v("CKEY", "hasDiagnosisData : " + hasDiagnosisData);
						
						if(hideDiagnosisMenu()) {
							Log.v("CKEY", "1");
							SoundManager.playClick();
						} else if(keyId == KEY_ID.KEY_ID_MENU_MODE) {
							Log.v("CKEY", "2");
							if(hasDiagnosisData) {
								showDiagnosisResult();
							}
							SoundManager.playClick();
						} else if(!CameraData.getInstance().isKeyEnable()) {
							processed = false;
						} else if(keyId == KEY_ID.KEY_ID_MENU_UP) {
							onKeyUp();
							SoundManager.playClick();
						} else if(keyId == KEY_ID.KEY_ID_MENU_DOWN) {
							onKeyDown();
							SoundManager.playClick();
						} else {
							processed = false;
						}
					}
					return processed;
				}
			};
		}
		return mKeyListener;
	}
	
	protected abstract void onKeyUp(); 
	
	protected abstract void onKeyDown();
	
	/**
	 * While the compare layout is visible, ACTION_SHOW_COMPARE is sent without a position;
	 * otherwise ACTION_SHOW_RESULT carries the position to mReceiver.
	 */
	protected void showDiagnosisResult(int num) {
		final View compareView = findViewById(R.id.compare_layout);
        View resultView = findViewById(R.id.result_layout);
        
        if(compareView != null && compareView.getVisibility() == View.VISIBLE) {
        	Intent i = new Intent("ACTION_SHOW_COMPARE");
        	sendBroadcast(i);
        } else {
        	Intent i = new Intent("ACTION_SHOW_RESULT");
        	i.putExtra("POSITION", num);
        	sendBroadcast(i);
        }
	}
	
	/**
	 * -1 opens the result screen without changing the selection.
	 */
	protected void showDiagnosisResult() {
		showDiagnosisResult(-1);
	}

	protected abstract void initSubViews(); 
	
	/**
	 * Builds bundles only from the first element of the diagnosis array, pairing LEFT[i] with
	 * RIGHT[i]. If RIGHT is shorter or a date is missing, the loop throws and only the bundles
	 * already built are kept; with no diagnosis data the list is empty.
	 */
	protected void initItemList(LayoutInflater inflater) {
		ArrayList<CompareBundle> items = new ArrayList<CompareBundle>();
		
		try {
			Log.v("EX", "getDiagnosisInfo().length() : " + getDiagnosisInfo().length());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
			try {
				JSONObject obj = getDiagnosisInfo().getJSONObject(0);
				JSONArray left = obj.getJSONArray("LEFT");
				JSONArray right = obj.getJSONArray("RIGHT");
				
				Log.v("EX", "left : " + left.toString(4));
				for(int i = 0; i < left.length(); i++) {
					CompareBundle bundle = new CompareBundle(getActivity(), 
							getCustomerInfo(), left.getJSONObject(i), 
							right.getJSONObject(i), 
							mDiagnosisDate.getString("LEFT"), 
							mDiagnosisDate.getString("RIGHT"));
					items.add(bundle);
				}
			} catch (Exception e) {
				Log.e("COMPARE", e.toString(), e);
			}
        
        // Set even when empty, so the later loops run zero times instead of failing.
        mItems = items.toArray(new CompareBundle[0]);
        
        LinearLayout list = (LinearLayout) findViewById(R.id.diagnosis_item_list);

        // 아이템 리스트 만들기
        for(int loop = 0; loop < mItems.length; loop++) {
        	CompareBundle bundle = mItems[loop];
        	
        	// With stored diagnosis data, history mode is on, the complete icon is hidden and each
        	// bundle is finished at once through onAnimationEnd.
        	if(getDiagnosisInfo() != null) {
        		Log.v("HD", "set historymode true");
        		CameraData.getInstance().setHistoryMode(true);
        		View v = bundle.getDiagnosisLabel();
        		TextView tv = (TextView) v.findViewById(R.id.name);
	    		
	    		v.findViewById(R.id.ic_complete).setVisibility(View.GONE);

	    		Log.v("PR", "call onAnimationEnd, 1");
	    		try {
	    			bundle.onAnimationEnd();
	    		} catch (Exception e) {
					e.printStackTrace();
				}
        	} else {
        		Log.v("HD", "set historymode false");
        		CameraData.getInstance().setHistoryMode(false);
        	}

        	LinearLayout item = bundle.getDiagnosisLabel();
        	// The newer diagnosis is the one the result screen and the e-mail report show.
        	bundle.shareResult(getNewerDate());
        	
        	// The index matches the bundle's place in mItems and in the label list.
        	bundle.setIndex(loop);
        	
	        list.addView(item);
        	
        	item.setOnClickListener(getDiagnosisItemClickListener());
        }
	    
	    // Selects the first item without animation.
	    if(mItems.length > 0) {
	    	setSelection(mItems[0].getDiagnosisLabel(), true, false);
	    }
	}
	
	protected abstract View.OnClickListener getDiagnosisItemClickListener();
	protected abstract boolean setSelection(View v, boolean on, Boolean withAnimation);
	protected abstract void setSelectionDirect(int position);
	protected abstract int clearSelection();
	
	@Override
	public void setListener() {
    	// Every callback returns false, so no camera event is consumed here.
    	CameraListener listener = new CameraListener() {
			@Override
			public boolean onMessageReceived(String message) {
				Log.v("BT", "receive diagnosis");
				return false;
			}
			
			@Override
			public boolean onShot(byte[] data) {
				return false;
			}
			
			@Override
			public boolean onPreview(byte[] data) {
				return false;
			}
			
			@Override
			public boolean onConnection(CONNECTION_STATE connectionState) {
				return false;
			}
			
			@Override
			public boolean onPreviewReady() {
				return false;
			}

			@Override
			public boolean onPreviewFailed() {
				return false;
			}
		};
		
		CameraData.getInstance().setCameraListener(listener);
    }

	/**
	 * Pages the compare images: each page is inflated with the title and image at its position,
	 * and is removed again on destroy.
	 */
	protected class MyAdapter extends MyPagerAdapter {
		@Override
		public int getCount() {
			return mCompareResources.length;
		}
		
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so matching is by that view.
			return view.equals(object);
		}
		
		@Override
		public Object instantiateItem(View container, int position) {
			View v = getLayoutInflater().inflate(R.layout.compare_item, null);
			((TextView) v.findViewById(R.id.compare_title)).setText(mCompareNames[position]);
			((ImageView) v.findViewById(R.id.compare_image)).setImageResource(mCompareResources[position]);
			((ViewPager) container).addView(v, position);
			return v;
		}
	}
}
