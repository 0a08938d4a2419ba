/*
 * Checks the input rules the customer screens rely on, without running the rest of the app. These
 * are the new-customer form's name filtering and e-mail check, and JSONAdapter's combined search,
 * gender and group filters. The form is only created, and the adapter is bound to a standalone
 * EditText whose text changes re-filter it.
 */
package com.talvatia.solutionist.artistry.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.EditText;

import com.talvatia.solutionist.artistry.R;
import com.talvatia.solutionist.artistry.utils.JSONAdapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the CRM jobs rest on: name and e-mail checks, the list's search and filters. */
@RunWith(RobolectricTestRunner.class)
public class CustomerRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void namesRefuseFileNameCharactersAndEmailsMustBeAddresses() {
        // create() alone is enough for the name field's input filters to apply.
        NewCustomerActivity form = Robolectric.buildActivity(NewCustomerActivity.class).create().get();
        EditText first = (EditText) form.findViewById(R.id.first_name_view);
        first.setText("Jo");
        // Each of these characters is refused as it is appended, while "-Ann" is kept, so the name
        // ends as Jo-Ann.
        for (char c : "*/?\\:\"<>|".toCharArray()) {
            first.append(String.valueOf(c));
        }
        first.append("-Ann");
        assertEquals("Jo-Ann", first.getText().toString());
        // An address needs a local part and a domain with a dot, and an empty string fails.
        assertTrue(NewCustomerActivity.isValidEmail("jo.ann@example.com"));
        assertFalse(NewCustomerActivity.isValidEmail("jo@example"));
        assertFalse(NewCustomerActivity.isValidEmail("@example.com"));
        assertFalse(NewCustomerActivity.isValidEmail(""));
    }

    /**
     * Builds a customer row with gender and group_id held as strings.
     */
    private static JSONObject customer(String name, String gender, String group) throws Exception {
        return new JSONObject().put("name", name).put("gender", gender).put("group_id", group);
    }

    @Test
    public void searchGenderAndGroupFiltersAllApply() throws Exception {
        // The search "Ann" matches two rows, and gender "0" leaves Anna Cho. Group "0" with the
        // same search leaves none, because she is in group 2. Clearing the search leaves Bob Kim.
        // With both filters reset by null, the lowercase "ann" matches nothing, so the search is
        // case-sensitive.
        JSONArray rows = new JSONArray().put(customer("Ann Lee", "1", "2")).put(customer("Anna Cho", "0", "2"))
                .put(customer("Bob Kim", "0", "0"));
        EditText search = new EditText(app);
        JSONAdapter<JSONObject> adapter = new JSONAdapter<JSONObject>(app, rows, null, search);
        search.setText("Ann");
        assertEquals(2, adapter.getCount());
        adapter.setGender("0");
        assertEquals("Anna Cho", adapter.getItem(0).getString("name"));
        adapter.setGroup("0");
        assertEquals(0, adapter.getCount());
        search.setText("");
        assertEquals("Bob Kim", adapter.getItem(0).getString("name"));
        adapter.setGroup(null);
        adapter.setGender(null);
        search.setText("ann");
        assertEquals(0, adapter.getCount());
    }
}
