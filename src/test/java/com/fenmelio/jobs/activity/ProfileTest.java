/*
 * Tests of ProfileActivity, SettingActivity and logout, plus package-visible static helpers that
 * PlanTest reuses. home signs in asha; profile taps the user picture and waits for the name to
 * load; next taps a view and asserts which screen was started. row, count and text read list rows
 * and the text inside them. loggedOut checks the cleared-task flags and that TOKEN and three
 * stored preference keys were emptied.
 */
package com.fenmelio.jobs.activity;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenmelio.jobs.R;
import com.fenmelio.jobs.ScreenTestBase;
import com.fenmelio.jobs.stub.StubServer;
import com.fenmelio.jobs.utility.Preference;

import org.junit.Test;

public class ProfileTest extends ScreenTestBase {

    /**
     * Used as a mask, so loggedOut accepts extra flags as long as both of these are set.
     */
    static final int CLEARED = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;

    static HomeActivity home() {
        return open(signIn("asha@example.com", "secret1"));
    }

    /** Taps Home's user picture and waits for the profile to load. */
    static ProfileActivity profile(HomeActivity home) {
        click(home, R.id.ivUserImg);
        ProfileActivity p = open(started(home));
        idleUntil(() -> !text(p, R.id.tvName).isEmpty());
        return p;
    }

    /**
     * getChildAt indexes laid-out children, not adapter positions, so i counts from the first row
     * on screen.
     */
    static View row(Activity a, int list, int i) {
        return ((RecyclerView) a.findViewById(list)).getChildAt(i);
    }

    /**
     * Counts adapter items, which includes rows that are not laid out.
     */
    static int count(Activity a, int list) {
        return ((RecyclerView) a.findViewById(list)).getAdapter().getItemCount();
    }

    /**
     * The view under id must be a TextView or the cast fails.
     */
    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static Intent next(Activity a, int id, Class<?> screen) {
        click(a, id);
        Intent i = started(a);
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }

    static SettingActivity settings(HomeActivity home) {
        return open(next(home, R.id.ivSetting, SettingActivity.class));
    }

    private static void loggedOut(Activity a, Intent i, Class<?> screen) {
        assertEquals(screen.getName(), i.getComponent().getClassName());
        assertEquals(CLEARED, i.getFlags() & CLEARED);
        assertEquals("", HomeActivity.TOKEN);
        for (String key : new String[]{"user_id", "token", "user_detail"}) {
            // The key is the assertion message, so a failure names the preference that still holds
            // a value.
            assertEquals(key, "", Preference.getInstance(a).getString(key));
        }
    }

    /** Signed in, the user picture opens the profile with the stand-in's data. */
    @Test
    public void showsSignedInUsersProfile() {
        ProfileActivity p = profile(home());
        assertEquals("Asha Rao", text(p, R.id.tvName));
        assertEquals("asha@example.com", text(p, R.id.tvEmail));
        assertEquals("Java, Android", text(p, R.id.tvSkills));
        View edu = row(p, R.id.rvEducation, 0);
        assertEquals("B.Tech", text(edu, R.id.tvCourseName));
        assertEquals("Computer Science", text(edu, R.id.tvSpecialization));
        assertEquals("State University", text(edu, R.id.tvUniversity));
        // Before any plan is bought this account has no payment rows.
        assertEquals(0, count(p, R.id.rvPayments));
        click(p, R.id.ivBack);
        assertTrue(p.isFinishing());
    }

    /** The profile opens skills, cover letters, a new education record and a tapped one; it reloads on resume. */
    @Test
    public void profileOpensItsScreens() {
        ProfileActivity p = profile(home());
        // Null extras mean each screen opens empty, for adding rather than editing.
        assertNull(next(p, R.id.tvEditSkills, AddSkillsActivity.class).getExtras());
        assertNull(next(p, R.id.tvCoverLetters, CoverLetterActivity.class).getExtras());
        assertNull(next(p, R.id.tvAddEducation, AddEducationActivity.class).getExtras());
        // Tapping an existing record opens the same screen in edit mode, with the title
        // edit_education and the fields filled in.
        row(p, R.id.rvEducation, 0).performClick();
        AddEducationActivity e = open(started(p));
        assertEquals(e.getString(R.string.edit_education), text(e, R.id.tvTitle));
        assertEquals("State University", text(e, R.id.etUniversity));
        // Deleting goes through two dialogs in turn, and each is dismissed with OK.
        click(e, R.id.btnDelete);
        dialog();
        ok();
        dialog();
        ok();
        // callActivityOnResume runs the profile's onResume directly, which reloads it; after that
        // the deleted record is gone.
        getInstrumentation().callActivityOnResume(p);
        idleUntil(() -> count(p, R.id.rvEducation) == 0);
    }

    /** Settings opens saved jobs, applied jobs, job alerts and membership plans; Back closes it. */
    @Test
    public void settingsOpensItsScreens() {
        SettingActivity s = settings(home());
        // next only checks the class of each started intent, so none of these screens is opened.
        next(s, R.id.tvSavedJobs, SavedJobsActivity.class);
        next(s, R.id.tvAppliedJobs, AppliedJobsActivity.class);
        next(s, R.id.tvJobAlerts, ManageAlertActivity.class);
        next(s, R.id.tvMembership, MembershipPlan.class);
        click(s, R.id.ivBack);
        assertTrue(s.isFinishing());
    }

    /** Log out forgets the user and lands on the entry screen, which stays there. */
    @Test
    public void logOutLandsOnEntryScreen() {
        SettingActivity s = settings(home());
        click(s, R.id.tvLogout);
        Intent i = started(s);
        loggedOut(s, i, LoginRegistrationActivity.class);
        Activity entry = open(i);
        // After logout the entry screen stays put and starts nothing on its own.
        assertNull(shadowOf(entry).getNextStartedActivity());
    }

    /** A profile load refused with "Token is invalid." asks to log in again, then logs out. */
    @Test
    public void invalidTokenLogsOut() {
        HomeActivity h = home();
        // The assertions below expect the profile load after this reset to be refused with
        // login_again.
        StubServer.reset();
        click(h, R.id.ivUserImg);
        ProfileActivity p = open(started(h));
        assertEquals(p.getString(R.string.login_again), message());
        ok();
        // Unlike the settings logout, a refused token leads to LoginActivity.
        loggedOut(p, started(p), LoginActivity.class);
    }
}
