/*
 * Shows one customer's detail screen in one of two modes: a diagnosis history list, or an image
 * gallery with a large preview and an editable description. init(customerInfo, groupNames)
 * restores the saved sort order, wires the sort and tab views, fills the profile fields, and then
 * calls refreshAdapter. refreshAdapter picks loadCrmDetails or loadImageManagement from
 * mIsUseImageManagement. Subclasses supply the row layout, the diagnosis records and how each
 * record is drawn. Checked rows in either mode drive the delete and compare buttons. Image paths
 * resolve under getCustomerDirPath, and the current image index, filter mode, sort option and
 * graph height are shared across these paths.
 */
package com.talvatia.solutionist.artistry.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.v4.view.MyPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvatia.solutionist.artistry.R;
import com.talvatia.solutionist.artistry.activity.ConnectActivity;
import com.talvatia.solutionist.artistry.activity.CustomerListActivity;
import com.talvatia.solutionist.artistry.activity.WakeLockActivity;
import com.talvatia.solutionist.artistry.base.HydrateUtil;
import com.talvatia.solutionist.artistry.base.KEY_ID;
import com.talvatia.solutionist.artistry.base.KEY_STATE;
import com.talvatia.solutionist.artistry.db.DBHelper;
import com.talvatia.solutionist.artistry.utils.AramDialog;
import com.talvatia.solutionist.artistry.utils.JSONAdapter;
import com.talvatia.solutionist.artistry.utils.JpegUtil;
import com.talvatia.solutionist.artistry.utils.LitePreference;
import com.talvatia.solutionist.artistry.utils.SoundManager;
import com.talvatia.solutionist.artistry.utils.Utils;
import com.talvatia.solutionist.artistry.widget.HListView;
import com.talvatia.solutionist.artistry.widget.HListView.OnScrollStateChangedListener;
import com.talvatia.solutionist.artistry.widget.HListView.OnScrollStateChangedListener.ScrollState;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.sanselan.formats.jpeg.JpegImageMetadata;
import org.apache.sanselan.formats.tiff.TiffField;
import org.apache.sanselan.formats.tiff.constants.TiffConstants;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnClickListener so setCustomerInfo can register this view itself on the edit,
 * start-diagnosis, back, select-all and delete views. onClick then dispatches those clicks by view
 * id.
 */
public abstract class CustomerLayout extends RelativeLayout implements OnClickListener {

	/**
	 * Evaluated once, when the view is constructed. It decides which image-management buttons
	 * loadCrmDetails hides, how many checked images enable comparing, and whether
	 * showCompareLayout uses the pager or the four-slot layout.
	 */
	private boolean isPhoneMode = ConnectActivity.isPhone(getContext());
	/**
	 * Adapter of the diagnosis list, set by loadCrmDetails. The row checkbox handler, the
	 * select-all branch of onClick and the delete confirmation all walk it to read or write each
	 * record's CHECKED flag.
	 */
	private JSONAdapter<JSONObject> mAdapter = null;
	private HashMap<String, String> mGroupNames = null;
	/**
	 * Customer record passed to init. The code reads user_id, registered_date, gender, name, age,
	 * email, group_id, memo, profile_image_path and skin_type from it.
	 */
	private JSONObject mCustomerInfo = null;
	/**
	 * False shows the diagnosis list and true shows the image gallery. refreshAdapter and
	 * toggleActionMenu branch on it, and the delete button's handler uses it to choose its action.
	 */
	private boolean mIsUseImageManagement = false;
	/**
	 * Internal mode name produced by getModeNameFromString, or null for "All". It is passed to
	 * DBHelper.getImageList as the filter, and updateButton enables capture and import only while
	 * it is non-null.
	 */
	private String mFilterModeName = null;
	/**
	 * Position in the gallery list whose picture fills the main view. refreshAdapter resets it to
	 * 0, an item click moves it, and saveDescription writes the description into that item's file.
	 */
	private int mCurrentShowImageIndex = 0;
	/**
	 * 0 sorts diagnoses newest first and 1 oldest first. MyComparator reads it at sort time, and
	 * it is persisted under CUSTOMER_CRM_SORT.
	 */
	private int mSortOption = 0;
	/**
	 * Usable graph height for diagnosis rows, measured from the first inflated row. While it is 0
	 * or below it is measured again on the next inflation; once positive, every row shares it.
	 */
	private float mGraphHeight = 0;
	
	/**
	 * Last scroll state reported by the gallery strip's listener in loadImageManagement.
	 */
	private OnScrollStateChangedListener.ScrollState mScrollState = ScrollState.SCROLL_STATE_IDLE;


	/**
	 * All three constructors call the no-argument init, which is empty. The screen is populated
	 * only when init(JSONObject, HashMap) is called after inflation.
	 */
	public CustomerLayout(Context context) {
		super(context);
		init();
	}

	public CustomerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CustomerLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Layout resource inflated for each diagnosis row in loadCrmDetails. The layout must contain
	 * diagnosis_item_cover, diagnosis_check and diagnosis_date, which getView looks up.
	 */
	protected abstract int getItemLayoutId();

	/**
	 * Diagnosis records for the current customer. Each object is read for diagnosis_date,
	 * diagnosis_data (a JSON array stored as a string), diagnosis_id and an integer user_id.
	 */
	protected abstract JSONArray getDatabaseList();

	/**
	 * Fills one recycled row from its parsed diagnosis_data array. graphHeight is mGraphHeight,
	 * the row cover's height less a 30-pixel margin.
	 */
	protected abstract void decodeItem(View convertView, JSONArray diagList,
			float graphHeight);

	protected JSONObject getCustomerInfo() {
		return mCustomerInfo;
	}

	protected HashMap<String, String> getGroupNames() {
		return mGroupNames;
	}

	/**
	 * 탄성도/주름도를 알아냅니다.
	 */
	public static double getElasticityValue(double riFat, int nAge) {
		// HydrateUtil.getElasticy returns an int, so the widened double result never has a
		// fractional part.
		int nFinalValue = HydrateUtil.getElasticy(riFat, nAge);
		return nFinalValue;
	}

	/**
	 * Returns false here; subclasses may override it to report that customer info is hidden.
	 */
	public boolean hasHideCustomerInfo() {
		return false;
	}
	
	private void init() {
	}

	@Override
	public void setVisibility(int visibility) {
		// Hiding with GONE resets the sort to descending and its label in memory only. The saved
		// preference is untouched, so the next init restores the user's saved choice.
		switch (visibility) {
		case GONE:
			mSortOption = 0;
			TextView tv = (TextView) findViewById(R.id.sortdate);
			if (tv != null)
				tv.setText(R.string.SortDateDESC);
			break;
		}
		super.setVisibility(visibility);
	}

	protected void setText(View parent, int resId, String text) {
		ConnectActivity.setText(parent, resId, text);
	}
	
