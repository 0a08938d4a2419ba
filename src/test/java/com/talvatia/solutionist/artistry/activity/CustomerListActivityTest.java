/*
 * Exercises the customer list activity in a tablet and a phone configuration, started through the
 * Crm rig. The tablet test enters two customers, stores one diagnosis, and then checks sorting,
 * search, the gender and group filters, group assignment and deletion. It then builds the activity
 * as a chooser and checks the result it returns. The phone test launches Home with no device,
 * reaches the phone variants of the list, groups, form and detail, and drives their buttons
 * through the options popup with option(). tearDown drops the app's camera after each test.
 */
package com.talvatia.solutionist.artistry.activity;

import static com.talvatia.solutionist.artistry.activity.Crm.pick;
import static com.talvatia.solutionist.artistry.activity.Crm.row;
import static com.talvatia.solutionist.artistry.activity.Crm.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.android.internal.view.menu.MenuItemImpl;
import com.talvatia.solutionist.artistry.DeviceRig;
import com.talvatia.solutionist.artistry.R;
import com.talvatia.solutionist.artistry.activity.phone.PhoneCustomerListActivity;
import com.talvatia.solutionist.artistry.activity.phone.PhoneNewCustomerActivity;
import com.talvatia.solutionist.artistry.db.DBHelper;
import com.talvatia.solutionist.artistry.db.DatabaseAdapter;
import com.talvatia.solutionist.artistry.ui.CustomerLayout;
import com.talvatia.solutionist.artistry.ui.PhoneSkinCustomerLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;

