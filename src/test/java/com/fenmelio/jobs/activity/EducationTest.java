/*
 * Tests adding, validating, editing and deleting education records through AddEducationActivity,
 * and checks each result on ProfileActivity's rvEducation list. Each test signs in once: the
 * intent Home uses to open the profile is cached in toProfile. Every later profile() call opens a
 * fresh ProfileActivity from that intent, so it loads the current records from the stub server.
 * The course and specialization list dialogs are driven by pick.
 */
package com.fenmelio.jobs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.fenmelio.jobs.R;
import com.fenmelio.jobs.ScreenTestBase;
import com.fenmelio.jobs.model.EducationData;
import com.fenmelio.jobs.utility.Preference;

import org.junit.Test;

public class EducationTest extends ScreenTestBase {

    /**
     * Null until the first profile() call in a test; JUnit makes a new instance for each test
     * method, so each test signs in once.
     */
    private Intent toProfile;

    /** Add: course, specialization and date pickers fill the form; the profile then lists the record. */
    @Test
    public void addListsRecordOnProfile() {
        AddEducationActivity a = addScreen();
        click(a, R.id.etCourseName);
        assertEquals("MBA", pick(2));
        assertEquals("MBA", text(a, R.id.etCourseName));
        click(a, R.id.etSpecialization);
        assertEquals("Human Resources", pick(2));
        assertEquals("Human Resources", text(a, R.id.etSpecialization));
        type(a, R.id.etUniversity, "City College");
        click(a, R.id.etPassingYear);
        DatePickerDialog d = (DatePickerDialog) dialog();
        // Months are zero-based in DatePickerDialog, so 5 means June and the field shows
        // 2020-06-15.
        d.updateDate(2020, 5, 15);
        // DatePickerDialog is a platform AlertDialog, so ok() takes its second branch and presses
        // the positive button, which writes the date into the field.
        ok();
        assertEquals("2020-06-15", text(a, R.id.etPassingYear));
        click(a, R.id.tvSave);
        assertEquals("Education added successfully.", message());
        ok();
        assertTrue(a.isFinishing());
        ProfileActivity p = profile();
        // The stub profile starts with one record, so adding one makes two rows, with the new one
        // second.
        assertEquals(2, rows(p).getChildCount());
        assertEquals("MBA Human Resources City College 2020-06-15", row(p, 1));
    }

    /** Save checks course, specialization, university, then date; another course clears the specialization; a course without specializations fills not_available. */
    @Test
    public void addChecksInOrder() {
        AddEducationActivity a = addScreen();
        click(a, R.id.tvSave);
        assertEquals(a.getString(R.string.course_name_error), message());
        ok();
        click(a, R.id.etCourseName);
        pick(2);
        click(a, R.id.etSpecialization);
        pick(2);
        click(a, R.id.etCourseName);
        // Choosing another course empties the specialization. Course 3 has none to offer, so
        // tapping the field fills in not_available instead.
        pick(3);
        assertEquals("", text(a, R.id.etSpecialization));
        click(a, R.id.tvSave);
        assertEquals(a.getString(R.string.specialization_error), message());
        ok();
        click(a, R.id.etSpecialization);
        assertEquals(a.getString(R.string.not_available), text(a, R.id.etSpecialization));
        click(a, R.id.tvSave);
        assertEquals(a.getString(R.string.university_error), message());
        ok();
        type(a, R.id.etUniversity, "City College");
        click(a, R.id.tvSave);
        assertEquals(a.getString(R.string.passing_year_error), message());
    }

    /** Edit: a profile row opens the filled form in edit mode; save updates that record. */
    @Test
    public void editFromProfileRow() {
        AddEducationActivity a = editScreen();
        assertEquals(a.getString(R.string.edit_education), text(a, R.id.tvTitle));
        assertEquals("B.Tech", text(a, R.id.etCourseName));
        assertEquals("Computer Science", text(a, R.id.etSpecialization));
        assertEquals("State University", text(a, R.id.etUniversity));
        assertEquals("2019-05-31", text(a, R.id.etPassingYear));
        assertEquals(View.VISIBLE, a.findViewById(R.id.btnDelete).getVisibility());
        type(a, R.id.etUniversity, "City College");
        click(a, R.id.tvSave);
        assertEquals("Education updated successfully.", message());
        ok();
        assertTrue(a.isFinishing());
        ProfileActivity p = profile();
        assertEquals(1, rows(p).getChildCount());
        assertEquals("B.Tech Computer Science City College 2019-05-31", row(p, 0));
    }

