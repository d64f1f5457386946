/*
 * Drives the job alert screens end to end against the stub server. A signed-in user reaches
 * ManageAlertActivity through Home and Settings, adds alerts in AddAlertActivity, edits and
 * deletes them, and meets the validation and logout dialogs. The list screen is kept as an
 * ActivityController so the tests can pause and resume it to reload after each save. Rows are read
 * straight from the RecyclerView after forcing a layout.
 */
package com.fenmelio.jobs.activity;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.fenmelio.jobs.R;
import com.fenmelio.jobs.ScreenTestBase;
import com.fenmelio.jobs.model.AlertData;
import com.fenmelio.jobs.utility.CustomAutoCompleteTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class AlertTest extends ScreenTestBase {
    /**
     * Set by alerts(). row() and rows() read from it, so they fail until alerts() has run.
     */
    private ActivityController<ManageAlertActivity> list;

    private ManageAlertActivity alerts() {
        HomeActivity home = open(signIn("asha@example.com", "secret1"));
        click(home, R.id.ivSetting);
        SettingActivity setting = open(started(home));
        click(setting, R.id.tvJobAlerts);
        // Built directly rather than through open() so the controller is kept for later pause and
        // resume.
        list = Robolectric.buildActivity(ManageAlertActivity.class, started(setting)).setup();
        return list.get();
    }

    private View row(int i, int id) {
        RecyclerView rv = list.get().findViewById(R.id.rvAlerts);
        // Forcing a measure and a 1000 by 2000 layout binds the rows that fit, so
        // findViewHolderForAdapterPosition can return them. A position with no bound holder yields
        // null.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(i);
        return h == null ? null : h.itemView.findViewById(id);
    }

    private String text(int i, int id) {
        return ((TextView) row(i, id)).getText().toString();
    }

    /** Waits until the list's rows read as given. */
    private void rows(String... expected) {
        idleUntil(() -> {
            List<String> seen = new ArrayList<>();
            // Scanning stops at the first position without a bound row, so an empty list reads as
            // no rows. Each entry joins tvNumber, tvName, a slash and tvLocation, e.g. 1.Backend
            // Engineer/Pune, India.
            for (int i = 0; row(i, R.id.llMain) != null; i++) {
                seen.add(text(i, R.id.tvNumber) + text(i, R.id.tvName) + "/" + text(i, R.id.tvLocation));
            }
            return seen.equals(Arrays.asList(expected));
        });
    }

    /** Opens the designation picker, checks its names and choice, and picks a row. */
    private void pick(AddAlertActivity add, int checked, int which) {
        click(add, R.id.etDesignation);
        AlertDialog d = (AlertDialog) dialog();
        ListView lv = d.getListView();
        assertEquals("Backend Engineer", lv.getAdapter().getItem(1));
        // The checked row is expected to match AddAlertActivity.designationPosition, so -1 means
        // nothing is checked yet.
        assertEquals(checked, lv.getCheckedItemPosition());
        // The click picks the item, and the dialog should close by itself; the wait below confirms
        // it.
        lv.performItemClick(null, which, which);
        idleUntil(() -> !d.isShowing());
    }

    private void save(AddAlertActivity add, String reply) {
        click(add, R.id.btnSave);
        assertEquals(reply, message());
        ok();
        assertTrue(add.isFinishing());
        // Pausing and resuming the list screen makes it fetch again, so the new or changed alert
        // appears.
        list.pause().resume();
    }

    /** Adds an alert from a place suggestion and the designation picker; the list then shows it. */
    @Test
    public void addsAlertWithSuggestionAndDesignation() {
        ManageAlertActivity m = alerts();
        idleUntil(() -> m.findViewById(R.id.tvNoData).getVisibility() == View.VISIBLE);
        click(m, R.id.tvDone);
        AddAlertActivity add = open(started(m));
        CustomAutoCompleteTextView loc = add.findViewById(R.id.etLocation1);
        loc.setText("Pun");
        // Suggestions arrive asynchronously after typing, so the test waits until exactly one is
        // in the adapter.
        idleUntil(() -> loc.getAdapter() != null && loc.getAdapter().getCount() == 1);
        loc.showDropDown();
        idleUntil(loc::isPopupShowing);
        loc.setListSelection(0);
        loc.performCompletion();
        assertEquals("Pune, India", loc.getText().toString());
        // designationPosition is static and outlives each test, so it is reset here to make the
        // picker start with no choice.
        AddAlertActivity.designationPosition = -1;
        pick(add, -1, 1);
        assertEquals("Backend Engineer", text(add, R.id.etDesignation));
        save(add, "Alert saved successfully.");
        rows("1.Backend Engineer/Pune, India");
        assertEquals(View.GONE, m.findViewById(R.id.tvNoData).getVisibility());
    }

    /** Rows are numbered; a row opens the edit screen, which updates it; the delete icon removes one. */
    @Test
    public void editsAndDeletesAlerts() {
        ManageAlertActivity m = alerts();
        for (String place : new String[] {"Pune", "Paris"}) {
            click(m, R.id.tvDone);
            AddAlertActivity add = open(started(m));
            type(add, R.id.etLocation1, place);
            // The picker is expected to show the stored static choice as checked, whatever it
            // holds when this pass starts.
            pick(add, AddAlertActivity.designationPosition, 0);
            save(add, "Alert saved successfully.");
        }
        rows("1.Android Developer/Pune", "2.Android Developer/Paris");
        row(1, R.id.llMain).performClick();
        Intent edit = started(m);
        assertEquals("Edit", edit.getStringExtra("Type"));
        assertEquals("Paris", ((AlertData) edit.getSerializableExtra("JOBDATA")).getLocation());
        AddAlertActivity add = open(edit);
        assertEquals("Android Developer", text(add, R.id.etDesignation));
        type(add, R.id.etLocation1, "Lyon");
        save(add, "Alert updated successfully.");
        rows("1.Android Developer/Pune", "2.Android Developer/Lyon");
        // Deleting the first row leaves Lyon, which is renumbered 1.
        row(0, R.id.tvDelete).performClick();
        assertEquals("Alert deleted successfully.", message());
        ok();
        rows("1.Android Developer/Lyon");
        // With a bad token, the delete reply becomes the login-again message.
        HomeActivity.TOKEN = "bad";
        row(0, R.id.tvDelete).performClick();
        assertEquals(m.getString(R.string.login_again), message());
    }

    /** Save asks for the location first, then the designation. */
    @Test
    public void saveChecksLocationThenDesignation() {
        AddAlertActivity add = start(AddAlertActivity.class);
        click(add, R.id.btnSave);
        assertEquals(add.getString(R.string.enter_location), message());
        type(add, R.id.etLocation1, "Pune");
        click(add, R.id.btnSave);
        assertEquals(add.getString(R.string.select_designation), message());
    }

    /** An invalid token logs out: OK clears the token and opens login in a fresh task. */
    @Test
    public void invalidTokenLogsOut() {
        // Set before starting so the screen's first load is refused.
        HomeActivity.TOKEN = "bad";
        ManageAlertActivity m = start(ManageAlertActivity.class);
        assertEquals(m.getString(R.string.login_again), message());
        ok();
        Intent login = started(m);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Only this flag bit is tested, so other flags on the intent do not matter.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("", HomeActivity.TOKEN);
    }
}
