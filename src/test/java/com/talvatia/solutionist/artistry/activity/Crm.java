package com.talvatia.solutionist.artistry.activity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talvatia.solutionist.artistry.R;
import com.talvatia.solutionist.artistry.base.DeviceInfo;
import com.talvatia.solutionist.artistry.utils.LitePreference;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Rig of the CRM tests: the app started as a user starts it, the screens it opens, their results. */
final class Crm {
    private Crm() {
    }

    /**
     * Launches MainActivity (first run and language done, permissions allowed, terms agreed) with
     * device as the current device, and returns the Home it opens.
     */
    static Activity home(DeviceInfo device) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        LitePreference.setBoolean(app, "IS_NEW_FIRST_RUN", false);
        LitePreference.setBoolean(app, "LANGUAGE_SELECTED", true);
        LitePreference.setBoolean(app, "IS_MANUAL_OK", true);
        LitePreference.setCurrentDevice(app, device);
        return next(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    /** A skin device of the company, activated (certification state 1) here in the test, of subVendor. */
    static DeviceInfo certified(String subVendor) {
        DeviceInfo device = new DeviceInfo("K1DAAEFBC00001X", 1, 0, "ASL_0001");
        device.setSubVendor(subVendor);
        return device;
    }

    /** Home's main menu: the customer list. */
    static Activity crm(Activity home) {
        home.findViewById(R.id.main_menu_crm).performClick();
        return next(home);
    }

    /** The screen that from started last, created as Android creates it. */
    static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** child has finished: its result goes back to parent. */
    static void back(Activity parent, Activity child) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A new customer entered on the screen the list's New button opens (male toggles the gender). */
    static void enter(Activity crm, String first, String last, String email, boolean male) {
        crm.findViewById(R.id.btn_crm_new_customer).performClick();
        Activity form = next(crm);
        ((EditText) form.findViewById(R.id.first_name_view)).setText(first);
        ((EditText) form.findViewById(R.id.last_name_view)).setText(last);
        ((EditText) form.findViewById(R.id.email)).setText(email);
        if (male) {
            form.findViewById(R.id.select_gender).performClick();
        }
        form.findViewById(R.id.btn_ok).performClick();
        back(crm, form);
    }

    static View row(Activity screen, int listId, int position) {
        idle();
        return ((ListView) screen.findViewById(listId)).getChildAt(position);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void ok() {
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    static void pick(int item) {
        shadowOf(dialog()).clickOnItem(item);
        idle();
    }
}
