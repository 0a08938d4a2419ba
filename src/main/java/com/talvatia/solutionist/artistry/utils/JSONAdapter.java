/*
 * Adapts a JSONArray of JSONObjects into a ListView. It keeps the full list in mOriginalObj and,
 * when a search EditText is supplied, a filtered copy in mSearchedObj, which getCount and getItem
 * then serve instead. Each keystroke, and each setGroup or setGender call, rebuilds the filtered
 * copy from the full list through isVisible, which matches on the "name", "gender" and "group_id"
 * keys. The notify methods keep the list's scroll position across refreshes and then call the
 * onAllItem hook.
 */
package com.talvatia.solutionist.artistry.utils;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONAdapter<T extends JSONObject> extends ArrayAdapter<T> {
	private ArrayList<T> mOriginalObj 				= null;
	/**
	 * Stays null unless the constructor received an EditText; that null turns the setters'
	 * filtering off and makes the counts use the full list.
	 */
	private ArrayList<T> mSearchedObj 				= null;
	private ArrayList<String> mComparorList 		= null;	
	private ListView mListView 						= null;
	private View mEmptyView							= null;

	private String mSearchGroup						= null;
	private String mSearchGender					= null;
	private String mSearchText						= null;
	
	public JSONAdapter(Context context, JSONArray data, ListView lv) {
		this(context, data, lv, null);
	}
	public JSONAdapter(Context context, JSONArray data) {
		this(context, data, null);
	}
	public JSONAdapter(Context context, JSONArray data, ListView lv, EditText editText) {
		this(context, data, lv, editText, null);
	}
	
	public JSONAdapter(Context context, JSONArray data, ListView lv, EditText editText, View emptyView) {
		super(context, android.R.layout.simple_list_item_1);
		mOriginalObj = new ArrayList<T>();
				
		// Created before the loop below so that addObject also puts each initial item into the
		// filtered list.
		if (editText != null) {
			mSearchedObj = new ArrayList<T>();			
			editText.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					setSearchText(s.toString());			
				}
			});
		}
					
		// Entries that are not JSONObjects make getJSONObject throw; they are logged and skipped,
		// so the adapter may hold fewer items than data.length().
		for (int loop = 0; loop < data.length(); loop++) {				
			try {
				T obj = (T) data.getJSONObject(loop);
				addObject(obj, editText != null);
			} catch (Exception ex) {
				ex.printStackTrace();		
			}			
		}
		
		mListView = lv;
		if (mListView != null) {
			mListView.setAdapter(this);	
		}
		mEmptyView = emptyView;
		if (mEmptyView != null) {
			mListView.setEmptyView(mEmptyView);
		}			
		onAllItem();
	}
		
	public void notifyDataSetInvalidated() {
		// Saves the first visible row and the pixel top of its view, so the list can be put back
		// at the same scroll spot after the refresh.
		int first = 0;
		int pos = 0;
		if (mListView != null) {
			first = mListView.getFirstVisiblePosition();
			if (mListView.getChildAt(0) != null) {			
				pos = mListView.getChildAt(0).getTop();
			}
		}
		
		super.notifyDataSetInvalidated();		
		// Restores only when scrolled: first 3 with top -12 calls setSelectionFromTop(3, -12),
		// while first 0 with a negative top leaves the list where the refresh put it.
		if (first > 0 || pos > 0) {
			mListView.setSelectionFromTop(first, pos);
		}
		onAllItem();
	}	
	
	public void notifyDataSetChanged() {
		int first = 0;
		int pos = 0;
		if (mListView != null) {
			first = mListView.getFirstVisiblePosition();
			if (mListView.getChildAt(0) != null) {			
				pos = mListView.getChildAt(0).getTop();
			}
		}
		
		super.notifyDataSetChanged();
		Log("first : " + first + ", pos : " + pos);
		if (first > 0 || pos > 0) {
			mListView.setSelectionFromTop(first, pos);			
		}		
		// Shows the empty view whenever the displayed count, filtered or not, drops to zero.
		if (getCount() == 0 && mEmptyView != null) {
			mEmptyView.setVisibility(View.VISIBLE);
		}
		onAllItem();
	}
	
	private void Log(String log){
	}

	/**
	 * Prepends to both lists; addAll uses it when refreshing so that new items appear at the top.
	 */
	private void appendObject(T ob, boolean searchable) {
		mOriginalObj.add(0, ob);
		if (searchable) {
			mSearchedObj.add(0, ob);
			
		}
	}	
	
	public void addObject(T ob) {		
		this.addObject(ob, mSearchedObj != null);
	}
	
	public void addObject(T ob, boolean searchable) {
		mOriginalObj.add(ob);
		if (searchable) {
			mSearchedObj.add(ob);
			
		}
	}
	
	/**
	 * Removes from the full list only; the filtered copy keeps the object until the next rebuild.
	 */
	public void remove(T object) {
		mOriginalObj.remove(object);							 
	}

	/**
	 * Orders two objects by where the first key of each sits in mComparorList, and returns true
	 * when object1's key comes earlier; a key not in the list gets index -1 and so sorts first.
	 * With mComparorList null the result is false.
	 */
	private boolean compare(T object1, T object2) {
		boolean result = false;
		if (mComparorList != null) {
			String key1 = object1.keys().next().toString();
			String key2 = object2.keys().next().toString();

			int index1 = mComparorList.indexOf(key1);
			int index2 = mComparorList.indexOf(key2);
			if (index1 - index2 < 0) {
				result = true;
			}
		}
		return result;
	}

	public int getCount() {
		return mSearchedObj == null ? mOriginalObj.size() : mSearchedObj.size();
	}

	public T getItem(int position) {
		return mSearchedObj == null ? mOriginalObj.get(position) : mSearchedObj.get(position);
	}
	
	/**
	 * Indexes the unfiltered list, so its positions differ from getItem's whenever a filter hides
	 * items.
	 */
	public T getRealItem(int position) {
		return mOriginalObj.get(position);
	}
	
	public int getRealCount() {
		return mOriginalObj.size();
	}
	
	/**
	 * Empty hook run at the end of the constructor and of both notify methods; subclasses can
	 * override it to act after each refresh.
	 */
	public void onAllItem() {
		
	}

	/**
	 * The three setters differ only in which criterion they store; each keeps the other two and
	 * rebuilds the filtered list from scratch.
	 */
	public void setGroup(String group) {
		if (mSearchedObj != null) {
			mSearchGroup = group;
			mSearchedObj.clear();		
			for (int loop = 0; loop < mOriginalObj.size(); loop++) {
				T obj = mOriginalObj.get(loop);
				if (isVisible(obj, mSearchText, mSearchGender, mSearchGroup)) {
					mSearchedObj.add(obj);
				}	
			}
			notifyDataSetChanged();	
		}
	}

	public void setGender(String gender) {
		if (mSearchedObj != null) {
			mSearchGender = gender;
			mSearchedObj.clear();	
			for (int loop = 0; loop < mOriginalObj.size(); loop++) {
				T obj = mOriginalObj.get(loop);
				if (isVisible(obj, mSearchText, mSearchGender, mSearchGroup)) {
					mSearchedObj.add(obj);
				}	
			}
			notifyDataSetChanged();
		}
	}

	public void setSearchText(String text) {
		if (mSearchedObj != null) {
			mSearchText = text;
			mSearchedObj.clear();	
			for (int loop = 0; loop < mOriginalObj.size(); loop++) {
				T obj = mOriginalObj.get(loop);
				if (isVisible(obj, mSearchText, mSearchGender, mSearchGroup)) {
					mSearchedObj.add(obj);
				}	
			}
			notifyDataSetChanged();
		}
	}	
	
	
	/**
	 * The criteria are ANDed, and an empty or null criterion matches everything. Name matching is
	 * a case-sensitive substring test, while gender and group need exact equality. If a key is
	 * missing, getString throws and the result keeps the value it held at that point, e.g. true
	 * when "name" is absent and no earlier test failed.
	 */
	protected boolean isVisible(T obj, String searchedText, String gender, String group) {
		boolean searchedResult = true;		 
		try {
			if (!TextUtils.isEmpty(searchedText)) {
				if (!obj.getString("name").contains(searchedText)) {
					searchedResult = false;
				}
			}
			
			if (searchedResult && !TextUtils.isEmpty(gender)) {
				if (obj.getString("gender").equals(gender)) {
					searchedResult = true; 
				} else {
					searchedResult = false;
				}
			}
			
			if (searchedResult && !TextUtils.isEmpty(group)) {
				if (obj.getString("group_id").equals(group)) {
					searchedResult = true; 
				} else {
					searchedResult = false;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		try {
			// The outcome is written into the object itself under "VISIBLE", so the shared
			// JSONObject records the latest filter result.
			obj.put("VISIBLE", searchedResult);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return searchedResult;
	}
	
	protected boolean isVisible(T obj) {
		return true;
	}
		
	public void addAll(JSONArray array) {
		addAll(array, false);
	}

	/**
	 * When refreshing, walks the array backwards and prepends each item, so the batch lands at the
	 * top in its original order: with [x] held and an array of [a, b], b and then a are prepended,
	 * giving [a, b, x]. Otherwise items are appended in order.
	 */
	public void addAll(JSONArray array, boolean isRefreshData) {		
		int loop = isRefreshData ? array.length() - 1 : 0;		
		while (isRefreshData ? loop >= 0 : loop < array.length()) {
			T object = null;
			try {
				// Entries that are not JSONObjects fail the cast; they are logged and skipped.
				object = (T) array.get(loop);	
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			if (object != null) {
				if (isRefreshData) {
					appendObject(object, mSearchedObj != null);
				} else {
					addObject(object, mSearchedObj != null);
				}
			}
			loop += isRefreshData ? -1 : 1;
		}
		
		// Reapplying the current search text rebuilds the filtered list in the new order and
		// notifies the view; without an EditText this call does nothing, and the caller must
		// notify.
		setSearchText(mSearchText);
	}

}
