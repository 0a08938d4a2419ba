/*
 * Shows the group list from DBHelper in a ListView and lets the user add, rename and delete
 * groups. Each row's JSONObject carries a "CHECKED" flag that row clicks toggle, and the New,
 * Rename and Delete buttons are enabled from the count of checked rows. The labels on
 * btn_rename_group (Rename or OK) and btn_delete_group (Delete or Cancel) also act as the
 * rename-mode state that onClick and the row click handler read. Every change to the database is
 * followed by refreshList, which fetches a fresh list and restores the scroll position.
 * onAttachedToWindow shrinks the window to a top-anchored panel.
 */
package com.talvatia.solutionist.artistry.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talvatia.solutionist.artistry.R;
import com.talvatia.solutionist.artistry.db.DBHelper;
import com.talvatia.solutionist.artistry.utils.AramDialog;
import com.talvatia.solutionist.artistry.utils.JSONAdapter;
import com.talvatia.solutionist.artistry.utils.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupListActivity extends ConnectActivity {
	
	private static final String TAG = "TEST";
	/**
	 * Passed to each new adapter; btn_new_group detaches it from the list and clearInputModule
	 * reattaches it.
	 */
	private View 				mEmptyView			= null;
	/**
	 * Footer row holding the new-group name field; added once in onCreate and switched between
	 * GONE and VISIBLE instead of being removed.
	 */
	private View 				mFooterView 		= null;
	private TextView 			mNewGroupName 		= null;
	/**
	 * Replaced on every refreshList; its items are the objects that row clicks mark with "CHECKED"
	 * and that onClick scans.
	 */
	private JSONAdapter<JSONObject>	mAdapter 		= null;
	private Handler 			mHandler 			= new Handler();
	/**
	 * Set by the rename scan in onClick and cleared after a successful update in updateItem.
	 */
	private JSONObject			mCurrentEditItem	= null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.group_list_activity);
		
		mEmptyView = findViewById(android.R.id.empty);
		
		mFooterView = getLayoutInflater().inflate(R.layout.group_list_item_footer, null);
		mNewGroupName = (TextView) mFooterView.findViewById(R.id.group_name);
		// On Enter key-up, an empty name shows EmptyGroupName, an existing name shows
		// ExistGroupName, and otherwise the group is added, the list refreshed and the input
		// cleared. Other keys return false so the field still handles typing.
		mNewGroupName.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean eventHandled = true;
				if ( (keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP) ) {
					String newName = mNewGroupName.getText().toString();
					if ( !TextUtils.isEmpty(newName) ) {
						
						// 기존에 존재하는 그룹명인지 확인
						JSONArray array = DBHelper.getGroupList(GroupListActivity.this);
						// Uses a case-sensitive exact match; rows whose name can't be read are
						// skipped by the catch.
						boolean hasEqual = false;
						for ( int loop = 0 ; loop < array.length() ; loop++ ) {
							try {
								String name = array.getJSONObject(loop).getString("group_name");
								if ( name.equals(newName) ) {
									hasEqual = true;
									break;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						if ( hasEqual ) {
							showAlert(R.string.ExistGroupName);
						} else {
							DBHelper.addGroup(GroupListActivity.this, newName);
							refreshList();
							clearInputModule();
						}
						
					} else {
						showAlert(R.string.EmptyGroupName);
					}
				} else {	
					eventHandled = false;
				}
				return eventHandled;
			}
		});
		
		ListView lv = (ListView) findViewById(R.id.group_list_view);
		// The footer is added before refreshList sets any adapter, and it stays hidden until
		// btn_new_group is pressed.
		lv.addFooterView(mFooterView);
		mFooterView.setVisibility(View.GONE);
		
		refreshList();
	}
	
	/**
	 * Rebuilds the adapter from a fresh DB list. If the list grew by exactly one row since the
	 * previous adapter, it jumps to the row with the highest group_id; otherwise it restores the
	 * old scroll. Example: 5 rows before and 6 now, with max id 12 at index 5, gives
	 * setSelectionFromTop(5, 0).
	 */
	private void refreshList() {
		
		// Stays -1 when there are no rows or no readable ids, which disables the jump to the
		// newest row.
		int lastId = -1;
		ListView lv = (ListView) findViewById(R.id.group_list_view);
		JSONArray array = DBHelper.getGroupList(this);
		for ( int loop = 0 ; loop < array.length() ; loop++ ) {
			try {
				lastId = Math.max(lastId, array.getJSONObject(loop).getInt("group_id"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// 1. 스크롤 정보 저장
		int first = 0;
		int pos = 0;
		if ( lv != null ) {
			first = lv.getFirstVisiblePosition();
			if ( lv.getChildAt(0) != null ) {
				// The top offset of the first visible child lets the else branch below restore a
				// partly scrolled row exactly.
				pos = lv.getChildAt(0).getTop();
			}
		}
		
		// change adapter
		int prevListCount = -1;
		if ( mAdapter != null ) {
			prevListCount = mAdapter.getCount();
		}
		lv.setAdapter(mAdapter = new JSONAdapter<JSONObject>(this, array, lv, null, mEmptyView) {
			
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				
				Log.v("GG","getView..");
				if ( convertView == null ) {
					convertView = getLayoutInflater().inflate(R.layout.group_list_item, null);
				}
				
				try {
					JSONObject obj = getItem(position);
					String groupName = obj.getString("group_name");
					String groupCount = obj.getString("customer_count");
					
					((TextView)convertView.findViewById(R.id.group_name)).setText(groupName);
					((TextView)convertView.findViewById(R.id.group_count_member)).setText(groupCount);
					
					boolean checked = false;
					if ( obj.has("CHECKED") ) {
						checked = obj.getBoolean("CHECKED");
					}
					
					ImageView chechBox = (ImageView) convertView.findViewById(R.id.btn_checkbox);
					if ( checked ) {
						chechBox.setImageResource(R.drawable.check_on_normal_skin);
						convertView.setBackgroundResource(R.drawable.table_cell_bg_selected_skin);
					} else {
						chechBox.setImageResource(R.drawable.check_off_normal);
						convertView.setBackgroundResource(R.drawable.table_cell_bg_normal);
					}
					
					convertView.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							
							int i;
							// Row clicks are ignored while the rename button reads OK, so the
							// selection can't change while the rename editor is open.
							String currentState = ((TextView)findViewById(R.id.btn_rename_group)).getText().toString();
							if ( getString(R.string.OK).equals(currentState) ) {
								return;
							} else {
								i = position;	
							}
							
							JSONObject obj = getItem(i);
							try {
								boolean chechBoxState = false;
								if ( obj.has("CHECKED") ) {
									chechBoxState = obj.getBoolean("CHECKED");
								}
								// The flag is stored in the adapter's object, not the view, so
								// recycled views redraw it correctly through getView.
								chechBoxState = chechBoxState ? false : true;
								
								obj.put("CHECKED", chechBoxState);
								ImageView chechBox = (ImageView) v.findViewById(R.id.btn_checkbox);
								
								if ( chechBoxState ) {
									chechBox.setImageResource(R.drawable.check_on_normal_skin);
									v.setBackgroundResource(R.drawable.table_cell_bg_selected_skin);
								} else {
									chechBox.setImageResource(R.drawable.check_off_normal);
									v.setBackgroundResource(R.drawable.table_cell_bg_normal);
								}
								
								// Recounts all items: New is enabled only when none are checked,
								// Rename only when exactly one is, and Delete when at least one
								// is. Example: two checked rows give New off, Rename off, Delete
								// on.
								int checkedCount = 0;
								boolean hasAnyChecked = false;
								for ( int loop = 0 ; loop < mAdapter.getCount() ; loop++ ) {
									JSONObject item = mAdapter.getItem(loop);
									try {
										if ( item.has("CHECKED") ) {
											if ( item.getBoolean("CHECKED") ) {
												checkedCount++;
												hasAnyChecked = true;
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								
								findViewById(R.id.btn_new_group).setEnabled(hasAnyChecked ? false : true);
								findViewById(R.id.btn_rename_group).setEnabled(hasAnyChecked && checkedCount==1 ? true : false);
								findViewById(R.id.btn_delete_group).setEnabled(hasAnyChecked ? true : false);
								
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
				return convertView;
			}
		});
		
		// 스크롤 복원
		if ( (lastId >= 0) && (prevListCount >= 0) && (prevListCount + 1 == mAdapter.getCount()) ) {
			for ( int loop = 0 ; loop < mAdapter.getCount() ; loop++ ) {
				JSONObject item = mAdapter.getItem(loop);
				try {
					int id = item.getInt("group_id");
					if ( lastId == id ) {
						lv.setSelectionFromTop(loop, 0);
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			lv.setSelectionFromTop(first, pos);
		}
	}
	
	/**
	 * Shows a one-button alert through AramDialog; dismissing it refocuses the footer field and
	 * reopens the keyboard so the user can retype.
	 */
	private void showAlert(int resId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setNeutralButton(R.string.OK, null);
		builder.setMessage(resId);			
		AlertDialog dialog = builder.create();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				showKeyboard();
			}
		});
		AramDialog.getInstance().showDialog(dialog);
	}
	
	/**
	 * Dispatches button clicks by view id. The rename and delete cases branch on the button's
	 * current label.
	 */
	public void onClick(View view) {
		
		ListView lv = (ListView) findViewById(R.id.group_list_view);
		switch ( view.getId() ) {
		case R.id.btn_close:
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.btn_new_group:
			mFooterView.setVisibility(View.VISIBLE);
			// Detaching the empty view lets the list, and so the footer input, show even when
			// there are no groups.
			lv.setEmptyView(null);
			// The 50 ms delay gives the newly visible footer time before showKeyboard focuses it
			// and scrolls to it.
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					showKeyboard();					
				}
			},50);
			break;
		case R.id.btn_rename_group:
			String currentState = ((TextView)view).getText().toString();
			// In Rename state it takes the first checked row, relabels the buttons to OK and
			// Cancel, and opens group_editor filled with the old name. Enter there, or pressing OK
			// later, saves through updateItem(true).
			if ( getString(R.string.Rename).equals(currentState) ) {

				for ( int i = 0 ; i < mAdapter.getCount() ; i++ ) {
					mCurrentEditItem = mAdapter.getItem(i);
					try {
						if ( mCurrentEditItem.has("CHECKED") && mCurrentEditItem.getBoolean("CHECKED") ) {
							findViewById(R.id.btn_delete_group).setEnabled(true);
							findViewById(R.id.btn_new_group).setEnabled(false);
							((TextView)view).setText(R.string.OK);
							((TextView)findViewById(R.id.btn_delete_group)).setText(R.string.Cancel);
							
							EditText et = (EditText) findViewById(R.id.group_editor);
							et.setVisibility(View.VISIBLE);
							et.setText(mCurrentEditItem.getString("group_name"));
							et.requestFocus();
							showKeyboard(et);
							
							et.setOnKeyListener(new View.OnKeyListener() {
								
								@Override
								public boolean onKey(View v, int keyCode, KeyEvent event) {
									boolean eventHandled = true;
									if ( (keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP) ) {
										updateItem(true);
									} else {	
										eventHandled = false;
									}
									return eventHandled;
								}
							});
							// Leaves the scan loop, so only the first checked row is edited.
							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				updateItem(true);
			}
			break;
		case R.id.btn_delete_group:
			currentState = ((TextView)view).getText().toString();
			// Delete state asks for confirmation, then deletes every checked group by group_id. In
			// rename mode the button reads Cancel, and updateItem(false) abandons the edit.
			if ( getString(R.string.Delete).equals(currentState) ) {
				
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.DeleteProcess)
				.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						for ( int i = 0 ; i < mAdapter.getCount() ; i++ ) {
							JSONObject item = mAdapter.getItem(i);
							try {
								if ( item.has("CHECKED") ) {
									if ( item.getBoolean("CHECKED") ) {
										DBHelper.deleteGroup(GroupListActivity.this, item.getInt("group_id"));
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						
						// Resets to the no-selection button state, because the refreshed list is
						// rebuilt from the database.
						findViewById(R.id.btn_new_group).setEnabled(true);
						findViewById(R.id.btn_rename_group).setEnabled(false);
						findViewById(R.id.btn_delete_group).setEnabled(false);
						
						refreshList();
					}
				})
				.setNegativeButton(R.string.Cancel, null);
				
				AlertDialog dialog = builder.create();
				dialog.show();
			} else {
				updateItem(false);
			}
			break;
		case R.id.btn_new_group_name_cancel:
			clearInputModule();
			break;
		}
	}
	
	/**
	 * saveGroupName false only resets the editor and buttons; true saves the name unless it
	 * is empty or already exists, in which case the editor stays open.
	 */
	private void updateItem(boolean saveGroupName) {
		EditText et = (EditText) findViewById(R.id.group_editor);
		if ( saveGroupName ) {
			String inputName = et.getText().toString();

			// 기존에 존재하는 그룹명인지 확인
			JSONArray array = DBHelper.getGroupList(this);
			// An empty input starts out rejected. The scan covers every group, including the one
			// being edited, so keeping the unchanged name also shows ExistGroupName.
			boolean hasEqual = TextUtils.isEmpty(inputName);
			for ( int loop = 0 ; loop < array.length() ; loop++ ) {
				try {
					String name = array.getJSONObject(loop).getString("group_name");
					if ( name.equals(inputName) ) {
						hasEqual = true;
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			if ( hasEqual ) {
				
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setNeutralButton(R.string.OK, null);
				builder.setMessage(TextUtils.isEmpty(inputName) ? R.string.EmptyGroupName : R.string.ExistGroupName);
				AlertDialog dialog = builder.create();
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface dialog) {
						EditText et = (EditText) findViewById(R.id.group_editor);
						showKeyboard(et);
					}
				});
				AramDialog.getInstance().showDialog(dialog);
				return;	
				
			} else {
				
				// If no item is being edited, nothing is written, but the editor and buttons are
				// still reset below.
				if ( mCurrentEditItem != null ) {
					try {
						DBHelper.updateGroupInfo(this, mCurrentEditItem.getInt("group_id"), et.getText().toString());
						mCurrentEditItem = null;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
			
		// Reached after a save or a cancel: the list is refreshed, the editor is cleared and
		// hidden, and the buttons return to Rename and Delete with only New enabled.
		refreshList();
		// state reset..
		et.setText(null);
		et.setVisibility(View.GONE);
		findViewById(R.id.btn_new_group).setEnabled(true);
		findViewById(R.id.btn_rename_group).setEnabled(false);
		findViewById(R.id.btn_delete_group).setEnabled(false);
		((TextView)findViewById(R.id.btn_rename_group)).setText(R.string.Rename);
		((TextView)findViewById(R.id.btn_delete_group)).setText(R.string.Delete);
		
		hideKeyboard();
	}
	
	/**
	 * Undoes btn_new_group: restores the empty view, clears and hides the footer input, and closes
	 * the keyboard.
	 */
	private void clearInputModule() {
		ListView lv = (ListView) findViewById(R.id.group_list_view);
		lv.setEmptyView(mEmptyView);
		((EditText)mFooterView.findViewById(R.id.group_name)).setText(null);
		mFooterView.setVisibility(View.GONE);
		hideKeyboard();
	}

	@Override
	public void finish() {
		// Hides the keyboard before the window goes away, then plays the downtopout exit
		// animation.
		hideKeyboard();
		super.finish();
		overridePendingTransition(-1, R.anim.downtopout);
	}
	
	/**
	 * Focuses the footer field and forces the soft keyboard for it. Selecting position getCount()
	 * targets the footer, because it sits right after the items; with 4 groups, setSelection(4) is
	 * the footer row.
	 */
	private void showKeyboard() {
		EditText et = (EditText) mFooterView.findViewById(R.id.group_name);
		et.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(getCurrentFocus(), InputMethodManager.SHOW_FORCED);
		
		ListView lv = (ListView) findViewById(R.id.group_list_view);
		lv.setSelection(mAdapter.getCount());
	}
	
	/**
	 * Same keyboard handling for the given editor, without scrolling the list.
	 */
	private void showKeyboard(EditText et) {
		et.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(getCurrentFocus(), InputMethodManager.SHOW_FORCED);
	}
	
	/**
	 * Resizes the window to 70% of the display width and 60% of its height, anchored at the top.
	 * Example: a 1080x1920 display gives 756x1152.
	 */
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		
		int width = (int)(display.getWidth() * 0.7);
		int height = (int)(display.getHeight() * 0.6);
		
		View view = getWindow().getDecorView();
		WindowManager.LayoutParams lp = (WindowManager.LayoutParams) view.getLayoutParams();
		lp.gravity = Gravity.TOP;
		lp.width = width;
		lp.height = height;
		getWindowManager().updateViewLayout(view, lp);
	}
}