	/**
	 * Builds Define.USER_IMAGE_DIR + user_id + "/" and returns its absolute path, which File
	 * returns without the trailing slash. For user_id 7 the result is USER_IMAGE_DIR followed by
	 * 7. The registered_date lookup must succeed too: if either key is missing, the exception is
	 * printed and null is returned.
	 */
	public String getCustomerDirPath() {
		String path = null;
		try {
			CharSequence registerDate = getCustomerInfo().getString("registered_date");
			registerDate = registerDate.toString().replaceAll("-", "");
			registerDate = registerDate.toString().replaceAll(":", "");
			registerDate = registerDate.toString().replace(' ', '_');
			File userRootFile = new File(Define.USER_IMAGE_DIR
					+ getCustomerInfo().getInt("user_id") + "/");
			path = userRootFile.getAbsolutePath();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return path;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Skips drawing inside the layout editor's preview, where isInEditMode is true.
		if (!isInEditMode()) {
			super.onDraw(canvas);
		}
	}

	/**
	 * Flips mSortOption between 0 and 1, updates the sortdate label to match and saves the new
	 * value. The sort label's click handler then calls doSortList to rebuild the list in the new
	 * order.
	 */
	protected void reverseSortOption() {
		TextView tv = (TextView) findViewById(R.id.sortdate);
		if (mSortOption == 0) {
			mSortOption = 1;
			if (tv != null)
				tv.setText(R.string.SortDateASC);
		} else {
			mSortOption = 0;
			if (tv != null)
				tv.setText(R.string.SortDateDESC);
		}
		LitePreference.setInt(getContext(), "CUSTOMER_CRM_SORT",
				mSortOption);
	}

	/**
	 * Sorting happens when the list is rebuilt: loadCrmDetails sorts with MyComparator, which
	 * reads mSortOption at that moment.
	 */
	protected void doSortList() {
		refreshAdapter();
	}

	/**
	 * The layout must contain txt_description, since the view is used without a null check.
	 * clearFocus runs while loadImageManagement's focus listener is still attached, so an edited
	 * description is saved to the image at the old index. The listener is removed before the index
	 * drops to 0, so no later focus loss can write to the wrong file. loadImageManagement attaches
	 * it again.
	 */
	public void refreshAdapter() {
		Log.e("TAG", "refreshAdapter mCurrentShowImageIndex:"
				+ mCurrentShowImageIndex);
		//remove keyboard when image is switched
		TextView txt_description = (TextView) findViewById(R.id.txt_description);
		txt_description.clearFocus();
		txt_description.setOnFocusChangeListener(null);
		
		mCurrentShowImageIndex = 0;
		if (mIsUseImageManagement)
			loadImageManagement();
		else
			loadCrmDetails();
	}
	
	

	/**
	 * Reads the EXIF ImageDescription tag through JpegUtil. It returns "" when the file has no
	 * metadata or no such tag. Otherwise it drops the first and last characters of the value
	 * description, so a value description of 'abc' with its quotes gives abc. A value description
	 * of one character or none gives null.
	 */
	private String getJpegDescription(File jpegImageFile) {
		String description = "";
		final JpegUtil util = new JpegUtil(jpegImageFile);
		JpegImageMetadata metaData = util.getJpegImageMetadata();
		if (metaData != null) {
			TiffField field = metaData
					.findEXIFValue(TiffConstants.EXIF_TAG_IMAGE_DESCRIPTION);
			if (field != null) {
				Log.e("TAG", "field:" + field.getValueDescription());
				description = null;
				if (field.getValueDescription().length() > 1) {
					description = field.getValueDescription().substring(1,
							field.getValueDescription().length() - 1);
				}
			}

		}
		return description;
	}

	/**
	 * Hands the text to JpegUtil.edit for this file, so the description lives in the JPEG itself
	 * and getJpegDescription reads it back on the next load.
	 */
	private void writeJpegDescription(File imgFile, String description) {
		final JpegUtil jutil = new JpegUtil(imgFile);
		jutil.edit(description);

	}

	public void init(JSONObject customerInfo, HashMap<String, String> groupNames) {
		// Falls back to 0, descending, when no sort option has been saved yet.
		mSortOption = LitePreference.getInt(getContext(),
				"CUSTOMER_CRM_SORT", 0);
		TextView tv = (TextView) findViewById(R.id.sortdate);
		if (mSortOption == 0) {
			if (tv != null)
				tv.setText(R.string.SortDateDESC);
		} else {
			if (tv != null)
				tv.setText(R.string.SortDateASC);
		}
		TextView sortDate = (TextView) findViewById(R.id.sortdate);
		sortDate.setTextColor(Color.WHITE);
		// Tapping the sort label reverses and saves the order, then reloads through doSortList.
		sortDate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				reverseSortOption();
				doSortList();
			}
		});

		Log.v("CUS", "init");
		// Group names must be stored before setCustomerInfo runs, because it resolves group_id
		// through mGroupNames.
		setGroupNames(groupNames);
		setCustomerInfo(customerInfo);
		// Selects the diagnosis tab. setUseImageManagement marks the tab views and reloads through
		// refreshAdapter.
		setUseImageManagement(false);

		// Both tab views are final so the click handlers can recolor each other. On phones the
		// chosen tab gets bg_select_bar_skin and the other turns white. On tablets only the
		// selected state set by setUseImageManagement changes.
		final ImageView imgCrmView = (ImageView) findViewById(R.id.img_crm_detail);
		final ImageView imgManagementView = (ImageView) findViewById(R.id.img_crm_img_management);
		if (imgCrmView != null) {
			imgCrmView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setUseImageManagement(false);

					if (ConnectActivity.isPhone(getContext())) {

							imgManagementView.setBackgroundColor(Color.WHITE);
							imgCrmView
									.setBackgroundResource(R.drawable.bg_select_bar_skin);
					}
				}
			});
		}
		if (imgManagementView != null) {
			imgManagementView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setUseImageManagement(true);

					if (ConnectActivity.isPhone(getContext())) {

							imgCrmView.setBackgroundColor(Color.WHITE);
							imgManagementView
									.setBackgroundResource(R.drawable.bg_select_bar_skin);
					}

				}
			});
		}

		refreshAdapter();
	}

	private void loadCrmDetails() {
		// The diagnosis view has no mode filter. Clearing it also means updateButton disables
		// capture and import the next time the gallery opens, until refreshFilter sets a mode
		// again.
		setFilterModeName(null);

		findViewById(R.id.layout_crm_detail).setVisibility(View.VISIBLE);
		// 폰이 아닌경우만 히든
		if (!isPhoneMode) {
			findViewById(R.id.btn_viewer_led).setVisibility(View.GONE);
			findViewById(R.id.btn_take_picture).setVisibility(View.GONE);
			findViewById(R.id.btn_import).setVisibility(View.GONE);
			findViewById(R.id.btn_compare).setVisibility(View.GONE);
		}

		View compareView = findViewById(R.id.btn_customer_compare_diagnosis);
		// Comparing diagnoses stays disabled until exactly two rows are checked in the row
		// checkbox handler below.
		compareView.setEnabled(false);
		findViewById(R.id.layout_img_management).setVisibility(View.GONE);

		// for Diagnosis
		ListView lv = (ListView) findViewById(R.id.diagnosis_list);

		// JSONArray cannot sort in place, so the records are copied into an array, sorted with
		// MyComparator and re-added in order. data is replaced before the re-adding loop, so a
		// record without an integer user_id ends the loop and only the records sorted ahead of it
		// are shown.
		JSONArray data = getDatabaseList();
		Log.v("CK", "this : " + this + ", data : " + data);
		try {

			JSONObject[] list = new JSONObject[data.length()];
			for (int loop = 0; loop < data.length(); ++loop) {
				list[loop] = data.getJSONObject(loop);
			}
			Arrays.sort(list, new MyComparator());
			data = new JSONArray();
			int latestId = -1;
			for (JSONObject obj : list) {
				latestId = Math.max(latestId, obj.getInt("user_id")); // set
																		// latest
																		// user
																		// id
				data.put(obj);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		setAdapter(new JSONAdapter<JSONObject>(getContext(), data, lv, null,
				findViewById(R.id.diagnosis_empty)) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				Log.v("DATA", "position : " + position);
				if (convertView == null) {
					convertView = LayoutInflater.from(getContext()).inflate(
							getItemLayoutId(), null);

					View mainImg = convertView
							.findViewById(R.id.diagnosis_item_cover);
					// Computed from the first row's cover layout height less a fixed 30-pixel cut.
					// For example, a 230-pixel cover gives a 200-pixel graph. Once positive it is
					// reused for every later row.
					if (mGraphHeight <= 0) {
						ViewGroup.LayoutParams params = mainImg.getLayoutParams();
						int cut = 30;
						mGraphHeight = params.height - cut;
					}
				}

				final JSONObject item = getItem(position);
				// Tapping a row hands the customer and that record, both as JSON strings, to the
				// activity as if its diagnosis menu entry were chosen. The context must be a
				// CustomerListActivity.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final JSONObject item = getItem(position);
						Intent intent = new Intent()
								.putExtra("USER_INFO",
										getCustomerInfo().toString())
								.putExtra("DIAGNOSIS", item.toString());
						final CustomerListActivity activity = (CustomerListActivity) getContext();
						activity.onMainMenuClick(activity
								.findViewById(R.id.main_menu_diagnosis), intent);
					}
				});

				// Toggles the record's CHECKED flag, treating a missing flag as false. It then
				// rescans every record: delete is enabled if any record is checked, and select-all
				// is marked only when every record has CHECKED set to true.
				convertView.findViewById(R.id.diagnosis_check)
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								final JSONObject item = getItem(position);
								boolean check = false;
								if (item.has("CHECKED")) {
									try {
										check = item.getBoolean("CHECKED");
									} catch (Exception ex) {
										ex.printStackTrace();
									}
								}
								check = !check;
								try {
									item.put("CHECKED", check);
								} catch (Exception ex) {
									ex.printStackTrace();
								}

								v.setSelected(check);
								boolean isAllCheck = true;

								final ArrayList<JSONObject> checkedArr = new ArrayList<JSONObject>();
								for (int loop = 0; loop < getAdapter()
										.getCount(); ++loop) {
									JSONObject obj = getAdapter().getItem(loop);
									if (obj.has("CHECKED")) {
										try {
											boolean b = obj
													.getBoolean("CHECKED");
											if (b) {
												updateDeleteButton(true);
												checkedArr.add(obj);
											} else {
												isAllCheck = false;
											}
										} catch (Exception ex) {
											ex.printStackTrace();
										}

									} else {
										isAllCheck = false;
									}
								}
								updateDeleteButton(checkedArr.size() > 0);
								findViewById(R.id.diagnosis_all_check)
										.setSelected(isAllCheck);
								
								// 선택된 배열이 2개가 아닌경우에는 일단 숨김.
								final View compareView = findViewById(R.id.btn_customer_compare_diagnosis);
								compareView.setEnabled(false);
								compareView.setOnClickListener(null);
								// With exactly two records checked, entries with the same Name in
								// both diagnosis_data arrays are paired in the left array's order.
								// Names found on one side only are dropped. Sebum_U and Sebum_T
								// are merged into a single Sebum entry once both have been seen.
								// For example, left [Pore, Sebum_U, Sebum_T] and right [Sebum_T,
								// Pore, Sebum_U] give [Pore, Sebum] on each side.
								if(checkedArr.size() == 2)
								{
									final JSONObject left = checkedArr.get(0);
									final JSONObject right = checkedArr.get(1);
									try
									{
										JSONArray leftArr = new JSONArray(left.getString("diagnosis_data"));
										JSONArray rightArr = new JSONArray(right.getString("diagnosis_data"));
										final JSONArray equalLeftArr = new JSONArray();
										final JSONArray equalRightArr = new JSONArray();
										// Slot 0 holds the Sebum_U entries and slot 1 the Sebum_T
										// entries, left and right in parallel. Whichever arrives
										// second completes the pair, and all four slots are
										// cleared after the merged entries are added.
										JSONObject leftTuple[] = new JSONObject[2];
										JSONObject rightTuple[] = new JSONObject[2];
										for(int loop=0; loop<leftArr.length(); ++loop)
										{
											final JSONObject leftItem = leftArr.getJSONObject(loop);
											for(int i=0; i<rightArr.length(); ++i)
											{
												final JSONObject sub = rightArr.getJSONObject(i);
												Log.v("DATA", "key : " + leftItem.getString("Name"));
												if(leftItem.getString("Name").equals(sub.getString("Name")))
												{
													if(leftItem.getString("Name").equals("Sebum_U"))
													{
														leftTuple[0] = leftItem;
														rightTuple[0] = sub;
														if(leftTuple[1] != null)
														{
															final JSONObject lsub = new JSONObject();
															lsub.put("Sebum_U", leftTuple[0]);
															lsub.put("Sebum_T", leftTuple[1]);
															lsub.put("Name", "Sebum");
															equalLeftArr.put(lsub);
															final JSONObject rsub = new JSONObject();
															rsub.put("Sebum_U", rightTuple[0]);
															rsub.put("Sebum_T", rightTuple[1]);
															rsub.put("Name", "Sebum");
															equalRightArr.put(rsub);
															leftTuple[0] = null;
															leftTuple[1] = null;
															rightTuple[0] = null;
															rightTuple[1] = null;
														}
													}
													else if(leftItem.getString("Name").equals("Sebum_T"))
													{
														leftTuple[1] = leftItem;
														rightTuple[1] = sub;
														if(leftTuple[0] != null)
														{
															final JSONObject lsub = new JSONObject();
															lsub.put("Sebum_U", leftTuple[0]);
															lsub.put("Sebum_T", leftTuple[1]);
															lsub.put("Name", "Sebum");
															equalLeftArr.put(lsub);
															final JSONObject rsub = new JSONObject();
															rsub.put("Sebum_U", rightTuple[0]);
															rsub.put("Sebum_T", rightTuple[1]);
															rsub.put("Name", "Sebum");
															equalRightArr.put(rsub);
															leftTuple[0] = null;
															leftTuple[1] = null;
															rightTuple[0] = null;
															rightTuple[1] = null;
														}
													}
													else
													{
														equalLeftArr.put(leftItem);
														equalRightArr.put(sub);
													}
												}
											}
										}
										Log.v("DATA", "find equal, equalList : " + equalLeftArr.toString(4));
										// 동일부분 배열을 찾았으니 한번더 결과 전달용 데이터를 만든다.
										if(equalLeftArr.length() > 0)
										{
											final JSONObject param = new JSONObject();
											final JSONArray diagnosisDatas = new JSONArray();
											JSONObject diagnosis = new JSONObject();
											diagnosis.put("LEFT", equalLeftArr);
											diagnosis.put("RIGHT", equalRightArr);
											diagnosisDatas.put(diagnosis);
											param.put("diagnosis_data", diagnosisDatas);
											JSONObject diagnosisDates = new JSONObject();
											diagnosisDates.put("LEFT", left.getString("diagnosis_date"));
											diagnosisDates.put("RIGHT", right.getString("diagnosis_date"));
											param.put("diagnosis_date", diagnosisDates);
											// 버튼 보여주기 및 클릭 핸들러 등록.
											compareView.setEnabled(true);
											compareView.setOnClickListener(new OnClickListener() {
												@Override
												public void onClick(View v) {
													final Intent intent = new Intent(getContext(), ConnectActivity.getMyClass(getContext(), "CompareActivity"))
															.putExtra("USER_INFO", getCustomerInfo().toString())
															.putExtra("DIAGNOSIS", param.toString());
													getContext().startActivity(intent);
												}
											});
										}
									}
									catch(Exception ex)
									{
										Log.e("DATA", ex.toString(), ex);
									}
								}
							}
						});
				try {
					// Only the text before the first space is shown, that is, the date part of a
					// date-and-time string.
					String dText = item.getString("diagnosis_date");
					setText(convertView, R.id.diagnosis_date,
							dText.split(" ")[0]);
					// Rows are recycled, so the checkbox state is set from the record on every
					// bind rather than left over from an earlier row.
					if (item.has("CHECKED")) {
						convertView.findViewById(R.id.diagnosis_check)
								.setSelected(item.getBoolean("CHECKED"));
					} else {
						convertView.findViewById(R.id.diagnosis_check)
								.setSelected(false);
					}
					// diagnosis_data is stored as a string and parsed again on every bind before
					// being passed to decodeItem.
					JSONArray diagList = new JSONArray(
							item.getString("diagnosis_data"));
					decodeItem(convertView, diagList, mGraphHeight);
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				return convertView;
			}
		});

	}

	/**
	 * Writes the description box's current text into the JPEG of the gallery item at
	 * mCurrentShowImageIndex. It runs when the box loses focus, so the index must still point at
	 * the image whose text is being edited.
	 */
	private void saveDescription() {
		TextView txt_description = (TextView) findViewById(R.id.txt_description);
		HListView _imgListView = (HListView) findViewById(R.id.img_list);
		ImageListAdapter adapter = (ImageListAdapter) _imgListView.getAdapter();

		// Nothing is saved before the gallery has loaded or when it holds no images.
		if (adapter == null || adapter.getCount() == 0) {
			return;
		}

		Log.e("TAG", "saveDescription mCurrentShowImageIndex:"
				+ mCurrentShowImageIndex);
		JSONObject jsonObj = (JSONObject) adapter
				.getItem(mCurrentShowImageIndex);
		try {
			String imgPath = jsonObj.getString("ImagePath");
			if (imgPath != null) {
				File f = new File(getCustomerDirPath() + "/" + imgPath);
				writeJpegDescription(f, txt_description.getText().toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Built as "HairLoss (Front)" from localized parts. The same string fills the filter dialog
	 * and is matched back in getModeNameFromString, so both must be built the same way.
	 */
	protected String getHairLossFrontString() {
		Context context = getContext();
		return context.getString(R.string.HairLoss) + " ("
				+ context.getString(R.string.Front) + ")";
	}

	protected String getHairLossTemporalString() {
		Context context = getContext();
		return context.getString(R.string.HairLoss) + " ("
				+ context.getString(R.string.Temporal) + ")";
	}

	/**
	 * Turns a localized filter label back into an internal mode name, the reverse of
	 * getFilterDisplayString. The Hemoglobin label maps to Sensitivity and CuticleStatus to
	 * Cuticle. "All" or any unmatched text gives null, which means no filter.
	 */
	private String getModeNameFromString(String text) {
		String modeName = null;
		if (getContext().getString(R.string.Pore).equals(text)) {
			modeName = "Pore";
		} else if (getContext().getString(R.string.Melanin).equals(text)) {
			modeName = "Melanin";
		} else if (getContext().getString(R.string.Trouble).equals(text)) {
			modeName = "Trouble";
		} else if (getContext().getString(R.string.Wrinkle).equals(text)) {
			modeName = "Wrinkle";
		} else if (getContext().getString(R.string.Hemoglobin).equals(text)) {
			modeName = "Sensitivity";
		} else if (getHairLossFrontString().equals(text)) {
			modeName = "HairLossFront";
		} else if (getHairLossTemporalString().equals(text)) {
			modeName = "HairLossTemporal";
		} else if (getContext().getString(R.string.ScalpStatus).equals(text)) {
			modeName = "ScalpStatus";
		} else if (getContext().getString(R.string.HairDensity).equals(text)) {
			modeName = "HairDensity";
		} else if (getContext().getString(R.string.KeratinOfScalp).equals(text)) {
			modeName = "KeratinOfScalp";
		} else if (getContext().getString(R.string.ExposureOfScalp).equals(
				text)) {
			modeName = "ExposureOfScalp";
		} else if (getContext().getString(R.string.HairThickness).equals(text)) {
			modeName = "HairThickness";
		} else if (getContext().getString(R.string.HairPoreStatus).equals(text)) {
			modeName = "HairPoreStatus";
		} else if (getContext().getString(R.string.CuticleStatus).equals(text)) {
			modeName = "Cuticle";
		}

		return modeName;
	}
	
	

	private void loadImageManagement() {
		// Swaps the visible mode panel, hides the date until an image is picked, and clears the
		// description box left over from the previous image.
		findViewById(R.id.layout_crm_detail).setVisibility(View.GONE);
		findViewById(R.id.layout_img_management).setVisibility(View.VISIBLE);

		// initial date time field
		TextView txt_date = (TextView) findViewById(R.id.txt_date);
		if (txt_date != null) {
			txt_date.setVisibility(View.GONE);
		}
		
		TextView txt_description = (TextView) findViewById(R.id.txt_description);
		if(txt_description != null)
		{
			txt_description.setText("");
		}
		TextView description = (TextView) findViewById(R.id.txt_description);
		// The listener saves the edited description into the current image's JPEG when the box
		// loses focus. refreshAdapter detaches it before changing the index.
		description.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Log.e("TAG", "onFocusChange hasFocus:" + hasFocus);
				Log.e("TAG", "onFocusChange mCurrentShowImageIndex:"
						+ mCurrentShowImageIndex);
				if (!hasFocus) {
					saveDescription();
				}
			}
		});
		// The box stays disabled until loadMainImage shows an image that has an ImagePath.
		description.setEnabled(false);
		final TextView imgFilterView = (TextView) findViewById(R.id.btn_viewer_led);

		final View importView = findViewById(R.id.btn_import);
		final View takePictureView = findViewById(R.id.btn_take_picture);
		// Tablets show again the buttons that loadCrmDetails hid; phones never hide them.
		if (!isPhoneMode) {
			imgFilterView.setVisibility(View.VISIBLE);
			takePictureView.setVisibility(View.VISIBLE);
			importView.setVisibility(View.VISIBLE);

			findViewById(R.id.btn_compare).setVisibility(View.VISIBLE);

		}
		if (getFilterModeName() == null) {
			imgFilterView.setText(getResources().getString(R.string.All));
		} else {
			imgFilterView.setText(getFilterDisplayString());
		}
		// Running types 0, 1 and 2 each offer their own list of mode labels, always headed by
		// "All". Choosing an entry only changes the button's label. refreshFilter later reads the
		// label back through getModeNameFromString and reloads.
		imgFilterView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String[] items = null;
				int type = ConnectActivity.getRunningType(getContext());
				if (type == 0) {
					items = new String[] {
							getResources().getString(R.string.All),
							getResources().getString(R.string.Pore),
							getResources().getString(R.string.Melanin),
							getResources().getString(R.string.Trouble),
							getResources().getString(R.string.Wrinkle),
							getResources().getString(R.string.Hemoglobin) };
				} else if (type == 1) {
					items = new String[] {
							getResources().getString(R.string.All),
							getHairLossFrontString(),
							getHairLossTemporalString(),
							getResources().getString(R.string.ScalpStatus),
							getResources().getString(R.string.HairDensity),
							getResources().getString(R.string.KeratinOfScalp),
							getResources().getString(R.string.ExposureOfScalp),
							getResources().getString(R.string.HairThickness),
							getResources().getString(R.string.HairPoreStatus) };
				} else if (type == 2) {
					items = new String[] {
							getResources().getString(R.string.All),
							getHairLossFrontString(),
							getHairLossTemporalString(),
							getResources().getString(R.string.HairPoreStatus),
							getResources().getString(R.string.HairThickness),
							getResources().getString(R.string.CuticleStatus), };
				}

				AramDialog.getInstance().showDialog(
						new AlertDialog.Builder(getContext()).setItems(items,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										String selectName = (String) ((AlertDialog) dialog)
												.getListView().getAdapter().getItem(which);
										final TextView imgFilterView = (TextView) findViewById(R.id.btn_viewer_led);
										imgFilterView.setText(selectName);
									}
								}).create());
			}
		});
		if (importView != null) {
			// Opens the system image picker with request code 100 through the hosting Activity.
			// The result therefore goes to that Activity's onActivityResult, not to this view.
			importView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					
					intent.resolveActivity(getContext().getPackageManager());

					((Activity) getContext()).startActivityForResult(intent, 100);
				}
			});
		}

		// A fresh adapter starts with nothing checked, so compare and delete start disabled.
		// Capture and import depend on whether a filter mode is set.
		updateButton();
		showCaptureIcon(false);
		activeCameraCaptureBtn(false);
		updateCompareButton(false);
		updateDeleteButton(false);

		final HListView _imgListView = (HListView) findViewById(R.id.img_list);

		ArrayList<JSONObject> list = null;
		JSONObject jsonCustomer = getCustomerInfo();
		try {
			// Loads the customer's images for the current filter, then drops entries whose file no
			// longer exists on storage.
			list = DBHelper.getImageList(getContext(),
					jsonCustomer.getInt("user_id"), getFilterModeName());
			// check exists in real sd card
			list = filteringDeleteFile(list);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		// Right after refreshAdapter the index is 0. An empty list shows the placeholder image
		// instead.
		if (mCurrentShowImageIndex >= 0 && mCurrentShowImageIndex < list.size()) {
			loadMainImage(list.get(mCurrentShowImageIndex));
		}
		else
		{
			loadMainImage(null);
		}

		ImageListAdapter arrayAdapter = new ImageListAdapter(getContext(),
				android.R.layout.simple_list_item_1, android.R.id.text1, list,
				_imgListView);
		
		_imgListView.setOnScrollStateChangedListener(new OnScrollStateChangedListener() {	
			@Override
			public void onScrollStateChanged(ScrollState scrollState) {
				// Records each scroll state change. On idle, the listener detaches and reattaches
				// itself.
				mScrollState = scrollState;
				if(mScrollState == ScrollState.SCROLL_STATE_IDLE)
				{
					_imgListView.setOnScrollStateChangedListener(null);
					_imgListView.setOnScrollStateChangedListener(this);
					
				}
			}
		});
		_imgListView.setAdapter(arrayAdapter);
		_imgListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// remove keyboard
				TextView description = (TextView) findViewById(R.id.txt_description);
				// Clearing focus first saves a pending description edit to the previously shown
				// image before the index moves.
				description.clearFocus();
				
				ImageListAdapter adapter = (ImageListAdapter) parent
						.getAdapter();
				HListView firstListView = (HListView) parent;
				int firstVisiPos = firstListView.getFirstVisiblePosition();
				// This is one past the last visible position. With first position 3 and 5 children
				// it is 8, so index 8 passes the check, but getChildAt(5) returns null and is
				// skipped.
				int lastVisiPos = firstVisiPos + firstListView.getChildCount();
				if (firstVisiPos <= mCurrentShowImageIndex
						&& lastVisiPos >= mCurrentShowImageIndex) {
					View v = firstListView.getChildAt(mCurrentShowImageIndex
							- firstVisiPos);
					if (v != null) {
						v.findViewById(R.id.img).setBackgroundColor(
								Color.TRANSPARENT);
					}
				}
				view.findViewById(R.id.img).setBackgroundResource(
						R.drawable.bg_select_img_skin);
				mCurrentShowImageIndex = position;
				JSONObject jsonObj = (JSONObject) adapter.getItem(position);
				loadMainImage(jsonObj);
				TextView dateText = (TextView) findViewById(R.id.txt_date);
				try {
					dateText.setVisibility(View.VISIBLE);
					dateText.setText(jsonObj.getString("DateTime"));
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		
		// Long press asks to delete the image record by Id and then reloads the gallery, which
		// resets the index to 0.
		_imgListView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent,
					View arg1, int position, long arg3) {
				ImageListAdapter adapter = (ImageListAdapter) parent
						.getAdapter();
				final JSONObject jsonObj = (JSONObject) adapter.getItem(position);
				Log.e("TAG", "jsonObj:" + jsonObj);
				AlertDialog dlg = new AlertDialog.Builder(getContext())
						.setMessage(R.string.DeleteProcess)
						.setPositiveButton(R.string.OK,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										try {
											int id = jsonObj.getInt("Id");
											DBHelper.deleteImageManagement(
													getContext(), id);
											refreshAdapter();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								})
						.setNegativeButton(R.string.Cancel, null)
						.create();
				AramDialog.getInstance().showDialog(dlg);

				// The positive button is looked up after the dialog is shown, since getButton can
				// return null before that. Images with IsDiagImage set keep the dialog but with OK
				// disabled.
				try {
					boolean isDiagImage = jsonObj.getBoolean("IsDiagImage");
					if (isDiagImage) {
						Button btnYes = dlg
								.getButton(DialogInterface.BUTTON_POSITIVE);
						if (btnYes != null)
							btnYes.setEnabled(false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			}
		});
	}

	/**
	 * Returns a new list in the same order, holding only entries whose ImagePath file exists under
	 * the customer directory. Entries that throw, such as one without ImagePath, are logged and
	 * dropped.
	 */
	private ArrayList<JSONObject> filteringDeleteFile(
			ArrayList<JSONObject> list) {
		ArrayList<JSONObject> copyArray = new ArrayList<JSONObject>();
		for (int loop = 0; loop < list.size(); ++loop) {
			JSONObject obj = list.get(loop);
			try {
				String imgPath = obj.getString("ImagePath");
				File imgFile = new File(getCustomerDirPath() + "/" + imgPath);
				if(imgFile.exists())
				{
					copyArray.add(obj);
				}
			} catch (Exception e) {
				Log.v("CUS", e.getMessage());
			}
		}
		return copyArray;
	}

	/**
	 * Public way to clear the description box's focus, which makes its listener save the pending
	 * text.
	 */
	public void doDescriptionViewClearFocus()
	{
		final TextView description = (TextView) findViewById(R.id.txt_description);
		if(description != null)
		{
			description.clearFocus();
		}
	}
	/**
	 * While active, tapping the main image only shows the TakePicture toast. refreshFilter turns
	 * this on when a filter mode is chosen.
	 */
	private void activeCameraCaptureBtn(boolean active) {
		final View capture = findViewById(R.id.bg_image);
		if (active) {
			capture.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Toast.makeText(
							getContext(),
							getResources().getString(R.string.TakePicture),
							Toast.LENGTH_SHORT).show();
				}
			});
		} else {
			capture.setOnClickListener(null);
		}
	}

	/**
	 * Capture and import need a specific mode. With "All", meaning a null mode, both are disabled;
	 * with a mode such as "Pore", both are enabled.
	 */
	public void updateButton() {
		final View captureButton = findViewById(R.id.btn_take_picture);
		final View importButton = findViewById(R.id.btn_import);

		if (getFilterModeName() == null) {
			captureButton.setEnabled(false);
			captureButton.setClickable(false);
			importButton.setEnabled(false);
			importButton.setClickable(false);
		} else {
			captureButton.setEnabled(true);
			captureButton.setClickable(true);
			importButton.setEnabled(true);
			importButton.setClickable(true);
		}
	}

	/**
	 * Attaches the click handler only while enabled, and removes it otherwise.
	 */
	private void updateCompareButton(boolean enable) {
		View compareButton = findViewById(R.id.btn_compare);
		if (compareButton != null) {
			compareButton.setEnabled(enable);
			if (enable) {
				compareButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						doCompare();
					}
				});
			} else {
				compareButton.setOnClickListener(null);
			}
		}
	}

	/**
	 * Reached only through the compare button, which the gallery checkbox handler enables only for
	 * 2 checked images on phones or 2 to 4 on tablets.
	 */
	private void doCompare() {

		HListView listView = (HListView) findViewById(R.id.img_list);
		ArrayList<JSONObject> selectList = ((ImageListAdapter) listView
				.getAdapter()).getSelectedList();
		Log.i("TEST", "selectList item size : " + selectList.size());
		showCompareLayout(selectList);
	}

	/**
	 * One delete button serves both modes. In the diagnosis list it confirms first, then deletes
	 * every record with CHECKED set to true by diagnosis_id. It then disables the buttons, tells
	 * the activity to refresh, and reruns init, which rebuilds the list and returns to the
	 * diagnosis tab.
	 */
	private void updateDeleteButton(boolean enable) {
		View deleteButton = findViewById(R.id.btn_customer_delete_diagnosis);
		if (deleteButton != null) {
			deleteButton.setEnabled(enable);
			if (enable) {
				deleteButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (isUseImageManagement()) {
							doDelete();
						} else {
							AramDialog
									.getInstance()
									.showDialog(
											new AlertDialog.Builder(getContext())
													.setMessage(
															R.string.DeleteProcess)
													.setPositiveButton(
															R.string.OK,
															new DialogInterface.OnClickListener() {
																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	for (int loop = 0; loop < mAdapter
																			.getCount(); ++loop) {
																		JSONObject item = mAdapter
																				.getItem(loop);

																		if (item.has("CHECKED")) {
																			try {
																				if (item.getBoolean("CHECKED")) {
																					DBHelper.deleteSkinDiagnosis(
																							getContext(),
																							item.getInt("diagnosis_id"));
																				}
																			} catch (Exception ex) {
																				ex.printStackTrace();
																			}
																		}
																	}
																	findViewById(
																			R.id.diagnosis_all_check)
																			.setEnabled(
																					false);
																	findViewById(
																			R.id.btn_customer_delete_diagnosis)
																			.setEnabled(
																					false);
																	findViewById(
																			R.id.btn_customer_compare_diagnosis)
																			.setEnabled(
																					false);
																	((CustomerListActivity) getContext())
																			.notifyDataset();
																	init(mCustomerInfo,
																			mGroupNames);
																}
															})
													.setNegativeButton(
															R.string.Cancel,
															null).create());
						}
					}
				});
			} else {
				deleteButton.setOnClickListener(null);
			}
		}
	}

	private void doDelete() {
		HListView listView = (HListView) findViewById(R.id.img_list);
		ArrayList<JSONObject> selectList = ((ImageListAdapter) listView
				.getAdapter()).getSelectedList();
		for (JSONObject dat : selectList) {
			Log.i("TEST", "doDelete, select item : " + dat.toString());
		}
	}

	private void showCaptureIcon(boolean show) {
		final View zoneCaptureImage = findViewById(R.id.zone_capture_image);
		// GONE rather than INVISIBLE, so the hidden capture zone takes up no layout space.
		if (show) {
			zoneCaptureImage.setVisibility(View.VISIBLE);
		} else {
			zoneCaptureImage.setVisibility(View.GONE);
		}
	}
	
	/**
	 * A null record shows the placeholder and clears the date. Otherwise the bitmap is decoded on
	 * an AsyncTask, while the description is read synchronously from the file's EXIF data.
	 */
	private void loadMainImage(final JSONObject jsonObj)
	{
		long timeNow = Calendar.getInstance().getTimeInMillis();
		final ImageView mainImg = (ImageView) findViewById(R.id.bg_image);
		final TextView txt_date = (TextView) findViewById(R.id.txt_date);
		if(jsonObj == null)
		{
			if (mainImg != null)
				mainImg.setImageResource(R.drawable.empty_img);
			txt_date.setText("");
		}
		else
		{
			// Before layout the height is 0, so the view is measured unspecified to get a target
			// height for sampling.
			int viewHeight = 0;
			if (mainImg != null) {
				viewHeight = mainImg.getHeight();
				if (viewHeight <= 0) {
					mainImg.measure(0, 0);
					viewHeight = mainImg.getMeasuredHeight();
				}
			}
			final int mainHeight = viewHeight;
			AsyncTask<JSONObject, Object, Object[]> mainLoadTask = new AsyncTask<JSONObject, Object, Object[]>()
			{
				@Override
				protected Object[] doInBackground(JSONObject... params) {
					try {
						final JSONObject jsonObj = params[0];
						ImageView mainImg = (ImageView) findViewById(R.id.bg_image);
						if (mainImg != null) {
							String modeName = jsonObj.getString("Name");
							String imgPath = jsonObj
									.getString("ImagePath");
							File imgFile = new File(getCustomerDirPath() + "/"
									+ imgPath);
							if (imgFile.exists()) {

								int height = mainHeight;

								// The first pass reads only the image bounds. The sample size is
								// the whole-number ratio of image height to view height, so 2000
								// over 500 gives 4; a view taller than the image keeps full size
								// with 1.
								BitmapFactory.Options options = new BitmapFactory.Options();
								options.inJustDecodeBounds = true;
								String path = imgFile.getAbsolutePath();
								Utils.decodeFile(path, options);
								float gab = (float) options.outHeight
										/ (float) height;

								BitmapFactory.Options newOptions = new BitmapFactory.Options();
								newOptions.inSampleSize = height > options.outHeight ? 1
										: (int) gab;
								Bitmap myBitmap = Utils.decodeFile(path,
										newOptions);

								// A result of length two carries the bitmap and DateTime, and
								// length one carries a drawable id for a missing file.
								// onPostExecute tells them apart by length.
								return new Object[] { myBitmap,
										jsonObj.getString("DateTime") };
							}
							else
							{
								return new Object[] { getGuideImageResourceId(modeName) };
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}
				
				@Override
				protected void onPostExecute(Object[] result) {
					if(result != null)
					{
						final ImageView mainImg = (ImageView) findViewById(R.id.bg_image);
						final TextView txt_date = (TextView) findViewById(R.id.txt_date);
						if(result.length == 1)
						{
							mainImg.setImageResource((Integer)(result[0]));
						}
						else
						{
							mainImg.setImageBitmap((Bitmap)(result[0]));
							final String dateTime = (String)result[1];
							if(txt_date != null)
							{
								txt_date.setVisibility(View.VISIBLE);
								txt_date.setText(dateTime);
							}
						}
					}
				}
			};
			mainLoadTask.execute(jsonObj);
				
			try {
				String imgPath = jsonObj
						.getString("ImagePath");
				// With no ImagePath, the description box stays empty and disabled.
				if (TextUtils.isEmpty(imgPath)) {
					return;
				}
				File f = new File(getCustomerDirPath() + "/" + imgPath);
				Log.e("TAG", "file path:" + f.getAbsolutePath());
				Log.e("TAG", "file desc:" + getJpegDescription(f));

				TextView description = (TextView) findViewById(R.id.txt_description);

				description.setText(getJpegDescription(f));
				description.setEnabled(true);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			Log.v("TIME", "loadMainImage, time : " + (Calendar.getInstance().getTimeInMillis() - timeNow));
		}
	}

	private String getFilterDisplayString() {
		// Maps the current filter mode to its localized label. Sebum_T and Sebum_U both show the
		// Sebum label, Sensitivity shows Hemoglobin, and any other name is returned as it is.
		return "Trouble".equals(getFilterModeName()) ? getResources()
				.getString(R.string.Trouble)
				: "Hydration".equals(getFilterModeName()) ? getResources()
						.getString(R.string.Hydration)
						: "Wrinkle".equals(getFilterModeName()) ? getResources()
								.getString(R.string.Wrinkle)
								: "Melanin"
										.equals(getFilterModeName()) ? getResources()
										.getString(R.string.Melanin)
										: "Pore"
												.equals(getFilterModeName()) ? getResources()
												.getString(R.string.Pore)
												: "Sebum_T"
														.equals(getFilterModeName()) ? getResources()
														.getString(R.string.Sebum)
														: "Sebum_U"
																.equals(getFilterModeName()) ? getResources()
																.getString(R.string.Sebum)
																: "Sensitivity"
																		.equals(getFilterModeName()) ? getResources()
																		.getString(
																				R.string.Hemoglobin)
																		: "ExposureOfScalp"
																				.equals(getFilterModeName()) ? getResources()
																				.getString(
																						R.string.ExposureOfScalp)
																				: "Cuticle"
																						.equals(getFilterModeName()) ? getResources()
																						.getString(
																								R.string.CuticleStatus)
																						: "HairDensity"
																								.equals(getFilterModeName()) ? getResources()
																								.getString(
																										R.string.HairDensity)
																								: "HairLoss"
																										.equals(getFilterModeName()) ? getResources()
																										.getString(
																												R.string.HairLoss)
																										: "HairLossFront"
																												.equals(getFilterModeName()) ? getHairLossFrontString()
																												: "HairLossTemporal"
																														.equals(getFilterModeName()) ? getHairLossTemporalString()
																														: "HairPoreStatus"
																																.equals(getFilterModeName()) ? getResources()
																																.getString(
																																		R.string.HairPoreStatus)
																																: "HairThickness"
																																		.equals(getFilterModeName()) ? getResources()
																																		.getString(
																																				R.string.HairThickness)
																																		: "KeratinOfScalp"
																																				.equals(getFilterModeName()) ? getResources()
																																				.getString(
																																						R.string.KeratinOfScalp)
																																				: "ScalpStatus"
																																						.equals(getFilterModeName()) ? getResources()
																																						.getString(
																																								R.string.ScalpStatus)
																																						: getFilterModeName();
	}

	private String getFilterDisplayString(String modeName) {
		// Same mapping as the no-argument form, but for a given mode name. The gallery rows and
		// compare views use it to label each image's Name.
		String line = "";
		line = "Trouble".equals(modeName) ? getResources()
				.getString(R.string.Trouble)
				: "Hydration".equals(modeName) ? getResources()
						.getString(R.string.Hydration)
						: "Wrinkle".equals(modeName) ? getResources()
								.getString(R.string.Wrinkle)
								: "Melanin".equals(modeName) ? getResources()
										.getString(R.string.Melanin)
										: "Pore".equals(modeName) ? getResources()
												.getString(R.string.Pore)
												: "Sebum_T"
														.equals(modeName) ? getResources()
														.getString(
																R.string.Sebum)
														: "Sebum_U"
																.equals(modeName) ? getResources()
																.getString(
																		R.string.Sebum)
																: "Sensitivity"
																		.equals(modeName) ? getResources()
																		.getString(
																				R.string.Hemoglobin)
																		: "ExposureOfScalp"
																				.equals(modeName) ? getResources()
																				.getString(
																						R.string.ExposureOfScalp)
																				: "Cuticle"
																						.equals(modeName) ? getResources()
																						.getString(
																								R.string.CuticleStatus)
																						: "HairDensity"
																								.equals(modeName) ? getResources()
																								.getString(
																										R.string.HairDensity)
																								: "HairLoss"
																										.equals(modeName) ? getResources()
																										.getString(
																												R.string.HairLoss)
																										: "HairLossFront"
																												.equals(modeName) ? getHairLossFrontString()
																												: "HairLossTemporal"
																														.equals(modeName) ? getHairLossTemporalString()
																														: "HairPoreStatus"
																																.equals(modeName) ? getResources()
																																.getString(
																																		R.string.HairPoreStatus)
																																: "HairThickness"
																																		.equals(modeName) ? getResources()
																																		.getString(
																																				R.string.HairThickness)
																																		: "KeratinOfScalp"
																																				.equals(modeName) ? getResources()
																																				.getString(
																																						R.string.KeratinOfScalp)
																																				: "ScalpStatus"
																																						.equals(modeName) ? getResources()
																																						.getString(
																																								R.string.ScalpStatus)
																																						: modeName;
		return line;
	}

	public boolean isUseImageManagement() {
		return mIsUseImageManagement;
	}

	protected void setUseImageManagement(boolean isUseImageManagement) {
		mIsUseImageManagement = isUseImageManagement;

		ImageView imgCrmView = (ImageView) findViewById(R.id.img_crm_detail);
		ImageView imgManagementView = (ImageView) findViewById(R.id.img_crm_img_management);
		// The diagnosis delete and compare buttons belong to the list mode, so they are hidden in
		// gallery mode. Changing the mode also reloads through refreshAdapter.
		if (isUseImageManagement) {
			findViewById(R.id.btn_customer_delete_diagnosis).setVisibility(View.GONE);
			findViewById(R.id.btn_customer_compare_diagnosis).setVisibility(View.GONE);
		} else {
			findViewById(R.id.btn_customer_delete_diagnosis).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_customer_compare_diagnosis).setVisibility(View.VISIBLE);
		}

		imgCrmView.setSelected(!isUseImageManagement);
		imgManagementView.setSelected(isUseImageManagement);
		refreshAdapter();
	}

	protected void setAdapter(JSONAdapter<JSONObject> adapter) {
		mAdapter = adapter;
	}

	protected JSONAdapter<JSONObject> getAdapter() {
		return mAdapter;
	}

	/**
	 * Sets the text only when the id exists in this layout, so optional fields can be left out of
	 * a layout.
	 */
	protected void setText(int id, String text) {
		TextView tv = (TextView) findViewById(id);
		if (tv != null)
			tv.setText(text);
	}

	@Override
	public void onClick(View v) {
		Log.v("CUS", "onClick, v : " + v);
		// Every branch assumes the context is a CustomerListActivity, because of the cast before
		// the switch.
		CustomerListActivity activity = (CustomerListActivity) getContext();

		switch (v.getId()) {
		case R.id.ic_action_customer_edit:
			{
				// Opens the customer editor with request code 3, passing the customer record as a
				// JSON string under CUSTOMER_INFO.
				activity.startActivityForResult(new Intent(getContext(), WakeLockActivity.getMyClass(getContext(), "NewCustomerActivity")).putExtra("CUSTOMER_INFO", mCustomerInfo.toString()), 3);
			}
			break;
		case R.id.back_to_customer_list:
			{
				((Activity)getContext()).onBackPressed();
			}
			break;
		case R.id.btn_start_diagnosis:
			{
				activity.onMainMenuClick(activity.findViewById(R.id.main_menu_diagnosis), 
						new Intent().putExtra("USER_INFO", mCustomerInfo.toString()));
			}
			break;
		case R.id.diagnosis_all_check:
			{
				// Select-all marks or clears every record. Delete is enabled to match, and the
				// list is invalidated so each recycled row redraws its checkbox from the CHECKED
				// flag.
				boolean active = !v.isSelected();
				v.setSelected(active);
				findViewById(R.id.btn_customer_delete_diagnosis).setEnabled(active);
				for (int loop = 0; loop < mAdapter.getCount(); ++loop) {
					JSONObject item = mAdapter.getItem(loop);
					try {
						item.put("CHECKED", active);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				mAdapter.notifyDataSetInvalidated();
			}
			break;
		}
	}

	private void showCompareLayout(final ArrayList<JSONObject> checkedItem) {
		Log.v("CUS", "showCompareLayout");
		// While the compare view is open, the shared listener swallows key events with a click
		// sound. Closing it, or calling hideCompareLayout, removes the same instance.
		CameraData.getInstance().setKeyListener(mKeyListener);
		
		// Sorts the chosen images newest first, so the first slot, or the left image on phones, is
		// the most recent one.
		sortImageManagement(checkedItem);
		CustomerListActivity activity = (CustomerListActivity) getContext();
		if(!isPhoneMode)
		{
			activity.getMainMenuView().setVisibility(View.GONE);
		}
		if(activity.getCustomerLayout().findViewById(R.id.pager_container) != null)
		{
			activity.getCustomerLayout().findViewById(R.id.pager_container).setVisibility(View.INVISIBLE);
		}
		// 액션 버튼을 비주얼하게 감춘다.
		hideActionMenu();

		View cl;
		// More than two images use compare_layout4. The close button is tagged with the layout id
		// so its handler hides whichever layout was opened.
		if (checkedItem.size() > 2) {
			cl = activity.getCustomerLayout().findViewById(R.id.compare_layout4);
			cl.findViewById(R.id.btn_close).setTag(R.id.compare_layout4);
		} else {
			cl = activity.getCustomerLayout().findViewById(R.id.compare_layout);
			cl.findViewById(R.id.btn_close).setTag(R.id.compare_layout);
		}
		cl.setVisibility(View.VISIBLE);
		TextView compareTile = (TextView) cl.findViewById(R.id.compare_mode_title);
		compareTile.setText(getContext().getString(R.string.Compare));
		cl.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				CameraData.getInstance().removeKeyListener(mKeyListener);
				
				Log.v("CUS", "btn_close clicked");
				activity.getCustomerLayout().findViewById((Integer) v.getTag())
						.setVisibility(View.GONE);
				activity.getMainMenuView().setVisibility(View.VISIBLE);
			}
		});

		// Pad Only...
		if (!isPhoneMode) {
			// Tablets first hide all four slots, then fill and show one slot per image in order,
			// up to four.
			for (int resId : new int[] { R.id.compare_customer_first,
					R.id.compare_customer_second, R.id.compare_customer_third,
					R.id.compare_customer_fourth }) {
				View customer = cl.findViewById(resId);
				if (customer != null)
					customer.setVisibility(View.INVISIBLE);
			}

			for (int loop = 0; loop < checkedItem.size(); ++loop) {
				final JSONObject obj = checkedItem.get(loop);
				try {
					final String imgPath = obj
							.getString("ImagePath");
					final String filePath = getCustomerDirPath() + "/"
							+ imgPath;
					if (loop == 0) {
						View customer1 = cl
								.findViewById(R.id.compare_customer_first);
						ImageView imageView1 = (ImageView) cl
								.findViewById(R.id.compare_image_customer_first);
						TextView title1 = (TextView) cl
								.findViewById(R.id.customer_title_first);
						TextView custumerModeName1 = (TextView) cl
								.findViewById(R.id.customer_modename_first);
						customer1.setVisibility(View.VISIBLE);
						imageView1.setImageBitmap(Utils.decodeFile(filePath));
						title1.setText(obj.getString("DateTime"));
						custumerModeName1.setText(getFilterDisplayString(obj
								.getString("Name")));
					} else if (loop == 1) {
						View customer2 = cl
								.findViewById(R.id.compare_customer_second);
						ImageView imageView2 = (ImageView) cl
								.findViewById(R.id.compare_image_customer_second);
						TextView title2 = (TextView) cl
								.findViewById(R.id.customer_title_second);
						TextView custumerModeName2 = (TextView) cl
								.findViewById(R.id.customer_modename_second);
						customer2.setVisibility(View.VISIBLE);
						imageView2.setImageBitmap(Utils.decodeFile(filePath));
						title2.setText(obj.getString("DateTime"));
						custumerModeName2.setText(getFilterDisplayString(obj
								.getString("Name")));
					} else if (loop == 2) {
						View customer3 = cl
								.findViewById(R.id.compare_customer_third);
						ImageView imageView3 = (ImageView) cl
								.findViewById(R.id.compare_image_customer_third);
						TextView title3 = (TextView) cl
								.findViewById(R.id.customer_title_third);
						TextView custumerModeName3 = (TextView) cl
								.findViewById(R.id.customer_modename_third);
						customer3.setVisibility(View.VISIBLE);
						imageView3.setImageBitmap(Utils.decodeFile(filePath));
						title3.setText(obj.getString("DateTime"));
						custumerModeName3.setText(getFilterDisplayString(obj
								.getString("Name")));
					} else if (loop == 3) {
						View customer4 = cl
								.findViewById(R.id.compare_customer_fourth);
						ImageView imageView4 = (ImageView) cl
								.findViewById(R.id.compare_image_customer_fourth);
						TextView title4 = (TextView) cl
								.findViewById(R.id.customer_title_fourth);
						TextView custumerModeName4 = (TextView) cl
								.findViewById(R.id.customer_modename_fourth);
						customer4.setVisibility(View.VISIBLE);
						imageView4.setImageBitmap(Utils.decodeFile(filePath));
						title4.setText(obj.getString("DateTime"));
						custumerModeName4.setText(getFilterDisplayString(obj
								.getString("Name")));
					}

				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

		} else {
			// Phones compare exactly two images: the newer one in a fixed view, the other on the
			// single page of a ViewPager.
			final JSONObject left = checkedItem.get(0);
			final JSONObject right = checkedItem.get(1);
			try {
				final String imgPath = left.getString("ImagePath");
				final String filePath = getCustomerDirPath() + "/"+ imgPath;
				((ImageView) cl.findViewById(R.id.compare_image_customer)).setImageBitmap(Utils.decodeFile(filePath));
				((TextView) cl.findViewById(R.id.customer_title)).setText(left.getString("DateTime"));
				((TextView) cl.findViewById(R.id.customer_modename)).setText(getFilterDisplayString(left.getString("Name")));
				((TextView) cl.findViewById(R.id.customer_modename)).setVisibility(View.VISIBLE);

				ViewPager pager = (ViewPager) cl.findViewById(R.id.compare_pager);
				pager.setPageMargin(0);
				pager.setAdapter(new CompareAdapter(right));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Sorts by DateTime parsed with dateFormat, newest first. Records with the same time are
	 * ordered by ascending Utils.getModeNameIndex of Name. A record that fails to parse compares
	 * as equal.
	 */
	private void sortImageManagement(ArrayList<JSONObject> checkedItem) {
		Collections.sort(checkedItem, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject lhs, JSONObject rhs) {
				final String lhsDate;
				final String rhsDate;
				try {
					lhsDate = lhs.getString("DateTime");
					rhsDate = rhs.getString("DateTime");
					Date lDate = dateFormat.parse(lhsDate);
					Date rDate = dateFormat.parse(rhsDate);
					if (lDate.getTime() > rDate.getTime()) {
						return -1;
					} else if (lDate.getTime() == rDate.getTime()) {
						int lhsOrder = Utils.getModeNameIndex(lhs
								.getString("Name"));
						int rhsOrder = Utils.getModeNameIndex(rhs
								.getString("Name"));
						if (lhsOrder > rhsOrder) {
							return 1;
						} else if (lhsOrder == rhsOrder) {
							return 0;
						} else {
							return -1;
						}
					} else {
						return 1;
					}
				} catch (Exception e) {
					Log.e("CUS", "getImageList sort>>" + e.toString());
				}
				return 0;
			}
		});
	}

	private void hideActionMenu() {
		ConnectActivity.hideActionMenu(this);
	}

	/**
	 * Pager adapter with exactly one page, built from the right-hand record. The page is inflated
	 * in instantiateItem and removed again in destroyItem.
	 */
	private class CompareAdapter extends MyPagerAdapter {
		private JSONObject obj;

		public CompareAdapter(JSONObject obj) {
			this.obj = obj;
		}

		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public void destroyItem(View collection, int position, Object view) {
			((ViewPager) collection).removeView((View) view);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			final CustomerListActivity activity = (CustomerListActivity) getContext();
			final View compareView = activity.getLayoutInflater().inflate(
					R.layout.compare_item, null);
			compareView.findViewById(R.id.modename).setVisibility(View.VISIBLE);
			try {
				final JSONObject obj = this.obj;
				final String imgPath = obj.getString("ImagePath");
				final String filePath = getCustomerDirPath() + "/" + imgPath;
				
				((ImageView) compareView.findViewById(R.id.compare_image)).setImageBitmap(Utils.decodeFile(filePath));
				((TextView) compareView.findViewById(R.id.compare_title)).setText(obj.getString("DateTime"));
				((TextView) compareView.findViewById(R.id.modename)).setText(getFilterDisplayString(obj
						.getString("Name")));
			} catch (Exception e) {
				e.printStackTrace();
			}
			ViewPager pager = (ViewPager) container;
			pager.addView(compareView, position);

			return compareView;
		}
	}

	/**
	 * mChecked runs parallel to mDatas and is sized once in the constructor. Each reload builds a
	 * new adapter, so the check marks reset whenever the gallery reloads.
	 */
	public class ImageListAdapter extends ArrayAdapter<JSONObject> {
		public List<JSONObject> mDatas = null;
		public boolean[] mChecked = null;
		private HListView mListView = null;

		public ImageListAdapter(Context context, int resource,
				int textViewResourceId, List<JSONObject> objects,
				HListView listView) {
			super(context, resource, textViewResourceId, objects);

			mDatas = objects;
			mListView = listView;
			if (objects != null) {
				mChecked = new boolean[objects.size()];
				for (int loop = 0; loop < mChecked.length; ++loop) {
					mChecked[loop] = false;
				}
			}
		}

		@Override
		public int getCount() {
			return mDatas == null ? -1 : mDatas.size();
		}

		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int imgViewSize = mListView.getHeight();
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.img_management_list_item, null);
			}

			ImageView imgView = (ImageView) convertView.findViewById(R.id.img);
			ImageView chkBox = (ImageView) convertView.findViewById(R.id.check);
			TextView modeName = (TextView) convertView
					.findViewById(R.id.modeName);
			TextView dateText = (TextView) convertView.findViewById(R.id.date);

			final JSONObject obj = getItem(position);
			if (obj == null) {
				imgView.setImageResource(R.drawable.empty_img);
				dateText.setText("");
				modeName.setText("");
				
				chkBox.setTag(position);
				if (mChecked[position]) {
					chkBox.setImageResource(R.drawable.check_on_normal_skin);
				} else {
					chkBox.setImageResource(R.drawable.check_off);
				}
			} else {
				try {
					chkBox.setTag(position);
					// Counts the checks before this tap, then adjusts for the toggle. Phones
					// enable compare at exactly 2 checked and tablets at 2 to 4; for example, a
					// fifth check on a tablet disables it. Delete follows whether any image is
					// checked.
					chkBox.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							int chkCount = 0;
							int position = (Integer) v.getTag();
							boolean isChecked = mChecked[position];
							for (boolean check : mChecked) {
								if (check) {
									++chkCount;
								}
							}
							if (isChecked) {
								((ImageView) v)
										.setImageResource(R.drawable.check_off);
								mChecked[position] = false;
								--chkCount;
							} else {
								((ImageView) v)
										.setImageResource(R.drawable.check_on_normal_skin);
								mChecked[position] = true;
								++chkCount;
							}
							if (chkCount > 0) {
								updateDeleteButton(true);
								if ((isPhoneMode && (chkCount == 2))
										|| (!isPhoneMode && ((chkCount > 1) && (chkCount < 5)))) {
									updateCompareButton(true);
								} else {
									updateCompareButton(false);
								}
							} else {
								updateDeleteButton(false);
								updateCompareButton(false);
							}
						}
					});
					imgView.setTag(position);
					String name = obj.getString("Name");
					final String imgPath = obj
							.getString("ImagePath");
					Log.v("KOP", new StringBuilder("imagePath : ").append(imgPath).toString());
					File imgFile = new File(getCustomerDirPath() + "/" + imgPath);

					// Thumbnails are cached in ImageManagementThumb under the image path with
					// slashes replaced by underscores, so Pore/a.jpg becomes Pore_a.jpg.
					String[] arTmp = imgPath.split("/");
					String tmp = imgPath.replace("/", "_");
					File thumbRootFile = new File(getCustomerDirPath() + "/" + "ImageManagementThumb/");
					ConnectActivity.mkdirs(thumbRootFile, true);
					File thumbFile = new File(thumbRootFile, tmp);
					Log.v("MK", new StringBuilder("thumbRoot : ").append(thumbRootFile).append(", thumbFile : ").append(thumbFile).toString());
					Bitmap myBitmap = null;
					if (!thumbFile.exists()) {
						String path = imgFile.getAbsolutePath();
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = true;
						Utils.decodeFile(path, options);
						// The sample size is the whole-number ratio of image width to the
						// 128-pixel thumbnail width, so 3264 gives 25. Only images wider than 128
						// pixels get a cached JPEG at quality 80. The first bind shows the freshly
						// decoded bitmap, and later binds decode the cached file.
						float gab = (float) options.outWidth / mImageManagementThumbWidth;
						Log.v("MK", new StringBuilder("outWidth : ").append(options.outWidth).append(", gab : ").append(gab).append(", imagePath : ").append(imgPath).toString());
						if(gab > 1.0f)
						{
							BitmapFactory.Options newOptions = new BitmapFactory.Options();
							newOptions.inSampleSize = (int) gab;
							Bitmap bm = Utils.decodeFile(imgFile.toString(), newOptions);

							OutputStream out = new FileOutputStream(thumbFile);
							try {
								bm.compress(Bitmap.CompressFormat.JPEG, 80, out);
								out.flush();
							} finally {
								out.close();
							}
							myBitmap = bm;
						}
					} else {
						myBitmap = Utils.decodeFile(thumbFile.toString());
					}					
					
					if (imgFile.exists()) {
						imgView.setImageBitmap(myBitmap);
					} else {
						imgView.setImageResource(getGuideImageResourceId(name));
					}
					// Recycled views get their highlight reset on every bind, so only the current
					// image keeps the selection border.
					if (position == mCurrentShowImageIndex) {
						imgView.setBackgroundResource(R.drawable.bg_select_img_skin);
					} else {
						imgView.setBackgroundColor(Color.TRANSPARENT);
					}
					String str = obj.getString("DateTime");
					if (!TextUtils.isEmpty(str))
						dateText.setText(str.split(" ")[0]);
					else
						dateText.setText("");

					Log.v("CM", new StringBuilder("name : ").append(name).toString());
					modeName.setText(getFilterDisplayString(name));
					if (chkBox != null) {
						if (mChecked[position]) {
							chkBox.setImageResource(R.drawable.check_on_normal_skin);
						} else {
							chkBox.setImageResource(R.drawable.check_off);
						}
					}
				} catch (Exception e) {
					Log.e("LIST", e.toString(), e);
				}
			}

			return convertView;
		}

		/**
		 * Returns the checked records in list order, or null when the adapter holds no records.
		 */
		public ArrayList<JSONObject> getSelectedList() {
			ArrayList<JSONObject> selectList = null;
			if (mDatas != null && mDatas.size() > 0) {
				selectList = new ArrayList<JSONObject>();
				for (int loop = 0; loop < mChecked.length; ++loop) {
					if (mChecked[loop]) {
						selectList.add(mDatas.get(loop));
					}
				}
			}
			return selectList;
		}
	}

	/**
	 * Any missing key or resource throws into the single catch, which leaves the fields after it
	 * unchanged. The diagnosis delete and compare buttons end disabled because nothing is checked
	 * yet.
	 */
	protected void setCustomerInfo(final JSONObject info) {
		Log.v("CUS",
				"setCustimerINfo, findViewById(R.id.btn_start_diagnosis) : "
						+ findViewById(R.id.btn_start_diagnosis));
		Log.v("CUS", "customer info: " + info.toString());
		mCustomerInfo = info;

		// 고객정보 수정버튼 클릭시 핸들러 등록.
		View ic_action_customer_edit = findViewById(R.id.ic_action_customer_edit);
		if (ic_action_customer_edit != null)
			ic_action_customer_edit.setOnClickListener(this);

		findViewById(R.id.btn_start_diagnosis).setOnClickListener(this);
		findViewById(R.id.back_to_customer_list).setOnClickListener(this);
		findViewById(R.id.diagnosis_all_check).setOnClickListener(this);
		findViewById(R.id.btn_customer_delete_diagnosis).setOnClickListener(
				this);
		try {
			String gender = info.getString("gender");
			int genderId = R.string.GenderMale;
			// Only "1" shows the female label; any other value shows male.
			if ("1".equals(gender))
				genderId = R.string.GenderFemale;
			setText(R.id.customer_info_gender, getContext().getString(genderId));
			// 고객이름
			String name = info.getString("name");
			setText(R.id.user_info_name, name);
			// 고객나이
			String age = info.getString("age");
			// Looks up a string resource named "Age" followed by the stored age, so age 30 uses
			// Age30. If no such resource exists, the id is 0 and getString throws.
			int resId = getResources().getIdentifier("Age" + age, "string",
					getContext().getPackageName());
			age = getContext().getString(resId);
			setText(R.id.customer_info_age, age);
			// 이메일
			String email = info.getString("email");
			setText(R.id.customer_info_email, email);
			// 등록일.
			if (info.has("registered_date")) {
				String date = info.getString("registered_date");
				date = date.split(" ")[0];
				setText(R.id.customer_info_regdate, date);
			} else
				setText(R.id.customer_info_regdate, "");
			// 그룹.
			if (info.has("group_id")) {
				String groupId = info.getString("group_id");
				String groupName = mGroupNames.get(groupId);
				// An unknown or empty group name falls back to the UnassignedGroup label.
				if(TextUtils.isEmpty(groupName))
				{
					groupName = getContext().getString(R.string.UnassignedGroup);
				}
				setText(R.id.customer_info_group, groupName);
			} else
				setText(R.id.customer_info_group, getContext().getString(R.string.UnassignedGroup));

			// 메모.
			String memo = info.getString("memo");
			setText(R.id.customer_info_memo, memo);

			String imgPath = info.getString("profile_image_path");
			ImageView imgView = null;
			// Phones show the photo in user_info_picture, and tablets show it on the edit button
			// itself. Without a photo, "0" gets the male picture and any other value the female
			// one.
			if (ConnectActivity.isPhone(getContext()))
				imgView = (ImageView) findViewById(R.id.user_info_picture);
			else
				imgView = (ImageView) findViewById(R.id.ic_action_customer_edit);
			if (imgView != null) {
				if (!TextUtils.isEmpty(imgPath)) {
					imgView.setImageBitmap(Utils.decodeFile(imgPath));
				} else {
					if("0".equals(gender))
						imgView.setImageResource(R.drawable.user_info_male);
					else
						imgView.setImageResource(R.drawable.user_info_female);
				}
			}

			// skin_type is an index into Define.SkinTypeResource.
			int skinTypeValue = info.getInt("skin_type");
			setText(R.id.customer_info_skin_type,
					getContext().getString(
							Define.SkinTypeResource[skinTypeValue]));

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		findViewById(R.id.btn_customer_delete_diagnosis).setEnabled(false);
		findViewById(R.id.btn_customer_compare_diagnosis).setEnabled(false);
	}

	protected void setGroupNames(HashMap<String, String> groupNames) {
		mGroupNames = groupNames;
	}

	/**
	 * Returns empty_img whatever the name is.
	 */
	private int getGuideImageResourceId(String name) {
		return R.drawable.empty_img;
	}

	public String getFilterModeName() {
		return mFilterModeName;
	}

	public void setFilterModeName(String name) {
		mFilterModeName = name;
	}

	public void refreshFilter() {
		Log.v("LP", "call refreshFilger? this : " + this);
		// Reads the filter label chosen in the dialog and converts it back to a mode name. It then
		// updates the capture zone and buttons and reloads the gallery.
		final TextView imgFilterView = (TextView) findViewById(R.id.btn_viewer_led);
		String modeName = getModeNameFromString(imgFilterView.getText()
				.toString());

		setFilterModeName(modeName);
		if (getFilterModeName() == null) {
			showCaptureIcon(false);
			activeCameraCaptureBtn(false);
		} else {
			showCaptureIcon(true);
			activeCameraCaptureBtn(true);
		}
		updateButton();
		refreshAdapter();
	}

	/**
	 * Target width that thumbnail sampling divides by. The height is only reported through
	 * getImageManagementThumbSize.
	 */
	private int mImageManagementThumbWidth = 128;
	private int mImageManagementThumbHeight = 96;
	
	public int[] getImageManagementThumbSize() {
		return new int[] { mImageManagementThumbWidth, mImageManagementThumbHeight };
	}

	public void toggleActionMenu(Context context, View anchor) {
		// Uses the action menu group of whichever mode panel is active.
		View parent = mIsUseImageManagement ? findViewById(R.id.layout_img_management) : findViewById(R.id.layout_crm_detail);
		final ViewGroup actionMenu = (ViewGroup) parent.findViewById(R.id.action_menu_group);
		Log.v("TT", "call toggleAction, mIsUseImageManagement : " + mIsUseImageManagement + ", parent : " + parent + ", actionMenu : " + actionMenu);
		ConnectActivity.toggleActionMenu(context, anchor, actionMenu);
	}
	
	public boolean isVisibleCompareLayout()
	{
		// compare_layout4 may be absent from a layout, so its lookup is null-checked.
		View four = findViewById(R.id.compare_layout4);
		return findViewById(R.id.compare_layout).getVisibility() == View.VISIBLE || (four != null && four.getVisibility() == View.VISIBLE);
	}
	
	public void hideCompareLayout()
	{
		CameraData.getInstance().removeKeyListener(mKeyListener);
		findViewById(R.id.compare_layout).setVisibility(View.GONE);
		// More than two images are compared in compare_layout4 (tablets only).
		if (findViewById(R.id.compare_layout4) != null)
			findViewById(R.id.compare_layout4).setVisibility(View.GONE);
	}
	
	/**
	 * Consumes every key event with a click sound. The same instance is added and removed, so
	 * removal matches the registration.
	 */
	private KeyListener mKeyListener = new KeyListener(){

		@Override
		public boolean onKey(KEY_ID keyId, KEY_STATE state) {
			SoundManager.playClick();
			return true;
		}
	};
	
	/**
	 * Parses DateTime values in sortImageManagement only.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	/**
	 * Compares diagnosis_date strings lexicographically, which is chronological only when every
	 * date has the same zero-padded layout. Option 0 swaps the operands for newest first, and
	 * option 1 sorts oldest first. In both, records without a date go after dated ones.
	 */
	private class MyComparator implements Comparator<JSONObject> {
		@Override
		public int compare(JSONObject lhs, JSONObject rhs) {
			try {
				final String comparisonKey = "diagnosis_date";
				String leftValue = "";
				String rightValue = "";
				switch (mSortOption) {
				case 0:
					if (!lhs.has(comparisonKey))
						return rhs.has(comparisonKey) ? 1 : 0;

					if (!rhs.has(comparisonKey))
						return -1;

					leftValue = rhs.getString(comparisonKey);
					rightValue = lhs.getString(comparisonKey);
					return leftValue.compareTo(rightValue);

				case 1:
					if (!lhs.has(comparisonKey))
						return rhs.has(comparisonKey) ? 1 : 0;

					if (!rhs.has(comparisonKey))
						return -1;

					leftValue = lhs.getString(comparisonKey);
					rightValue = rhs.getString(comparisonKey);
					return leftValue.compareTo(rightValue);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return 0;
		}
	}
}
