/*
 * Phone home screen: on creation it marks the home menu entry selected and shows the app's version
 * name from PackageManager. doDeviceChange turns a device that LitePreference holds as not yet
 * notified into a message, sends uncertified devices to settings once the message closes, and then
 * clears the stored device.
 */
package com.talvatia.solutionist.artistry.activity.phone;

import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.talvatia.solutionist.artistry.R;
import com.talvatia.solutionist.artistry.activity.HomeActivity;
import com.talvatia.solutionist.artistry.base.CONNECTION_STATE;
import com.talvatia.solutionist.artistry.base.DeviceInfo;
import com.talvatia.solutionist.artistry.utils.LitePreference;
import com.talvatia.solutionist.artistry.utils.Log;
import com.talvatia.solutionist.artistry.utils.Utils;

public class PhoneHomeActivity extends HomeActivity {
	
    private static final String TAG = "TEST";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v("AC", "onCreate?");
    	findViewById(R.id.main_menu_home).setSelected(true);
    	// If the package lookup fails, the version label keeps its text from the layout.
    	try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            ((TextView)findViewById(R.id.version)).setText(pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
    
    @Override
    protected int getLayout() {
        return R.layout.home_activity;
    }
    
    @Override
    protected void doDeviceChange() {
        DeviceInfo device = LitePreference.getNotNoticationedDevice(this);
        Log.v(TAG, "doDeviceChange, device : " + device);
        if(device != null) {
            // Only a device reporting the company name compared here gets the message and the
            // disconnected icon; any other device is only cleared below.
            if("Artistry".equals(device.getCompany())) {
                StringBuilder sb = new StringBuilder();                
                sb.append(getString(R.string.DeviceConnectMessageAmway));
                // A certification state other than 1 adds the registration note, and the same test
                // later decides whether settings open.
                if(device.getCertificationState() != 1) {
                    sb.append("\n");
                    sb.append(getString(R.string.DeviceRegistDescriptionAmway));
                }                
                DeviceInfo.ModelType modelType = device.getModelType();
                Log.v(TAG, "modelType : " + modelType);
                // The OK handler is empty; the follow-up lives in the dismiss listener, so it also
                // runs when the dialog is closed some other way.
                Utils.showMessageDialog(getActivity(), sb.toString(), getString(R.string.OK), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }, new DialogInterface.OnDismissListener() {
                    
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        Log.v("CONNN", "ConnectActivity, doDeviceChange, device.getCertificationState() : " + device.getCertificationState());
                        if(device.getCertificationState() != 1) {
                            onMainMenuClick(R.id.main_menu_settings, null);
                        }
                    }
                });
                setWifiIcon(CONNECTION_STATE.CONNECTION_STATE_DISCONNECTED);
            }
            // Cleared for any stored device, matching or not, so this method does not report it
            // again unless it is stored anew.
            LitePreference.setNotNoticationedDevice(this, null);
        }
    }
}
