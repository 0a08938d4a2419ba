/*
 * Manages customer groups in a list backed by DBHelper: the user adds a group by typing into a
 * footer field, checks rows to select them, then renames one or deletes every checked group. Each
 * change goes to DBHelper, and then refreshList rebuilds the adapter from a fresh group list while
 * keeping the scroll position. Selection lives as a CHECKED flag inside each row's JSONObject, and
 * the new, rename and delete buttons are enabled from how many rows are checked. On non-phone
 * layouts a rename relabels the rename and delete buttons to OK and Cancel, and that label locks
 * row selection until updateItem ends the rename.
 */
package com.talvatia.solutionist.artistry.activity.phone;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talvatia.solutionist.artistry.R;
import com.talvatia.solutionist.artistry.activity.ConnectActivity;
import com.talvatia.solutionist.artistry.db.DBHelper;
import com.talvatia.solutionist.artistry.utils.AramDialog;
import com.talvatia.solutionist.artistry.utils.JSONAdapter;
import com.talvatia.solutionist.artistry.utils.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhoneGroupListActivity extends ConnectActivity {
        
    private static final String TAG = "TEST";
    /**
     * Shown when the list has no rows; detached while the new-group footer is open and restored by
     * clearInputModule.
     */
    private View mEmptyView = null;
    /**
     * Footer row holding the new-group input; added once in onCreate and then switched between
     * GONE and VISIBLE rather than removed.
     */
    private View mFooterView = null;
    private TextView mNewGroupName = null;   
    private JSONAdapter<JSONObject> mAdapter = null;
    private Handler mHandler = new Handler();
    /**
     * Row being renamed; set while the rename button scans for the first checked row and cleared
     * after updateGroupInfo succeeds.
     */
    private JSONObject mCurrentEditItem = null;
    /**
     * Editor shown inside the rename dialog; updateItem reads the new name from it.
     */
    private EditText mGroupNameEditor = null;
    /**
     * The open rename dialog, or null; its dismiss listener nulls it again.
     */
    private AlertDialog mGroupNameDialog = null;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_list_activity);        
        
        mEmptyView = findViewById(android.R.id.empty);
        mFooterView = getLayoutInflater().inflate(R.layout.group_list_item_footer, null);
        mNewGroupName = (TextView)(mFooterView.findViewById(R.id.group_name));
        // An Enter release on the footer field validates and adds the group: an empty name, or one
        // equal to an existing group_name, shows an alert and leaves the input open; otherwise the
        // group is stored, the list refreshed and the input cleared. Every other key returns
        // false, so normal typing still reaches the field.
        mNewGroupName.setOnKeyListener(new View.OnKeyListener() {            
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = true;
                if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    String newName = mNewGroupName.getText().toString();
                    if(!TextUtils.isEmpty(newName)) {                        
                        // Names are compared with exact equals against a fresh list from DBHelper,
                        // so "Team" and "team" count as different names.
                        JSONArray array = DBHelper.getGroupList(PhoneGroupListActivity.this);
                        boolean hasEqual = false;
                        for(int loop = 0; loop < array.length(); loop++) {
                            try {
                                String name = array.getJSONObject(loop).getString("group_name");
                                if(name.equals(newName)) {
                                    hasEqual = true;
                                    break;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }                            
                        }
                        if(hasEqual) {
                            showAlert(R.string.ExistGroupName);
                        }else {
                            DBHelper.addGroup(PhoneGroupListActivity.this, newName);
                            refreshList();
                            clearInputModule();
                        }
                    }else {
                        showAlert(R.string.EmptyGroupName);
                    }
                }else {
                    handled = false;
                }           
                return handled;
            }
        });
        ListView lv = (ListView)findViewById(R.id.group_list_view);
        // The footer is added before refreshList sets the first adapter, which ListView before API
        // 19 requires of footers; it stays hidden until the new-group button shows it.
        lv.addFooterView(mFooterView);
        mFooterView.setVisibility(View.GONE);
        
        refreshList();
        // Nothing is checked yet, so renaming starts disabled.
        findViewById(R.id.btn_rename_group).setEnabled(false);
    }
    /**
     * Rebuilds the adapter from a fresh DBHelper list and restores the scroll position, except
     * right after one group is added, when it scrolls to the highest group_id instead. Example:
     * ids 2, 5 and 9 give lastId 9; if the old adapter had 3 rows and the new one has 4, the row
     * with id 9 is moved to the top.
     */
    private void refreshList() {

        int lastId = -1;        
        ListView lv = (ListView)findViewById(R.id.group_list_view);
        JSONArray array = DBHelper.getGroupList(this);
        
        for(int loop = 0; loop < array.length(); loop++) {
            try {
                // Treats the largest group_id as the newest group; rows whose id cannot be read
                // are skipped.
                lastId = Math.max(lastId, array.getJSONObject(loop).getInt("group_id"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        int first = 0;
        int pos = 0;
        // Saves the first visible position and its child's top offset in pixels, which is negative
        // when that row is partly scrolled off, so setSelectionFromTop can restore the exact
        // offset later.
        if(lv != null){
            first = lv.getFirstVisiblePosition();
            if(lv.getChildAt(0) != null) {
                pos = lv.getChildAt(0).getTop();                
            }
        }   
        
        // -1 marks the first load, when no earlier adapter exists, so the jump-to-newest branch
        // cannot run then.
        int prevListCount = -1;
        if(mAdapter != null)
            prevListCount = mAdapter.getCount();
        
        // A new adapter is built on every refresh over the array just read, with mEmptyView handed
        // to it.
        lv.setAdapter(mAdapter = new JSONAdapter<JSONObject>(this, array, lv, null, mEmptyView) {

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                Log.v("GG", "getView..");
                // Views are recycled, so both branches below set the checkbox image and the
                // background; setting only the checked case would leave stale state on reused
                // rows.
                if(convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.group_list_item, null);
                }                
                try {
                    final JSONObject obj = getItem(position);
                    final String groupName = obj.getString("group_name");
                    // customer_count is read as a string and shown unchanged.
                    final String groupCount = obj.getString("customer_count");
                    
                    ((TextView)convertView.findViewById(R.id.group_name)).setText(groupName);
                    ((TextView)convertView.findViewById(R.id.group_count_member)).setText(groupCount);
                    
                    boolean checked = false;
                    if(obj.has("CHECKED")) {
                        checked = obj.getBoolean("CHECKED"); 
                    }
                    ImageView chechBox = (ImageView)convertView.findViewById(R.id.btn_checkbox);
                    if(checked) {
                        chechBox.setImageResource(R.drawable.check_on_normal_skin);
                        convertView.setBackgroundResource(R.drawable.table_cell_bg_selected_skin);
                    }else {
                        chechBox.setImageResource(R.drawable.check_off_normal);
                        convertView.setBackgroundResource(R.drawable.table_cell_bg_normal);
                    }        
                    // The listener is rebound on every getView, so the captured position always
                    // matches the row this view is currently showing.
                    convertView.setOnClickListener(new View.OnClickListener() {                    
                        @Override
                        public void onClick(View v) {
                            String currentState = ((TextView)findViewById(R.id.btn_rename_group)).getText().toString();
                            // selection is locked while a rename is in progress
                            if(!getString(R.string.OK).equals(currentState)) {
                                int i = position;
                                JSONObject obj = getItem(i);
                                try {
                                    boolean isChecked = false;
                                    if(obj.has("CHECKED")) {
                                        isChecked = obj.getBoolean("CHECKED");
                                    }
                                    // Inverts the flag, treating a missing CHECKED as false, so
                                    // the first click sets it to true; the clicked view is
                                    // repainted directly instead of through the adapter.
                                    obj.put("CHECKED", isChecked = (isChecked?false:true));
                                    ImageView chechBox = (ImageView)v.findViewById(R.id.btn_checkbox);
                                    if(isChecked) {
                                        chechBox.setImageResource(R.drawable.check_on_normal_skin);
                                        v.setBackgroundResource(R.drawable.table_cell_bg_selected_skin);
                                    }else {
                                        chechBox.setImageResource(R.drawable.check_off_normal);
                                        v.setBackgroundResource(R.drawable.table_cell_bg_normal);
                                    }
                                    
                                    // Recounts all rows. After the loop isChecked is true when any
                                    // row is checked. Example: two checked rows disable new,
                                    // disable rename because the count is not 1, and enable
                                    // delete; with none checked, new is enabled again and the
                                    // other two are disabled.
                                    int checkedCount = 0;
                                    for(int loop = 0; loop < mAdapter.getCount(); loop++){
                                        JSONObject item = mAdapter.getItem(loop);
                                        try {
                                            if(item.has("CHECKED")) {
                                                if(item.getBoolean("CHECKED")) {
                                                    ++checkedCount;
                                                    isChecked = true;
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    findViewById(R.id.btn_new_group).setEnabled(!isChecked);
                                    findViewById(R.id.btn_rename_group).setEnabled(isChecked && (checkedCount == 1));
                                    findViewById(R.id.btn_delete_group).setEnabled(isChecked);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }                                
                            }
                        }
                    });
                    
                } catch (Exception e) {
                    e.printStackTrace();
                }               
               
                return convertView;
            }
            
        });
        if(lastId >= 0 && prevListCount >= 0 && (prevListCount + 1) == mAdapter.getCount()) {
            for(int loop = 0; loop < mAdapter.getCount(); loop++) {
                JSONObject item = mAdapter.getItem(loop);
                try {
                    if(lastId == item.getInt("group_id")) {
                        lv.setSelectionFromTop(loop, 0);
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }                
            }
        }else
            lv.setSelectionFromTop(first, pos);
    }
    /**
     * Shows a one-button alert through AramDialog; when it is dismissed the footer field is
     * focused again and the keyboard reopened, so the user can correct the name.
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
     * Click handler that dispatches on the view id; every case except the action-menu toggle falls
     * through to hideActionMenu at the end.
     */
    public void onClick(View view) {
        ListView lv = (ListView)findViewById(R.id.group_list_view);        
        switch(view.getId()) {
        case R.id.btn_close:
            // RESULT_OK is set before finish so the caller receives it.
            setResult(RESULT_OK);
            finish();        
            break;
        
        case R.id.ic_action_results_option:
        	Log.v("TT", "toggle..");
            toggleActionMenu(this, view);            
            // Returns early so the menu just toggled is not hidden again by hideActionMenu below.
            return;
        	
        case R.id.btn_new_group:
        {
            mFooterView.setVisibility(View.VISIBLE);
            // Detaching the empty view lets the list, and with it the footer field, stay visible
            // while there are no groups yet.
            lv.setEmptyView(null);
            // Deferred by 50 ms so the footer just made visible can be laid out before it takes
            // focus and the list scrolls to it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showKeyboard();
                }
            }, 50);
        }
        break;

        case R.id.btn_rename_group:
        {
            String currentState = ((TextView)view).getText().toString();
            // The label Rename means no rename is running, so the first checked row gets the
            // editor dialog; any other label (OK, set below on non-phone layouts) commits the
            // rename.
            if(getString(R.string.Rename).equals(currentState) == true) {               
                for(int loop = 0; loop < mAdapter.getCount(); loop++) {
                    mCurrentEditItem = mAdapter.getItem(loop);
                    try {
                        if(mCurrentEditItem.has("CHECKED")) {
                            if(mCurrentEditItem.getBoolean("CHECKED")) {
                                // On non-phone layouts the two buttons act as OK and Cancel during
                                // the rename; delete is enabled so it can work as Cancel.
                                if(isPhone() == false) {
                                    findViewById(R.id.btn_delete_group).setEnabled(true);
                                    findViewById(R.id.btn_new_group).setEnabled(false);
                                    ((TextView)view).setText(R.string.OK);
                                    ((TextView)findViewById(R.id.btn_delete_group)).setText(R.string.Cancel);
                                }
                                mGroupNameEditor = new EditText(this);
                                mGroupNameEditor.setSingleLine(true);
                                String name = mCurrentEditItem.getString("group_name");
                                mGroupNameEditor.setText(name);
                                // Puts the cursor at the end of the current name.
                                mGroupNameEditor.setSelection(name.length());
                                mGroupNameEditor.setOnKeyListener(new View.OnKeyListener() {            
                                    @Override
                                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                                        boolean handled = true;
                                        // An Enter release saves; updateItem keeps the dialog open
                                        // when the name is empty or already taken.
                                        if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                                            updateItem(true);
                                        }else {
                                            handled = false;
                                        }           
                                        return handled;
                                    }
                                });
                                // Any earlier rename dialog is dismissed first, so only one is
                                // tracked.
                                if(mGroupNameDialog != null) {
                                    mGroupNameDialog.dismiss();
                                    mGroupNameDialog = null;
                                }
                                mGroupNameDialog = (AlertDialog)AramDialog.getInstance().showDialog(new AlertDialog.Builder(this).setView(mGroupNameEditor).create());
                                mGroupNameDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {                                    
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        mGroupNameDialog = null;
                                        hideKeyboard();
                                    }
                                });
                                showKeyboard(mGroupNameEditor);
                                // Stops at the first checked row; the rename button is enabled
                                // only when exactly one row is checked.
                                break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }  
                }                
            }else
                updateItem(true);            
        }
        break;
        
        case R.id.btn_delete_group:
        {
            String currentState = ((TextView)view).getText().toString();
            // The label Delete asks for confirmation and then deletes each checked row by
            // group_id; the label Cancel, set during a non-phone rename, abandons the rename
            // without saving.
            if(getString(R.string.Delete).equals(currentState)) {
                AramDialog.getInstance().showDialog(new AlertDialog.Builder(this).setMessage(R.string.DeleteProcess).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        for(int loop = 0; loop < mAdapter.getCount(); loop++) {
                            JSONObject item = mAdapter.getItem(loop);
                            try {
                                if(item.has("CHECKED")) {
                                    if(item.getBoolean("CHECKED")) {
                                        DBHelper.deleteGroup(PhoneGroupListActivity.this, item.getInt("group_id"));
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // No rows stay checked after deletion, so the buttons return to their
                        // starting state before the list is rebuilt.
                        findViewById(R.id.btn_new_group).setEnabled(true);
                        findViewById(R.id.btn_rename_group).setEnabled(false);
                        findViewById(R.id.btn_delete_group).setEnabled(false);
                        refreshList();
                    }
                }).setNegativeButton(R.string.Cancel, null).create());
            }else {
                updateItem(false);
            }            
        }
        break;
        
        case R.id.btn_new_group_name_cancel:
            clearInputModule();
            break;
        }
        hideActionMenu();
    }
    
    /**
     * Ends a rename. With saveGroupName true it checks the editor text, returning early with a
     * toast and the dialog still open when the name is empty or equal to an existing group_name,
     * then writes it for mCurrentEditItem; with false it skips the write. Both paths refresh the
     * list, close the dialog and reset the three buttons.
     */
    private void updateItem(boolean saveGroupName) {
        EditText et = mGroupNameEditor;
        if(saveGroupName) {            
            String newName = et.getText().toString();
            if(TextUtils.isEmpty(newName)) {
                Toast.makeText(this, R.string.EmptyGroupName, Toast.LENGTH_SHORT).show();
                return;
            }
            JSONArray array = DBHelper.getGroupList(PhoneGroupListActivity.this);
            boolean hasEqual = false;
            for(int loop = 0; loop < array.length(); loop++) {
                try {
                    String name = array.getJSONObject(loop).getString("group_name");
                    if(name.equals(newName)) {
                        hasEqual = true;
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }                            
            }
            if(hasEqual) {
                Toast.makeText(this, R.string.ExistGroupName, Toast.LENGTH_SHORT).show();
                return;
            }
            
            if(mCurrentEditItem != null) {
                try {
                    DBHelper.updateGroupInfo(this, mCurrentEditItem.getInt("group_id"), et.getText().toString());                
                    mCurrentEditItem = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }               
            }
        }
        refreshList();
        if(mGroupNameDialog != null) {
            mGroupNameDialog.dismiss();
            mGroupNameDialog = null;
        }
        findViewById(R.id.btn_new_group).setEnabled(true);
        findViewById(R.id.btn_rename_group).setEnabled(false);
        findViewById(R.id.btn_delete_group).setEnabled(false);
        ((TextView)findViewById(R.id.btn_rename_group)).setText(R.string.Rename);
        ((TextView)findViewById(R.id.btn_delete_group)).setText(R.string.Delete);
        hideKeyboard();
    }
    @Override
    public void finish() {
    	// The keyboard is hidden before finishing so it does not stay over the next screen; the
    	// exit then plays the downtopout animation.
    	hideKeyboard();    	
    	super.finish();
    	overridePendingTransition(-1, R.anim.downtopout);
    }
    /**
     * Closes the new-group input, undoing what the new-group button did: restores the empty view,
     * clears the text, hides the footer and the keyboard.
     */
    private void clearInputModule() {
        
        ListView lv = (ListView)findViewById(R.id.group_list_view);
        lv.setEmptyView(mEmptyView);
        ((EditText)mFooterView.findViewById(R.id.group_name)).setText(null);
        mFooterView.setVisibility(View.GONE);
        hideKeyboard();
    }
    /**
     * Focuses the footer field and forces the soft keyboard open; also used when an alert is
     * dismissed, so entry can continue.
     */
    private void showKeyboard() {
        EditText et = (EditText)mFooterView.findViewById(R.id.group_name);
        et.requestFocus();        
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(getCurrentFocus(), InputMethodManager.SHOW_FORCED);
        
        // scroll down to the input footer
        ListView lv = (ListView)findViewById(R.id.group_list_view);        
        // The footer is the only extra row and sits after the adapter's rows, so position
        // getCount() is the footer itself.
        lv.setSelection(mAdapter.getCount());
    }
    
    /**
     * Same as above for any editor, without scrolling; used for the rename dialog.
     */
    private void showKeyboard(EditText et) {
        et.requestFocus();
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(getCurrentFocus(), InputMethodManager.SHOW_FORCED);       
    }    
    
}
