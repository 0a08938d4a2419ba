/*
 * Shows the customer list read from DBHelper.getUserList and lets the user manage it. The list is
 * sorted by MyComparator according to mSortOption and filtered by gender and group through the
 * adapter's setters. Customers can be checked for bulk delete or group assignment, and a row opens
 * the CustomerLayout detail panel, or in picker mode returns that customer to the caller. The
 * panel hosts a camera preview, driven by device keys or the shot button, whose confirmed shots
 * are saved under the customer's ImageManagement folder and recorded with
 * DBHelper.addImageManagement. State shared across these paths: mAdapter (rebuilt by
 * refreshAdapter), mGroupNames, the mode label btn_viewer_led and the static mLastSelectedUser.
 */
package com.talvatia.solutionist.artistry.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvatia.solutionist.artistry.R;
import com.talvatia.solutionist.artistry.base.ACamera;
import com.talvatia.solutionist.artistry.base.CONNECTION_STATE;
import com.talvatia.solutionist.artistry.base.DeviceInfo;
import com.talvatia.solutionist.artistry.base.KEY_ID;
import com.talvatia.solutionist.artistry.base.KEY_STATE;
import com.talvatia.solutionist.artistry.db.DBHelper;
import com.talvatia.solutionist.artistry.pc.LiteCamera;
import com.talvatia.solutionist.artistry.ui.CameraData;
import com.talvatia.solutionist.artistry.ui.CustomerLayout;
import com.talvatia.solutionist.artistry.ui.KeyListener;
import com.talvatia.solutionist.artistry.ui.bundles.DiagnosisBundle;
import com.talvatia.solutionist.artistry.utils.AramDialog;
import com.talvatia.solutionist.artistry.utils.JSONAdapter;
import com.talvatia.solutionist.artistry.utils.LitePreference;
import com.talvatia.solutionist.artistry.utils.Log;
import com.talvatia.solutionist.artistry.utils.SerialUtil;
import com.talvatia.solutionist.artistry.utils.SoundManager;
import com.talvatia.solutionist.artistry.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomerListActivity extends ViewActivity {
    /**
     * Request codes for the camera and gallery flows; only REQUEST_FOR_IMPORT_IMAGE starts an
     * activity here, and onActivityResult handles REQUEST_FOR_TAKE_IMAGE as a no-op.
     */
    public static final int REQUEST_FOR_TAKE_IMAGE = 101;
    public static final int REQUEST_FOR_IMPORT_IMAGE = 100;

    /**
     * Request code for the privacy terms screen; on RESULT_OK onActivityResult chains straight
     * into the new customer screen with RESULT_FOR_NEW_USER.
     */
    private static final int RESULT_FOR_NEW_USER_PRIVACY = 4;

    public static final int REQUEST_FOR_DIAGNOSIS = 2;
    public static final int REQUEST_FOR_MODIFY_USER = 3;
    /**
     * Despite the RESULT_ prefix, these two are request codes: they are passed to
     * startActivityForResult and matched against requestCode in onActivityResult.
     */
    private static final int RESULT_FOR_NEW_GROUP = 1;
    private static final int RESULT_FOR_NEW_USER = 0;
    private static final String TAG = "TEST";
    /**
     * user_id of the customer whose row was last opened, or -1 for none. Being static, it is
     * shared by every instance of this activity. It is the owner id for imported and shot images
     * and is used to reopen the panel after a customer is modified.
     */
    private static int mLastSelectedUser = -1;
    /**
     * Replaced by a new CustomerListAdapter on every refreshAdapter call and null only until the
     * first call in onCreate.
     */
    private JSONAdapter<JSONObject> mAdapter = null;
    /**
     * Maps group_id to group_name and is rebuilt by getGroupList. invertMap turns it around to
     * resolve a displayed group label back to its id.
     */
    private HashMap<String, String> mGroupNames = new HashMap<String, String>();
    /**
     * 0 = name ascending, 1 = name descending, 2 = recent-diagnosis ascending, 3 =
     * recent-diagnosis descending. It is read by MyComparator and changed only by the sortname and
     * sortdate headers.
     */
    private int mSortOption = 0;
    /**
     * True when started with the CHOOSE_CUSTOMER extra. It selects the picker layouts, skips all
     * checkbox wiring, and makes a row click return the customer as the activity result.
     */
    private boolean mIsCallForChooseCustomer = false;

    /**
     * Created on first use by getCustomerLayout; do not read this field directly.
     */
    private CustomerLayout mCustomerLayout = null;
    /**
     * Used in getView to apply each row's selected state in a posted Runnable instead of inline.
     */
    private Handler mHandler = new Handler();

    // Routes device keys to the buttons of the shot confirmation dialog
    private KeyListener mEmptyListener = new KeyListener() {
        @Override
        public boolean onKey(KEY_ID keyId, KEY_STATE state) {
            SoundManager.playClick();
            // While the shot confirmation dialog is up, up and down press Cancel and the camera
            // key presses OK. Every key is reported as handled.
            switch (keyId) {
            case KEY_ID_MENU_UP:
            case KEY_ID_MENU_DOWN:
                mConfirmDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
                break;
            case KEY_ID_MENU_CAMERA:
                mConfirmDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                break;
            default:
                break;
            }
            return true;
        }
    };
    /**
     * The dialog that is open for the current shot. onShot sets it, and its dismiss listener sets
     * it back to null.
     */
    private AlertDialog mConfirmDialog = null;

    @Override
    protected int getLayoutId() {
        // Depends on mIsCallForChooseCustomer, so the flag must be set before anything asks for
        // the layout.
        return mIsCallForChooseCustomer ? R.layout.customer_choose_list_activity : R.layout.customer_list_activity;
    }

    @Override
    protected void decodeMainIcon() {
    }

    @Override
    protected boolean isSetListener() {
        return !mIsCallForChooseCustomer;
    }

    @Override
    protected void onCreate(Bundle b) {
        // Set before super.onCreate, so getLayoutId and isSetListener already see the picker flag
        // if the base class queries them during its own onCreate.
        mIsCallForChooseCustomer = getIntent().getBooleanExtra("CHOOSE_CUSTOMER", false);
        super.onCreate(b);
        // Highlights the CRM entry of the main menu. That menu is only present in the non-picker,
        // non-phone layout.
        if (!mIsCallForChooseCustomer && !isPhone()) {
            findViewById(R.id.main_menu_crm).setSelected(true);
        }
        ListView view = (ListView)findViewById(R.id.customer_list);

        // Group names must be loaded first because refreshAdapter resolves the group filter label
        // through mGroupNames.
        getGroupList();
        refreshAdapter();

        if (!mIsCallForChooseCustomer) {
            // Select-all toggle. It flips its own selected state, writes that value as CHECKED
            // into every adapter item, and enables or disables delete and assign to match. With an
            // empty list it does nothing.
            findViewById(R.id.customer_all_check).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mAdapter.getCount() > 0) {
                        v.setSelected(!v.isSelected());
                        boolean isChecked = v.isSelected();
                        for (int i = 0; i < mAdapter.getCount(); ++i) {
                            JSONObject item = mAdapter.getItem(i);
                            try {
                                item.put("CHECKED", isChecked);
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        deleteAssignOnOff(isChecked);
                        // Invalidation makes the list rebind every row, so getView picks up the
                        // new CHECKED values.
                        mAdapter.notifyDataSetInvalidated();
                    }
                }
            });
        }
        // A USER_INFO extra (customer JSON with user_id) opens the detail panel for that customer
        // straight away. If parsing fails or no row matches, the list is shown as usual.
        String userInfo = getIntent().getStringExtra("USER_INFO");
        if (!TextUtils.isEmpty(userInfo)) {
            try {
                final int userId = new JSONObject(userInfo).getInt("user_id");
                for (int i = 0; i < mAdapter.getCount(); ++i) {
                    JSONObject obj = mAdapter.getItem(i);
                    if (obj.getInt("user_id") == userId) {
                        CustomerLayout layout = getCustomerLayout();
                        layout.init(obj, mGroupNames);
                        layout.setVisibility(View.VISIBLE);
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The name header starts out highlighted because mSortOption starts at 0 (name ascending).
        TextView nameSort = (TextView)findViewById(R.id.sortname);
        nameSort.setTextColor(Color.WHITE);
        nameSort.setTypeface(nameSort.getTypeface(), Typeface.BOLD);
        // Because of the findViewById override, this is the mode label inside CustomerLayout, not
        // a view of the activity layout.
        final TextView tv = (TextView)findViewById(R.id.btn_viewer_led);
        Log.v("LP", "set listener? tv : " + tv + ", this : " + this);
        tv.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.v("LP", "afterText? s : " + s.toString());
                // The watcher is taken off while refreshFilter runs and put back afterwards, so
                // any text change made inside refreshFilter cannot re-enter this watcher.
                tv.removeTextChangedListener(this);
                getCustomerLayout().refreshFilter();
                tv.addTextChangedListener(this);
            }
        });

        DeviceInfo info = LitePreference.getCurrentDevice(getActivity());
        // The all-time privacy manual button is hidden by default. It is shown only for a device
        // whose certification state is 1 and whose sub-vendor is Korea, Thai or passes
        // SerialUtil.isSEAVendor.
        View view_all_time = findViewById(R.id.privacy_manual_all_time);
        view_all_time.setVisibility(View.GONE);
        if (info != null && info.getCertificationState() == 1) {
            Log.v("IN", "info : " + info + ", info.getSubVendor() : " + info.getSubVendor());
            if ("Korea".equals(info.getSubVendor()) || "Thai".equals(info.getSubVendor()) || SerialUtil.isSEAVendor(info.getSubVendor())) {
                view_all_time.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public KeyListener getKeyListener() {
        // Created once and cached in mKeyListener. On the camera key it either shoots, starts the
        // preview, or pings the camera when it is not connected. Up and down cycle the measuring
        // mode label while the preview is hidden, and stop the preview while it is shown.
        if (mKeyListener == null) {
            mKeyListener = new KeyListener() {

                @Override
                public boolean onKey(KEY_ID keyId, KEY_STATE state) {
                    Log.v("PA", "onKey, keyId : " + keyId + ", state : " + state);
                    // Keys are ignored unless isEnableKey holds, that is, the detail panel is
                    // visible and uses image management.
                    if (!isEnableKey()) {
                        return false;
                    }
                    switch (keyId) {

                    case KEY_ID_MENU_CAMERA:
                        // The shot is refused while pen mode is selected, while a camera
                        // resolution change is pending, or while the shot button is disabled.
                        View view = findViewById(R.id.btn_penmode);
                        if (view != null) {
                            if (view.isSelected()) {
                                break;
                            }
                        }
                        if (Utils.isNowWaitingCamResolution()) {
                            break;
                        }
                        if(!isEnableShot()) {
                            break;
                        }
                        // Only WiFi and USB connections can shoot. Any other state falls to the
                        // ping branch below.
                        if ((ACamera.getConnectionState() == CONNECTION_STATE.CONNECTION_STATE_WIFI
                            || ACamera.getConnectionState() == CONNECTION_STATE.CONNECTION_STATE_USB)) {
                            Log.v("PA", "CameraData.getInstance().isPreviewVisible() : " + CameraData.getInstance().isPreviewVisible());
                            if (CameraData.getInstance().isPreviewVisible()) {
                                TextView tv = (TextView) findViewById(R.id.btn_viewer_led);
                                final String led = tv.getText().toString();
                                // Hair-loss modes shoot through the native camera of getPreview.
                                // Every other mode asks the LiteCamera instance for a shot, whose
                                // bytes are expected to come back through onShot.
                                if (isHairLoss(led)) {
                                    Log.v("PA", "call take");
                                    getPreview().getCamera().takePicture(null, null,
                                            new Camera.PictureCallback() {

                                                @Override
                                                public void onPictureTaken(byte[] data, Camera camera) {
                                                    // The native frame is mirrored and trimmed using the
                                                    // camera index and the margins from the base class
                                                    // before it reaches onShot.
                                                    final byte[] mirrorData = Utils.getNativeCameraMirror(getActivity(),
                                                            data, getCameraIndex(), mMarginWidth, mMarginHeight);
                                                    onShot(mirrorData);


                                                    // After the shot, the native preview container is
                                                    // emptied and hidden, together with its
                                                    // camera-switching indicator.
                                                    RelativeLayout layout = getCurrentMjpegView(null);
                                                    FrameLayout nativeLayout = (FrameLayout)layout.findViewById(R.id.camera_image_native);
                                                    nativeLayout.removeAllViews();
                                                    nativeLayout.setVisibility(View.GONE);
                                                    View loadingView = layout.findViewById(R.id.preview_camera_switching);
                                                    loadingView.setVisibility(View.GONE);
                                                }
                                            }
                                    );
                                }
                                else {
                                    final LiteCamera localCamera = CameraData.getInstance().getCameraInstance();
                                    if (localCamera != null) {
                                        localCamera.takeShot(true);
                                    }
                                }
                            }
                            else {
                                startPreview(null);
                            }
                        } else {
                            // If a ping is already running, the disconnect dialog is shown.
                            // Otherwise a ping starts and a preview request is flagged, and the
                            // key is reported as unhandled.
                            if (CameraData.getInstance().isPingProcessRunning()) {
                                Utils.showDisconnectDialog(CustomerListActivity.this);
                            } else {
                                final LiteCamera localCamera = CameraData.getInstance().getCameraInstance();
                                if (localCamera != null) {
                                    localCamera.makeCameraPing();
                                }
                                setIsCameraPreviewRequest(true);
                            }
                            return false;
                        }
                        return true;
                    case KEY_ID_MENU_UP:
                    case KEY_ID_MENU_DOWN:
                        SoundManager.playClick();
                        if (!CameraData.getInstance().isPreviewVisible()) {
                            TextView tv = (TextView) findViewById(R.id.btn_viewer_led);
                            String led = tv.getText().toString();
                            Log.v("LP", "start.. this : " + this + ", context : " + CustomerListActivity.this);
                            getRunningType(CustomerListActivity.this);
                            // The label is matched against mRunningItems. Hair-loss ids are
                            // compared through getHairLossConvertString because their label is the
                            // composite text, e.g. HairLoss followed by " (Front)". Down takes the
                            // next resource and up the previous one.
                            int next = -1;
                            Log.v("LP", "mRunningItems.size() : " + mRunningItems.size());
                            for (int i = 0; i < mRunningItems.size(); i++) {
                                int resId = mRunningItems.get(i);
                                String str = "";
                                if(isHairLoss(resId)) {
                                    str = getHairLossConvertString(resId);
                                }
                                else {
                                    str = getString(resId);
                                }
                                Log.v("LP", "custeorm list, led : " + led + ", str : " + str);
                                if (led.equals(str)) {
                                    if (keyId == KEY_ID.KEY_ID_MENU_DOWN) {
                                        next = getNextStringResource(resId);
                                    }
                                    else {
                                        next = getPrevStringResource(resId);
                                    }
                                    break;
                                }
                            }
                            Log.v("LP", "next : " + next + ", string : " + getHairLossConvertString(next));
                            // Setting the text fires the watcher added in onCreate, which calls
                            // refreshFilter on the panel.
                            tv.setText(getHairLossConvertString(next));
                        }
                        else {
                            stopPreview(false);
                        }
                        return true;
                    }
                    return false;
                }
            };
        }
        return mKeyListener;
    }

    @Override
    public View findViewById(int id) {
        // Every lookup of btn_viewer_led, including lookups made by the base class, is sent to the
        // customer panel. The panel is inflated on demand by this lookup.
        return id == R.id.btn_viewer_led
                ? getCustomerLayout().findViewById(R.id.btn_viewer_led)
                : super.findViewById(id);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Takes focus off the panel's description field when the activity pauses.
        getCustomerLayout().doDescriptionViewClearFocus();
    }

    public CustomerLayout getCustomerLayout() {
        // The panel layout follows the running type: 1 and 2 are the two hair layouts, and any
        // other value is the skin layout. The choice is fixed for the life of the activity.
        if (mCustomerLayout == null) {
            switch (getRunningType(this)) {
            case 1:
                mCustomerLayout = (CustomerLayout)getLayoutInflater().inflate(R.layout.hair_202_customer_layout, null);
                break;
            case 2:
                mCustomerLayout = (CustomerLayout)getLayoutInflater().inflate(R.layout.hair_203_customer_layout, null);
                break;
            default:
                mCustomerLayout = (CustomerLayout)getLayoutInflater().inflate(R.layout.skin_customer_layout, null);
                break;
            }
            // Needs setContentView to have run, because the panel is added to
            // customer_layout_includer. It is attached hidden and full size.
            ViewGroup group = (ViewGroup)findViewById(R.id.customer_layout_includer);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mCustomerLayout.setLayoutParams(params);
            mCustomerLayout.setVisibility(View.GONE);
            group.addView(mCustomerLayout);
        }
        return mCustomerLayout;
    }

    private boolean isVisibleCompareLayout() {
        return getCustomerLayout().isVisibleCompareLayout();
    }

    private void compareLayoutGone() {
        getCustomerLayout().hideCompareLayout();
    }

    @Override
    public void onBackPressed() {
        Log.v("FINI", "1");
        // Back is handled in this order: sliding menu, camera preview, compare view, detail panel,
        // then leaving the screen. Only the last three reach the main menu re-show at the end.
        if (backUsedFromSlidingMenu()) {
            Log.v("FINI", "2");
            return;
        }
        Log.v("FINI", "3");
        if (CameraData.getInstance().isPreviewVisible()) {
            Log.v("FINI", "4");
            stopPreview(false);
            return;
        }
        Log.v("FINI", "5");
        CustomerLayout layout = getCustomerLayout();
        Log.v("FINI", "6");
        if (isVisibleCompareLayout()) {
            Log.v("FINI", "7");
            compareLayoutGone();
        } else if (layout.getVisibility() == View.VISIBLE) {
            Log.v("FINI", "8");
            customerLayoutGone();
        } else {
            Log.v("FINI", "9");
            // In picker mode back finishes the activity and returns any result set by a row click.
            // Otherwise it navigates home.
            if (mIsCallForChooseCustomer) {
                Log.v("FINI", "10");
                finish();
            }
            else {
                Log.v("FINI", "11");
                goToMain();
            }
        }
        View mainMenu = getMainMenuView();
        if (mainMenu != null) {
            mainMenu.setVisibility(View.VISIBLE);
        }
    }
    protected void goToMain() {
        // Goes home by replaying a click on the main menu's home item through the base class
        // handler.
        onMainMenuClick(findViewById(R.id.main_menu_home));
    }

    public void notifyDataset() {

    }

    private void getGroupList() {
        // Rebuilds mGroupNames from scratch. A group entry that fails to parse is skipped and the
        // others are kept.
        JSONArray groupArray = DBHelper.getGroupList(this);
        mGroupNames.clear();
        for (int i = 0; i < groupArray.length(); ++i) {
            try {
                JSONObject group = groupArray.getJSONObject(i);
                mGroupNames.put(group.getString("group_id"), group.getString("group_name"));
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void refreshAdapter() {
        // Reloads all users, sorts them with MyComparator, rebuilds the adapter, reapplies the
        // current gender and group filters, and then restores the scroll position or jumps to a
        // newly added customer.
        JSONArray array = DBHelper.getUserList(this);

        int lastId = -1;
        try {
            JSONObject[] list = new JSONObject[array.length()];
            for (int i = 0; i < array.length(); ++i) {
                list[i] = array.getJSONObject(i);
            }
            Arrays.sort(list, new MyComparator());
            array = new JSONArray();
            for (JSONObject obj : list) {
                // Tracks the highest user_id seen. It is used below to scroll to the row of a
                // customer just added.
                lastId = Math.max(lastId, obj.getInt("user_id"));
                array.put(obj);
            }
        }
        catch (Exception e1) {
            e1.printStackTrace();
        }
        if (!mIsCallForChooseCustomer) {
            // Items come fresh from DBHelper without CHECKED flags, so select-all and both bulk
            // buttons are reset to match.
            findViewById(R.id.customer_all_check).setSelected(false);
        }
        findViewById(R.id.btn_crm_assign_group).setEnabled(false);
        findViewById(R.id.btn_crm_delete).setEnabled(false);
        EditText et = (EditText)findViewById(R.id.btn_crm_search);
        et.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter in the search box only hides the keyboard and consumes the key.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    hideKeyboard();
                    return true;
                }
                return false;
            }
        });
        et.addTextChangedListener(new TextWatcher() {@Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
         @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
         }
         @Override
        public void afterTextChanged(Editable s) {
            // The clear-search button is visible only while the query has text.
            View v = findViewById(R.id.btn_cancel_search);
            if(TextUtils.isEmpty(s.toString())) {
                v.setVisibility(View.GONE);
            } else {
                v.setVisibility(View.VISIBLE);
            }
        }
        });
        // Saves the first visible index and its pixel offset before the adapter is replaced, so
        // the view can return to the same place.
        ListView lv = (ListView)findViewById(R.id.customer_list);
        int first = 0;
        int pos = 0;
        if (lv != null) {
            first = lv.getFirstVisiblePosition();
            if (lv.getChildAt(0) != null) {
                pos = lv.getChildAt(0).getTop();
            }
        }
        // Stays -1 on the first call from onCreate, which skips the jump-to-new-customer logic.
        int prevListCount = -1;
        if (mAdapter != null) {
            prevListCount = mAdapter.getCount();
        }
        mAdapter = new CustomerListAdapter(this, array, lv, et, findViewById(R.id.customer_empty));

        TextView tv = (TextView) findViewById(R.id.btn_all_gender);
        String current = tv.getText().toString();
        // The filters are rebuilt from the button labels, so they survive the adapter being
        // replaced. Gender codes match getView: "0" is male, "1" is female, null is all.
        if (getString(R.string.GenderMale).equals(current)) {
            mAdapter.setGender("0");
        } else if (getString(R.string.GenderFemale).equals(current)) {
            mAdapter.setGender("1");
        } else {
            mAdapter.setGender(null);
        }

        // Group label to id through the inverted map. The AllGroup label, or a label that no
        // longer names a group, gives a null filter.
        Map<String, String> invert = invertMap(mGroupNames);
        tv = (TextView) findViewById(R.id.btn_all_group);
        String item = tv.getText().toString();
        if (getString(R.string.AllGroup).equals(item)) {
            mAdapter.setGroup(null);
        } else {
            String id = invert.get(item);
            mAdapter.setGroup(id);
        }

        if (lastId >= 0 && prevListCount >= 0) {
            // Exactly one more row than before is taken as a new customer. For example, with 5
            // rows before and 6 now, the row whose user_id equals lastId is scrolled to the top.
            // If that row is not found, the old scroll position is not restored either.
            if (prevListCount + 1 == mAdapter.getCount()) {
                for(int i = 0; i < mAdapter.getCount(); ++i) {
                    JSONObject obj = mAdapter.getItem(i);
                    try {
                        if (lastId == obj.getInt("user_id")) {
                            lv.setSelectionFromTop(i, 0);
                            return;
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return;
            }
        }
        // Otherwise the list returns to the saved index and offset, e.g. index 12 at offset -30
        // keeps row 12 partly scrolled off as before.
        lv.setSelectionFromTop(first, pos);
    }

    @Override
    public void onClick(View view) {
        final TextView nameSort = (TextView)findViewById(R.id.sortname);
        final TextView dateSort = (TextView)findViewById(R.id.sortdate);
        switch (view.getId()) {
        case R.id.btn_crm_new_customer:
            // For Korea, Thai and SEA sub-vendors the privacy terms screen comes first, and
            // onActivityResult opens the new customer form once it returns RESULT_OK. Other
            // vendors go straight to the form.
            String subvendor = getSubVendor();
            if (subvendor.equals("Korea") || subvendor.equals("Thai") || SerialUtil.isSEAVendor(subvendor)) {
                DeviceInfo info = LitePreference.getCurrentDevice(getActivity());
                if (info != null) {
                    Locale locale;
                    // Korea uses getLocale for its sub-vendor, and the others use
                    // getPrivacyPopupLocale. A null locale leaves the configuration unchanged.
                    if (info.getSubVendor().equals("Korea")) {
                        locale = getLocale(info.getSubVendor());
                    } else {
                        locale = getPrivacyPopupLocale();
                    }
                    if (locale != null) {
                        // Changes the locale of the base context's resources before the terms
                        // screen starts.
                        Configuration configuration = getBaseContext().getResources().getConfiguration();
                        configuration.locale = locale;
                        getBaseContext().getResources().updateConfiguration(configuration, null);
                    }
                }
                startActivityForResult(new Intent(this, getMyClass(this, "PrivacyTermActivity")), RESULT_FOR_NEW_USER_PRIVACY);
                overridePendingTransition(R.anim.topdownin, -1);
                return;
            }
            startActivityForResult(new Intent(this, getMyClass(this, "NewCustomerActivity")), RESULT_FOR_NEW_USER);
            overridePendingTransition(R.anim.topdownin, -1);
            break;
        case R.id.btn_cancel_search:
            EditText et = (EditText)findViewById(R.id.btn_crm_search);
            et.setText("");
            hideKeyboard();
            break;
        case R.id.btn_all_group:
            // The filter dialog is shown only when at least one group exists. Entry 0 is AllGroup
            // and the group names follow in plain String order.
            if (mGroupNames.size() > 0) {
                String[] lists = new String[mGroupNames.size() + 1];
                Collection<String> coll = mGroupNames.values();
                String[] names = coll.toArray(new String[0]);
                Arrays.sort(names, new Comparator<String>() {
                    @Override
                    public int compare(String lhs, String rhs) {
                        return lhs.compareTo(rhs);
                    }
                });
                lists[0] = getString(R.string.AllGroup);
                for(int i = 1; i < lists.length; i++) {
                    lists[i] = names[i - 1];
                }
                AramDialog.getInstance().showDialog(new AlertDialog.Builder(this)
                .setItems(lists, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final Map<String, String> invert = invertMap(mGroupNames);
                        AlertDialog popup = (AlertDialog)dialog;
                        ListView listView = popup.getListView();
                        // Entry 0 is the AllGroup text, not null. invert.get of that text gives
                        // null unless a group has that exact name, so the filter is cleared and
                        // the label keeps the AllGroup text.
                        String item = (String)listView.getAdapter().getItem(which);
                        TextView tv = (TextView)findViewById(R.id.btn_all_group);
                        if (item == null) {
                            mAdapter.setGroup(null);
                            tv.setText(R.string.AllGroup);
                        }
                        else {
                            String id = invert.get(item);
                            mAdapter.setGroup(id);
                            tv.setText(item);
                        }
                    }
                })
                .create());
            }
            break;
        case R.id.btn_all_gender:
            AramDialog.getInstance().showDialog(new AlertDialog.Builder(this)
            .setItems(new String[]{getString(R.string.AllGender), getString(R.string.GenderMale), getString(R.string.GenderFemale)}, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    final TextView tv = (TextView)findViewById(R.id.btn_all_gender);
                    // Dialog index 0, 1, 2 maps to filter null, "0", "1": all, male, female.
                    switch (which) {
                    case 0:
                        mAdapter.setGender(null);
                        tv.setText(R.string.AllGender);
                        break;
                    case 1:
                        mAdapter.setGender("0");
                        tv.setText(R.string.GenderMale);
                        break;
                    case 2:
                        mAdapter.setGender("1");
                        tv.setText(R.string.GenderFemale);
                        break;
                    }
                }
            })
            .create());
            break;
        case R.id.sortname:
            // Name header: from name ascending (0) it switches to descending (1), and from any
            // other option it goes back to name ascending. For example, tapping it while sorting
            // by date (2 or 3) gives 0.
            switch (mSortOption) {
            case 0:
                mSortOption = 1;
                nameSort.setText(R.string.SortNameDESC);
                break;
            case 1:
            case 2:
            case 3:
                mSortOption = 0;
                nameSort.setText(R.string.SortNameASC);
                break;
            }
            // The active sort header is drawn white and bold, the other black and normal.
            dateSort.setTextColor(Color.BLACK);
            dateSort.setTypeface(dateSort.getTypeface(), Typeface.NORMAL);
            nameSort.setTextColor(Color.WHITE);
            nameSort.setTypeface(nameSort.getTypeface(), Typeface.BOLD);
            doSortList();
            break;
        case R.id.sortdate:
            // Date header: from 0, 1 or 3 it moves to ascending (2), and pressing it again at 2
            // moves to descending (3).
            switch (mSortOption) {
            case 0:
            case 1:
            case 3:
                mSortOption = 2;
                dateSort.setText(R.string.SortDateASC);
                break;
            case 2:
                mSortOption = 3;
                dateSort.setText(R.string.SortDateDESC);
                break;
            }
            dateSort.setTextColor(Color.WHITE);
            dateSort.setTypeface(dateSort.getTypeface(), Typeface.BOLD);
            nameSort.setTextColor(Color.BLACK);
            nameSort.setTypeface(nameSort.getTypeface(), Typeface.NORMAL);
            doSortList();
            break;
        case R.id.privacy_manual_all_time:
            // Applies the same locale switch as the new customer path, then opens the all-time
            // privacy manual without waiting for a result.
            DeviceInfo info = LitePreference.getCurrentDevice(getActivity());
            if (info != null) {
                Locale locale;
                if (info.getSubVendor().equals("Korea")) {
                    locale = getLocale(info.getSubVendor());
                } else {
                    locale = getPrivacyPopupLocale();
                }
                if (locale != null) {
                    Configuration configuration = getBaseContext().getResources().getConfiguration();
                    configuration.locale = locale;
                    getBaseContext().getResources().updateConfiguration(configuration, null);
                }
            }
            startActivity(new Intent(this, getMyClass(this, "TermManualAllTimeActivity")));
            overridePendingTransition(R.anim.topdownin, -1);
            break;
        case R.id.btn_crm_edit_group:
            // The group editor is started for a result, so onActivityResult can reload names and
            // repair the group filter label.
            startActivityForResult(new Intent(this, getMyClass(this, "GroupListActivity")), RESULT_FOR_NEW_GROUP);
            overridePendingTransition(R.anim.topdownin, -1);
            break;
        case R.id.btn_crm_assign_group:
            // Entry 0 is UnassignedGroup and writes group id 0. Other entries resolve their name
            // to an id through the inverted map and parse it as an int.
            String[] lists = new String[mGroupNames.size() + 1];
            Collection<String> coll = mGroupNames.values();
            String[] names = coll.toArray(new String[0]);
            Arrays.sort(names, new Comparator<String>() {
                @Override
                public int compare(String lhs, String rhs) {
                    return lhs.compareTo(rhs);
                }
            });
            lists[0] = getString(R.string.UnassignedGroup);
            for(int i = 1; i < lists.length; i++) {
                lists[i] = names[i - 1];
            }
            AramDialog.getInstance().showDialog(new AlertDialog.Builder(this)
            .setTitle(R.string.AssignGroup)
            .setItems(lists, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    final Map<String, String> invert = invertMap(mGroupNames);
                    AlertDialog popup = (AlertDialog)dialog;
                    ListView listView = popup.getListView();
                    String item = (String)listView.getAdapter().getItem(which);
                    // Every checked customer is written back with its stored fields and only the
                    // group changed. A customer whose fields fail to read is skipped.
                    // refreshAdapter then reloads the list and clears all checks.
                    for (int i = 0; i < mAdapter.getCount(); ++i) {
                        JSONObject user;
                        try {
                            user = mAdapter.getItem(i);
                            if (user.has("CHECKED") && user.getBoolean("CHECKED")) {
                                if (which == 0) {
                                    DBHelper.updateUserInfo(CustomerListActivity.this, user.getInt("user_id"), user.getString("profile_image_path"),
                                            user.getString("first_name"), user.getString("last_name"), user.getString("name"),
                                            user.getInt("age"), user.getInt("gender"), user.getString("email"), user.getString("memo"),
                                            0, null, user.getInt("skin_type"));
                                }
                                else {
                                    String id = invert.get(item);
                                    DBHelper.updateUserInfo(CustomerListActivity.this, user.getInt("user_id"), user.getString("profile_image_path"),
                                            user.getString("first_name"), user.getString("last_name"), user.getString("name"),
                                            user.getInt("age"), user.getInt("gender"), user.getString("email"), user.getString("memo"),
                                            Integer.parseInt(id), null, user.getInt("skin_type"));
                                }
                            }
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    refreshAdapter();
                }
            }).create());
            break;
        case R.id.btn_crm_delete:
            new AlertDialog.Builder(this)
            .setMessage(R.string.DeleteProcess)
            .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Ids are collected first and deleted afterwards, and the list is reloaded
                    // only if at least one customer was checked.
                    ArrayList<Integer> lists = new ArrayList<Integer>();
                    for (int i = 0; i < mAdapter.getCount(); ++i) {
                        JSONObject item;
                        try {
                            item = mAdapter.getItem(i);
                            if (item.has("CHECKED") && item.getBoolean("CHECKED")) {
                                lists.add(item.getInt("user_id"));
                            }
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (lists.size() > 0) {
                        for (Integer id : lists) {
                            DBHelper.deleteUser(CustomerListActivity.this, id);
                        }
                        refreshAdapter();
                    }
                }
            })
            .setNegativeButton(R.string.Cancel, null)
            .create()
            .show();
            break;
        case R.id.btn_take_picture:
            // Same flow as the camera key, without the pen mode and isEnableShot checks and
            // without clearing the native preview view after the shot.
            if (Utils.isNowWaitingCamResolution()) {
                break;
            }
            if ((ACamera.getConnectionState() == CONNECTION_STATE.CONNECTION_STATE_WIFI
                || ACamera.getConnectionState() == CONNECTION_STATE.CONNECTION_STATE_USB)) {
                if (CameraData.getInstance().isPreviewVisible()) {
                    TextView tv = (TextView) findViewById(R.id.btn_viewer_led);
                    final String led = tv.getText().toString();
                    if (isHairLoss(led)) {
                        getPreview().getCamera().takePicture(null, null,
                                new Camera.PictureCallback() {

                                    @Override
                                    public void onPictureTaken(byte[] data, Camera camera) {
                                        final byte[] mirrorData = Utils.getNativeCameraMirror(getActivity(),
                                                data, getCameraIndex(), mMarginWidth, mMarginHeight);
                                        onShot(mirrorData);
                                    }
                                }
                        );
                    }
                    else {
                        final LiteCamera localCamera = CameraData.getInstance().getCameraInstance();
                        localCamera.takeShot(true);
                    }
                }
                else {
                    startPreview(null);
                }
            } else {
                if (CameraData.getInstance().isPingProcessRunning()) {
                    Utils.showDisconnectDialog(CustomerListActivity.this);
                } else {
                    final LiteCamera localCamera = CameraData.getInstance().getCameraInstance();
                    if (localCamera != null) {
                        localCamera.makeCameraPing();
                    }
                    setIsCameraPreviewRequest(true);
                }
            }
            break;
        case R.id.btn_import:
            // Opens the system image picker. The result comes back under REQUEST_FOR_IMPORT_IMAGE.
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_FOR_IMPORT_IMAGE);
            break;
        default:
            super.onClick(view);
            break;
        }
    }

    private void doSortList() {
        // Sorting happens inside refreshAdapter through MyComparator, so a new sort option just
        // rebuilds the list.
        refreshAdapter();
    }

    /**
     * Resolves a content Uri to a file path through the MediaStore DATA column. Returns null for a
     * null cursor, an empty result or any exception.
     */
    private String getPath(Uri uri) {
        String[] projection = { MediaStore.Images.Media.DATA };
        try {
            Cursor cursor = managedQuery(uri, projection, null, null, null);
            if(cursor == null) {
                return null;
            }
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            if(cursor.moveToFirst()){
                return cursor.getString(column_index);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.v("RES", "onActivityResult, requestCode : " + requestCode + ", resultCode : " + resultCode);
        switch(requestCode) {
        case RESULT_FOR_NEW_GROUP:
            // The group id behind the current filter label is captured before the names are
            // reloaded. For example, if the label "VIP" is group 3 and the editor renamed group 3,
            // the label shows the new name. If group 3 was removed, the filter falls back to all
            // groups. This runs whatever the result code.
            Map<String, String> invert = invertMap(mGroupNames);
            TextView tv = (TextView)findViewById(R.id.btn_all_group);
            String item = tv.getText().toString();
            String id = invert.get(item);
            getGroupList();
            mAdapter.notifyDataSetInvalidated();
            String newName = getGroupName(id);
            if (TextUtils.isEmpty(newName)) {
                mAdapter.setGroup(null);
                tv.setText(R.string.AllGroup);
            }
            else {
                tv.setText(newName);
            }
            break;
        case RESULT_FOR_NEW_USER_PRIVACY:
            if (resultCode == Activity.RESULT_OK) {
                startActivityForResult(new Intent(this, getMyClass(this, "NewCustomerActivity")), RESULT_FOR_NEW_USER);
                overridePendingTransition(R.anim.topdownin, -1);
            }
            break;
        case REQUEST_FOR_IMPORT_IMAGE:
            // The picked file is copied under its own name into the ImageManagement folder of the
            // open customer. It is then recorded for mLastSelectedUser with a timestamp, the
            // panel's filter mode name, a relative path and the RUNNING_MODE preference.
            if(data != null) {
                final Uri uri = data.getData();
                if(uri == null) {
                    // A result without a Uri only shows a retry toast, but the panel list is still
                    // refreshed below.
                    Toast.makeText(this, R.string.Retry, Toast.LENGTH_SHORT).show();
                } else {
                    String path = getPath(uri);
                    if(!TextUtils.isEmpty(path)) {
                        final String filename = new File(path).getName();
                        String customerDir = getCustomerLayout().getCustomerDirPath();
                        String imageManagementDirPath = new StringBuilder().append(customerDir).append(File.separator).append("ImageManagement").toString();
                        File imageManagementDir = new File(imageManagementDirPath);
                        if (!imageManagementDir.exists()) {
                            imageManagementDir.mkdirs();
                        }
                        Utils.fileCopy(path, new StringBuilder().append(imageManagementDirPath).append(File.separator).append(filename).toString());

                        SimpleDateFormat dateFormat = new SimpleDateFormat(
                                "yyyy-MM-dd HH:mm:ss");
                        Date time = new Date(System.currentTimeMillis());
                        int diagType = LitePreference.getInt(
                                this, "RUNNING_MODE", 0);
                        DBHelper.addImageManagement(this, mLastSelectedUser,
                                dateFormat.format(time),
                                getCustomerLayout().getFilterModeName(),
                                "ImageManagement" + File.separator + filename, diagType);
                    }
                }
                Log.i("TEST", "REQUEST_FOR_IMPORT_IMAGE, data : " + data.toString());
                Log.i("TEST", "REQUEST_FOR_IMPORT_IMAGE, filter Mode Name : " + getCustomerLayout().getFilterModeName());

                getCustomerLayout().refreshAdapter();
                break;
            }
            // A cancelled pick with no data returns here, before the closing log line.
            return;
        case REQUEST_FOR_TAKE_IMAGE:
            break;
        default:
            // Requests not handled above act only on RESULT_OK.
            if (resultCode == Activity.RESULT_OK) {
                switch (requestCode) {
                case RESULT_FOR_NEW_USER:
                    refreshAdapter();
                    break;
                case REQUEST_FOR_DIAGNOSIS:

                    break;
                case REQUEST_FOR_MODIFY_USER:
                    Log.v("MEMO", "mLastSelectedUser : " + mLastSelectedUser);
                    refreshAdapter();
                    // After an edit, the panel is rebuilt from the reloaded row of
                    // mLastSelectedUser. If that customer is no longer in the list, the panel is
                    // closed instead.
                    if (mLastSelectedUser >= 0) {
                        JSONObject obj = null;
                        try {
                            for (int i = 0; i < mAdapter.getCount(); ++i) {
                                JSONObject temp = mAdapter.getItem(i);
                                if (mLastSelectedUser == temp.getInt("user_id")) {
                                    obj = temp;
                                    break;
                                }
                            }
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                        CustomerLayout layout = getCustomerLayout();
                        layout.setVisibility(View.GONE);
                        Log.v("MEMO", "obj : " + obj);
                        if (obj != null) {
                            layout.init(obj, mGroupNames);
                            layout.setVisibility(View.VISIBLE);
                        }
                        else {
                            customerLayoutGone();
                        }
                    }
                    break;
                }
            }
            break;
        }
        Log.v("MEMO", "onActivityResult, requestCode : " + requestCode + ", resultCode : " + resultCode);
    }

    private void customerLayoutGone() {
        // Resets the CUSTOMER_CRM_SORT preference to 0 whenever the panel is asked to close.
        LitePreference.setInt(getActivity(), "CUSTOMER_CRM_SORT", 0);
        CustomerLayout layout = getCustomerLayout();
        Log.v("MOYA", "layout : " + layout);
        // The panel is hidden with a slide-out and the list is reloaded only when
        // hasHideCustomerInfo is false. Otherwise this call leaves the panel as it is.
        if (!layout.hasHideCustomerInfo()) {
            layout.setVisibility(View.GONE);
            layout.setAnimation(AnimationUtils.makeOutAnimation(this, true));
            refreshAdapter();
        }
    }

    private class CustomerListAdapter extends JSONAdapter<JSONObject> {
        /**
         * Binds one customer JSON object to a row and wires the row click and checkbox click.
         */
        private boolean mCheckEnable = false;
        public CustomerListAdapter(Context context, JSONArray data, ListView lv, EditText editText, View emptyView) {
            super(context, data, lv, editText, emptyView);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are reused through convertView. Picker mode uses its own item layout.
                convertView = getLayoutInflater().inflate(mIsCallForChooseCustomer
                        ? R.layout.customer_choose_list_item : R.layout.customer_list_item, null);
            }
            JSONObject obj = getItem(position);
            try {
                String name = obj.getString("name");
                String age = obj.getString("age");
                String gender = obj.getString("gender");
                String groupId = obj.getString("group_id");
                String email = obj.getString("email");
                String recentKey = null;
                // The recent-diagnosis field follows the running type: 0, 1 and 2 each read their
                // own last-diagnosis key.
                switch (getRunningType(CustomerListActivity.this)) {
                case 0:
                    recentKey = "last_diagnosis_date";
                    break;
                case 1:
                    recentKey = "last_hair_diagnosis_date";
                    break;
                case 2:
                    recentKey = "last_hair3_diagnosis_date";
                    break;
                }
                Log.v("LI", "recentKey : " + recentKey + "\nobj : " + obj.toString(4));
                String fileName = obj.getString("profile_image_path");
                String recent = null;
                if(obj.has(recentKey)) {
                    recent = obj.getString(recentKey);
                }
                // A missing email or recent date is shown as "-".
                if(TextUtils.isEmpty(email)) {
                    email = "-";
                }
                if(TextUtils.isEmpty(recent)) {
                    recent = "-";
                } else {
                    // Keeps only the text before the first space, so a stored date and time shows
                    // just the date part.
                    recent = recent.split(" ")[0];
                }
                boolean isChecked = false;
                if(obj.has("CHECKED")) {
                    isChecked = obj.getBoolean("CHECKED");
                }
                final View temp = convertView;
                final boolean isC = isChecked;
                // The row's selected state mirrors CHECKED and is applied in a Runnable posted
                // with a 1 ms delay, after getView returns.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        temp.setSelected(isC);
                    }
                }, 1);
                Bitmap thumb = null;
                // The profile image is decoded only if its file exists. Otherwise the default male
                // or female picture is used, chosen by the gender code.
                if(!TextUtils.isEmpty(fileName)) {
                    if(new File(fileName).exists()) {
                        thumb = Utils.decodeFile(fileName);
                    }
                }
                setText(convertView, R.id.customer_name, name);

                // A group id that is not in mGroupNames is shown as the UnassignedGroup text.
                String groupName = getGroupName(groupId);
                if (TextUtils.isEmpty(groupName)) {
                    groupName = getString(R.string.UnassignedGroup);
                }
                String ageString = age;
                // The stored age is a code that selects a string resource by name. For example,
                // age "3" is looked up as the resource named Age3.
                int ageStrId = getResources().getIdentifier("Age" + ageString, "string", getPackageName());
                ageString = getString(ageStrId);
                setText(convertView, R.id.customer_gender_age_group,
                        new StringBuilder()
                        .append(getString("0".equals(gender) ? R.string.GenderMale : R.string.GenderFemale))
                        .append(" / ")
                        .append(ageString)
                        .append(" / ")
                        .append(groupName)
                        .toString()
                        );
                setText(convertView, R.id.customer_contacts, email);
                setText(convertView, R.id.customer_recent_diagnosis, recent);
                if(thumb != null) {
                    ((ImageView)convertView.findViewById(R.id.customer_user_thumbnail)).setImageBitmap(thumb);
                } else {
                    ((ImageView)convertView.findViewById(R.id.customer_user_thumbnail)).setImageResource("0".equals(gender) ? R.drawable.user_info_male : R.drawable.user_info_female);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    JSONObject obj = getItem(position);
                    // In picker mode the result carries the caller's VIEW_ID, the user_id and the
                    // full customer JSON. onBackPressed then finishes, because the panel is not
                    // visible in that mode.
                    if (mIsCallForChooseCustomer) {
                        try {
                            int id = obj.getInt("user_id");
                            int viewId = getIntent().getIntExtra("VIEW_ID", -1);
                            setResult(Activity.RESULT_OK, new Intent()
                                .putExtra("VIEW_ID", viewId)
                                .putExtra("user_id", id)
                                .putExtra("USER_INFO", obj.toString())
                                );
                            onBackPressed();
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            // Remembers the customer so that imports, shots and the modify result
                            // later apply to them, then slides the detail panel in.
                            mLastSelectedUser = obj.getInt("user_id");
                            Log.v("MEMO", "mLastSelectedUser changed : " + mLastSelectedUser);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (mLastSelectedUser >= 0) {
                            CustomerLayout layout = getCustomerLayout();
                            layout.init(obj, mGroupNames);
                            layout.setAnimation(AnimationUtils.makeInAnimation(CustomerListActivity.this, false));
                            layout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
            if (!mIsCallForChooseCustomer) {
                // The checkbox toggles CHECKED on the item and the selected state of its parent
                // row. It then recomputes the header checkbox, the bulk buttons and the count
                // label.
                convertView.findViewById(R.id.btn_checkbox).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final JSONObject obj = getItem(position);
                        ViewParent parent = v.getParent();
                        try {
                            boolean isChecked = false;
                            if(obj.has("CHECKED")) {
                                isChecked = obj.getBoolean("CHECKED");
                            }
                            if (isChecked) {
                                isChecked = false;
                            }
                            else {
                                isChecked = true;
                            }
                            obj.put("CHECKED", isChecked);
                            ((View)parent).setSelected(isChecked);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The header checkbox is set only when every item is checked. For example,
                        // with 3 rows of which 2 are checked, isAllChecked is false but hasChecked
                        // is true, so delete and assign stay enabled.
                        boolean isAllChecked = true;
                        for (int i = 0; i < mAdapter.getCount(); ++i) {
                            final JSONObject item = mAdapter.getItem(i);
                            if (!item.has("CHECKED")) {
                                isAllChecked = false;
                                break;
                            }
                            try {
                                if (!item.getBoolean("CHECKED")) {
                                    isAllChecked = false;
                                    break;
                                }
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                                isAllChecked = false;
                                break;
                            }
                        }
                        // When everything is checked the second scan is skipped, since at least
                        // one item is known to be checked.
                        boolean hasChecked = isAllChecked;
                        if (!hasChecked) {
                            for (int i = 0; i < mAdapter.getCount(); ++i) {
                                final JSONObject item = mAdapter.getItem(i);
                                try {
                                    if (item.has("CHECKED") && item.getBoolean("CHECKED")) {
                                        hasChecked = true;
                                        break;
                                    }
                                }
                                catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        if (!mIsCallForChooseCustomer) {
                            ((ImageView)findViewById(R.id.customer_all_check)).setSelected(isAllChecked);
                        }
                        deleteAssignOnOff(hasChecked);
                        onAllItem();
                    }
                });
            }
            return convertView;
        }

        public void setCheckEnable(boolean isEnable) {
            mCheckEnable = !isEnable;
            notifyDataSetInvalidated();
        }

        public boolean isCheckEnable() {
            return mCheckEnable;
        }
        @Override
        public void onAllItem() {
            TextView tv = (TextView)findViewById(R.id.customer_item_count);
            int countChecked = 0;
            if(mAdapter != null) {
                for (int i = 0 ; i < mAdapter.getCount() ; i++) {
                    final JSONObject item = mAdapter.getItem(i);
                    try {
                        if (item.has("CHECKED") && item.getBoolean("CHECKED")) {
                            countChecked++;
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            Log.v("VV", "countChecked :" + countChecked);
            if(countChecked > 0) {
                StringBuilder sb = new StringBuilder();
                sb.append((isPhone() ? "(" : "")).append(countChecked).append(" ").append(getString(R.string.ItemsSelected)).append((isPhone() ? ")" : ""));
                tv.setText(sb.toString());
            }
            else {
                StringBuilder sb = new StringBuilder();
                sb.append((isPhone() ? "(" : "")).append(getCount()).append(" ").append(getString(R.string.Items)).append((isPhone() ? ")" : ""));
                tv.setText(sb.toString());
            }
        }
    }

    private void deleteAssignOnOff(boolean enable) {
        // Delete and assign are always enabled or disabled together.
        findViewById(R.id.btn_crm_delete).setEnabled(enable);
        findViewById(R.id.btn_crm_assign_group).setEnabled(enable);
    }

    private String getGroupName(String groupId) {
        // Returns null for an id that is not in the map. Callers treat an empty result as
        // unassigned or as a removed group.
        return mGroupNames.get(groupId);
    }

    /**
     * Orders customers for refreshAdapter according to mSortOption. Options 1 and 3 reverse order
     * by swapping the two operands. Values are compared with String.compareTo, so date order is
     * the lexical order of the stored text. Any JSON error makes the pair compare as equal.
     */
    private class MyComparator implements Comparator<JSONObject> {
        @Override
        public int compare(JSONObject lhs, JSONObject rhs) {
            try {
                String compareLhs = "";
                String compareRhs = "";
                String compareKey = null;
                // The date key follows the running type, as in getView.
                switch (getRunningType(CustomerListActivity.this)) {
                case 0:
                    compareKey = "last_diagnosis_date";
                    break;
                case 1:
                    compareKey = "last_hair_diagnosis_date";
                    break;
                case 2:
                    compareKey = "last_hair3_diagnosis_date";
                    break;
                }
                switch (mSortOption) {
                case 0:
                    compareLhs = lhs.getString("name");
                    compareRhs = rhs.getString("name");
                    break;
                case 1:
                    compareLhs = rhs.getString("name");
                    compareRhs = lhs.getString("name");
                    break;
                case 2:

                    // Customers without a date go after those with one, in both date directions.
                    // For example, if lhs has no date and rhs has one, the result is 1 and lhs
                    // sorts later. Two customers without a date compare equal.
                    if (!lhs.has(compareKey)) {
                        return rhs.has(compareKey) ? 1 : 0;
                    }
                    if (!rhs.has(compareKey)) {
                        return -1;
                    }
                    compareLhs = lhs.getString(compareKey);
                    compareRhs = rhs.getString(compareKey);
                    break;
                case 3:
                    if (!lhs.has(compareKey)) {
                        return rhs.has(compareKey) ? 1 : 0;
                    }
                    if (!rhs.has(compareKey)) {
                        return -1;
                    }
                    compareLhs = rhs.getString(compareKey);
                    compareRhs = lhs.getString(compareKey);
                    break;
                }
                return compareLhs.compareTo(compareRhs);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }
    }

    @Override
    protected RelativeLayout getCurrentMjpegView(String ledString) {
        // The argument is ignored. The preview always lives in the panel's diagnosis_start
        // container.
        CustomerLayout layout = getCustomerLayout();
        RelativeLayout jpeg = (RelativeLayout)layout.findViewById(R.id.diagnosis_start);
        Log.v("CAM", "layout : " + layout + ", diagnosis : " + jpeg);
        return jpeg;
    }

    @Override
    public boolean onPreviewReady() {
        // Called when the preview can be shown. It stops the progress timer, shows the camera
        // image and the cancel button (whose click goes to onClick and from there to the base
        // class), and disables the mode label so the mode cannot change while previewing.
        Utils.stopProgressTimer(this);
        RelativeLayout jpeg = getCurrentMjpegView(null);
        Log.v("CAM", "jpeg : " + jpeg);
        View view = jpeg.findViewById(R.id.camera_image);
        Log.v("CAM", "onmPreviewReady, Utils.USER_WEBVIEW : false");
        view.setVisibility(View.VISIBLE);
        View viewCancel = getCurrentMjpegView(null).findViewById(R.id.preview_cancel_button);
        viewCancel.setVisibility(View.VISIBLE);
        viewCancel.setOnClickListener(this);
        findViewById(R.id.btn_viewer_led).setEnabled(false);
        CameraData.getInstance().startPreview();
        return true;
    }

    @Override
    public boolean onShot(final byte[] bytes) {
        final TextView tv = (TextView)findViewById(R.id.btn_viewer_led);
        final String led = tv.getText().toString();
        // Only hair-loss modes play the shutter sound here, since they are the ones shot through
        // the native camera.
        if (isHairLoss(led)) {
            SoundManager.playShutter();
        }

        final LiteCamera localCamera = CameraData.getInstance().getCameraInstance();
        if (localCamera != null) {
            localCamera.stopPreview();
        }

        // The LiteCamera preview and the on-screen preview are both stopped before the result is
        // shown. With null bytes that is all this method does.
        stopPreview(true);
        if (bytes != null) {
            String customerDir = getCustomerLayout().getCustomerDirPath();
            String imageManagementDirPath = new StringBuilder().append(customerDir).append(File.separator).append("ImageManagement").toString();
            final String filename = getImageManagementFilePath(imageManagementDirPath);

            StringBuilder targetFile = new StringBuilder();
            targetFile.append(getCustomerLayout().getCustomerDirPath()).append(filename);

            Bitmap bm = Utils.decodeByteArray(bytes, 0, bytes.length);
            // The decoded shot is reduced to a 640x480 bitmap. If that fails, no dialog is shown
            // and false is returned.
            final Bitmap bm640480 = DiagnosisBundle.get640480bitmap(bm);
            if (bm640480 == null) {
                return false;
            }

            ImageView imageView = new ImageView(getActivity());
            // The bitmap's pixel size is used as a size in dip for the preview image view.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams((int)Utils.getPxFromDip(getActivity(), bm640480.getWidth()), (int)Utils.getPxFromDip(getActivity(), bm640480.getHeight()));
            imageView.setLayoutParams(params);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setImageBitmap(bm640480);
            // A dialog still open from an earlier shot is dismissed before the new one is built.
            if (mConfirmDialog != null) {
                mConfirmDialog.dismiss();
                mConfirmDialog = null;
            }
            // Device keys are routed to mEmptyListener while the dialog is shown. The dismiss
            // listener below removes it again.
            CameraData.getInstance().setKeyListener(mEmptyListener);
            mConfirmDialog = new AlertDialog.Builder(getActivity())
            .setTitle(led)
            .setCancelable(false)
            .setView(imageView)
            .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // On OK the shot gets a fresh name made of the mode tag and the current time.
                    // The 640x480 bitmap is saved at JPEG quality 100 in the customer's
                    // ImageManagement folder, and a thumbnail with the same name goes to
                    // ImageManagementThumb.
                    final String fileName = getOrgFileName();

                    File root = new File(new StringBuilder()
                    .append(getCustomerLayout().getCustomerDirPath()).append("/")
                    .append("ImageManagement")
                    .toString());
                    mkdirs(root, false);
                    String fullPath = new StringBuilder().append(root.toString()).append("/").append(fileName).toString();
                    Log.v("MK", "root : " + root.toString() + ", fullPath : " + fullPath);
                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(fullPath);
                        bm640480.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.flush();
                        fos.close();

                        File thumbRoot = new File(new StringBuilder()
                        .append(getCustomerLayout().getCustomerDirPath()).append("/")
                        .append("ImageManagementThumb")
                        .toString());
                        Log.v("MK", "thumbRoot : " + thumbRoot);
                        mkdirs(thumbRoot, true);
                        Bitmap thumb;
                        final int[] thumbSize = getCustomerLayout().getImageManagementThumbSize();
                        // A thumbnail is written only when the panel reports a positive thumbnail
                        // width. The sample factor is the shot's height divided by the thumbnail
                        // height, truncated. For example, 480 / 120 gives an inSampleSize of 4,
                        // applied to the original bytes. A factor of 1 or less decodes them at
                        // full size.
                        if (thumbSize[0] > 0) {
                            float gab = bm640480.getHeight() / (float)thumbSize[1];
                            if (gab > 1) {
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inSampleSize = (int)gab;
                                thumb = Utils.decodeByteArray(bytes, 0, bytes.length, options);
                            }
                            else {
                                thumb = Utils.decodeByteArray(bytes, 0, bytes.length);
                            }

                            fos = new FileOutputStream(new File(thumbRoot, fileName));
                            thumb.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                            fos.flush();
                            fos.close();

                            thumb.recycle();
                        }
                        // Registers the saved JPEG with the media store.
                        MediaScannerConnection.scanFile(getActivity(), new String[] {
                            fullPath
                        },
                        new String[] { "image/jpeg" }, null); // no callback after the media scan

                        SimpleDateFormat dateFormat = new SimpleDateFormat(
                                "yyyy-MM-dd HH:mm:ss");
                        Date time = new Date(System.currentTimeMillis());
                        int diagType = LitePreference.getInt(
                                CustomerListActivity.this, "RUNNING_MODE", 0);
                        // The image is recorded for mLastSelectedUser with its path relative to
                        // the customer folder. The panel's list is then refreshed to show it.
                        DBHelper.addImageManagement(CustomerListActivity.this, mLastSelectedUser,
                                dateFormat.format(time),
                                getCustomerLayout().getFilterModeName(),
                                "ImageManagement" + File.separator + fileName, diagType);

                        getCustomerLayout().refreshAdapter();
                    } catch (IOException e) {
                        Log.e("TEST", e.toString(), e);
                    } finally {
                        // Closes the stream if a write failed before the explicit close.
                        if (fos != null) {
                            try { fos.close(); } catch (IOException ignored) { }
                        }
                    }

                }
            }
            )
            .setNegativeButton(R.string.Cancel, null)
            .create();
            mConfirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Gives device keys back to the normal listener and forgets the dialog,
                    // whichever button closed it.
                    CameraData.getInstance().removeKeyListener(mEmptyListener);
                    mConfirmDialog = null;
                }
            });
            AramDialog.getInstance().showDialog(mConfirmDialog);
        }
        return false;
    }
    @Override
    protected void initRunningItems() {
        // The order of each list is the order that up and down cycle through. Each list starts
        // with All. Running type 1 and 2 get hair modes, and any other value gets the skin modes.
        switch (getRunningType(this)) {
        case 1:
            mRunningItems.add(R.string.All);
            mRunningItems.add(R.string.HairLossFront);
            mRunningItems.add(R.string.HairLossTemporal);
            mRunningItems.add(R.string.ScalpStatus);
            mRunningItems.add(R.string.HairDensity);
            mRunningItems.add(R.string.KeratinOfScalp);
            mRunningItems.add(R.string.ExposureOfScalp);
            mRunningItems.add(R.string.HairThickness);
            mRunningItems.add(R.string.HairPoreStatus);
            break;
        case 2:
            mRunningItems.add(R.string.All);
            mRunningItems.add(R.string.HairLossFront);
            mRunningItems.add(R.string.HairLossTemporal);
            mRunningItems.add(R.string.HairThickness);
            mRunningItems.add(R.string.HairPoreStatus);
            mRunningItems.add(R.string.CuticleStatus);
            break;
        default:
            mRunningItems.add(R.string.All);
            mRunningItems.add(R.string.Pore);
            mRunningItems.add(R.string.Melanin);
            mRunningItems.add(R.string.Wrinkle);
            mRunningItems.add(R.string.Trouble);
            mRunningItems.add(R.string.Hemoglobin);
            break;
        }
    }

    protected String getHairLossFrontString() {
        // Builds the composite hair-loss label, the HairLoss text followed by " (Front)". The same
        // text is used for display, for isHairLoss and for the file name tag.
        return new StringBuilder().append(getString(R.string.HairLoss)).append(" (").append(getString(R.string.Front)).append(")").toString();
    }

    protected String getHairLossTemporalString() {
        return new StringBuilder().append(getString(R.string.HairLoss)).append(" (").append(getString(R.string.Temporal)).append(")").toString();
    }

    @Override
    protected boolean isEnableKey() {
        CustomerLayout layout = getCustomerLayout();
        // Keys work only while the panel is visible and reports image management as in use.
        return layout.getVisibility() == View.VISIBLE ? layout.isUseImageManagement() : false;
    }

    @Override
    protected boolean isEnableShot() {
        // The shot is allowed exactly when the shot button is enabled.
        return findViewById(R.id.btn_take_picture).isEnabled();
    }

    @Override
    protected boolean isPenMode() {
        return false;
    }

    @Override
    protected void initView(View target) {

    }

    @Override
    protected String getOrgFileName() {
        // Returns only a file name. The caller joins it to the customer's own ImageManagement
        // folder.
        String imageManagementDirPath = "ImageManagement";
        File imageManagementDir = new File(imageManagementDirPath);
        if (!imageManagementDir.exists()) {
            imageManagementDir.mkdirs();
        }
        return getImageManagementFilePath(imageManagementDirPath);
    }

    /**
     * Creates the given folder if it is missing and returns a file name (not a path) of the form
     * mode tag, underscore, time formatted as yyyyMMdd_HHmmss, ".jpg". For example, Pore mode
     * gives "Pore_" followed by the timestamp and ".jpg".
     */
    protected String getImageManagementFilePath(String dirPath) {
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String dateStr = dateFormat.format(new Date(System.currentTimeMillis()));
        String modeName = getImagemanagementModeName();
        String fileName = String.format("%s_%s.jpg", modeName, dateStr);
        return fileName;
    }

    /**
     * Turns the localized mode label into a fixed English tag for file names. Hemoglobin becomes
     * "Sensitivity" and CuticleStatus becomes "Cuticle". A label that matches none of them, such
     * as All, is returned unchanged.
     */
    private String getImagemanagementModeName() {
        TextView tv = (TextView)findViewById(R.id.btn_viewer_led);
        String led = tv.getText().toString();
        if (getString(R.string.Pore).equals(led)) {
            led = "Pore";
        }
        else if (getString(R.string.Melanin).equals(led)) {
            led = "Melanin";
        }
        else if (getString(R.string.Trouble).equals(led)) {
            led = "Trouble";
        }
        else if (getString(R.string.Wrinkle).equals(led)) {
            led = "Wrinkle";
        }
        else if (getString(R.string.Hemoglobin).equals(led)) {
            led = "Sensitivity";
        }
        else if (getHairLossFrontString().equals(led)) {
            led = "HairLossFront";
        }
        else if (getHairLossTemporalString().equals(led)) {
            led = "HairLossTemporal";
        }
        else if (getString(R.string.ScalpStatus).equals(led)) {
            led = "ScalpStatus";
        }
        else if (getString(R.string.HairDensity).equals(led)) {
            led = "HairDensity";
        }
        else if (getString(R.string.KeratinOfScalp).equals(led)) {
            led = "KeratinOfScalp";
        }
        else if (getString(R.string.ExposureOfScalp).equals(led)) {
            led = "ExposureOfScalp";
        }
        else if (getString(R.string.HairThickness).equals(led)) {
            led = "HairThickness";
        }
        else if (getString(R.string.HairPoreStatus).equals(led)) {
            led = "HairPoreStatus";
        }
        else if (getString(R.string.CuticleStatus).equals(led)) {
            led = "Cuticle";
        }
        return led;
    }

    @Override
    protected String getHairLossConvertString(int resId) {
        String ret = "";
        switch(resId) {
        case R.string.HairLossFront:
            ret = getHairLossFrontString();
            break;
        case R.string.HairLossTemporal:
            ret = getHairLossTemporalString();
            break;
        default:
            ret = getString(resId);
            break;
        }
        return ret;
    }

    @Override
    protected boolean isHairLoss(String str) {
        // A label counts as hair-loss only if it equals one of the two composite labels exactly.
        return getHairLossFrontString().equals(str) || getHairLossTemporalString().equals(str);
    }
}
