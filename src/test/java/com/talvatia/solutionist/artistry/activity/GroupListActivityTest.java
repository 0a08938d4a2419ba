/*
 * Drives the customer groups screen, opened from the customer list's Groups button, through
 * adding, renaming and deleting groups. It checks each refusal message and what the database holds
 * after each step. The helper add taps the new-group button, types into the last row of the list
 * and sends Enter. The helper names reads the stored groups back as one string, and message reads
 * the current dialog's text and dismisses it. The single test depends on its order, because rows
 * are picked by position and each step builds on the groups the one before left.
 */
package com.talvatia.solutionist.artistry.activity;

import static com.talvatia.solutionist.artistry.activity.Crm.row;
import static com.talvatia.solutionist.artistry.activity.Crm.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.talvatia.solutionist.artistry.DeviceRig;
import com.talvatia.solutionist.artistry.R;
import com.talvatia.solutionist.artistry.db.DBHelper;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The customer groups the list's Groups button opens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp")
public class GroupListActivityTest {
    /**
     * Used both to read the expected message strings and as the context for the database reads in
     * names().
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Home made the app's camera (CameraData keeps it across tests). */
    @After
    public void tearDown() {
        DeviceRig.dropCamera();
    }

    private static void enter(EditText field, String text) {
        field.setText(text);
        // Only a key-up of Enter is sent, so the test relies on the screen committing the name on
        // the release alone; the idle call then lets that work finish before any assertion runs.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        Crm.idle();
    }

    /** A new group's name typed into the row at the end of the list. */
    private static void add(Activity groups, String name) {
        groups.findViewById(R.id.btn_new_group).performClick();
        Crm.idle();
        ListView list = (ListView) groups.findViewById(R.id.group_list_view);
        // The new group's editor is taken from the list's last child, and getChildAt counts only
        // the rows laid out, so this needs that row to be on screen.
        enter((EditText) list.getChildAt(list.getChildCount() - 1).findViewById(R.id.group_name), name);
    }

    private String names() throws Exception {
        JSONArray groups = DBHelper.getGroupList(app);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < groups.length(); i++) {
            // Every name is followed by ';', so Gold and VIP give "Gold;VIP;" and an empty table
            // gives "".
            names.append(groups.getJSONObject(i).getString("group_name")).append(';');
        }
        return names.toString();
    }

    private String message() {
        String message = shadowOf(Crm.dialog()).getMessage().toString();
        // The dialog is dismissed after its text is read, so it does not stay over the screen for
        // the next step.
        Crm.dialog().dismiss();
        return message;
    }

    @Test
    public void groupsAreAddedRenamedAndDeleted() throws Exception {
        Activity crm = Crm.crm(Crm.home(null));
        crm.findViewById(R.id.btn_crm_edit_group).performClick();
        Activity groups = Crm.next(crm);

        add(groups, "");
        assertEquals(app.getString(R.string.EmptyGroupName), message());
        add(groups, "VIP");
        // The second VIP is a duplicate and is refused with ExistGroupName.
        add(groups, "VIP");
        assertEquals(app.getString(R.string.ExistGroupName), message());
        add(groups, "Gold");
        // Only two groups are stored, because the empty name and the duplicate saved nothing; Gold
        // comes back before VIP even though VIP was added first.
        assertEquals("Gold;VIP;", names());
        // Row 1 is therefore VIP, a group that has no members yet.
        assertEquals("0", text(row(groups, R.id.group_list_view, 1), R.id.group_count_member));

        // Gold checked and renamed; a name in use or an empty name is refused.
        row(groups, R.id.group_list_view, 0).performClick();
        groups.findViewById(R.id.btn_rename_group).performClick();
        EditText editor = (EditText) groups.findViewById(R.id.group_editor);
        assertEquals("Gold", editor.getText().toString());
        enter(editor, "VIP");
        assertEquals(app.getString(R.string.ExistGroupName), message());
        enter(editor, "");
        // The stored names are checked before the message is read, proving the refused empty
        // rename changed nothing.
        assertEquals("Gold;VIP;", names());
        assertEquals(app.getString(R.string.EmptyGroupName), message());
        enter(editor, "Silver");
        assertEquals("Silver;VIP;", names());

        // After the rename, row 1 is still VIP, so this deletes VIP and leaves Silver.
        row(groups, R.id.group_list_view, 1).performClick();
        groups.findViewById(R.id.btn_delete_group).performClick();
        // The delete waits for a confirmation, so nothing is removed until OK is pressed.
        Crm.ok();
        assertEquals("Silver;", names());
        groups.findViewById(R.id.btn_close).performClick();
        assertTrue(groups.isFinishing());
        Crm.back(crm, groups);
        crm.findViewById(R.id.btn_all_group).performClick();
        // The group filter on the customer list shows the remaining group, Silver, as its second
        // item.
        assertEquals("Silver", shadowOf(Crm.dialog()).getItems()[1].toString());
    }
}
