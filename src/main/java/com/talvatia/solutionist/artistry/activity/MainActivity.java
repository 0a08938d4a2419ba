/*
 * Launcher entry screen: on create it clears all saved preferences on the first run, starts a
 * background copy of every bundled Product asset to external storage, and asks the launcher once
 * for a home-screen shortcut. On each start it sorts the saved device into a running type, then
 * either shows a language picker that reopens a home screen, or opens the phone or tablet home
 * activity for a result. Whatever result comes back, this activity finishes. On each resume it
 * asks for any missing permission of five, and a full grant runs the copy again. isLanguageUpdate,
 * set only by the picker, keeps onDestroy from disconnecting the camera.
 */
package com.talvatia.solutionist.artistry.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.talvatia.solutionist.artistry.R;
import com.talvatia.solutionist.artistry.activity.phone.PhoneHomeActivity;
import com.talvatia.solutionist.artistry.activity.tablet.TabletHomeActivity;
import com.talvatia.solutionist.artistry.base.DeviceInfo;
import com.talvatia.solutionist.artistry.db.DBHelper;
import com.talvatia.solutionist.artistry.ui.Define;
import com.talvatia.solutionist.artistry.utils.AramDialog;
import com.talvatia.solutionist.artistry.utils.LitePreference;
import com.talvatia.solutionist.artistry.utils.Log;
import com.talvatia.solutionist.artistry.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends ConnectActivity {
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Used both as the asset folder that is listed and as the folder name under the external
     * Artistry/Solutionist directory that saveFile writes to.
     */
    public static final String PRODUCT_ROOT_FOLDER = "Product";

    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult; no other
     * request code is handled there.
     */
    private static final int REQUEST_CODE_PERMISSION = 0;

    /**
     * Set true only in the language picker, just before this activity finishes to reopen the home
     * screen; onDestroy then leaves the camera connected.
     */
    private boolean isLanguageUpdate = false;

    // The folder and product copy of onCreate. It runs again once the storage permission is
    // granted, because a copy before the grant fails.
    private Runnable mProductCopy = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Utils.dummy();

        // IS_NEW_FIRST_RUN defaults to true, so on the first launch, or after the preferences are
        // wiped, every LitePreference value is cleared before the flag is saved as false. Later
        // launches keep their values.
        final boolean isNewFirst = LitePreference.getBoolean(getActivity(), "IS_NEW_FIRST_RUN", true);
        if (isNewFirst) {
            LitePreference.clear(getActivity());
        }
        LitePreference.setBoolean(getActivity(), "IS_NEW_FIRST_RUN", false);

        /*
         * assets 의 Product 폴더 파일들을 외부 저장소 경로로 복사
         */
        mProductCopy = new Runnable() {
            @Override
            public void run() {
                mkdirs(new File(Define.USER_THUMBNAIL_DIR), true);
                File takenFolderFile = new File(Define.VIEW_TAKEN_FOLDER);
                mkdirs(takenFolderFile, false);

                try {
                    // Each listed name is opened and handed to saveFile, which closes the stream.
                    // An IOException from list or open leaves the loop, so the remaining files are
                    // not copied on this run.
                    String[] list = getAssets().list(PRODUCT_ROOT_FOLDER);
                    for (String name : list) {
                        InputStream is = getAssets().open(PRODUCT_ROOT_FOLDER + "/" + name);
                        saveFile(is, PRODUCT_ROOT_FOLDER, name);
                    }
                } catch (IOException e) {
                    Log.e("FOLDER", e.toString(), e);
                }

                // 현재 등록되어 있는 진단폴더 가져오기
                try {
                    // The user list is only read here: each customer_dir_path is logged and
                    // nothing is changed. Any failure, such as a missing key, is logged under DB
                    // and the thread ends.
                    JSONArray userArr = DBHelper.getUserList(MainActivity.this.getActivity());
                    for (int loop = 0; loop < userArr.length(); loop++) {
                        JSONObject userObj = userArr.getJSONObject(loop);
                        String diagFolder = userObj.getString("customer_dir_path");
                        Log.v("FOLDER", "diagFolder : " + diagFolder);
                    }
                } catch (Exception e) {
                    Log.e("DB", e.toString(), e);
                }

            }
        };
        // The first run of the copy works off the UI thread, at the same time as onStart and
        // onResume.
        new Thread(mProductCopy).start();

        makeShotcut();
    }

    /**
     * The "check" value in the private "pref" file marks that the shortcut was requested. While it
     * is empty, a launcher shortcut back to this activity is broadcast. Afterwards it is set to
     * "exist", so later calls send nothing.
     */
    private void makeShotcut() {
        SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);
        pref.getString("check", "");
        if (pref.getString("check", "").isEmpty()) {

            Intent shortcutintent = new Intent("android.intent.action.MAIN");
            shortcutintent.addCategory("android.intent.category.LAUNCHER");
            // The class name is taken from getClass(), so the shortcut opens this same activity;
            // NEW_TASK and RESET_TASK_IF_NEEDED let it start as a fresh task from the home screen.
            shortcutintent.setClassName(MainActivity.this, MainActivity.this.getClass().getName());
            shortcutintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            // 인텐트 준비

            Intent intent = new Intent();
            intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutintent);
            intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getResources().getString(R.string.app_name));
            intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(MainActivity.this, R.drawable.icon));
            intent.putExtra("duplicate", false); // 중복생성방지
            // The broadcast is only handled by a launcher that listens for INSTALL_SHORTCUT;
            // nothing reports back whether an icon was added.
            intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            sendBroadcast(intent); // 브로드 캐스트 발송
        }
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("check", "exist");
        // commit writes at once, so the marker is stored before onCreate goes on.
        editor.commit();
    }
    @Override
    protected void onStart() {
        super.onStart();
        com.talvatia.solutionist.artistry.utils.Log.e(TAG, "onStart");

        // Saved as true on every start, whatever branch follows.
        LitePreference.setBoolean(this, "FROM_LAUNCHER", true);

        final Intent intent = getIntent();

        setLanguage();

        // The running type is updated before the branch, so it is set whether the language picker
        // or a home activity comes next.
        checkRunningType();
        final boolean isLanguageSelected = LitePreference.getBoolean(this, "LANGUAGE_SELECTED", false);
        Log.e("TAG", "isLanguageSelected:" + isLanguageSelected);
        if (!isLanguageSelected) {
            // The ten labels are listed in the order of the indices 0 to 9 given to setLanguage. A
            // new language needs the same position in this array and in the switch.
            final AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.SelectLanguage).setCancelable(false).setItems(new String[]{getString(R.string.English), getString(R.string.Korean), getString(R.string.Thai), getString(R.string.EnglishSEA), getString(R.string.SimplifiedChineseSEA), getString(R.string.EnglishANZ), getString(R.string.Indonesia), getString(R.string.BahasaMalaysia), getString(R.string.Vietnam), getString(R.string.HongKong)},
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Each case passes which unchanged, so the switch acts as
                            // setLanguage(which) for 0 to 9. Any other value sets no language but
                            // still marks LANGUAGE_SELECTED.
                            switch (which) {
                                case 0:
                                    setLanguage(0);
                                    break;
                                case 1:
                                    setLanguage(1);
                                    break;
                                case 2:
                                    setLanguage(2);
                                    break;
                                case 3:
                                    setLanguage(3);
                                    break;
                                case 4:
                                    setLanguage(4);
                                    break;
                                case 5:
                                    setLanguage(5);
                                    break;
                                case 6:
                                    setLanguage(6);
                                    break;
                                case 7:
                                    setLanguage(7);
                                    break;
                                case 8:
                                    setLanguage(8);
                                    break;
                                case 9:
                                    setLanguage(9);
                                    break;
                            }
                            LitePreference.setBoolean(MainActivity.this, "LANGUAGE_SELECTED", true);
                            isLanguageUpdate = true;
                            // The home class is looked up by the name "HomeActivity".
                            // isLanguageUpdate is set before finish, so onDestroy skips the camera
                            // disconnect. overridePendingTransition(0, 0) turns off the switch
                            // animation.
                            startActivity(new Intent(MainActivity.this, getMyClass(MainActivity.this, "HomeActivity")).putExtra("IS_RELOAD_FROM_LANGUAGE", true));
                            finish();
                            overridePendingTransition(0, 0);
                        }
                    }).create();
            // setCancelable(false) means the picker can only be left by choosing a language.
            AramDialog.getInstance().showDialog(dialog);
        } else {
            // The key is the package name plus ".extra_show_insuitable_dlg". When the starting
            // intent carries it, the same key is passed on as true to the phone or tablet home
            // screen.
            final boolean isShowDialog = intent.hasExtra(getPackageName() + "." + "extra_show_insuitable_dlg");

            if (isPhone()) {
                if (isShowDialog) {
                    // Started with request code 0. onActivityResult finishes this activity on any
                    // result, so leaving the home screen also closes this entry screen.
                    startActivityForResult(new Intent(MainActivity.this, PhoneHomeActivity.class).putExtra(getPackageName() + "." + "extra_show_insuitable_dlg", true), 0);
                } else {
                    startActivityForResult(new Intent(MainActivity.this, PhoneHomeActivity.class), 0);
                }
            } else {
                if (isShowDialog) {
                    startActivityForResult(new Intent(MainActivity.this, TabletHomeActivity.class).putExtra(getPackageName() + "." + "extra_show_insuitable_dlg", true), 0);
                } else {
                    startActivityForResult(new Intent(MainActivity.this, TabletHomeActivity.class), 0);
                }
            }
        }
    }

    /**
     * Returns null when there is no Wi-Fi service, Wi-Fi is off, or the link speed is not positive
     * (no active link). Otherwise it returns the SSID exactly as WifiInfo reports it. It is used
     * here only in a log line.
     */
    private String getWifiName() {
        String ssid = null;

        WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        if (wm != null && wm.isWifiEnabled()) {
            WifiInfo conInfo = wm.getConnectionInfo();
            if (conInfo.getLinkSpeed() > 0) {
                ssid = conInfo.getSSID();
            }
        }

        return ssid;
    }

    /**
     * Running type 3 is set for no device, a company other than "Artistry", a certification state
     * other than 0x01, or a model other than SKIN or FULL. For SKIN or FULL, type 0 is set only
     * when there is no previous device or the serial differs. An unchanged serial leaves the
     * running type as it was.
     */
    private void checkRunningType() {
        DeviceInfo prev = LitePreference.getPrevDevice(this);
        DeviceInfo info = LitePreference.getCurrentDevice(this);
        // The current device is saved as the previous one before the checks, so the next start
        // compares against the device seen on this start.
        LitePreference.setPrevDevice(this, info);

        // 디바이스 정보가 없으면 사용 불가
        if (info == null) {
            setRunningType(3);
            // Artistry 장비만 사용하도록 한다.
        } else if (!"Artistry".equals(info.getCompany())) {
            setRunningType(3);
        } else if (info.getCertificationState() != 0x01) {
            setRunningType(3);
        } else {
            Calendar.getInstance().getTimeInMillis();
            final String str = getWifiName();
            Log.v("INFO", "str : " + str + ", info.name : " + info.getApName());
            switch (info.getModelType()) {
                case SKIN:
                case FULL:

                    // 이전 장비와 시리얼이 다를 때만 새로 체크
                    if (prev == null || !prev.getOrgSerialNumber().equals(info.getOrgSerialNumber())) {
                        Log.v("INFO", "3");
                        setRunningType(0);
                    }
                    break;
                default:
                    Log.v("INFO", "4");
                    setRunningType(3);
                    break;
            }
        }
    }


    /**
     * Writes name into <external storage>/Artistry/Solutionist/<folderName>, creating the folder
     * first and overwriting any existing file. Errors are printed and not rethrown, so the
     * caller's loop goes on to the next asset. The source stream is closed in every case by the
     * outer finally.
     */
    public void saveFile(final InputStream source, String folderName, String name) {
        try {
            File file = new File(Environment.getExternalStorageDirectory() + "//Artistry/Solutionist/" + folderName);
            mkdirs(file, true);

            file = new File(file, name);
            byte[] buffer = new byte[1024];
            int bytesRead;
            FileOutputStream fileOutStream = new FileOutputStream(file);
            try {
                // Copies in 1024-byte chunks. The loop stops when read returns 0 or -1, and the
                // output stream is closed by the inner finally even if a write fails.
                while ((bytesRead = source.read(buffer, 0, buffer.length)) > 0) {
                    fileOutStream.write(buffer, 0, bytesRead);
                    fileOutStream.flush();
                }
            } finally {
                fileOutStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                source.close();
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from the settings screen asks again for any
        // permission still missing.
        checkPermission();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Skipped only when this activity finishes to reopen the home screen after a language
        // choice.
        if (!isLanguageUpdate)
            disconnectCamera();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Called only for the home screen started from onStart; any result, OK or not, ends this
        // activity.
        finish();
    }

    /**
     * Collects the five permissions not yet granted and asks only when at least one is missing.
     * When all are already granted no callback comes, so the copy is not run again from here.
     */
    private void checkPermission() {
        ArrayList<String> arrPerm = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            arrPerm.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            arrPerm.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            arrPerm.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            arrPerm.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            arrPerm.add(Manifest.permission.CAMERA);
        }

        if (!arrPerm.isEmpty()) {
            final String[] permissions = new String[arrPerm.size()];
            String[] pers = arrPerm.toArray(permissions);
            ActivityCompat.requestPermissions(this, pers, REQUEST_CODE_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION:
                // If only one permission was requested and it is denied, the activity finishes at
                // once. With several requested, any negative result (PERMISSION_DENIED is -1)
                // shows the settings dialog. For example, a denied CAMERA alone finishes; CAMERA
                // and storage with one denied shows the dialog. With none denied, the copy of
                // onCreate runs again.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    finish();
                } else {
                    boolean isCheck = false;
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] < 0)
                            isCheck = true;
                    }

                    if (isCheck) {
                        showPermissionInfoDlg();
                    } else {
                        new Thread(mProductCopy).start();
                    }
                }
                break;
        }
    }

    /**
     * Both buttons finish this activity. OK first opens this app's detail page in the system
     * settings through a "package:" URI, where the user can grant the permissions by hand.
     */
    private void showPermissionInfoDlg() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(R.string.NeedWritePermissionInfo).setCancelable(false).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);
                finish();
            }
        }).setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
}
