/*
 * Phone variant of the settings screen: after the base setup it switches to the phone menu with
 * usePhoneMenu and marks the settings entry selected in the main menu.
 */
package com.talvatia.solutionist.artistry.activity.phone;

import android.os.Bundle;

import com.talvatia.solutionist.artistry.R;
import com.talvatia.solutionist.artistry.activity.SettingActivity;

public class PhoneSettingActivity extends SettingActivity {

    private static final String TAG = "TEST";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        usePhoneMenu();

        findViewById(R.id.main_menu_settings).setSelected(true);
    }
}