    /** Delete: No keeps the record, Yes deletes it; the profile no longer lists it. */
    @Test
    public void deleteWithConfirm() {
        AddEducationActivity a = editScreen();
        click(a, R.id.btnDelete);
        AlertDialog c = (AlertDialog) dialog();
        assertEquals(a.getString(R.string.delete_edu_msg), ((TextView) c.findViewById(android.R.id.message)).getText().toString());
        // No closes the confirmation without deleting; the second tap reopens it, and OK confirms.
        c.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        click(a, R.id.btnDelete);
        // message() waits for the fresh confirmation dialog, so ok() acts on it rather than on the
        // one No dismissed.
        message();
        ok();
        assertEquals("Education deleted successfully.", message());
        ok();
        assertTrue(a.isFinishing());
        // The one stub record is gone, so the reloaded profile lists none.
        assertEquals(0, rows(profile()).getChildCount());
    }

    /** An invalid token on the course list logs out to a cleared login screen. */
    @Test
    public void invalidTokenLogsOut() {
        AddEducationActivity a = addScreen();
        // Set after the screen opens, so only the course list request is refused.
        HomeActivity.TOKEN = "bad";
        click(a, R.id.etCourseName);
        assertEquals(a.getString(R.string.login_again), message());
        ok();
        Intent i = started(a);
        assertEquals(LoginActivity.class.getName(), i.getComponent().getClassName());
        assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("", HomeActivity.TOKEN);
        // Logging out also clears the stored user id, which reads back as empty because getString
        // defaults to "".
        assertEquals("", Preference.getInstance(a).getString("user_id"));
    }

    private AddEducationActivity addScreen() {
        ProfileActivity p = profile();
        click(p, R.id.tvAddEducation);
        return open(started(p));
    }

    private AddEducationActivity editScreen() {
        ProfileActivity p = profile();
        // Tapping the first profile row opens the form in edit mode, with the record as a
        // serializable extra whose id is 1.
        rows(p).getChildAt(0).performClick();
        Intent i = started(p);
        assertEquals("edit", i.getStringExtra("Type"));
        assertEquals("1", ((EducationData) i.getSerializableExtra("Detail")).getId());
        return open(i);
    }

    private ProfileActivity profile() {
        if (toProfile == null) {
            HomeActivity h = open(signIn("asha@example.com", "secret1"));
            click(h, R.id.ivUserImg);
            toProfile = started(h);
        }
        ProfileActivity p = open(toProfile);
        // The name appears once the profile request returns; the extra idle lets the education
        // list bind its rows, so getChildAt finds them.
        idleUntil(() -> !text(p, R.id.tvName).isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        return p;
    }

    private static RecyclerView rows(ProfileActivity p) {
        return p.findViewById(R.id.rvEducation);
    }

    /**
     * Joins the four fields of child i with single spaces, e.g. MBA Human Resources City College
     * 2020-06-15. It reads laid-out children, not adapter positions.
     */
    private static String row(ProfileActivity p, int i) {
        View r = rows(p).getChildAt(i);
        StringBuilder s = new StringBuilder();
        for (int id : new int[]{R.id.tvCourseName, R.id.tvSpecialization, R.id.tvUniversity, R.id.tvPassedIn}) {
            s.append(' ').append(((TextView) r.findViewById(id)).getText());
        }
        return s.toString().trim();
    }

    /** Picks item i in the next list dialog; returns its name. */
    private String pick(int i) {
        AlertDialog d = (AlertDialog) dialog();
        ListView l = d.getListView();
        String name = l.getAdapter().getItem(i).toString();
        l.performItemClick(null, i, i);
        // Idles once so the dialog's dismissal is processed before the test checks that it closed.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(d.isShowing());
        return name;
    }
}