/** The customer list from the main menu, and the chooser that other screens open. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp")
public class CustomerListActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Home made the app's camera (CameraData keeps it across tests). */
    @After
    public void tearDown() {
        DeviceRig.dropCamera();
    }

    /**
     * Counts the rows the adapter shows after search and filters, not the customers in the
     * database.
     */
    private int shown(Activity crm) {
        return ((ListView) crm.findViewById(R.id.customer_list)).getAdapter().getCount();
    }

    @Test
    public void listSearchesSortsFiltersAssignsDeletesAndChooses() throws Exception {
        // Added before launch so the list sees it. In both the assign dialog and the group filter
        // dialog below, it is item 1.
        DBHelper.addGroup(app, "VIP");
        Activity crm = Crm.crm(Crm.home(Crm.certified("China")));
        // Customers get ids in entry order: Ann is 1 and Bob is 2. The diagnosis below and the
        // checks after the delete use id 2.
        Crm.enter(crm, "Ann", "Lee", "ann@example.com", false);
        Crm.enter(crm, "Bob", "Cho", "", true);
        // Bob's skin diagnosis (saved by the diagnosis screen).
        new DatabaseAdapter(app).open().addSkinDiagnosis(2, new JSONArray("[{\"Name\":\"Pore\",\"Result\":30}]"), "2024-03-05 10:00:00");

        // By date, up and down: a customer without a diagnosis comes last.
        crm.findViewById(R.id.sortdate).performClick();
        // After one date-sort tap, the customer with a diagnosis comes first. Bob was entered with
        // the gender toggle and no group, and he has no contact, so that cell shows "-".
        View bob = row(crm, R.id.customer_list, 0);
        assertEquals("Bob Cho", text(bob, R.id.customer_name));
        assertEquals("Male / 10s / No group", text(bob, R.id.customer_gender_age_group));
        assertEquals("-", text(bob, R.id.customer_contacts));
        assertEquals("2024-03-05", text(bob, R.id.customer_recent_diagnosis));
        assertEquals("ann@example.com", text(row(crm, R.id.customer_list, 1), R.id.customer_contacts));
        assertEquals("-", text(row(crm, R.id.customer_list, 1), R.id.customer_recent_diagnosis));
        // A second tap reverses the order, yet Bob stays first because a customer with no
        // diagnosis goes last in both directions. The name header sorts ascending first, then
        // descending.
        crm.findViewById(R.id.sortdate).performClick();
        assertEquals("Bob Cho", text(row(crm, R.id.customer_list, 0), R.id.customer_name));
        crm.findViewById(R.id.sortname).performClick();
        assertEquals("Ann Lee", text(row(crm, R.id.customer_list, 0), R.id.customer_name));
        crm.findViewById(R.id.sortname).performClick();
        assertEquals("Bob Cho", text(row(crm, R.id.customer_list, 0), R.id.customer_name));

        ((EditText) crm.findViewById(R.id.btn_crm_search)).setText("Ann");
        // Typing in the search field filters at once, and the cancel button brings back both rows.
        assertEquals(1, shown(crm));
        crm.findViewById(R.id.btn_cancel_search).performClick();
        assertEquals(2, shown(crm));
        // Gender item 1 leaves one customer, and item 0 shows all again.
        crm.findViewById(R.id.btn_all_gender).performClick();
        pick(1);
        assertEquals(1, shown(crm));
        crm.findViewById(R.id.btn_all_gender).performClick();
        pick(0);

        // Ann (second row) checked and put into VIP; the group filter then shows her alone.
        assertFalse(crm.findViewById(R.id.btn_crm_assign_group).isEnabled());
        // Assign stays disabled until a row is checked. After the descending name sort, the second
        // row is Ann, and the selection count is read from the decor view.
        row(crm, R.id.customer_list, 1).findViewById(R.id.btn_checkbox).performClick();
        assertEquals("1 selected", text(crm.getWindow().getDecorView(), R.id.customer_item_count));
        crm.findViewById(R.id.btn_crm_assign_group).performClick();
        pick(1);
        assertEquals("Female / 10s / VIP", text(row(crm, R.id.customer_list, 1), R.id.customer_gender_age_group));
        // Group filter item 1 is VIP, so only Ann remains; item 0 shows everyone again.
        crm.findViewById(R.id.btn_all_group).performClick();
        pick(1);
        assertEquals(1, shown(crm));
        crm.findViewById(R.id.btn_all_group).performClick();
        pick(0);

        // Bob checked and deleted, his diagnosis with him.
        row(crm, R.id.customer_list, 0).findViewById(R.id.btn_checkbox).performClick();
        // Bob is row 0. Confirming the delete removes his user row and his skin diagnoses.
        crm.findViewById(R.id.btn_crm_delete).performClick();
        Crm.ok();
        assertEquals(1, DBHelper.getUserList(app).length());
        assertEquals(0, DBHelper.getSkinDiagList(app, 2).length());

        // The chooser, as the diagnosis screen opens it, returns the tapped customer.
        Activity chooser = Robolectric.buildActivity(CustomerListActivity.class,
                new Intent(app, CustomerListActivity.class).putExtra("VIEW_ID", 7).putExtra("CHOOSE_CUSTOMER", true)).setup().get();
        // Built with VIEW_ID 7 and CHOOSE_CUSTOMER. A row tap returns RESULT_OK with the user id,
        // the echoed VIEW_ID and the customer as USER_INFO JSON, and finishes the activity.
        row(chooser, R.id.customer_list, 0).performClick();
        Intent chosen = shadowOf(chooser).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        assertEquals(1, chosen.getIntExtra("user_id", -1));
        assertEquals(7, chosen.getIntExtra("VIEW_ID", -1));
        assertEquals("Ann Lee", new JSONObject(chosen.getStringExtra("USER_INFO")).getString("name"));
        assertTrue(chooser.isFinishing());
    }

    /** The phone's options button offers the buttons of the shown screen; item picks one. */
    private static void option(Activity screen, View options, int item) {
        options.performClick();
        // Takes the latest popup the click opened and invokes the item by index, as a tap on it
        // would. The looper is idled so posted work runs.
        Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        ((MenuItemImpl) menu.getItem(item)).invoke();
        Crm.idle();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void phoneScreensOfferTheirButtonsFromTheOptionsButton() throws Exception {
        // A null current device. The menu icon opens the phone menu before Crm.crm clicks the
        // customer entry.
        ConnectActivity home = (ConnectActivity) Crm.home(null);
        home.findViewById(R.id.toggle_menu_icon).performClick();
        Activity crm = Crm.crm(home);
        // The phone qualifiers make the menu start the phone variant of the list.
        assertEquals(PhoneCustomerListActivity.class, crm.getClass());

        // Groups: VIP added, then renamed in the phone's dialog.
        option(crm, crm.findViewById(R.id.ic_action_results_option), 1);
        // Option 1 of the list starts the groups screen.
        Activity groups = Crm.next(crm);
        // New Group appends a row. Idling lays out the list before its last child is read, and an
        // Enter key-up saves the typed name.
        groups.findViewById(R.id.btn_new_group).performClick();
        ListView list = (ListView) groups.findViewById(R.id.group_list_view);
        Crm.idle();
        EditText name = (EditText) list.getChildAt(list.getChildCount() - 1).findViewById(R.id.group_name);
        name.setText("VIP");
        name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        // With the first group selected, option 1 opens a rename dialog whose focused view is the
        // text field. Enter saves the new name to the database.
        row(groups, R.id.group_list_view, 0).performClick();
        option(groups, groups.findViewById(R.id.ic_action_results_option), 1);
        EditText rename = (EditText) Crm.dialog().getCurrentFocus();
        rename.setText("Gold");
        rename.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals("Gold", DBHelper.getGroupList(app).getJSONObject(0).getString("group_name"));
        groups.findViewById(R.id.btn_close).performClick();
        // Close finishes the groups screen, and back hands its result to the list.
        Crm.back(crm, groups);

        // A customer entered from the options button; her detail's info panel opens and closes.
        option(crm, crm.findViewById(R.id.ic_action_results_option), 0);
        // Option 0 of the list starts the phone form for a new customer.
        Activity form = Crm.next(crm);
        assertEquals(PhoneNewCustomerActivity.class, form.getClass());
        ((EditText) form.findViewById(R.id.first_name_view)).setText("Ann");
        ((EditText) form.findViewById(R.id.last_name_view)).setText("Lee");
        form.findViewById(R.id.btn_ok).performClick();
        Crm.back(crm, form);
        // The row tap shows the phone detail layout. The user-info button opens the info panel,
        // and back closes only that panel while the detail stays visible.
        row(crm, R.id.customer_list, 0).performClick();
        CustomerLayout detail = ((CustomerListActivity) crm).getCustomerLayout();
        assertEquals(PhoneSkinCustomerLayout.class, detail.getClass());
        View info = detail.findViewById(R.id.customer_info);
        detail.findViewById(R.id.btn_user_info).performClick();
        assertEquals(View.VISIBLE, info.getVisibility());
        assertEquals("Ann Lee", text(info, R.id.registcustomer));
        crm.onBackPressed();
        assertEquals(View.GONE, info.getVisibility());
        assertEquals(View.VISIBLE, detail.getVisibility());
    }
}
